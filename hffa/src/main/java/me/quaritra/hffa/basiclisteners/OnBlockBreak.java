/*
 * Cancels a block break when the player is in the lobby or in a running arena game; either check
 * alone is enough, and when both match the event is simply cancelled twice.
 */
package me.quaritra.hffa.basiclisteners;

import me.quaritra.hffa.arena.ArenaManager;
import me.quaritra.hffa.lobby.Lobby;
import me.quaritra.hffa.main.Main;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;

public class OnBlockBreak implements Listener {

	Main plugin;
	
	public OnBlockBreak(Main instance) {
		this.plugin = instance;
	}
	
	@EventHandler(priority = EventPriority.HIGH)
	public void onBlockBreak(BlockBreakEvent e) {
		
		Player p = e.getPlayer();
		
		if (Lobby.getLobby().isPlayerInLobby(p)) {
			e.setCancelled(true);
		}
		
		if (ArenaManager.getManager().isInGame(p)) {
			e.setCancelled(true);
		}
		
	}
	
}
