/* Stand-in for the GrimAC API: each player's checks with their violation levels, from
   plugins/GrimAC/config.yml (users.<name>.<check>: level). */
package ac.grim.grimac.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import standin.StandInPlugin;

public final class GrimAPIProvider {
    private static final GrimApi API = new GrimApi();

    private GrimAPIProvider() {
    }

    public static GrimApi get() {
        return API;
    }

    public static final class GrimApi {
        public GrimUser getGrimUser(UUID uuid) {
            Map<?, ?> section = StandInPlugin.user("GrimAC", uuid);
            return section == null ? null : new GrimUser(section);
        }
    }

    public static final class GrimUser {
        private final Map<?, ?> section;

        private GrimUser(Map<?, ?> section) {
            this.section = section;
        }

        public List<Check> getChecks() {
            List<Check> checks = new ArrayList<>();
            section.forEach((name, level) -> checks.add(new Check(String.valueOf(name), ((Number) level).doubleValue())));
            return checks;
        }
    }

    public static final class Check {
        private final String checkName;
        private final double violations;

        private Check(String checkName, double violations) {
            this.checkName = checkName;
            this.violations = violations;
        }

        public String getCheckName() {
            return checkName;
        }

        public double getViolations() {
            return violations;
        }
    }
}
