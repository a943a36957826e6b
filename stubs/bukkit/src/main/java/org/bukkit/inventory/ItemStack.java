/* Stand-in for Bukkit's ItemStack, part of HFFA's stand-in server (stubs/bukkit): an item id and an amount. */
package org.bukkit.inventory;

import org.bukkit.Material;

public class ItemStack implements Cloneable {
	private final int type;
	private final int amount;

	public ItemStack(int type) {
		this(type, 1);
	}

	public ItemStack(int type, int amount) {
		this.type = type;
		this.amount = amount;
	}

	public ItemStack(Material type) {
		this(type.getId(), 1);
	}

	public int getTypeId() {
		return type;
	}

	@Override
	public ItemStack clone() {
		return new ItemStack(type, amount);
	}

	@Override
	public String toString() {
		Material material = Material.getMaterial(type);
		return (material == null ? "#" + type : material.name()) + " x" + amount;
	}
}
