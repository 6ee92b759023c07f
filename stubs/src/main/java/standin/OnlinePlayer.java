// Part of the stand-in server: a player online, with the UUID an offline-mode server gives the name.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.entity.Player;

public class OnlinePlayer extends Sender implements Player {
    private final UUID uuid;

    public OnlinePlayer(String name) {
        super(name);
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }
}
