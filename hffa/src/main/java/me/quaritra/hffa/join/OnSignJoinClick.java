/*
 * Sends a lobby player who left-clicks an arena join sign to that arena through ArenaManager.
 * isFFAJoinSign decides whether the clicked sign is one, and the arena number is read from its
 * third line.
 */
package me.quaritra.hffa.join;

import me.quaritra.hffa.arena.ArenaManager;
import me.quaritra.hffa.lobby.Lobby;
import me.quaritra.hffa.main.Main;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;

public class OnSignJoinClick implements Listener
{

    Main plugin;

    public OnSignJoinClick(Main instance)
    {
        plugin = instance;
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onSignClick(PlayerInteractEvent e)
    {
        if (e.getAction() != Action.LEFT_CLICK_BLOCK) return;

        Player p = e.getPlayer();
        Block block = e.getClickedBlock();

        if (!Lobby.getLobby().isPlayerInLobby(p)) return;
        if (block.getType().equals(Material.SIGN_POST) || block.getType().equals(Material.WALL_SIGN))
        {
            Sign sign = (Sign) block.getState();
            if (isFFAJoinSign(sign))
            {
                int num = 0;
                try {
                    num = Integer.parseInt(sign.getLine(2));
                } catch (Exception exc) {
                    return;
                }
                // The event is cancelled only once the sign is confirmed, so other left clicks in
                // the lobby keep their normal effect.
                e.setCancelled(true);
                ArenaManager.getManager().addPlayer(p, num);
            }
        }
    }

    public boolean isFFAJoinSign(Sign sign)
    {
        if (sign.getLine(0).equals("[HFFA]") && sign.getLine(1).equalsIgnoreCase("Join") && !sign.getLine(2).isEmpty())
        {
            try {
                Integer.parseInt(sign.getLine(2));
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
}
