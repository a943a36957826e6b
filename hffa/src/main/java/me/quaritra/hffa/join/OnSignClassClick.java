/*
 * Gives a class kit to a lobby player who left-clicks a class sign. isClassSign recognises the
 * sign, and the kit is looked up in the shared ClassManager by the sign's third line. The Lobby
 * singleton records the choice, so each player can take only one kit while in the lobby.
 */
package me.quaritra.hffa.join;

import me.quaritra.hffa.classes.ClassManager;
import me.quaritra.hffa.classes.Classes;
import me.quaritra.hffa.lobby.Lobby;
import me.quaritra.hffa.main.Main;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class OnSignClassClick implements Listener
{

    Main plugin;

    public OnSignClassClick(Main instance)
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
            if (isClassSign(sign))
            {
                // This is checked before anything is given, so a second click only shows the
                // message and changes no inventory.
                if (Lobby.getLobby().hasPlayerChosenClass(p))
                {
                    p.sendMessage(ChatColor.GOLD + "[HFFA] - " + ChatColor.LIGHT_PURPLE + "You have already chosen a class!");
                    return;
                }
                p.getInventory().setArmorContents(ClassManager.getManager().getClass(sign.getLine(2)).getArmor());

                for (ItemStack i : ClassManager.getManager().getClass(sign.getLine(2)).getItems())
                {
                    p.getInventory().addItem(i);
                }

                Lobby.getLobby().setHasChosenClass(p);
            }
        }
    }

    private boolean isClassSign(Sign s)
    {
        for (Classes c : ClassManager.getManager().getAllClasses())
        {
            if (s.getLine(0).equals("[HFFA]") && s.getLine(1).equals("Class"))
            {
                if (s.getLine(2).equals(c.getName()))
                {
                    return true;
                }
            }
        }
        return false;
    }
}
