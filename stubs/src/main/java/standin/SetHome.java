/* Stand-in for the SetHome plug-in: a player's homes as locations, from
   plugins/SetHome/config.yml (users.<name>.<home>: world, x, y, z). Homes in unknown worlds are left out. */
package standin;

import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;

public final class SetHome extends StandInPlugin {
    public Map<String, Location> getHomes(UUID uuid) {
        return homes(user(getName(), uuid));
    }
}
