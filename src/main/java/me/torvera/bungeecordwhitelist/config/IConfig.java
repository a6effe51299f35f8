/*
 * Contract between the plugin's handlers and the whitelist store: server validation, per-server
 * and global player lists, per-server whitelist flags, message templates and fallback settings.
 * Config is its one implementation here.
 */
package me.torvera.bungeecordwhitelist.config;

import java.util.ArrayList;

public interface IConfig {

	void setEnabled(boolean state, String server);
	boolean isServer(String server);
	
	/**
	 * Both return whether the list changed, which callers use to choose the success or failure
	 * message.
	 */
	boolean addPlayer(String name, String server);
	boolean removePlayer(String name, String server);
	boolean containsPlayer(String name, String server);
	
	/**
	 * global selects whether the global flag also counts toward the result.
	 */
	boolean isServerWhitelisted(boolean global, String server);
	
	ArrayList<String> getServerPlayerIsWhitelistedOn(String name);
	ArrayList<String> getWhitelistedPlayers();
	ArrayList<String> getWhitelistedServers();
	
	String getKickMessage();
	String getPlayerAddedMessage();
	String getPlayerAlreadyExistsMessage();
	String getPlayerRemovedMessage();
	String getPlayerDoesNotExistMessage();
	String getPageMessage();
	String getWhitelistEnabledMessage();
	String getWhitelistDisabledMessage();
	String getServerIsIncorrectMessage();

	boolean isFallbackEnabled();
	String getFallbackServer();
	
	void reloadConfig();
}
