/*
 * Holds six values that PlayerDetail also carries (name, uuid, ping, gamemode, health, foodLevel).
 * ServerStatus keeps a list of these, one per entry, so a status reply can list players without
 * full detail.
 */
package com.jalrevia.web.model;

public class PlayerSummary {
    private final String name;
    private final String uuid;
    private final int ping;
    private final String gamemode;
    private final double health;
    /**
     * Only the food level is kept here; saturation and maxHealth exist only in PlayerDetail.
     */
    private final int foodLevel;

    public PlayerSummary(String name, String uuid, int ping, String gamemode, double health, int foodLevel) {
        this.name = name;
        this.uuid = uuid;
        this.ping = ping;
        this.gamemode = gamemode;
        this.health = health;
        this.foodLevel = foodLevel;
    }

    public String getName() { return name; }
    public String getUuid() { return uuid; }
    public int getPing() { return ping; }
    public String getGamemode() { return gamemode; }
    public double getHealth() { return health; }
    public int getFoodLevel() { return foodLevel; }
}
