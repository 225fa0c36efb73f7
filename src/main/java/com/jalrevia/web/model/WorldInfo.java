/*
 * Describes one world as a name, an environment string, a long time value, two weather flags and a
 * player count, all fixed in the constructor and returned by getters.
 */
package com.jalrevia.web.model;

public class WorldInfo {
    private final String name;
    private final String environment;
    private final long time;
    private final boolean thundering;
    private final boolean raining;
    /**
     * The player count is passed in and not worked out here, so it is only as current as the
     * moment the caller built this object.
     */
    private final int playerCount;

    public WorldInfo(String name, String environment, long time, boolean thundering, boolean raining, int playerCount) {
        this.name = name;
        this.environment = environment;
        this.time = time;
        this.thundering = thundering;
        this.raining = raining;
        this.playerCount = playerCount;
    }

    public String getName() { return name; }
    public String getEnvironment() { return environment; }
    public long getTime() { return time; }
    public boolean isThundering() { return thundering; }
    public boolean isRaining() { return raining; }
    public int getPlayerCount() { return playerCount; }
}
