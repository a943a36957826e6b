/*
 * Stand-in for a Bukkit server and its Server interface, part of HFFA's stand-in server
 * (stubs/bukkit). Run in a folder, it loads every jar in plugins/, enables them, then reads one
 * action a line from standard input until "stop" or the end of input, and disables the plugins.
 * Every message a player or the console gets prints as "[name] text", without colour codes.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private static final String ACTIONS = "join P | op P | type P /command | console command | move P x y z"
			+ " | sign P x y z line1|line2|line3|line4 | click P x y z | break P x y z | hit P target damage"
			+ " | hurt P damage | respawn P | shoot P | give P id [amount] | drop P slot | quit P | show P"
			+ " | wait seconds | stop";

	private final File folder;
	private final PrintStream out;
	private final PluginManager pluginManager = new PluginManager(this);
	private final BukkitScheduler scheduler = new BukkitScheduler(this);
	private final World world = new World("world");
	private final Map<String, Player> players = new HashMap<String, Player>();
	private final Set<Player> online = new LinkedHashSet<Player>();
	private final Map<String, Command> commands = new HashMap<String, Command>();
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final CommandSender console = new CommandSender() {
		@Override
		public String getName() {
			return "console";
		}

		@Override
		public void sendMessage(String message) {
			print("console", message);
		}

		@Override
		public boolean hasPermission(String permission) {
			return true;
		}
	};

	public Server(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
		Bukkit.setServer(this);
	}

	public static void main(String[] args) throws IOException {
		Server server = new Server(new File("."), System.out);
		File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		if (jars != null) {
			// Plugins load and are enabled in file-name order. Bukkit instead orders them by the
			// depend and softdepend lists in plugin.yml.
			Arrays.sort(jars);
			for (File jar : jars) {
				server.loadPlugin(jar);
			}
		}
		server.enablePlugins();
		server.print("server", "ready; actions: " + ACTIONS);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && server.perform(line)) {
		}
		server.disablePlugins();
	}

	/** Loads a plugin jar (or a folder of classes) with its plugin.yml and data folder plugins/name. */
	public void loadPlugin(File file) {
		try {
			// Each load has its own copy of the plugin's classes; only the API is shared.
			URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, getClass().getClassLoader()) {
				@Override
				protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
					synchronized (getClassLoadingLock(name)) {
						Class<?> c = findLoadedClass(name);
						if (c == null && !name.startsWith("org.bukkit.")) {
							try {
								c = findClass(name);
							} catch (ClassNotFoundException e) {
							}
						}
						return c != null ? c : super.loadClass(name, resolve);
					}
				}
			};
			Map<?, ?> description;
			try (InputStream in = loader.findResource("plugin.yml").openStream()) {
				description = new Yaml().load(in);
			}
			String name = String.valueOf(description.get("name"));
			JavaPlugin plugin = (JavaPlugin) loader.loadClass(String.valueOf(description.get("main")))
					.getDeclaredConstructor().newInstance();
			plugin.init(this, name, new File(folder, "plugins/" + name));
			if (description.get("commands") instanceof Map) {
				for (Object command : ((Map<?, ?>) description.get("commands")).keySet()) {
					// Only the command names are read. Aliases, usage and permission in plugin.yml
					// are ignored, whereas Bukkit registers the aliases and checks the permission
					// before running the command.
					commands.put(String.valueOf(command).toLowerCase(), new Command(String.valueOf(command), plugin));
				}
			}
			plugins.add(plugin);
		} catch (Exception e) {
			error("loading " + file, e);
		}
	}

	public void enablePlugins() {
		for (JavaPlugin plugin : plugins) {
			pluginManager.enablePlugin(plugin);
		}
	}

	public void disablePlugins() {
		for (JavaPlugin plugin : plugins) {
			pluginManager.disablePlugin(plugin);
		}
	}

	public void print(String name, String text) {
		out.println("[" + name + "] " + text.replaceAll("\u00A7.", ""));
	}

	public void error(String where, Throwable e) {
		print("server", "error in " + where + ": " + e);
		e.printStackTrace();
	}

	private void cancelled(String what) {
		print("server", what + " was cancelled");
	}

	private static String rest(String line, int words) {
		String[] parts = line.trim().split(" +", words + 1);
		return parts.length > words ? parts[words] : "";
	}

	/** Performs one typed action; false once the action is "stop". */
	public boolean perform(String line) {
		String[] a = line.trim().split(" +");
		String action = a[0].toLowerCase();
		try {
			if (action.equals("stop")) return false;
			if (action.isEmpty()) return true;
			if (action.equals("wait")) {
				for (int i = 0; i < 20 * Integer.parseInt(a[1]); i++) {
					scheduler.tick();
				}
			} else if (action.equals("console")) {
				dispatch(console, rest(line, 1));
			} else if (action.equals("join")) {
				join(a[1]);
			} else {
				Player p = getPlayerExact(a[1]);
				if (p == null) {
					print("server", "no player " + a[1] + " is online");
				} else {
					perform(action, p, a, line);
				}
			}
		} catch (RuntimeException e) {
			print("server", "can't do '" + line.trim() + "' (" + e + "); actions: " + ACTIONS);
		}
		return true;
	}

	private void perform(String action, Player p, String[] a, String line) {
		switch (action) {
		case "op":
			p.setOp(true);
			print("server", p.getName() + " is op");
			break;
		case "type":
			command(p, rest(line, 2));
			break;
		case "move":
			move(p, new Location(p.getLocation().getWorld(), Double.parseDouble(a[2]), Double.parseDouble(a[3]),
					Double.parseDouble(a[4]), p.getLocation().getYaw(), p.getLocation().getPitch()));
			break;
		case "sign":
			sign(p, a[2] + " " + a[3] + " " + a[4], rest(line, 5).split("\\|"));
			break;
		case "click":
		case "break":
			Block block = world.blocks.get(a[2] + " " + a[3] + " " + a[4]);
			if (block == null) {
				print("server", "there is no block at " + a[2] + " " + a[3] + " " + a[4]);
			} else if (action.equals("click")) {
				if (pluginManager.callEvent(new PlayerInteractEvent(p, Action.LEFT_CLICK_BLOCK, block)).isCancelled()) {
					cancelled(p.getName() + "'s click");
				}
			} else if (pluginManager.callEvent(new BlockBreakEvent(block, p)).isCancelled()) {
				cancelled(p.getName() + "'s block break");
			} else {
				world.blocks.values().remove(block);
				print("server", p.getName() + " broke the block at " + a[2] + " " + a[3] + " " + a[4]);
			}
			break;
		case "hit":
			// A hit fires the same plain EntityDamageEvent as hurt. Bukkit would fire an
			// EntityDamageByEntityEvent that names the attacker.
			damage(getPlayerExact(a[2]), Double.parseDouble(a[3]), p);
			break;
		case "hurt":
			damage(p, Double.parseDouble(a[2]), null);
			break;
		case "respawn":
			respawn(p);
			break;
		case "shoot":
			// No bow or arrow is needed and none is used up, unlike in the game.
			if (pluginManager.callEvent(new EntityShootBowEvent(p)).isCancelled()) {
				cancelled(p.getName() + "'s shot");
			} else {
				print("server", p.getName() + " shot an arrow");
			}
			break;
		case "give":
			ItemStack item = new ItemStack(Integer.parseInt(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 1);
			p.getInventory().addItem(item);
			print("server", p.getName() + " got " + item);
			break;
		case "drop":
			drop(p, Integer.parseInt(a[2]));
			break;
		case "quit":
			pluginManager.callEvent(new PlayerQuitEvent(p));
			online.remove(p);
			print("server", p.getName() + " left the game");
			break;
		case "show":
			print("server", p.toString());
			break;
		default:
			print("server", "unknown action '" + action + "'; actions: " + ACTIONS);
		}
	}

	private void join(String name) {
		// No PlayerJoinEvent is fired, unlike Bukkit. A player who left and joins again keeps the
		// same Player object, health and items.
		Player p = players.computeIfAbsent(name.toLowerCase(), n -> new Player(this, name, world.getSpawnLocation()));
		online.add(p);
		print("server", p.getName() + " joined the game");
	}

	/** A typed command goes out as PlayerCommandPreprocessEvent and runs only if that is not cancelled. */
	private void command(Player p, String message) {
		message = message.startsWith("/") ? message : "/" + message;
		if (pluginManager.callEvent(new PlayerCommandPreprocessEvent(p, message)).isCancelled()) {
			cancelled(p.getName() + "'s " + message);
		} else {
			// The command is run from the message as typed. In Bukkit, listeners may change the
			// event's message, and that changed message is what runs.
			dispatch(p, message.substring(1));
		}
	}

	private void dispatch(CommandSender sender, String commandLine) {
		String[] words = commandLine.trim().split(" +");
		Command command = getCommand(words[0]);
		if (command == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return;
		}
		try {
			command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
		} catch (RuntimeException e) {
			error("/" + words[0], e);
			sender.sendMessage("An internal error occurred while attempting to perform this command");
		}
	}

	/** A teleport made by a listener during the move wins over the move. */
	private void move(Player p, Location to) {
		Location from = p.getLocation();
		if (pluginManager.callEvent(new PlayerMoveEvent(p, from, to)).isCancelled()) {
			cancelled(p.getName() + "'s move");
		} else if (p.getLocation() == from) {
			p.teleport(to);
		}
		print("server", p.getName() + " is at " + p.getLocation());
	}

	private void sign(Player p, String at, String[] typed) {
		String[] lines = { "", "", "", "" };
		for (int i = 0; i < typed.length && i < 4; i++) {
			lines[i] = typed[i].trim();
		}
		if (pluginManager.callEvent(new SignChangeEvent(p, lines)).isCancelled()) {
			cancelled(p.getName() + "'s sign");
			return;
		}
		Sign sign = new Sign();
		for (int i = 0; i < 4; i++) {
			sign.setLine(i, lines[i]);
		}
		world.blocks.put(at, sign);
		print("server", "sign at " + at + ": " + String.join(" | ", lines));
	}

	private void damage(Player victim, double damage, Player attacker) {
		if (pluginManager.callEvent(new EntityDamageEvent(victim, damage)).isCancelled()) {
			cancelled("damage to " + victim.getName());
			return;
		}
		victim.setKiller(attacker);
		// Damage is taken in full, with no armour reduction as in the game.
		victim.setHealth(Math.max(0, victim.getHealth() - damage));
		print("server", victim.getName() + " has " + victim.getHealth() + " health");
		if (victim.getHealth() > 0) return;
		Player killer = victim.getKiller();
		String message = victim.getName() + (killer == null ? " died" : " was slain by " + killer.getName());
		PlayerDeathEvent death = pluginManager.callEvent(new PlayerDeathEvent(victim, victim.getInventory().all(), message));
		if (death.getDeathMessage() != null) {
			for (Player p : getOnlinePlayers()) {
				p.sendMessage(death.getDeathMessage());
			}
		}
		if (!death.getDrops().isEmpty()) {
			// Drops are only printed; they are not put into the world as Bukkit does.
			print("server", victim.getName() + " dropped " + death.getDrops());
		}
		victim.getInventory().clear();
		victim.getInventory().setArmorContents(null);
		if (victim.isDead()) {
			print("server", victim.getName() + " is dead and can respawn");
		}
	}

	private void respawn(Player p) {
		if (!p.isDead()) {
			print("server", p.getName() + " is not dead");
			return;
		}
		pluginManager.callEvent(new PlayerRespawnEvent(p));
		p.setHealth(20);
		p.setFoodLevel(20);
		// Bukkit lets listeners set the respawn location on the event; here the player always
		// returns to the world spawn.
		p.teleport(world.getSpawnLocation());
		print("server", p.getName() + " respawned at " + p.getLocation());
	}

	private void drop(Player p, int slot) {
		ItemStack item = p.getInventory().getItem(slot);
		if (item == null) {
			print("server", p.getName() + " has nothing in slot " + slot);
		} else if (pluginManager.callEvent(new PlayerDropItemEvent(p)).isCancelled()) {
			cancelled(p.getName() + "'s drop");
		} else {
			p.getInventory().setItem(slot, null);
			print("server", p.getName() + " dropped " + item);
		}
	}

	public World getWorld(String name) {
		return world.getName().equals(name) ? world : null;
	}

	public Player getPlayerExact(String name) {
		for (Player p : online) {
			if (p.getName().equalsIgnoreCase(name)) return p;
		}
		return null;
	}

	/** The player of that name, or else the first online player whose name starts with it. */
	public Player getPlayer(String name) {
		Player exact = getPlayerExact(name);
		if (exact != null) return exact;
		for (Player p : online) {
			// Takes the first online player in join order whose name has the prefix, whereas
			// CraftBukkit picks the match whose name is closest in length.
			if (p.getName().toLowerCase().startsWith(name.toLowerCase())) return p;
		}
		return null;
	}

	public Collection<Player> getOnlinePlayers() {
		return new ArrayList<Player>(online);
	}

	public Command getCommand(String name) {
		return commands.get(name.toLowerCase());
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}
}
