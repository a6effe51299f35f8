/*
 * Stand-in for the BungeeCord proxy, which is not served here and would need real Minecraft clients.
 * It does the host's part and no more: loads the plug-in jars of a plugins folder through BungeeCord's
 * own PluginManager, dispatches typed console commands and fires ServerConnectEvent for stand-in players.
 * The host types are Mockito mocks, given behaviour only where the plug-in and the PluginManager call them.
 */
package proxy;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.logging.Logger;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.ServerConnectEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;

public class StandInProxy {

	public final PluginManager plugins;
	private final CommandSender console = mock(CommandSender.class);
	private final PrintStream out;
	private final Map<String, ServerInfo> servers = new LinkedHashMap<>();
	private final Map<String, ProxiedPlayer> players = new HashMap<>();
	private final Map<String, Server> playerServers = new HashMap<>();

	public StandInProxy(File pluginsFolder, PrintStream out, String... serverNames) {
		this.out = out;
		for (String name : serverNames) {
			ServerInfo info = mock(ServerInfo.class);
			when(info.getName()).thenReturn(name);
			servers.put(name, info);
		}
		ProxyServer proxy = mock(ProxyServer.class);
		when(proxy.getServers()).thenReturn(servers);
		when(proxy.getServerInfo(anyString())).thenAnswer(call -> servers.get(call.getArgument(0)));
		when(proxy.getPluginsFolder()).thenReturn(pluginsFolder);
		when(proxy.getLogger()).thenReturn(Logger.getLogger("StandInProxy"));
		when(proxy.getConfig()).thenReturn(mock(ProxyConfig.class));
		when(proxy.getConsole()).thenReturn(console);
		when(console.hasPermission(anyString())).thenReturn(true);
		printMessages(console, "");
		plugins = new PluginManager(proxy);
		when(proxy.getPluginManager()).thenReturn(plugins);
		if (ProxyServer.getInstance() == null) ProxyServer.setInstance(proxy);
		plugins.detectPlugins(pluginsFolder);
		plugins.loadPlugins();
		plugins.enablePlugins();
	}

	public ProxiedPlayer player(String name) {
		return players.computeIfAbsent(name, n -> {
			ProxiedPlayer player = mock(ProxiedPlayer.class);
			when(player.getName()).thenReturn(n);
			when(player.getServer()).thenAnswer(call -> playerServers.get(n));
			printMessages(player, n + " <- ");
			// Only disconnect(BaseComponent) is answered; a kick through another overload does
			// nothing on this mock, whereas BungeeCord ends the player's connection.
			doAnswer(call -> {
				out.println(n + " kicked: " + plain(call.getArgument(0)));
				players.remove(n);
				playerServers.remove(n);
				return null;
			}).when(player).disconnect(any(BaseComponent.class));
			return player;
		});
	}

	public void connect(String name, String server) {
		ServerInfo target = servers.get(server);
		if (target == null) {
			out.println("No server " + server);
			return;
		}
		ProxiedPlayer player = player(name);
		ServerConnectEvent.Reason reason = player.getServer() == null ? ServerConnectEvent.Reason.JOIN_PROXY : ServerConnectEvent.Reason.COMMAND;
		ServerConnectEvent event = plugins.callEvent(new ServerConnectEvent(player, target, reason, null));
		if (event.isCancelled()) return;
		Server connection = mock(Server.class);
		when(connection.getInfo()).thenReturn(event.getTarget());
		playerServers.put(name, connection);
		out.println(name + " connected to " + event.getTarget().getName());
	}

	public void line(String line) {
		String[] words = line.trim().split(" ");
		if (words[0].equals("connect") && words.length == 3) connect(words[1], words[2]);
		else plugins.dispatchCommand(console, line.trim().replaceFirst("^/", ""));
	}

	public void stop() {
		for (Plugin plugin : plugins.getPlugins()) plugin.onDisable();
	}

	private void printMessages(CommandSender sender, String prefix) {
		// Only sendMessage(BaseComponent) prints; a String message is silently dropped on this
		// mock, unlike BungeeCord, which delivers it as chat.
		doAnswer(call -> {
			out.println(prefix + plain(call.getArgument(0)));
			return null;
		}).when(sender).sendMessage(any(BaseComponent.class));
	}

	private static String plain(BaseComponent message) {
		return ChatColor.stripColor(message.toPlainText());
	}

	public static void main(String[] args) {
		StandInProxy proxy = new StandInProxy(new File(args[0]), System.out, Arrays.copyOfRange(args, 1, args.length));
		Scanner in = new Scanner(System.in);
		while (in.hasNextLine()) proxy.line(in.nextLine());
		proxy.stop();
	}
}
