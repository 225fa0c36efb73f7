/*
 * Collects everything known about one player in a single object: basic stats, position, nested
 * AuthMeInfo and LuckPermsInfo records, item lists and history lists. The constructor copies each
 * argument into a final field in order, and each getter returns that field unchanged. Nested
 * objects and lists are shared by reference, not copied.
 */
package com.jalrevia.web.model;

import java.util.List;

public class PlayerDetail {

    private final String                name;
    private final String                uuid;
    private final int                   ping;
    private final String                gamemode;
    /**
     * Health and maxHealth are separate values, and nothing here checks that health stays at or
     * below maxHealth.
     */
    private final double                health;
    private final double                maxHealth;
    private final int                   foodLevel;
    private final float                 saturation;
    private final String                world;
    /**
     * The three coordinates share one declaration and are set one by one from the matching
     * constructor arguments.
     */
    private final double                x, y, z;
    private final String                ip;
    private final AuthMeInfo            authMe;
    private final List<HomeInfo>        homes;
    /**
     * The enderChest, inventory and armor fields share the same List type, so the compiler cannot
     * catch a mix-up of them in the argument order.
     */
    private final List<ItemStackDto>    enderChest;
    private final List<ItemStackDto>    inventory;
    private final List<ItemStackDto>    armor;
    /**
     * The offhand slot is a single ItemStackDto rather than a list, so an empty slot is
     * represented by whatever the caller passes, which may be null.
     */
    private final ItemStackDto          offhand;
    private final LuckPermsInfo         luckPerms;
    private final List<BanRecord>       banHistory;
    private final List<GrimViolation>   grimHistory;
    private final String                textureVersion;

    /**
     * Takes 23 positional arguments. Several neighbours share a type: health and maxHealth, x, y
     * and z, and the three item lists. Swapping any of them still compiles but stores values in
     * the wrong fields.
     */
    public PlayerDetail(String name, String uuid, int ping, String gamemode,
                        double health, double maxHealth, int foodLevel, float saturation,
                        String world, double x, double y, double z, String ip,
                        AuthMeInfo authMe, List<HomeInfo> homes,
                        List<ItemStackDto> enderChest,
                        List<ItemStackDto> inventory,
                        List<ItemStackDto> armor, ItemStackDto offhand,
                        LuckPermsInfo luckPerms,
                        List<BanRecord> banHistory, List<GrimViolation> grimHistory,
                        String textureVersion) {
        this.name           = name;
        this.uuid           = uuid;
        this.ping           = ping;
        this.gamemode       = gamemode;
        this.health         = health;
        this.maxHealth      = maxHealth;
        this.foodLevel      = foodLevel;
        this.saturation     = saturation;
        this.world          = world;
        this.x              = x;
        this.y              = y;
        this.z              = z;
        this.ip             = ip;
        this.authMe         = authMe;
        this.homes          = homes;
        this.enderChest     = enderChest;
        this.inventory      = inventory;
        this.armor          = armor;
        this.offhand        = offhand;
        this.luckPerms      = luckPerms;
        this.banHistory     = banHistory;
        this.grimHistory    = grimHistory;
        this.textureVersion = textureVersion;
    }

    /**
     * Getters return stored references directly, so mutating a returned list also changes the list
     * held by this object.
     */
    public String                getName()           { return name; }
    public String                getUuid()           { return uuid; }
    public int                   getPing()           { return ping; }
    public String                getGamemode()       { return gamemode; }
    public double                getHealth()         { return health; }
    public double                getMaxHealth()      { return maxHealth; }
    public int                   getFoodLevel()      { return foodLevel; }
    public float                 getSaturation()     { return saturation; }
    public String                getWorld()          { return world; }
    public double                getX()              { return x; }
    public double                getY()              { return y; }
    public double                getZ()              { return z; }
    public String                getIp()             { return ip; }
    public AuthMeInfo            getAuthMe()         { return authMe; }
    public List<HomeInfo>        getHomes()          { return homes; }
    public List<ItemStackDto>    getEnderChest()     { return enderChest; }
    public List<ItemStackDto>    getInventory()      { return inventory; }
    public List<ItemStackDto>    getArmor()          { return armor; }
    public ItemStackDto          getOffhand()        { return offhand; }
    public LuckPermsInfo         getLuckPerms()      { return luckPerms; }
    public List<BanRecord>       getBanHistory()     { return banHistory; }
    public List<GrimViolation>   getGrimHistory()    { return grimHistory; }
    public String                getTextureVersion() { return textureVersion; }
}
