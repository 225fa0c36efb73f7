/*
 * Writes data files for the companion plugins into the test folder before the server starts. It
 * then reads the player detail and plugin list over HTTP to check what each hook extracts: AuthMe
 * login data, homes from SetHome and Essentials, LuckPerms groups and permissions, ban history
 * from the server ban list and Essentials, and Grim violation levels. A second test runs with none
 * of these files.
 */
package com.jalrevia.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalrevia.web.lib.gson.JsonObject;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The player detail reads AuthMe, Essentials, SetHome, LuckPerms and Grim. */
class HooksTest {
    @Test
    void detailShowsTheOtherPluginsData(@TempDir Path folder) throws Exception {
        // Only Alice is in the AuthMe file, so Bob covers the available but unregistered case.
        Panel.write(folder, "plugins/AuthMe/config.yml", "users:\n  Alice: {last-login: 1765800000000, registration-date: 1700000000000, last-ip: 127.0.0.1}\n");
        // Essentials gives Alice a home and a ban, and Bob only a home.
        Panel.write(folder, "plugins/Essentials/config.yml", "users:\n  Alice:\n    homes: {base: {world: world, x: 10, y: 64, z: -5}}\n"
                + "    ban-reason: Griefing\n    ban-timeout: 1767225600000\n  Bob:\n    homes: {cave: {world: world, x: 1, y: 20, z: 2}}\n");
        // Alice also has a SetHome home, which the detail must list first, ahead of her Essentials
        // one.
        Panel.write(folder, "plugins/SetHome/config.yml", "users:\n  Alice:\n    farm: {world: world_nether, x: 1, y: 70, z: 2}\n");
        // Carol has her own primary group while Bob is absent, so Bob must fall back to default.
        Panel.write(folder, "plugins/LuckPerms/config.yml", "users:\n  Alice: {primary-group: admin, groups: [admin, default], permissions: [jalrevia.web]}\n  Carol: {primary-group: builder, cached: false}\n");
        // Two Grim counters for Alice, one of them zero.
        Panel.write(folder, "plugins/GrimAC/config.yml", "users:\n  Alice: {Reach: 3.5, Timer: 0}\n");
        // The server's ban list adds Alice's first ban record.
        Panel.write(folder, "banned-players.json", "[{\"name\": \"Alice\", \"created\": \"2026-01-02 10:00:00 +0000\", \"source\": \"Server\", \"reason\": \"Cheating\"}]");
        try (Panel panel = new Panel(folder, List.of(), "Alice", "Bob", "Carol")) {
            JsonObject alice = panel.json("/api/players/Alice").getAsJsonObject();
            JsonObject authMe = alice.getAsJsonObject("authMe");
            assertTrue(authMe.get("registered").getAsBoolean());
            assertEquals("127.0.0.1", authMe.get("lastIp").getAsString());
            assertTrue(authMe.get("lastLogin").getAsString().startsWith("2025-12-15"));
            assertEquals("farm", alice.getAsJsonArray("homes").get(0).getAsJsonObject().get("name").getAsString());
            assertEquals("world_nether", alice.getAsJsonArray("homes").get(0).getAsJsonObject().get("world").getAsString());
            assertEquals("admin", alice.getAsJsonObject("luckPerms").get("primaryGroup").getAsString());
            assertEquals("[\"admin\",\"default\"]", alice.getAsJsonObject("luckPerms").get("groups").toString());
            assertEquals("[\"jalrevia.web\"]", alice.getAsJsonObject("luckPerms").get("permissions").toString());
            // Two bans: the ban list entry with reason Cheating first, then the Essentials one,
            // told apart by its source.
            assertEquals(2, alice.getAsJsonArray("banHistory").size());
            assertEquals("Cheating", alice.getAsJsonArray("banHistory").get(0).getAsJsonObject().get("reason").getAsString());
            assertEquals("Essentials", alice.getAsJsonArray("banHistory").get(1).getAsJsonObject().get("source").getAsString());
            assertEquals(1, alice.getAsJsonArray("grimHistory").size());
            // A single entry whose vl reads as 3 can only be the Reach value 3.5 truncated by
            // getAsInt, so the zero Timer counter is left out.
            assertEquals(3, alice.getAsJsonArray("grimHistory").get(0).getAsJsonObject().get("vl").getAsInt());

            JsonObject bob = panel.json("/api/players/Bob").getAsJsonObject();
            // Without data for Bob, AuthMe is still reported available, only unregistered.
            assertTrue(bob.getAsJsonObject("authMe").get("available").getAsBoolean());
            assertFalse(bob.getAsJsonObject("authMe").get("registered").getAsBoolean());
            assertEquals("cave", bob.getAsJsonArray("homes").get(0).getAsJsonObject().get("name").getAsString());
            assertEquals("world", bob.getAsJsonArray("homes").get(0).getAsJsonObject().get("world").getAsString());
            assertEquals("default", bob.getAsJsonObject("luckPerms").get("primaryGroup").getAsString());
            assertTrue(bob.getAsJsonArray("banHistory").isEmpty() && bob.getAsJsonArray("grimHistory").isEmpty());
            assertEquals("builder", panel.json("/api/players/Carol").getAsJsonObject().getAsJsonObject("luckPerms").get("primaryGroup").getAsString());

            // The plugin list is sorted by name and includes JalreviaWeb alongside the five
            // others.
            assertEquals(List.of("AuthMe", "Essentials", "GrimAC", "JalreviaWeb", "LuckPerms", "SetHome"),
                    WebPanelTest.names(panel.json("/api/plugins").getAsJsonArray()));
        }
    }

    @Test
    void absentPluginsAreReportedUnavailable(@TempDir Path folder) throws Exception {
        // With no data files, AuthMe and LuckPerms report unavailable, and the list fields are
        // present but empty.
        try (Panel panel = new Panel(folder, List.of(), "Alice")) {
            JsonObject alice = panel.json("/api/players/Alice").getAsJsonObject();
            assertFalse(alice.getAsJsonObject("authMe").get("available").getAsBoolean());
            assertFalse(alice.getAsJsonObject("luckPerms").get("available").getAsBoolean());
            assertTrue(alice.getAsJsonArray("homes").isEmpty());
            assertTrue(alice.getAsJsonArray("banHistory").isEmpty() && alice.getAsJsonArray("grimHistory").isEmpty());
        }
    }
}
