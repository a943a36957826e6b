/*
 * Drives HFFA's arena commands, signs and rules through StandIn. Each test types console-style
 * lines such as join, op, move, type and click, then checks the printed text or config.yml, often
 * as an exact count through StandIn.count. lobbyAndArena builds the shared start: a lobby, and
 * arena 1 with MaxPlayers cut from 6 to 2 so that two join-sign clicks fill it. It also places a
 * Warrior class sign at 1 64 1 and a join sign at 2 64 1, and puts bob and carl in the lobby.
 * StandIn.run clears the captured output before it runs, so each assertion sees only what its own
 * run printed.
 */
package me.quaritra.hffa;

import static me.quaritra.hffa.StandIn.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The arena system, typed on the stand-in server. */
class ArenaTest {
	/**
	 * JUnit gives each test method a fresh, empty directory here, so the config.yml written by one
	 * test never reaches another.
	 */
	@TempDir
	File folder;

	/** A lobby at 100 64 100, arena 1 at 200 70 200 for two players, a Warrior sign and a join sign; bob and carl in the lobby. */
	private StandIn lobbyAndArena() throws IOException {
		StandIn server = new StandIn(folder);
		server.run("join admin", "op admin", "move admin 100 64 100", "type admin /ffa createlobby",
				"move admin 200 70 200", "type admin /ffa createarena");
		// editConfig rewrites config.yml and restarts the server, so the limit of 2 takes hold
		// only from here. The restart builds a new Server, so admin has to be joined and opped
		// again before the signs are placed.
		server.editConfig("MaxPlayers: 6", "MaxPlayers: 2");
		// Sign text is split into sign lines at each '|', as the printed 'sign at' lines in
		// signsAreMadeByAdminsOnly show.
		server.run("join admin", "op admin", "sign admin 1 64 1 hffa|Class|Warrior", "sign admin 2 64 1 hffa|Join|1",
				"join bob", "join carl", "type bob /ffa join", "type carl /ffa join");
		return server;
	}

	@Test
	void helpShowsTheAdminLinesToAdminsOnly() {
		StandIn server = new StandIn(folder);
		String admin = server.run("join admin", "op admin", "type admin /ffa help");
		assertTrue(admin.contains("[admin] [HFFA] - /ffa createarena") && admin.contains("[admin] [HFFA] - /ffa join"), admin);
		// bob is not an op, so his help must leave out the admin lines. '/ffa' alone and '/ffa
		// nope' each answer with the usage hint, which makes the count exactly 2; '/ffa help' adds
		// none.
		String out = server.run("join bob", "type bob /ffa help", "type bob /ffa", "type bob /ffa nope", "console ffa help");
		assertTrue(out.contains("[bob] [HFFA] - /ffa leave - Leaves a game or the lobby"), out);
		assertFalse(out.contains("createarena"), out);
		assertEquals(2, count(out, "[bob] [HFFA] - Use: /ffa help"), out);
		// Bukkit prints a command's usage text, by default the bare command, when its executor
		// returns false. A lone '/ffa' line would be that text, so none may appear.
		assertFalse(admin.contains("[admin] /ffa\n") || out.contains("[bob] /ffa\n"), out);
		// The console is refused, because every HFFA command needs a player.
		assertTrue(out.contains("[console] [HFFA] - Only a player can use HFFA commands!"), out);
	}

	@Test
	void createArenaIsSavedAndLoadedWhenTheServerStarts() throws IOException {
		StandIn server = new StandIn(folder);
		String out = server.run("join bob", "type bob /ffa createarena", "join admin", "op admin",
				"move admin 200 70 200", "type admin /ffa createarena");
		// bob is never opped, so a count of 1 proves that his createarena was refused and only
		// admin's call made arena 1.
		assertEquals(1, count(out, "Arena created at current location!"), out);
		// Creating the arena writes its spawn, the default MaxPlayers of 6 and GracePeriod of 15,
		// and adds its number to LoadArenas.
		String config = server.configText();
		assertTrue(config.contains("Spawn: world,200,70,200") && config.contains("MaxPlayers: 6")
				&& config.contains("GracePeriod: 15") && config.contains("LoadArenas:\n  - 1"), config);

		// After the restart only config.yml carries the arena over, so bob being queued for arena
		// 1 shows it was read back from LoadArenas.
		server.restart();
		out = server.run("join admin", "op admin", "type admin /ffa createlobby", "sign admin 2 64 1 hffa|Join|1",
				"join bob", "type bob /ffa join", "click bob 2 64 1");
		assertTrue(out.contains("[bob] [HFFA] - You have been added to the queue for arena 1, please wait!"), out);
	}

