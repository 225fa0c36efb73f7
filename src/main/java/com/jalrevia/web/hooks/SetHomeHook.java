/*
 * Bridges to the SetHome plugin without compiling against it. The constructor looks the plugin up
 * once and caches it together with its public getHomes(UUID) method. getHomes(Player) then invokes
 * that method and turns each map entry holding a Location into a HomeInfo. Availability is decided
 * only at construction, so a SetHome enabled later is never picked up.
 */
package com.jalrevia.web.hooks;

import com.jalrevia.web.model.HomeInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Reads SetHome homes through reflection: the plugin's getHomes(UUID) gives a map of home name to
 * Location.
 */
public final class SetHomeHook {
    private final Plugin plugin;
    private final boolean available;

    /**
     * Assigned before the method lookup, so it can be set even when available ends up false;
     * getHomes checks available first and never touches these fields then.
     */
    private Object setHome;
    private Method getHomes;

    public SetHomeHook(Plugin plugin) {
        this.plugin = plugin;
        // Runs after plugin is assigned, because initialize logs through the plugin's logger.
        this.available = initialize();
    }

    public boolean isAvailable() {
        return available;
    }

    /**
     * Always returns a mutable list; it is empty when SetHome is unavailable or holds no homes for
     * the player.
     */
    public List<HomeInfo> getHomes(Player player) {
        List<HomeInfo> homes = new ArrayList<>();
        if (!available) {
            return homes;
        }

        try {
            // The UUID is passed as the only argument; an exception thrown inside SetHome arrives
            // as an InvocationTargetException and lands in the catch below.
            Object homeMap = getHomes.invoke(setHome, player.getUniqueId());
            // A null or non-map result gives an empty list, not an error.
            if (!(homeMap instanceof Map<?, ?> map)) {
                return homes;
            }
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                // Values that are not Locations are skipped; keys go through String.valueOf, so a
                // null key becomes the name "null".
                if (entry.getValue() instanceof Location location) {
                    homes.add(new HomeInfo(
                            String.valueOf(entry.getKey()),
                            location.getWorld().getName(),
                            location.getX(),
                            location.getY(),
                            location.getZ()
                    ));
                }
            }
        } catch (ReflectiveOperationException exception) {
            // The reflective call fails before any entry is added, so the list returned here is
            // always empty.
            plugin.getLogger().log(Level.WARNING, "Failed to read SetHome homes for " + player.getName(), exception);
        }

        return homes;
    }

    private boolean initialize() {
        // Looked up by exact name; an absent or disabled plugin means unavailable, with no log
        // line.
        Plugin setHomePlugin = Bukkit.getPluginManager().getPlugin("SetHome");
        if (setHomePlugin == null || !setHomePlugin.isEnabled()) {
            return false;
        }

        try {
            this.setHome = setHomePlugin;
            // getMethod sees only public methods, inherited ones included, that take exactly one
            // UUID.
            this.getHomes = setHomePlugin.getClass().getMethod("getHomes", UUID.class);
            plugin.getLogger().info("SetHome hook enabled.");
            return true;
        } catch (ReflectiveOperationException exception) {
            plugin.getLogger().log(Level.WARNING, "SetHome found but home hook failed.", exception);
            return false;
        }
    }
}
