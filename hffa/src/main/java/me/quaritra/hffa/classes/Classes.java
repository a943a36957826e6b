package me.quaritra.hffa.classes;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

public class Classes
{

    private String name = null;
    private List<ItemStack> items = new ArrayList<ItemStack>();
    private List<ItemStack> armor = new ArrayList<ItemStack>();

    public Classes(String n)
    {
        name = n;
    }

    /*
     * Sets the Items of any class
     * Takes a @param input optional but required for join, method can be called later !!
     */
    public void setItems(List<ItemStack> l) { items = l; }

    /*
     * Returns the List of Items to the Class
     * This might be NULL, check for null on usage!
     */
    public List<ItemStack> getItems() { return items; }

    /*
     * Sets the amor
     * Takes a @param input optional but required for join, method can be called later !
     */
    public void setArmor(List<ItemStack> l) { armor = l; }

    /*
     * Returns the armor contents as an array
     */
    public ItemStack[] getArmor() { return armor.toArray(new ItemStack[armor.size()]); }

    /*
     * Sets the name of the class
     * Can be called on already constructed objects
     */
    public void setName(String n) { name = n; }

    /*
     * Returns the name of the class
     */
    public String getName() { return name; }

}
