/*
 * Drives the packaged plug-in end to end. Each test feeds console lines through run, which
 * captures everything the proxy prints, and checks that text plus the whitelist.yml the plug-in
 * writes under the temporary plugins folder. edit changes that file directly, so a test can show
 * that changes made on disk only take effect after bw reload. The tests cover add, remove, enable,
 * disable, list, reload and help, and then connection checks by server, by the global whitelist
 * and through the fallback server.
 */
package me.torvera.bungeecordwhitelist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;
import proxy.StandInProxy;

// Each test starts the built jar on a stand-in proxy with the servers lobby and survival.
class BungeeCordWhitelistTest {

	/**
	 * Each bare or unknown command prints this whole block once, so HELP + HELP means two commands
	 * each printed help.
	 */
	private static final String HELP = """
			/bw <add|remove> <playername> <server> - Adds or removes a player from a server.
			/bw <enable|disable> <server> - Enables or disables the whitelist on the server.
			/bw list <servers|players> optional:<number> - Lists all of the servers or players that's whitelisted.
			""";
	/**
	 * The config stores this with an "&c" colour code; the printed text lacks it because
	 * StandInProxy strips colours.
	 */
	private static final String KICK = "You are not whitelisted on this server!";

	/**
	 * JUnit makes a fresh directory per test, so every test starts with no whitelist.yml and the
	 * plug-in writes its defaults anew.
	 */
	@TempDir
	File plugins;
	/**
	 * Collects all proxy output; the enable message from start lands here before any run resets
	 * it.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private StandInProxy proxy;

	@BeforeEach
	void start() throws IOException {
		// The build must set plugin.jar and plugin.version; without plugin.jar, new File(null)
		// throws NullPointerException.
		File jar = new File(System.getProperty("plugin.jar"));
		Files.copy(jar.toPath(), new File(plugins, jar.getName()).toPath());
		proxy = new StandInProxy(plugins, new PrintStream(out, true), "lobby", "survival");
	}

	private String run(String... lines) {
		// Reset first so the returned text holds only the output of these lines.
		out.reset();
		for (String line : lines) proxy.line(line);
		return out.toString();
	}

	private File file() {
		return new File(plugins, "BungeeCordWhitelist/whitelist.yml");
	}

	private Configuration whitelist() throws IOException {
		return ConfigurationProvider.getProvider(YamlConfiguration.class).load(file());
	}

	/**
	 * Writes the file behind the plug-in's back, so its in-memory copy stays stale until bw
	 * reload.
	 */
	private void edit(String path, Object value) throws IOException {
		Configuration config = whitelist();
		config.set(path, value);
		ConfigurationProvider.getProvider(YamlConfiguration.class).save(config, file());
	}

	@Test
	void enablesWithDefaultsAndDisables() throws IOException {
		String version = System.getProperty("plugin.version");
		// Nothing has reset out yet, so it still holds just the line printed while the plug-in was
		// enabled.
		assertEquals("BungeeCordWhitelist has been enabled! Version: " + version + "\n", out.toString());
		Configuration config = whitelist();
		assertEquals("&c" + KICK, config.getString("global.kick.kickMessage"));
		// The default of true makes a missing key fail the check instead of passing as false.
		assertFalse(config.getBoolean("global.fallback.enabled", true));
		assertEquals("lobby", config.getString("global.fallback.servername"));
		assertEquals("&a%player% has been added to the %server% whitelist!", config.getString("global.success.player_added_to_server"));
		assertFalse(config.getBoolean("whitelist.global.enabled", true));

		// The leading slash is stripped before dispatch, so "/bw" reaches the same command as the
		// bare name.
		assertEquals(HELP + HELP, run("bungeecordwhitelist", "/bw"));

		out.reset();
		// Sent by a mocked player, whose hasPermission answers false by Mockito default; the
		// command prints nothing and saves nothing.
		proxy.plugins.dispatchCommand(proxy.player("Bob"), "bw add Bob lobby");
		assertEquals("", out.toString());
		assertFalse(whitelist().contains("whitelist.lobby"));

		// stop calls onDisable, and out was reset above, so only the disable line is expected.
		proxy.stop();
		assertEquals("BungeeCordWhitelist has been disabled! Version: " + version + "\n", out.toString());
	}

	@Test
	void addsPlayers() throws IOException {
		assertEquals("Steve has been added to the lobby whitelist!\n", run("bw add Steve lobby"));
		// Names are stored in lower case, which is why STEVE counts as a duplicate next.
		assertEquals(List.of("steve"), whitelist().getStringList("whitelist.lobby.players"));
		assertEquals("STEVE already exists in the lobby whitelist!\n", run("bw add STEVE lobby"));
		assertEquals("nether does not exist! Check your BungeeCord config to view your servers.\n", run("bw add Steve nether"));
		assertEquals("Usage: /bw add <playername> <server>\n", run("bw add Steve"));
		// Neither rejected command changed the stored list.
		assertEquals(List.of("steve"), whitelist().getStringList("whitelist.lobby.players"));
	}

