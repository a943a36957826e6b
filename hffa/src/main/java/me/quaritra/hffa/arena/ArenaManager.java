/*
 * Keeps every arena in one shared list, creates arenas and writes them to the plugin config, and
 * rebuilds them from that config on load. It moves players between the lobby, an arena's join
 * queue and a running game. Joining fills the queue until the next player would reach the max, and
 * then that player and all queued ones enter together. When only one player remains after a leave,
 * the survivor goes back to the lobby and the arena is reset.
 */
package me.quaritra.hffa.arena;

import java.util.ArrayList;
import java.util.List;

import me.quaritra.hffa.classes.ClassManager;
import me.quaritra.hffa.classes.Classes;
import me.quaritra.hffa.lobby.Lobby;
import me.quaritra.hffa.main.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ArenaManager {

	/**
	 * Shared instance reached through getManager; it is built with the no-argument constructor,
	 * but plugin is static, so creating an ArenaManager with a Main elsewhere sets plugin for this
	 * instance as well.
	 */
	public static ArenaManager am = new ArenaManager();
	
	List<Arena> arenas = new ArrayList<Arena>();
	
	/**
	 * Counts arenas created or reloaded since loadGames last reset it to zero; each new id is this
	 * count plus one.
	 */
	int arenaSize = 0;
	
	static Main plugin;
	
	public ArenaManager(Main instance) {
		ArenaManager.plugin = instance;
	}
	
	public ArenaManager() {}
	
	public static ArenaManager getManager() {
		return ArenaManager.am;
	}
	
	public Arena getArena(int i) {
		
		for (Arena a : arenas) {
			if (a.getID() == i) return a;
		}
		
		return null;
		
	}
	
	/**
	 * Returns the first arena whose player list holds this player's name, or null if there is
	 * none; queued players are not counted.
	 */
	public Arena getArena(Player p) {
		
		for (Arena a : arenas) {
			if (a.getPlayers().contains(p.getName())) return a;
		}
		
		return null;
		
	}
	
	public List<Arena> getAllArenas() {
		return this.arenas;
	}
	
	public boolean isInGame(Player p) {
		
		for (Arena a : arenas) {
			if (a.getPlayers().contains(p.getName())) return true;
		}
		
		return false;
		
	}
	
	public boolean isAttemptingToJoin(Player p) {
		
		for (Arena a : arenas) {
			if (a.getAttemptedJoinPlayers().contains(p.getName())) return true;
		}
		
		return false;
		
	}
	
	/**
	 * New ids count up from arenaSize. The arena is kept and saved with defaults of 6 max players
	 * and a 15 second grace period, and its id is added to Arenas.LoadArenas so loadGames recreates
	 * it.
	 */
	public Arena createArena(Location loc) {
		int i = arenaSize + 1;
		arenaSize = arenaSize + 1;
		Arena arena = new Arena(loc, i);
		arenas.add(arena);
		arena.plugin = plugin;
		arena.setMaxPlayers(6);
		arena.setGracePeriodDuration(15);
		plugin.getConfig().set("Arenas." + i + ".Spawn", serializeLoc(loc));
		List<Integer> list = plugin.getConfig().getIntegerList("Arenas.LoadArenas");
		list.add(i);
		plugin.getConfig().set("Arenas.LoadArenas", list);
		plugin.getConfig().set("Arenas." + arena.getID() + ".MaxPlayers", 6);
		plugin.getConfig().set("Arenas." + arena.getID() + ".GracePeriod", 15);
		plugin.saveConfig();
		return arena;
	}
	
	/**
	 * Works like createArena but writes nothing; the MaxPlayers and GracePeriod keys are read
	 * under the counter value i, and loadGames sets the listed id on the arena afterwards.
	 */
	public Arena reloadArena(Location loc) {
		int i = arenaSize + 1;
		arenaSize = arenaSize + 1;
		Arena arena = new Arena(loc, i);
		arenas.add(arena);
		arena.setMaxPlayers(plugin.getConfig().getInt("Arenas." + i + ".MaxPlayers"));
		arena.setGracePeriodDuration(plugin.getConfig().getInt("Arenas." + i + ".GracePeriod"));
		arena.plugin = plugin;
		return arena;
	}
	
	public void loadGames() {
		arenaSize = 0;
		if (plugin.getConfig().getIntegerList("Arenas.LoadArenas").isEmpty()) {
			System.out.println("HFFA - No Arenas found!");
			return;
		}
		for (int i : plugin.getConfig().getIntegerList("Arenas.LoadArenas")) {
			Arena arena = reloadArena(deserializeLoc(plugin.getConfig().getString("Arenas." + i + ".Spawn")));
			arena.setID(i);
		}
	}
	
	public void addPlayer(Player p, int id) {
		
		Arena a = getArena(id);
		
		if (a == null) {
			p.sendMessage(ChatColor.RED + "[HFFA] - Invalid Arena ID");
			return;
		}
		
		if (this.isInGame(p)) {
			p.sendMessage(ChatColor.RED + "[HFFA] - You've already joined a game!");
			return;
		}
		
		if (a.isStarted()) {
			p.sendMessage(ChatColor.RED + "[HFFA] - This game is already started!");
			return;
		}
		
		if (!Lobby.getLobby().getLobbyPlayers().contains(p.getName())){
			p.sendMessage(ChatColor.RED + "[HFFA] - Please join the lobby first!");
			return;
		}
		
		if (isAttemptingToJoin(p)) {
			p.sendMessage(ChatColor.RED + "[HFFA] - You've already joined a game, please wait for this game to start!");
			return;
		}
		
		// With maxPlayers 6, the first five players are queued (queue sizes 0 to 4 pass, since 4 +
		// 1 < 6). The sixth sees 5 + 1 = 6, which is not less than 6, so it falls through and
		// starts the game for itself and the five queued players.
		if (a.getAttemptedJoinPlayers().size() + 1 < a.getMaxPlayers()) {
			
			a.addToAttemptedJoin(p);
			p.sendMessage(ChatColor.GOLD + "[HFFA] - " + ChatColor.LIGHT_PURPLE + "You have been added to the queue for arena " + id + ", please wait!");
			return;
			
		} 
			
			Lobby.getLobby().getLobbyPlayers().remove(p.getName());
			a.getPlayers().add(p.getName());
			p.teleport(a.getSpawn());
			a.setStarted(true);
			
			if (!Lobby.getLobby().hasPlayerChosenClass(p)) {
				
				Classes c = ClassManager.getManager().getRandomClass();
				
				for (ItemStack i : c.getItems()) {
					p.getInventory().addItem(i);
				}
				p.getInventory().setArmorContents(c.getArmor());
				
			}
			
			p.sendMessage(ChatColor.GOLD + "[HFFA] - " + ChatColor.LIGHT_PURPLE + "The Game has Started!");
			p.sendMessage(ChatColor.GOLD + "[HFFA] - " + ChatColor.LIGHT_PURPLE +  "The Grace period will end in " + a.getGracePeriodDuration() + " seconds!");
			
			for (String pl : a.getAttemptedJoinPlayers()) {
				
				Player player = Bukkit.getPlayer(pl);
				
				if (!Lobby.getLobby().hasPlayerChosenClass(player)) {
					
					Classes c = ClassManager.getManager().getRandomClass();
					
					for (ItemStack i : c.getItems()) {
						player.getInventory().addItem(i);
					}
					player.getInventory().setArmorContents(c.getArmor());
					
				}
				
				Lobby.getLobby().getLobbyPlayers().remove(player.getName());
				a.getPlayers().add(player.getName());
				player.teleport(a.getSpawn());
				a.setStarted(true);
				
				player.sendMessage(ChatColor.GOLD + "[HFFA] - " + ChatColor.LIGHT_PURPLE + "The Game has Started!");
				player.sendMessage(ChatColor.GOLD + "[HFFA] - " + ChatColor.LIGHT_PURPLE +  "The Grace period will end in " + a.getGracePeriodDuration() + " seconds!");
				
			}
			// The queue is cleared only after every queued player has moved into the game, so the
			// next game starts with an empty queue.
			a.getAttemptedJoinPlayers().clear();
			a.startGracePeriod();
			return;
			
		
	}
	
	public void removePlayer(Player p) {
		
		// A player who is only queued is not found by getArena(Player), so leaving before the game
		// starts gives the not-in-game message.
		Arena a = getArena(p);
		
		if (a != null) {
			if (!a.getPlayers().contains(p.getName())) {
				p.sendMessage(ChatColor.RED + "You're not in game!");
				return;
			}
		} else {
			p.sendMessage(ChatColor.RED + "You're not in game!");
			return;
		}
		
		if (a != null) {
			
			a.getPlayers().remove(p.getName());
			p.getInventory().clear();
			// Clearing items and armor and restoring health and food means nothing from the match
			// stays with the player in the lobby.
			p.getInventory().setArmorContents(null);
			p.teleport(Lobby.getLobby().getSpawn());
			p.setHealth(20.0);
			p.setFoodLevel(20);
			Lobby.getLobby().getLobbyPlayers().add(p.getName());
			
			if (Lobby.getLobby().hasPlayerChosenClass(p)) {
				// Dropping the chosen class means that on the next join the player picks again or
				// is given a random kit.
				Lobby.getLobby().removeHasChosenClass(p);
			}
			
			// Only one player left: the game ends and the survivor returns to the lobby
			if (a.getPlayers().size() == 1) {
				String playerS = a.getPlayers().get(0);
				Player player = Bukkit.getPlayer(playerS);
				
				if (Lobby.getLobby().hasPlayerChosenClass(player)) {
					Lobby.getLobby().removeHasChosenClass(player);
				}
				
				a.getPlayers().remove(player.getName());
				player.getInventory().clear();
				player.getInventory().setArmorContents(null);
				player.setHealth(20.0);
				player.setFoodLevel(20);
				player.teleport(Lobby.getLobby().getSpawn());
				Lobby.getLobby().getLobbyPlayers().add(player.getName());
				
				// The grace task is cancelled only while it has not yet run; once it fires the
				// flag is false and there is nothing to cancel.
				if (a.getIsGracePeriodStarted())
					a.stopGracePeriod();
				
				a.setStarted(false);
				// Resetting both flags lets the arena accept a new queue and run a fresh grace
				// period.
				a.setIsGracePeriodStarted(true);
				
				for (String pl : Lobby.getLobby().getLobbyPlayers()) {
					Player pla = Bukkit.getPlayer(pl);
					pla.sendMessage(ChatColor.GOLD + "[HFFA] - " + ChatColor.LIGHT_PURPLE +  "The game on Arena " + a.getID() + " has ended!");
				}
				
				return;
			}
			
		}
		
	}
	
	/**
	 * Stores block coordinates only and drops fractions, yaw and pitch; a spawn at 10.7, 64, -3.2
	 * in world "world" becomes "world,10,64,-4", since block coordinates round down.
	 */
	public String serializeLoc(Location l) {
		return l.getWorld().getName() + "," + l.getBlockX() + "," + l.getBlockY() + "," + l.getBlockZ();
	}
	
	public Location deserializeLoc(String s) {
		String[] st = s.split(",");
		return new Location(Bukkit.getWorld(st[0]), Integer.parseInt(st[1]), Integer.parseInt(st[2]), Integer.parseInt(st[3]));
	}
}
