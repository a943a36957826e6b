/*
 * Stand-in for Bukkit's Player, part of HFFA's stand-in server (stubs/bukkit): the messages a
 * player gets are printed by the server; an op has every permission, others none.
 */
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player implements Entity, CommandSender {
	private final Server server;
	private final String name;
	private final PlayerInventory inventory = new PlayerInventory();
	private Location location;
	private double health = 20;
	private int foodLevel = 20;
	private int fireTicks = 0;
	private GameMode gameMode = GameMode.SURVIVAL;
	private boolean op = false;
	private Player killer;

	public Player(Server server, String name, Location location) {
		this.server = server;
		this.name = name;
		this.location = location;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void sendMessage(String message) {
		server.print(name, message);
	}

	@Override
	public boolean hasPermission(String permission) {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public Location getLocation() {
		// Returns the stored Location itself, where Bukkit gives a new copy on each call;
		// Server.move relies on this to spot a listener's teleport.
		return location;
	}

	public boolean teleport(Location location) {
		this.location = location.clone();
		return true;
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	public double getHealth() {
		return health;
	}

	public void setHealth(double health) {
		// Accepts any value, whereas Bukkit throws for health below 0 or above the maximum.
		this.health = health;
	}

	public boolean isDead() {
		return health <= 0;
	}

	public int getFoodLevel() {
		return foodLevel;
	}

	public void setFoodLevel(int foodLevel) {
		this.foodLevel = foodLevel;
	}

	public void setFireTicks(int fireTicks) {
		this.fireTicks = fireTicks;
	}

	public GameMode getGameMode() {
		return gameMode;
	}

	public void setGameMode(GameMode gameMode) {
		this.gameMode = gameMode;
	}

	public Player getKiller() {
		return killer;
	}

	public void setKiller(Player killer) {
		this.killer = killer;
	}

	@Override
	public String toString() {
		return name + " at " + location + ", health " + health + ", food " + foodLevel + ", fire " + fireTicks + ", "
				+ gameMode + ", items " + inventory;
	}
}
