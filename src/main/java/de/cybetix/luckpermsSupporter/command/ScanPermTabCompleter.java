/*
 * Tab completer whose override returns an empty list for every argument count, so it never
 * supplies a suggestion at any position.
 */
package de.cybetix.luckpermsSupporter.command;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class ScanPermTabCompleter extends TabCompleterBase {

    public ScanPermTabCompleter(JavaPlugin plugin) {
        super(plugin);
    }

    @Override
    protected List<String> onTabComplete(CommandSender sender, String[] args) {
        // scanperm takes no arguments
        return Collections.emptyList();
    }
}
