/*
 * String helpers for display: removing color codes and formatting epoch-millisecond timestamps.
 */
package com.jalrevia.web.util;

import java.time.Instant;
import java.time.ZoneId;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;

public final class TextUtil {
    private static final Pattern COLOR_PATTERN = Pattern.compile("§.");

    private TextUtil() {
    }

    public static String stripColors(String input) {
        if (input == null) {
            return "";
        }

        // '&' is turned into '§' first, so ampersand-style codes are stripped as well, and "&aHi"
        // becomes "Hi".
        return ChatColor.stripColor(input.replace('&', '§'));
    }

    public static String formatTimestamp(long epochMillis) {
        // Zero or negative values show as "N/A". Other values print as a zoned date-time in the
        // JVM's default zone.
        if (epochMillis <= 0) {
            return "N/A";
        }

        return Instant.ofEpochMilli(epochMillis)
                .atZone(ZoneId.systemDefault())
                .toString();
    }
}
