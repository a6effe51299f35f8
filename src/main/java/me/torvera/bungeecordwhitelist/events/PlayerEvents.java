package me.torvera.bungeecordwhitelist.events;

import me.torvera.bungeecordwhitelist.BungeeCordWhitelist;
import me.torvera.bungeecordwhitelist.utils.Utils;

import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ServerConnectEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

/**
 * Limits server switches by per-server whitelist. Refusal, redirect and disconnect all show the
 * same kick message.
 */
public class PlayerEvents implements Listener {

    private BungeeCordWhitelist bcw;

    public PlayerEvents(BungeeCordWhitelist bcw) {
        this.bcw = bcw;
    }

    @EventHandler
    public void onServerConnect(ServerConnectEvent event) {
        ProxiedPlayer player = event.getPlayer();
        String server = event.getTarget().getName();

        // Only whitelisted servers are restricted
        if(!bcw.getConfig().isServerWhitelisted(true, server)) return;

        // They are already whitelisted for this server so they have access to it
        if(bcw.getConfig().containsPlayer(player.getName(), server)) return;

        // Condition we check for fallback and if they are trying to access the fallback
        if(bcw.getConfig().isFallbackEnabled()) {
            // Get the fallback server
            ServerInfo fallback = bcw.getProxy().getServerInfo(bcw.getConfig().getFallbackServer());

            // Check if they are already in the fallback server
            if(player.getServer() != null && player.getServer().getInfo() == fallback) {
                // Already on the fallback, so cancelling keeps them there rather than
                // disconnecting them.
                player.sendMessage(new TextComponent(Utils.getColor(bcw.getConfig().getKickMessage())));
                event.setCancelled(true);
                return;
            }

            // If they are not, send them to the fallback server unless it is whitelisted itself.
            if(!bcw.getConfig().isServerWhitelisted(true, bcw.getConfig().getFallbackServer())) {
                // The event stays uncancelled, so the connection goes to the fallback instead. The
                // check above avoids redirecting into another whitelisted server.
                event.setTarget(fallback);
                player.sendMessage(new TextComponent(Utils.getColor(bcw.getConfig().getKickMessage())));
                return;
            }
        }

        // They are not whitelisted, fallback didnt happen meaning we disconnect them from the connection.
        kickPlayer(player);
        // Also cancelled so the proxy does not carry on connecting after the disconnect.
        event.setCancelled(true);
    }

    private void kickPlayer(ProxiedPlayer player) {
        player.disconnect(new TextComponent(Utils.getColor(bcw.getConfig().getKickMessage())));
    }

}
