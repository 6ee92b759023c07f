/*
 * Tab completion for a command taking a player and then permissions: the first argument completes
 * player names, the second completes a comma-separated list from the permission candidates, and
 * any later argument gets an empty list.
 */
package de.cybetix.luckpermsSupporter.command;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class AddPermissionTabCompleter extends TabCompleterBase {

    public AddPermissionTabCompleter(JavaPlugin plugin) {
        super(plugin);
    }

    @Override
    protected List<String> onTabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            return completePlayerNames(args[0]);
        }
        if (args.length == 2) {
            return completeCommaSeparated(args[1], completePermissions(""));
        }
        return Collections.emptyList();
    }
}
