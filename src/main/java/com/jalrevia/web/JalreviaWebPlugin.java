/*
 * Starts the web panel plugin. onEnable logs the detected Java runtime, server platform and
 * Minecraft version. It then wires up the config, the integration hooks, the console, metrics and
 * action buffers, the data collector and the two action services. If the config enables it, it
 * finally starts the web panel server through the scheduler. The scheduler adapter, console log
 * handler and web server are kept in fields so onDisable can stop the server and detach the
 * handler from the root logger. PluginConfig must be built before the buffers because their
 * capacities are read from it.
 */
package com.jalrevia.web;

import com.jalrevia.web.actions.PlayerActionService;
import com.jalrevia.web.actions.ServerManagementService;
import com.jalrevia.web.collector.ActionLogService;
import com.jalrevia.web.collector.ConsoleLogCapture;
import com.jalrevia.web.collector.ConsoleLogHandler;
import com.jalrevia.web.collector.MetricsHistory;
import com.jalrevia.web.collector.ServerDataCollector;
import com.jalrevia.web.config.PluginConfig;
import com.jalrevia.web.hooks.AuthMeHook;
import com.jalrevia.web.hooks.BanHistoryHook;
import com.jalrevia.web.hooks.EssentialsHomeHook;
import com.jalrevia.web.hooks.GrimAntiCheatHook;
import com.jalrevia.web.hooks.HomesHook;
import com.jalrevia.web.hooks.LuckPermsHook;
import com.jalrevia.web.hooks.SetHomeHook;
import com.jalrevia.web.platform.JavaVersionDetector;
import com.jalrevia.web.platform.PlatformDetector;
import com.jalrevia.web.platform.SchedulerAdapter;
import com.jalrevia.web.platform.ServerPlatform;
import com.jalrevia.web.version.VersionParser;
import com.jalrevia.web.web.WebPanelServer;

import java.util.logging.Logger;

import org.bukkit.plugin.java.JavaPlugin;

public final class JalreviaWebPlugin extends JavaPlugin {
    /**
     * Stays null when the web panel is disabled in config, and is reset to null in onDisable.
     */
    private WebPanelServer webPanelServer;
    private SchedulerAdapter schedulerAdapter;
    /**
     * Kept so onDisable can remove this same handler instance from the root logger.
     */
    private ConsoleLogHandler consoleLogHandler;

    @Override
    public void onEnable() {
        VersionParser versionParser = new VersionParser();
        JavaVersionDetector javaDetector = new JavaVersionDetector();
        // The platform is detected once, and the same value goes to the scheduler adapter, the
        // startup log and the data collector.
        ServerPlatform platform = PlatformDetector.detect();
        schedulerAdapter = new SchedulerAdapter(this, platform);

        getLogger().info("Detected Java: " + javaDetector.getDisplayVersion() + " (" + javaDetector.getRawVersion() + ")");
        getLogger().info("Java vendor: " + javaDetector.getVendor());
        getLogger().info("Detected platform: " + platform.name());
        getLogger().info("Detected Minecraft version: " + versionParser.getMinecraftVersion());

        // Unsupported Java or Minecraft versions only produce a log line; enabling continues
        // either way.
        if (!javaDetector.isSupported()) {
            getLogger().warning(javaDetector.getStatusMessage());
        } else {
            getLogger().info(javaDetector.getStatusMessage());
        }

        if (!versionParser.isSupported()) {
            getLogger().warning("This plugin is optimized for Minecraft 1.21.x. Current version: "
                    + versionParser.getMinecraftVersion());
        }

        PluginConfig config = new PluginConfig(this);
        AuthMeHook authMeHook = new AuthMeHook(this);
        EssentialsHomeHook essentialsHomeHook = new EssentialsHomeHook(this);
        SetHomeHook setHomeHook = new SetHomeHook(this);
        // The homes hook is built from the SetHome and Essentials hooks, not directly from the
        // plugin.
        HomesHook homesHook = new HomesHook(setHomeHook, essentialsHomeHook);
        LuckPermsHook luckPermsHook = new LuckPermsHook(this);
        BanHistoryHook banHistoryHook = new BanHistoryHook(this);
        GrimAntiCheatHook grimAntiCheatHook = new GrimAntiCheatHook(this);
        ConsoleLogCapture consoleLogCapture = new ConsoleLogCapture(config.getConsoleLogCapacity());
        // The same capture instance is handed to this handler and, below, to the data collector.
        consoleLogHandler = ConsoleLogHandler.register(this, consoleLogCapture);
        MetricsHistory metricsHistory = new MetricsHistory(config.getMetricsHistoryCapacity());
        // One action log instance is shared by both action services and the web server, so their
        // entries go to a single log sized by the configured capacity.
        ActionLogService actionLogService = new ActionLogService(this, config.getActionLogCapacity());
        ServerDataCollector dataCollector = new ServerDataCollector(
                this,
                config,
                schedulerAdapter,
                versionParser,
                javaDetector,
                platform,
                authMeHook,
                homesHook,
                luckPermsHook,
                banHistoryHook,
                grimAntiCheatHook,
                metricsHistory,
                consoleLogCapture
        );
        PlayerActionService playerActionService = new PlayerActionService(this, config, schedulerAdapter, actionLogService);
        ServerManagementService serverManagementService = new ServerManagementService(
                config,
                schedulerAdapter,
                actionLogService
        );

        if (config.isWebEnabled()) {
            webPanelServer = new WebPanelServer(
                    this,
                    config,
                    schedulerAdapter,
                    dataCollector,
                    playerActionService,
                    serverManagementService,
                    actionLogService
            );
            // Start runs as a task given to runGlobal instead of inline. Any exception is logged
            // as severe and the plugin stays enabled with webPanelServer still set, so onDisable
            // will still call stop on it.
            schedulerAdapter.runGlobal(() -> {
                try {
                    webPanelServer.start();
                } catch (Exception exception) {
                    getLogger().severe("Failed to start web panel: " + exception.getMessage());
                }
            });
        } else {
            getLogger().info("Web panel disabled in config.");
        }
    }

    @Override
    public void onDisable() {
        if (webPanelServer != null) {
            webPanelServer.stop();
            // Clearing the field makes a repeated onDisable skip the stop call.
            webPanelServer = null;
        }
        Logger.getLogger("").removeHandler(consoleLogHandler);
    }
}
