// Stand-in for Paper's PluginManager: loads each plugin through its own class loader from its plugin.yml, enables and disables it.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final Server server;
    private final List<JavaPlugin> plugins = new CopyOnWriteArrayList<>();

    public PluginManager(Server server) {
        this.server = server;
    }

    public Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }

    /** Loads a plugin jar, or a folder laid out as one. */
    public void loadPlugin(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
        PluginDescriptionFile description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.init(server, description, loader);
        description.getCommands().keySet().forEach(name -> server.registerCommand(new PluginCommand(name, plugin)));
        plugins.add(plugin);
    }

    public void enablePlugins() {
        // Enables in load order with no sorting by dependencies, and an exception from one
        // onEnable stops the remaining plugins, whereas Bukkit logs it and goes on.
        plugins.forEach(JavaPlugin::onEnable);
    }

    public void disablePlugins() {
        plugins.forEach(JavaPlugin::onDisable);
    }
}
