// Stand-in for Paper's CommandSender: an adventure Audience, as on Paper, so sendMessage(Component) works.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSender extends Audience {
    void sendMessage(String message);

    String getName();
}
