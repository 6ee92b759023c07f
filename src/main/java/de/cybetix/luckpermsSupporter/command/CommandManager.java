/*
 * Wires the "lps" command to an executor and a tab completer that both dispatch on the first
 * argument, compared case-insensitively. The executor accepts only players and builds a fresh
 * command object on every invocation, passing the shared plugin and LuckPerms handle. Each
 * sub-command gets its own argument checks before that object is built. The completer suggests
 * sub-command names for the first word. For later words it forwards the arguments, minus the
 * sub-command, to a per-sub-command completer. registerCommands must be called once the plugin is
 * enabled, because it looks up the "lps" command declared in plugin.yml.
 */
package de.cybetix.luckpermsSupporter.command;

import de.cybetix.luckpermsSupporter.util.MessageUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import net.luckperms.api.LuckPerms;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class CommandManager {
    private final JavaPlugin plugin;
    private final LuckPerms luckPerms;

    public CommandManager(JavaPlugin plugin, LuckPerms luckPerms) {
        this.plugin = plugin;
        this.luckPerms = luckPerms;
    }

    public void registerCommands() {
        PluginCommand base = plugin.getCommand("lps");
        // getCommand returns null when plugin.yml declares no "lps" command; then nothing is
        // registered and only a warning is logged.
        if (base == null) {
            plugin.getLogger().warning("Command 'lps' not defined in plugin.yml");
            return;
        }

        base.setExecutor(new BaseCommandExecutor());
        base.setTabCompleter(new LpsTabCompleter());
    }

    /**
     * The sub-completers are created once per LpsTabCompleter, so one set is built in
     * registerCommands and reused for every tab request.
     */
    private class LpsTabCompleter implements TabCompleter {
        private final AddPermissionTabCompleter addPermCompleter = new AddPermissionTabCompleter(plugin);
        private final ScanPermTabCompleter scanPermCompleter = new ScanPermTabCompleter(plugin);
        private final SnapshotTabCompleter snapshotCompleter = new SnapshotTabCompleter(plugin);
        private final LoadSnapshotTabCompleter loadSnapshotCompleter = new LoadSnapshotTabCompleter(plugin);
        private final DeleteSnapshotTabCompleter deleteSnapshotCompleter = new DeleteSnapshotTabCompleter(plugin);

        @Override
        public List<String> onTabComplete(CommandSender sender, Command command,
                                          String alias, String[] args) {
            // Zero arguments gives an empty prefix, which matches all seven names; typing "SNAP"
            // lowercases to "snap" and suggests "snapshot" and "snapshots".
            if (args.length <= 1) {
                String prefix = args.length == 0 ? "" : args[0].toLowerCase();
                return Arrays.asList("scanperm", "snapshot", "loadsnapshot", "deletesnapshot", "addperm", "snapshots", "help")
                        .stream()
                        .filter(sub -> sub.startsWith(prefix))
                        .collect(Collectors.toList());
            }

            // Get the appropriate sub-command completer
            String subCommand = args[0].toLowerCase();
            // Drops the sub-command so completers see positions relative to it: "/lps addperm St"
            // passes ["St"] to the addperm completer.
            String[] subArgs = Arrays.copyOfRange(args, 1, args.length);

            switch (subCommand) {
                case "addperm":
                    return addPermCompleter.onTabComplete(sender, subArgs);
                case "scanperm":
                    return scanPermCompleter.onTabComplete(sender, subArgs);
                case "snapshot":
                    return snapshotCompleter.onTabComplete(sender, subArgs);
                case "loadsnapshot":
                    return loadSnapshotCompleter.onTabComplete(sender, subArgs);
                case "deletesnapshot":
                    return deleteSnapshotCompleter.onTabComplete(sender, subArgs);
                // "snapshots", "help" and unknown sub-commands get no suggestions after the first
                // word.
                default:
                    return Collections.emptyList();
            }
        }
    }

    private class BaseCommandExecutor implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command,
                                 String label, String[] args) {
            // Non-player senders are rejected before dispatch, so the console branch inside
            // AddPermissionCommand is not reached through this executor.
            if (!(sender instanceof Player)) {
                sender.sendMessage("Only players may use this command.");
                return true;
            }
            Player player = (Player) sender;
            if (args.length == 0) {
                showHelp(player);
                return true;
            }
            switch (args[0].toLowerCase()) {
                case "scanperm":
                    new ScanPermCommand(plugin, luckPerms).execute(player);
                    break;
                case "snapshot":
                    // Only args[1] becomes the custom name; any further words are dropped.
                    String customName = args.length > 1 ? args[1] : null;
                    new SnapshotCommand(plugin, luckPerms).execute(player, customName);
                    break;
                case "loadsnapshot":
                    if (args.length < 2) {
                        MessageUtil.error(player, "Usage: /lps loadsnapshot <snapshot-file> [confirm]");
                        return true;
                    }
                    // The remaining words are rejoined with spaces, so a trailing "confirm" stays
                    // in the string LoadSnapshotCommand checks: ["loadsnapshot", "a.json",
                    // "confirm"] becomes "a.json confirm".
                    String snapshotId = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
                    new LoadSnapshotCommand(plugin, luckPerms).execute(player, snapshotId);
                    break;
                case "deletesnapshot":
                    if (args.length < 2) {
                        MessageUtil.error(player, "Usage: /lps deletesnapshot <snapshot-file>");
                        return true;
                    }
                    // Rejoined the same way, so a snapshot name typed with spaces reaches
                    // DeleteSnapshotCommand as a single string.
                    String deleteSnapshotId = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
                    new DeleteSnapshotCommand(plugin, luckPerms).execute(player, deleteSnapshotId);
                    break;
                case "addperm":
                    // Requiring both a player and a list means AddPermissionCommand always
                    // receives at least two arguments here and takes its explicit-target branch.
                    if (args.length < 3) {
                        MessageUtil.error(player, "Usage: /lps addperm <player> <perm1,perm2,...>");
                        return true;
                    }
                    String[] subArgs = Arrays.copyOfRange(args, 1, args.length);
                    new AddPermissionCommand(plugin, luckPerms).execute(player, subArgs);
                    break;
                case "snapshots":
                    new SnapshotsCommand(plugin, luckPerms).execute(player);
                    break;
                case "help":
                    showHelp(player);
                    break;
                default:
                    MessageUtil.error(player, "Unknown sub-command. Use /lps help for available commands.");
            }
            // Returning true on every path keeps Bukkit from printing the plugin.yml usage text;
            // errors are reported through MessageUtil instead.
            return true;
        }

        private void showHelp(Player player) {
            MessageUtil.info(player, "<gold><bold>=== LuckPerms Supporter Commands ===</bold></gold>");
            MessageUtil.info(player, "<yellow>/lps scanperm <gray>- Scan plugins for permissions</gray></yellow>");
            MessageUtil.info(player, "<yellow>/lps snapshot [name] <gray>- Create a snapshot (optional custom name)</gray></yellow>");
            MessageUtil.info(player, "<yellow>/lps loadsnapshot < file> [confirm] <gray>- Load a snapshot</gray></yellow>");
            MessageUtil.info(player, "<yellow>/lps deletesnapshot < file> <gray>- Delete a snapshot</gray></yellow>");
            MessageUtil.info(player, "<yellow>/lps addperm <player> <perm1,perm2,...> <gray>- Add permissions to player</gray></yellow>");
            MessageUtil.info(player, "<yellow>/lps snapshots <gray>- List all snapshots</gray></yellow>");
            MessageUtil.info(player, "<yellow>/lps help <gray>- Show this help</gray></yellow>");
        }
    }
}
