/*
 * Turns signs placed by a player with the hffa.admin permission into the exact text that the click
 * listeners look for. Typed lines are matched ignoring case and then rewritten to one fixed form,
 * so the later sign checks can compare exactly.
 */
package me.quaritra.hffa.join;

import me.quaritra.hffa.classes.ClassManager;
import me.quaritra.hffa.classes.Classes;
import me.quaritra.hffa.main.Main;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.SignChangeEvent;

public class OnSignCreate implements Listener
{

    Main plugin;

    public OnSignCreate(Main instance)
    {
        plugin = instance;
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onSignCreate(SignChangeEvent e)
    {
        Player p = e.getPlayer();

        if (!p.hasPermission("hffa.admin")) return;

        if (e.getLine(0).equalsIgnoreCase("hffa") && e.getLine(1).equalsIgnoreCase("Join") && !e.getLine(2).isEmpty())
        {
            int num = 0;
            try {
                num = Integer.parseInt(e.getLine(2));
            } catch (Exception exc) {
                return;
            }
            e.setLine(0, "[HFFA]");
            e.setLine(1, "Join");
            p.sendMessage(ChatColor.GOLD + "[HFFA] - " + ChatColor.LIGHT_PURPLE + "Sign for HFFA arena " + num + " Created!");
        }
        for (Classes c : ClassManager.getManager().getAllClasses())
        {
            if (e.getLine(0).equalsIgnoreCase("hffa") && e.getLine(1).equalsIgnoreCase("Class") && e.getLine(2).equalsIgnoreCase(c.getName()))
            {
                e.setLine(0, "[HFFA]");
                e.setLine(1, "Class");
                // The stored name is written back, e.g. typed "hffa", "class", "warrior" for a
                // class named Warrior becomes "[HFFA]", "Class", "Warrior", which OnSignClassClick
                // compares case-sensitively.
                e.setLine(2, c.getName());
                p.sendMessage(ChatColor.GOLD + "[HFFA] - " + ChatColor.LIGHT_PURPLE + "Sign for HFFA Class " + c.getName() + " Created!");
                break;
            }
        }
    }
}
