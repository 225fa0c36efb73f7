/* Stand-in for the Essentials plug-in: its users' homes and ban state, from
   plugins/Essentials/config.yml (users.<name>.homes.<home>: world, x, y, z; ban-reason; ban-timeout). */
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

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

        public Map<String, Home> getHomes() {
            Map<String, Home> homes = new LinkedHashMap<>();
            if (section.get("homes") instanceof Map<?, ?> map) {
                map.forEach((name, home) -> homes.put(String.valueOf(name), new Home((Map<?, ?>) home)));
            }
            return homes;
        }

        public String getBanReason() {
            Object reason = section.get("ban-reason");
            return reason == null ? null : String.valueOf(reason);
        }

        public Long getBanTimeout() {
            return section.get("ban-timeout") instanceof Number timeout ? timeout.longValue() : null;
        }
    }

    public static final class Home {
        private final Map<?, ?> section;

        private Home(Map<?, ?> section) {
            this.section = section;
        }

        public String getWorld() {
            return String.valueOf(section.get("world"));
        }

        public double getX() {
            return number(section, "x");
        }

        public double getY() {
            return number(section, "y");
        }

        public double getZ() {
            return number(section, "z");
        }
    }
}
