/*
 * Reads a player's saved Essentials homes through reflection. The chain is getUser by name, then
 * getHomes on that user, expected to return a Map from home name to a home object, then getWorld,
 * getX, getY and getZ on each home, giving one HomeInfo per entry. A reflective failure partway
 * logs a warning and returns the homes already collected.
 */
package com.jalrevia.web.hooks;

import com.jalrevia.web.model.HomeInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.plugin.Plugin;

public final class EssentialsHomeHook {
    private final Plugin plugin;
    private final boolean available;

    private Object essentials;
    private Method getUser;

    public EssentialsHomeHook(Plugin plugin) {
        this.plugin = plugin;
        this.available = initialize();
    }

    public boolean isAvailable() {
        return available;
    }

    public List<HomeInfo> getHomes(String playerName) {
        List<HomeInfo> homes = new ArrayList<>();
        if (!available) {
            return homes;
        }

        try {
            // A null user returns the empty list without a warning.
            Object user = getUser.invoke(essentials, playerName);
            if (user == null) {
                return homes;
            }

            Method getHomes = user.getClass().getMethod("getHomes");
            Object homeMap = getHomes.invoke(user);
            // Anything other than a Map, including null, leaves the list empty.
            if (!(homeMap instanceof Map<?, ?> map)) {
                return homes;
            }

            for (Map.Entry<?, ?> entry : map.entrySet()) {
                // Keys are turned into text with String.valueOf, so non-String keys still give a
                // name.
                String homeName = String.valueOf(entry.getKey());
                Object home = entry.getValue();

                // Methods are resolved on each home's own runtime class on every pass, so entries
                // of different classes still work.
                Method getWorld = home.getClass().getMethod("getWorld");
                Method getX = home.getClass().getMethod("getX");
                Method getY = home.getClass().getMethod("getY");
                Method getZ = home.getClass().getMethod("getZ");

                Object world = getWorld.invoke(home);
                // When getWorld yields a World, its name is used. Any other value is shown in its
                // string form.
                String worldName = world instanceof World bukkitWorld ? bukkitWorld.getName() : String.valueOf(world);

                // Coordinates go through Number.doubleValue, so int or double getters both fit; an
                // int X of 12 becomes 12.0.
                homes.add(new HomeInfo(
                        homeName,
                        worldName,
                        ((Number) getX.invoke(home)).doubleValue(),
                        ((Number) getY.invoke(home)).doubleValue(),
                        ((Number) getZ.invoke(home)).doubleValue()
                ));
            }
        } catch (ReflectiveOperationException exception) {
            plugin.getLogger().log(Level.WARNING, "Failed to read Essentials homes for " + playerName, exception);
        }

        return homes;
    }

    private boolean initialize() {
        Plugin essentialsPlugin = Bukkit.getPluginManager().getPlugin("Essentials");
        if (essentialsPlugin == null || !essentialsPlugin.isEnabled()) {
            essentialsPlugin = Bukkit.getPluginManager().getPlugin("EssentialsX");
        }
        if (essentialsPlugin == null || !essentialsPlugin.isEnabled()) {
            return false;
        }

        try {
            this.essentials = essentialsPlugin;
            this.getUser = essentialsPlugin.getClass().getMethod("getUser", String.class);
            plugin.getLogger().info("Essentials home hook enabled.");
            return true;
        } catch (ReflectiveOperationException exception) {
            plugin.getLogger().log(Level.WARNING, "Essentials found but home hook failed.", exception);
            return false;
        }
    }
}
