/*
 * Pulls the Minecraft version out of the server's Bukkit version string and flags whether it
 * belongs to the 1.21 line. Parsing happens once, in the constructor. isSupported and
 * getTextureVersion both work from the stored parsed value.
 */
package com.jalrevia.web.version;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;

public final class VersionParser {
    /**
     * Takes the first two- or three-part number, for example "1.21.4-R0.1-SNAPSHOT" gives "1.21.4"
     * and "1.21-R0.1-SNAPSHOT" gives "1.21".
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile("(\\d+\\.\\d+(?:\\.\\d+)?)");
    private static final String BUNDLED_TEXTURE_VERSION = "1.21.11";

    private final String rawVersion;
    private final String minecraftVersion;
    private final boolean supported;

    public VersionParser() {
        this.rawVersion = Bukkit.getBukkitVersion();
        this.minecraftVersion = parseMinecraftVersion(rawVersion);
        // A plain prefix check: "1.21" and "1.21.4" pass, while "unknown" and "1.20.6" fail.
        this.supported = minecraftVersion.startsWith("1.21");
    }

    public String getRawVersion() {
        return rawVersion;
    }

    public String getMinecraftVersion() {
        return minecraftVersion;
    }

    public boolean isSupported() {
        return supported;
    }

    public String getTextureVersion() {
        // Both branches return BUNDLED_TEXTURE_VERSION, so every server version is given the same
        // texture version.
        if (!minecraftVersion.startsWith("1.21")) {
            return BUNDLED_TEXTURE_VERSION;
        }

        return BUNDLED_TEXTURE_VERSION;
    }

    private static String parseMinecraftVersion(String bukkitVersion) {
        Matcher matcher = VERSION_PATTERN.matcher(bukkitVersion);
        // find() takes the first match anywhere in the string rather than requiring the whole
        // string to match.
        if (matcher.find()) {
            return matcher.group(1);
        }

        // A version string with no x.y number ends up here.
        return "unknown";
    }
}
