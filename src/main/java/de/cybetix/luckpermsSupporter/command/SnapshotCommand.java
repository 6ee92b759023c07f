/*
 * Captures the current LuckPerms data into a snapshot recorded under the player's name, writes it
 * to storage, and reports the file name with user, group and track counts. createSnapshot is
 * asynchronous, and saving happens in its continuation, so saveSnapshot runs on whichever thread
 * completes the future.
 */
package de.cybetix.luckpermsSupporter.command;

import de.cybetix.luckpermsSupporter.util.MessageUtil;
import de.cybetix.luckpermsSupporter.util.SnapshotStorage;

import net.luckperms.api.LuckPerms;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class SnapshotCommand {
    private final LuckPerms luckPerms;
    @SuppressWarnings("unused")
    private final JavaPlugin plugin;
    private final SnapshotStorage snapshotStorage;

    public SnapshotCommand(JavaPlugin plugin, LuckPerms luckPerms) {
        this.plugin = plugin;
        this.luckPerms = luckPerms;
        this.snapshotStorage = new SnapshotStorage(plugin, luckPerms);
    }

    /**
     * Overload without a custom name; null is passed through to createSnapshot unchanged.
     */
    public void execute(Player player) {
        execute(player, null);
    }

    public void execute(Player player, String customName) {
        MessageUtil.info(player, "Creating snapshot...");

        snapshotStorage.createSnapshot(player.getName(), customName).thenAccept(snapshot -> {
            // A null snapshot means creation failed and a null file name means saving failed; the
            // two cases give separate error messages.
            if (snapshot != null) {
                String fileName = snapshotStorage.saveSnapshot(snapshot);
                if (fileName != null) {
                    MessageUtil.success(player, "Snapshot created: " + fileName);
                    MessageUtil.info(player, "Users: " + snapshot.users.size() + ", Groups: " + snapshot.groups.size() + ", Tracks: " + snapshot.tracks.size());
                } else {
                    MessageUtil.error(player, "Failed to save snapshot. Check console for errors.");
                }
            } else {
                MessageUtil.error(player, "Failed to create snapshot. Check console for errors.");
            }
        });
    }
}
