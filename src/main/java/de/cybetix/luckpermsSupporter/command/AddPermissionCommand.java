/*
 * Adds one or more comma-separated permission nodes to an online player's LuckPerms user, then
 * saves the user and reports the result. execute works out the target player and the permission
 * list from the arguments. It then takes the user LuckPerms already has loaded, or loads it
 * asynchronously, and hands it to applyPermissions. applyPermissions adds one node per entry,
 * saves the user and messages the sender, and also the target when they differ.
 */
package de.cybetix.luckpermsSupporter.command;

import de.cybetix.luckpermsSupporter.util.MessageUtil;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.model.user.User;
import net.luckperms.api.node.Node;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class AddPermissionCommand {
    private final LuckPerms luckPerms;

    public AddPermissionCommand(JavaPlugin plugin, LuckPerms luckPerms) {
        this.luckPerms = luckPerms;
    }

    public void execute(CommandSender sender, String[] args) {
        if (args.length < 1) {
            MessageUtil.error(sender, "Usage: /lps addperm <player> <perm1,perm2,...>");
            return;
        }

        Player target;
        String permissionList;

        // With exactly one argument the sender is the target and args[0] is the list. With two or
        // more, args[0] must be the exact name of an online player and args[1] is the list; any
        // further arguments are ignored.
        if (args.length == 1) {
            if (!(sender instanceof Player)) {
                MessageUtil.error(sender, "Console must specify a target player.");
                return;
            }
            target = (Player) sender;
            permissionList = args[0];
        } else {
            target = Bukkit.getPlayerExact(args[0]);
            if (target == null) {
                MessageUtil.error(sender, "Player '" + args[0] + "' not found.");
                return;
            }
            permissionList = args[1];
        }

        // Example: "a.b, c.d" splits into "a.b" and " c.d"; entries are trimmed only when building
        // nodes, so the messages show the untrimmed text.
        String[] perms = permissionList.split(",");

        User user = luckPerms.getUserManager().getUser(target.getUniqueId());
        // When no User is loaded for the UUID, applyPermissions runs in the async continuation of
        // loadUser, so its saves and messages happen off the calling thread.
        if (user == null) {
            luckPerms.getUserManager().loadUser(target.getUniqueId())
                    .thenAcceptAsync(loaded -> applyPermissions(loaded, perms, sender, target));
        } else {
            applyPermissions(user, perms, sender, target);
        }
    }

    private void applyPermissions(User user, String[] perms,
                                  CommandSender sender, Player target) {
        for (String perm : perms) {
            Node node = Node.builder(perm.trim()).build();
            user.data().add(node);
        }
        luckPerms.getUserManager().saveUser(user);

        String permList = String.join(", ", perms);
        // Reference comparison: the "yourself" message is used only when sender and target are the
        // same object.
        if (sender == target) {
            MessageUtil.success(sender, "Added permissions to yourself: " + permList);
        } else {
            MessageUtil.success(sender, "Added permissions to " + target.getName() + ": " + permList);
            MessageUtil.info(target, "Received permissions from " + sender.getName() + ": " + permList);
        }
    }
}
