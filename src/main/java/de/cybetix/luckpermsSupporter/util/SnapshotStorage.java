/*
 * Copies the loaded LuckPerms users, groups and tracks into plain data objects, writes them as
 * pretty-printed JSON under a snapshots folder in the plugin's data folder, and can read, list,
 * delete and replay those files. createSnapshot builds a SnapshotData off the calling thread,
 * saveSnapshot serialises it with Gson, loadSnapshot reverses that, and applySnapshot rebuilds
 * LuckPerms state from it. NodeData converts LuckPerms nodes to and from the serialisable form.
 * Every file name is resolved inside snapshotsDir.
 */
package de.cybetix.luckpermsSupporter.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.user.User;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.NodeBuilder;
import net.luckperms.api.node.NodeType;
import net.luckperms.api.node.types.InheritanceNode;
import net.luckperms.api.track.Track;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Handles creation, storage, and restoration of LuckPerms permission snapshots.
 * Snapshots contain the loaded users, groups, tracks, and their permissions at a point in time.
 */
public class SnapshotStorage {

    private final JavaPlugin plugin;
    private final LuckPerms luckPerms;
    private final File snapshotsDir;
    private final Gson gson;

    public SnapshotStorage(final JavaPlugin plugin, final LuckPerms luckPerms) {
        this.plugin = plugin;
        this.luckPerms = luckPerms;
        // If the directory cannot be created, later listFiles calls return null and listSnapshots
        // falls back to an empty list.
        this.snapshotsDir = new File(plugin.getDataFolder(), "snapshots");
        this.gson = new GsonBuilder().setPrettyPrinting().create();
        
        if (!snapshotsDir.exists()) {
            snapshotsDir.mkdirs();
        }
    }

    /**
     * Creates a snapshot of the currently loaded LuckPerms users, groups and tracks.
     */
    public CompletableFuture<SnapshotData> createSnapshot(final String playerName, final String customName) {
        // supplyAsync without an executor runs on the common ForkJoinPool. Only users currently
        // loaded in memory are captured, not every user in storage.
        return CompletableFuture.supplyAsync(() -> {
            SnapshotData snapshot = new SnapshotData();
            snapshot.timestamp = System.currentTimeMillis();
            snapshot.playerName = playerName;
            snapshot.customName = customName;

            Collection<User> users = luckPerms.getUserManager().getLoadedUsers();
            for (User user : users) {
                UserData userData = new UserData();
                userData.uuid = user.getUniqueId().toString();
                userData.username = user.getFriendlyName();
                userData.primaryGroup = user.getPrimaryGroup();
                
                // All nodes are kept, including inheritance nodes, so a group's parents appear
                // both here and in parentGroups.
                userData.nodes = user.getNodes().stream()
                    .map(NodeData::of)
                    .collect(Collectors.toList());
                snapshot.users.add(userData);
            }

            Collection<Group> groups = luckPerms.getGroupManager().getLoadedGroups();
            for (Group group : groups) {
                GroupData groupData = new GroupData();
                groupData.name = group.getName();
                groupData.displayName = group.getDisplayName();
                // A missing weight is stored as 0. parentGroups keeps only granted, permanent,
                // context-free inheritance nodes, so a parent granted only in world=nether or with
                // an expiry is left out of parentGroups but remains in nodes with its context and
                // expiry.
                groupData.weight = group.getWeight().orElse(0);                groupData.parentGroups = group.getNodes(NodeType.INHERITANCE)
                    .stream()
                    .filter(node -> node.getValue() && !node.hasExpiry() && node.getContexts().isEmpty())
                    .map(InheritanceNode::getGroupName)
                    .collect(Collectors.toList());                groupData.nodes = group.getNodes().stream()
                    .map(NodeData::of)
                    .collect(Collectors.toList());
                
                snapshot.groups.add(groupData);
            }

            Collection<Track> tracks = luckPerms.getTrackManager().getLoadedTracks();
            for (Track track : tracks) {
                TrackData trackData = new TrackData();
                trackData.name = track.getName();
                // The group names are copied into a new list, which keeps the track's order.
                trackData.groups = new ArrayList<>(track.getGroups());
                
                snapshot.tracks.add(trackData);
            }

            return snapshot;
        });
    }

