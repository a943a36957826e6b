/* Stand-in for Bukkit's ChatColor, part of HFFA's stand-in server (stubs/bukkit). */
package org.bukkit;

public enum ChatColor {
	BLUE('9'), GREEN('a'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'), GOLD('6');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00A7" + code;
	}
}
