/*
 * Stores whitelist state in a YAML file through BungeeCord's configuration API. Message templates
 * and fallback settings sit under top-level "global." keys, named by Paths. Per-server state sits
 * under "whitelist.<server>", with an "enabled" flag and a "players" list. Server keys and player
 * names are lowercased on write and on lookup. Each change is written back to the file at once.
 */
package me.torvera.bungeecordwhitelist.config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.torvera.bungeecordwhitelist.BungeeCordWhitelist;

import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class Config implements IConfig {

	private BungeeCordWhitelist bcw;
	private File file;
	/**
	 * In-memory copy of the file. reloadConfig replaces it and every query reads from it.
	 */
	private Configuration config;
	
	public Config(BungeeCordWhitelist bcw, File file) {
		this.bcw = bcw;
		this.file = file;
		
		// The folder must exist before createNewFile can make whitelist.yml inside it.
		if (!bcw.getDataFolder().exists()) bcw.getDataFolder().mkdir();
			
		try {
			if (!file.exists()) file.createNewFile();
			config = provider().load(file);
		} catch (Exception e) {e.printStackTrace();}

		// setConfig writes only missing keys, so messages an admin has edited survive a restart.
		setConfig(Paths.KICK_MESSAGE.toString(), "&cYou are not whitelisted on this server!");
		setConfig(Paths.FALLBACK_BOOL.toString(), false);
		setConfig(Paths.FALLBACK_SERVER.toString(), "lobby");
		
		setConfig(Paths.PLAYER_ADDED.toString(), "&a%player% has been added to the %server% whitelist!");
		setConfig(Paths.PLAYER_ALREADY_EXISTS.toString(), "&c%player% already exists in the %server% whitelist!");
		setConfig(Paths.PLAYER_REMOVED.toString(), "&a%player% has been removed from the %server% whitelist!");
		setConfig(Paths.PLAYER_DOES_NOT_EXIST.toString(), "&c%player% does not exist in the %server% whitelist!");
		
		setConfig(Paths.MORE_PAGES.toString(), "&aUse &l/bw list %val% <number> &ato view more! Page count: %pages%");
		
		setConfig(Paths.SERVER_WHITELIST_ENABLED.toString(), "&a%server% whitelist has been enabled!");
		setConfig(Paths.SERVER_WHITELIST_DISABLED.toString(), "&c%server% whitelist has been disabled!");
		setConfig(Paths.SERVER_IS_INCORRECT.toString(), "&c%server% does not exist! Check your BungeeCord config to view your servers.");
		//Setup the global part of our whitelist
		setConfig("whitelist.global.enabled", false);
		// Writes the defaults so a new file shows every editable key.
		saveConfig();
	}
	
	@Override
	public void setEnabled(boolean state, String server) {
		// Creates the server node if absent, which adds the server to getWhitelistedServers.
		config.set("whitelist." + server.toLowerCase() + ".enabled", state);
		saveConfig();
	}
	
	@Override
	public boolean isServer(String server) {
		// "global" is always valid because it is a section in this file, not a proxy server.
		if (server.equalsIgnoreCase("global")) return true;
		for (ServerInfo servers : bcw.getProxy().getServers().values()) {
			if (servers.getName().equalsIgnoreCase(server)) return true;
		}
		return false;
	}

	@Override
	public boolean addPlayer(String name, String server) {
		//When the player is added, for the first time, add the server node.
		checkEnabled(server);
		
		List<String> names = new ArrayList<>();
		// Copied into a new list so the list can be edited before it is stored again with set.
		names.addAll(config.getStringList("whitelist." + server.toLowerCase() + ".players"));
		// Stored lowercased, so adding "Steve" and then "steve" is a duplicate and returns false.
		if (!names.contains(name.toLowerCase())) {
			names.add(name.toLowerCase());
			config.set("whitelist." + server.toLowerCase() + ".players", names);
			saveConfig();
			return true;
		}
		return false;
	}

	@Override
	public boolean removePlayer(String name, String server) {
		//Add the server node if it does not exist yet.
		checkEnabled(server);
		
		List<String> names = new ArrayList<>();
		names.addAll(config.getStringList("whitelist." + server.toLowerCase() + ".players"));
		if (names.contains(name.toLowerCase())) {
			names.remove(name.toLowerCase());
			config.set("whitelist." + server.toLowerCase() + ".players", names);
			saveConfig();
			return true;
		}
		return false;
	}

	@Override
	public boolean containsPlayer(String name, String server) {
		List<String> names = new ArrayList<>();
		names.addAll(config.getStringList("whitelist.global.players"));
		// Global players pass on every server. For example, "steve" in whitelist.global.players
		// passes on lobby even if lobby's own list is empty.
		names.addAll(config.getStringList("whitelist." + server.toLowerCase() + ".players"));
		return names.contains(name.toLowerCase());
	}

	@Override
	public boolean isServerWhitelisted(boolean global, String server) {
		// With global true, either flag turns checking on: the global flag on and lobby's flag off
		// still counts lobby as whitelisted. Missing flags read as false.
		if (global) return config.getBoolean("whitelist.global.enabled", false) || config.getBoolean("whitelist." + server.toLowerCase() + ".enabled", false);
		else return config.getBoolean("whitelist." + server.toLowerCase() + ".enabled", false);
	}

	@Override
	public ArrayList<String> getServerPlayerIsWhitelistedOn(String name) {
		ArrayList<String> servers = new ArrayList<>();
		// Iterates the direct child keys of "whitelist", which are the server nodes created by
		// checkEnabled, setEnabled and the constructor.
		for (String server : config.getSection("whitelist").getKeys()) {
			if (config.getStringList("whitelist." + server.toLowerCase() + ".players").contains(name.toLowerCase())) if (!servers.contains(server.toLowerCase())) servers.add(server.toLowerCase());
		}
		return servers;
	}

	@Override
	public ArrayList<String> getWhitelistedPlayers() {
		ArrayList<String> names = new ArrayList<>();
		for (String servers : config.getSection("whitelist").getKeys()) {
			for (String players : config.getStringList("whitelist." + servers.toLowerCase() + ".players")) {
				// The same name listed on several servers is returned once.
				if (!names.contains(players.toLowerCase())) names.add(players.toLowerCase());
			}
		}
		return names;
	}

	@Override
	public ArrayList<String> getWhitelistedServers() {
		ArrayList<String> servers = new ArrayList<>();
		for (String server : config.getSection("whitelist").getKeys()) {
			// Puts "global" at index 0 so it heads the paginated server list.
			if (server.equalsIgnoreCase("global")) servers.add(0, server);
			else servers.add(server);
		}
		return servers;
	}

	@Override
	public String getKickMessage() {
		return getMessage(Paths.KICK_MESSAGE);
	}

	@Override
	public String getPlayerAddedMessage() {
		return getMessage(Paths.PLAYER_ADDED);
	}

	@Override
	public String getPlayerAlreadyExistsMessage() {
		return getMessage(Paths.PLAYER_ALREADY_EXISTS);
	}

	@Override
	public String getPlayerRemovedMessage() {
		return getMessage(Paths.PLAYER_REMOVED);
	}

	@Override
	public String getPlayerDoesNotExistMessage() {
		return getMessage(Paths.PLAYER_DOES_NOT_EXIST);
	}

	@Override
	public String getPageMessage() {
		return getMessage(Paths.MORE_PAGES);
	}

	@Override
	public String getWhitelistEnabledMessage() {
		return getMessage(Paths.SERVER_WHITELIST_ENABLED);
	}

	@Override
	public String getWhitelistDisabledMessage() {
		return getMessage(Paths.SERVER_WHITELIST_DISABLED);
	}

	@Override
	public String getServerIsIncorrectMessage() {
		return getMessage(Paths.SERVER_IS_INCORRECT);
	}

	@Override
	public boolean isFallbackEnabled() {
		// The fallback is used only if it is switched on, names a server isServer accepts, and
		// that server's own whitelist is off.
		return getBoolean(Paths.FALLBACK_BOOL) && isServer(getMessage(Paths.FALLBACK_SERVER)) && !isServerWhitelisted(false, getMessage(Paths.FALLBACK_SERVER));
	}

	@Override
	public String getFallbackServer() {
		return getMessage(Paths.FALLBACK_SERVER);
	}
	
	@Override
	public void reloadConfig() {
		try {
			// Defaults are not applied again, so keys removed from the file stay missing until the
			// next restart.
			config = provider().load(file);
		} catch (Exception e) {e.printStackTrace();}
	}
	
	private void saveConfig() {
		try {
			provider().save(config, file);
		} catch (Exception e) {e.printStackTrace();}
	}
	
	private String getMessage(Paths path) {
		return config.getString(path.toString());
	}

	private boolean getBoolean(Paths path) {
		return config.getBoolean(path.toString(), false);
	}
	
	private void checkEnabled(String server) {
		// Adds the server node with whitelisting off, leaving an existing flag unchanged.
		if (!config.contains("whitelist." + server.toLowerCase() + ".enabled")) config.set("whitelist." + server.toLowerCase() + ".enabled", false);
	}
	
	private void setConfig(String path, Object value) {
		// Existing values are left as they are. Only absent keys get the default.
		if (!config.contains(path)) config.set(path, value);
	}
	
	private ConfigurationProvider provider() {
		return ConfigurationProvider.getProvider(YamlConfiguration.class);
	}

}
