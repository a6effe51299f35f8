/*
 * Handles /bungeecordwhitelist (alias /bw), checking its first argument and passing the rest to a
 * subcommand. Subcommands check the argument count and that the server exists before they change
 * the config through the plugin's store. Replies come from configurable templates whose %player%,
 * %server%, %val% and %pages% placeholders are filled in here.
 */
package me.torvera.bungeecordwhitelist.commands;

import me.torvera.bungeecordwhitelist.BungeeCordWhitelist;
import me.torvera.bungeecordwhitelist.utils.Pagination;
import me.torvera.bungeecordwhitelist.utils.Utils;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.plugin.Command;

public class BCWCommand extends Command {

	private BungeeCordWhitelist bcw;

	public BCWCommand(BungeeCordWhitelist bcw) {
		// The second argument is the permission a sender needs before execute is called.
		super("bungeecordwhitelist", "bungeecordwhitelist.use", "bw");
		this.bcw = bcw;
	}

	@Override
	public void execute(CommandSender sender, String[] args) {
		if (args.length > 0) {
			// Lowercased so "ADD" and "add" match. Any unknown word falls through to help, as does
			// a call with no arguments.
			switch(args[0].toLowerCase()) {
				case "add":
					addPlayer(sender, args);
					break;
				case "remove":
					removePlayer(sender, args);
					break;
				case "enable":
				// Both words lead to one method, which reads args[0] again to decide the state.
				case "disable":
					setStateOfServer(sender, args);
					break;
				case "reload":
					bcw.getConfig().reloadConfig();
					Utils.sendMessage(sender, "&aWhitelist config reloaded!");
					break;
				case "list":
					list(sender, args);
					break;
				case "help":
				case "?":
				default:
					help(sender);
			}
		} else help(sender);
	}

	private void addPlayer(CommandSender sender, String[] args) {
		// Needs the verb, a player and a server, for example "/bw add Steve lobby".
		if (args.length < 3) {
			Utils.sendMessage(sender, "&cUsage: /bw add <playername> <server>");
			return;
		}

		String playerName = args[1];
		String serverName = args[2];

		// isServer also accepts "global", so players can be added to the global list that is
		// checked on every server.
		if (!bcw.getConfig().isServer(serverName)) {
			Utils.sendMessage(sender, bcw.getConfig().getServerIsIncorrectMessage().replace("%server%", serverName));
			return;
		}

		// A false result means the lowercased name was already listed for that server.
		if (!bcw.getConfig().addPlayer(playerName, serverName)) {
			Utils.sendMessage(sender, bcw.getConfig().getPlayerAlreadyExistsMessage().replace("%player%", playerName).replace("%server%", serverName));
			return;
		}

		Utils.sendMessage(sender, bcw.getConfig().getPlayerAddedMessage().replace("%player%", playerName).replace("%server%", serverName));
	}

	private void removePlayer(CommandSender sender, String[] args) {
		if (args.length < 3) {
			Utils.sendMessage(sender, "&cUsage: /bw remove <playername> <server>");
			return;
		}

		String playerName = args[1];
		String serverName = args[2];

		if (!bcw.getConfig().isServer(serverName)) {
			Utils.sendMessage(sender, bcw.getConfig().getServerIsIncorrectMessage().replace("%server%", serverName));
			return;
		}

		// A false result means the name was not in that server's list.
		if (!bcw.getConfig().removePlayer(playerName, serverName)) {
			Utils.sendMessage(sender, bcw.getConfig().getPlayerDoesNotExistMessage().replace("%player%", playerName).replace("%server%", serverName));
			return;
		}

		Utils.sendMessage(sender, bcw.getConfig().getPlayerRemovedMessage().replace("%player%", playerName).replace("%server%", serverName));
	}