	@Test
	void aNewArenaStartsWhenTheSixthJoinsAndEndsItsGracePeriod() {
		// With the default MaxPlayers of 6, the first five join-sign clicks only queue players;
		// the sixth fills the arena and starts it.
		StandIn server = new StandIn(folder);
		server.run("join admin", "op admin", "type admin /ffa createlobby", "move admin 200 70 200",
				"type admin /ffa createarena", "sign admin 2 64 1 hffa|Join|1");
		// run returns only its own output, so the output of the five rounds is joined into out by
		// hand.
		String out = "";
		for (int i = 1; i <= 5; i++) {
			out += server.run("join p" + i, "type p" + i + " /ffa join", "click p" + i + " 2 64 1");
		}
		assertEquals(5, count(out, "You have been added to the queue for arena 1, please wait!"), out);
		out = server.run("join p6", "type p6 /ffa join", "click p6 2 64 1");
		// Each of the six players gets the 15-second grace notice, from GracePeriod: 15, and after
		// waiting those 15 seconds all six are told the grace period has ended.
		assertEquals(6, count(out, "[HFFA] - The Grace period will end in 15 seconds!"), out);
		assertEquals(6, count(server.run("wait 15"), "[HFFA] - The Grace Period has ended!"));
	}

	@Test
	void createLobbyIsSavedAndUsedAtOnce() throws IOException {
		StandIn server = new StandIn(folder);
		// bob joins straight after createlobby, with no restart. Finding him at 100 64 100 shows
		// the lobby is used from memory at once, as well as written to config.yml.
		String out = server.run("join admin", "op admin", "move admin 100 64 100", "type admin /ffa createlobby",
				"join bob", "type bob /ffa join", "show bob");
		assertTrue(out.contains("[admin] [HFFA] - Lobby created at current location!"), out);
		assertTrue(out.contains("bob at world 100.0 64.0 100.0"), out);
		assertTrue(server.configText().contains("Lobby:\n  Spawn: world,100,64,100"));
	}

	@Test
	void leaveGivesBackWhatJoinSaved() throws IOException {
		StandIn server = lobbyAndArena();
		// bob first leaves the lobby, so the items, the 15.0 health and the place 5 64 5 that he
		// then gets are what the next join must save.
		server.run("type bob /ffa leave", "give bob 297 5", "give bob 309", "hurt bob 5", "move bob 5 64 5");
		// Joining empties bob's inventory, heals him to 20.0 and puts him at the lobby spawn.
		String in = server.run("type bob /ffa join", "show bob");
		assertTrue(in.contains("bob at world 100.0 64.0 100.0 facing 0.0, health 20.0, food 20, fire 0, SURVIVAL, items []"), in);
		String out = server.run("type bob /ffa leave", "show bob");
		// Leaving restores all of that state, including the 15.0 health rather than the healed
		// 20.0.
		assertTrue(out.contains("bob at world 5.0 64.0 5.0 facing 0.0, health 15.0, food 20, fire 0, SURVIVAL, items [BREAD x5, IRON_BOOTS x1]"), out);
	}

	@Test
	void joinIsRefusedWithoutALobbyWhenInAndInAGame() throws IOException {
		// A subfolder gives a second server with no config at all, so there is no lobby to join.
		StandIn bare = new StandIn(new File(folder, "bare"));
		assertTrue(bare.run("join bob", "type bob /ffa join").contains("[bob] [HFFA] - Lobby not found!"));

		StandIn server = lobbyAndArena();
		String out = server.run("type bob /ffa join");
		assertTrue(out.contains("[bob] [HFFA] - You already are in the lobby!"), out);
		// Two join-sign clicks fill the two-player arena and start the game, so bob is in game
		// rather than in the lobby when he types join.
		out = server.run("click bob 2 64 1", "click carl 2 64 1", "type bob /ffa join");
		assertTrue(out.contains("[bob] [HFFA] - You are in game, you cannot join the lobby!"), out);
	}

	@Test
	void signsAreMadeByAdminsOnly() throws IOException {
		StandIn server = lobbyAndArena();
		// admin's 'HFFA|join|2' is accepted whatever its case and rewritten with [HFFA] and Join,
		// even though only arena 1 exists, and 'class|archer' becomes Archer. bob is not an op, so
		// his sign stays as typed. The test also expects admin's Knight sign to stay as typed,
		// unlike Archer.
		String out = server.run("sign admin 3 64 1 HFFA|join|2", "sign admin 4 64 1 hffa|class|archer",
				"sign bob 5 64 1 hffa|Join|1", "sign admin 6 64 1 hffa|Class|Knight");
		assertTrue(out.contains("[admin] [HFFA] - Sign for HFFA arena 2 Created!"), out);
		assertTrue(out.contains("sign at 3 64 1: [HFFA] | Join | 2 | "), out);
		assertTrue(out.contains("[admin] [HFFA] - Sign for HFFA Class Archer Created!"), out);
		assertTrue(out.contains("sign at 4 64 1: [HFFA] | Class | Archer | "), out);
		assertTrue(out.contains("sign at 5 64 1: hffa | Join | 1 | "), out);
		assertTrue(out.contains("sign at 6 64 1: hffa | Class | Knight | "), out);
	}

