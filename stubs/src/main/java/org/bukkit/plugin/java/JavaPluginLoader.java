/* Stand-in for the Paper 1.21 API type of this name: only the members JalreviaWeb and the stand-in server call. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;

public final class JavaPluginLoader {
    private final Server server;

    public JavaPluginLoader(Server server) {
        this.server = server;
    }

    /** Reads plugin.yml from a plug-in jar (or folder). */
    public PluginDescriptionFile getPluginDescription(File file) throws IOException {
        InputStream stream = JavaPlugin.resource(file, "plugin.yml");
        if (stream == null) {
            // A jar without plugin.yml fails here with IOException; Bukkit's loader throws
            // InvalidDescriptionException instead.
            throw new IOException("No plugin.yml in " + file);
        }
        return new PluginDescriptionFile(stream);
    }

    /** Builds the plug-in's main class from the given loader and gives it its data folder, pluginsFolder/name. */
    public JavaPlugin loadPlugin(PluginDescriptionFile description, File file, File pluginsFolder, ClassLoader loader) throws ReflectiveOperationException {
        Class<?> mainClass = Class.forName(description.getMain(), true, loader);
        JavaPlugin plugin = (JavaPlugin) mainClass.getDeclaredConstructor().newInstance();
        File dataFolder = new File(pluginsFolder, description.getName());
        plugin.init(server, description, file, dataFolder);
        return plugin;
    }

    public void enablePlugin(JavaPlugin plugin) {
        plugin.getLogger().info("Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        plugin.setEnabled(true);
        try {
            plugin.onEnable();
        } catch (Throwable throwable) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), throwable);
            disablePlugin(plugin);
        }
    }

    public void disablePlugin(JavaPlugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        plugin.getLogger().info("Disabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        plugin.setEnabled(false);
        try {
            plugin.onDisable();
        } catch (Throwable throwable) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), throwable);
        }
    }
}
