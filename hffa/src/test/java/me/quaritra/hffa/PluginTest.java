/*
 * Checks the HFFA plugin's lifecycle on StandIn. Enabling writes the bundled config.yml only when
 * none exists, and disabling sends every joined player to the leave point with the items they had
 * before joining. The console's ffareload disables and enables the plugin once. joined() prepares
 * the shared state: carl joins empty-handed, bob joins holding bread, and both pick Warrior from
 * the class sign.
 */
package me.quaritra.hffa;

import static me.quaritra.hffa.StandIn.count;
import static me.quaritra.hffa.StandIn.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Enabling, disabling and reloading the plugin on the stand-in server. */
class PluginTest {
	@TempDir
	File folder;

	@Test
	void enableWritesTheBundledConfigAndAnswersCommands() throws Exception {
		StandIn server = new StandIn(folder);
		// PlayersOnStart: 2 appears right after the first enable, so the bundled config was
		// written.
		assertTrue(server.configText().contains("PlayersOnStart: 2"));
		String out = server.run("join alice", "op alice", "type alice /ffasetlobby");
		assertTrue(out.contains("[alice] Lobby Spawn Set"), out);
		assertTrue(server.configText().contains("world: world"));

		// The file is overwritten with one line and the server restarted; the text must come back
		// exactly as written, so enable keeps an existing config.
		Files.writeString(server.config(), "Timer: 7\n");
		server.restart();
		assertEquals("Timer: 7\n", server.configText());
	}

	/** An op's lobby and leave point; carl joins with nothing of his own, then bob with bread; both pick Warrior. */
	private StandIn joined() {
		StandIn server = new StandIn(folder);
		server.run("join admin", "op admin", "move admin 10 64 10", "type admin /ffasetlobby", "move admin -5 64 -5",
				"type admin /ffasetleavepoint", "sign admin 11 64 10 Warrior", "join carl", "join bob", "give bob 297 5",
				"type carl /ffajoin", "type bob /ffajoin", "click carl 11 64 10", "click bob 11 64 10");
		return server;
	}

	@Test
	void disableGivesEveryJoinedPlayerTheirOwnThingsAtTheLeavePoint() {
		StandIn server = joined();
		server.stop();
		String out = server.run("show carl", "show bob", "show admin");
		assertTrue(shown(out, "carl").contains("at world -5.0 64.0 -5.0 facing 0.0, health 20.0, food 20, fire 0, SURVIVAL, items [], armour [null, null, null, null]"), out);
		assertTrue(shown(out, "bob").contains("at world -5.0 64.0 -5.0 facing 0.0, health 20.0, food 20, fire 0, SURVIVAL, items [BREAD x5]"), out);
		// admin was already standing at -5 64 -5 after setting the leave point, so this check
		// holds whether or not disable moved him.
		assertTrue(shown(out, "admin").contains("at world -5.0 64.0 -5.0"), out);
	}

	@Test
	void reloadDisablesAndEnablesOnce() {
		StandIn server = joined();
		server.run("type admin /ffasetspawn", "type admin /ffasetspawn", "type bob /ffaready");
		// The reload gives bob's bread back at the leave point. Afterwards, exactly one Welcome
		// line and one blocked-command line show that a single enabled instance answers. bob's
		// earlier ready is also gone, so he counts as the only one joined.
		String out = server.run("console ffareload", "show bob");
		assertTrue(out.contains("[console] Succesfully reloaded HFFA"), out);
		assertTrue(shown(out, "bob").contains("at world -5.0 64.0 -5.0 facing 0.0, health 20.0, food 20, fire 0, SURVIVAL, items [BREAD x5]"), out);
		out = server.run("type bob /ffajoin", "type bob /spawn", "type bob /ffa help");
		assertEquals(1, count(out, "Welcome to HFFA"), out);
		assertEquals(1, count(out, "This command cannot be used while playing FFA!"), out);
		assertTrue(out.contains("[bob] [HFFA] - /ffa join - Joins the lobby"), out);
		out = server.run("click bob 11 64 10", "type bob /ffaready");
		assertTrue(out.contains("[bob] Not enough players to start a game (2 Needed, 1 joined)"), out);
	}
}
