/*
 * Collects every permission declared in the descriptions of the loaded plugins and adds each one
 * to a LuckPerms group named auto_scanned, creating that group if it is absent. It then saves the
 * group and reports the plugin count and the permission count to the executing player through
 * MessageUtil.
 */
package de.cybetix.luckpermsSupporter.util;

import java.util.List;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.node.Node;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public class PermissionScanner {

    private final Plugin plugin;
    private final LuckPerms luckPerms;

    public PermissionScanner(final Plugin plugin, final LuckPerms luckPerms) {
        this.plugin = plugin;
        this.luckPerms = luckPerms;
    }

    public void scanAndRegister(final Player executor) {
        Plugin[] plugins = Bukkit.getPluginManager().getPlugins();
        MessageUtil.info(executor, "Scanning " + plugins.length + " loaded plugins for permissions...");
        
        // getGroup returns null when the group is not loaded, and join then blocks the calling
        // thread until the new group has been created and loaded.
        Group autoGroup = luckPerms.getGroupManager().getGroup("auto_scanned");
        if (autoGroup == null) {
            autoGroup = luckPerms.getGroupManager().createAndLoadGroup("auto_scanned").join();
        }

        int totalPerms = 0;

        for (Plugin p : plugins) {
            PluginDescriptionFile desc = p.getDescription();
            List<Permission> perms = desc.getPermissions();
            
            if (perms.isEmpty()) continue;

            for (Permission perm : perms) {
                String permName = perm.getName();
                
                // A node built from only a key is granted (true) and has no expiry or context.
                Node node = Node.builder(permName).build();
                autoGroup.data().add(node);
                // The counter counts declarations rather than distinct nodes, so a permission
                // declared by two plugins is counted twice.
                totalPerms++;
            }
        }
        
        // Changes made through data() are stored only when saveGroup runs, and join waits for the
        // save before the success message is sent.
        luckPerms.getGroupManager().saveGroup(autoGroup).join();
        MessageUtil.success(executor, "Permission scan complete. " + totalPerms + " permissions stored in group 'auto_scanned'.");
    }
}
