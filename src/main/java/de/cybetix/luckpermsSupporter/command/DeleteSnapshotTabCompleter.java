/*
 * Tab completion for a command whose single argument is a snapshot name, completed from args[0]
 * through the base class's snapshot-name helper; any further argument gets an empty list.
 */
package de.cybetix.luckpermsSupporter.command;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class DeleteSnapshotTabCompleter extends TabCompleterBase {

    public DeleteSnapshotTabCompleter(JavaPlugin plugin) {
        super(plugin);
    }

    @Override
    protected List<String> onTabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            return completeSnapshotNames(args[0]);
        }
        return Collections.emptyList();
    }
}
