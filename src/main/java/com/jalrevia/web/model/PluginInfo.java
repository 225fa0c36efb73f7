/*
 * Immutable value for one plugin: its name, its version text and whether it is enabled, set in the
 * constructor and read through getters only.
 */
package com.jalrevia.web.model;

/**
 * One loaded plugin as listed in the status.
 */
public class PluginInfo {
    private final String name;
    private final String version;
    private final boolean enabled;

    public PluginInfo(String name, String version, boolean enabled) {
        this.name = name;
        this.version = version;
        this.enabled = enabled;
    }

    public String getName() { return name; }
    public String getVersion() { return version; }
    public boolean isEnabled() { return enabled; }
}