	@Test
	void classAndJoinSignsFillTheArenaAndEndTheGracePeriod() throws IOException {
		StandIn server = lobbyAndArena();
		// Clicking the class sign twice gives the Warrior kit once; the second click is refused,
		// which is why the count is 1.
		String out = server.run("click bob 1 64 1", "click bob 1 64 1", "show bob");
		assertEquals(1, count(out, "You have already chosen a class!"), out);
		assertTrue(out.contains("items [IRON_SWORD x1, BREAD x3], armour [IRON_BOOTS x1, IRON_LEGGINGS x1, IRON_CHESTPLATE x1, IRON_HELMET x1]"), out);

		// carl's first click queues him and his second is refused. bob's click takes the second of
		// two places, which starts the game for both.
		out = server.run("click carl 2 64 1");
		assertTrue(out.contains("[carl] [HFFA] - You have been added to the queue for arena 1, please wait!"), out);
		out = server.run("click carl 2 64 1", "click bob 2 64 1", "show bob", "show carl");
		assertTrue(out.contains("[carl] [HFFA] - You've already joined a game, please wait for this game to start!"), out);
		assertEquals(2, count(out, "The Game has Started!"), out);
		assertEquals(2, count(out, "at world 200.0 70.0 200.0"), out);
		// carl never chose a class, so either of two kits is accepted: one whose items start with
		// a bow, one whose items start with an iron sword.
		assertTrue(out.contains("carl at world 200.0 70.0 200.0 facing 0.0, health 20.0, food 20, fire 0, SURVIVAL, items [BOW")
				|| out.contains("carl at world 200.0 70.0 200.0 facing 0.0, health 20.0, food 20, fire 0, SURVIVAL, items [IRON_SWORD"), out);

		// 14 seconds pass with no message and the 15th ends the grace period, matching
		// GracePeriod: 15.
		assertFalse(server.run("wait 14").contains("Grace Period has ended"));
		out = server.run("wait 1");
		assertEquals(2, count(out, "[HFFA] - The Grace Period has ended!"), out);
	}

	@Test
	void theLastOneLeftEndsTheGame() throws IOException {
		StandIn server = lobbyAndArena();
		// dan stays in the lobby while bob and carl fill the arena. This shows that kill messages
		// stay inside the game while the end notice reaches everyone.
		server.run("join dan", "type dan /ffa join", "click bob 2 64 1", "click carl 2 64 1");
		// A hit of 25 is more than carl's 20.0 health.
		String out = server.run("hit bob carl 25", "show carl", "show bob");
		// The count of 2 is the kill line sent to bob and carl; dan must get none of it.
		assertEquals(2, count(out, "] [HFFA] - carl "), out);
		assertFalse(out.contains("[dan] [HFFA] - carl "), out);
		assertTrue(out.contains("carl at world 100.0 64.0 100.0 facing 0.0, health 20.0, food 20, fire 0, SURVIVAL, items [], armour [null, null, null, null]"), out);
		assertTrue(out.contains("bob at world 100.0 64.0 100.0 facing 0.0, health 20.0, food 20, fire 0, SURVIVAL, items [], armour [null, null, null, null]"), out);
		// The count of 3 is bob, carl and dan, and no item may be reported as dropped.
		assertEquals(3, count(out, "] [HFFA] - The game on Arena 1 has ended!"), out);
		assertFalse(out.contains("dropped"), out);

		// bob is queued again at once, so the ended arena is free for another game.
		out = server.run("click bob 2 64 1");
		assertTrue(out.contains("added to the queue for arena 1"), out);
	}

	@Test
	void lobbyAndArenaPlayersCantBreakBlocksOrUseBlockedCommands() throws IOException {
		StandIn server = lobbyAndArena();
		// Commands are blocked whatever their case, while /ffa help still runs.
		String out = server.run("break bob 1 64 1", "type bob /spawn", "type bob /SPAWN", "type bob /ffa help");
		assertTrue(out.contains("bob's block break was cancelled") && out.contains("bob's /spawn was cancelled"), out);
		assertTrue(out.contains("bob's /SPAWN was cancelled"), out);
		assertTrue(out.contains("[bob] [HFFA] - You connot use that command right now!"), out);
		assertTrue(out.contains("[bob] [HFFA] - /ffa join"), out);
		// The same rules hold once bob and carl are in game.
		out = server.run("click bob 2 64 1", "click carl 2 64 1", "break bob 1 64 1", "type bob /home");
		assertTrue(out.contains("bob's block break was cancelled") && out.contains("bob's /home was cancelled"), out);
		// dan never joined, so /spawn reaches the server as an unknown command and his block break
		// goes through.
		out = server.run("join dan", "type dan /spawn", "break dan 1 64 1");
		assertTrue(out.contains("[dan] Unknown command") && out.contains("dan broke the block at 1 64 1"), out);
	}
}
