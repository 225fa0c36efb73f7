/*
 * Drives the plugin's enable and disable through Panel and checks the side effects. These are the
 * default config file with all its keys, the detection log lines, and the status endpoint
 * appearing and then refusing connections. They also cover a disabled panel leaving its port
 * unbound and the port search moving past a busy port.
 */
package com.jalrevia.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Enabling writes the config, logs what it detected and starts the panel; disabling stops it. */
class EnableTest {
    @Test
    void enableStartsThePanelAndDisableStopsIt(@TempDir Path folder) throws Exception {
        // Null settings write no config, so the plugin creates its own defaults, including its own
        // port and browser setting.
        Panel panel = new Panel(folder, null, "Alice");
        String config = Files.readString(folder.resolve("plugins/JalreviaWeb/config.yml"));
        for (String key : List.of("enabled", "bind", "port", "auto-find-port", "port-search-range", "update-interval-ms",
                "auto-open-browser", "console-log-capacity", "metrics-history-capacity", "action-log-capacity",
                "show-player-ip", "show-authme", "show-homes", "show-enderchest", "show-inventory", "show-luckperms",
                "show-ban-history", "show-grim-history", "allow-kill", "allow-gamemode-change", "allow-kick",
                "allow-message", "allow-teleport", "allow-whitelist", "allow-weather-time")) {
            // Each key must appear indented two spaces under its section, as in the nested YAML
            // layout.
            assertTrue(config.contains("  " + key + ": "), key);
        }
        // The Java line must carry the running JVM's feature number.
        assertTrue(panel.log.stream().anyMatch(line -> line.startsWith("Detected Java: Java " + Runtime.version().feature())));
        assertTrue(panel.log.contains("Detected platform: PAPER"));
        assertTrue(panel.log.contains("Detected Minecraft version: 1.21.4"));
        // The default config tries to open a browser; in a test run this ends in a "Could not open
        // browser" line, which is awaited since it can follow the start line.
        Panel.await(() -> panel.log.stream().anyMatch(line -> line.startsWith("Could not open browser")));
        assertEquals(200, panel.get("/api/status").statusCode());
        panel.close();
        // After close nothing listens on the port, so the request fails to connect.
        assertThrows(ConnectException.class, () -> panel.get("/api/status"));
    }

    @Test
    void disabledPanelServesNothingAndKeepsTheEditedConfig(@TempDir Path folder) throws Exception {
        int port = Panel.freePort();
        // The disabled config still names a port, so the test can later prove nobody bound it.
        try (Panel panel = new Panel(folder, List.of("web.enabled: false", "web.port: " + port), "Alice")) {
            assertTrue(panel.log.contains("Web panel disabled in config."));
            // An existing config must be kept, not overwritten with defaults.
            assertTrue(Files.readString(folder.resolve("plugins/JalreviaWeb/config.yml")).contains("enabled: false"));
            // Half a second of grace, so a late bind would already be in place before the check.
            Thread.sleep(500L);
            try (ServerSocket free = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
                assertTrue(free.isBound());
            }
        }
    }

    @Test
    void busyPortMovesToTheNextFreeOne(@TempDir Path folder) throws Exception {
        int busy = Panel.freePort();
        try (ServerSocket blocker = new ServerSocket(busy, 1, InetAddress.getLoopbackAddress());
             Panel panel = new Panel(folder, List.of("web.port: " + busy), "Alice")) {
            // Panel.port is parsed from the start line, so it is the port actually served, which
            // must differ from the busy one.
            assertTrue(panel.log.contains("Configured port " + busy + " is busy. Using " + panel.port));
            // The replacement lies above the busy port and within the next 19.
            assertTrue(panel.port > busy && panel.port < busy + 20);
            assertEquals(200, panel.get("/api/status").statusCode());
        }
    }
}
