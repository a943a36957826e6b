/* Stand-in for Bukkit's PlayerRespawnEvent, part of HFFA's stand-in server (stubs/bukkit). */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerRespawnEvent extends PlayerEvent {
	public PlayerRespawnEvent(Player player) {
		super(player);
	}
}
