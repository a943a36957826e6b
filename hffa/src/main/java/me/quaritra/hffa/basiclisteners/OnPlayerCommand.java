package me.quaritra.hffa.basiclisteners;

import java.util.List;

import me.quaritra.hffa.arena.ArenaManager;
import me.quaritra.hffa.lobby.Lobby;
import me.quaritra.hffa.main.Main;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class OnPlayerCommand implements Listener {
	
	Main plugin;
	
	public OnPlayerCommand(Main instance) {
		this.plugin = instance;
	}
	
	@EventHandler(priority = EventPriority.HIGH)
	public void onCommand(PlayerCommandPreprocessEvent e) {
		
		Player p = e.getPlayer();
		
		// If the BlockedCommands key is absent, no command is filtered.
		if (!plugin.getConfig().contains("BlockedCommands")) return;
		
		List<String> blockedcmds = plugin.getConfig().getStringList("BlockedCommands");
		
		if (ArenaManager.getManager().isInGame(p) || Lobby.getLobby().isPlayerInLobby(p)) {
			for (String cmd : blockedcmds) {
				// This is a substring match that ignores case, as the server's commands do, so the
				// entry "spawn" also blocks "/spawnpoint", "/SPAWN" and any message that contains
				// "/spawn" anywhere.
				if (e.getMessage().toLowerCase().contains("/" + cmd.toLowerCase())) {
					p.sendMessage(ChatColor.RED + "[HFFA] - You connot use that command right now!");
					e.setCancelled(true);
				}
			}
		} else return;
		
		
	
	}	
	
}
