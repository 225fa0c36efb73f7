/* Stand-in for the LuckPerms API: users' groups and permission nodes from
   plugins/LuckPerms/config.yml (users.<name>: primary-group, groups, permissions; "cached: false"
   for a user whose data is not yet cached, so getUser gives null and only loadUser's future has it). */
package net.luckperms.api;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import net.luckperms.api.model.user.User;
import standin.StandInPlugin;

public final class LuckPermsProvider {
    private static final LuckPerms API = new LuckPerms();

    private LuckPermsProvider() {
    }

    /**
     * Always returns the instance here; LuckPerms throws an IllegalStateException while its API is
     * not loaded.
     */
    public static LuckPerms get() {
        return API;
    }

    public static final class LuckPerms {
        private final UserManager userManager = new UserManager();

        public UserManager getUserManager() {
            return userManager;
        }
    }

    public static final class UserManager {
        public User getUser(UUID uuid) {
            Map<?, ?> section = StandInPlugin.user("LuckPerms", uuid);
            return section == null || Boolean.FALSE.equals(section.get("cached")) ? null : new StandInUser(section);
        }

        public CompletableFuture<User> loadUser(UUID uuid) {
            return CompletableFuture.supplyAsync(() -> {
                Map<?, ?> section = StandInPlugin.user("LuckPerms", uuid);
                return section == null ? null : new StandInUser(section);
            });
        }
    }

    public static final class StandInUser implements User {
        private final Map<?, ?> section;

        private StandInUser(Map<?, ?> section) {
            this.section = section;
        }

        @Override
        public String getPrimaryGroup() {
            Object group = section.get("primary-group");
            return group == null ? "default" : String.valueOf(group);
        }

        /**
         * Takes no arguments here; in LuckPerms this method needs a QueryOptions argument.
         */
        public List<Group> getInheritedGroups() {
            return list("groups").stream().map(Group::new).collect(Collectors.toList());
        }

        @Override
        public List<Node> getNodes() {
            return list("permissions").stream().map(Node::new).collect(Collectors.toList());
        }

        private List<String> list(String key) {
            return section.get(key) instanceof List<?> list ? list.stream().map(String::valueOf).collect(Collectors.toList()) : List.of();
        }
    }

    public static final class Group {
        private final String name;

        private Group(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public static final class Node {
        private final String key;

        private Node(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }
}
