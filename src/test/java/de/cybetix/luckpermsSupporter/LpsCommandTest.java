/*
 * Runs the plugin end to end: start() builds a server rooted in a temporary folder, loads this
 * project's compiled classes plus any extra plugin folders, enables them and puts Steve and Alex
 * online. Each test types commands through type(), which dispatches, waits for the asynchronous
 * work and returns the replies. The tests then check those replies, the files in the snapshots
 * folder, and the users, groups and tracks read back through the LuckPerms API. start() must run
 * first, because it sets server, steve and luckPerms, which every helper and assertion uses. Tab
 * completion calls server.tabComplete directly, without a tick.
 */
package de.cybetix.luckpermsSupporter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;

import de.cybetix.luckpermsSupporter.util.SnapshotStorage.SnapshotData;
import de.cybetix.luckpermsSupporter.util.SnapshotStorage.UserData;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.PermissionHolder;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.group.GroupManager;
import net.luckperms.api.model.user.User;
import net.luckperms.api.node.Node;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.OnlinePlayer;
import standin.Sender;
import standin.Start;

/** Each job of /lps, run through the plugin as the stand-in server loads and enables it. */
class LpsCommandTest {
    /** Main class of a second plugin, whose plugin.yml (test resources, scanned/) declares two permissions. */
    public static class ScannedPlugin extends JavaPlugin {
    }

    /**
     * JUnit gives each test a new empty folder, so config, snapshots and plugin data never carry
     * over from one test to another.
     */
    @TempDir
    File folder;
    private Server server;
    private OnlinePlayer steve;
    private LuckPerms luckPerms;

    /**
     * Start loads the plugins in list order and enables them all before it puts the named players
     * online, so the compiled project always comes first.
     */
    private void start(File... otherPlugins) throws Exception {
        List<File> plugins = new ArrayList<>(List.of(new File("target/classes")));
        plugins.addAll(Arrays.asList(otherPlugins));
        server = Start.start(folder, plugins, "Steve", "Alex");
        // Start creates each player as an OnlinePlayer, so the cast holds; that type exposes the
        // messages list that type() reads.
        steve = (OnlinePlayer) Bukkit.getPlayerExact("Steve");
        // This is the API that Start registered before it loaded the plugins.
        luckPerms = LuckPermsProvider.get();
    }

    /** Types a command as the sender, lets the server finish its work and returns what the sender was told. */
    private List<String> type(Sender sender, String command) {
        // Clearing first means the result holds only this command's replies, not those of earlier
        // commands.
        sender.messages.clear();
        server.dispatchCommand(sender, command);
        // tick() waits until the common ForkJoin pool is quiet, so replies sent from asynchronous
        // tasks are in the list before it is copied.
        server.tick();
        // A copy, so that a later call clearing the list doesn't change what an assertion
        // compares.
        return List.copyOf(sender.messages);
    }

    private File snapshots() {
        return new File(folder, "plugins/LuckPermsSupporter/snapshots");
    }

    /**
     * Keys keep the holder's order, and the assertions that compare these lists depend on that
     * order.
     */
    private static List<String> keys(PermissionHolder holder) {
        return holder.getNodes().stream().map(Node::getKey).collect(Collectors.toList());
    }

    @Test
    void enablesFromPluginYmlAndRoutesLps() throws Exception {
        start();
        // Enabling the plugin writes a default config.yml into its data folder.
        assertTrue(new File(folder, "plugins/LuckPermsSupporter/config.yml").isFile());
        List<String> help = type(steve, "lps help");
        // One header line plus seven command lines, with the help entry last.
        assertEquals(8, help.size());
        assertEquals("[LPS] === LuckPerms Supporter Commands ===", help.get(0));
        assertEquals("[LPS] /lps help - Show this help", help.get(7));
        // A bare /lps gives the same help as /lps help.
        assertEquals(help, type(steve, "lps"));
        assertEquals(List.of("[LPS] Unknown sub-command. Use /lps help for available commands."), type(steve, "lps foo"));
        // The console gets a refusal, and it carries no prefix.
        assertEquals(List.of("Only players may use this command."), type(new Sender("CONSOLE"), "lps help"));
    }

