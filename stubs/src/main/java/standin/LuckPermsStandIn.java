// Stand-in for the LuckPerms plugin: users, groups and tracks held in memory, answered on the real
// net.luckperms.api interfaces through java.lang.reflect.Proxy, for the calls this project makes and no others.
package standin;

import java.lang.reflect.Proxy;
import java.time.Instant;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.context.ImmutableContextSet;
import net.luckperms.api.event.EventBus;
import net.luckperms.api.event.EventSubscription;
import net.luckperms.api.model.data.DataMutateResult;
import net.luckperms.api.model.data.NodeMap;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.group.GroupManager;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.NodeBuilder;
import net.luckperms.api.node.NodeBuilderRegistry;
import net.luckperms.api.node.NodeType;
import net.luckperms.api.node.ScopedNode;
import net.luckperms.api.node.types.InheritanceNode;
import net.luckperms.api.track.Track;
import net.luckperms.api.track.TrackManager;

public class LuckPermsStandIn {
    private final Map<UUID, User> users = new ConcurrentHashMap<>();
    private final Map<String, Group> groups = new ConcurrentHashMap<>();
    private final Map<String, Track> tracks = new ConcurrentHashMap<>();
    private final LuckPerms api;

    public LuckPermsStandIn() {
        // saveUser, like saveGroup and saveTrack below, completes at once and stores nothing in
        // this stub, unlike LuckPerms, which writes the data to its storage.
        UserManager userManager = proxy(UserManager.class, Map.of(
                "getUser", args -> users.get(args[0]),
                "loadUser", args -> CompletableFuture.completedFuture(
                        users.computeIfAbsent((UUID) args[0], uuid -> user(uuid, uuid.toString()))),
                "saveUser", args -> CompletableFuture.completedFuture(null),
                "getLoadedUsers", args -> new HashSet<>(users.values())));
        GroupManager groupManager = proxy(GroupManager.class, Map.of(
                "getGroup", args -> groups.get(args[0]),
                "createAndLoadGroup", args -> CompletableFuture.completedFuture(
                        groups.computeIfAbsent((String) args[0], this::group)),
                "saveGroup", args -> CompletableFuture.completedFuture(null),
                "deleteGroup", args -> {
                    groups.remove(((Group) args[0]).getName());
                    return CompletableFuture.completedFuture(null);
                },
                "getLoadedGroups", args -> new HashSet<>(groups.values())));
        TrackManager trackManager = proxy(TrackManager.class, Map.of(
                "createAndLoadTrack", args -> CompletableFuture.completedFuture(
                        tracks.computeIfAbsent((String) args[0], LuckPermsStandIn::track)),
                "saveTrack", args -> CompletableFuture.completedFuture(null),
                "deleteTrack", args -> {
                    tracks.remove(((Track) args[0]).getName());
                    return CompletableFuture.completedFuture(null);
                },
                "getLoadedTracks", args -> new HashSet<>(tracks.values())));
        // The event bus accepts subscriptions, but this stub never posts an event, unlike
        // LuckPerms, and its subscription handles answer nothing but equals, hashCode and
        // toString.
        api = proxy(LuckPerms.class, Map.of(
                "getUserManager", args -> userManager,
                "getGroupManager", args -> groupManager,
                "getTrackManager", args -> trackManager,
                "getEventBus", args -> proxy(EventBus.class,
                        Map.of("subscribe", subscribeArgs -> proxy(EventSubscription.class, Map.of()))),
                "getNodeBuilderRegistry", args -> proxy(NodeBuilderRegistry.class,
                        Map.of("forKey", keyArgs -> builder((String) keyArgs[0])))));
        groups.put("default", group("default"));
    }

    public LuckPerms getApi() {
        return api;
    }

    /** Loads the user of a player who joins, as LuckPerms does at login. */
    public void join(UUID uuid, String name) {
        users.computeIfAbsent(uuid, id -> user(id, name));
    }

    private User user(UUID uuid, String name) {
        CopyOnWriteArrayList<Node> nodes = new CopyOnWriteArrayList<>(List.of(builder("group.default").build()));
        Map<String, Function<Object[], Object>> answers = holder(name, nodes);
        String[] primaryGroup = {"default"};
        answers.put("getUniqueId", args -> uuid);
        answers.put("getPrimaryGroup", args -> primaryGroup[0]);
        answers.put("setPrimaryGroup", args -> {
            primaryGroup[0] = (String) args[0];
            return DataMutateResult.SUCCESS;
        });
        return proxy(User.class, answers);
    }