    /**
     * Saves a snapshot to a JSON file.
     */
    public String saveSnapshot(final SnapshotData snapshot) {
        // Default name: the date, the player name with non-alphanumerics replaced by underscores,
        // and a random number from 0 to 9999. Example: player Steve gives
        // snapshot_<date>_Steve_1234.json. playerName must be non-null, or replaceAll throws.
        String fileName = String.format("snapshot_%s_%s_%d.json",
            new SimpleDateFormat("yyyy-MM-dd").format(new Date(snapshot.timestamp)),
            snapshot.playerName.replaceAll("[^a-zA-Z0-9]", "_"),
            new Random().nextInt(10000));

        // A non-empty custom name replaces the default name, for example 'pre update!' gives
        // snapshot_pre_update__<date>.json. There is no random part, so saving the same custom
        // name twice on one day replaces the earlier file, because FileWriter truncates it.
        if (snapshot.customName != null && !snapshot.customName.isEmpty()) {
            fileName = "snapshot_" + snapshot.customName.replaceAll("[^a-zA-Z0-9]", "_") 
                + "_" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(snapshot.timestamp)) + ".json";
        }

        File file = new File(snapshotsDir, fileName);

        // Returns the generated name on success. A null return means the write failed and the
        // error has already been logged.
        try (FileWriter writer = new FileWriter(file)) {
            gson.toJson(snapshot, writer);
            return fileName;
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save snapshot: " + e.getMessage());
            return null;
        }
    }

    /**
     * Loads a snapshot from a JSON file.
     */
    public SnapshotData loadSnapshot(final String fileName) {
        File file = new File(snapshotsDir, fileName);
        
        // Both a missing file and a read or parse error give null, so callers cannot tell the two
        // apart.
        if (!file.exists()) {
            return null;
        }

        try (FileReader reader = new FileReader(file)) {
            return gson.fromJson(reader, SnapshotData.class);
        } catch (IOException | JsonParseException e) {
            plugin.getLogger().severe("Failed to load snapshot: " + e.getMessage());
            return null;
        }
    }

    /**
     * Lists all available snapshots.
     */
    public List<String> listSnapshots() {
        // listFiles returns null if the directory is missing or unreadable, which is handled just
        // below.
        File[] files = snapshotsDir.listFiles((dir, name) -> name.endsWith(".json"));
        
        if (files == null) {
            return Collections.emptyList();
        }

        // Reverse lexicographic order puts later dates first among default names, but custom-named
        // files sort by their custom text.
        return Arrays.stream(files)
            .map(File::getName)
            .sorted(Comparator.reverseOrder())
            .collect(Collectors.toList());
    }

    /**
     * Deletes a snapshot file.
     */
    public boolean deleteSnapshot(final String fileName) {
        File file = new File(snapshotsDir, fileName);
        
        // Returns false both when the file is absent and when File.delete fails.
        if (!file.exists()) {
            return false;
        }

        return file.delete();
    }

    /**
     * Applies a snapshot to the server.
     * Deletes all loaded groups except "default" and all loaded tracks, then recreates
     * groups, the snapshot's users and tracks from the snapshot data.
     */
    public CompletableFuture<Boolean> applySnapshot(final SnapshotData snapshot, final CommandSender sender) {
        // The future is completed by hand from a Bukkit async task. When a step throws, it
        // completes with false instead of completing exceptionally.
        CompletableFuture<Boolean> future = new CompletableFuture<>();

        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                // The default group survives this loop. Each join blocks the async worker until
                // the storage call finishes, which keeps the steps in order.
                for (Group group : luckPerms.getGroupManager().getLoadedGroups()) {
                    if (!group.getName().equals("default")) {
                        luckPerms.getGroupManager().deleteGroup(group).join();
                    }
                }

                for (Track track : luckPerms.getTrackManager().getLoadedTracks()) {
                    luckPerms.getTrackManager().deleteTrack(track).join();
                }

                // Groups are rebuilt before users and tracks, so the inheritance nodes and track
                // entries that come later can find them.
                for (GroupData groupData : snapshot.groups) {
                    Group group = luckPerms.getGroupManager().createAndLoadGroup(groupData.name).join();
                    // For default, createAndLoadGroup returns the existing group, so clear() is
                    // what removes its old nodes before the snapshot's nodes are added.
                    group.data().clear();
                    
                    // Parents are re-added as group.<name> nodes. Because nodes also holds these
                    // inheritance nodes, the same key is added a second time in the next loop.
                    for (String parent : groupData.parentGroups) {
                        group.data().add(Node.builder("group." + parent).build());
                    }
                    
                    for (NodeData nodeData : groupData.nodes) {
                        group.data().add(nodeData.toNode());
                    }
                    
                    luckPerms.getGroupManager().saveGroup(group).join();
                }

                for (UserData userData : snapshot.users) {
                    // loadUser reads from storage, so it also restores users who are not online. A
                    // malformed uuid makes UUID.fromString throw, which stops the rest of the
                    // restore through the catch.
                    User user = luckPerms.getUserManager().loadUser(UUID.fromString(userData.uuid)).join();
                    
                    user.data().clear();
                    
                    for (NodeData nodeData : userData.nodes) {
                        user.data().add(nodeData.toNode());
                    }
                    
                    // A null or empty primary group skips setPrimaryGroup and keeps whatever the
                    // loaded user already had.
                    if (userData.primaryGroup != null && !userData.primaryGroup.isEmpty()) {
                        user.setPrimaryGroup(userData.primaryGroup);
                    }
                    
                    luckPerms.getUserManager().saveUser(user).join();
                }

                // Tracks are rebuilt last because appendGroup needs loaded Group objects. A name
                // with no loaded group is skipped, and the remaining groups keep their relative
                // order.
                for (TrackData trackData : snapshot.tracks) {
                    Track track = luckPerms.getTrackManager().createAndLoadTrack(trackData.name).join();
                    
                    for (String groupName : trackData.groups) {
                        Group group = luckPerms.getGroupManager().getGroup(groupName);
                        if (group != null) {
                            track.appendGroup(group);
                        }
                    }
                    
                    luckPerms.getTrackManager().saveTrack(track).join();
                }
                future.complete(true);
            } catch (Exception e) {
                // Groups, users and tracks handled before the failure stay changed, and only the
                // boolean reports that the restore did not finish.
                plugin.getLogger().severe("Failed to apply snapshot: " + e.getMessage());
                e.printStackTrace();
                future.complete(false);
            }
        });

        return future;
    }

    /**
     * Represents a complete server permission snapshot.
     */
    public static class SnapshotData {
        /**
         * Milliseconds since the epoch. saveSnapshot formats it as the date in the file name.
         */
        public long timestamp;
        public String playerName;
        public String customName;
        public List<UserData> users = new ArrayList<>();
        public List<GroupData> groups = new ArrayList<>();
        public List<TrackData> tracks = new ArrayList<>();
    }

    /**
     * Represents user data in a snapshot.
     */
    public static class UserData {
        /**
         * Stored as text and parsed back with UUID.fromString in applySnapshot.
         */
        public String uuid;
        public String username;
        public String primaryGroup;
        public List<NodeData> nodes = new ArrayList<>();
    }

    /**
     * Represents group data in a snapshot.
     */
    public static class GroupData {
        public String name;
        public String displayName;
        public int weight;
        /**
         * Holds only granted, permanent, context-free parents, as filtered in createSnapshot.
         */
        public List<String> parentGroups = new ArrayList<>();
        public List<NodeData> nodes = new ArrayList<>();
    }

    /**
     * Represents a node in a snapshot: its key, value, expiry (epoch seconds, 0 for none) and contexts.
     */
    public static class NodeData {
        public String key;
        /**
         * Gson runs the no-argument constructor, so a JSON entry without value restores as true.
         */
        public boolean value = true;
        public long expiry;
        /**
         * Each context key maps to all of its values. For example, world={a,b} becomes two
         * withContext calls in toNode.
         */
        public Map<String, Set<String>> contexts = new HashMap<>();

        static NodeData of(final Node node) {
            NodeData nodeData = new NodeData();
            nodeData.key = node.getKey();
            nodeData.value = node.getValue();
            // getEpochSecond drops fractions of a second, and 0 marks a permanent node.
            nodeData.expiry = node.hasExpiry() ? node.getExpiry().getEpochSecond() : 0;
            nodeData.contexts = node.getContexts().toMap();
            return nodeData;
        }

        Node toNode() {
            NodeBuilder<?, ?> builder = Node.builder(key).value(value);
            // Only a positive expiry is applied, so 0 or a negative value restores a permanent
            // node.
            if (expiry > 0) {
                builder.expiry(expiry);
            }
            contexts.forEach((name, values) -> values.forEach(contextValue -> builder.withContext(name, contextValue)));
            return builder.build();
        }
    }

    /**
     * Represents track data in a snapshot.
     */
    public static class TrackData {
        public String name;
        /**
         * Group names in track order, from first to last.
         */
        public List<String> groups = new ArrayList<>();
    }
}
