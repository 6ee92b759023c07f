// Stand-in for the LuckPerms plugin: users, groups and tracks held in memory, answered on the real
// net.luckperms.api interfaces through java.lang.reflect.Proxy, for the calls this project makes and no others.
package standin;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.luckperms.api.LuckPerms;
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
import net.luckperms.api.node.ScopedNode;
import net.luckperms.api.query.QueryOptions;
import net.luckperms.api.query.QueryOptionsRegistry;
import net.luckperms.api.track.Track;
import net.luckperms.api.track.TrackManager;

public class LuckPermsStandIn {
    private final Map<UUID, User> users = new ConcurrentHashMap<>();
    private final Map<String, Group> groups = new ConcurrentHashMap<>();
    private final Map<String, Track> tracks = new ConcurrentHashMap<>();
    private final LuckPerms api;

    public LuckPermsStandIn() {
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
        api = proxy(LuckPerms.class, Map.of(
                "getUserManager", args -> userManager,
                "getGroupManager", args -> groupManager,
                "getTrackManager", args -> trackManager,
                "getEventBus", args -> proxy(EventBus.class,
                        Map.of("subscribe", subscribeArgs -> proxy(EventSubscription.class, Map.of()))),
                "getNodeBuilderRegistry", args -> proxy(NodeBuilderRegistry.class,
                        Map.of("forKey", keyArgs -> proxy(NodeBuilder.class,
                                Map.of("build", buildArgs -> node((String) keyArgs[0]))))),
                "getQueryOptionsRegistry", args -> proxy(QueryOptionsRegistry.class,
                        Map.of("defaultContextualOptions", optionArgs -> proxy(QueryOptions.class, Map.of())))));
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
        CopyOnWriteArrayList<Node> nodes = new CopyOnWriteArrayList<>(List.of(node("group.default")));
        Map<String, Function<Object[], Object>> answers = holder(name, nodes);
        answers.put("getUniqueId", args -> uuid);
        answers.put("getPrimaryGroup", args -> "default");
        return proxy(User.class, answers);
    }

    private Group group(String name) {
        CopyOnWriteArrayList<Node> nodes = new CopyOnWriteArrayList<>();
        Map<String, Function<Object[], Object>> answers = holder(name, nodes);
        answers.put("getName", args -> name);
        answers.put("getDisplayName", args -> null);
        answers.put("getWeight", args -> nodes.stream().map(Node::getKey).filter(key -> key.startsWith("weight."))
                .mapToInt(key -> Integer.parseInt(key.substring("weight.".length()))).findFirst());
        return proxy(Group.class, answers);
    }

    /** What users and groups answer alike: their nodes, no key twice, and the loaded groups they inherit. */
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
        answers.put("getNodes", args -> List.copyOf(nodes));
        answers.put("getInheritedGroups", args -> nodes.stream().map(Node::getKey)
                .filter(key -> key.startsWith("group.")).map(key -> groups.get(key.substring("group.".length())))
                .filter(Objects::nonNull).collect(Collectors.toList()));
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

    private static Node node(String key) {
        return proxy(ScopedNode.class, Map.of(
                "getKey", args -> key,
                "equals", args -> args[0] instanceof Node && key.equals(((Node) args[0]).getKey()),
                "hashCode", args -> key.hashCode(),
                "toString", args -> key));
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
                    throw new UnsupportedOperationException(type.getName() + "." + method.getName()
                            + " is not part of the LuckPerms stand-in");
            }
        });
    }
}
