/* Stand-in for Bukkit's CommandSender, part of HFFA's stand-in server (stubs/bukkit). */
package org.bukkit.command;

public interface CommandSender {
	String getName();

	void sendMessage(String message);

	boolean hasPermission(String permission);
}
