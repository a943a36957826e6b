package me.quaritra.hffa;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;

import org.bukkit.Server;

/**
 * The stand-in server in a folder of its own, with HFFA loaded from its plugin.yml and classes as
 * from a jar in plugins/. Typed lines go in as on the server's console.
 */
class StandIn {
	private final File folder;
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private Server server;

	StandIn(File folder) {
		this.folder = folder;
		start();
	}

	private void start() {
		server = new Server(folder, new PrintStream(printed, true));
		server.loadPlugin(new File("target/classes"));
		server.enablePlugins();
	}

	/** Disables the plugin, as "stop" does, and returns what that printed. */
	String stop() {
		printed.reset();
		server.disablePlugins();
		return printed.toString();
	}

	/** Stops the server and starts it again in the same folder. */
	void restart() {
		stop();
		start();
	}

	/** Performs the typed lines and returns what they printed. */
	String run(String... lines) {
		printed.reset();
		for (String line : lines) {
			server.perform(line);
		}
		return printed.toString();
	}

	/** How many times part stands in text. */
	static int count(String text, String part) {
		return text.split(Pattern.quote(part), -1).length - 1;
	}

	/** The line of "show name" in what was printed. */
	static String shown(String printed, String name) {
		for (String line : printed.split("\n")) {
			if (line.startsWith("[server] " + name + " at ")) return line;
		}
		return "no line for " + name + " in:\n" + printed;
	}

	Path config() {
		return folder.toPath().resolve("plugins/HFFA/config.yml");
	}

	String configText() throws IOException {
		return Files.readString(config());
	}

	/** Edits config.yml by hand, as a server owner does, and restarts the server. */
	void editConfig(String from, String to) throws IOException {
		Files.writeString(config(), configText().replace(from, to));
		restart();
	}
}
