// Part of the stand-in server: the console or a player, printing each message it receives as one line of plain text, its name first.
package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;

public class Sender implements CommandSender {
    /** Every message received, as plain text. */
    public final List<String> messages = new CopyOnWriteArrayList<>();
    private final String name;

    public Sender(String name) {
        this.name = name;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println(name + ": " + message);
    }

    @Override
    public void sendMessage(Component message) {
        // Colours and styles are dropped, unlike Paper, which shows them.
        sendMessage(PlainTextComponentSerializer.plainText().serialize(message));
    }

    @Override
    public String getName() {
        return name;
    }
}
