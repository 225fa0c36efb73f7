/* Stand-in for the SetHome plug-in: a player's homes as locations, from
   plugins/SetHome/config.yml (users.<name>.<home>: world, x, y, z). Homes in unknown worlds are left out. */
package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;

public final class SetHome extends StandInPlugin {
    public Map<String, Location> getHomes(UUID uuid) {
        Map<String, Location> homes = new LinkedHashMap<>();
        Map<?, ?> section = user(getName(), uuid);
        if (section != null) {
            section.forEach((name, home) -> {
                Location location = location((Map<?, ?>) home);
                if (location != null) {
                    homes.put(String.valueOf(name), location);
                }
            });
        }
        return homes;
    }
}
