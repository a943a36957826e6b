/*
 * Exercises HFFA's single game on StandIn. The /ffaset commands store places in config.yml, and
 * /ffajoin or the join sign saves, empties and heals a player and sends them to the lobby. A class
 * sign hands out a kit. /ffaready or the ready sign puts each ready player on a spawn, and once
 * PlayersOnStart players are ready a five-second countdown runs before the game starts. A game
 * ends by a kill, a death, /ffaleave or a quit, and the loser or leaver gets back what they had on
 * joining.
 */
package me.quaritra.hffa;

import static me.quaritra.hffa.StandIn.count;
import static me.quaritra.hffa.StandIn.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The single game, typed on the stand-in server. */
class SingleGameTest {
	/**
	 * A fresh directory for each test keeps each test's config.yml apart.
	 */
	@TempDir
	File folder;

	/**
	 * GAME: an op's lobby at 10 64 10, Spawn 1 at 20 64 20, Spawn 2 at 30 64 30, the leave point at -5 64 -5,
	 * a Warrior class sign at 11 64 10, a Join sign at 12 64 10 and a Ready sign at 13 64 10; bob holds
	 * bread and carl a sword.
	 */
	private static final String[] GAME = { "join admin", "op admin", "move admin 10 64 10", "type admin /ffasetlobby",
			"move admin 20 64 20", "type admin /ffasetspawn", "move admin 30 64 30", "type admin /ffasetspawn",
			"move admin -5 64 -5", "type admin /ffasetleavepoint", "sign admin 11 64 10 Warrior",
			"sign admin 12 64 10 |hffa|join", "sign admin 13 64 10 |hffa|ready", "join bob", "give bob 297 5", "join carl",
			"give carl 267" };

	private StandIn game() {
		StandIn server = new StandIn(folder);
		server.run(GAME);
		return server;
	}

	/** bob and carl join, pick Warrior and ready up, and the countdown runs out. */
	private static String started(StandIn server) {
		// Six seconds are needed: the countdown shows 5 down to 1, and the game starts in the
		// sixth second, as readyCountsDownAndStartsTheGame shows.
		return server.run("type bob /ffajoin", "type carl /ffajoin", "click bob 11 64 10", "click carl 11 64 10",
				"type bob /ffaready", "type carl /ffaready", "wait 6");
	}

	@Test
	void setCommandsStoreThePlayersPlace() throws IOException {
		StandIn server = new StandIn(folder);
		// admin is never opped here, yet the set commands work with the default Permissions:
		// false. The second /ffasetspawn stores Spawn 2. The extra argument 'here' is refused with
		// the usage line, and each of the 3 console calls is refused.
		String out = server.run("join admin", "move admin 1 70 2", "type admin /ffasetlobby", "type admin /ffasetspawn",
				"type admin /ffasetspawn", "type admin /ffasetleavepoint", "type admin /ffasetlobby here",
				"console ffasetlobby", "console ffasetspawn", "console ffasetleavepoint");
		assertTrue(out.contains("[admin] Lobby Spawn Set") && out.contains("[admin] Spawn 2 set")
				&& out.contains("[admin] FFA leavepoint set!"), out);
		assertTrue(out.contains("[admin] Use: /ffasetlobby"), out);
		assertEquals(3, count(out, "[console] This command can only be used by a player!"), out);
		String config = server.configText();
		// Every place was set while admin stood at 1 70 2, so each of the four keys must hold the
		// same x, y, z, yaw, pitch and world block.
		for (String key : new String[] { "Lobby:", "Spawn 1:", "Spawn 2:", "LeavePoint:" }) {
			assertTrue(config.contains(key + "\n  x: 1.0\n  y: 70.0\n  z: 2.0\n  yaw: 0.0\n  pitch: 0.0\n  world: world"), config);
		}
	}

	@Test
	void joinSavesEmptiesHealsAndSendsToTheLobby() {
		StandIn server = game();
		// bob is hurt before joining. The join heals him and empties his inventory, a second
		// /ffajoin is refused, and /ffaleave gives his bread back at the leave point.
		String out = server.run("hurt bob 5", "type bob /ffajoin", "show bob", "type bob /ffajoin", "type bob /ffaleave", "show bob");
		assertTrue(out.contains("[bob] Welcome to HFFA") && out.contains("[bob] Already in lobby"), out);
		assertTrue(out.contains("bob at world 10.0 64.0 10.0 facing 0.0, health 20.0, food 20, fire 0, SURVIVAL, items []"), out);
		// Unlike the arena leave in ArenaTest, health comes back as 20.0, not the 15.0 bob had
		// before joining.
		assertTrue(out.contains("bob at world -5.0 64.0 -5.0 facing 0.0, health 20.0, food 20, fire 0, SURVIVAL, items [BREAD x5]"), out);
	}

