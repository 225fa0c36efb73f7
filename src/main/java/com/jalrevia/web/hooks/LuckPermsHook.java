/*
 * Reads a player's LuckPerms group and permission data by reflection. initialize resolves the
 * provider's api object, a getUserManager handle, getUser on the manager's class, and
 * getPrimaryGroup plus the optional getNodes from the User interface. getInfo fetches the user,
 * loading it when not cached, and builds a LuckPermsInfo from the primary group, inherited group
 * names and at most 30 node keys. Reflection failures are logged and reported as group "unknown".
 */
package com.jalrevia.web.hooks;

import com.jalrevia.web.model.LuckPermsInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class LuckPermsHook {
    private final Plugin plugin;
    private final boolean available;

    private Object api;
    private Method getUserManager;
    private Method getUser;
    private Method getPrimaryGroup;
    private Method getNodes;

    public LuckPermsHook(Plugin plugin) {
        this.plugin = plugin;
        this.available = initialize();
    }

    public boolean isAvailable() {
        return available;
    }

    public LuckPermsInfo getInfo(Player player) {
        if (!available) {
            return new LuckPermsInfo(false, null, List.of(), List.of());
        }

        try {
            // The user manager is fetched again on each call rather than cached.
            Object userManager = getUserManager.invoke(api);
            // When getUser yields null, the user is loaded and its future waited for before giving up.
            Object user = getUser.invoke(userManager, player.getUniqueId());
            if (user == null) {
                Method loadUser = userManager.getClass().getMethod("loadUser", UUID.class);
                // join blocks the calling thread until LuckPerms finishes loading the user.
                user = ((CompletableFuture<?>) loadUser.invoke(userManager, player.getUniqueId())).join();
            }
            if (user == null) {
                // A user still missing after the load is reported with the placeholder group
                // "default".
                return new LuckPermsInfo(true, "default", List.of("default"), List.of());
            }

            // String.valueOf turns a null primary group into the text "null".
            String primaryGroup = String.valueOf(getPrimaryGroup.invoke(user));
            List<String> groups = readGroups(user);
            List<String> permissions = readPermissions(user);

            return new LuckPermsInfo(true, primaryGroup, groups, permissions);
        } catch (ReflectiveOperationException exception) {
            plugin.getLogger().log(Level.WARNING, "Failed to read LuckPerms data for " + player.getName(), exception);
            return new LuckPermsInfo(true, "unknown", List.of(), List.of());
        }
    }

    /**
     * Lists inherited group names via a no-argument getInheritedGroups; when the user class has no
     * such method, the primary group alone is returned. Other reflective failures propagate to
     * getInfo.
     */
    private List<String> readGroups(Object user) throws ReflectiveOperationException {
        List<String> groups = new ArrayList<>();
        try {
            Method getInheritedGroups = user.getClass().getMethod("getInheritedGroups");
            Object inherited = getInheritedGroups.invoke(user);
            if (inherited instanceof Collection<?> collection) {
                for (Object group : collection) {
                    Method getName = group.getClass().getMethod("getName");
                    groups.add(String.valueOf(getName.invoke(group)));
                }
            }
        } catch (NoSuchMethodException ignored) {
            groups.add(String.valueOf(getPrimaryGroup.invoke(user)));
        }
        return groups;
    }

    /**
     * Unlike readGroups, this swallows every reflective failure and keeps the keys read so far;
     * with no getNodes handle it returns an empty list.
     */
    private List<String> readPermissions(Object user) {
        List<String> permissions = new ArrayList<>();
        try {
            if (getNodes != null) {
                Object nodes = getNodes.invoke(user);
                if (nodes instanceof Collection<?> collection) {
                    for (Object node : collection) {
                        Method getKey = node.getClass().getMethod("getKey");
                        permissions.add(String.valueOf(getKey.invoke(node)));
                    }
                }
            }
        } catch (ReflectiveOperationException ignored) {
            // Keep whatever was read before the failure.
        }
        // Caps the result at 30 in iteration order, so 45 nodes give the first 30; subList returns
        // a view backed by the full list.
        if (permissions.size() > 30) {
            return permissions.subList(0, 30);
        }
        return permissions;
    }

    private boolean initialize() {
        Plugin luckPerms = Bukkit.getPluginManager().getPlugin("LuckPerms");
        if (luckPerms == null || !luckPerms.isEnabled()) {
            return false;
        }

        try {
            Class<?> providerClass = Class.forName("net.luckperms.api.LuckPermsProvider");
            Method get = providerClass.getMethod("get");
            this.api = get.invoke(null);

            this.getUserManager = api.getClass().getMethod("getUserManager");
            // The user manager is invoked here only to learn its runtime class, on which getUser
            // is then looked up.
            Object userManager = getUserManager.invoke(api);
            this.getUser = userManager.getClass().getMethod("getUser", UUID.class);

            // getPrimaryGroup and getNodes come from the User interface itself, so they can be
            // invoked on whatever implementation getUser returns.
            Class<?> userClass = Class.forName("net.luckperms.api.model.user.User");
            this.getPrimaryGroup = userClass.getMethod("getPrimaryGroup");
            try {
                this.getNodes = userClass.getMethod("getNodes");
            } catch (NoSuchMethodException ignored) {
                this.getNodes = null;
            }

            plugin.getLogger().info("LuckPerms hook enabled.");
            return true;
        } catch (ReflectiveOperationException exception) {
            plugin.getLogger().log(Level.WARNING, "LuckPerms found but hook failed.", exception);
            return false;
        }
    }
}
