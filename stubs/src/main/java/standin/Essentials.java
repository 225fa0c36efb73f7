/* Stand-in for the Essentials plug-in: its users' homes (as locations) and ban state, from
   plugins/Essentials/config.yml (users.<name>.homes.<home>: world, x, y, z; ban-reason; ban-timeout).
   Homes in unknown worlds are left out. */
package standin;

import java.util.Map;

import org.bukkit.Location;

public final class Essentials extends StandInPlugin {
    public User getUser(String name) {
        Map<?, ?> section = user(getName(), name);
        return section == null ? null : new User(section);
    }

    public static final class User {
        private final Map<?, ?> section;

        private User(Map<?, ?> section) {
            this.section = section;
        }

        public Map<String, Location> getHomes() {
            return homes(section.get("homes"));
        }

        public String getBanReason() {
            Object reason = section.get("ban-reason");
            return reason == null ? null : String.valueOf(reason);
        }

        public Long getBanTimeout() {
            return section.get("ban-timeout") instanceof Number timeout ? timeout.longValue() : null;
        }
    }
}
