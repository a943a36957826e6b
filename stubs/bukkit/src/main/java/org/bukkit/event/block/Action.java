/* Stand-in for Bukkit's Action, part of HFFA's stand-in server (stubs/bukkit). */
package org.bukkit.event.block;

public enum Action {
	LEFT_CLICK_BLOCK
}
