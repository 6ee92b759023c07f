// The stand-in server's start: does the Paper server's part for the plugin jars in <folder>/plugins/, beside the LuckPerms stand-in.
// Usage: java -jar luckpermssupporter-stubs-1.0-server.jar <folder> <player>...
// Reads standard input: "/..." is typed by the first player, a line without "/" by the console,
// a line ending in a tab prints the completions of what precedes it.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import net.luckperms.api.StandInRegistration;

import org.bukkit.Bukkit;
import org.bukkit.Server;

public final class Start {
    private Start() {
    }

    public static void main(String[] args) throws Exception {
        File[] jars = new File(args[0], "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        Arrays.sort(jars);
        Server server = start(new File(args[0]), Arrays.asList(jars), Arrays.copyOfRange(args, 1, args.length));
        Sender console = new Sender("CONSOLE");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            boolean typed = line.startsWith("/");
            Sender sender = typed ? (Sender) Bukkit.getPlayerExact(args[1]) : console;
            String command = typed ? line.substring(1) : line;
            if (command.endsWith("\t")) {
                List<String> completions = server.tabComplete(sender, command.substring(0, command.length() - 1));
                System.out.println(sender.getName() + " <Tab>: " + String.join(", ", completions));
            } else if (!command.isBlank()) {
                server.dispatchCommand(sender, command);
            }
            server.tick();
        }
        server.getPluginManager().disablePlugins();
    }

    /** Registers the LuckPerms stand-in, loads and enables the plugins, then puts the named players online. */
    public static Server start(File folder, List<File> plugins, String... players) throws Exception {
        Server server = new Server(folder);
        Bukkit.setServer(server);
        LuckPermsStandIn luckPerms = new LuckPermsStandIn();
        StandInRegistration.register(luckPerms.getApi());
        for (File plugin : plugins) {
            server.getPluginManager().loadPlugin(plugin);
        }
        server.getPluginManager().enablePlugins();
        for (String name : players) {
            OnlinePlayer player = new OnlinePlayer(name);
            luckPerms.join(player.getUniqueId(), name);
            server.addPlayer(player);
        }
        return server;
    }
}