	@Test
	void joinIsRefusedWithoutALobbyAndWithoutPermission() throws IOException {
		StandIn server = new StandIn(folder);
		// With no lobby set, join is refused before anything else.
		assertTrue(server.run("join bob", "type bob /ffajoin").contains("[bob] Lobby is not set yet!"));
		server.run("join admin", "op admin", "type admin /ffasetlobby");
		// editConfig restarts the server, so admin is joined and opped again below. With
		// Permissions on, only that op gets past the check.
		server.editConfig("Permissions: false", "Permissions: true");
		String out = server.run("join bob", "type bob /ffajoin", "join admin", "op admin", "type admin /ffajoin");
		assertTrue(out.contains("[bob] You do not have permission to use this command!"), out);
		assertFalse(out.contains("[bob] Welcome"), out);
		assertTrue(out.contains("[admin] Welcome to HFFA"), out);
	}

	@Test
	void classSignGivesAJoinedPlayerTheKit() {
		StandIn server = game();
		// admin's Archer sign is rewritten with dashed lines, while bob's sign and the Knight sign
		// stay as typed. bob's first click comes before he has joined and gives nothing, so the
		// Warrior message is counted exactly once.
		String out = server.run("sign admin 16 64 10 Archer", "sign bob 14 64 10 Archer", "sign admin 15 64 10 Knight",
				"click bob 11 64 10", "show bob", "type bob /ffajoin", "click bob 11 64 10", "show bob");
		assertTrue(out.contains("[admin] Class sign Archer for HFFA Succecfully created"), out);
		assertTrue(out.contains("sign at 16 64 10: -------------- | Archer | -------------- | "), out);
		assertTrue(out.contains("sign at 14 64 10: Archer |  |  | ") && out.contains("sign at 15 64 10: Knight |  |  | "), out);
		assertEquals(1, count(out, "[bob] Class succesfully set to Warrior"), out);
		assertTrue(out.contains("items [IRON_SWORD x1, BREAD x3], armour [IRON_BOOTS x1, IRON_LEGGINGS x1, IRON_CHESTPLATE x1, IRON_HELMET x1]"), out);
	}

	@Test
	void readyCountsDownAndStartsTheGame() {
		StandIn server = game();
		String out = server.run("type bob /ffajoin", "type carl /ffajoin", "click bob 11 64 10", "click carl 11 64 10",
				"type bob /ffaready", "type carl /ffaready", "show bob", "show carl");
		// PlayersOnStart is 2, so bob's ready alone is answered with the player count: 2 needed, 1
		// joined.
		assertTrue(out.contains("[bob] Not enough players to start a game (2 Needed, 1 joined)"), out);
		// Spawns are taken in ready order: bob, first, goes to Spawn 1 at 20 64 20, and carl to
		// Spawn 2 at 30 64 30.
		assertTrue(shown(out, "bob").contains("at world 20.0 64.0 20.0") && shown(out, "carl").contains("at world 30.0 64.0 30.0"), out);
		// Five seconds show carl every countdown step from 5 to 1, and a hit during the countdown
		// is cancelled.
		out = server.run("wait 5", "hit bob carl 5");
		for (int i = 5; i >= 1; i--) {
			assertTrue(out.contains("[carl] Game starts in " + i), out);
		}
		assertTrue(out.contains("damage to carl was cancelled") && !out.contains("has started"), out);
		// The sixth second starts the game for both; from then on the same 5-point hit takes carl
		// from 20.0 to 15.0.
		out = server.run("wait 1", "hit bob carl 5");
		assertEquals(2, count(out, " HFFA has started!"), out);
		assertTrue(out.contains("carl has 15.0 health"), out);
	}

