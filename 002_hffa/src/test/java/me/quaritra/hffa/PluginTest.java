package me.quaritra.hffa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PluginTest {
	@TempDir
	File folder;

	@Test
	void enableWritesTheBundledConfigAndAnswersCommands() throws Exception {
		StandIn server = new StandIn(folder);
		assertTrue(server.configText().contains("PlayersOnStart: 2"));
		String out = server.run("join alice", "op alice", "type alice /ffasetlobby");
		assertTrue(out.contains("[alice] Lobby Spawn Set"), out);
		assertTrue(server.configText().contains("world: world"));

		Files.writeString(server.config(), "Timer: 7\n");
		server.restart();
		assertEquals("Timer: 7\n", server.configText());
	}
}
