/* Stand-in for Bukkit's Plugin, part of HFFA's stand-in server (stubs/bukkit). */
package org.bukkit.plugin;

public interface Plugin {
	String getName();

	void onEnable();

	void onDisable();
}
