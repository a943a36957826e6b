/* Stand-in for Bukkit's CommandExecutor, part of HFFA's stand-in server (stubs/bukkit). */
package org.bukkit.command;

public interface CommandExecutor {
	boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
