/*
 * Plugin entry point that, when enabled, copies out the default config if none exists, initialises
 * MessageUtil with this plugin, then fetches the LuckPerms API and hands it to command
 * registration and a listener.
 */
package de.cybetix.luckpermsSupporter;

import de.cybetix.luckpermsSupporter.command.CommandManager;
import de.cybetix.luckpermsSupporter.listener.LuckPermsListener;
import de.cybetix.luckpermsSupporter.util.MessageUtil;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;

import org.bukkit.plugin.java.JavaPlugin;

public class LuckPermsSupporter extends JavaPlugin {

    @Override
    public void onEnable() {
        saveDefaultConfig();
        MessageUtil.init(this);
        LuckPerms luckPerms = LuckPermsProvider.get();
        new CommandManager(this, luckPerms).registerCommands();
        new LuckPermsListener(luckPerms);
    }
}
