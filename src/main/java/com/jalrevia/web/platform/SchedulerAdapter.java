/*
 * Chooses between the Folia and Bukkit schedulers once, from the platform given at construction,
 * and every run method branches on that flag. The supply methods wrap a Supplier in a
 * CompletableFuture that the scheduled task completes through complete(). This lets a caller on
 * any thread wait for a result computed on the server or region thread.
 */
package com.jalrevia.web.platform;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Runs tasks through the Bukkit scheduler, or on FOLIA through the global region, entity and async
 * schedulers. The supply methods complete their future with the supplier's value, or exceptionally
 * when it throws.
 */
public final class SchedulerAdapter {
    private final Plugin plugin;
    private final boolean folia;

    public SchedulerAdapter(Plugin plugin, ServerPlatform platform) {
        this.plugin = plugin;
        // Every platform other than FOLIA uses the plain Bukkit scheduler.
        this.folia = platform == ServerPlatform.FOLIA;
    }

    public void runGlobal(Runnable task) {
        if (folia) {
            Bukkit.getGlobalRegionScheduler().execute(plugin, task);
        } else {
            Bukkit.getScheduler().runTask(plugin, task);
        }
    }

    public void runAsync(Runnable task) {
        if (folia) {
            // Folia's async scheduler hands its task handle to a consumer, so the Runnable is
            // wrapped and the handle ignored.
            Bukkit.getAsyncScheduler().runNow(plugin, scheduledTask -> task.run());
        } else {
            Bukkit.getScheduler().runTaskAsynchronously(plugin, task);
        }
    }

    public void runGlobalRepeating(Runnable task, long delayTicks, long periodTicks) {
        if (folia) {
            // Delay and period are ticks on both paths; for example, 1 and 1 start on the next
            // tick and repeat every tick until the server stops, since no handle is returned to
            // cancel.
            Bukkit.getGlobalRegionScheduler().runAtFixedRate(plugin, scheduledTask -> task.run(), delayTicks, periodTicks);
        } else {
            Bukkit.getScheduler().runTaskTimer(plugin, task, delayTicks, periodTicks);
        }
    }

    public <T> CompletableFuture<T> supplyGlobal(Supplier<T> supplier) {
        CompletableFuture<T> future = new CompletableFuture<>();
        runGlobal(() -> complete(future, supplier));
        return future;
    }

    /**
     * On FOLIA the task runs on the player's own region; a player who leaves before it runs
     * completes the future exceptionally.
     */
    public <T> CompletableFuture<T> supplyForPlayer(Player player, Supplier<T> supplier) {
        if (!folia) {
            // Off Folia there are no per-player regions, so the global task runs the supplier even
            // for a player who has left.
            return supplyGlobal(supplier);
        }
        CompletableFuture<T> future = new CompletableFuture<>();
        Runnable retired = () -> future.completeExceptionally(new IllegalStateException("Player " + player.getName() + " is no longer online."));
        // Folia's entity scheduler returns null without calling the retired callback when the
        // entity is already gone, so it is run here to keep the future from never completing.
        if (player.getScheduler().run(plugin, scheduledTask -> complete(future, supplier), retired) == null) {
            retired.run();
        }
        return future;
    }

    private static <T> void complete(CompletableFuture<T> future, Supplier<T> supplier) {
        try {
            future.complete(supplier.get());
        } catch (Throwable throwable) {
            future.completeExceptionally(throwable);
        }
    }
}
