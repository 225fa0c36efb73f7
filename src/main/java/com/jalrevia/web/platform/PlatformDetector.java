/*
 * Works out which ServerPlatform the server runs by probing for marker classes and checking the
 * server's name and version strings. Checks go from most specific to most general, and the first
 * match wins. A server that would satisfy several probes is therefore reported as the earliest
 * one.
 */
package com.jalrevia.web.platform;

import org.bukkit.Bukkit;

public final class PlatformDetector {
    private PlatformDetector() {
    }

    public static ServerPlatform detect() {
        if (isClassPresent("io.papermc.paper.threadedregions.RegionizedServer")) {
            return ServerPlatform.FOLIA;
        }

        // Lowercasing makes the name check case-insensitive, so "Purpur" matches.
        String serverName = Bukkit.getServer().getName().toLowerCase();
        if (serverName.contains("purpur")) {
            return ServerPlatform.PURPUR;
        }

        if (isClassPresent("io.papermc.paper.configuration.PaperConfigurations")
                || isClassPresent("com.destroystokyo.paper.PaperConfig")) {
            return ServerPlatform.PAPER;
        }

        // A server with CraftServer but without "spigot" in its version string falls through to
        // BUKKIT.
        if (isClassPresent("org.bukkit.craftbukkit.CraftServer")) {
            String version = Bukkit.getVersion().toLowerCase();
            if (version.contains("spigot")) {
                return ServerPlatform.SPIGOT;
            }
        }

        return ServerPlatform.BUKKIT;
    }

    private static boolean isClassPresent(String className) {
        try {
            // Any class that loads counts as present. Only ClassNotFoundException is turned into
            // false.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }
}