	@Test
	void readyIsRefusedUntilEverythingIsThere() throws IOException {
		StandIn server = new StandIn(folder);
		// admin joins the lobby with no leave point, no spawns and no class, so the /ffaready
		// calls below meet each missing piece in turn.
		server.run("join admin", "op admin", "type admin /ffasetlobby", "sign admin 11 64 10 Warrior", "type admin /ffajoin");
		// The refusals come in this order: no leave point, bob not in the lobby, fewer spawns than
		// PlayersOnStart, no class. Once admin is ready, a further call with an extra argument
		// says he already is.
		String out = server.run("type admin /ffaready", "type admin /ffasetleavepoint", "join bob", "type bob /ffaready",
				"type admin /ffaready", "type admin /ffasetspawn", "type admin /ffasetspawn", "type admin /ffaready",
				"click admin 11 64 10", "type admin /ffaready", "type admin /ffaready again");
		assertTrue(out.contains("[admin] No leavepoint set") && out.contains("[bob] Please join lobby first"), out);
		assertTrue(out.contains("[admin] Not enough spawns set! (need as much spawns as PlayersOnStart)"), out);
		assertTrue(out.contains("[admin] Please choose a class first"), out);
		assertTrue(out.contains("[admin] You are already set as ready!"), out);

		// bob's ready is the second of two, which starts the countdown, so carl is told a game has
		// already started.
		server.run("type bob /ffajoin", "click bob 11 64 10", "type bob /ffaready", "join carl", "type carl /ffajoin");
		assertTrue(server.run("type carl /ffaready").contains("[carl] A Game Already Started"));
	}

	@Test
	void joinAndReadySignsPlayAGameThatEndsInAFall() {
		StandIn server = game();
		// The join sign works like /ffajoin and leaves bob with an empty inventory.
		assertTrue(shown(server.run("click bob 12 64 10", "show bob"), "bob").contains("items []"));
		String out = server.run("click carl 12 64 10", "click bob 11 64 10", "click carl 11 64 10",
				"click bob 13 64 10", "click carl 13 64 10", "show bob", "show carl", "wait 6");
		// Only carl's join falls in this run, hence one Welcome.
		assertEquals(1, count(out, "Welcome to HFFA"), out);
		assertTrue(shown(out, "bob").contains("at world 20.0 64.0 20.0") && shown(out, "carl").contains("at world 30.0 64.0 30.0"), out);
		assertEquals(2, count(out, " HFFA has started!"), out);

		// carl takes 25 damage with no killer. bob wins and gets his bread back at the leave
		// point, and carl has his sword again when shown after his respawn.
		out = server.run("hurt carl 25", "show bob", "respawn carl", "show carl");
		assertTrue(out.contains("[carl] You have lost!") && out.contains("[bob] You have Won!"), out);
		assertTrue(shown(out, "bob").contains("at world -5.0 64.0 -5.0 facing 0.0, health 20.0, food 20, fire 0, SURVIVAL, items [BREAD x5]"), out);
		assertTrue(shown(out, "carl").contains("items [IRON_SWORD x1]"), out);
		// No countdown message may follow the end of the game.
		assertFalse(server.run("wait 5").contains("Not enough players"));

		// In the second round bob leaves one second into the countdown, which must stop it: no
		// winner, no start and no player-count message.
		out = server.run("click bob 12 64 10", "click carl 12 64 10", "click bob 11 64 10", "click carl 11 64 10",
				"click bob 13 64 10", "click carl 13 64 10", "wait 1", "type bob /ffaleave", "wait 6");
		assertFalse(out.contains("Won") || out.contains("has started") || out.contains("Not enough players"), out);
		// bob's rejoin starts a fresh countdown. A single 'Game starts in 1' for carl shows that
		// the stopped countdown did not run on beside it.
		out = server.run("click bob 12 64 10", "click bob 11 64 10", "click bob 13 64 10", "wait 6");
		assertEquals(1, count(out, "[carl] Game starts in 1"), out);
		assertEquals(2, count(out, " HFFA has started!"), out);
	}

	@Test
	void withPermissionsOnTheLoserGetsItemsBackWhicheverWayTheyJoined() throws IOException {
		StandIn server = new StandIn(folder);
		// Permissions are switched on before GAME runs, and everyone is opped. bob joins by
		// command and carl by sign, so both ways of joining must give the loser's items back.
		server.editConfig("Permissions: false", "Permissions: true");
		server.run(GAME);
		String round = server.run("op bob", "op carl", "type bob /ffajoin", "click carl 12 64 10",
				"click bob 11 64 10", "click carl 11 64 10", "type bob /ffaready", "click carl 13 64 10", "wait 6",
				"hurt carl 25", "respawn carl", "show carl");
		assertTrue(round.contains("[bob] You have Won!") && shown(round, "carl").contains("items [IRON_SWORD x1]"), round);
		// The second round swaps the loser, so bob's bread must come back too.
		round = server.run("type bob /ffajoin", "click carl 12 64 10", "click bob 11 64 10", "click carl 11 64 10",
				"type bob /ffaready", "click carl 13 64 10", "wait 6", "hurt bob 25", "respawn bob", "show bob");
		assertTrue(round.contains("[carl] You have Won!") && shown(round, "bob").contains("items [BREAD x5]"), round);
		assertFalse(server.run("wait 5").contains("Not enough players"));
		// With three joined, dan readies third, after the game has already started with two. bob
		// then leaves mid-game, which leaves carl the winner.
		round = server.run("join dan", "op dan", "type bob /ffajoin", "show bob", "type carl /ffajoin", "type dan /ffajoin",
				"click bob 11 64 10", "click carl 11 64 10", "click dan 11 64 10", "type bob /ffaready",
				"type carl /ffaready", "type dan /ffaready", "wait 6", "type bob /ffaleave");
		assertTrue(shown(round, "bob").contains("items []") && round.contains("[dan] A Game Already Started"), round);
		assertTrue(round.contains("[carl] You have Won!"), round);
	}

