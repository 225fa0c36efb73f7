/*
 * Builds a SchedulerAdapter forced to FOLIA inside a running server with the web panel off, then
 * checks each scheduling path. supplyGlobal runs on the server thread and runAsync off it, and a
 * repeating task fires. An action service heals through the adapter, and a throwing supplier fails
 * its future with the same exception. supplyForPlayer fails for a player who has left.
 */
package com.jalrevia.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalrevia.web.actions.PlayerActionService;
import com.jalrevia.web.collector.ActionLogService;
import com.jalrevia.web.config.PluginConfig;
import com.jalrevia.web.platform.SchedulerAdapter;
import com.jalrevia.web.platform.ServerPlatform;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** On FOLIA the scheduler calls go through the global region, entity and async schedulers. */
class FoliaSchedulerTest {
    @Test
    void runsTheTasksThroughTheFoliaSchedulers(@TempDir Path folder) throws Exception {
        // Only the plugin instance is needed, so the panel stays disabled; Bob exists to be kicked
        // at the end.
        try (Panel panel = new Panel(folder, List.of("web.enabled: false"), "Alice", "Bob")) {
            Plugin plugin = panel.server.getPlugin("JalreviaWeb");
            SchedulerAdapter folia = new SchedulerAdapter(plugin, ServerPlatform.FOLIA);
            // Global-region work is expected on the thread named "Server thread".
            assertEquals("Server thread", folia.supplyGlobal(() -> Thread.currentThread().getName()).get(5, TimeUnit.SECONDS));

            CompletableFuture<String> async = new CompletableFuture<>();
            folia.runAsync(() -> async.complete(Thread.currentThread().getName()));
            assertNotEquals("Server thread", async.get(5, TimeUnit.SECONDS));

            CountDownLatch repeats = new CountDownLatch(3);
            // Delay and period of one tick; three counts within five seconds show the task
            // repeats.
            folia.runGlobalRepeating(repeats::countDown, 1L, 1L);
            assertTrue(repeats.await(5, TimeUnit.SECONDS));

            Player alice = panel.player("Alice");
            alice.setHealth(4.0);
            // The action service is given the FOLIA adapter, so its heal runs through this
            // adapter; health 4 must come back as 20.
            PlayerActionService actions = new PlayerActionService(plugin, new PluginConfig(plugin), folia, new ActionLogService(plugin, 10));
            assertEquals("Healed Alice", actions.heal("Alice").get(5, TimeUnit.SECONDS).getMessage());
            assertEquals(20.0, alice.getHealth());

            // The supplier's exception reaches the ExecutionException's cause unchanged through
            // complete(), still carrying the message "boom".
            ExecutionException failed = assertThrows(ExecutionException.class,
                    () -> folia.supplyGlobal(() -> { throw new IllegalStateException("boom"); }).get(5, TimeUnit.SECONDS));
            assertEquals("boom", failed.getCause().getMessage());

            Player bob = panel.player("Bob");
            // Kicking Bob retires his entity, so supplyForPlayer must fail with an
            // IllegalStateException instead of hanging until the timeout.
            bob.kickPlayer("left");
            ExecutionException retired = assertThrows(ExecutionException.class,
                    () -> folia.supplyForPlayer(bob, bob::getName).get(5, TimeUnit.SECONDS));
            assertInstanceOf(IllegalStateException.class, retired.getCause());
        }
    }
}
