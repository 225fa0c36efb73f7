/*
 * Immutable value for one home: its name, the world's name and the x, y, z coordinates as doubles.
 * SetHomeHook builds these from each Location, and nothing changes them after construction.
 */
package com.jalrevia.web.model;

/**
 * One home of a player, from SetHome or Essentials.
 */
public class HomeInfo {
    private final String name;
    private final String world;
    private final double x;
    private final double y;
    private final double z;

    public HomeInfo(String name, String world, double x, double y, double z) {
        this.name = name;
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public String getName() { return name; }
    public String getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
}