	@Test
	void readySignIsRefusedWithoutSpawns() {
		StandIn server = new StandIn(folder);
		// Both spawn refusals come from the single ready-sign click; its wording, 'need as much
		// as', differs from the /ffaready text.
		String out = server.run("join admin", "op admin", "type admin /ffasetlobby", "type admin /ffasetleavepoint",
				"sign admin 13 64 10 |hffa|ready", "sign admin 12 64 10 |hffa|join", "click admin 12 64 10", "click admin 13 64 10");
		assertTrue(out.contains("[admin] There is no spawn set!"), out);
		assertTrue(out.contains("[admin] Not enough spawns set! (need as much as PlayersOnStart)"), out);
	}

	@Test
	void leaveGivesItemsBackAndTheLastOneWins() {
		StandIn server = game();
		started(server);
		// carl leaves a running game, so bob, the last one left, wins, and both end at the leave
		// point with their own items.
		String out = server.run("type carl /ffaleave", "show carl", "show bob");
		assertTrue(out.contains("[carl] You have left the battle!"), out);
		assertTrue(out.contains("[bob] bob has won an FFA game!") && out.contains("[bob] You have Won!"), out);
		assertTrue(shown(out, "carl").contains("at world -5.0 64.0 -5.0 facing 0.0, health 20.0, food 20, fire 0, SURVIVAL, items [IRON_SWORD x1]"), out);
		assertTrue(shown(out, "bob").contains("at world -5.0 64.0 -5.0 facing 0.0, health 20.0, food 20, fire 0, SURVIVAL, items [BREAD x5]"), out);

		// A second leave is refused. bob, now alone, readies again and goes to Spawn 1.
		out = server.run("type carl /ffaleave", "type bob /ffajoin", "click bob 11 64 10", "type bob /ffaready", "show bob");
		assertTrue(out.contains("[carl] You are not in an FFA game!"), out);
		assertTrue(shown(out, "bob").contains("at world 20.0 64.0 20.0"), out);

		// carl drops his sword outside the game, so joining and leaving give back nothing: the
		// saved items are those held at join time.
		out = server.run("drop carl 0", "type carl /ffajoin", "type carl /ffaleave", "show carl");
		assertTrue(shown(out, "carl").contains("items []"), out);
		// dan only joins and leaves. carl's ready makes two with bob, who stayed ready, so the
		// countdown starts, and bob's leave one second in must stop it.
		out = server.run("join dan", "type dan /ffajoin", "type dan /ffaleave", "type carl /ffajoin", "click carl 11 64 10",
				"type carl /ffaready", "wait 1", "type bob /ffaleave", "wait 6");
		assertTrue(out.contains("[carl] Game starts in 5") && !out.contains("Won") && !out.contains("has started"), out);
		// dan's ready makes two again with carl. A single 'Game starts in 1' shows that only the
		// new countdown runs.
		out = server.run("type dan /ffajoin", "click dan 11 64 10", "type dan /ffaready", "wait 6");
		assertEquals(1, count(out, "[carl] Game starts in 1"), out);
		assertEquals(2, count(out, " HFFA has started!"), out);
	}

