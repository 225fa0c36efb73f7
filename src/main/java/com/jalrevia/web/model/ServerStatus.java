/*
 * Bundles one snapshot of server state into a single object. That covers counts, memory, CPU and
 * tick figures, history lists, warnings and plugin, log and world lists, plus the web port, icon
 * and Java details. Every value comes from the constructor, and the getters return it unchanged.
 */
package com.jalrevia.web.model;

import com.jalrevia.web.platform.ServerPlatform;

import java.util.List;

public class ServerStatus {
    private final String motd;
    private final int onlinePlayers;
    /**
     * The player counts are passed in separately from the players list and are not computed from
     * its size, so they can differ from it.
     */
    private final int maxPlayers;
    private final List<PlayerSummary> players;
    private final long ramUsedMb;
    private final long ramMaxMb;
    private final double cpuLoad;
    /**
     * The array is stored and returned as the same object, so writing into the array returned by
     * getTps changes this snapshot too.
     */
    private final double[] tps;
    private final double mspt;
    private final String minecraftVersion;
    /**
     * The platform is kept as a String rather than as the ServerPlatform object the constructor
     * receives.
     */
    private final String platform;
    private final long uptimeSeconds;
    
    // History values (TPS, RAM used)
    private final List<Double> tpsHistory;
    /**
     * Both history lists hold boxed Doubles and are shared by reference with the caller.
     */
    private final List<Double> ramHistory;
    
    // Performance analysis
    private final List<String> performanceWarnings;
    
    // Lists
    private final List<PluginInfo> plugins;
    private final List<String> consoleLogs;
    private final List<WorldInfo> worlds;
    
    private final int webPort;
    private final String serverIcon;
    private final String javaVersion;
    /**
     * This flag is taken as given and is not derived from javaVersion here.
     */
    private final boolean javaSupported;

    /**
     * Takes 22 positional arguments. Neighbours of the same type, such as ramUsedMb and ramMaxMb
     * or cpuLoad and mspt, can be swapped without a compile error.
     */
    public ServerStatus(String motd, int onlinePlayers, int maxPlayers, List<PlayerSummary> players,
                        long ramUsedMb, long ramMaxMb, double cpuLoad, double[] tps, double mspt,
                        String minecraftVersion, ServerPlatform platform, long uptimeSeconds,
                        List<Double> tpsHistory, List<Double> ramHistory, List<String> performanceWarnings,
                        List<PluginInfo> plugins, List<String> consoleLogs, List<WorldInfo> worlds,
                        int webPort, String serverIcon, String javaVersion, boolean javaSupported) {
        this.motd = motd;
        this.onlinePlayers = onlinePlayers;
        this.maxPlayers = maxPlayers;
        this.players = players;
        this.ramUsedMb = ramUsedMb;
        this.ramMaxMb = ramMaxMb;
        this.cpuLoad = cpuLoad;
        this.tps = tps;
        this.mspt = mspt;
        this.minecraftVersion = minecraftVersion;
        // Calls name() on the argument, so a null platform makes the constructor throw
        // NullPointerException before the remaining fields are assigned.
        this.platform = platform.name();
        this.uptimeSeconds = uptimeSeconds;
        this.tpsHistory = tpsHistory;
        this.ramHistory = ramHistory;
        this.performanceWarnings = performanceWarnings;
        this.plugins = plugins;
        this.consoleLogs = consoleLogs;
        this.worlds = worlds;
        this.webPort = webPort;
        this.serverIcon = serverIcon;
        this.javaVersion = javaVersion;
        this.javaSupported = javaSupported;
    }

    public String getMotd() { return motd; }
    public int getOnlinePlayers() { return onlinePlayers; }
    public int getMaxPlayers() { return maxPlayers; }
    public List<PlayerSummary> getPlayers() { return players; }
    public long getRamUsedMb() { return ramUsedMb; }
    public long getRamMaxMb() { return ramMaxMb; }
    public double getCpuLoad() { return cpuLoad; }
    public double[] getTps() { return tps; }
    public double getMspt() { return mspt; }
    public String getMinecraftVersion() { return minecraftVersion; }
    /**
     * Returns the String captured from platform.name() at construction, not the platform object
     * itself.
     */
    public String getPlatform() { return platform; }
    public long getUptimeSeconds() { return uptimeSeconds; }
    public List<Double> getTpsHistory() { return tpsHistory; }
    public List<Double> getRamHistory() { return ramHistory; }
    public List<String> getPerformanceWarnings() { return performanceWarnings; }
    public List<PluginInfo> getPlugins() { return plugins; }
    public List<String> getConsoleLogs() { return consoleLogs; }
    public List<WorldInfo> getWorlds() { return worlds; }
    public int getWebPort() { return webPort; }
    public String getServerIcon() { return serverIcon; }
    public String getJavaVersion() { return javaVersion; }
    public boolean isJavaSupported() { return javaSupported; }
}
