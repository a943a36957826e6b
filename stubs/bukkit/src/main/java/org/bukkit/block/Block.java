/* Stand-in for Bukkit's Block, part of HFFA's stand-in server (stubs/bukkit). */
package org.bukkit.block;

import org.bukkit.Material;

public class Block {
	private final Material type;

	public Block(Material type) {
		this.type = type;
	}

	public Material getType() {
		return type;
	}

	/** The block's state; for a sign, the sign itself. */
	public Block getState() {
		return this;
	}
}
