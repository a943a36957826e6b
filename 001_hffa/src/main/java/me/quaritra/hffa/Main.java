/*
 * Runs a free-for-all match on a Bukkit server through chat commands, with all match state held in
 * this plugin's fields and the arena points stored in its config. Admins use /ffasetlobby,
 * /ffasetspawn and /ffasetleavepoint to write locations under the Lobby, Spawn N and LeavePoint
 * keys. A player goes through /ffajoin, which stores and empties their inventory and sends them to
 * the lobby, then /ffaready, which places them on a numbered spawn and starts a repeating
 * countdown once PlayersOnStart players are ready. /ffaleave gives a player back their stored
 * items at the leave point, and once the match has started it declares the last one left as winner
 * and resets the round flags.
 */
package me.quaritra.hffa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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

public class Main extends JavaPlugin
{
	/**
	 * Built when the plugin object is constructed and handed this instance; it only starts
	 * receiving events once onEnable registers it.
	 */
	private PlayerListener PlayerListener = new PlayerListener(this);
	/**
	 * Number of players currently counted as ready; it also picks the spawn a new ready player is
	 * sent to, so the third player to ready lands on Spawn 3.
	 */
	public int readysize = 0;
	/**
	 * Kept only in memory and starts at 0 on each enable, so after a restart the next /ffasetspawn
	 * writes Spawn 1 again.
	 */
	public int spawncounter = 0;
	/**
	 * Set true when the countdown reaches zero and false again when a winner is declared.
	 */
	public boolean started = false;
	/**
	 * Starts true, is cleared when the match starts and set back when a winner is declared.
	 */
	public boolean nodamage = true;
	/**
	 * While true, /ffaready is refused; it is set when the ready count reaches PlayersOnStart and
	 * cleared by readyLeft before the start or after a win.
	 */
	public boolean nojoin = false;
	/**
	 * Scheduler task id of the running countdown, or -1 before any countdown has been scheduled.
	 */
	public int countdown = -1;
	/**
	 * Names of players who have used /ffajoin and not left; the win broadcast goes to this list.
	 */
	List<String> joined = new ArrayList<String>();
	List<String> ready = new ArrayList<String>();
	/**
	 * /ffaready requires the player's name to be in this list.
	 */
	List<String> ChosenClass = new ArrayList<String>();
	List<String> itemsBack = new ArrayList<String>();
	/**
	 * Players still in the match; when it shrinks to one during a started match, that name is the
	 * winner.
	 */
	List<String> remaining = new ArrayList<String>();
	/**
	 * Clones of each player's inventory and armor taken at /ffajoin, keyed by player name and
	 * given back on leave or on disable.
	 */
	HashMap<String, ItemStack[]> savedItems = new HashMap<String, ItemStack[]>();
	HashMap<String, ItemStack[]> savedArmor = new HashMap<String, ItemStack[]>();
	List<String> items1 = new ArrayList<String>();

	@Override
	public void onEnable()
	{
		System.out.println("HFFA Enabled");
		System.out.println("HFFA Made by ExampleDev");
		// Writes the bundled default config to disk only if none exists yet, so keys such as
		// Permissions, PlayersOnStart and Timer have values.
		this.saveDefaultConfig();
		PluginManager pm = this.getServer().getPluginManager();
		// Without this registration the listener would never receive events.
		pm.registerEvents(this.PlayerListener, this);
	}

	// Only a ready player who leaves lowers the count. Before the start that also stops the
	// countdown and lets others ready again, so the next fill starts a fresh one.
	void readyLeft(String name)
	{
		// ffaleave calls this before it removes the name from remaining, since this check would
		// otherwise never pass and the count would not go down.
		if (this.remaining.contains(name))
		{
			this.readysize--;
			if (!this.started)
			{
				Bukkit.getScheduler().cancelTask(this.countdown);
				this.nojoin = false;
			}
		}
	}

