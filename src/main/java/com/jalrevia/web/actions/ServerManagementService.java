/*
 * Runs server-wide panel actions: reading and changing the whitelist, and setting weather or time
 * in a named world. Every task is handed to the scheduler's global supplier. Each mutating method
 * first checks a config toggle and answers a disabled action through completed, which logs it and
 * returns a finished future. Weather and time share one toggle, while reading the whitelist has no
 * toggle and writes no log entry. Results reuse PlayerActionService.ActionResult and go to the
 * shared action log under action names such as whitelist-add or time.
 */
package com.jalrevia.web.actions;

import com.jalrevia.web.collector.ActionLogService;
import com.jalrevia.web.config.PluginConfig;
import com.jalrevia.web.platform.SchedulerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;

public final class ServerManagementService {
    private final PluginConfig config;
    private final SchedulerAdapter scheduler;
    private final ActionLogService actionLogService;

    public ServerManagementService(
            PluginConfig config,
            SchedulerAdapter scheduler,
            ActionLogService actionLogService
    ) {
        this.config = config;
        this.scheduler = scheduler;
        this.actionLogService = actionLogService;
    }

    public CompletableFuture<List<String>> getWhitelistAsync() {
        return scheduler.supplyGlobal(() -> {
            List<String> whitelist = new ArrayList<>();
            for (OfflinePlayer player : Bukkit.getWhitelistedPlayers()) {
                // Entries with no known name are listed by their UUID string, so the list never
                // holds null.
                whitelist.add(player.getName() == null ? player.getUniqueId().toString() : player.getName());
            }
            return whitelist;
        });
    }

    public CompletableFuture<PlayerActionService.ActionResult> addWhitelistAsync(String playerName) {
        if (!config.isAllowWhitelist()) {
            return completed("whitelist-add", playerName, PlayerActionService.ActionResult.error("Whitelist action disabled."));
        }
        return scheduler.supplyGlobal(() -> {
            // Bukkit.getOfflinePlayer(String) returns a player object even for names that never
            // joined. The change is applied and reported as ok without checking whether the name
            // was already on the whitelist.
            OfflinePlayer player = Bukkit.getOfflinePlayer(playerName);
            player.setWhitelisted(true);
            PlayerActionService.ActionResult result =
                    PlayerActionService.ActionResult.ok("Added " + playerName + " to whitelist.");
            actionLogService.log("whitelist-add", playerName, true, result.getMessage());
            return result;
        });
    }

    public CompletableFuture<PlayerActionService.ActionResult> removeWhitelistAsync(String playerName) {
        if (!config.isAllowWhitelist()) {
            return completed("whitelist-remove", playerName, PlayerActionService.ActionResult.error("Whitelist action disabled."));
        }
        return scheduler.supplyGlobal(() -> {
            OfflinePlayer player = Bukkit.getOfflinePlayer(playerName);
            // Removing a name that is not on the whitelist still reports success.
            player.setWhitelisted(false);
            PlayerActionService.ActionResult result =
                    PlayerActionService.ActionResult.ok("Removed " + playerName + " from whitelist.");
            actionLogService.log("whitelist-remove", playerName, true, result.getMessage());
            return result;
        });
    }

    public CompletableFuture<PlayerActionService.ActionResult> setWeatherAsync(String worldName, boolean raining, boolean thunder) {
        if (!config.isAllowWeatherTime()) {
            return completed("weather", worldName, PlayerActionService.ActionResult.error("Weather action disabled."));
        }
        return scheduler.supplyGlobal(() -> {
            // An unknown world name is logged as a failure and returned as an error result inside
            // the task, not as a failed future.
            World world = Bukkit.getWorld(worldName);
            if (world == null) {
                PlayerActionService.ActionResult result = PlayerActionService.ActionResult.error("World not found.");
                actionLogService.log("weather", worldName, false, result.getMessage());
                return result;
            }
            // Storm and thunder are set independently, exactly as passed; e.g. raining=false with
            // thunder=true is applied unchanged.
            world.setStorm(raining);
            world.setThundering(thunder);
            PlayerActionService.ActionResult result =
                    PlayerActionService.ActionResult.ok("Weather updated for " + worldName);
            actionLogService.log("weather", worldName, true, result.getMessage());
            return result;
        });
    }

    public CompletableFuture<PlayerActionService.ActionResult> setTimeAsync(String worldName, long time) {
        if (!config.isAllowWeatherTime()) {
            return completed("time", worldName, PlayerActionService.ActionResult.error("Time action disabled."));
        }
        return scheduler.supplyGlobal(() -> {
            World world = Bukkit.getWorld(worldName);
            if (world == null) {
                PlayerActionService.ActionResult result = PlayerActionService.ActionResult.error("World not found.");
                actionLogService.log("time", worldName, false, result.getMessage());
                return result;
            }
            // The time value is passed to World.setTime as given, with no range check here.
            world.setTime(time);
            PlayerActionService.ActionResult result =
                    PlayerActionService.ActionResult.ok("Time set for " + worldName);
            actionLogService.log("time", worldName, true, result.getMessage());
            return result;
        });
    }

    /**
     * Same pattern as in PlayerActionService: logs the precomputed result, then returns it in an
     * already completed future.
     */
    private CompletableFuture<PlayerActionService.ActionResult> completed(
            String action,
            String target,
            PlayerActionService.ActionResult result
    ) {
        actionLogService.log(action, target, result.isSuccess(), result.getMessage());
        return CompletableFuture.completedFuture(result);
    }
}
