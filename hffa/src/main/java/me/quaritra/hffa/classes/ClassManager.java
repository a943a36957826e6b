package me.quaritra.hffa.classes;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import me.quaritra.hffa.main.Main;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class ClassManager
{

    /**
     * Built with the no-argument constructor, so plugin is only set once some ClassManager(Main)
     * has been constructed; plugin is static, so that call sets it for this shared instance too.
     */
    private static ClassManager cm = new ClassManager();
    List<Classes> classes = new ArrayList<Classes>();
    static Main plugin;

    public static ClassManager getManager()
    {
        return cm;
    }

    /**
     * Must run before reloadClass or loadClasses, which read the config through the static plugin
     * field.
     */
    public ClassManager(Main instance)
    {
        plugin = instance;
    }

    public ClassManager() {}

    /*
     * Fetches a Classes Object with specified name
     * If there is none it will return null.
     * Check for null on usage!
     */
    public Classes getClass(String name)
    {
        for (Classes c : classes) {
            if (c.getName().equals(name)) return c;
        }
        return null;
    }

    /*
     * This method will return all classes currently loaded
     * Usually all classes added to list on loading
     */
    public List<Classes> getAllClasses()
    {
        return classes;
    }

    /*
     * This method will return a randomly chosen class from this manager's list
     */
    public Classes getRandomClass()
    {
        Random r = new Random();
        int i = r.nextInt(classes.size());
        return classes.get(i);
    }

    /*
     * Object method will parse the config.yml file for class name and add all needed values to the Classes object
     * Then returns the generated Classes object
     */
    public Classes reloadClass(String name)
    {
        Classes c = new Classes(name);
        classes.add(c);

        if (plugin.getConfig().getIntegerList("Classes." + name + ".Armor") != null) // Armor
        {

            // Same order as Bukkit armor contents, boots first and helmet last, which
            // setArmorContents relies on.
            String[] armorParts = {
                "Boots", "Leggings", "ChestPlate", "Helmet"
            };
            List<ItemStack> list = new ArrayList<ItemStack>();
            for (String armor : armorParts) {
                list.add(new ItemStack(Material.getMaterial(plugin.getConfig().getInt("Classes." + name + ".Armor." + armor))));
                c.setArmor(list);
            }
        }
        if (plugin.getConfig().getStringList("Classes." + name + ".Items") != null) // Items
        {

            List<ItemStack> list = new ArrayList<ItemStack>();

            // Reads Items.1 up to Items.35 and stops at the first missing index: with keys 1, 2
            // and 4, only 1 and 2 are loaded.
            for (int i = 1; i != 36 && plugin.getConfig().getString("Classes." + name + ".Items." + i) != null; i++) {
                ItemStack items = getStack(plugin.getConfig().getString("Classes." + name + ".Items." + i));
                list.add(items);
            }
            c.setItems(list); // Must be string "idxamount" or "id", the method getStack will give ItemStack
        }
        return c;
    }

    /*
     * This method will load all classes from the config file
     * By calling reloadClass(String name) where name is fetched from LoadClasses in config
     */
    public void loadClasses()
    {
        if (plugin.getConfig().getStringList("LoadClasses") == null || plugin.getConfig().getStringList("LoadClasses").isEmpty()) {
            System.out.println("HFFA - No Classes found!");
            return;
        }
        for (String s : plugin.getConfig().getStringList("LoadClasses")) {
            reloadClass(s);
            // getClass finds the entry reloadClass has just added, or an earlier one with the same
            // name.
            System.out.println("Class " + getClass(s).getName() + " loaded!");
        }
    }

    /**
     * Converts a String to an ItemStack
     *
     * @param input
     *            The input String
     * @return the ItemStack as parsed from the input String
     */
    public final ItemStack getStack(String input)
    {
        String[] args = input.split("x");
        if (args.length == 1)
        {
            try {
                final int id = Integer.parseInt(args[0]);
                return new ItemStack(id, 1);
            } catch (final NumberFormatException e) {
                throw new IllegalArgumentException(args[0] + " is not a Number!");
            }
        } else if (args.length == 2)
        {
            try {
                final int id = Integer.parseInt(args[0]);
                final int amount = Integer.parseInt(args[1]);
                return new ItemStack(id, amount);
            } catch (final NumberFormatException e) {
                throw new IllegalArgumentException("Error Parsing ItemStack: Not a Number!");
            }
        }
        throw new IllegalArgumentException("Illegal ItemStack Format: '" + input + "'");
    }

}
