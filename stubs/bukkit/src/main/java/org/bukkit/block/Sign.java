/* Stand-in for Bukkit's Sign, part of HFFA's stand-in server (stubs/bukkit): a block with four lines. */
package org.bukkit.block;

import org.bukkit.Material;

public class Sign extends Block {
	private final String[] lines = { "", "", "", "" };

	public Sign() {
		super(Material.SIGN_POST);
	}

	public String getLine(int index) {
		return lines[index];
	}

	public void setLine(int index, String line) {
		lines[index] = line == null ? "" : line;
	}
}
