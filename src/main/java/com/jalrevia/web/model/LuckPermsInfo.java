/*
 * Groups an availability flag, a primary group name and two string lists, each stored once and
 * returned by getters.
 */
package com.jalrevia.web.model;

import java.util.List;

public class LuckPermsInfo {
    private final boolean available;
    private final String primaryGroup;
    private final List<String> groups;
    private final List<String> permissions;

    public LuckPermsInfo(boolean available, String primaryGroup, List<String> groups, List<String> permissions) {
        this.available = available;
        this.primaryGroup = primaryGroup;
        // Both lists are kept by reference, so changes to the caller's lists also show through the
        // getters.
        this.groups = groups;
        this.permissions = permissions;
    }

    public boolean isAvailable() { return available; }
    public String getPrimaryGroup() { return primaryGroup; }
    public List<String> getGroups() { return groups; }
    public List<String> getPermissions() { return permissions; }
}
