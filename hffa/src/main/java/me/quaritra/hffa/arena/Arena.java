/*
 * Holds one arena's state: its spawn, the names of players in the running game, the names queued
 * to join, its limits and a grace-period timer. ArenaManager fills the queue and the player list
 * and flips the started flags. startGracePeriod schedules a one-shot task on the server thread
 * that tells every player the grace period is over and clears the grace flag, and stopGracePeriod
 * cancels that task by the id it stored.
 */
package me.quaritra.hffa.arena;

import java.util.ArrayList;
import java.util.List;

import me.quaritra.hffa.main.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class Arena {

	Main plugin;
	
	private Location spawn = null;
	
	/**
	 * Players are tracked by name, so lookups elsewhere compare names rather than Player objects.
	 */
	private List<String> players = new ArrayList<String>();
	private List<String> attemptedJoin = new ArrayList<String>();
	
	private int id = 0;
	private int maxPlayers = 0;
	private int gracePeriod = 0;
	
	/**
	 * Starts true and stays true until the scheduled task runs; ArenaManager sets it back to true
	 * when a game ends.
	 */
	private boolean isGracePeriodStarted = true;
	private boolean isStarted = false;
	
	/**
	 * Stays -1 until startGracePeriod stores the id the scheduler returns.
	 */
	private int taskid = -1;
	
	public Arena(Main instance) {
		this.plugin = instance;
	}
	
	/**
	 * This constructor leaves plugin unset, so plugin must be assigned before startGracePeriod
	 * schedules anything; createArena and reloadArena do this.
	 */
	public Arena(Location loc, int i) {
		this.spawn = loc;
		this.id = i;
	}
	
	public int getTaskID() {
		return this.taskid;
	}
	
	public void setIsGracePeriodStarted(boolean b) {
		
		this.isGracePeriodStarted = b;
		
	}
	
	public boolean getIsGracePeriodStarted() {
		return this.isGracePeriodStarted; 
	}
	
	public int getGracePeriodDuration() {
		return this.gracePeriod;
	}
	
	public void setGracePeriodDuration(int i) {
		this.gracePeriod = i;
	}
	
	public Location getSpawn() {
		return this.spawn;
	}
	
	public List<String> getPlayers() {
		return this.players;
	}
	
	public List<String> getAttemptedJoinPlayers() { 
		return this.attemptedJoin;
	}
	
	public void addToAttemptedJoin(Player p) {
		this.attemptedJoin.add(p.getName());
	}
	
	public int getID() {
		return this.id;
	}
	
	public boolean isStarted() {
		return this.isStarted;
	}
	
	public void setStarted(boolean b) {
		this.isStarted = b;
	}
	
	public void addPlayer(String name) {
		this.players.add(name);
	}
	
	public void removePlayer(String name) {
		if (players.contains(name)) {
			players.remove(name);
		}
	}
	
	public void setID(int i) {
		this.id = i;
	}
	
	public int getMaxPlayers() {
		return this.maxPlayers;
	}
	
	public void setMaxPlayers(int max) {
		this.maxPlayers = max;
	}
	
	public void startGracePeriod() {
		
		// The delay is in server ticks at 20 per second, so a 15 second grace period waits 300
		// ticks.
		this.taskid = Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {

			@Override
			public void run() {
				for (String pl : players) {
					Player p = Bukkit.getPlayer(pl);
					p.sendMessage(ChatColor.GOLD + "[HFFA] - " + ChatColor.LIGHT_PURPLE + "The Grace Period has ended!");
				}
				setIsGracePeriodStarted(false);
				
			}
			
		}, this.gracePeriod * 20);
		
	}
	
	public void stopGracePeriod() {
		
		Bukkit.getScheduler().cancelTask(this.taskid);
		
	}
}
