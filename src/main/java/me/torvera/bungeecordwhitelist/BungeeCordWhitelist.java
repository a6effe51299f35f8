/*
 * Plugin entry point. On enable it builds the YAML-backed whitelist store over whitelist.yml in
 * the plugin's data folder, then registers the command and player listener. Both receive this
 * plugin and reach the store through getConfig on each use.
 */
package me.torvera.bungeecordwhitelist;

import java.io.File;

import me.torvera.bungeecordwhitelist.commands.BCWCommand;
import me.torvera.bungeecordwhitelist.config.Config;
import me.torvera.bungeecordwhitelist.config.IConfig;
import me.torvera.bungeecordwhitelist.events.PlayerEvents;
import me.torvera.bungeecordwhitelist.utils.Utils;

import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.plugin.Plugin;

public class BungeeCordWhitelist extends Plugin {

	/**
	 * Static, so every instance shares one store, and onDisable resets it to null.
	 */
	private static IConfig config;

	@Override
	public void onEnable() {
		// Built before the command and listener are registered, so neither handler can run against
		// a null store.
		config = new Config(this, new File(getDataFolder(), "whitelist.yml"));
		getProxy().getPluginManager().registerCommand(this, new BCWCommand(this));
		getProxy().getPluginManager().registerListener(this, new PlayerEvents(this));
		getProxy().getConsole().sendMessage(new TextComponent(Utils.getColor("&aBungeeCordWhitelist has been enabled! Version: " + getDescription().getVersion())));
	}

	@Override
	public void onDisable() {
		config = null;
		getProxy().getConsole().sendMessage(new TextComponent(Utils.getColor("&cBungeeCordWhitelist has been disabled! Version: " + getDescription().getVersion())));
	}

    /**
     * Returns null before onEnable and after onDisable.
     */
    public IConfig getConfig() {
        return config;
    }
}
