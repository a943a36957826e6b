/*
 * Handles deaths of players in an arena game. The usual death message is replaced by one picked at
 * random from a fixed list and sent only to that arena's players. The dead player is then healed
 * and emptied of items and drops, and is removed through ArenaManager, which may end the game.
 */
package me.quaritra.hffa.basiclisteners;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import me.quaritra.hffa.arena.ArenaManager;
import me.quaritra.hffa.main.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

public class OnPlayerDeath implements Listener {
	
	Main plugin;
	
	public OnPlayerDeath(Main instance) {
		this.plugin = instance;
	}
	
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerDeath(PlayerDeathEvent e) {
		
		Player p = e.getEntity();
		
		if (ArenaManager.getManager().isInGame(p)) {
			
			e.setDeathMessage(null);
			
			List<String> messages = new ArrayList<String>();
			
			messages.add(" Was Killed!");
			messages.add(" Has Found His Way To The Nether!");
			messages.add(" Was Barbarously Murdered!");
			messages.add(" Was Terminated!");
			messages.add(" Submitted to the Stroke of All Conquering Death");
			
			Random r = new Random();
			
			// nextInt(5) gives a value from 0 to 4, one index into the five messages.
			int i = r.nextInt(messages.size());
			
			for (String s : ArenaManager.getManager().getArena(p).getPlayers()) {
				
				Player player = Bukkit.getPlayer(s);
				
				player.sendMessage(ChatColor.GOLD + "[HFFA] - " + ChatColor.LIGHT_PURPLE + p.getName() + messages.get(i));
				
			}
			
			if (p.isDead()) {
				p.setHealth(20.0);
				p.getInventory().clear();
				p.getInventory().setArmorContents(null);
				// Clearing the drops keeps the dead player's kit from landing in the arena.
				e.getDrops().clear();
				ArenaManager.getManager().removePlayer(p);
			}
			
			
		
		} else {
			return;
		}
	}

}
