/* Stand-in for the Paper 1.21 API type of this name: only the members JalreviaWeb and the stand-in server call. */
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin {
    String getName();

    PluginDescriptionFile getDescription();

    boolean isEnabled();

    Server getServer();

    Logger getLogger();

    File getDataFolder();

    InputStream getResource(String filename);

    FileConfiguration getConfig();

    void saveDefaultConfig();

    void onEnable();

    void onDisable();
}
