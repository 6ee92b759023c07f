/*
 * Lists every stored snapshot with its creator, creation time and user, group and track counts.
 * Each listed name is fully loaded just to read this metadata, so the work grows with the number
 * and size of snapshots. Snapshots that fail to load are still listed, marked as corrupted.
 */
package de.cybetix.luckpermsSupporter.command;

import de.cybetix.luckpermsSupporter.util.MessageUtil;
import de.cybetix.luckpermsSupporter.util.SnapshotStorage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.luckperms.api.LuckPerms;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class SnapshotsCommand {
    private final LuckPerms luckPerms;
    @SuppressWarnings("unused")
    private final JavaPlugin plugin;
    private final SnapshotStorage snapshotStorage;

    public SnapshotsCommand(JavaPlugin plugin, LuckPerms luckPerms) {
        this.plugin = plugin;
        this.luckPerms = luckPerms;
        this.snapshotStorage = new SnapshotStorage(plugin, luckPerms);
    }

    public void execute(Player player) {
        List<String> snapshots = snapshotStorage.listSnapshots();

        if (snapshots.isEmpty()) {
            MessageUtil.info(player, "No snapshots found.");
            return;
        }

        MessageUtil.info(player, "Available snapshots (" + snapshots.size() + "):");
        for (String snapshot : snapshots) {
            // loadSnapshot returns null when a listed file cannot be read, which selects the
            // corrupted line below.
            SnapshotStorage.SnapshotData data = snapshotStorage.loadSnapshot(snapshot);
            if (data != null) {
                // The timestamp is treated as epoch milliseconds and formatted in the JVM default
                // time zone; for example 0 prints as "1970-01-01 00:00:00" under UTC.
                String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(data.timestamp));
                MessageUtil.send(player, "  <gray>" + snapshot + "</gray> <dark_gray>-</dark_gray> <white>" + data.playerName + "</white> <dark_gray>on</dark_gray> <yellow>" + date + "</yellow> <dark_gray>(</dark_gray><aqua>" + data.users.size() + " users, " + data.groups.size() + " groups, " + data.tracks.size() + " tracks</aqua><dark_gray>)</dark_gray>");
            } else {
                MessageUtil.send(player, "  <gray>" + snapshot + "</gray> <dark_red>(corrupted)</dark_red>");
            }
        }
    }
}
