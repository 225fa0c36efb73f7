/* Stand-in for the SetHome plug-in: a player's homes as locations, from
   plugins/SetHome/config.yml (users.<name>.<home>: world, x, y, z). Homes in unknown worlds are left out. */
package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

public final class SetHome extends StandInPlugin {
    public Map<String, Location> getHomes(UUID uuid) {
        Map<String, Location> homes = new LinkedHashMap<>();
        Map<?, ?> section = user(getName(), uuid);
        if (section != null) {
            section.forEach((name, value) -> {
                Map<?, ?> home = (Map<?, ?>) value;
                World world = Bukkit.getWorld(String.valueOf(home.get("world")));
                if (world != null) {
                    homes.put(String.valueOf(name), new Location(world, number(home, "x"), number(home, "y"), number(home, "z")));
                }
            });
        }
        return homes;
    }
}
