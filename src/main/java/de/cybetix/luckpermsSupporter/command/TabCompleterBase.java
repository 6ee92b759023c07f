package de.cybetix.luckpermsSupporter.command;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Base class for tab-completers with common functionality
 */
public abstract class TabCompleterBase implements TabCompleter {
    /**
     * Used to locate the snapshots directory under the plugin's data folder.
     */
    protected final JavaPlugin plugin;

    public TabCompleterBase(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Get online player names matching the prefix
     * 
     * @param prefix The current input prefix
     * @return List of matching player names
     */
    protected List<String> completePlayerNames(String prefix) {
        // A null prefix is treated as empty and matches every name.
        if (prefix == null) {
            prefix = "";
        }
        // Matching ignores case, but suggestions keep the players' real name case.
        String lowerPrefix = prefix.toLowerCase();
        return Bukkit.getOnlinePlayers().stream()
                .map(Player::getName)
                .filter(name -> name.toLowerCase().startsWith(lowerPrefix))
                .collect(Collectors.toList());
    }

    /**
     * Get snapshot file names matching the prefix
     * 
     * @param prefix The current input prefix
     * @return List of matching snapshot names
     */
    protected List<String> completeSnapshotNames(String prefix) {
        if (prefix == null) {
            prefix = "";
        }
        String lowerPrefix = prefix.toLowerCase();
        // Names are read straight from disk and include the ".json" extension.
        File snapshotsDir = new File(plugin.getDataFolder(), "snapshots");

        // A missing snapshots directory yields no suggestions instead of an error.
        if (!snapshotsDir.exists() || !snapshotsDir.isDirectory()) {
            return Collections.emptyList();
        }

        // The extension check is case-sensitive, so ".JSON" files are not offered.
        File[] files = snapshotsDir.listFiles((dir, name) -> name.endsWith(".json"));
        // listFiles returns null on an I/O error.
        if (files == null) {
            return Collections.emptyList();
        }

        return Arrays.stream(files)
                .map(File::getName)
                .filter(name -> name.toLowerCase().startsWith(lowerPrefix))
                .collect(Collectors.toList());
    }

    /**
     * Get common permission prefixes
     * 
     * @param prefix The current input prefix
     * @return List of matching permission suggestions
     */
    protected List<String> completePermissions(String prefix) {
        if (prefix == null) {
            prefix = "";
        }
        String lowerPrefix = prefix.toLowerCase();

        // Common permission prefixes
        List<String> commonPerms = Arrays.asList(
                "luckperms.",
                "minecraft.",
                "bukkit.",
                "essentials.",
                "worldedit.",
                "worldguard.",
                "lps.",
                "luckpermsSupporter.");

        return commonPerms.stream()
                .filter(p -> p.toLowerCase().startsWith(lowerPrefix))
                .collect(Collectors.toList());
    }

    /**
     * Get sub-command names matching the prefix
     * 
     * @param prefix      The current input prefix
     * @param subcommands The list of available subcommands
     * @return List of matching subcommand names
     */
    protected List<String> completeSubcommands(String prefix, String... subcommands) {
        if (prefix == null) {
            prefix = "";
        }
        String lowerPrefix = prefix.toLowerCase();
        return Arrays.stream(subcommands)
                .filter(cmd -> cmd.toLowerCase().startsWith(lowerPrefix))
                .collect(Collectors.toList());
    }

    /**
     * Group name completion; currently always returns an empty list
     * 
     * @param prefix The current input prefix
     * @return Empty list
     */
    protected List<String> completeGroupNames(String prefix) {
        if (prefix == null) {
            prefix = "";
        }
        return Collections.emptyList();
    }

    /**
     * Track name completion; currently always returns an empty list
     * 
     * @param prefix The current input prefix
     * @return Empty list
     */
    protected List<String> completeTrackNames(String prefix) {
        if (prefix == null) {
            prefix = "";
        }
        return Collections.emptyList();
    }

    /**
     * Complete the last entry of a comma-separated input
     * 
     * @param input      The current input
     * @param allOptions All available options
     * @return Filtered list of options, each after the input up to its last comma
     */
    protected List<String> completeCommaSeparated(String input, List<String> allOptions) {
        if (input == null) {
            input = "";
        }

        // Get the last part after the last comma
        int lastComma = input.lastIndexOf(',');
        // Only the part after the last comma is matched. For "a.b, c" lastComma is 3, the prefix
        // is "c" and earlierEntries is "a.b,", so a suggestion looks like "a.b,c.d". Without a
        // comma, earlierEntries is "" and the input is not trimmed.
        String prefix = lastComma >= 0 ? input.substring(lastComma + 1).trim() : input;
        String prefixLower = prefix.toLowerCase();
        String earlierEntries = input.substring(0, lastComma + 1);

        return allOptions.stream()
                .filter(opt -> opt.toLowerCase().startsWith(prefixLower))
                .map(opt -> earlierEntries + opt)
                .collect(Collectors.toList());
    }

    /**
     * Bukkit's entry point drops command and alias; CommandManager calls the two-argument form
     * directly with the sub-command already stripped.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command,
            String alias, String[] args) {
        return onTabComplete(sender, args);
    }

    /**
     * Abstract method that subclasses must implement to provide specific
     * completion logic
     * 
     * @param sender The command sender
     * @param args   The command arguments
     * @return List of completions
     */
    protected abstract List<String> onTabComplete(CommandSender sender, String[] args);
}
