/* Stand-in for the AuthMe API: registrations from plugins/AuthMe/config.yml
   (users.<name>: last-login and registration-date in epoch milliseconds, last-ip). */
package fr.xephi.authme.api.v3;

import java.util.Date;
import java.util.Map;

import standin.StandInPlugin;

public final class AuthMeApi {
    private static final AuthMeApi INSTANCE = new AuthMeApi();

    private AuthMeApi() {
    }

    public static AuthMeApi getInstance() {
        return INSTANCE;
    }

    public boolean isRegistered(String playerName) {
        return StandInPlugin.user("AuthMe", playerName) != null;
    }

    public Date getLastLogin(String playerName) {
        Object value = read(playerName, "last-login");
        return value instanceof Number millis ? new Date(millis.longValue()) : null;
    }

    public Long getRegistrationDate(String playerName) {
        return read(playerName, "registration-date") instanceof Number millis ? millis.longValue() : null;
    }

    public String getLastIp(String playerName) {
        Object value = read(playerName, "last-ip");
        return value == null ? null : String.valueOf(value);
    }

    private static Object read(String playerName, String key) {
        Map<?, ?> section = StandInPlugin.user("AuthMe", playerName);
        return section == null ? null : section.get(key);
    }
}
