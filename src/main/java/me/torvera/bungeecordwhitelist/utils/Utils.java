/*
 * Static helpers that translate '&' colour codes, check for digit-only strings and send
 * colour-translated chat messages to a command sender.
 */
package me.torvera.bungeecordwhitelist.utils;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;

public class Utils {

    public static String getColor(String s) {
        return ChatColor.translateAlternateColorCodes('&', s);
    }

    public static boolean isNumber(String s) {
        // The whole string must be one or more digits, so "" and "-5" return false.
        return s.matches("\\d+");
    }

    public static void sendMessage(CommandSender sender, String message) {
        sender.sendMessage(new TextComponent(getColor(message)));
    }

}
