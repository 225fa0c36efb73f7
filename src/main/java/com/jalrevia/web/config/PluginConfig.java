/*
 * Loads the plugin's settings once, at construction, into final fields that the rest of the plugin
 * reads through plain getters. Keys fall into three groups: web server settings under "web.",
 * toggles for which player details are shown under "features.", and permissions for admin actions
 * under "actions.". Any missing key takes the default given beside it. Every feature and action
 * flag defaults to true, so turning something off takes an explicit false. Numbers are stored
 * exactly as read, with no range checks here.
 */
package com.jalrevia.web.config;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * Fields are final, so picking up edited settings means building a new instance; existing holders
 * keep the old values.
 */
public final class PluginConfig {
    private final boolean webEnabled;
    private final String webBind;
    private final int webPort;
    private final boolean autoFindPort;
    private final int portSearchRange;
    private final long updateIntervalMs;
    private final boolean autoOpenBrowser;
    private final int consoleLogCapacity;
    private final int metricsHistoryCapacity;
    private final int actionLogCapacity;

    private final boolean showPlayerIp;
    private final boolean showAuthMe;
    private final boolean showHomes;
    private final boolean showEnderChest;
    private final boolean showInventory;
    private final boolean showLuckPerms;
    private final boolean showBanHistory;
    private final boolean showGrimHistory;

    private final boolean allowKill;
    private final boolean allowGamemodeChange;
    private final boolean allowKick;
    private final boolean allowMessage;
    private final boolean allowTeleport;
    private final boolean allowWhitelist;
    private final boolean allowWeatherTime;

    /**
     * Needs the owning plugin, since both the default file and the parsed configuration come from
     * it.
     */
    public PluginConfig(Plugin plugin) {
        // Writes the bundled default config.yml to the data folder only when no file exists there
        // yet, so a first run leaves an editable file behind and later runs keep the admin's
        // edits.
        plugin.saveDefaultConfig();
        FileConfiguration config = plugin.getConfig();

        // Defaults apply per key: a file that sets only web.port still gets every other web value
        // from these literals.
        this.webEnabled = config.getBoolean("web.enabled", true);
        this.webBind = config.getString("web.bind", "127.0.0.1");
        this.webPort = config.getInt("web.port", 8765);
        this.autoFindPort = config.getBoolean("web.auto-find-port", true);
        this.portSearchRange = config.getInt("web.port-search-range", 20);
        // Kept as a long in milliseconds; the default of 1000 means one update a second.
        this.updateIntervalMs = config.getLong("web.update-interval-ms", 1000L);
        this.autoOpenBrowser = config.getBoolean("web.auto-open-browser", true);
        // Capacities default to 200, 300 and 100; they are read as plain ints, so zero or negative
        // values reach callers unchanged.
        this.consoleLogCapacity = config.getInt("web.console-log-capacity", 200);
        this.metricsHistoryCapacity = config.getInt("web.metrics-history-capacity", 300);
        this.actionLogCapacity = config.getInt("web.action-log-capacity", 100);

        // Feature keys use hyphenated names such as show-authme and show-enderchest, spelled
        // differently from the fields, so renaming a field does not change the key that is read.
        this.showPlayerIp = config.getBoolean("features.show-player-ip", true);
        this.showAuthMe = config.getBoolean("features.show-authme", true);
        this.showHomes = config.getBoolean("features.show-homes", true);
        this.showEnderChest = config.getBoolean("features.show-enderchest", true);
        this.showInventory = config.getBoolean("features.show-inventory", true);
        this.showLuckPerms = config.getBoolean("features.show-luckperms", true);
        this.showBanHistory = config.getBoolean("features.show-ban-history", true);
        this.showGrimHistory = config.getBoolean("features.show-grim-history", true);

        // As with features, an absent key means allowed, so an empty actions section permits all
        // seven actions.
        this.allowKill = config.getBoolean("actions.allow-kill", true);
        this.allowGamemodeChange = config.getBoolean("actions.allow-gamemode-change", true);
        this.allowKick = config.getBoolean("actions.allow-kick", true);
        this.allowMessage = config.getBoolean("actions.allow-message", true);
        this.allowTeleport = config.getBoolean("actions.allow-teleport", true);
        this.allowWhitelist = config.getBoolean("actions.allow-whitelist", true);
        this.allowWeatherTime = config.getBoolean("actions.allow-weather-time", true);
    }

    public boolean isWebEnabled() {
        return webEnabled;
    }

    public String getWebBind() {
        return webBind;
    }

    public int getWebPort() {
        return webPort;
    }

    public boolean isAutoFindPort() {
        return autoFindPort;
    }

    public int getPortSearchRange() {
        return portSearchRange;
    }

    public long getUpdateIntervalMs() {
        return updateIntervalMs;
    }

    public boolean isAutoOpenBrowser() {
        return autoOpenBrowser;
    }

    public int getConsoleLogCapacity() {
        return consoleLogCapacity;
    }

    public int getMetricsHistoryCapacity() {
        return metricsHistoryCapacity;
    }

    public int getActionLogCapacity() {
        return actionLogCapacity;
    }

    public boolean isShowPlayerIp() {
        return showPlayerIp;
    }

    public boolean isShowAuthMe() {
        return showAuthMe;
    }

    public boolean isShowHomes() {
        return showHomes;
    }

    public boolean isShowEnderChest() {
        return showEnderChest;
    }

    public boolean isShowInventory() {
        return showInventory;
    }

    public boolean isShowLuckPerms() {
        return showLuckPerms;
    }

    public boolean isShowBanHistory() {
        return showBanHistory;
    }

    public boolean isShowGrimHistory() {
        return showGrimHistory;
    }

    public boolean isAllowKill() {
        return allowKill;
    }

    public boolean isAllowGamemodeChange() {
        return allowGamemodeChange;
    }

    public boolean isAllowKick() {
        return allowKick;
    }

    public boolean isAllowMessage() {
        return allowMessage;
    }

    public boolean isAllowTeleport() {
        return allowTeleport;
    }

    public boolean isAllowWhitelist() {
        return allowWhitelist;
    }

    public boolean isAllowWeatherTime() {
        return allowWeatherTime;
    }
}
