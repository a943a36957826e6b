/*
 * Runs a free-for-all minigame on a Bukkit server, with signs and player events driving each step.
 * A player clicks a [Join] sign: their inventory and armor are cloned into the plugin's saved
 * maps, and they are cleared and sent to the Lobby. They then click a class sign, which equips a
 * kit from config. A [Ready] sign then moves them to the next numbered spawn, and once enough are
 * ready a repeating countdown sets started and lifts damage protection. Death and quit handlers
 * remove players until one name is left in remaining, who is declared winner, restored and sent to
 * the LeavePoint. All state lives in fields of the plugin: joined, ready, remaining, ChosenClass,
 * savedItems, savedArmor, itemsBack, readysize, started, nodamage, nojoin and countdown.
 */
package me.quaritra.hffa.main;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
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

/**
 * Every handler here is registered at HIGH priority, so it runs after lower-priority listeners and
 * can override what they decided about cancellation.
 */
public class PlayerListener implements Listener {
	/**
	 * Every handler reads and writes the shared game state and config through this reference.
	 */
	public Main plugin;

	public PlayerListener(Main instance) {
		plugin = instance;
	}

	// getStack(String) returns an ItemStack from the string
	public final ItemStack getStack(String input) {
		// The text is split on a lowercase x. For example "5" gives one part, a stack of one;
		// "5x3" gives id 5 and amount 3; "5x" also gives one part, because split drops trailing
		// empty strings. "5X3" is a single part and fails to parse, and "1x2x3" has three parts
		// and falls through to the format error below.
		String[] args = input.split("x");
		ItemStack s1;
		if (args.length == 1) {
			try {
				int id = Integer.parseInt(args[0]);
				// The numeric-id constructor is used, so config entries name items by number and
				// not by material name.
				s1 = new ItemStack(id, 1);
			} catch (NumberFormatException e) {
				// An empty string also ends up here, since it splits into one empty part that
				// parseInt rejects.
				throw new IllegalArgumentException(args[0]
						+ " is not a Number!");
			}
			return s1;
		}

		if (args.length == 2) {
			int id;
			int amount;
			try {
				id = Integer.parseInt(args[0]);
				amount = Integer.parseInt(args[1]);
				s1 = new ItemStack(id, amount);
			} catch (NumberFormatException e) {
				// Both parse failures become an IllegalArgumentException. SignSetsClick does not
				// catch it, so a bad entry ends that click's item loop.
				throw new IllegalArgumentException(
						"Error Parsing ItemStack: Not a Number!");
			}
			return s1;
		}

		throw new IllegalArgumentException("Illegal ItemStack Format: '"
				+ input + "'");
	}

