/*
 * Runs a free-for-all match from Bukkit events, keeping all of its state on the Main plugin: the
 * name lists joined, ready, remaining and ChosenClass, the savedItems, savedArmor and itemsBack
 * stores, the counter readysize and the flags started, nodamage and nojoin. A death or a quit
 * takes the player out of the match lists, and when exactly one name is left in remaining the game
 * ends. The winner is then reset, gets their saved inventory back and is teleported to the
 * LeavePoint from config. Other handlers hold ready players still before the start, block
 * configured commands, bow shots and damage, and turn class signs into kits built with getStack.
 */
package me.quaritra.hffa;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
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
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;

public class PlayerListener implements Listener {
	
	/**
	 * Every handler reads and writes the shared match state through this reference, so the
	 * listener itself keeps no state of its own.
	 */
	public Main plugin;
	
	public PlayerListener(Main instance) {
		this.plugin = instance;	
	}
	
	// Parses "id" or "idxamount" into an ItemStack
	public final ItemStack getStack(String input) {
		// Splitting on "x" turns "5x3" into ["5","3"], giving a stack of 3, and "5" into ["5"],
		// giving a stack of 1. "5x3x1" yields three parts and is rejected. Java's split drops
		// trailing empty parts, so "5x" parses like "5", while "x5" fails when parsing its empty
		// first part.
		String[] args = input.split("x");
		if(args.length == 1) {
			int id;
			try {
				id = Integer.parseInt(args[0]);
				
				return new ItemStack(id, 1);
			} catch(NumberFormatException e) {
				// Only the one-part case puts the bad text into its message; the two-part case
				// below reports a generic error.
				throw new IllegalArgumentException(args[0] + " is not a Number!");
			}
		} else if(args.length == 2) {
			int id;
			int amount;
			try {
				id = Integer.parseInt(args[0]);
				amount = Integer.parseInt(args[1]);
			} catch(NumberFormatException e) {
				throw new IllegalArgumentException("Error Parsing ItemStack: Not a Number!");
			}
			
			return new ItemStack(id, amount);
		} else {
			throw new IllegalArgumentException("Illegal ItemStack Format: '" + input + "'");
		}
	}
	

	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerDeath(PlayerDeathEvent event) {
		Player player = event.getEntity();
		Player killer = player.getKiller();
		String path = "LeavePoint";
		// The LeavePoint location is read before the joined check, and the winner's teleport at
		// the end of this method uses these values.
		World world = Bukkit.getWorld(plugin.getConfig().getString(path + ".world"));
		double x = plugin.getConfig().getDouble(path + ".x");
		double y = plugin.getConfig().getDouble(path + ".y");
		double z = plugin.getConfig().getDouble(path + ".z");
		float yaw = plugin.getConfig().getInt(path + ".yaw");
		float pitch = plugin.getConfig().getInt(path + ".pitch");
		// Deaths of players outside the match return here, so their death message and drops stay
		// untouched.
		if (!plugin.joined.contains(player.getName())) {
			return;
		}
		plugin.ready.remove(player.getName());
		// This check must run before remaining loses the name at 87, so that readysize only drops
		// for a player who was still in play.
		if (plugin.remaining.contains(player.getName())) {
			plugin.readysize --;
		}
		plugin.joined.remove(player.getName());
		plugin.ChosenClass.remove(player.getName());
		plugin.remaining.remove(player.getName());
		
		player.sendMessage(ChatColor.LIGHT_PURPLE + "You have " + ChatColor.GOLD + "lost!");
		// Clearing the death message and the drops keeps the kill silent server-wide and leaves no
		// items in the arena; the kill is announced only to the match below.
		event.setDeathMessage(null);
		event.getDrops().clear();
		if (killer != null) {
			// The dead player was already removed from joined at 85, so this broadcast reaches
			// only the players still in the match, and the victim sees only the "lost" message.
			for(String joinedName : plugin.joined) {
				Player joinedPlayer = Bukkit.getPlayerExact(joinedName);
			joinedPlayer.sendMessage(ChatColor.GOLD + player.getName() + ChatColor.LIGHT_PURPLE + " was killed by "+ ChatColor.GOLD + killer.getName());

			}
		}
		// A single entry left in remaining after this removal ends the game. The winner's state is
		// reset and their saved inventory restored.
		if (plugin.remaining.size() == 1) {
		      // After the removal above, the single name left is the winner. For example, with
		      // three players in remaining, the second death leaves one name and ends the game
		      // here.
		      String lastplayer = plugin.remaining.get(0);
		      Player winner = Bukkit.getPlayerExact(lastplayer);
		      for(String joinedName : plugin.joined) {
		    	  Player joinedPlayer = Bukkit.getPlayerExact(joinedName);
		      joinedPlayer.sendMessage(ChatColor.GOLD + winner.getName() + ChatColor.LIGHT_PURPLE + " has won an " + ChatColor.GOLD + "FFA" + ChatColor.LIGHT_PURPLE + " game!");
		      }
		      // Resetting the flags reopens joining and turns damage protection back on for the
		      // next round before the winner is cleaned up.
		      plugin.started = false;
		      plugin.nodamage = true;
			  plugin.nojoin = false;
			  plugin.ready.remove(winner.getName());
			  plugin.readysize --;
			  plugin.joined.remove(winner.getName());
			  plugin.ChosenClass.remove(winner.getName());
			  // The kit is cleared first so that the saved inventory, when one exists, replaces it
			  // rather than merging with it.
			  winner.getInventory().clear();
			  winner.getInventory().setBoots(null);
			  winner.getInventory().setHelmet(null);
			  winner.getInventory().setChestplate(null);
			  winner.getInventory().setLeggings(null);
			  winner.sendMessage(ChatColor.LIGHT_PURPLE + "You have " + ChatColor.GOLD + "Won!");
			  winner.setHealth(20);
			  winner.setFoodLevel(20);
			  ItemStack[] inventoryitemswinner = plugin.savedItems.get(winner.getName());
			  ItemStack[] inventoryarmorwinner = plugin.savedArmor.get(winner.getName());
			  if (inventoryitemswinner != null && plugin.savedItems.get(winner.getName()) != null) {
				  winner.getInventory().setContents(inventoryitemswinner);
			  }
			  if (inventoryarmorwinner != null && plugin.savedArmor.get(winner.getName()) != null) {
				  winner.getInventory().setArmorContents(inventoryarmorwinner);
			  }
			  plugin.itemsBack.remove(winner.getName());
			  plugin.remaining.remove(winner.getName());
			  plugin.reloadConfig();
			  winner.teleport(new Location(world, x, y, z, yaw, pitch));
			  return;
		   }

		
	}

