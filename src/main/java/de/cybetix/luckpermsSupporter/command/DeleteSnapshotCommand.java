/*
 * Deletes a stored snapshot through a SnapshotStorage built for each instance. It reports success,
 * or on failure repeats the current snapshot names so the player can retry with a valid one.
 */
package de.cybetix.luckpermsSupporter.command;

import de.cybetix.luckpermsSupporter.util.MessageUtil;
import de.cybetix.luckpermsSupporter.util.SnapshotStorage;

import net.luckperms.api.LuckPerms;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class DeleteSnapshotCommand {
    private final LuckPerms luckPerms;
    @SuppressWarnings("unused")
    private final JavaPlugin plugin;
    private final SnapshotStorage snapshotStorage;

    public DeleteSnapshotCommand(JavaPlugin plugin, LuckPerms luckPerms) {
        this.plugin = plugin;
        this.luckPerms = luckPerms;
        this.snapshotStorage = new SnapshotStorage(plugin, luckPerms);
    }

    public void execute(Player player, String snapshotId) {
        // Guards null or empty identifiers and answers with usage text plus the list of available
        // snapshots instead of calling storage.
        if (snapshotId == null || snapshotId.isEmpty()) {
            MessageUtil.error(player, "Usage: /lps deletesnapshot <snapshot-file>");
            MessageUtil.info(player, "Available snapshots: " + String.join(", ", snapshotStorage.listSnapshots()));
            return;
        }

        // What counts as a failed deletion is decided entirely by SnapshotStorage.deleteSnapshot;
        // this method only chooses the message.
        boolean deleted = snapshotStorage.deleteSnapshot(snapshotId);

        if (deleted) {
            MessageUtil.success(player, "Snapshot deleted: " + snapshotId);
        } else {
            MessageUtil.error(player, "Failed to delete snapshot: " + snapshotId);
            MessageUtil.info(player, "Available snapshots: " + String.join(", ", snapshotStorage.listSnapshots()));
        }
    }
}
