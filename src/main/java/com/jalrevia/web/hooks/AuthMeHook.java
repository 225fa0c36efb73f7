/*
 * Reads a player's AuthMe account data through reflection, so the plugin needs no compile-time
 * link to AuthMe. The constructor resolves the API instance and method handles once; getInfo then
 * invokes them by player name and packs the results into an AuthMeInfo. Availability is fixed at
 * construction, so AuthMe being enabled later does not switch the hook on.
 */
package com.jalrevia.web.hooks;

import com.jalrevia.web.model.AuthMeInfo;
import com.jalrevia.web.util.TextUtil;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public final class AuthMeHook {
    private final Plugin plugin;
    private final boolean available;

    /**
     * Null until initialize succeeds; getInfo reads them only when available is true, though
     * getRegistrationDate can stay null even then.
     */
    private Object api;
    private Method getLastIp;
    private Method isRegistered;
    private Method getLastLogin;
    private Method getRegistrationDate;

    public AuthMeHook(Plugin plugin) {
        this.plugin = plugin;
        this.available = initialize();
    }

    public boolean isAvailable() {
        return available;
    }

    public AuthMeInfo getInfo(String playerName) {
        if (!available) {
            return new AuthMeInfo(false, false, null, null, null);
        }

        try {
            // Boolean.TRUE.equals treats a null or non-Boolean result as not registered instead of
            // throwing.
            boolean registered = Boolean.TRUE.equals(isRegistered.invoke(api, playerName));
            if (!registered) {
                return new AuthMeInfo(true, false, null, null, null);
            }

            String lastLogin = formatDate(getLastLogin.invoke(api, playerName));
            // A handle not found at start-up leaves the date null rather than "N/A".
            String registrationDate = getRegistrationDate == null
                    ? null
                    : formatDate(getRegistrationDate.invoke(api, playerName));
            // String.valueOf turns a null IP into the text "null".
            String lastIp = String.valueOf(getLastIp.invoke(api, playerName));

            return new AuthMeInfo(true, true, lastLogin, registrationDate, lastIp);
        } catch (ReflectiveOperationException exception) {
            plugin.getLogger().log(Level.WARNING, "Failed to read AuthMe data for " + playerName, exception);
            return new AuthMeInfo(true, false, null, null, null);
        }
    }

    private boolean initialize() {
        Plugin authMe = Bukkit.getPluginManager().getPlugin("AuthMe");
        if (authMe == null || !authMe.isEnabled()) {
            return false;
        }

        try {
            Class<?> apiClass = Class.forName("fr.xephi.authme.api.v3.AuthMeApi");
            Method getInstance = apiClass.getMethod("getInstance");
            this.api = getInstance.invoke(null);
            this.isRegistered = apiClass.getMethod("isRegistered", String.class);
            this.getLastLogin = apiClass.getMethod("getLastLogin", String.class);
            this.getLastIp = apiClass.getMethod("getLastIp", String.class);
            try {
                this.getRegistrationDate = apiClass.getMethod("getRegistrationDate", String.class);
            } catch (NoSuchMethodException ignored) {
                this.getRegistrationDate = null;
            }
            if (getRegistrationDate == null) {
                plugin.getLogger().info("AuthMe hook enabled (registration date unavailable in this AuthMe version).");
            } else {
                plugin.getLogger().info("AuthMe hook enabled.");
            }
            return true;
        } catch (ReflectiveOperationException exception) {
            plugin.getLogger().log(Level.WARNING, "AuthMe found but API hook failed.", exception);
            return false;
        }
    }

    /**
     * Date values use a fixed pattern, boxed Long values go through TextUtil.formatTimestamp, and
     * anything else, an Integer say, falls back to its toString.
     */
    private String formatDate(Object value) {
        if (value == null) {
            return "N/A";
        }
        if (value instanceof Date date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
        }
        if (value instanceof Long epoch) {
            return TextUtil.formatTimestamp(epoch);
        }
        return String.valueOf(value);
    }
}
