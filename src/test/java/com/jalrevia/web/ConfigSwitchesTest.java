/*
 * Runs the plugin through Panel with chosen config switches and checks the HTTP API's answers.
 * Switched-off features blank out the player detail, and switched-off actions are refused.
 * Capacity settings trim the console, metric and action logs to their newest entries. A tick loop
 * slowed by sleeping makes the status report a low-TPS warning.
 */
package com.jalrevia.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalrevia.web.lib.gson.JsonArray;
import com.jalrevia.web.lib.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The features.*, actions.* and capacity settings, and the performance warnings. */
class ConfigSwitchesTest {
    @Test
    void switchedOffFeaturesAndActionsAreLeftOutAndRefused(@TempDir Path folder) throws Exception {
        // Every feature and action switch is off; heal has no switch in this list, so it serves as
        // the check that actions in general still work.
        List<String> settings = List.of("features.show-player-ip: false", "features.show-authme: false", "features.show-homes: false",
                "features.show-enderchest: false", "features.show-inventory: false", "features.show-luckperms: false",
                "features.show-ban-history: false", "features.show-grim-history: false", "actions.allow-kill: false",
                "actions.allow-gamemode-change: false", "actions.allow-kick: false", "actions.allow-message: false",
                "actions.allow-teleport: false", "actions.allow-whitelist: false", "actions.allow-weather-time: false");
        try (Panel panel = new Panel(folder, settings, "Alice")) {
            // A torch in slot 0 gives the inventory content, so the empty inventory array below
            // must come from the switch.
            panel.player("Alice").getInventory().setItem(0, new ItemStack(Material.TORCH));
            JsonObject detail = panel.json("/api/players/Alice").getAsJsonObject();
            // Hidden single-value fields must still be present as JSON null; a missing key would
            // make get return null and fail the call on it.
            for (String hidden : List.of("ip", "authMe", "offhand", "luckPerms")) {
                assertTrue(detail.get(hidden).isJsonNull(), hidden);
            }
            // List fields stay present as empty arrays.
            for (String empty : List.of("homes", "enderChest", "inventory", "armor", "banHistory", "grimHistory")) {
                assertTrue(detail.getAsJsonArray(empty).isEmpty(), empty);
            }
            Map<String, String> refusals = Map.of(
                    "/api/players/Alice/kill", "Kill action disabled.",
                    "/api/players/Alice/gamemode", "Gamemode change disabled.",
                    "/api/players/Alice/kick", "Kick action disabled.",
                    "/api/players/Alice/message", "Message action disabled.",
                    "/api/players/Alice/teleport", "Teleport action disabled.",
                    "/api/whitelist/add", "Whitelist action disabled.",
                    "/api/whitelist/remove", "Whitelist action disabled.",
                    "/api/worlds/world/weather", "Weather action disabled.",
                    "/api/worlds/world/time", "Time action disabled.");
            for (Map.Entry<String, String> refusal : refusals.entrySet()) {
                // One body carries every field any of these actions reads, so a refusal can't be
                // blamed on missing input.
                assertEquals(refusal.getValue(), panel.action(refusal.getKey(), "{\"player\":\"Bob\",\"time\":1,\"mode\":\"creative\",\"message\":\"hi\"}"));
            }
            assertEquals("Healed Alice", panel.action("/api/players/Alice/heal", ""));
            // Kill and kick were refused, so Alice must still be found online.
            assertTrue(panel.player("Alice") != null);
        }
    }

    @Test
    void logsKeepOnlyTheNewestEntries(@TempDir Path folder) throws Exception {
        // Small caps make eviction visible: console 3, TPS and RAM history 2, action log 2; Panel
        // adds a 100 ms update interval so metrics fill quickly.
        List<String> settings = List.of("web.console-log-capacity: 3", "web.metrics-history-capacity: 2", "web.action-log-capacity: 2");
        try (Panel panel = new Panel(folder, settings, "Alice")) {
            // Five lines, one blank, overflow the console cap of 3, so "first line" must have been
            // evicted.
            for (String line : List.of("first line", " ", "second line", "third line", "fourth line")) {
                Logger.getLogger("Minecraft").info(line);
            }
            for (String action : List.of("heal", "feed", "kill")) {
                panel.action("/api/players/Alice/" + action, "");
            }
            JsonObject status = panel.json("/api/status").getAsJsonObject();
            JsonArray console = status.getAsJsonArray("consoleLogs");
            assertTrue(console.size() <= 3);
            assertFalse(console.toString().contains("first line"));
            // Waits until TPS history reaches its cap of 2, then lets about three more 100 ms
            // samples arrive. RAM history still at 2 shows old samples are dropped rather than the
            // list growing.
            Panel.await(() -> panel.json("/api/status").getAsJsonObject().getAsJsonArray("tpsHistory").size() == 2);
            Thread.sleep(300L);
            assertEquals(2, panel.json("/api/status").getAsJsonObject().getAsJsonArray("ramHistory").size());
            JsonArray actions = panel.json("/api/action-log").getAsJsonArray();
            // Heal, feed and kill went in; with a cap of 2 the in-memory log keeps feed and kill,
            // oldest first.
            assertEquals(List.of("feed", "kill"), actions.asList().stream().map(entry -> entry.getAsJsonObject().get("action").getAsString()).toList());
            // The action-log.txt file is not trimmed by that cap and holds all three actions, one
            // line each.
            assertEquals(3, Files.readAllLines(folder.resolve("plugins/JalreviaWeb/action-log.txt")).size());
        }
    }

    @Test
    void slowTicksRaiseTheLowTpsWarning(@TempDir Path folder) throws Exception {
        try (Panel panel = new Panel(folder, List.of(), "Alice")) {
            // Baseline: with normal ticks no warning mentions TPS.
            assertFalse(panel.json("/api/status").getAsJsonObject().getAsJsonArray("performanceWarnings").toString().contains("TPS"));
            // A task run every tick that sleeps 150 ms stretches each tick from the usual 50 ms to
            // over 150 ms, about six or seven ticks a second.
            BukkitTask slowTicks = panel.server.getScheduler().runTaskTimer(panel.server.getPlugin("JalreviaWeb"), () -> {
                try {
                    Thread.sleep(150L);
                } catch (InterruptedException exception) {
                    Thread.currentThread().interrupt();
                }
            }, 1L, 1L);
            Panel.await(() -> panel.json("/api/status").getAsJsonObject().getAsJsonArray("performanceWarnings").toString().contains("LOW_TPS"));
            // Cancelled so the sleep stops running on every tick before the panel shuts down.
            slowTicks.cancel();
        }
    }
}