	/**
	 * Gives players listed in itemsBack their saved contents and armor when they respawn. It then
	 * deletes all three entries so that the restore happens only once per save.
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerRespawn(PlayerRespawnEvent event) {
		Player player = event.getPlayer();
		if (plugin.itemsBack.contains(player.getName())) {
			ItemStack[] inventoryitems = plugin.savedItems.get(player.getName());
			ItemStack[] inventoryarmor = plugin.savedArmor.get(player.getName());
			if (inventoryitems != null && plugin.savedItems.get(player.getName()) != null) {
			player.getInventory().setContents(inventoryitems);
			}
			if (inventoryarmor != null && plugin.savedArmor.get(player.getName()) != null) {
			player.getInventory().setArmorContents(inventoryarmor);
			}
			plugin.itemsBack.remove(player.getName());
			plugin.savedArmor.remove(player.getName());
			plugin.savedItems.remove(player.getName());
		}
	}
	
	
	
	/**
	 * A match player who quits is taken out of every list, stripped of the kit and given their
	 * saved inventory back, so they leave carrying their own items.
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerLeave(PlayerQuitEvent event) {
		Player player = event.getPlayer();
		if (!plugin.joined.contains(player.getName())) {
			return;
		}
		  plugin.ready.remove(player.getName());
		  // readyLeft on the plugin is called right after the name leaves ready and before the
		  // other lists are cleared.
		  plugin.readyLeft(player.getName());
		  plugin.joined.remove(player.getName());
		  plugin.ChosenClass.remove(player.getName());
		  plugin.remaining.remove(player.getName());
		  player.getInventory().clear();
		  player.getInventory().setBoots(null);
		  player.getInventory().setHelmet(null);
		  player.getInventory().setChestplate(null);
		  player.getInventory().setLeggings(null);
		  ItemStack[] inventoryitems = plugin.savedItems.get(player.getName());
			ItemStack[] inventoryarmor = plugin.savedArmor.get(player.getName());
			if (inventoryitems != null) {
			player.getInventory().setContents(inventoryitems);
			}
			if (inventoryarmor != null) {
			player.getInventory().setArmorContents(inventoryarmor);
			}
			plugin.itemsBack.remove(player.getName());
			plugin.savedArmor.remove(player.getName());
			plugin.savedItems.remove(player.getName());
			// The config is reloaded before the LeavePoint is read, so this teleport uses the
			// values currently on disk.
			plugin.reloadConfig();
			String path = "LeavePoint";
			World world = Bukkit.getWorld(plugin.getConfig().getString(path + ".world"));
			double x = plugin.getConfig().getDouble(path + ".x");
			double y = plugin.getConfig().getDouble(path + ".y");
			double z = plugin.getConfig().getDouble(path + ".z");
			float yaw = plugin.getConfig().getInt(path + ".yaw");
			float pitch = plugin.getConfig().getInt(path + ".pitch");
			player.teleport(new Location(world, x, y, z, yaw, pitch));
			
			// Once the game has started, a quit can also leave one entry in remaining, and that ends
			// the game the same way a death does.
			if (plugin.started && plugin.remaining.size() == 1) {
			      String lastplayer = plugin.remaining.get(0);
			      // The winner path repeats the death handler's reset, but here it also deletes
			      // the winner's savedItems and savedArmor entries after restoring them.
			      Player winner = Bukkit.getPlayerExact(lastplayer);
			      for(String joinedName : plugin.joined) {
			    	  Player joinedPlayer = Bukkit.getPlayerExact(joinedName);
			      joinedPlayer.sendMessage(ChatColor.GOLD + winner.getName() + ChatColor.LIGHT_PURPLE + " has won an " + ChatColor.GOLD + "FFA" + ChatColor.LIGHT_PURPLE + " game!");
			      }
			      winner.sendMessage(ChatColor.LIGHT_PURPLE + "You have " + ChatColor.GOLD + "Won!");
			      winner.getInventory().clear();
				  winner.getInventory().setBoots(null);
				  winner.getInventory().setHelmet(null);
				  winner.getInventory().setChestplate(null);
				  winner.getInventory().setLeggings(null);
				  winner.setHealth(20);
				  winner.setFoodLevel(20);
				  ItemStack[] inventoryitemswinner = plugin.savedItems.get(winner.getName());
				  ItemStack[] inventoryarmorwinner = plugin.savedArmor.get(winner.getName());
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
				  plugin.readysize --;
				  plugin.joined.remove(winner.getName());
				  plugin.ChosenClass.remove(winner.getName());
				  plugin.remaining.remove(winner.getName());
				  plugin.reloadConfig();
				  winner.teleport(new Location(world, x, y, z, yaw, pitch));
				  return;
			   }
			}
	
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerCommandLIJST(PlayerCommandPreprocessEvent event) {
		Player player = event.getPlayer(); 
		if (!plugin.joined.contains(player.getName())) {
			return;
		}
		// When BlockedCommands is absent, nothing is blocked. Otherwise every list entry is tested
		// against the raw message text.
		if (plugin.getConfig().getString("BlockedCommands") == null) {
			return;
		}
		{
		List<String> cmds = plugin.getConfig().getStringList("BlockedCommands");
	     for(String command: cmds) 
	     {
	         // Matching is by substring and ignores case, so an entry "tp" also blocks "/tpa" and
	         // "/TP". Each matching entry sends its own message.
	         if(event.getMessage().toLowerCase().contains("/" + command.toLowerCase()))
	         {
	             // Cancelling at HIGH priority stops the command before it reaches its handler,
	             // and the player is told why.
	             event.setCancelled(true);
	             player.sendMessage(ChatColor.RED + "This command cannot be used while playing FFA!");
	         }
	     }
		}
	}
	
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerMove(PlayerMoveEvent event) {
		Player walker = event.getPlayer();
		// While no game is running, each move by a ready player sends them back to the event's
		// from location, which pins them in place.
		if (plugin.started == false) {
			if (plugin.ready.contains(walker.getName())) {
				walker.teleport(event.getFrom());
				walker.sendMessage(ChatColor.LIGHT_PURPLE + "Please wait for the game to start");
			}
		}
		if (plugin.started == true) {
			// The first move after the start takes the player out of ready, so the freeze above
			// does not come back for them.
			if (plugin.ready.contains(walker.getName())) {
				plugin.ready.remove(walker.getName());
				// Clearing cancellation at HIGH priority overrides any lower-priority listener
				// that cancelled this move, so the released player can move.
				event.setCancelled(false);
			}
		}
	}
	
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerCommandFFAready(PlayerCommandPreprocessEvent event) {
		Player player = event.getPlayer();
		// The match is exact and case-sensitive, so "/ffaready" with arguments or in other casing
		// passes through unchecked. Both conditions can match, and then the player gets two
		// messages.
		if ("/ffaready".equals(event.getMessage())) {
			if (plugin.started == true) {
				event.setCancelled(true);
				player.sendMessage(ChatColor.LIGHT_PURPLE + "A game already started");
			}
			if (plugin.ready.contains(player.getName())) {
				event.setCancelled(true);
				player.sendMessage(ChatColor.LIGHT_PURPLE + "You are already in game");
			}
		}
	}
	
	
	
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerDamage(EntityDamageEvent event) {
		Entity e = event.getEntity();
		if(e instanceof Player) {
			Player player = (Player) e;
					if(plugin.joined.contains(player.getName()))
					{
						// Damage to match players is cancelled only while nodamage is set; players
						// outside joined always take normal damage.
						if (plugin.nodamage == true) {
							event.setCancelled(true);
					    }
				}
			}
	}
	
	@EventHandler(priority = EventPriority.HIGH)
	public void SignSetsCreate(SignChangeEvent event) {
		Player player = event.getPlayer();
		String path = event.getLine(0);
		String realclass = plugin.getConfig().getString("Classes." +path);
		if (player.hasPermission("hffa.createsign")) {
			if (realclass != null) {
				if (event.getLine(0).isEmpty()) {
					return;
				} else {
					event.setLine(1, event.getLine(0));
					event.setLine(0, "--------------");
					event.setLine(2, "--------------");
					player.sendMessage(ChatColor.LIGHT_PURPLE + "Class sign " + ChatColor.GOLD + event.getLine(1) + " for " + ChatColor.GOLD + "HFFA" + ChatColor.LIGHT_PURPLE + " Succecfully created");
				}
			}
		}
	}
	
	@EventHandler(priority = EventPriority.HIGH)
	public void SignSetsClick(PlayerInteractEvent event) {
		Player player = event.getPlayer();
		if (!plugin.joined.contains(player.getName())) {
			return;
		}
		// Only left-clicks on sign blocks by match players count; right-clicks and other blocks
		// are ignored.
		if(event.getAction().equals(Action.LEFT_CLICK_BLOCK)) {  
			Block block = event.getClickedBlock();
			if(block.getType() == Material.SIGN_POST || block.getType() == Material.WALL_SIGN || block.getType() == Material.SIGN) { 
				Sign sign = (Sign) block.getState();	
				String line0 = sign.getLine(0);
				String line1 = sign.getLine(1);
				String line2 = sign.getLine(2);
				// Each armor piece is read by number from Classes.<line1>.Armor. The reads happen
				// before the layout check, so they run on every sign click.
				int helmConfig = plugin.getConfig().getInt("Classes." + line1 +"."+"Armor"+"."+"Helmet");
				ItemStack helm = new ItemStack(helmConfig);
				int chestConfig = plugin.getConfig().getInt("Classes." + line1+"."+"Armor"+"."+"ChestPlate");
				ItemStack chest = new ItemStack(chestConfig);
				int leggsConfig = plugin.getConfig().getInt("Classes." + line1+"."+"Armor"+"."+"Leggs");
				ItemStack leggs = new ItemStack(leggsConfig);
				int bootsConfig = plugin.getConfig().getInt("Classes." + line1+"."+"Armor"+"."+"Boots");
				ItemStack boots = new ItemStack(bootsConfig);
				
				// Only signs in the layout written by SignSetsCreate count as class signs: dashes
				// on lines 0 and 2, with the name of a class under Classes on line 1.
				if (line0.equalsIgnoreCase("--------------") && line2.equalsIgnoreCase("--------------") && plugin.getConfig().getString("Classes." + line1) != null) {
					player.sendMessage(ChatColor.LIGHT_PURPLE + "Class succesfully set to " + ChatColor.GOLD + line1);
					// Armor and inventory are wiped before the kit is equipped, so changing class
					// replaces the old kit instead of adding to it.
					player.getInventory().setArmorContents(null);
					player.getInventory().clear();
					player.getInventory().setHelmet(helm);
		            player.getInventory().setBoots(boots);
		            player.getInventory().setChestplate(chest);
		            player.getInventory().setLeggings(leggs);
		            // Items come from keys Items.1, Items.2 and so on, and the loop stops at the
		            // first missing key, so a gap hides every later entry. At most entries 1 to 35
		            // are read. A malformed entry makes getStack throw, leaving the kit partly
		            // filled.
		            for(int i = 1; i != 36; i++) {
						if (plugin.getConfig().getString("Classes." + line1 +"."+"Items" + "." + i) != null) {
							ItemStack items = getStack(plugin.getConfig().getString("Classes." + line1 +"."+"Items" + "." + i));
					        player.getInventory().addItem(items);
					     } else {
					    	 break;
					     }
		            }
				// ChosenClass holds each name at most once, however many class signs the player
				// clicks.
				if (!plugin.ChosenClass.contains(player.getName())) {
					plugin.ChosenClass.add(player.getName());
				}
			}
		}
			} 
	}
	
	
@EventHandler(priority = EventPriority.HIGH)
	public void BowShoot(EntityShootBowEvent event) {
	   if (!(event.getEntity() instanceof Player)) {
		   return;
	   }
	   Player player = (Player) event.getEntity();
	   if (!plugin.joined.contains(player.getName())) {
			return;
		}
	   if (plugin.started == false) {
		   event.setCancelled(true);
		   player.sendMessage(ChatColor.RED + "Cannot use that right now");
	   }
	}
}