    @Test
    void messagesTakePrefixAndLegacyCodesFromConfig() throws Exception {
        File config = new File(folder, "plugins/LuckPermsSupporter/config.yml");
        config.getParentFile().mkdirs();
        // This is written before start(), so the plugin reads this prefix instead of writing its
        // default; the expected reply shows '[Server] ' with the '&6' code gone.
        Files.writeString(config.toPath(), "message-prefix: '&6[Server] '\nuse-minimessage: false\n");
        start();
        assertEquals("[Server] Unknown sub-command. Use /lps help for available commands.", type(steve, "lps foo").get(0));
    }

    @Test
    void tabCompletesEachSubCommandsArguments() throws Exception {
        start();
        type(steve, "lps snapshot first");
        // The folder holds exactly one file, and its name carries a date, so the test reads the
        // name back from disk.
        String file = snapshots().list()[0];
        // Sub-command names complete by prefix, and 'sn' matches only snapshot and snapshots.
        assertEquals(List.of("snapshot", "snapshots"), server.tabComplete(steve, "lps sn"));
        // The trailing space leaves an empty last argument, so every snapshot file is offered.
        assertEquals(List.of(file), server.tabComplete(steve, "lps loadsnapshot "));
        assertEquals(List.of("confirm"), server.tabComplete(steve, "lps loadsnapshot " + file + " "));
        // A partial name is completed against the files in the folder.
        assertEquals(List.of(file), server.tabComplete(steve, "lps deletesnapshot snapshot_f"));
        assertEquals(List.of("Alex"), server.tabComplete(steve, "lps addperm A"));
        // For a comma list, the text up to the last comma is kept, and only the part after it is
        // completed, here 'lu' into two permission namespaces.
        assertEquals(List.of("a.b,luckperms.", "a.b,luckpermsSupporter."), server.tabComplete(steve, "lps addperm Alex a.b,lu"));
        // The name for a new snapshot gets no suggestions.
        assertEquals(List.of(), server.tabComplete(steve, "lps snapshot "));
    }

    @Test
    void scanPermStoresEveryDeclaredPermissionInAutoScanned() throws Exception {
        start(new File("target/test-classes/scanned"));
        List<String> messages = type(steve, "lps scanperm");
        // The summary is the last reply; after it, auto_scanned holds one node for each of the two
        // declared permissions.
        assertEquals("[LPS] Permission scan complete. 2 permissions stored in group 'auto_scanned'.", messages.get(messages.size() - 1));
        assertEquals(List.of("scanned.use", "scanned.admin"), keys(luckPerms.getGroupManager().getGroup("auto_scanned")));
    }

