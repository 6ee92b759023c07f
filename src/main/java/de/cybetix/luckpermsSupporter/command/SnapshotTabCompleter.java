/*
 * Tab completer whose override returns an empty list whatever was typed, leaving the snapshot name
 * wholly to the user.
 */
package de.cybetix.luckpermsSupporter.command;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class SnapshotTabCompleter extends TabCompleterBase {

    public SnapshotTabCompleter(JavaPlugin plugin) {
        super(plugin);
    }

    @Override
    protected List<String> onTabComplete(CommandSender sender, String[] args) {
        // snapshot takes a free name
        return Collections.emptyList();
    }
}