	private void setStateOfServer(CommandSender sender, String[] args) {
		if (args.length < 2) {
			Utils.sendMessage(sender, "&cUsage: /bw <enable|disable> <server>");
			return;
		}

		// args[0] is the verb itself and args[1] is the server, so "/bw enable lobby" sets
		// whitelist.lobby.enabled to true.
		String state = args[0];
		String server = args[1];

		if (!bcw.getConfig().isServer(server)) {
			Utils.sendMessage(sender, bcw.getConfig().getServerIsIncorrectMessage().replace("%server%", server));
			return;
		}

		if (state.equalsIgnoreCase("enable")) {
			bcw.getConfig().setEnabled(true, server);
			Utils.sendMessage(sender, bcw.getConfig().getWhitelistEnabledMessage().replace( "%server%", server));
		}
		else if (state.equalsIgnoreCase("disable")) {
			bcw.getConfig().setEnabled(false, server);
			Utils.sendMessage(sender, bcw.getConfig().getWhitelistDisabledMessage().replace( "%server%", server));
		}
		else Utils.sendMessage(sender, "&cUsage: /bw <enable|disable> <server>");
	}

	private void list(CommandSender sender, String[] args) {
		// Default page if none is given or the given one is not numeric.
		int page = 1;
		if (args.length < 2) {
			Utils.sendMessage(sender, "&cUsage: /bw list <servers|players>");
			return;
		}

		String val = args[1];

		// A non-numeric third argument is ignored, so "/bw list players abc" shows page 1.
		if (args.length >= 3) if (Utils.isNumber(args[2])) page = Integer.parseInt(args[2]);

		Pagination p;

		if (val.equalsIgnoreCase("servers")) {
			if (bcw.getConfig().getWhitelistedServers().isEmpty()) {
				Utils.sendMessage(sender, "&cNo servers whitelisted!");
				return;
			}

			p = new Pagination(bcw.getConfig().getWhitelistedServers());

			for (String server : p.getListFromPage(page)) {
				// Passing false reports only the server's own flag, not whether the global
				// whitelist is also on.
				Utils.sendMessage(sender, "&6" + server + " &7- " + (bcw.getConfig().isServerWhitelisted(false, server) ? "&atrue" : "&cfalse"));
			}
		} else if (val.equalsIgnoreCase("players")) {

			if (bcw.getConfig().getWhitelistedPlayers().isEmpty()) {
				Utils.sendMessage(sender, "&cNo players are whitelisted!");
				return;
			}

			p = new Pagination(bcw.getConfig().getWhitelistedPlayers());

			for (String player : p.getListFromPage(page)) {
				StringBuilder builder = new StringBuilder();
				// Lists every server node whose players list holds this name, the global node
				// included.
				for (String server : bcw.getConfig().getServerPlayerIsWhitelistedOn(player)) {
					builder.append(Utils.getColor("&a" + server)).append("&f, ");
				}
				// Removes the trailing "&f, " separator, which is four characters, so "lobby, hub,
				// " ends as "lobby, hub".
				builder.delete(builder.length() - 4, builder.length());
				Utils.sendMessage(sender, "&6" + player + " &7- " + builder.toString());
			}
		} else {
			Utils.sendMessage(sender, "&cUsage: /bw list <servers|players> optional:<number>");
			return;
		}

		// The hint is shown only when more pages follow the one displayed.
		if (!p.isLastPage(page)) Utils.sendMessage(sender, bcw.getConfig().getPageMessage().replace("%val%", val).replace("%pages%", String.valueOf(p.getTotalPages())));
	}

	private void help(CommandSender sender) {
		Utils.sendMessage(sender, "&c/bw <add|remove> <playername> <server> &7- Adds or removes a player from a server.");
		Utils.sendMessage(sender, "&c/bw <enable|disable> <server> &7- Enables or disables the whitelist on the server.");
		Utils.sendMessage(sender, "&c/bw list <servers|players> optional:<number> &7- Lists all of the servers or players that's whitelisted.");
	}
}
