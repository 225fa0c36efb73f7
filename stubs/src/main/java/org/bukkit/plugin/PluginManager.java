/* Stand-in for the Paper 1.21 API type of this name: only the members JalreviaWeb and the stand-in server call. */
package org.bukkit.plugin;

public interface PluginManager {
    Plugin getPlugin(String name);

    Plugin[] getPlugins();
}
