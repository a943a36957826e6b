/*
 * Stand-in for Bukkit's PlayerInventory, part of HFFA's stand-in server (stubs/bukkit): 36 slots
 * and 4 armour slots (boots, leggings, chestplate, helmet). An item of id 0 is an empty slot.
 */
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class PlayerInventory {
	private final ItemStack[] items = new ItemStack[36];
	private final ItemStack[] armor = new ItemStack[4];

	public ItemStack[] getContents() {
		return items.clone();
	}

	public void setContents(ItemStack[] contents) {
		for (int i = 0; i < items.length; i++) {
			items[i] = i < contents.length ? slot(contents[i]) : null;
		}
	}

	public ItemStack[] getArmorContents() {
		return armor.clone();
	}

	public void setArmorContents(ItemStack[] contents) {
		for (int i = 0; i < armor.length; i++) {
			armor[i] = contents != null && i < contents.length ? slot(contents[i]) : null;
		}
	}

	public void setBoots(ItemStack item) {
		armor[0] = slot(item);
	}

	public void setLeggings(ItemStack item) {
		armor[1] = slot(item);
	}

	public void setChestplate(ItemStack item) {
		armor[2] = slot(item);
	}

	public void setHelmet(ItemStack item) {
		armor[3] = slot(item);
	}

	public ItemStack getItem(int index) {
		return items[index];
	}

	public void setItem(int index, ItemStack item) {
		items[index] = slot(item);
	}

	public void clear() {
		Arrays.fill(items, null);
	}

	/** Puts each item in the first empty slot; the ones that find no slot are returned by index. */
	public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
		HashMap<Integer, ItemStack> left = new HashMap<Integer, ItemStack>();
		for (int n = 0; n < add.length; n++) {
			int free = Arrays.asList(items).indexOf(null);
			if (free < 0) {
				left.put(n, add[n]);
			} else {
				items[free] = slot(add[n]);
			}
		}
		return left;
	}

	private static ItemStack slot(ItemStack item) {
		return item == null || item.getTypeId() == 0 ? null : item;
	}

	private static List<ItemStack> filled(ItemStack[] slots) {
		List<ItemStack> list = new ArrayList<ItemStack>(Arrays.asList(slots));
		list.removeIf(i -> i == null);
		return list;
	}

	/** Every item, inventory first, then armour, for the drops of a death. */
	public List<ItemStack> all() {
		List<ItemStack> list = filled(items);
		list.addAll(filled(armor));
		return list;
	}

	@Override
	public String toString() {
		return filled(items) + ", armour " + Arrays.toString(armor);
	}
}
