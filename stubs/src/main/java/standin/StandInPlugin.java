/* Stand-in for the plug-ins that the panel's hooks read (AuthMe, Essentials, SetHome, LuckPerms,
   GrimAC). Each serves what its plugins/<Name>/config.yml holds under "users", by player name. */
package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInPlugin extends JavaPlugin {
    /** The section users.<name> of the named stand-in's config, or null when it holds none. */
    public static Map<?, ?> user(String pluginName, String playerName) {
        return user(pluginName, name -> name.equalsIgnoreCase(playerName));
    }

    /** The same section found by the player's UUID. */
    public static Map<?, ?> user(String pluginName, UUID uuid) {
        return user(pluginName, name -> Bukkit.getOfflinePlayer(name).getUniqueId().equals(uuid));
    }

    private static Map<?, ?> user(String pluginName, Predicate<String> isPlayer) {
        Plugin plugin = Bukkit.getPluginManager().getPlugin(pluginName);
        if (plugin != null && plugin.getConfig().get("users") instanceof Map<?, ?> users) {
            for (Map.Entry<?, ?> entry : users.entrySet()) {
                if (isPlayer.test(String.valueOf(entry.getKey())) && entry.getValue() instanceof Map<?, ?> section) {
                    return section;
                }
            }
        }
        return null;
    }

    /**
     * The locations that a map of home sections (<home>: world, x, y, z) names, by home; empty when
     * there is no such map. Homes in unknown worlds are left out.
     */
    static Map<String, Location> homes(Object sections) {
        Map<String, Location> homes = new LinkedHashMap<>();
        if (sections instanceof Map<?, ?> map) {
            map.forEach((name, value) -> {
                Map<?, ?> home = (Map<?, ?>) value;
                World world = Bukkit.getWorld(String.valueOf(home.get("world")));
                if (world != null) {
                    homes.put(String.valueOf(name), new Location(world, number(home, "x"), number(home, "y"), number(home, "z")));
                }
            });
        }
        return homes;
    }

    static double number(Map<?, ?> section, String key) {
        return section.get(key) instanceof Number number ? number.doubleValue() : 0.0D;
    }
}
