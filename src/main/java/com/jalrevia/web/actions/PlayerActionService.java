/*
 * Carries out per-player actions requested from the web panel: heal, feed, kill, gamemode, kick,
 * message and teleport. Each public method first checks its config toggle and any argument it can
 * validate without the player. Rejections go through completed, which logs them and returns an
 * already finished future. Accepted requests go to runForPlayer, which resolves the online player
 * by exact name and hands the action lambda to the scheduler's per-player supplier. It then logs
 * the lambda's result, or the exception it threw, as an error. Each rejection and each executed
 * action writes one action-log entry.
 */
package com.jalrevia.web.actions;

import com.jalrevia.web.collector.ActionLogService;
import com.jalrevia.web.config.PluginConfig;
import com.jalrevia.web.platform.SchedulerAdapter;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class PlayerActionService {
    private final Plugin plugin;
    private final PluginConfig config;
    private final SchedulerAdapter scheduler;
    private final ActionLogService actionLogService;

    public PlayerActionService(
            Plugin plugin,
            PluginConfig config,
            SchedulerAdapter scheduler,
            ActionLogService actionLogService
    ) {
        this.plugin = plugin;
        this.config = config;
        this.scheduler = scheduler;
        this.actionLogService = actionLogService;
    }

    /**
     * Heal and feed have no config toggle, unlike the other actions; health is raised to the
     * player's current max health value.
     */
    public CompletableFuture<ActionResult> heal(String playerName) {
        return runForPlayer("heal", playerName, player -> {
            player.setHealth(player.getMaxHealth());
            return ActionResult.ok("Healed " + player.getName());
        });
    }

    public CompletableFuture<ActionResult> feed(String playerName) {
        return runForPlayer("feed", playerName, player -> {
            // 20 is a full food bar; saturation is set to the same value.
            player.setFoodLevel(20);
            player.setSaturation(20f);
            return ActionResult.ok("Fed " + player.getName());
        });
    }

    public CompletableFuture<ActionResult> kill(String playerName) {
        // Checked before the player lookup, so a disabled kill is logged as rejected even when the
        // player is offline.
        if (!config.isAllowKill()) {
            return completed("kill", playerName, ActionResult.error("Kill action disabled."));
        }
        return runForPlayer("kill", playerName, player -> {
            player.setHealth(0.0D);
            return ActionResult.ok("Killed " + player.getName());
        });
    }

    public CompletableFuture<ActionResult> setGamemode(String playerName, String mode) {
        if (!config.isAllowGamemodeChange()) {
            return completed("gamemode", playerName, ActionResult.error("Gamemode change disabled."));
        }
        final GameMode gameMode;
        try {
            // Parsed before scheduling so a bad mode never reaches the player task. Matching
            // ignores case via Locale.ROOT upper-casing, e.g. "creative" becomes CREATIVE, while
            // "gm1" throws and is reported as invalid.
            gameMode = GameMode.valueOf(mode.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException exception) {
            return completed("gamemode", playerName, ActionResult.error("Invalid gamemode: " + mode));
        }
        return runForPlayer("gamemode", playerName, player -> {
            player.setGameMode(gameMode);
            return ActionResult.ok("Gamemode set to " + gameMode.name());
        });
    }

    public CompletableFuture<ActionResult> kick(String playerName, String reason) {
        if (!config.isAllowKick()) {
            return completed("kick", playerName, ActionResult.error("Kick action disabled."));
        }
        return runForPlayer("kick", playerName, player -> {
            // Null or blank reasons fall back to the default kick text.
            String kickReason = reason == null || reason.isBlank() ? "Kicked from web panel" : reason;
            player.kickPlayer(kickReason);
            return ActionResult.ok("Kicked " + player.getName());
        });
    }

    public CompletableFuture<ActionResult> message(String playerName, String message) {
        if (!config.isAllowMessage()) {
            return completed("message", playerName, ActionResult.error("Message action disabled."));
        }
        // Blank messages are rejected here, before the player lookup, so they are logged even if
        // the player is offline.
        if (message == null || message.isBlank()) {
            return completed("message", playerName, ActionResult.error("Message cannot be empty."));
        }
        return runForPlayer("message", playerName, player -> {
            player.sendMessage(message);
            return ActionResult.ok("Message sent to " + player.getName());
        });
    }

    public CompletableFuture<ActionResult> teleport(String playerName, Double x, Double y, Double z, String targetPlayer) {
        if (!config.isAllowTeleport()) {
            return completed("teleport", playerName, ActionResult.error("Teleport action disabled."));
        }
        return runForPlayer("teleport", playerName, player -> {
            // A non-blank target player wins over coordinates: with target "Alex" and x=10, the
            // player goes to Alex and the coordinates are ignored. Coordinate teleports stay in
            // the player's current world.
            if (targetPlayer != null && !targetPlayer.isBlank()) {
                Player destination = Bukkit.getPlayerExact(targetPlayer);
                if (destination == null) {
                    return ActionResult.error("Target player not found.");
                }
                player.teleport(destination);
                return ActionResult.ok("Teleported " + player.getName() + " to " + destination.getName());
            }
            if (x == null || y == null || z == null) {
                return ActionResult.error("Teleport coordinates are required.");
            }
            Location location = new Location(player.getWorld(), x, y, z);
            player.teleport(location);
            return ActionResult.ok("Teleported " + player.getName());
        });
    }

    private CompletableFuture<ActionResult> runForPlayer(String actionName, String playerName, PlayerAction action) {
        // Offline or unknown names end here with an already completed error future; nothing is
        // scheduled.
        Player player = Bukkit.getPlayerExact(playerName);
        if (player == null) {
            return completed(actionName, playerName, ActionResult.error("Player not online."));
        }
        return scheduler.supplyForPlayer(player, () -> {
            try {
                ActionResult result = action.execute(player);
                // The log uses the requested name, not player.getName(), so entries record what
                // the panel sent.
                actionLogService.log(actionName, playerName, result.isSuccess(), result.getMessage());
                return result;
            } catch (Exception exception) {
                // An exception from the action becomes an error result carrying its message, or
                // "Action failed." when it has none. It is written to both the plugin logger and
                // the action log, so the future holds an error result instead of the exception.
                String message = exception.getMessage() == null ? "Action failed." : exception.getMessage();
                plugin.getLogger().warning("Action failed for " + playerName + ": " + message);
                ActionResult result = ActionResult.error(message);
                actionLogService.log(actionName, playerName, false, message);
                return result;
            }
        });
    }

    /**
     * Used for outcomes decided before any scheduling; it logs first so rejected requests are
     * recorded just like executed ones.
     */
    private CompletableFuture<ActionResult> completed(String actionName, String target, ActionResult result) {
        actionLogService.log(actionName, target, result.isSuccess(), result.getMessage());
        return CompletableFuture.completedFuture(result);
    }

    @FunctionalInterface
    private interface PlayerAction {
        ActionResult execute(Player player);
    }

    /**
     * Immutable outcome of an action: a success flag plus a message for the panel. It is built
     * only through ok and error, and ServerManagementService reuses it.
     */
    public static final class ActionResult {
        private final boolean success;
        private final String message;

        private ActionResult(boolean success, String message) {
            this.success = success;
            this.message = message;
        }

        public static ActionResult ok(String message) {
            return new ActionResult(true, message);
        }

        public static ActionResult error(String message) {
            return new ActionResult(false, message);
        }

        public boolean isSuccess() {
            return success;
        }

        public String getMessage() {
            return message;
        }
    }
}