    @Test
    void snapshotWritesLoadedUsersGroupsAndTracks() throws Exception {
        start();
        // A negated, expiring node with a world context, so the snapshot has to keep its value,
        // expiry and contexts.
        luckPerms.getUserManager().getUser(steve.getUniqueId()).data()
                .add(Node.builder("fly.use").value(false).expiry(4102444800L).withContext("world", "nether").build());
        Group mod = luckPerms.getGroupManager().createAndLoadGroup("mod").join();
        // mod's only parent is temporary, while admin's parent below is permanent; the checks
        // after the snapshot show which kind reaches parentGroups.
        mod.data().add(Node.builder("group.default").expiry(4102444800L).build());
        luckPerms.getGroupManager().createAndLoadGroup("admin").join().data().add(Node.builder("group.mod").build());
        luckPerms.getTrackManager().createAndLoadTrack("staff").join().appendGroup(mod);

        List<String> messages = type(steve, "lps snapshot backup");
        // A named snapshot is saved as snapshot_<name>_ followed by a 4-2-2 digit date and .json.
        assertTrue(messages.get(1).matches("\\[LPS] Snapshot created: snapshot_backup_\\d{4}-\\d\\d-\\d\\d\\.json"), messages.get(1));
        // 2 users are Steve and Alex, loaded when they joined; 3 groups are default, mod and
        // admin; the 1 track is staff.
        assertEquals("[LPS] Users: 2, Groups: 3, Tracks: 1", messages.get(2));
        File file = new File(snapshots(), messages.get(1).substring("[LPS] Snapshot created: ".length()));
        SnapshotData data = new Gson().fromJson(Files.readString(file.toPath()), SnapshotData.class);
        UserData user = data.users.stream().filter(u -> u.username.equals("Steve")).findFirst().orElseThrow();
        // Nodes keep their order: first the group.default every user starts with, then fly.use; an
        // expiry of 0 marks a node that doesn't expire.
        assertEquals("[{\"key\":\"group.default\",\"value\":true,\"expiry\":0,\"contexts\":{}},{\"key\":\"fly.use\","
                + "\"value\":false,\"expiry\":4102444800,\"contexts\":{\"world\":[\"nether\"]}}]", new Gson().toJson(user.nodes));
        assertEquals("default", user.primaryGroup);
        // Direct parents only; a temporary one is kept in the nodes alone
        assertEquals(List.of(), data.groups.stream().filter(g -> g.name.equals("mod")).findFirst().orElseThrow().parentGroups);
        assertEquals(List.of("mod"), data.groups.stream().filter(g -> g.name.equals("admin")).findFirst().orElseThrow().parentGroups);
        assertEquals(List.of("mod"), data.tracks.get(0).groups);

        // Without a name, the file name carries the creating player's name and a number instead.
        assertTrue(type(steve, "lps snapshot").get(1).matches("\\[LPS] Snapshot created: snapshot_\\S+_Steve_\\d+\\.json"));
    }

    @Test
    void snapshotsListsEachFileAndMarksCorruptedOnes() throws Exception {
        start();
        // An empty or missing folder gives a single line.
        assertEquals(List.of("[LPS] No snapshots found."), type(steve, "lps snapshots"));
        type(steve, "lps snapshot good");
        // A file that isn't JSON is still listed and marked corrupted, not skipped.
        Files.writeString(new File(snapshots(), "broken.json").toPath(), "not json");
        List<String> listing = type(steve, "lps snapshots");
        assertEquals("[LPS] Available snapshots (2):", listing.get(0));
        // A good entry shows its creator, its time and its counts: 2 users, 1 group (default only)
        // and 0 tracks.
        assertTrue(listing.get(1).matches("\\[LPS]   snapshot_good_\\S+\\.json - Steve on \\S+ \\S+ \\(2 users, 1 groups, 0 tracks\\)"), listing.get(1));
        assertEquals("[LPS]   broken.json (corrupted)", listing.get(2));
    }