    private Group group(String name) {
        CopyOnWriteArrayList<Node> nodes = new CopyOnWriteArrayList<>();
        Map<String, Function<Object[], Object>> answers = holder(name, nodes);
        answers.put("getName", args -> name);
        // In this stub the display name is always null, even with a display-name node, whereas
        // LuckPerms gives the name such a node sets.
        answers.put("getDisplayName", args -> null);
        answers.put("getWeight", args -> nodes.stream().map(Node::getKey).filter(key -> key.startsWith("weight."))
                .mapToInt(key -> Integer.parseInt(key.substring("weight.".length()))).findFirst());
        return proxy(Group.class, answers);
    }

    /** What users and groups answer alike: their nodes (all, or those of a type), no node twice. */
    private Map<String, Function<Object[], Object>> holder(String name, CopyOnWriteArrayList<Node> nodes) {
        NodeMap data = proxy(NodeMap.class, Map.of(
                "add", args -> nodes.addIfAbsent((Node) args[0]) ? DataMutateResult.SUCCESS : DataMutateResult.FAIL_ALREADY_HAS,
                "clear", args -> {
                    nodes.clear();
                    return null;
                }));
        Map<String, Function<Object[], Object>> answers = new HashMap<>();
        answers.put("getFriendlyName", args -> name);
        answers.put("data", args -> data);
        answers.put("getNodes", args -> args == null ? List.copyOf(nodes)
                : nodes.stream().filter(((NodeType<?>) args[0])::matches).collect(Collectors.toList()));
        return answers;
    }

    private static Track track(String name) {
        CopyOnWriteArrayList<String> groupNames = new CopyOnWriteArrayList<>();
        return proxy(Track.class, Map.of(
                "getName", args -> name,
                "getGroups", args -> List.copyOf(groupNames),
                "appendGroup", args -> groupNames.addIfAbsent(((Group) args[0]).getName()) ? DataMutateResult.SUCCESS
                        : DataMutateResult.FAIL_ALREADY_HAS));
    }

    /** The builder that Node.builder(key) gives: value, expiry (epoch seconds) and contexts may be set before build. */
    private static NodeBuilder<?, ?> builder(String key) {
        boolean[] value = {true};
        long[] expiry = {0};
        Map<String, Set<String>> contexts = new TreeMap<>();
        NodeBuilder<?, ?>[] self = new NodeBuilder<?, ?>[1];
        self[0] = proxy(NodeBuilder.class, Map.of(
                "value", args -> {
                    value[0] = (Boolean) args[0];
                    return self[0];
                },
                "expiry", args -> {
                    expiry[0] = (Long) args[0];
                    return self[0];
                },
                "withContext", args -> {
                    contexts.computeIfAbsent((String) args[0], k -> new TreeSet<>()).add((String) args[1]);
                    return self[0];
                },
                "build", args -> node(key, value[0], expiry[0], contexts)));
        return self[0];
    }

    /** A node, equal to another of the same key, value, expiry and contexts; group.<name> keys give inheritance nodes. */
    private static Node node(String key, boolean value, long expiry, Map<String, Set<String>> contexts) {
        String id = key + "=" + value + (expiry > 0 ? " until " + expiry : "") + (contexts.isEmpty() ? "" : " " + contexts);
        Class<? extends Node> type = key.startsWith("group.") ? InheritanceNode.class : ScopedNode.class;
        return proxy(type, Map.<String, Function<Object[], Object>>of(
                "getKey", args -> key,
                "getGroupName", args -> key.substring("group.".length()),
                "getValue", args -> value,
                "hasExpiry", args -> expiry > 0,
                "getExpiry", args -> expiry > 0 ? Instant.ofEpochSecond(expiry) : null,
                "getContexts", args -> proxy(ImmutableContextSet.class,
                        Map.of("toMap", mapArgs -> contexts, "isEmpty", emptyArgs -> contexts.isEmpty())),
                "equals", args -> args[0] instanceof Node && id.equals(args[0].toString()),
                "hashCode", args -> id.hashCode(),
                "toString", args -> id));
    }

    /** An instance of the interface that answers the named methods (and equals, hashCode, toString) and no others. */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Map<String, Function<Object[], Object>> answers) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
            Function<Object[], Object> answer = answers.get(method.getName());
            if (answer != null) {
                return answer.apply(args);
            }
            switch (method.getName()) {
                case "equals":
                    return self == args[0];
                case "hashCode":
                    return System.identityHashCode(self);
                case "toString":
                    return type.getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(self));
                default:
                    // Any method not answered above throws in this stub, whereas LuckPerms
                    // implements every method of these interfaces.
                    throw new UnsupportedOperationException(type.getName() + "." + method.getName()
                            + " is not part of the LuckPerms stand-in");
            }
        });
    }
}
