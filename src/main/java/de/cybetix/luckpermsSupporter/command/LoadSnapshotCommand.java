/*
 * Restores LuckPerms data from a stored snapshot in two steps. The first call checks that the
 * snapshot loads and warns that all data will be replaced. A second call whose identifier ends in
 * " confirm" applies it. The snapshot is loaded fresh on each call, and the result is reported
 * when the asynchronous apply finishes.
 */
package de.cybetix.luckpermsSupporter.command;

import de.cybetix.luckpermsSupporter.util.MessageUtil;
import de.cybetix.luckpermsSupporter.util.SnapshotStorage;

import net.luckperms.api.LuckPerms;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class LoadSnapshotCommand {
    private final LuckPerms luckPerms;
    @SuppressWarnings("unused")
    private final JavaPlugin plugin;
    private final SnapshotStorage snapshotStorage;

    public LoadSnapshotCommand(JavaPlugin plugin, LuckPerms luckPerms) {
        this.plugin = plugin;
        this.luckPerms = luckPerms;
        this.snapshotStorage = new SnapshotStorage(plugin, luckPerms);
    }

    public void execute(Player player, String snapshotId) {
        if (snapshotId == null || snapshotId.isEmpty()) {
            MessageUtil.error(player, "Usage: /lps loadsnapshot <snapshot-file> [confirm]");
            MessageUtil.info(player, "Available snapshots: " + String.join(", ", snapshotStorage.listSnapshots()));
            return;
        }

        // Example: "backup.json confirm" is confirmed and resolves to "backup.json"; replace
        // removes every occurrence of " confirm", not only the trailing one.
        boolean confirmed = snapshotId.endsWith(" confirm");
        String actualSnapshotId = confirmed ? snapshotId.replace(" confirm", "") : snapshotId;

        // Loading happens before the confirmation check, so an unknown or unreadable snapshot is
        // reported on the first, unconfirmed call; null means it could not be loaded.
        SnapshotStorage.SnapshotData snapshot = snapshotStorage.loadSnapshot(actualSnapshotId);

        if (snapshot == null) {
            MessageUtil.error(player, "Snapshot not found: " + actualSnapshotId);
            MessageUtil.info(player, "Available snapshots: " + String.join(", ", snapshotStorage.listSnapshots()));
            return;
        }

        if (!confirmed) {
            MessageUtil.warning(player, "This will REPLACE all LuckPerms data! Type '/lps loadsnapshot " + actualSnapshotId + " confirm' to proceed.");
            return;
        }

        MessageUtil.info(player, "Applying snapshot: " + actualSnapshotId + "...");
        // The reported counts come from the loaded snapshot data, not from what applySnapshot
        // actually wrote; the messages run when the future completes, possibly on another thread.
        snapshotStorage.applySnapshot(snapshot, player).thenAccept(success -> {
            if (success) {
                MessageUtil.success(player, "Snapshot applied successfully!");
                MessageUtil.info(player, "Restored: " + snapshot.users.size() + " users, " +
                        snapshot.groups.size() + " groups, " +
                        snapshot.tracks.size() + " tracks");
            } else {
                MessageUtil.error(player, "Failed to apply snapshot. Check console for errors.");
            }
        });
    }
}
