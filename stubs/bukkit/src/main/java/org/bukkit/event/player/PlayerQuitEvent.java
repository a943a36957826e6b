/* Stand-in for Bukkit's PlayerQuitEvent, part of HFFA's stand-in server (stubs/bukkit). */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {
	public PlayerQuitEvent(Player player) {
		super(player);
	}
}
