/*
 * Tells the player a scan is starting, then hands the work to a new PermissionScanner built with
 * the plugin and LuckPerms handle, passing the player to scanAndRegister.
 */
package de.cybetix.luckpermsSupporter.command;

import de.cybetix.luckpermsSupporter.util.MessageUtil;
import de.cybetix.luckpermsSupporter.util.PermissionScanner;

import net.luckperms.api.LuckPerms;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class ScanPermCommand {
    private final LuckPerms luckPerms;
    private final JavaPlugin plugin;

    public ScanPermCommand(JavaPlugin plugin, LuckPerms luckPerms) {
        this.plugin = plugin;
        this.luckPerms = luckPerms;
    }

    public void execute(Player player) {
        MessageUtil.info(player, "Scanning plugins for permissions...");
        new PermissionScanner(plugin, luckPerms).scanAndRegister(player);
    }
}