    @Test
    void loadSnapshotWarnsThenReplacesGroupsUsersAndTracks() throws Exception {
        start();
        GroupManager groups = luckPerms.getGroupManager();
        // 'old' is missing from the snapshot, and kick.use on default isn't in the snapshot's
        // default either, so loading must remove both.
        groups.createAndLoadGroup("old").join();
        groups.getGroup("default").data().add(Node.builder("kick.use").build());
        UUID uuid = UUID.fromString("00000000-0000-0000-0000-000000000001");
        snapshots().mkdirs();
        // The JSON leaves out value, expiry and contexts on most nodes, and both fields of
        // default, so those must load as their defaults.
        Files.writeString(new File(snapshots(), "staff.json").toPath(), "{\"timestamp\": 0, \"playerName\": \"Steve\","
                + " \"users\": [{\"uuid\": \"" + uuid + "\", \"primaryGroup\": \"mod\", \"nodes\": [{\"key\": \"group.mod\", \"expiry\": 4102444800},"
                + " {\"key\": \"fly.use\", \"value\": false, \"contexts\": {\"world\": [\"nether\"]}}]}],"
                + " \"groups\": [{\"name\": \"default\"}, {\"name\": \"mod\", \"nodes\": [{\"key\": \"kick.use\"}]},"
                + " {\"name\": \"admin\", \"parentGroups\": [\"mod\"], \"nodes\": [{\"key\": \"group.mod\"}, {\"key\": \"ban.use\"}]}],"
                + " \"tracks\": [{\"name\": \"staff\", \"groups\": [\"mod\", \"admin\"]}]}");

        // Without confirm the command only warns, so 'old' is still there and mod doesn't exist
        // yet.
        assertTrue(type(steve, "lps loadsnapshot staff.json").get(0).startsWith("[LPS] This will REPLACE all LuckPerms data!"));
        assertNotNull(groups.getGroup("old"));
        assertNull(groups.getGroup("mod"));

        List<String> messages = type(steve, "lps loadsnapshot staff.json confirm");
        // The counts come from the file: 1 user, 3 groups and 1 track.
        assertEquals("[LPS] Restored: 1 users, 3 groups, 1 tracks", messages.get(messages.size() - 1));
        assertNull(groups.getGroup("old"));
        // default is replaced by the snapshot's empty node list, so the kick.use added above is
        // gone.
        assertEquals(List.of(), keys(groups.getGroup("default")));
        assertEquals(List.of("kick.use"), keys(groups.getGroup("mod")));
        assertEquals(List.of("group.mod", "ban.use"), keys(groups.getGroup("admin")));
        User user = luckPerms.getUserManager().getUser(uuid);
        // The restored user's nodes equal the snapshot's in order, including the expiry on
        // group.mod and the context on fly.use.
        assertEquals(List.of(Node.builder("group.mod").expiry(4102444800L).build(),
                Node.builder("fly.use").value(false).withContext("world", "nether").build()), List.copyOf(user.getNodes()));
        assertEquals("mod", user.getPrimaryGroup());
        assertEquals(List.of("mod", "admin"), luckPerms.getTrackManager().getLoadedTracks().iterator().next().getGroups());

        // A missing file gets an error, followed by the names of the files that do exist.
        assertEquals(List.of("[LPS] Snapshot not found: gone.json", "[LPS] Available snapshots: staff.json"),
                type(steve, "lps loadsnapshot gone.json"));
    }

    @Test
    void deleteSnapshotRemovesTheFileOrListsTheOthers() throws Exception {
        start();
        type(steve, "lps snapshot keep");
        type(steve, "lps snapshot old");
        // The names carry a date, so each file is found by its prefix.
        String old = snapshots().list((dir, name) -> name.startsWith("snapshot_old"))[0];
        String keep = snapshots().list((dir, name) -> name.startsWith("snapshot_keep"))[0];
        assertEquals(List.of("[LPS] Snapshot deleted: " + old), type(steve, "lps deletesnapshot " + old));
        assertFalse(new File(snapshots(), old).exists());
        // Deleting the same file again fails, and the reply then lists the one snapshot left.
        assertEquals(List.of("[LPS] Failed to delete snapshot: " + old, "[LPS] Available snapshots: " + keep),
                type(steve, "lps deletesnapshot " + old));
    }

    @Test
    void addPermAddsNodesToTheTargetAndTellsBothPlayers() throws Exception {
        start();
        OnlinePlayer alex = (OnlinePlayer) Bukkit.getPlayerExact("Alex");
        assertEquals(List.of("[LPS] Added permissions to Alex: a.b, c.d"), type(steve, "lps addperm Alex a.b,c.d"));
        // The target is told too, with the sender's name.
        assertEquals(List.of("[LPS] Received permissions from Steve: a.b, c.d"), alex.messages);
        assertEquals(List.of("[LPS] Player 'Nobody' not found."), type(steve, "lps addperm Nobody x.y"));
        assertEquals(List.of("[LPS] Usage: /lps addperm <player> <perm1,perm2,...>"), type(steve, "lps addperm Alex"));
        // The calls for Nobody and the one without permissions added nothing, so Alex has
        // group.default from joining plus a.b and c.d in order.
        assertEquals(List.of("group.default", "a.b", "c.d"), keys(luckPerms.getUserManager().getUser(alex.getUniqueId())));
    }
}