	@Test
	void removesPlayers() throws IOException {
		run("bw add Steve lobby", "bw add Alex lobby");
		assertEquals("Steve has been removed from the lobby whitelist!\n", run("bw remove Steve lobby"));
		assertEquals(List.of("alex"), whitelist().getStringList("whitelist.lobby.players"));
		assertEquals("Steve does not exist in the lobby whitelist!\n", run("bw remove Steve lobby"));
		assertEquals("Usage: /bw remove <playername> <server>\n", run("bw remove Steve"));
	}

	@Test
	void enablesAndDisablesWhitelists() throws IOException {
		// global is accepted although it is not one of the proxy's servers.
		assertEquals("survival whitelist has been enabled!\nglobal whitelist has been enabled!\n", run("bw enable survival", "bw enable global"));
		assertTrue(whitelist().getBoolean("whitelist.survival.enabled"));
		assertTrue(whitelist().getBoolean("whitelist.global.enabled"));
		assertEquals("survival whitelist has been disabled!\n", run("bw disable survival"));
		assertFalse(whitelist().getBoolean("whitelist.survival.enabled"));
		assertEquals("nether does not exist! Check your BungeeCord config to view your servers.\nUsage: /bw <enable|disable> <server>\n", run("bw enable nether", "bw disable"));
		// A rejected enable writes no section for the unknown server.
		assertFalse(whitelist().contains("whitelist.nether"));
	}

	@Test
	void reloadPutsChangesOnDiskInForce() throws IOException {
		run("bw enable lobby");
		edit("whitelist.lobby.players", List.of("alex"));
		edit("global.kick.kickMessage", "&cClosed");
		// Before reload the old settings still hold: Alex is unlisted and the default message is
		// used.
		assertEquals("Bob kicked: " + KICK + "\nAlex kicked: " + KICK + "\n", run("connect Bob lobby", "connect Alex lobby"));
		assertEquals("Whitelist config reloaded!\n", run("bw reload"));
		// After reload Alex is admitted, and the stored "&cClosed" prints as "Closed" with its
		// colour code stripped.
		assertEquals("Bob kicked: Closed\nAlex connected to lobby\n", run("connect Bob lobby", "connect Alex lobby"));
	}

	@Test
	void listsServersAndPlayersByPage() {
		run("bw add Steve lobby", "bw add Steve survival", "bw enable survival");
		assertEquals("global - false\nlobby - false\nsurvival - true\n", run("bw list servers"));
		assertEquals("steve - lobby, survival\n", run("bw list players"));
		assertEquals("Usage: /bw list <servers|players>\n", run("bw list"));

		// This makes ten players, exactly one full page, so no hint is printed; player10 then
		// gives 11 entries and (11 + 9) / 10 = 2 pages.
		for (int i = 1; i <= 9; i++) run("bw add player" + i + " lobby");
		String page = "steve - lobby, survival\n" + "player1 - lobby\nplayer2 - lobby\nplayer3 - lobby\nplayer4 - lobby\nplayer5 - lobby\n"
				+ "player6 - lobby\nplayer7 - lobby\nplayer8 - lobby\nplayer9 - lobby\n";
		assertEquals(page, run("bw list players"));
		run("bw add player10 lobby");
		assertEquals(page + "Use /bw list players <number> to view more! Page count: 2\n", run("bw list players 1"));
		assertEquals("player10 - lobby\n", run("bw list players 2"));
		// Page 3 starts at index 20, beyond the 11 entries, so nothing is printed.
		assertEquals("", run("bw list players 3"));
	}

	@Test
	void helpForHelpAndUnknownSubCommands() {
		assertEquals(HELP + HELP, run("bw help", "bw frobnicate"));
	}

	@Test
	void connectsByServerAndGlobalWhitelists() {
		assertEquals("Bob connected to lobby\n", run("connect Bob lobby"));
		run("bw enable lobby", "bw add Steve lobby");
		assertEquals("Steve connected to lobby\nBob kicked: " + KICK + "\n", run("connect Steve lobby", "connect Bob lobby"));
		// The kick cleared Bob's connection record, so getServer gives null.
		assertNull(proxy.player("Bob").getServer());

		run("bw enable global", "bw add Alex global");
		// The global whitelist also guards survival, which has no list of its own; Steve is listed
		// only on lobby.
		assertEquals("Alex connected to survival\nSteve kicked: " + KICK + "\n", run("connect Alex survival", "connect Steve survival"));
	}

	@Test
	void sendsUnlistedPlayersToTheFallbackServer() throws IOException {
		// Fallback is off by default, so it is switched on in the file and reloaded.
		edit("global.fallback.enabled", true);
		run("bw reload", "bw enable survival");
		// Instead of a disconnect, Bob gets the kick text as chat and lands on the fallback server
		// lobby.
		assertEquals("Bob <- " + KICK + "\nBob connected to lobby\n", run("connect Bob survival"));
		// Already on lobby, Bob is refused again and no connected line follows, so he stays where
		// he was.
		assertEquals("Bob <- " + KICK + "\n", run("connect Bob survival"));
		assertEquals("lobby", proxy.player("Bob").getServer().getInfo().getName());
	}
}
