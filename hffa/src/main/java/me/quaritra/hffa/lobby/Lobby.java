/*
 * Keeps a Bukkit lobby whose spawn is stored in the plugin config as "world,x,y,z", and moves
 * players in and out of it. addPlayer saves a player's armor, inventory, food, health, location
 * and game mode in maps keyed by player name, then resets the player and teleports them to the
 * spawn. removePlayer restores those values and clears every entry for that name. The static
 * plugin field must be set through the Main constructor before create or loadLobby runs, and a
 * spawn must be loaded before anyone can join.
 */
package me.quaritra.hffa.lobby;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.quaritra.hffa.arena.Arena;
import me.quaritra.hffa.arena.ArenaManager;
import me.quaritra.hffa.main.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class Lobby {
	private Location spawn = null;

	private List<String> hasChosenClass = new ArrayList<String>();
	private List<String> isInLobby = new ArrayList<String>();
	
	Map<String, ItemStack[]> armor = new HashMap<String, ItemStack[]>();
	Map<String, ItemStack[]> inventory = new HashMap<String, ItemStack[]>();
	Map<String, Integer> foodLevel = new HashMap<String, Integer>();
	Map<String, Double> healthLevel = new HashMap<String, Double>();
	Map<String, Location> locs = new HashMap<String, Location>();
	Map<String, GameMode> gameModes = new HashMap<String, GameMode>();

	static Main plugin;
	/**
	 * Shared instance built with the no-argument constructor; it reaches the config through the
	 * static plugin field, so building Lobby(Main) elsewhere also sets it for this instance.
	 */
	public static Lobby lb = new Lobby();
	
	public Lobby(Main instance){
		Lobby.plugin = instance;
	}
	public static Lobby getLobby(){
		return lb;
	}
	
	public Lobby() {
	}
	
	public void create(Location loc) {
		plugin.getConfig().set("Lobby.Spawn", serializeLoc(loc));
		plugin.saveConfig();
		// Reloading from the saved string makes spawn hold the block-rounded coordinates, not the
		// exact location passed in.
		loadLobby();
	}
	
	public Location getSpawn() {
		return spawn;
	}

	public void setSpawn(Location spawn) {
		this.spawn = spawn;
	}

	public List<String> getLobbyPlayers(){
		return isInLobby;
	}
	
	public void addPlayer(Player p){
		if(isPlayerInLobby(p)){
			p.sendMessage(ChatColor.RED + "[HFFA] - You already are in the lobby!");
			return;
		}
		if(spawn == null){
			p.sendMessage(ChatColor.RED + "[HFFA] - Lobby not found!");
			return;
		}
		if(ArenaManager.getManager().isInGame(p)){
			p.sendMessage(ChatColor.RED + "[HFFA] - You are in game, you cannot join the lobby!");
			return;
		}
		// The snapshot must be taken before the clear below, or the saved arrays would hold the
		// emptied inventory.
		armor.put(p.getName(), p.getInventory().getArmorContents());
		inventory.put(p.getName(), p.getInventory().getContents());
        foodLevel.put(p.getName(), p.getFoodLevel());
        healthLevel.put(p.getName(), p.getHealth());
		
        p.getInventory().clear();
        p.getInventory().setArmorContents(null);
        p.setHealth(20.0D);
        p.setFoodLevel(20);
		// The return location is read before the teleport so it is where the player stood on
		// joining.
		locs.put(p.getName(), p.getLocation());
		p.teleport(getSpawn());
		gameModes.put(p.getName(), p.getGameMode());
		p.setGameMode(GameMode.SURVIVAL);
		// Added last, so a join rejected by the checks above leaves no entry in any map.
		isInLobby.add(p.getName());
	}
	public void removePlayer(Player p){
		if(!isPlayerInLobby(p)){
			p.sendMessage(ChatColor.RED + "[HFFA] - You are not in the lobby!");
			return;
		}		
        p.getInventory().clear();
        p.getInventory().setArmorContents(null);
		// Every name in isInLobby has entries in all the maps, because addPlayer fills them all
		// before adding the name.
		p.getInventory().setArmorContents(armor.get(p.getName()));
		p.getInventory().setContents(inventory.get(p.getName()));
		p.teleport(locs.get(p.getName()));
		p.setGameMode(gameModes.get(p.getName()));
        p.setFireTicks(0);
        p.setHealth(healthLevel.get(p.getName()));
        p.setFoodLevel(foodLevel.get(p.getName()));
        
        armor.remove(p.getName());
        inventory.remove(p.getName());
        locs.remove(p.getName());
        gameModes.remove(p.getName());
        healthLevel.remove(p.getName());
        foodLevel.remove(p.getName());
        isInLobby.remove(p.getName());
        if(hasChosenClass.contains(p.getName())){
        	hasChosenClass.remove(p.getName());
        }
        // The break stops after the first arena whose pending join list holds the player.
        for (Arena a : ArenaManager.getManager().getAllArenas()) {
             if (a.getAttemptedJoinPlayers().contains(p.getName())) {
                  a.getAttemptedJoinPlayers().remove(p.getName());
                  break;
             }
        }
	}

	public void loadLobby() {
		if (plugin.getConfig().contains("Lobby.Spawn")) {
			setSpawn(deserializeLoc(plugin.getConfig().getString("Lobby.Spawn")));
		}
	}

	/**
	 * Coordinates are floored to whole blocks, e.g. x 10.7, y 64.2, z -3.5 in world w gives
	 * "w,10,64,-4".
	 */
	public String serializeLoc(Location l) {
		return l.getWorld().getName() + "," + l.getBlockX() + ","
			+ l.getBlockY() + "," + l.getBlockZ();
	}

	public Location deserializeLoc(String s) {
		// Expects the four comma-separated fields that serializeLoc writes, in the same order.
		String[] st = s.split(",");
		return new Location(Bukkit.getWorld(st[0]), Integer.parseInt(st[1]),
			Integer.parseInt(st[2]), Integer.parseInt(st[3]));
	}
	public boolean isPlayerInLobby(Player p){
		if(isInLobby.contains(p.getName())){
			return true;
		}	
		return false;
	}
	public boolean hasPlayerChosenClass(Player p){
		if(hasChosenClass.contains(p.getName())){
			return true;
		}else{
			return false;
		}
	}
	public void setHasChosenClass(Player p){
		hasChosenClass.add(p.getName());
	}
	public void removeHasChosenClass(Player p){
		hasChosenClass.remove(p.getName());
	}
}
