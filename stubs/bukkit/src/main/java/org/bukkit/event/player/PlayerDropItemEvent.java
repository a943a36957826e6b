/* Stand-in for Bukkit's PlayerDropItemEvent, part of HFFA's stand-in server (stubs/bukkit). */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerDropItemEvent extends PlayerEvent {
	public PlayerDropItemEvent(Player player) {
		super(player);
	}
}
