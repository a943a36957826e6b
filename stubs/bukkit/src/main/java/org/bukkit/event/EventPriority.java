/* Stand-in for Bukkit's EventPriority, part of HFFA's stand-in server (stubs/bukkit): lower runs first. */
package org.bukkit.event;

public enum EventPriority {
	NORMAL, HIGH
}
