/*
 * Server software families that PlatformDetector.detect can report.
 */
package com.jalrevia.web.platform;

public enum ServerPlatform {
    BUKKIT,
    SPIGOT,
    PAPER,
    PURPUR,
    FOLIA
}
