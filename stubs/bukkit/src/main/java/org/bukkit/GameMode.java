/* Stand-in for Bukkit's GameMode, part of HFFA's stand-in server (stubs/bukkit). */
package org.bukkit;

public enum GameMode {
	SURVIVAL
}
