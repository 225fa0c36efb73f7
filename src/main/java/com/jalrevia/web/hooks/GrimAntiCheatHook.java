/*
 * Reads per-check violation levels for an online player from Grim's API by reflection. initialize
 * loads the API provider through Grim's own class loader and keeps the api object and its
 * getGrimUser handle; getHistory fetches the user by UUID, walks getChecks and turns every check
 * with a positive level into a GrimViolation. readString and readInt try candidate getter names in
 * order and fall back to null or zero.
 */
package com.jalrevia.web.hooks;

import com.jalrevia.web.model.GrimViolation;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class GrimAntiCheatHook {
    private final Plugin plugin;
    private final boolean available;
    private Object api;
    private Method getGrimUser;

    public GrimAntiCheatHook(Plugin plugin) {
        this.plugin = plugin;
        this.available = initialize();
    }

    public boolean isAvailable() {
        return available;
    }

    public List<GrimViolation> getHistory(Player player) {
        if (!available || player == null) {
            // This branch returns an immutable empty list, while the normal path returns a mutable
            // ArrayList.
            return List.of();
        }

        List<GrimViolation> violations = new ArrayList<>();

        try {
            Object user = getGrimUser.invoke(api, player.getUniqueId());
            if (user == null) {
                return violations;
            }

            Method getChecks = user.getClass().getMethod("getChecks");
            Object checks = getChecks.invoke(user);
            if (checks instanceof Collection<?> collection) {
                for (Object check : collection) {
                    // The level is truncated by intValue: a check reporting 3.7 gives 3 and is
                    // kept, while 0.4 gives 0 and is skipped like a check with no violations.
                    int vl = readInt(check, "getViolations");
                    if (vl <= 0) {
                        continue;
                    }

                    // getCheckName is tried before getName; if both are missing or null the record
                    // is named "Unknown".
                    String checkName = readString(check, "getCheckName", "getName");
                    violations.add(new GrimViolation(
                            checkName == null ? "Unknown" : checkName,
                            "VL: " + vl,
                            "N/A",
                            vl
                    ));
                }
            }
        } catch (ReflectiveOperationException exception) {
            plugin.getLogger().log(Level.FINE, "Grim history read failed for " + player.getName(), exception);
        }

        return violations;
    }

    private String readString(Object target, String... methods) throws ReflectiveOperationException {
        for (String methodName : methods) {
            try {
                Method method = target.getClass().getMethod(methodName);
                Object value = method.invoke(target);
                // A null result moves on to the next name instead of returning the text "null".
                if (value == null) {
                    continue;
                }
                return String.valueOf(value);
            } catch (NoSuchMethodException ignored) {
                // Try next method name.
            }
        }
        return null;
    }

    private int readInt(Object target, String... methods) throws ReflectiveOperationException {
        for (String methodName : methods) {
            try {
                Method method = target.getClass().getMethod(methodName);
                Object value = method.invoke(target);
                // A non-numeric result also moves on, so a getter returning a String never counts.
                if (!(value instanceof Number number)) {
                    continue;
                }
                return number.intValue();
            } catch (NoSuchMethodException ignored) {
                // Try next method name.
            }
        }
        return 0;
    }

    private boolean initialize() {
        Plugin grim = Bukkit.getPluginManager().getPlugin("GrimAC");
        if (grim == null || !grim.isEnabled()) {
            grim = Bukkit.getPluginManager().getPlugin("GrimAntiCheat");
        }
        if (grim == null || !grim.isEnabled()) {
            return false;
        }

        // Loading through Grim's class loader resolves the provider class from the jar that
        // defines it, and passing true runs its static initialisers.
        ClassLoader loader = grim.getClass().getClassLoader();

        try {
            Class<?> providerClass = Class.forName("ac.grim.grimac.api.GrimAPIProvider", true, loader);
            Method get = providerClass.getMethod("get");
            this.api = get.invoke(null);
            this.getGrimUser = api.getClass().getMethod("getGrimUser", UUID.class);
            plugin.getLogger().info("Grim AntiCheat hook enabled.");
            return true;
        } catch (ReflectiveOperationException exception) {
            plugin.getLogger().log(Level.WARNING, "Grim found but API hook failed.", exception);
            return false;
        }
    }
}