	/**
	 * Handles deaths of joined players. It removes the dead player from every game list, and when
	 * a single name is left in remaining it declares that player the winner and resets the game
	 * flags.
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerDeath(PlayerDeathEvent event) {
		Player player = event.getEntity();
		Player killer = player.getKiller();
		Player playerExact;
		// LeavePoint is read on every death, even for players outside the game, but it is only
		// used to teleport a winner.
		String path = "LeavePoint";
		World world = Bukkit.getWorld(plugin.getConfig().getString(
				path + ".world")); // WORLD NAME
		double x = plugin.getConfig().getDouble(path + ".x"); // X COORDS
		double y = plugin.getConfig().getDouble(path + ".y"); // Y COORDS
		double z = plugin.getConfig().getDouble(path + ".z"); // Z COORDS
		// Yaw and pitch are read through getInt and widened to float.
		float yaw = plugin.getConfig().getInt(path + ".yaw"); // YAW
		float pitch = plugin.getConfig().getInt(path + ".pitch"); // PITCH
		// Players who are not in joined die normally, with their drops and death message left as
		// they are.
		if (plugin.joined.contains(player.getName())) {
			plugin.ready.remove(player.getName());
			// readysize is a plain counter beside ready. The countdown compares it to
			// PlayersOnStart on every run, so a death before the start makes the countdown report
			// too few players instead of starting.
			plugin.readysize = plugin.readysize - 1;
			plugin.joined.remove(player.getName());
			plugin.ChosenClass.remove(player.getName());
			plugin.remaining.remove(player.getName());
			player.sendMessage(ChatColor.LIGHT_PURPLE + "You have "
					+ ChatColor.GOLD + "lost!");
			// A null death message hides the broadcast, and clearing the drops keeps kit items
			// from falling into the arena. The dead player stays in itemsBack, so onPlayerRespawn
			// hands back their saved inventory.
			event.setDeathMessage(null);
			event.getDrops().clear();

			// The dead player has already been removed from joined, so they do not get this
			// message. A death with no killer (a fall, fire, lava) sends none.
			if (killer != null) {
				for (String p : plugin.joined) {
					playerExact = Bukkit.getPlayerExact(p);
					playerExact.sendMessage(ChatColor.GOLD + player.getName()
							+ ChatColor.LIGHT_PURPLE + " was killed by "
							+ ChatColor.GOLD + killer.getName());
				}
			}
			// A game is won when exactly one name is left in remaining.
			if (plugin.remaining.size() == 1) {
				// remaining holds only names that readied and are still alive, so index 0 is the
				// sole survivor.
				String lastplayer = plugin.remaining.get(0);
				Player winner = Bukkit.getPlayerExact(lastplayer);
				// Winner!
				for (String p : plugin.joined) {
					playerExact = Bukkit.getPlayerExact(p);

					playerExact.sendMessage(ChatColor.GOLD + winner.getName()
							+ ChatColor.LIGHT_PURPLE + " has won an "
							+ ChatColor.GOLD + "FFA" + ChatColor.LIGHT_PURPLE
							+ " game!");
				}
				// These flags return the game to its idle state. started goes false, nodamage
				// turns onPlayerDamage protection back on, and nojoin reopens the Ready sign.
				plugin.started = false;
				plugin.nodamage = true;
				plugin.nojoin = false;
				plugin.ready.remove(winner.getName());
				// Setting readysize to zero means the next game hands out spawns starting again
				// from Spawn 1.
				plugin.readysize = 0;
				plugin.joined.remove(winner.getName());
				plugin.ChosenClass.remove(winner.getName());
				// The kit is wiped first so that restoring the snapshot does not merge with kit
				// items.
				winner.getInventory().clear();
				winner.getInventory().setBoots(null);
				winner.getInventory().setHelmet(null);
				winner.getInventory().setChestplate(null);
				winner.getInventory().setLeggings(null);
				winner.sendMessage(ChatColor.LIGHT_PURPLE + "You have "
						+ ChatColor.GOLD + "Won!");
				winner.setHealth(20.0);
				winner.setFoodLevel(20);
				// The join step only puts a snapshot in the maps when at least one slot was
				// non-null. A player who joined with an empty inventory has no entry, and nothing
				// is restored.
				ItemStack[] inventoryitemswinner = plugin.savedItems
						.get(winner.getName());
				ItemStack[] inventoryarmorwinner = plugin.savedArmor
						.get(winner.getName());
				if ((inventoryitemswinner != null)
						&& (plugin.savedItems.get(winner.getName()) != null)) {
					winner.getInventory().setContents(inventoryitemswinner);
				}
				if ((inventoryarmorwinner != null)
						&& (plugin.savedArmor.get(winner.getName()) != null)) {
					winner.getInventory().setArmorContents(inventoryarmorwinner);
				}
				// Removing the name from itemsBack stops onPlayerRespawn from restoring the same
				// snapshot a second time.
				plugin.itemsBack.remove(winner.getName());
				plugin.savedArmor.remove(winner.getName());
				plugin.savedItems.remove(winner.getName());
				plugin.remaining.remove(winner.getName());
				// reloadConfig re-reads the file, but the LeavePoint values used below were
				// already read at the top of the method.
				plugin.reloadConfig();
				winner.teleport(new Location(world, x, y, z, yaw, pitch));
			}

		}

	}

	/**
	 * Gives back the inventory saved at join to any player still marked in itemsBack. This is how
	 * a player who died in the game gets their own items again.
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerRespawn(PlayerRespawnEvent event) {
		Player player = event.getPlayer();
		if (plugin.itemsBack.contains(player.getName())) {
			ItemStack[] inventoryitems = plugin.savedItems
					.get(player.getName());
			ItemStack[] inventoryarmor = plugin.savedArmor
					.get(player.getName());
			// A missing entry means the inventory or armor was empty when they joined, so that
			// part is left as the respawn gave it.
			if ((inventoryitems != null)
					&& (plugin.savedItems.get(player.getName()) != null)) {
				player.getInventory().setContents(inventoryitems);
			}
			if ((inventoryarmor != null)
					&& (plugin.savedArmor.get(player.getName()) != null)) {
				player.getInventory().setArmorContents(inventoryarmor);
			}
			// All three entries are dropped together, so a later respawn restores nothing.
			plugin.itemsBack.remove(player.getName());
			plugin.savedArmor.remove(player.getName());
			plugin.savedItems.remove(player.getName());
		}
	}

	/**
	 * A joined player who quits is taken out of every game list, gets their saved inventory back
	 * and is moved to the LeavePoint before they go offline. If that leaves one player in a
	 * started game, that player wins.
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerLeave(PlayerQuitEvent event) {
		Player playerExact;
		Player player = event.getPlayer();
		if (plugin.joined.contains(player.getName())) {
			plugin.ready.remove(player.getName());
			// The ready count is adjusted through the plugin's readyLeft here, whereas the death
			// handler lowers readysize directly.
			plugin.readyLeft(player.getName());
			plugin.joined.remove(player.getName());
			plugin.ChosenClass.remove(player.getName());
			plugin.remaining.remove(player.getName());
			// The kit is cleared before the snapshot is restored. For a player with no snapshot,
			// this leaves them with an empty inventory.
			player.getInventory().clear();
			player.getInventory().setBoots(null);
			player.getInventory().setHelmet(null);
			player.getInventory().setChestplate(null);
			player.getInventory().setLeggings(null);
			ItemStack[] inventoryitems = plugin.savedItems
					.get(player.getName());
			ItemStack[] inventoryarmor = plugin.savedArmor
					.get(player.getName());
			if (inventoryitems != null) {
				player.getInventory().setContents(inventoryitems);
			}
			if (inventoryarmor != null) {
				player.getInventory().setArmorContents(inventoryarmor);
			}
			plugin.itemsBack.remove(player.getName());
			plugin.savedArmor.remove(player.getName());
			plugin.savedItems.remove(player.getName());
			// Here the config is reloaded before LeavePoint is read, so a LeavePoint changed on
			// disk is picked up.
			plugin.reloadConfig();
			String path = "LeavePoint";
			World world = Bukkit.getWorld(plugin.getConfig().getString(
					path + ".world")); // WORLD NAME
			double x = plugin.getConfig().getDouble(path + ".x"); // X COORDS
			double y = plugin.getConfig().getDouble(path + ".y"); // Y COORDS
			double z = plugin.getConfig().getDouble(path + ".z"); // Z COORDS
			float yaw = plugin.getConfig().getInt(path + ".yaw"); // YAW
			float pitch = plugin.getConfig().getInt(path + ".pitch"); // PITCH
			player.teleport(new Location(world, x, y, z, yaw, pitch));
			// Unlike the death path, this needs started. A quit during the lobby or countdown that
			// leaves one name in remaining declares no winner.
			if (plugin.started && plugin.remaining.size() == 1) {
				String lastplayer = plugin.remaining.get(0);
				Player winner = Bukkit.getPlayerExact(lastplayer);
				// Winner!
				for (String p : plugin.joined) {
					playerExact = Bukkit.getPlayerExact(p);

					playerExact.sendMessage(ChatColor.GOLD + winner.getName()
							+ ChatColor.LIGHT_PURPLE + " has won an "
							+ ChatColor.GOLD + "FFA" + ChatColor.LIGHT_PURPLE
							+ " game!");
				}
				winner.sendMessage(ChatColor.LIGHT_PURPLE + "You have "
						+ ChatColor.GOLD + "Won!");
				// This is the same winner reset as in onPlayerDeath, except that here the
				// inventory is restored before the flags are reset.
				winner.getInventory().clear();
				winner.getInventory().setBoots(null);
				winner.getInventory().setHelmet(null);
				winner.getInventory().setChestplate(null);
				winner.getInventory().setLeggings(null);
				winner.setHealth(20D);
				winner.setFoodLevel(20);
				ItemStack[] inventoryitemswinner = plugin.savedItems
						.get(winner.getName());
				ItemStack[] inventoryarmorwinner = plugin.savedArmor
						.get(winner.getName());
				if (inventoryitemswinner != null) {
					winner.getInventory().setContents(inventoryitemswinner);
				}
				if (inventoryarmorwinner != null) {
					winner.getInventory().setArmorContents(inventoryarmorwinner);
				}
				plugin.itemsBack.remove(winner.getName());
				plugin.savedArmor.remove(winner.getName());
				plugin.savedItems.remove(winner.getName());
				plugin.started = false;
				plugin.nodamage = true;
				plugin.nojoin = false;
				plugin.ready.remove(winner.getName());
				plugin.readysize = 0;
				plugin.joined.remove(winner.getName());
				plugin.ChosenClass.remove(winner.getName());
				plugin.remaining.remove(winner.getName());
				plugin.reloadConfig();
				winner.teleport(new Location(world, x, y, z, yaw, pitch));
			}
		}
	}

	/**
	 * Cancels commands listed under BlockedCommands while the sender is in joined. Players outside
	 * the game are never checked.
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerCommandLIJST(PlayerCommandPreprocessEvent event) {
		Player player = event.getPlayer();
		if (plugin.joined.contains(player.getName())) {
			// Only the presence of the key is tested here; the actual entries come from
			// getStringList.
			if (plugin.getConfig().getString("BlockedCommands") != null) {
				List<String> cmds = plugin.getConfig().getStringList(
						"BlockedCommands");
				for (String command : cmds) {
					// This is a substring test that ignores case, so a blocked entry "spawn"
					// also blocks "/spawnmob" and "/SPAWN". Each matching entry sends its own
					// message.
					if (event.getMessage().toLowerCase().contains("/" + command.toLowerCase())) {
						event.setCancelled(true);
						player.sendMessage(ChatColor.RED
								+ "This command cannot be used while playing FFA!");

					}
				}
			}
		}
	}

	/**
	 * Freezes ready players until the game starts, then stops tracking them in ready on their
	 * first move after the start.
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerMove(PlayerMoveEvent event) {
		Player walker = event.getPlayer();
		// Teleporting back to the move's origin pins the player to their spawn. The message is
		// sent on every move event, so it repeats for as long as they try to move.
		if (!plugin.started && plugin.ready.contains(walker.getName())) {
			walker.teleport(event.getFrom());
			walker.sendMessage(ChatColor.LIGHT_PURPLE
					+ "Please wait for the game to start");
		}
		// After the start, ready empties as players move. Un-cancelling overrides any cancellation
		// made by lower-priority handlers, which run before this one.
		if (plugin.started && plugin.ready.contains(walker.getName())) {
			plugin.ready.remove(walker.getName());
			event.setCancelled(false);
		}
	}

	/**
	 * Blocks the /ffaready command when a game is running or the sender is already ready;
	 * otherwise the command passes on to whatever handles it.
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerCommandFFAready(PlayerCommandPreprocessEvent event) {
		Player player = event.getPlayer();
		// The match is exact and case-sensitive, so "/FFAREADY" or "/ffaready now" are not
		// intercepted.
		if ("/ffaready".equals(event.getMessage())) {
			if (plugin.started) {
				event.setCancelled(true);
				player.sendMessage(ChatColor.LIGHT_PURPLE
						+ "A game already started");
			}
			// Both checks can fire on one command, sending two messages.
			if (plugin.ready.contains(player.getName())) {
				event.setCancelled(true);
				player.sendMessage(ChatColor.LIGHT_PURPLE
						+ "You are already in game");
			}
		}
	}

	/**
	 * Cancels all damage to joined players while nodamage is set. The countdown clears nodamage at
	 * the start, and a win sets it again.
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerDamage(EntityDamageEvent event) {
		Entity e = event.getEntity();
		if (e instanceof Player) {
			Player player = (Player) e;
			if (plugin.joined.contains(player.getName())) {
				if (plugin.nodamage) {
					event.setCancelled(true);
				}
			}
		}
	}

	/**
	 * A permitted player writes a class name on the first line. If Classes has that name, the sign
	 * is rewritten to dash, name, dash, the layout SignSetsClick recognizes. Its non-empty first
	 * line keeps it apart from the join and ready sign shapes, which both need a blank first line.
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public void SignSetsCreate(SignChangeEvent event) {
		Player player = event.getPlayer();
		String path = event.getLine(0);
		// Any non-null value at Classes.<first line> is taken to mean the class exists.
		String realclass = plugin.getConfig().getString("Classes." + path);
		if ((player.hasPermission("hffa.createsign")) && (realclass != null)) {
			// An empty first line would look up the path "Classes.", and this return stops such a
			// sign from being rewritten.
			if (event.getLine(0).isEmpty()) {
				return;
			}
			event.setLine(1, event.getLine(0));
			event.setLine(0, "--------------");
			event.setLine(2, "--------------");
			player.sendMessage(ChatColor.LIGHT_PURPLE + "Class sign "
					+ ChatColor.GOLD + event.getLine(1)
					+ " for " + ChatColor.GOLD + "HFFA" + ChatColor.LIGHT_PURPLE
					+ " Succecfully created");
		}
	}

	/**
	 * Turns a permitted player's sign with a blank first line, hffa on the second and join on the
	 * third into a join sign. SignJoinClick matches the resulting "[Join]" without regard to case.
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public void SignJoinedCreate(SignChangeEvent event) {
		Player player = event.getPlayer();
		if ((player.hasPermission("hffa.createsign"))
				&& (event.getLine(2).equalsIgnoreCase("join"))
				&& (event.getLine(1).equalsIgnoreCase("hffa"))
				&& (event.getLine(0).isEmpty())) {
			// Only the third line is rewritten; the hffa line is kept because the click handler
			// checks it too.
			event.setLine(2, "[Join]");
			player.sendMessage(ChatColor.GOLD + "Join " + ChatColor.LIGHT_PURPLE
					+ "sign succesfully created!");
		}
	}

	/**
	 * Makes the ready sign in the same way, with "ready" on the third line. Since the third line
	 * differs, at most one of these two handlers rewrites a given sign.
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public void SignReadyCreate(SignChangeEvent event) {
		Player player = event.getPlayer();
		if ((player.hasPermission("hffa.createsign"))
				&& (event.getLine(2).equalsIgnoreCase("ready"))
				&& (event.getLine(1).equalsIgnoreCase("hffa"))
				&& (event.getLine(0).isEmpty())) {
			// SignJoinClick looks for "[Ready]" on this line, ignoring case.
			event.setLine(2, "[Ready]");
			player.sendMessage(ChatColor.GOLD + "Ready " + ChatColor.LIGHT_PURPLE
					+ "sign succesfully made!");
		}
	}

	/**
	 * When a joined player left-clicks a class sign, their inventory is replaced with that class's
	 * armor and items from config, and they are recorded as having chosen a class.
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public void SignSetsClick(PlayerInteractEvent event) {
		Player player = event.getPlayer();
		// Players outside joined cannot take a kit, so the Ready sign's class check can only be
		// met after joining.
		if (plugin.joined.contains(player.getName())) {
			if (event.getAction().equals(Action.LEFT_CLICK_BLOCK)) {
				Block block = event.getClickedBlock();
				if ((block.getType() == Material.SIGN_POST
						|| block.getType() == Material.WALL_SIGN || block
						.getType() == Material.SIGN)) {
					Sign sign = (Sign) block.getState();
					String line0 = sign.getLine(0);
					String line1 = sign.getLine(1);
					String line2 = sign.getLine(2);
					// The armor ids are read for every left-clicked sign, before its layout is
					// checked. getInt gives 0 for any key that is missing.
					int helmConfig = plugin.getConfig().getInt(
							"Classes." + line1 + "." + "Armor" + "." + "Helmet");
					ItemStack helm = new ItemStack(helmConfig);
					int chestConfig = plugin.getConfig().getInt(
							"Classes." + line1 + "." + "Armor" + "."
									+ "ChestPlate");
					ItemStack chest = new ItemStack(chestConfig);
					int leggsConfig = plugin.getConfig().getInt(
							"Classes." + line1 + "." + "Armor" + "." + "Leggings");
					ItemStack leggs = new ItemStack(leggsConfig);
					int bootsConfig = plugin.getConfig().getInt(
							"Classes." + line1 + "." + "Armor" + "." + "Boots");
					ItemStack boots = new ItemStack(bootsConfig);
					// The dash lines must be the same 14 dashes that SignSetsCreate writes, and line
					// 1 must name a class under Classes. Any other sign is ignored.
					if (line0.equalsIgnoreCase("--------------")
							&& line2.equalsIgnoreCase("--------------")
							&& (plugin.getConfig().getString("Classes." + line1) != null)) {
						player.sendMessage(ChatColor.LIGHT_PURPLE
								+ "Class succesfully set to " + ChatColor.GOLD
								+ line1);
						// Armor and inventory are emptied first, so switching class replaces the
						// previous kit instead of adding to it.
						player.getInventory().setArmorContents(null);
						player.getInventory().clear();

						player.getInventory().setHelmet(helm);
						player.getInventory().setBoots(boots);
						player.getInventory().setChestplate(chest);
						player.getInventory().setLeggings(leggs);
						// Items are read from Items.1 upward and stop at the first missing index
						// or when i reaches 36, so at most 35 entries are given. For example, with
						// Items.1, Items.2 and Items.4 only the first two are given.
						for (int i = 1; (i != 36 && plugin.getConfig().getString(
								"Classes." + line1 + "." + "Items" + "." + i) != null); i++) {
							// Each entry goes through getStack, so it must read like "5" or "5x3".
							ItemStack items = getStack(plugin.getConfig()
									.getString(
											"Classes." + line1 + "."
													+ "Items" + "." + i));
							player.getInventory().addItem(items);
						}
						// The contains check keeps a single entry per name in ChosenClass however
						// many times the player picks a class.
						if (!plugin.ChosenClass.contains(player.getName())) {
							plugin.ChosenClass.add(player.getName());
						}
					}
				}
			}
		}
	}

	/**
	 * Handles left clicks on both [Join] and [Ready] signs for any player, whether joined or not.
	 * The join path snapshots the player's inventory and sends them to the Lobby. The ready path
	 * checks the setup, assigns a spawn and, once enough players are ready, starts the countdown.
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public void SignJoinClick(PlayerInteractEvent event) {
		Player player = event.getPlayer();
		if (event.getAction().equals(Action.LEFT_CLICK_BLOCK)) {
			Block block = event.getClickedBlock();
			if ((block.getType() == Material.SIGN_POST
					|| block.getType() == Material.WALL_SIGN || block.getType() == Material.SIGN)) {
				// The second line must read hffa for either sign type, ignoring case.
				Sign sign = (Sign) block.getState();
				String line1 = sign.getLine(1);
				String line2 = sign.getLine(2);
				if (line1.equalsIgnoreCase("hffa")
						&& line2.equalsIgnoreCase("[Join]")) {
					// These two checks only send messages; the return below is what stops the
					// join.
					if (!plugin.getConfig().contains("Lobby")) {
						player.sendMessage(ChatColor.RED
								+ "Lobby is not set yet!");
					}
					if (plugin.joined.contains(player.getName())) {
						player.sendMessage(ChatColor.RED + "Already in lobby!");
					} else {
						if ((!plugin.getConfig().contains("Lobby"))
								|| (plugin.joined.contains(player.getName()))) {
							return;
						}
						// The Permissions config flag decides whether joining needs hffa.join.
						// When it is off, the second branch runs the same steps without the check.
						if (plugin.getConfig().getBoolean("Permissions")) {
							if (!player.hasPermission("hffa.join")) {
								player.sendMessage(ChatColor.RED
										+ "You do not have permission to do this!");
							} else if (player.hasPermission("hffa.join")) {
								player.setGameMode(GameMode.SURVIVAL);
								player.setFoodLevel(20);
								player.setHealth(20.0D);
								player.setFireTicks(0);
								// The player is added to joined before the inventory snapshot is
								// taken.
								plugin.joined.add(player.getName());
								// Each non-null slot is cloned into a fresh array of the same
								// length, with empty slots left null, so clearing the live
								// inventory afterwards does not touch the snapshot.
								ItemStack[] inventoryitems = player
										.getInventory().getContents();
								ItemStack[] saveInventoryitems = new ItemStack[inventoryitems.length];
								ItemStack[] inventoryarmor = player
										.getInventory().getArmorContents();
								ItemStack[] saveInventoryarmor = new ItemStack[inventoryarmor.length];
								// The map entry is written inside the loop, so it only exists if
								// at least one slot was non-null.
								for (int i = 0; i < inventoryarmor.length; i++) {
									if (inventoryarmor[i] != null) {
										saveInventoryarmor[i] = inventoryarmor[i]
												.clone();
										plugin.savedArmor.put(player.getName(),
												saveInventoryarmor);
									}
								}
								for (int i = 0; i < inventoryitems.length; i++) {
									if (inventoryitems[i] != null) {
										saveInventoryitems[i] = inventoryitems[i]
												.clone();
										plugin.savedItems.put(player.getName(),
												saveInventoryitems);
									}
								}
								// itemsBack marks the name so that onPlayerRespawn, a win or a
								// quit knows to restore the snapshot.
								plugin.itemsBack.add(player.getName());
								// Clearing happens only after cloning, so the player enters the
								// lobby empty while their items stay in the maps.
								player.getInventory().setArmorContents(null);
								player.getInventory().clear();
								String path2 = "Lobby";
								World world = Bukkit.getWorld(plugin.getConfig()
										.getString(path2 + ".world")); // WORLD NAME
								// Bukkit.getWorld returns null for an unknown world name, and in
								// that case the player is not teleported.
								if (world == null) {
									player.sendMessage(ChatColor.RED
											+ "The world the lobby was set in does not excist!");
									return;
								}
								double x = plugin.getConfig()
										.getDouble(path2 + ".x"); // X COORDS
								double y = plugin.getConfig()
										.getDouble(path2 + ".y"); // Y COORDS
								double z = plugin.getConfig()
										.getDouble(path2 + ".z"); // Z COORDS
								float yaw = plugin.getConfig().getInt(
										path2 + ".yaw"); // YAW
								float pitch = plugin.getConfig().getInt(
										path2 + ".pitch"); // PITCH
								player.teleport(new Location(world, x, y, z, yaw,
										pitch));
								player.sendMessage(ChatColor.LIGHT_PURPLE
										+ "Welcome to" + ChatColor.GOLD + " HFFA");
								player.sendMessage(ChatColor.LIGHT_PURPLE
										+ "Use /ffaready when ready!");
								return;
							}
						} else if (!plugin.getConfig().getBoolean("Permissions")) {
							// Same join steps as the permissioned branch, used when the
							// Permissions flag is off.
							player.setGameMode(GameMode.SURVIVAL);
							player.setFoodLevel(20);
							player.setHealth(20.0D);
							player.setFireTicks(0);
							plugin.joined.add(player.getName());
							ItemStack[] inventoryitems = player.getInventory()
									.getContents();
							ItemStack[] saveInventoryitems = new ItemStack[inventoryitems.length];
							ItemStack[] inventoryarmor = player.getInventory()
									.getArmorContents();
							ItemStack[] saveInventoryarmor = new ItemStack[inventoryarmor.length];
							for (int i = 0; i < inventoryarmor.length; i++) {
								if (inventoryarmor[i] != null) {
									saveInventoryarmor[i] = inventoryarmor[i]
											.clone();
									plugin.savedArmor.put(player.getName(),
											saveInventoryarmor);
								}
							}
							for (int i = 0; i < inventoryitems.length; i++) {
								if (inventoryitems[i] != null) {
									saveInventoryitems[i] = inventoryitems[i]
											.clone();
									plugin.savedItems.put(player.getName(),
											saveInventoryitems);
								}
							}
							plugin.itemsBack.add(player.getName());
							player.getInventory().setArmorContents(null);
							player.getInventory().clear();
							String path2 = "Lobby";
							World world = Bukkit.getWorld(plugin.getConfig()
									.getString(path2 + ".world")); // WORLD NAME
							if (world == null) {
								player.sendMessage(ChatColor.RED
										+ "The world the lobby was set in does not excist!");
								return;
							}
							double x = plugin.getConfig().getDouble(path2 + ".x"); // X
							// COORDS
							double y = plugin.getConfig().getDouble(path2 + ".y");
							// Y COORDS
							double z = plugin.getConfig().getDouble(path2 + ".z");
							// Z COORDS
							float yaw = plugin.getConfig().getInt(path2 + ".yaw");
							// YAW
							float pitch = plugin.getConfig().getInt(
									path2 + ".pitch");
							// PITCH
							player.teleport(new Location(world, x, y, z, yaw,
									pitch));
							player.sendMessage(ChatColor.LIGHT_PURPLE
									+ "Welcome to" + ChatColor.GOLD + " HFFA");
							player.sendMessage(ChatColor.LIGHT_PURPLE
									+ "Use /ffaready when ready!");
							return;
						}
					}
				} else if (line1.equalsIgnoreCase("hffa")
						&& line2.equalsIgnoreCase("[Ready]")) {
					if (plugin.getConfig().getBoolean("Permissions")) {
						if (!player.hasPermission("hffa.ready")) {
							player.sendMessage(ChatColor.RED
									+ "You do not have permission to do this");
						} else if (player.hasPermission("hffa.ready")) {
							// "Spawn 1" is the first spawn that /ffasetspawn writes.
							if (!plugin.getConfig().contains("Spawn 1")) {
								// Each of these checks only messages the player. The ready step
								// below tests the conditions again, so one click can produce
								// several messages.
								player.sendMessage(ChatColor.RED
										+ "There is no spawn set!");
							}
							if (!plugin.joined.contains(player.getName())) {
								player.sendMessage(ChatColor.RED
										+ "You are not in the lobby!");
							}
							if (!plugin.getConfig().contains("LeavePoint")) {
								player.sendMessage(ChatColor.RED
										+ "Leavepoint not set!");
							}
							// A spawn must exist for the last ready slot. For example,
							// PlayersOnStart 4 needs a "Spawn 4" entry, and otherwise nobody can
							// ready.
							if (plugin.getConfig().getString(
									"Spawn "
											+ plugin.getConfig().getInt(
													"PlayersOnStart")) == null) {
								player
										.sendMessage(ChatColor.RED
												+ "Not enough spawns set! (need as much as PlayersOnStart)");
							} else if ((plugin.joined.contains(player.getName()))
									&& (plugin.getConfig().contains("Spawn 1"))
									&& (plugin.getConfig().contains("LeavePoint"))) {
								// As above, these checks only explain the refusal, and the else-if
								// below makes the actual decision.
								if (plugin.nojoin) {
									player.sendMessage(ChatColor.GOLD + "HFFA"
											+ ChatColor.LIGHT_PURPLE
											+ " Has already started!");
								}
								if (!plugin.ChosenClass.contains(player.getName())) {
									player.sendMessage(ChatColor.LIGHT_PURPLE
											+ "Please choose a class first");
								}
								if (plugin.ready.contains(player.getName())) {
									player.sendMessage(ChatColor.RED
											+ "You are already set as ready!");
								}
								if (!plugin.joined.contains(player.getName())) {
									player.sendMessage(ChatColor.RED
											+ "You are not in the lobby");
								} else if ((!plugin.nojoin)
										&& (plugin.ChosenClass.contains(player
												.getName()))
										&& (!plugin.ready.contains(player
												.getName()))
										&& (plugin.joined.contains(player
												.getName()))) {
									// The player becomes ready, the counter grows by one, and the
									// name enters remaining, the list the win checks count.
									plugin.ready.add(player.getName());
									plugin.readysize = (plugin.readysize + 1);
									plugin.remaining.add(player.getName());
									// The config is reloaded before the spawn is read, so spawns
									// saved since the last load are seen.
									plugin.reloadConfig();
									// The new counter value picks the spawn. For example, the
									// third player to ready goes to "Spawn 3".
									String path3 = "Spawn "
											+ plugin.readysize;
									World world = Bukkit.getWorld(plugin
											.getConfig().getString(
													path3 + "." + "world"));
									double x = plugin.getConfig().getDouble(
											path3 + ".x"); // X COORDS
									double y = plugin.getConfig().getDouble(
											path3 + ".y"); // Y COORDS
									double z = plugin.getConfig().getDouble(
											path3 + ".z"); // Z COORDS
									float yaw = plugin.getConfig().getInt(
											path3 + ".yaw"); // YAW
									float pitch = plugin.getConfig().getInt(
											path3 + ".pitch"); // PITCH
									player.teleport(new Location(world, x, y, z,
											yaw, pitch));
									// When the count reaches PlayersOnStart, nojoin closes
									// readying and a task is scheduled to run every 20 ticks,
									// about once a second, with no first delay.
									if (plugin.readysize == plugin.getConfig()
											.getInt("PlayersOnStart")) {
										plugin.nojoin = true;
										// The task id is stored on the plugin so that the task can
										// cancel itself when the game starts.
										plugin.countdown = plugin.getServer()
												.getScheduler()
												.scheduleSyncRepeatingTask(
														plugin,
														new Runnable() {
															// The countdown runs once per second. With Timer 3
															// the ready players see "3", "2" and "1" on the
															// first three runs, and the game starts on the
															// fourth. The timer then drops to -1 and the task is
															// cancelled.
															int timer = plugin
																	.getConfig()
																	.getInt(
																			"Timer");

															@Override
															public void run() {
																// readysize is re-checked on every run, so a death
																// or quit during the countdown halts it without
																// cancelling the task.
																if (plugin.readysize == plugin
																		.getConfig()
																		.getInt(
																				"PlayersOnStart")) {
																	// Once the timer is -1 the game has started, and any
																	// further run does nothing here.
																	if (this.timer != -1) {
																		if (this.timer != 0) {
																			for (String p : plugin.ready) {
																				Player playerExact = Bukkit
																						.getPlayerExact(p);
																				playerExact
																						.sendMessage(ChatColor.LIGHT_PURPLE
																								+ "Game starts in "
																								+ ChatColor.GOLD
																								+ this.timer);
																			}
																			// Returning after the decrement keeps the start code
																			// for the run on which the timer reaches zero.
																			this.timer -= 1;
																			return;
																		}
																		// Health, food and fire are reset at the start so
																		// that no harm taken in the lobby carries into the
																		// game.
																		for (String p : plugin.ready) {
																			Player playerExact = Bukkit
																					.getPlayerExact(p);
																			playerExact
																					.sendMessage(ChatColor.GOLD
																							+ "HFFA"
																							+ ChatColor.LIGHT_PURPLE
																							+ " has started!");
																			playerExact
																					.setHealth(20D);
																			playerExact
																					.setFoodLevel(20);
																			playerExact
																					.setFireTicks(0);
																		}

																		// The timer is dropped to -1 before the cancel, so a
																		// run that slips through still does nothing.
																		this.timer -= 1;
																		plugin.started = true;
																		plugin.nodamage = false;
																		// The task cancels itself through the id stored when
																		// it was scheduled.
																		Bukkit.getScheduler().cancelTask(plugin.countdown);
																	}
																} else {
																	// This fires on every run in which readysize no
																	// longer matches PlayersOnStart before the start.
																	// It messages the player whose ready click
																	// scheduled the task.
																	player
																			.sendMessage(ChatColor.LIGHT_PURPLE
																					+ "Not enough players to start a game ("
																					+ ChatColor.GOLD
																					+ plugin.getConfig()
																							.getInt(
																									"PlayersOnStart")
																					+ ChatColor.LIGHT_PURPLE
																					+ " Needed, "
																					+ ChatColor.GOLD
																					+ plugin.readysize
																					+ ChatColor.LIGHT_PURPLE
																					+ " joined)");
																}
															}
														}, 0L, 20L);
									}
								}
							}
						}
					} else if (!plugin.getConfig().getBoolean("Permissions")) {
						// This branch runs when the Permissions flag is off, with the same checks
						// and steps as the permissioned branch minus hffa.ready.
						if (!plugin.getConfig().contains("Spawn 1")) {
							player.sendMessage(ChatColor.RED
									+ "There is no spawn set!");
						}
						if (!plugin.joined.contains(player.getName())) {
							player.sendMessage(ChatColor.RED
									+ "You are not in the lobby!");
						}
						if (!plugin.getConfig().contains("LeavePoint")) {
							player.sendMessage(ChatColor.RED
									+ "Leavepoint not set!");
						}
						// PlayersOnStart is again used as the number of the last spawn that must
						// exist.
						if (plugin.getConfig().getString(
								"Spawn "
										+ plugin.getConfig().getInt(
												"PlayersOnStart")) == null) {
							player.sendMessage(ChatColor.RED
									+ "Not enough spawns set! (need as much as PlayersOnStart)");
						} else if ((plugin.joined.contains(player.getName()))
								&& (plugin.getConfig().contains("Spawn 1"))
								&& (plugin.getConfig().contains("LeavePoint"))) {
							if (plugin.nojoin) {
								player.sendMessage(ChatColor.GOLD + "HFFA"
										+ ChatColor.LIGHT_PURPLE
										+ " Has already started!");
							}
							if (!plugin.ChosenClass.contains(player.getName())) {
								player.sendMessage(ChatColor.LIGHT_PURPLE
										+ "Please choose a class first");
							}
							if (plugin.ready.contains(player.getName())) {
								player.sendMessage(ChatColor.RED
										+ "You are already set as ready!");
							}
							if (!plugin.joined.contains(player.getName())) {
								player.sendMessage(ChatColor.RED
										+ "You are not in lobby");
							} else if ((!plugin.nojoin)
									&& (plugin.ChosenClass.contains(player
											.getName()))
									&& (!plugin.ready.contains(player.getName()))
									&& (plugin.joined.contains(player.getName()))) {
								// Ready, count and remaining are updated exactly as in the
								// permissioned branch.
								plugin.ready.add(player.getName());
								plugin.readysize = (plugin.readysize + 1);
								plugin.remaining.add(player.getName());
								plugin.reloadConfig();
								// The player goes to the spawn numbered by the new count.
								String path3 = "Spawn " + plugin.readysize;
								World world = Bukkit.getWorld(plugin.getConfig()
										.getString(path3 + "." + "world"));
								double x = plugin.getConfig().getDouble(path3 + ".x"); // X
								// COORDS
								double y = plugin.getConfig().getDouble(path3 + ".y");
								// Y COORDS
								double z = plugin.getConfig().getDouble(path3 + ".z");
								// Z COORDS
								float yaw = plugin.getConfig().getInt(path3 + ".yaw");
								// YAW
								float pitch = plugin.getConfig().getInt(path3 + ".pitch");
								// PITCH
								player.teleport(new Location(world, x, y, z, yaw,
										pitch));
								// Reaching PlayersOnStart closes readying and starts the
								// once-a-second countdown.
								if (plugin.readysize == plugin.getConfig()
										.getInt("PlayersOnStart")) {
									plugin.nojoin = true;
									plugin.countdown = plugin.getServer()
											.getScheduler()
											.scheduleSyncRepeatingTask(plugin,
													new Runnable() {
														// The timer belongs to this one task instance, so
														// each scheduled countdown starts from the Timer
														// value read at scheduling time.
														int timer;

														{
															// This is the same countdown as the permissioned
															// branch. With Timer 3 it announces 3, 2 and 1,
															// starts on the fourth run, and is then cancelled.
															this.timer = plugin
																	.getConfig()
																	.getInt(
																			"Timer");
														}

														@Override
														public void run() {
															if (plugin.readysize == plugin
																	.getConfig()
																	.getInt(
																			"PlayersOnStart")) {
																if (this.timer != -1) {
																	if (this.timer != 0) {
																		for (String p : plugin.ready) {
																			Player playerExact = Bukkit
																					.getPlayerExact(p);
																			playerExact
																					.sendMessage(ChatColor.LIGHT_PURPLE
																							+ "Game starts in "
																							+ ChatColor.GOLD
																							+ this.timer);
																		}
																		this.timer -= 1;
																		return;
																	}
																	for (String p : plugin.ready) {
																		Player playerExact = Bukkit
																				.getPlayerExact(p);
																		playerExact
																				.sendMessage(ChatColor.GOLD
																						+ "HFFA"
																						+ ChatColor.LIGHT_PURPLE
																						+ " has started!");
																		playerExact
																				.setHealth(20D);
																		playerExact
																				.setFoodLevel(20);
																		playerExact
																				.setFireTicks(0);
																	}

																	this.timer -= 1;
																	plugin.started = true;
																	plugin.nodamage = false;
																	Bukkit.getScheduler().cancelTask(plugin.countdown);
																}
															} else {
																// While the counts disagree, the player whose click
																// scheduled the task gets this message on every run.
																player
																		.sendMessage(ChatColor.LIGHT_PURPLE
																				+ "Not enough players to start a game ("
																				+ ChatColor.GOLD
																				+ plugin.getConfig()
																						.getInt(
																								"PlayersOnStart")
																				+ ChatColor.LIGHT_PURPLE
																				+ " Needed, "
																				+ ChatColor.GOLD
																				+ plugin.readysize
																				+ ChatColor.LIGHT_PURPLE
																				+ " joined)");
															}
														}
													}, 0L, 20L);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Stops joined players from shooting bows in the lobby and during the countdown, until started
	 * is set.
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public void BowShoot(EntityShootBowEvent event) {
		// Skeletons and other mobs also shoot bows
		if (!(event.getEntity() instanceof Player)) {
			return;
		}
		Player player = (Player) event.getEntity();
		if (plugin.joined.contains(player.getName())) {
			// The cancel only applies before the start; once a game is running, bows work
			// normally.
			if (!plugin.started) {
				event.setCancelled(true);
				player.sendMessage(ChatColor.RED + "Cannot use that right now");
			}
		}
	}

	/**
	 * Stops any joined player from dropping items, in the lobby or during a game, so kit items
	 * stay in their inventories.
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public void OnPlayerDrop(PlayerDropItemEvent e) {
		Player player = e.getPlayer();
		if (plugin.joined.contains(player.getName())) {
			e.setCancelled(true);
		}
	}
}