	@Test
	void aKillEndsTheGameAndRespawnGivesItemsBackOnce() {
		StandIn server = game();
		started(server);
		// A kill by bob ends the game with the plugin's own kill line, with no 'slain' or
		// 'dropped' text.
		String out = server.run("hit bob carl 25", "show bob", "respawn carl", "show carl");
		assertTrue(out.contains("[carl] You have lost!") && out.contains("[bob] carl was killed by bob"), out);
		assertFalse(out.contains("slain") || out.contains("dropped"), out);
		assertTrue(out.contains("[bob] bob has won an FFA game!"), out);
		assertTrue(shown(out, "bob").contains("at world -5.0 64.0 -5.0 facing 0.0, health 20.0, food 20, fire 0, SURVIVAL, items [BREAD x5]"), out);
		assertTrue(shown(out, "carl").contains("items [IRON_SWORD x1]"), out);

		// A death outside the game gives the plain 'carl died' line and, on respawn, no items, so
		// the kit was given back only once.
		out = server.run("hurt carl 25", "respawn carl", "show carl");
		assertTrue(out.contains("[carl] carl died") && shown(out, "carl").contains("items []"), out);
		// bob's bread came back when he won. After he drops it, a join and leave give back
		// nothing, so the first game's saved items are not kept.
		out = server.run("drop bob 0", "type bob /ffajoin", "type bob /ffaleave", "show bob");
		assertTrue(shown(out, "bob").contains("items []"), out);
	}

	@Test
	void quittingGivesItemsBackAndTheLastOneWins() {
		StandIn server = game();
		// dan joins and quits before any game, and the next game still starts with two players.
		server.run("join dan", "type dan /ffajoin", "quit dan");
		assertEquals(2, count(started(server), " HFFA has started!"));
		// carl quits mid-game, so bob wins. carl, on coming back, is at the leave point with his
		// sword.
		String out = server.run("quit carl", "show bob", "join carl", "show carl");
		assertTrue(out.contains("[bob] You have Won!"), out);
		assertTrue(shown(out, "bob").contains("at world -5.0 64.0 -5.0 facing 0.0, health 20.0, food 20, fire 0, SURVIVAL, items [BREAD x5]"), out);
		assertTrue(shown(out, "carl").contains("at world -5.0 64.0 -5.0 facing 0.0, health 20.0, food 20, fire 0, SURVIVAL, items [IRON_SWORD x1]"), out);

		// carl quits one second into the countdown, which must stop it.
		out = server.run("click bob 12 64 10", "click carl 12 64 10", "click bob 11 64 10", "click carl 11 64 10",
				"click bob 13 64 10", "click carl 13 64 10", "wait 1", "quit carl", "wait 6");
		assertFalse(out.contains("Won") || out.contains("has started"), out);
		// dan joins the server again and readies by signs, making two with bob, who stayed ready.
		out = server.run("join dan", "click dan 12 64 10", "click dan 11 64 10", "click dan 13 64 10", "wait 6");
		assertEquals(2, count(out, " HFFA has started!"), out);
	}

	@Test
	void joinedPlayersFollowTheGameRules() {
		StandIn server = game();
		// bob has joined and carl has not. bob's /spawn, shot, drop and damage are all refused or
		// cancelled, while carl's go through.
		String out = server.run("type bob /ffajoin", "type bob /spawn", "type bob /ffa help", "shoot bob", "drop bob 0",
				"give bob 297", "drop bob 0", "hurt bob 5", "type carl /spawn", "shoot carl", "drop carl 0");
		assertTrue(out.contains("[bob] This command cannot be used while playing FFA!") && out.contains("bob's /spawn was cancelled"), out);
		assertTrue(out.contains("[bob] [HFFA] - /ffa join"), out);
		assertTrue(out.contains("[bob] Cannot use that right now") && out.contains("bob's drop was cancelled"), out);
		assertTrue(out.contains("damage to bob was cancelled"), out);
		assertTrue(out.contains("[carl] Unknown command") && out.contains("carl shot an arrow") && out.contains("carl dropped IRON_SWORD x1"), out);

		// dan readies first and goes to Spawn 1. His second /ffaready is cancelled, and until the
		// game starts he cannot move from 20 64 20.
		out = server.run("join dan", "type dan /ffajoin", "click dan 11 64 10", "type dan /ffaready", "type dan /ffaready",
				"move dan 1 2 3", "show dan");
		assertTrue(out.contains("[dan] You are already in game") && out.contains("dan's /ffaready was cancelled"), out);
		assertTrue(out.contains("[dan] Please wait for the game to start") && shown(out, "dan").contains("at world 20.0 64.0 20.0"), out);

		// bob's ready makes two, and after six seconds the game is running.
		server.run("click bob 11 64 10", "type bob /ffaready", "wait 6");
		// Once the game has started, /ffaready is refused but moving and shooting are allowed.
		out = server.run("type bob /ffaready", "move bob 1 2 3", "show bob", "shoot bob");
		assertTrue(out.contains("[bob] A game already started") && shown(out, "bob").contains("at world 1.0 2.0 3.0"), out);
		assertTrue(out.contains("bob shot an arrow"), out);
	}
}
