/*
 * Handles the /ffa command for players and refuses it for any other sender. A call without exactly
 * one argument gets a help hint. Otherwise the argument picks an action: help text, arena or lobby
 * creation at the player's location for holders of hffa.admin, joining the lobby, or leaving a
 * game and the lobby. The work is handed to the shared ArenaManager and Lobby instances.
 */
package me.quaritra.hffa.commands;

import me.quaritra.hffa.arena.ArenaManager;
import me.quaritra.hffa.lobby.Lobby;
import me.quaritra.hffa.main.Main;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Commands implements CommandExecutor
{

    Main plugin;

    public Commands(Main instance)
    {
        plugin = instance;
    }

    /**
     * Subcommands are matched case-insensitively and take no extra arguments.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
    {
        // Other command names routed to this executor skip every branch and reach the final return
        // with no output.
        if (cmd.getName().equalsIgnoreCase("ffa"))
        {
            if (!(sender instanceof Player))
            {
                sender.sendMessage(ChatColor.RED + "[HFFA] - Only a player can use HFFA commands!");
                return true;
            }
            // The cast is valid only because the instanceof check above has already returned for
            // non-players.
            Player p = (Player) sender;
            // Any argument count other than one gets only the help hint.
            if (args.length != 1)
            {
                p.sendMessage(ChatColor.GOLD + "[HFFA] - " + ChatColor.LIGHT_PURPLE + "Use: /ffa help");
                return true;
            }
            if (args[0].equalsIgnoreCase("help"))
            {
                // Admins see the two creation lines first, before the join and leave lines that
                // every player gets.
                if (p.hasPermission("hffa.admin"))
                {
                    p.sendMessage(ChatColor.GOLD + "[HFFA] - " + ChatColor.LIGHT_PURPLE + "/ffa createarena - Creates an Arena at cuurent location");
                    p.sendMessage(ChatColor.GOLD + "[HFFA] - " + ChatColor.LIGHT_PURPLE + "/ffa createlobby - Creates a Lobby at cuurent location");
                }
                p.sendMessage(ChatColor.GOLD + "[HFFA] - " + ChatColor.LIGHT_PURPLE + "/ffa join - Joins the lobby");
                p.sendMessage(ChatColor.GOLD + "[HFFA] - " + ChatColor.LIGHT_PURPLE + "/ffa leave - Leaves a game or the lobby");

            } else if (args[0].equalsIgnoreCase("CreateArena"))
            {
                // Players without hffa.admin get no reply at all for this subcommand.
                if (p.hasPermission("hffa.admin"))
                {
                    ArenaManager.getManager().createArena(p.getLocation());
                    p.sendMessage(ChatColor.GOLD + "[HFFA] - " + ChatColor.LIGHT_PURPLE + "Arena created at current location!");
                }
            } else if (args[0].equalsIgnoreCase("CreateLobby"))
            {
                // As with CreateArena, senders without the permission get no reply.
                if (p.hasPermission("hffa.admin"))
                {
                    Lobby.getLobby().create(p.getLocation());
                    p.sendMessage(ChatColor.GOLD + "[HFFA] - " + ChatColor.LIGHT_PURPLE + "Lobby created at current location!");
                }
            } else if (args[0].equalsIgnoreCase("join"))
            {
                // No permission is checked before joining.
                Lobby.getLobby().addPlayer(p);
            } else if (args[0].equalsIgnoreCase("leave"))
            {
                // The two checks are independent, so a player who is in both a game and the lobby
                // leaves both.
                if (ArenaManager.getManager().isInGame(p)) ArenaManager.getManager().removePlayer(p);
                if (Lobby.getLobby().isPlayerInLobby(p)) Lobby.getLobby().removePlayer(p);
            } else
            {
                // Unknown subcommands, such as /ffa foo, get the same hint as a wrong argument
                // count.
                p.sendMessage(ChatColor.GOLD + "[HFFA] - " + ChatColor.LIGHT_PURPLE + "Use: /ffa help");
            }
        }
        // Every path returns true, so Bukkit never shows the command's usage text.
        return true;
    }
}
