/*
 * Runs a free-for-all minigame on a Bukkit server and keeps the whole match state in this plugin
 * object: lists of player names, two maps of saved inventories, a ready counter and three flags.
 * onEnable creates and loads the arena, class and lobby managers, registers the event listeners
 * and hands /ffa to a separate executor, while onCommand handles the other commands itself. A
 * player uses /ffajoin (inventory saved and cleared, sent to the Lobby point), must have their
 * name in ChosenClass, then uses /ffaready (sent to a numbered spawn). Once the ready count equals
 * PlayersOnStart, a repeating task counts down from Timer once a second and starts the game.
 * /ffaleave gives the saved inventory back and sends the player to LeavePoint; after the start it
 * declares the one name left in remaining the winner and resets the flags. Each location is stored
 * in config.yml as x, y, z, yaw, pitch and world keys under one path, written by the set commands
 * and read back by the others.
 */
package me.quaritra.hffa.main;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.quaritra.hffa.arena.ArenaManager;
import me.quaritra.hffa.basiclisteners.OnBlockBreak;
import me.quaritra.hffa.basiclisteners.OnPlayerCommand;
import me.quaritra.hffa.basiclisteners.OnPlayerDeath;
import me.quaritra.hffa.classes.ClassManager;
import me.quaritra.hffa.commands.Commands;
import me.quaritra.hffa.join.OnSignClassClick;
import me.quaritra.hffa.join.OnSignCreate;
import me.quaritra.hffa.join.OnSignJoinClick;
import me.quaritra.hffa.lobby.Lobby;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

	/**
	 * Built with this plugin and registered as an event listener in onEnable; because it is a
	 * field, the same instance is registered again after /ffareload.
	 */
	private PlayerListener PlayerListener = new PlayerListener(this);
	/**
	 * Count of ready players; /ffaready raises it and uses the new value to pick the spawn,
	 * readyLeft lowers it, and the countdown acts only while it equals PlayersOnStart.
	 */
	public int readysize = 0;
	/**
	 * Numbers the spawns written by /ffasetspawn; it is not stored in the config, so in a fresh
	 * plugin object the first /ffasetspawn writes Spawn 1 again, replacing that entry.
	 */
	public int spawncounter = 0;
	/**
	 * Set true by the countdown when it reaches zero; /ffaleave checks it before declaring a
	 * winner, and readyLeft checks it to decide whether to stop the countdown.
	 */
	public boolean started = false;
	/**
	 * Set to false by the countdown at zero, and back to true when a winner is declared or when
	 * onDisable runs with a LeavePoint set.
	 */
	public boolean nodamage = true;
	/**
	 * Set once the ready count reaches PlayersOnStart; while it is true, /ffaready answers that a
	 * game already started. readyLeft before the start, the winner path and onDisable clear it.
	 */
	public boolean nojoin = false;
	/**
	 * The countdown task's id, cancelled when the game starts or a ready player leaves before it.
	 */
	public int countdown = -1;
	/**
	 * Names of players who used /ffajoin and have not left; it blocks a second join and receives
	 * the winner announcement.
	 */
	List<String> joined = new ArrayList<String>();
	/**
	 * Names set ready by /ffaready; the countdown messages each of them, and /ffaready refuses a
	 * name already here.
	 */
	List<String> ready = new ArrayList<String>();
	/**
	 * /ffaready requires the player's name here; /ffaleave and onDisable remove names from it.
	 */
	List<String> ChosenClass = new ArrayList<String>();
	List<String> itemsBack = new ArrayList<String>();
	/**
	 * Names of players still in the fight: added together with ready, removed on leave, and the
	 * game ends when one name is left after the start.
	 */
	List<String> remaining = new ArrayList<String>();
	
	/**
	 * Per player name, clones of the inventory contents taken at /ffajoin; they are put back by
	 * /ffaleave, by the winner path and by onDisable.
	 */
	HashMap<String, ItemStack[]> savedItems = new HashMap<String, ItemStack[]>();
	/**
	 * Same as savedItems, but for the four armor slots.
	 */
	HashMap<String, ItemStack[]> savedArmor = new HashMap<String, ItemStack[]>();
	
	@SuppressWarnings({ "deprecation", "unused" })
	List<String> items1 = new ArrayList<String>();
	
	@Override
	public void onEnable() {
		System.out.println("HFFA Enabled");
		System.out.println("HFFA Made by Ravenmoor");
		// Bukkit writes the bundled config.yml only when the data folder has none, so edited
		// values survive restarts.
		this.saveDefaultConfig();
		new ArenaManager(this);
		new ClassManager(this);
		new Lobby(this);
		ArenaManager.getManager().loadGames();
		ClassManager.getManager().loadClasses();
		Lobby.getLobby().loadLobby();
		PluginManager pm = this.getServer().getPluginManager();
		pm.registerEvents(PlayerListener, this);
		pm.registerEvents(new OnBlockBreak(this), this);
		pm.registerEvents(new OnPlayerCommand(this), this);
		pm.registerEvents(new OnPlayerDeath(this), this);
		pm.registerEvents(new OnSignClassClick(this), this);
		pm.registerEvents(new OnSignCreate(this), this);
		pm.registerEvents(new OnSignJoinClick(this), this);
		// Only /ffa goes to the Commands executor; the other commands this class answers arrive
		// through JavaPlugin's own onCommand below.
		this.getCommand("ffa").setExecutor(new Commands(this));
	}
	
	/**
	 * Only a ready player who leaves lowers the count. Before the start that also stops the
	 * countdown and lets others ready again, so the next fill starts a fresh one.
	 */
	void readyLeft(String name){
		// The name is looked up in remaining, not ready, so callers must run this before taking
		// the name out of remaining, as /ffaleave does.
		if(remaining.contains(name)){
			readysize--;
			if(!started){
				Bukkit.getScheduler().cancelTask(countdown);
				nojoin = false;
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onDisable(){
		System.out.println("HFFA Disabled");
		System.out.println("HFFA Made by Ravenmoor");
		// Rereads config.yml from disk so the leave point is the one last saved by
		// /ffasetleavepoint.
		this.reloadConfig();
		String path = "LeavePoint";
		// Without a LeavePoint section the method returns here, so no inventory is given back and
		// the lists, counter and flags keep their values.
		if(this.getConfig().contains(path)){
		World world = Bukkit.getWorld(this.getConfig().getString(path + ".world"));
		for (Player player : Bukkit.getOnlinePlayers()){
		// The coordinates are the same for every player; they are read inside the loop but used
		// only for joined players.
		double x = this.getConfig().getDouble(path + ".x");
		double y = this.getConfig().getDouble(path + ".y");
		double z = this.getConfig().getDouble(path + ".z");
		// Yaw and pitch are saved as floats but read with getInt, so the angle is cut to a whole
		// number: 37.8 degrees comes back as 37.
		float yaw = this.getConfig().getInt(path + ".yaw");
		float pitch = this.getConfig().getInt(path + ".pitch");
		// Only names in joined are stripped, given back their saved items and teleported; other
		// online players are left as they are.
		if(joined.contains(player.getName())){
		joined.remove(player.getName());
		// The game kit is wiped before the saved copies are put back, so nothing from the game is
		// kept.
		player.getInventory().clear();
		player.getInventory().setBoots(null);
		player.getInventory().setHelmet(null);
		player.getInventory().setChestplate(null);
		player.getInventory().setLeggings(null);
		ItemStack[] inventoryitems = savedItems.get(player.getName());
		ItemStack[] inventoryarmor = savedArmor.get(player.getName());
		if(inventoryitems != null && savedItems.get(player.getName()) != null){
		player.getInventory().setContents(inventoryitems);
		}
		if(inventoryarmor != null && savedArmor.get(player.getName()) != null){
		player.getInventory().setArmorContents(inventoryarmor);
		}
		// Dropping the entries after restoring means a later /ffajoin starts from a fresh
		// snapshot.
		savedItems.remove(player.getName());
		savedArmor.remove(player.getName());
		player.teleport(new Location(world, x, y, z, yaw, pitch));
		}
		}
		// The game ends with the disable, so a reload starts with no one ready.
		ready.clear();
		remaining.clear();
		ChosenClass.clear();
		readysize = 0;
		started = false;
		nodamage = true;
		nojoin = false;
	} else {
		return;
	}
}
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		// Saves the sender's position as the lobby; /ffajoin reads these keys and refuses to run
		// until a Lobby section exists.
		if(cmd.getName().equalsIgnoreCase("ffasetlobby")){
			if(sender instanceof Player){
				Player player = (Player) sender;
				if(args.length != 0){
					player.sendMessage(ChatColor.RED + "Use: /ffasetlobby");
				} else {
					Location loc = player.getLocation();
					 
					String path = "Lobby";
					
					this.getConfig().set(path + ".x", loc.getX());
					this.getConfig().set(path + ".y", loc.getY());
					this.getConfig().set(path + ".z", loc.getZ());
					this.getConfig().set(path + ".yaw", loc.getYaw());
					this.getConfig().set(path + ".pitch", loc.getPitch());
					this.getConfig().set(path + ".world", loc.getWorld().getName());
					
					// saveConfig writes the values to disk; this matters because the join and
					// ready paths call reloadConfig, which would otherwise drop unsaved changes.
					this.saveConfig();
					player.sendMessage(ChatColor.GREEN + "Lobby Spawn Set");
				
			} 
			} else {
				sender.sendMessage(ChatColor.RED + "This command can only be used by a player!");
				}
			// Returning true keeps Bukkit from also sending the usage text from plugin.yml.
			return true;
		} else if(cmd.getName().equalsIgnoreCase("ffajoin")){
			if(sender instanceof Player){
				Player player = (Player) sender;
				// With Permissions false in the config, this first branch lets anyone join; the
				// else branch repeats the same steps behind hffa.join.
				if(!this.getConfig().getBoolean("Permissions")){
				if(args.length != 0){
					player.sendMessage(ChatColor.RED + "Use: /ffajoin");
				} else {
					if(!this.getConfig().contains("Lobby")){
						player.sendMessage(ChatColor.RED + "Lobby is not set yet!");
					} else {
					if(!joined.contains(player.getName())){
					// Survival mode, full food and health, and no fire give each joiner the same
					// start.
					player.setGameMode(GameMode.SURVIVAL);
					player.setFoodLevel(20);
					player.setHealth(20);
					player.setFireTicks(0);
					joined.add(player.getName());
					// The save arrays match the live arrays in length, so each clone lands at the
					// same slot index and empty slots stay null.
					ItemStack[] inventoryitems = player.getInventory().getContents();
					ItemStack[] saveInventoryitems = new ItemStack[inventoryitems.length];
					ItemStack[] inventoryarmor = player.getInventory().getArmorContents();
					ItemStack[] saveInventoryarmor = new ItemStack[inventoryarmor.length];
					
					for(int i = 0; i < inventoryarmor.length; i++){
						if(inventoryarmor[i] != null){
							// Cloning the stacks keeps the saved copy apart from the live
							// inventory, which is cleared and refilled during the game.
							saveInventoryarmor[i] = inventoryarmor[i].clone();
							// The map entry is written only when a non-null stack is found; with
							// no armor at all no entry exists, and the restore code then skips
							// setArmorContents because get returns null.
							savedArmor.put(player.getName(), saveInventoryarmor);
						}
					}
					
					for(int i = 0; i < inventoryitems.length; i++){
						if(inventoryitems[i] != null){
							saveInventoryitems[i] = inventoryitems[i].clone();
							savedItems.put(player.getName(), saveInventoryitems);
						}
					}
					itemsBack.add(player.getName());
					player.getInventory().clear();
					player.getInventory().setBoots(null);
					player.getInventory().setHelmet(null);
					player.getInventory().setChestplate(null);
					player.getInventory().setLeggings(null);
					
					
					// Reloads so the lobby point written by /ffasetlobby is read from the saved
					// file.
					this.reloadConfig();
					String path = "Lobby";
					World world = Bukkit.getWorld(this.getConfig().getString(path + ".world"));
					if(world == null){
						player.sendMessage(ChatColor.RED + "The world the lobby was set in does not exist!");
						// Returning false also makes Bukkit send the command's usage text after
						// this message.
						return false;
					}
					double x = this.getConfig().getDouble(path + ".x");
					double y = this.getConfig().getDouble(path + ".y");
					double z = this.getConfig().getDouble(path + ".z");
					// As in onDisable, yaw and pitch are read back as whole numbers.
					float yaw = this.getConfig().getInt(path + ".yaw");
					float pitch = this.getConfig().getInt(path + ".pitch");
					player.teleport(new Location(world, x, y, z, yaw, pitch));
					player.sendMessage(ChatColor.LIGHT_PURPLE + "Welcome to" + ChatColor.GOLD + " HFFA");
					player.sendMessage(ChatColor.LIGHT_PURPLE + "Use /ffaready when ready!");
					return true;
					} else {
						player.sendMessage(ChatColor.RED + "Already in lobby");
					}
					}
			} 
			} else if(this.getConfig().getBoolean("Permissions")){
				// Here the permission is checked first; the rest of the branch does the same steps
				// as the branch above.
				if(player.hasPermission("hffa.join")){
				if(sender instanceof Player){
					if(args.length != 0){
						player.sendMessage(ChatColor.RED + "Use: /ffajoin");
					} else {
						if(!this.getConfig().contains("Lobby")){
							player.sendMessage(ChatColor.RED + "Lobby is not set yet!");
						} else {
						if(!joined.contains(player.getName())){
						player.setGameMode(GameMode.SURVIVAL);
						player.setFoodLevel(20);
						player.setHealth(20);
						player.setFireTicks(0);
						joined.add(player.getName());
						ItemStack[] inventoryitems = player.getInventory().getContents();
						ItemStack[] saveInventoryitems = new ItemStack[inventoryitems.length];
						ItemStack[] inventoryarmor = player.getInventory().getArmorContents();
						ItemStack[] saveInventoryarmor = new ItemStack[inventoryarmor.length];
						
						for(int i = 0; i < inventoryarmor.length; i++){
							if(inventoryarmor[i] != null){
								saveInventoryarmor[i] = inventoryarmor[i].clone();
								savedArmor.put(player.getName(), saveInventoryarmor);
							}
						}
						
						for(int i = 0; i < inventoryitems.length; i++){
							if(inventoryitems[i] != null){
								saveInventoryitems[i] = inventoryitems[i].clone();
								savedItems.put(player.getName(), saveInventoryitems);
							}
						}
						itemsBack.add(player.getName());
						player.getInventory().clear();
						player.getInventory().setBoots(null);
						player.getInventory().setHelmet(null);
						player.getInventory().setChestplate(null);
						player.getInventory().setLeggings(null);
						this.reloadConfig();
						String path = "Lobby";
						World world = Bukkit.getWorld(this.getConfig().getString(path + ".world"));
						if(world == null){
							player.sendMessage(ChatColor.RED + "The world the lobby was set in does not excist!");
							return false;
						}
						double x = this.getConfig().getDouble(path + ".x");
						double y = this.getConfig().getDouble(path + ".y");
						double z = this.getConfig().getDouble(path + ".z");
						float yaw = this.getConfig().getInt(path + ".yaw");
						float pitch = this.getConfig().getInt(path + ".pitch");
						player.teleport(new Location(world, x, y, z, yaw, pitch));
						player.sendMessage(ChatColor.LIGHT_PURPLE + "Welcome to" + ChatColor.GOLD + " HFFA");
						player.sendMessage(ChatColor.LIGHT_PURPLE + "Use /ffaready when ready!");
						return true;
						} else {
							player.sendMessage(ChatColor.RED + "Already in lobby");
						}
						}
				} 
				} else {
					sender.sendMessage(ChatColor.RED + "This command can only be used by a player!");
					}
				} else {
					player.sendMessage("You do not have permission to use this command!");
				}
			}
		} else {
			sender.sendMessage(ChatColor.RED + "This command can only be used by a player!");
			}
			return true;
		} else if(cmd.getName().equalsIgnoreCase("ffasetspawn")){
			if(sender instanceof Player){
				Player player = (Player) sender;
				spawncounter++;
				Location loc = player.getLocation();
				
				String path = "Spawn " + spawncounter;
				
				this.getConfig().set(path + ".x", loc.getX());
				this.getConfig().set(path + ".y", loc.getY());
				this.getConfig().set(path + ".z", loc.getZ());
				this.getConfig().set(path + ".yaw", loc.getYaw());
				this.getConfig().set(path + ".pitch", loc.getPitch());
				this.getConfig().set(path + ".world", loc.getWorld().getName());
				
				this.saveConfig();
				player.sendMessage(ChatColor.GREEN + "Spawn " + ChatColor.BLUE + spawncounter + ChatColor.GREEN + " set");
				
				} else {
					sender.sendMessage(ChatColor.RED + "This command can only be used by a player!");
				}
			return true;
		} else if(cmd.getName().equalsIgnoreCase("ffaready")){
			if(sender instanceof Player){
				final Player player = (Player) sender;
				// Without Permissions any player may ready; the else branch adds the hffa.ready
				// check and a "set as ready" message.
				if(!this.getConfig().getBoolean("Permissions")){
				if(args.length != 0){
					player.sendMessage(ChatColor.RED + "Use: /ffaready");
				}
				if(nojoin == false){
					if(this.getConfig().getString("LeavePoint") != null){
						if(joined.contains(player.getName())){
							// Only the spawn numbered PlayersOnStart is checked: with
							// PlayersOnStart 4, the key Spawn 4 must exist, and the lower numbers
							// are not tested.
							if(this.getConfig().getString("Spawn " + this.getConfig().getInt("PlayersOnStart")) != null){
								if(ChosenClass.contains(player.getName())){
									if(!ready.contains(player.getName())){
										// The name goes into ready and remaining and the counter
										// rises before the teleport, because the new counter value
										// picks the spawn.
										ready.add(player.getName());
										readysize++;
										remaining.add(player.getName());
							
							
							this.reloadConfig();
							// The new counter gives each player their own spawn in order: the
							// first ready player goes to Spawn 1, the second to Spawn 2, up to
							// Spawn PlayersOnStart for the one who fills the game.
							String path1 = "Spawn " + readysize;
							World world = Bukkit.getWorld(this.getConfig().getString(path1 + "." + "world"));
							double x = this.getConfig().getDouble(path1 + ".x");
							double y = this.getConfig().getDouble(path1 + ".y");
							double z = this.getConfig().getDouble(path1 + ".z");
							float yaw = this.getConfig().getInt(path1 + ".yaw");
							float pitch = this.getConfig().getInt(path1 + ".pitch");
							player.teleport(new Location(world, x, y, z, yaw, pitch));
							// Only the player whose ready makes the count equal PlayersOnStart
							// schedules the countdown; earlier players get the count message
							// below.
							if(readysize == this.getConfig().getInt("PlayersOnStart")){
								
								// Setting nojoin turns away further /ffaready calls until the
								// game ends or a ready player leaves before the start.
								nojoin = true;
							
							// Countdown once per second; at zero the game starts
							countdown = getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable(){
								// Each task has its own timer, read once from Timer when the task
								// is made. The delay of 0 and period of 20 ticks run it at once
								// and then about once a second, so with Timer 3 players see 3, 2
								// and 1, and the game starts on the fourth run.
								int timer = getConfig().getInt("Timer");
								@Override
								public void run(){
									// A ready player who leaves before the start cancels this
									// task, so it runs only while the ready count matches
									// PlayersOnStart.
									if(readysize == getConfig().getInt("PlayersOnStart")){
										// The task cancels itself when the timer reaches 0 and
										// the game starts.
										if(timer != -1){
										// At zero the ready players get the start message and are
										// healed and fed; then started and nodamage flip, and the
										// task cancels itself through the id kept in countdown.
										if(timer == 0){
											for(String p : ready){
												Player pl = Bukkit.getPlayerExact(p);
												pl.sendMessage(ChatColor.GOLD + "HFFA" + ChatColor.LIGHT_PURPLE + " has started!");
												pl.setHealth(20);
												pl.setFoodLevel(20);
												pl.setFireTicks(0);
											}
											// Lowering the timer to -1 makes the guard above skip
											// any run that still fires after the cancel.
											timer--;
											started = true;
											nodamage = false;
											Bukkit.getScheduler().cancelTask(countdown);
										} else {
											for(String p : ready){
												Player pl = Bukkit.getPlayerExact(p);
												pl.sendMessage(ChatColor.LIGHT_PURPLE + "Game starts in " + ChatColor.GOLD + timer);
											}
											timer--;
										}
									}
								}
									} 
							}, 0L, 20L);
							} else {
								// Players before the last see how many are needed and how many are
								// ready, for example "4 Needed, 2 joined".
								player.sendMessage(ChatColor.LIGHT_PURPLE + "Not enough players to start a game (" + ChatColor.GOLD + this.getConfig().getInt("PlayersOnStart") + ChatColor.LIGHT_PURPLE + " Needed, " + ChatColor.GOLD + readysize + ChatColor.LIGHT_PURPLE + " joined)");
							}
						} else {
							player.sendMessage(ChatColor.RED + "You are already set as ready!");
						}
						} else {
							player.sendMessage(ChatColor.LIGHT_PURPLE + "Please choose a class first");
						}
							} else {
								player.sendMessage(ChatColor.RED + "Not enough spawns set! (need as much spawns as PlayersOnStart)");
							}
						} else {
							player.sendMessage(ChatColor.YELLOW + "Please join lobby first");
						}
					} else {
						player.sendMessage(ChatColor.RED + "No leavepoint set");
					}
				} else {
					player.sendMessage(ChatColor.LIGHT_PURPLE + "A Game Already Started");
				}
				} else if(this.getConfig().getBoolean("Permissions")){
					if(player.hasPermission("hffa.ready")){
				if(sender instanceof Player){
				if(args.length != 0){
					player.sendMessage(ChatColor.RED + "Use: /ffaready");
				}
				if(nojoin == false){
					if(this.getConfig().getString("LeavePoint") != null){
					if(joined.contains(player.getName())){
						if(this.getConfig().getString("Spawn " + this.getConfig().getInt("PlayersOnStart")) != null){
							if(ChosenClass.contains(player.getName())){
								if(!ready.contains(player.getName())){
									ready.add(player.getName());
									readysize++;
									// The player is added to remaining as well, so they count toward the
									// last-player check in /ffaleave.
									remaining.add(player.getName());
									player.sendMessage(ChatColor.GREEN + "You are set as ready!");
							
						
						this.reloadConfig();
						String path1 = "Spawn " + readysize;
						World world = Bukkit.getWorld(this.getConfig().getString(path1 + "." + "world"));
						double x = this.getConfig().getDouble(path1 + ".x");
						double y = this.getConfig().getDouble(path1 + ".y");
						double z = this.getConfig().getDouble(path1 + ".z");
						float yaw = this.getConfig().getInt(path1 + ".yaw");
						float pitch = this.getConfig().getInt(path1 + ".pitch");
						player.teleport(new Location(world, x, y, z, yaw, pitch));
						if(readysize == this.getConfig().getInt("PlayersOnStart")){
							nojoin = true;
							countdown = getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable(){
								int timer = getConfig().getInt("Timer");
								@Override
								public void run(){
									if(readysize == getConfig().getInt("PlayersOnStart")){
										if(timer != -1){
										if(timer == 0){
											// Unlike the branch above, this start loop only sends
											// the message and does not reset health, food or fire.
											for(String p : ready){
												Player pl = Bukkit.getPlayerExact(p);
												pl.sendMessage(ChatColor.GOLD + "HFFA" + ChatColor.LIGHT_PURPLE + " has started!");
												
											}
											timer--;
											started = true;
											nodamage = false;
											Bukkit.getScheduler().cancelTask(countdown);
										} else {
											for(String p : ready){
												Player pl = Bukkit.getPlayerExact(p);
												pl.sendMessage(ChatColor.LIGHT_PURPLE + "Game starts in " + ChatColor.GOLD + timer);
											}
											timer--;
										}
									}
								}
									} 
							}, 0L, 20L);
						} else {
							player.sendMessage(ChatColor.LIGHT_PURPLE + "Not enough players to start a game (" + ChatColor.GOLD + this.getConfig().getInt("PlayersOnStart") + ChatColor.LIGHT_PURPLE + " Needed, " + ChatColor.GOLD + readysize + ChatColor.LIGHT_PURPLE + " joined)");
						}
							} else {
								player.sendMessage(ChatColor.RED + "You are already set as ready!");
							}
							} else {
								player.sendMessage(ChatColor.LIGHT_PURPLE + "Please choose a class first");
							}
								} else {
									player.sendMessage(ChatColor.RED + "Not enough spawns set! (need as much spawns as OnPlayersStart)");
								}
							} else {
								player.sendMessage(ChatColor.YELLOW + "Please join lobby first");
							}
						} else {
							player.sendMessage(ChatColor.RED + "No leavepoint set");
						}
					} else {
						player.sendMessage(ChatColor.LIGHT_PURPLE + "A Game Already Started");
					}
			} else {
				sender.sendMessage(ChatColor.RED + "This command can only be used by a player!");
				}
				} else {
					player.sendMessage("You do not have permission to use this command!");
				}
			}
			} else {
				sender.sendMessage(ChatColor.RED + "This command can only be used by a player!");
				}
			return true;
		} else if(cmd.getName().equalsIgnoreCase("ffasetleavepoint")){
			if(sender instanceof Player){
				Player player = (Player) sender;
				if(args.length != 0){
					player.sendMessage(ChatColor.RED + "Use: /ffasetleavepoint");
					// Extra arguments stop this command, whereas /ffaready and /ffaleave send the
					// usage message and still run.
					return true;
				}
				Location loc = player.getLocation();
				
				String path = "LeavePoint";
				
				this.getConfig().set(path + ".x", loc.getX());
				this.getConfig().set(path + ".y", loc.getY());
				this.getConfig().set(path + ".z", loc.getZ());
				this.getConfig().set(path + ".yaw", loc.getYaw());
				this.getConfig().set(path + ".pitch", loc.getPitch());
				this.getConfig().set(path + ".world", loc.getWorld().getName());
				
				this.saveConfig();
				player.sendMessage(ChatColor.GREEN + "FFA leavepoint set!");
			} else {
				sender.sendMessage(ChatColor.RED + "This command can only be used by a player!");
				}
			return true;
		} else if(cmd.getName().equalsIgnoreCase("ffaleave")){
			if(sender instanceof Player){
				final Player player = (Player) sender;
				// Without Permissions anyone may leave; the else branch adds the hffa.leave check
				// and sends the leave message before restoring items.
				if(!this.getConfig().getBoolean("Permissions")){
				if(args.length != 0){
					player.sendMessage(ChatColor.RED + "Use: /ffaleave");
				}
				if(!joined.contains(player.getName())){
					player.sendMessage(ChatColor.RED + "You are not in an FFA game!");
				} else {
					ready.remove(player.getName());
					// readyLeft runs after ready.remove but before remaining.remove; if remaining
					// were cleared first, readysize would not drop and a pending countdown would
					// not be cancelled.
					readyLeft(player.getName());
					joined.remove(player.getName());
					ChosenClass.remove(player.getName());
					remaining.remove(player.getName());
						player.getInventory().clear();
						player.getInventory().setBoots(null);
						player.getInventory().setHelmet(null);
						player.getInventory().setChestplate(null);
						player.getInventory().setLeggings(null);
					
					// The leaving player's game items are wiped and the snapshot from /ffajoin is
					// put back; a missing map entry leaves that part empty.
					ItemStack[] inventoryitems = savedItems.get(player.getName());
					ItemStack[] inventoryarmor = savedArmor.get(player.getName());
					if(inventoryitems != null && savedItems.get(player.getName()) != null){
					player.getInventory().setContents(inventoryitems);
					}
					if(inventoryarmor != null && savedArmor.get(player.getName()) != null){
					player.getInventory().setArmorContents(inventoryarmor);
					}
					itemsBack.remove(player.getName());
					savedItems.remove(player.getName());
					savedArmor.remove(player.getName());
					player.sendMessage(ChatColor.LIGHT_PURPLE + "You have left the battle!");
					// The leave point is read after reloadConfig; world, x, y, z, yaw and pitch
					// are reused below to send the winner to the same place.
					this.reloadConfig();
					String path = "LeavePoint";
					World world = Bukkit.getWorld(this.getConfig().getString(path + ".world"));
					double x = this.getConfig().getDouble(path + ".x");
					double y = this.getConfig().getDouble(path + ".y");
					double z = this.getConfig().getDouble(path + ".z");
					float yaw = this.getConfig().getInt(path + ".yaw");
					float pitch = this.getConfig().getInt(path + ".pitch");
					player.teleport(new Location(world, x, y, z, yaw, pitch));
					// Last remaining player wins, once the game has started
					if(started && remaining.size() == 1){
						// remaining holds only players who readied, so those who joined but never
						// readied do not count: with three ready players, after two leave the
						// third is the winner.
						String lastplayer = remaining.get(0);
						Player winner = Bukkit.getPlayerExact(lastplayer);
						
						// The winner's name is still in joined at this point, so the winner gets
						// the announcement too, as do lobby players who never readied.
						for(String p : joined){
							Player pl = Bukkit.getPlayerExact(p);
							pl.sendMessage(ChatColor.GOLD + winner.getName() + ChatColor.LIGHT_PURPLE + " has won an " + ChatColor.GOLD + "FFA" + ChatColor.LIGHT_PURPLE + " game!");
						}
						started = false;
						nodamage = true;
						nojoin = false;
						ready.remove(winner.getName());
						// The counter is reset to zero rather than lowered, so the next group
						// readies from Spawn 1 again.
						readysize = 0;
						joined.remove(winner.getName());
						ChosenClass.remove(winner.getName());
							winner.getInventory().clear();
							winner.getInventory().setBoots(null);
							winner.getInventory().setHelmet(null);
							winner.getInventory().setChestplate(null);
							winner.getInventory().setLeggings(null);
							winner.sendMessage(ChatColor.LIGHT_PURPLE + "You have " + ChatColor.GOLD + "Won!");
							// The winner's snapshot is restored the same way as for a leaving
							// player; then the winner is healed, fed and sent to the leave point.
							ItemStack[] inventoryitemswinner = savedItems.get(winner.getName());
							ItemStack[] inventoryarmorwinner = savedArmor.get(winner.getName());
							if(inventoryitemswinner != null && savedItems.get(winner.getName()) != null){
							winner.getInventory().setContents(inventoryitemswinner);
							}
							if(inventoryarmorwinner != null && savedArmor.get(winner.getName()) != null){
							winner.getInventory().setArmorContents(inventoryarmorwinner);
							}
							itemsBack.remove(winner.getName());
							savedItems.remove(winner.getName());
							savedArmor.remove(winner.getName());
							remaining.remove(winner.getName());
							this.reloadConfig();
							winner.setHealth(20);
							winner.setFoodLevel(20);
							winner.teleport(new Location(world, x, y, z, yaw, pitch));
						// Returning here skips the outer return, with the same true result.
						return true;
					}
				}
				} else if(this.getConfig().getBoolean("Permissions")){
					if(player.hasPermission("hffa.leave")){
				if(sender instanceof Player){
					if(args.length != 0){
						player.sendMessage(ChatColor.RED + "Use: /ffaleave");
					}
					if(!joined.contains(player.getName())){
						player.sendMessage(ChatColor.RED + "You are not in an FFA game!");
					} else {
						ready.remove(player.getName());
						readyLeft(player.getName());
						joined.remove(player.getName());
						ChosenClass.remove(player.getName());
						remaining.remove(player.getName());
							player.getInventory().clear();
							player.getInventory().setBoots(null);
							player.getInventory().setHelmet(null);
							player.getInventory().setChestplate(null);
							player.getInventory().setLeggings(null);
							player.sendMessage(ChatColor.LIGHT_PURPLE + "You have left the battle!");
						ItemStack[] inventoryitems = savedItems.get(player.getName());
						ItemStack[] inventoryarmor = savedArmor.get(player.getName());
						if(inventoryitems != null && savedItems.get(player.getName()) != null){
						player.getInventory().setContents(inventoryitems);
						}
						if(inventoryarmor != null && savedArmor.get(player.getName()) != null){
						player.getInventory().setArmorContents(inventoryarmor);
						}
						itemsBack.remove(player.getName());
						savedItems.remove(player.getName());
						savedArmor.remove(player.getName());
						this.reloadConfig();
						String path = "LeavePoint";
						World world = Bukkit.getWorld(this.getConfig().getString(path + ".world"));
						double x = this.getConfig().getDouble(path + ".x");
						double y = this.getConfig().getDouble(path + ".y");
						double z = this.getConfig().getDouble(path + ".z");
						float yaw = this.getConfig().getInt(path + ".yaw");
						float pitch = this.getConfig().getInt(path + ".pitch");
						player.teleport(new Location(world, x, y, z, yaw, pitch));
						// Same winner path as above; this copy heals and feeds the winner before
						// restoring the saved items.
						if(started && remaining.size() == 1){
							String lastplayer = remaining.get(0);
							Player winner = Bukkit.getPlayerExact(lastplayer);
							
							for(String p : joined){
								Player pl = Bukkit.getPlayerExact(p);
								pl.sendMessage(ChatColor.GOLD + winner.getName() + ChatColor.LIGHT_PURPLE + " has won an " + ChatColor.GOLD + "FFA" + ChatColor.LIGHT_PURPLE + " game!");
							}
							started = false;
							nodamage = true;
							nojoin = false;
							ready.remove(winner.getName());
							readysize = 0;
							joined.remove(winner.getName());
							ChosenClass.remove(winner.getName());
								winner.getInventory().clear();
								winner.getInventory().setBoots(null);
								winner.getInventory().setHelmet(null);
								winner.getInventory().setChestplate(null);
								winner.getInventory().setLeggings(null);
								winner.sendMessage(ChatColor.LIGHT_PURPLE + "You have " + ChatColor.GOLD + "Won!");
								winner.setHealth(20);
								winner.setFoodLevel(20);
								ItemStack[] inventoryitemswinner = savedItems.get(winner.getName());
								ItemStack[] inventoryarmorwinner = savedArmor.get(winner.getName());
								if(inventoryitemswinner != null && savedItems.get(winner.getName()) != null){
								winner.getInventory().setContents(inventoryitemswinner);
								}
								if(inventoryarmorwinner != null && savedArmor.get(winner.getName()) != null){
								winner.getInventory().setArmorContents(inventoryarmorwinner);
								}
								itemsBack.remove(winner.getName());
								savedItems.remove(winner.getName());
								savedArmor.remove(winner.getName());
								this.reloadConfig();
								winner.teleport(new Location(world, x, y, z, yaw, pitch));
							return true;
						}
					}
				} else {
					sender.sendMessage(ChatColor.RED + "This command can only be used by a player!");
					}
					} else {
						player.sendMessage("You do not have permission to use this command!");
					}
				}
			} else {
				sender.sendMessage(ChatColor.RED + "This command can only be used by a player!");
				}
			return true;
		} else if(cmd.getName().equalsIgnoreCase("ffareload")){
			// Disabling runs onDisable and enabling runs onEnable on the same object, so the
			// managers are rebuilt while the lists and counters keep whatever onDisable did not
			// reset, spawncounter included.
			Bukkit.getPluginManager().disablePlugin(this);
			Bukkit.getPluginManager().enablePlugin(this);
			sender.sendMessage(ChatColor.LIGHT_PURPLE + "Succesfully reloaded" + ChatColor.GOLD + " HFFA");
			return true;
		}
		
		// Returning false for any other command name lets Bukkit send its usage text.
		return false;		
	}
}
