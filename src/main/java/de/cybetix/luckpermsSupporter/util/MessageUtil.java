package de.cybetix.luckpermsSupporter.util;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Utility class for sending formatted messages to players and console.
 * Supports both MiniMessage and legacy color codes.
 */
public class MessageUtil {
    private static final MiniMessage MINI_MESSAGE = MiniMessage.miniMessage();
    private static final LegacyComponentSerializer LEGACY_SERIALIZER = LegacyComponentSerializer.legacyAmpersand();
    
    private static JavaPlugin plugin;
    /**
     * Default prefix, used until init finds message-prefix set in config. It is MiniMessage text
     * and ends with <reset> so its colours stop before the message.
     */
    private static String prefix = "<dark_gray>[<aqua>LPS<dark_gray>] <reset>";
    private static boolean useMiniMessage = true;

    /**
     * Initialize the message utility with the plugin instance.
     * Loads the prefix and the MiniMessage setting from config.
     */
    public static void init(final JavaPlugin pluginInstance) {
        plugin = pluginInstance;
        // isSet keeps the defaults when a key is absent. The config is read only here, so later
        // config changes need another init or the setters.
        if (plugin.getConfig().isSet("message-prefix")) {
            prefix = plugin.getConfig().getString("message-prefix");
        }
        if (plugin.getConfig().isSet("use-minimessage")) {
            useMiniMessage = plugin.getConfig().getBoolean("use-minimessage");
        }
    }

    /**
     * Get the current message prefix.
     */
    public static String getPrefix() {
        return prefix;
    }

    public static void setPrefix(final String newPrefix) {
        prefix = newPrefix;
    }
    /**
     * Input is parsed as MiniMessage in both modes. With MiniMessage off, the result is written as
     * '&' text and read back, so '&' codes in the input also take effect.
     */
    private static Component parse(final String message) {
        if (useMiniMessage) {
            return MINI_MESSAGE.deserialize(message);
        }
        // The messages' own MiniMessage tags become legacy codes beside those of the configured text
        return LEGACY_SERIALIZER.deserialize(LEGACY_SERIALIZER.serialize(MINI_MESSAGE.deserialize(message)));
    }

    /**
     * Send a message to a command sender with the configured prefix.
     * Supports MiniMessage format.
     */
    public static void send(final CommandSender sender, final String message) {
        // The prefix is joined before parsing, so a tag left open in a custom prefix carries on
        // into the message.
        sender.sendMessage(parse(prefix + message));
    }

    /**
     * Send a success message with green color.
     */
    public static void success(final CommandSender sender, final String message) {
        send(sender, "<green>" + message + "</green>");
    }

    /**
     * Send an error message with red color.
     */
    public static void error(final CommandSender sender, final String message) {
        send(sender, "<red>" + message + "</red>");
    }

    /**
     * Send an info message with gold color.
     */
    public static void info(final CommandSender sender, final String message) {
        send(sender, "<gold>" + message + "</gold>");
    }

    /**
     * Send a warning message in red and bold.
     */
    public static void warning(final CommandSender sender, final String message) {
        send(sender, "<red><bold>" + message + "</bold></red>");
    }

    /**
     * Send a debug message with dark gray color.
     */
    public static void debug(final CommandSender sender, final String message) {
        send(sender, "<dark_gray>" + message + "</dark_gray>");
    }

    /**
     * Send a raw message without prefix but still supporting MiniMessage.
     */
    public static void raw(final CommandSender sender, final String message) {
        sender.sendMessage(parse(message));
    }

    /**
     * Send an advanced message with hover and click events.
     */
    public static void sendAdvanced(final Player player, final String message, final String hoverText, final String clickCommand) {
        // Only the visible text gets the prefix. Hover text is parsed on its own, and a null hover
        // or click argument leaves that event off.
        Component component = parse(prefix + message);
        if (hoverText != null) {
            component = component.hoverEvent(HoverEvent.showText(parse(hoverText)));
        }
        if (clickCommand != null) {
            component = component.clickEvent(ClickEvent.runCommand(clickCommand));
        }
        player.sendMessage(component);
    }

    /**
     * Translate '&' color codes into legacy section-sign color codes.
     */
    public static String colorize(final String input) {
        // Null gives an empty string instead of an exception. The result is section-sign text, not
        // a Component, and does not go through parse.
        if (input == null) {
            return "";
        }
        // Support for legacy color codes
        return ChatColor.translateAlternateColorCodes('&', input);
    }

    public static boolean isMiniMessageEnabled() {
        return useMiniMessage;
    }

    /**
     * The settings are static, so this switches the parse mode for every later message from any
     * caller.
     */
    public static void setMiniMessageEnabled(final boolean enabled) {
        useMiniMessage = enabled;
    }
}