	@Override
	public void onDisable()
	{
		System.out.println("HFFA Disabled");
		System.out.println("HFFA Made by ExampleDev");
		// Rereads the file from disk so the leave point matches what the set commands last saved.
		this.reloadConfig();
		String path = "LeavePoint";
		// With no leave point stored, players in the lobby or match are left where they are and
		// keep whatever they hold.
		if (!this.getConfig().contains(path))
		{
			return;
		}
		// The world is looked up once, outside the loop, because every restored player goes to the
		// same leave point.
		final World world = Bukkit.getWorld(this.getConfig().getString(path + ".world"));
		for (Player player : Bukkit.getOnlinePlayers())
		{
			double x = this.getConfig().getDouble(path + ".x");
			double y = this.getConfig().getDouble(path + ".y");
			double z = this.getConfig().getDouble(path + ".z");
			float yaw = this.getConfig().getInt(path + ".yaw");
			float pitch = this.getConfig().getInt(path + ".pitch");
			// Only players who joined have stored items; other online players are not touched.
			if (this.joined.contains(player.getName()))
			{
				player.getInventory().clear();
				player.getInventory().setBoots(null);
				player.getInventory().setHelmet(null);
				player.getInventory().setChestplate(null);
				player.getInventory().setLeggings(null);
				// A stored array exists only if the player had at least one non-empty slot at join
				// time; otherwise the inventory stays empty after the clear above.
				ItemStack[] inventoryitems = this.savedItems.get(player.getName());
				ItemStack[] inventoryarmor = this.savedArmor.get(player.getName());
				if (inventoryitems != null && this.savedItems.get(player.getName()) != null)
				{
					player.getInventory().setContents(inventoryitems);
				}
				else
				{
					player.setHealth(player.getHealth());
				}
				if (inventoryarmor != null && this.savedArmor.get(player.getName()) != null)
				{
					player.getInventory().setArmorContents(inventoryarmor);
				}
				else
				{
					player.setHealth(player.getHealth());
				}
				// Sent to the leave point whether or not anything was restored.
				player.teleport(new Location(world, x, y, z, yaw, pitch));
			}
		}
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
	{
		// Each branch compares the registered command name case-insensitively; the label the
		// player typed is not used.
		if (cmd.getName().equalsIgnoreCase("ffasetlobby"))
		{
			if (sender instanceof Player)
			{
				Player player = (Player) sender;
				if (args.length != 0)
				{
					player.sendMessage(ChatColor.RED + "Use: /ffasetlobby");
				}
				else
				{
					Location loc = player.getLocation();
					String path = "Lobby";
					// Stored as separate keys under Lobby, such as Lobby.x and Lobby.world, and
					// written to disk right away so the reloadConfig calls in later commands don't
					// discard it.
					this.getConfig().set(path + ".x", loc.getX());
					this.getConfig().set(path + ".y", loc.getY());
					this.getConfig().set(path + ".z", loc.getZ());
					this.getConfig().set(path + ".yaw", loc.getYaw());
					this.getConfig().set(path + ".pitch", loc.getPitch());
					this.getConfig().set(path + ".world", loc.getWorld().getName());
					this.saveConfig();
					player.sendMessage(ChatColor.GREEN + "Lobby Spawn Set");
				}
			}
			else
			{
				sender.sendMessage(ChatColor.RED + "This command can only be used by a player!");
			}
			// True means Bukkit will not print the command's usage text, even after a usage error.
			return true;
		}
		else if (cmd.getName().equalsIgnoreCase("ffajoin"))
		{
			if (sender instanceof Player)
			{
				Player player = (Player) sender;
				// With Permissions false in the config, anyone may join; the else-if branch below
				// applies the hffa.join check instead.
				if (!this.getConfig().getBoolean("Permissions"))
				{
					if (args.length != 0)
					{
						player.sendMessage(ChatColor.RED + "Use: /ffajoin");
					}
					else if (!this.getConfig().contains("Lobby"))
					{
						player.sendMessage(ChatColor.RED + "Lobby is not set yet!");
					}
					else
					{
						// A player already in joined falls through to the "Already in lobby"
						// message after this block.
						if (!this.joined.contains(player.getName()))
						{
							player.setGameMode(GameMode.SURVIVAL);
							player.setFoodLevel(20);
							player.setHealth(20);
							player.setFireTicks(0);
							this.joined.add(player.getName());
							// Earlier snapshots are dropped first, so a player who keeps nothing
							// this time does not get an old inventory back.
							this.savedArmor.remove(player.getName());
							this.savedItems.remove(player.getName());
							// Each non-empty slot is cloned into a fresh array at the same index,
							// so later changes to the live inventory don't alter the saved copy.
							ItemStack[] inventoryitems = player.getInventory().getContents();
							ItemStack[] saveInventoryitems = new ItemStack[inventoryitems.length];
							ItemStack[] inventoryarmor = player.getInventory().getArmorContents();
							ItemStack[] saveInventoryarmor = new ItemStack[inventoryarmor.length];
							for (int i = 0; i < inventoryarmor.length; i++)
							{
								if (inventoryarmor[i] != null)
								{
									saveInventoryarmor[i] = inventoryarmor[i].clone();
									// The map entry is only created once a non-empty slot is
									// found; a player with empty armor slots has no savedArmor
									// entry at all.
									this.savedArmor.put(player.getName(), saveInventoryarmor);
								}
							}
							for (int i = 0; i < inventoryitems.length; i++)
							{
								if (inventoryitems[i] != null)
								{
									saveInventoryitems[i] = inventoryitems[i].clone();
									this.savedItems.put(player.getName(), saveInventoryitems);
								}
							}
							this.itemsBack.add(player.getName());
							// The inventory is cleared only after it has been copied; doing these
							// steps in the other order would save an empty inventory.
							player.getInventory().clear();
							player.getInventory().setBoots(null);
							player.getInventory().setHelmet(null);
							player.getInventory().setChestplate(null);
							player.getInventory().setLeggings(null);
							// Reloading from disk before reading the lobby keys picks up edits
							// made to the file while the server is running.
							this.reloadConfig();
							String path = "Lobby";
							final World world = Bukkit.getWorld(this.getConfig().getString(path + ".world"));
							// Returning false makes Bukkit print the usage text from the plugin
							// description; by this point the player is already in joined with an
							// empty inventory.
							if (world == null)
							{
								player.sendMessage(ChatColor.RED + "The world the lobby was set in does not exist!");
								return false;
							}
							double x = this.getConfig().getDouble(path + ".x");
							double y = this.getConfig().getDouble(path + ".y");
							double z = this.getConfig().getDouble(path + ".z");
							float yaw = this.getConfig().getInt(path + ".yaw");
							float pitch = this.getConfig().getInt(path + ".pitch");
							// getDouble returns 0 for a missing coordinate key, so a partly
							// written Lobby section would send the player to 0 on that axis.
							player.teleport(new Location(world, x, y, z, yaw, pitch));
							player.sendMessage(ChatColor.LIGHT_PURPLE + "Welcome to" + ChatColor.GOLD + " HFFA");
							player.sendMessage(ChatColor.LIGHT_PURPLE + "Use /ffaready when ready!");
							return true;
						}
						// Reached only when the player is already in joined, because the join path
						// above returns before it.
						player.sendMessage(ChatColor.RED + "Already in lobby");
					}
				}
				else if (this.getConfig().getBoolean("Permissions"))
				{
					// Same join steps as above, but a player without hffa.join gets no change at
					// all.
					if (player.hasPermission("hffa.join"))
					{
						if (sender instanceof Player)
						{
							if (args.length != 0)
							{
								player.sendMessage(ChatColor.RED + "Use: /ffajoin");
							}
							else if (!this.getConfig().contains("Lobby"))
							{
								player.sendMessage(ChatColor.RED + "Lobby is not set yet!");
							}
							else if (this.joined.contains(player.getName()))
							{
								player.sendMessage(ChatColor.RED + "Already in lobby");
							}
							else
							{
								player.setGameMode(GameMode.SURVIVAL);
								player.setFoodLevel(20);
								player.setHealth(20);
								player.setFireTicks(0);
								this.joined.add(player.getName());
								this.savedArmor.remove(player.getName());
								this.savedItems.remove(player.getName());
								ItemStack[] inventoryitems = player.getInventory().getContents();
								ItemStack[] saveInventoryitems = new ItemStack[inventoryitems.length];
								ItemStack[] inventoryarmor = player.getInventory().getArmorContents();
								ItemStack[] saveInventoryarmor = new ItemStack[inventoryarmor.length];
								for (int i = 0; i < inventoryarmor.length; i++)
								{
									if (inventoryarmor[i] != null)
									{
										saveInventoryarmor[i] = inventoryarmor[i].clone();
										this.savedArmor.put(player.getName(), saveInventoryarmor);
									}
								}
								for (int i = 0; i < inventoryitems.length; i++)
								{
									if (inventoryitems[i] != null)
									{
										saveInventoryitems[i] = inventoryitems[i].clone();
										this.savedItems.put(player.getName(), saveInventoryitems);
									}
								}
								this.itemsBack.add(player.getName());
								player.getInventory().clear();
								player.getInventory().setBoots(null);
								player.getInventory().setHelmet(null);
								player.getInventory().setChestplate(null);
								player.getInventory().setLeggings(null);
								this.reloadConfig();
								String path = "Lobby";
								World world = Bukkit.getWorld(this.getConfig().getString(path + ".world"));
								if (world == null)
								{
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
							}
						}
						else
						{
							sender.sendMessage(ChatColor.RED + "This command can only be used by a player!");
						}
					}
					else
					{
						player.sendMessage("You do not have permission to use this command!");
					}
				}
			}
			else
			{
				sender.sendMessage(ChatColor.RED + "This command can only be used by a player!");
			}
			return true;
		}
		else if (cmd.getName().equalsIgnoreCase("ffasetspawn"))
		{
			if (sender instanceof Player)
			{
				Player player = (Player) sender;
				// Each call takes the next number, so three calls write Spawn 1, Spawn 2 and Spawn
				// 3; there is no args check and nothing is ever removed.
				this.spawncounter++;
				Location loc = player.getLocation();
				// The space is part of the key, so /ffaready must look spawns up as "Spawn " plus
				// the number.
				String path = "Spawn " + this.spawncounter;
				this.getConfig().set(path + ".x", loc.getX());
				this.getConfig().set(path + ".y", loc.getY());
				this.getConfig().set(path + ".z", loc.getZ());
				this.getConfig().set(path + ".yaw", loc.getYaw());
				this.getConfig().set(path + ".pitch", loc.getPitch());
				this.getConfig().set(path + ".world", loc.getWorld().getName());
				this.saveConfig();
				player.sendMessage(ChatColor.GREEN + "Spawn " + ChatColor.BLUE + this.spawncounter + ChatColor.GREEN + " set");
			}
			else
			{
				sender.sendMessage(ChatColor.RED + "This command can only be used by a player!");
			}
			return true;
		}
		else if (cmd.getName().equalsIgnoreCase("ffaready"))
		{
			if (sender instanceof Player)
			{
				final Player player = (Player) sender;
				// Without permissions, ready checks run in this order: no match filling, leave
				// point set, player joined, enough spawns, class chosen, and not already ready.
				if (!this.getConfig().getBoolean("Permissions"))
				{
					if (args.length != 0)
					{
						player.sendMessage(ChatColor.RED + "Use: /ffaready");
					}
					if (!this.nojoin)
					{
						// A non-null lookup under LeavePoint is taken as proof that
						// /ffasetleavepoint has been used.
						if (this.getConfig().getString("LeavePoint") != null)
						{
							if (this.joined.contains(player.getName()))
							{
								// Only the highest needed spawn is checked: with PlayersOnStart at
								// 4 the code looks for Spawn 4 and assumes Spawn 1 to 3 exist.
								if (this.getConfig().getString("Spawn " + this.getConfig().getInt("PlayersOnStart")) != null)
								{
									if (this.ChosenClass.contains(player.getName()))
									{
										if (!this.ready.contains(player.getName()))
										{
											// The name goes into both ready and remaining, so the
											// same player is tracked for the countdown and for the
											// win check on leave.
											this.ready.add(player.getName());
											this.readysize++;
											this.remaining.add(player.getName());
											this.reloadConfig();
											// readysize has just gone up, so its value is this
											// player's spawn number: the first ready player gets
											// Spawn 1, the second Spawn 2.
											String path = "Spawn " + this.readysize;
											World world = Bukkit.getWorld(this.getConfig().getString(path + ".world"));
											double x = this.getConfig().getDouble(path + ".x");
											double y = this.getConfig().getDouble(path + ".y");
											double z = this.getConfig().getDouble(path + ".z");
											float yaw = (float) this.getConfig().getDouble(path + ".yaw");
											float pitch = (float) this.getConfig().getDouble(path + ".pitch");
											player.teleport(new Location(world, x, y, z, yaw, pitch));
											// Example with PlayersOnStart 4: the third ready
											// player sees "4 Needed, 3 joined", and the fourth
											// sets nojoin and schedules the countdown.
											if (this.readysize == this.getConfig().getInt("PlayersOnStart"))
											{
												this.nojoin = true;
												// Counts down once per second, then starts the game
												this.countdown = this.getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable()
												{
													// Read once, when the task object is built, so
													// editing Timer later doesn't change a countdown
													// already running.
													int timer = Main.this.getConfig().getInt("Timer");

													public void run()
													{
														// If a ready player leaves and the count drops, this
														// tick does nothing; readyLeft cancels the task as
														// well while the match has not started.
														if (Main.this.readysize == Main.this.getConfig().getInt("PlayersOnStart") && this.timer != -1)
														{
															// Runs every 20 ticks starting at once: with Timer
															// 3, players see 3, 2 and 1 in consecutive seconds,
															// and on the fourth run the timer is 0 and the start
															// code below runs.
															if (this.timer != 0)
															{
																for (String p : Main.this.ready)
																{
																	Player pl = Bukkit.getPlayerExact(p);
																	pl.sendMessage(ChatColor.LIGHT_PURPLE + "Game starts in " + ChatColor.GOLD + this.timer);
																}
																this.timer -= 1;
																return;
															}
															// Each ready player gets full health and food and
															// has fire put out at the start.
															for (String p : Main.this.ready)
															{
																Player pl = Bukkit.getPlayerExact(p);
																pl.sendMessage(ChatColor.GOLD + "HFFA" + ChatColor.LIGHT_PURPLE + " has started!");
																pl.setHealth(20);
																pl.setFoodLevel(20);
																pl.setFireTicks(0);
															}
															this.timer -= 1;
															// From here the leave command may declare a winner,
															// because it only checks for one when started is
															// true.
															Main.this.started = true;
															Main.this.nodamage = false;
															// Cancels this same repeating task by the id stored
															// when it was scheduled, so the start code runs
															// once.
															Bukkit.getScheduler().cancelTask(Main.this.countdown);
														}
													}
												}, 0L, 20L);
											}
											else
											{
												// The player has already been moved to their spawn;
												// this message only reports how many more are
												// needed.
												player.sendMessage(ChatColor.LIGHT_PURPLE + "Not enough players to start a game (" + ChatColor.GOLD + this.getConfig().getInt("PlayersOnStart") + ChatColor.LIGHT_PURPLE + " Needed, " + ChatColor.GOLD + this.readysize + ChatColor.LIGHT_PURPLE + " joined)");
											}
										}
										else
										{
											player.sendMessage(ChatColor.RED + "You are already set as ready!");
										}
									}
									else
									{
										player.sendMessage(ChatColor.LIGHT_PURPLE + "Please choose a class first");
									}
								}
								else
								{
									player.sendMessage(ChatColor.RED + "Not enough spawns set! (need as much spawns as PlayersOnStart)");
								}
							}
							else
							{
								player.sendMessage(ChatColor.YELLOW + "Please join lobby first");
							}
						}
						else
						{
							player.sendMessage(ChatColor.RED + "No leavepoint set");
						}
					}
					else
					{
						player.sendMessage(ChatColor.LIGHT_PURPLE + "A Game Already Started");
					}
				}
				else if (this.getConfig().getBoolean("Permissions"))
				{
					// Players need hffa.ready here; the checks after that match the branch above.
					if (player.hasPermission("hffa.ready"))
					{
						if (sender instanceof Player)
						{
							if (args.length != 0)
							{
								player.sendMessage(ChatColor.RED + "Use: /ffaready");
							}
							if (!this.nojoin)
							{
								if (this.getConfig().getString("LeavePoint") != null)
								{
									if (this.joined.contains(player.getName()))
									{
										if (this.getConfig().getString("Spawn " + this.getConfig().getInt("PlayersOnStart")) != null)
										{
											if (this.ChosenClass.contains(player.getName()))
											{
												if (!this.ready.contains(player.getName()))
												{
													this.ready.add(player.getName());
													this.readysize++;
													this.remaining.add(player.getName());
													// Only this branch confirms the ready state to the
													// player in chat.
													player.sendMessage(ChatColor.GREEN + "You are set as ready!");
													this.reloadConfig();
													String path = "Spawn " + this.readysize;
													World world = Bukkit.getWorld(this.getConfig().getString(path + ".world"));
													double x = this.getConfig().getDouble(path + ".x");
													double y = this.getConfig().getDouble(path + ".y");
													double z = this.getConfig().getDouble(path + ".z");
													float yaw = (float) this.getConfig().getDouble(path + ".yaw");
													float pitch = (float) this.getConfig().getDouble(path + ".pitch");
													player.teleport(new Location(world, x, y, z, yaw, pitch));
													if (this.readysize == this.getConfig().getInt("PlayersOnStart"))
													{
														this.nojoin = true;
														// Same countdown as above, read from Timer when
														// scheduled and run every 20 ticks with no delay.
														this.countdown = this.getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable()
														{
															int timer = Main.this.getConfig().getInt("Timer");

															public void run()
															{
																if (Main.this.readysize == Main.this.getConfig().getInt("PlayersOnStart") && this.timer != -1)
																{
																	if (this.timer != 0)
																	{
																		for (String p : Main.this.ready)
																		{
																			Player pl = Bukkit.getPlayerExact(p);
																			pl.sendMessage(ChatColor.LIGHT_PURPLE + "Game starts in " + ChatColor.GOLD + this.timer);
																		}
																		this.timer -= 1;
																		return;
																	}
																	// In this branch the start message is the only thing
																	// done for each ready player, with no change to
																	// health, food or fire.
																	for (String p : Main.this.ready)
																	{
																		Player pl = Bukkit.getPlayerExact(p);
																		pl.sendMessage(ChatColor.GOLD + "HFFA" + ChatColor.LIGHT_PURPLE + " has started!");
																	}
																	this.timer -= 1;
																	Main.this.started = true;
																	Main.this.nodamage = false;
																	Bukkit.getScheduler().cancelTask(Main.this.countdown);
																}
															}
														}, 0L, 20L);
													}
													else
													{
														player.sendMessage(ChatColor.LIGHT_PURPLE + "Not enough players to start a game (" + ChatColor.GOLD + this.getConfig().getInt("PlayersOnStart") + ChatColor.LIGHT_PURPLE + " Needed, " + ChatColor.GOLD + this.readysize + ChatColor.LIGHT_PURPLE + " joined)");
													}
												}
												else
												{
													player.sendMessage(ChatColor.RED + "You are already set as ready!");
												}
											}
											else
											{
												player.sendMessage(ChatColor.LIGHT_PURPLE + "Please choose a class first");
											}
										}
										else
										{
											player.sendMessage(ChatColor.RED + "Not enough spawns set! (need as much spawns as OnPlayersStart)");
										}
									}
									else
									{
										player.sendMessage(ChatColor.YELLOW + "Please join lobby first");
									}
								}
								else
								{
									player.sendMessage(ChatColor.RED + "No leavepoint set");
								}
							}
							else
							{
								player.sendMessage(ChatColor.LIGHT_PURPLE + "A Game Already Started");
							}
						}
						else
						{
							sender.sendMessage(ChatColor.RED + "This command can only be used by a player!");
						}
					}
					else
					{
						player.sendMessage("You do not have permission to use this command!");
					}
				}
			}
			else
			{
				sender.sendMessage(ChatColor.RED + "This command can only be used by a player!");
			}
			return true;
		}
		else if (cmd.getName().equalsIgnoreCase("ffasetleavepoint"))
		{
			if (sender instanceof Player)
			{
				Player player = (Player) sender;
				// Unlike the other set commands, extra arguments end the command here without
				// saving anything.
				if (args.length != 0)
				{
					player.sendMessage(ChatColor.RED + "Use: /ffasetleavepoint");
					return true;
				}
				Location loc = player.getLocation();
				String path = "LeavePoint";
				// The leave point is used by /ffaleave, by the win handling and by onDisable.
				this.getConfig().set(path + ".x", loc.getX());
				this.getConfig().set(path + ".y", loc.getY());
				this.getConfig().set(path + ".z", loc.getZ());
				this.getConfig().set(path + ".yaw", loc.getYaw());
				this.getConfig().set(path + ".pitch", loc.getPitch());
				this.getConfig().set(path + ".world", loc.getWorld().getName());
				this.saveConfig();
				player.sendMessage(ChatColor.GREEN + "FFA leavepoint set!");
			}
			else
			{
				sender.sendMessage(ChatColor.RED + "This command can only be used by a player!");
			}
			return true;
		}
		else if (cmd.getName().equalsIgnoreCase("ffaleave"))
		{
			if (sender instanceof Player)
			{
				Player player = (Player) sender;
				// Without permissions anyone may leave; the else-if branch below requires
				// hffa.leave.
				if (!this.getConfig().getBoolean("Permissions"))
				{
					if (args.length != 0)
					{
						player.sendMessage(ChatColor.RED + "Use: /ffaleave");
					}
					if (!this.joined.contains(player.getName()))
					{
						player.sendMessage(ChatColor.RED + "You are not in an FFA game!");
					}
					else
					{
						// readyLeft must run while the name is still in remaining, since it
						// decides on that list; remaining is only cleared after it.
						this.ready.remove(player.getName());
						this.readyLeft(player.getName());
						this.joined.remove(player.getName());
						this.ChosenClass.remove(player.getName());
						// After this, remaining holds only players still in the match, which the
						// win check below relies on.
						this.remaining.remove(player.getName());
						player.getInventory().clear();
						player.getInventory().setBoots(null);
						player.getInventory().setHelmet(null);
						player.getInventory().setChestplate(null);
						player.getInventory().setLeggings(null);
						// Restores the clones taken at /ffajoin; with no stored entry the player
						// leaves with an empty inventory.
						ItemStack[] inventoryitems = this.savedItems.get(player.getName());
						ItemStack[] inventoryarmor = this.savedArmor.get(player.getName());
						if (inventoryitems != null && this.savedItems.get(player.getName()) != null)
						{
							player.getInventory().setContents(inventoryitems);
						}
						if (inventoryarmor != null && this.savedArmor.get(player.getName()) != null)
						{
							player.getInventory().setArmorContents(inventoryarmor);
						}
						this.itemsBack.remove(player.getName());
						player.sendMessage(ChatColor.LIGHT_PURPLE + "You have left the battle!");
						this.reloadConfig();
						String path = "LeavePoint";
						final World world = Bukkit.getWorld(this.getConfig().getString(path + ".world"));
						double x = this.getConfig().getDouble(path + ".x");
						double y = this.getConfig().getDouble(path + ".y");
						double z = this.getConfig().getDouble(path + ".z");
						float yaw = this.getConfig().getInt(path + ".yaw");
						float pitch = this.getConfig().getInt(path + ".pitch");
						// The world, coordinates and angles read here are used again below to send
						// the winner to the same point.
						player.teleport(new Location(world, x, y, z, yaw, pitch));
						// Example with three ready players: after the start A leaves and readysize
						// goes from 3 to 2, then B leaves and C is the one name left, so C wins;
						// the winner step takes readysize from 1 to 0 for the next round.
						if (this.started && this.remaining.size() == 1)
						{
							// The last name in remaining is the winner; they never typed /ffaleave
							// themselves.
							String lastplayer = this.remaining.get(0);
							Player winner = Bukkit.getPlayerExact(lastplayer);
							// The leaving player was already removed from joined, so they do not
							// get this broadcast.
							for (String p : this.joined)
							{
								Player pl = Bukkit.getPlayerExact(p);
								pl.sendMessage(ChatColor.GOLD + winner.getName() + ChatColor.LIGHT_PURPLE + " has won an " + ChatColor.GOLD + "FFA" + ChatColor.LIGHT_PURPLE + " game!");
							}
							this.started = false;
							this.nodamage = true;
							this.nojoin = false;
							this.ready.remove(winner.getName());
							// The winner never goes through readyLeft, so their ready count is
							// taken off here.
							this.readysize -= 1;
							this.joined.remove(winner.getName());
							this.ChosenClass.remove(winner.getName());

							winner.getInventory().clear();
							winner.getInventory().setBoots(null);
							winner.getInventory().setHelmet(null);
							winner.getInventory().setChestplate(null);
							winner.getInventory().setLeggings(null);
							winner.sendMessage(ChatColor.LIGHT_PURPLE + "You have " + ChatColor.GOLD + "Won!");

							// The winner gets the same restore of their join-time inventory and
							// armor as a player who leaves.
							ItemStack[] inventoryitemswinner = this.savedItems.get(winner.getName());
							ItemStack[] inventoryarmorwinner = this.savedArmor.get(winner.getName());
							if (inventoryitemswinner != null && this.savedItems.get(winner.getName()) != null)
							{
								winner.getInventory().setContents(inventoryitemswinner);
							}
							if (inventoryarmorwinner != null && this.savedArmor.get(winner.getName()) != null)
							{
								winner.getInventory().setArmorContents(inventoryarmorwinner);
							}
							this.itemsBack.remove(winner.getName());
							this.remaining.remove(winner.getName());
							this.reloadConfig();
							winner.setHealth(20);
							winner.setFoodLevel(20);
							// Returns here so the shared true at the end is not reached twice; the
							// result is the same.
							winner.teleport(new Location(world, x, y, z, yaw, pitch));
							return true;
						}
					}
				}
				else if (this.getConfig().getBoolean("Permissions"))
				{
					// Same leave and win steps as above, only allowed for players with hffa.leave.
					if (player.hasPermission("hffa.leave"))
					{
						if (sender instanceof Player)
						{
							if (args.length != 0)
							{
								player.sendMessage(ChatColor.RED + "Use: /ffaleave");
							}
							if (!this.joined.contains(player.getName()))
							{
								player.sendMessage(ChatColor.RED + "You are not in an FFA game!");
							}
							else
							{
								this.ready.remove(player.getName());
								// Called before remaining is cleared, for the same reason as in
								// the branch above.
								this.readyLeft(player.getName());
								this.joined.remove(player.getName());
								this.ChosenClass.remove(player.getName());
								this.remaining.remove(player.getName());
								player.getInventory().clear();
								player.getInventory().setBoots(null);
								player.getInventory().setHelmet(null);
								player.getInventory().setChestplate(null);
								player.getInventory().setLeggings(null);
								player.sendMessage(ChatColor.LIGHT_PURPLE + "You have left the battle!");
								ItemStack[] inventoryitems = this.savedItems.get(player.getName());
								ItemStack[] inventoryarmor = this.savedArmor.get(player.getName());
								if (inventoryitems != null && this.savedItems.get(player.getName()) != null)
								{
									player.getInventory().setContents(inventoryitems);
								}
								if (inventoryarmor != null && this.savedArmor.get(player.getName()) != null)
								{
									player.getInventory().setArmorContents(inventoryarmor);
								}
								this.itemsBack.remove(player.getName());
								this.reloadConfig();
								String path = "LeavePoint";
								final World world = Bukkit.getWorld(this.getConfig().getString(path + ".world"));
								double x = this.getConfig().getDouble(path + ".x");
								double y = this.getConfig().getDouble(path + ".y");
								double z = this.getConfig().getDouble(path + ".z");
								float yaw = this.getConfig().getInt(path + ".yaw");
								float pitch = this.getConfig().getInt(path + ".pitch");
								player.teleport(new Location(world, x, y, z, yaw, pitch));
								// Same win check as above: a started match with exactly one player
								// left in remaining ends.
								if (this.started && this.remaining.size() == 1)
								{
									String lastplayer = this.remaining.get(0);
									Player winner = Bukkit.getPlayerExact(lastplayer);
									for (String p : this.joined)
									{
										Player pl = Bukkit.getPlayerExact(p);
										pl.sendMessage(ChatColor.GOLD + winner.getName() + ChatColor.LIGHT_PURPLE + " has won an " + ChatColor.GOLD + "FFA" + ChatColor.LIGHT_PURPLE + " game!");
									}
									this.started = false;
									this.nodamage = true;
									this.nojoin = false;
									this.ready.remove(winner.getName());
									// Takes the winner off the ready count so readysize returns to
									// 0 when all players have gone.
									this.readysize -= 1;
									this.joined.remove(winner.getName());
									this.ChosenClass.remove(winner.getName());
									winner.getInventory().clear();
									winner.getInventory().setBoots(null);
									winner.getInventory().setHelmet(null);
									winner.getInventory().setChestplate(null);
									winner.getInventory().setLeggings(null);
									winner.sendMessage(ChatColor.LIGHT_PURPLE + "You have " + ChatColor.GOLD + "Won!");
									winner.setHealth(20);
									winner.setFoodLevel(20);
									ItemStack[] inventoryitemswinner = this.savedItems.get(winner.getName());
									ItemStack[] inventoryarmorwinner = this.savedArmor.get(winner.getName());
									if (inventoryitemswinner != null && this.savedItems.get(winner.getName()) != null)
									{
										winner.getInventory().setContents(inventoryitemswinner);
									}
									if (inventoryarmorwinner != null && this.savedArmor.get(winner.getName()) != null)
									{
										winner.getInventory().setArmorContents(inventoryarmorwinner);
									}
									this.itemsBack.remove(winner.getName());
									this.reloadConfig();
									winner.teleport(new Location(world, x, y, z, yaw, pitch));
									return true;
								}
							}
						}
						else
						{
							sender.sendMessage(ChatColor.RED + "This command can only be used by a player!");
						}
					}
					else
					{
						player.sendMessage("You do not have permission to use this command!");
					}
				}
			}
			else
			{
				sender.sendMessage(ChatColor.RED + "This command can only be used by a player!");
			}
			return true;
		}
		// Any command name not matched above returns false, so Bukkit prints its usage text.
		return false;
	}
}
