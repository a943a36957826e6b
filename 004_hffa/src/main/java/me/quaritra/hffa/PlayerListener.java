/*
 * Runs a free-for-all match through Bukkit events, using state kept on the plugin: the joined,
 * ready and ChosenClass name collections, the readysize counter, the saved inventory maps,
 * itemsBack, and the started, nodamage and nojoin flags. A death or a quit takes a joined player
 * out and counts readysize down. When it reaches one, the last name in joined is announced as
 * winner, cleared, given back any saved inventory and teleported to the LeavePoint read from
 * config, and the flags are reset. Other handlers hold ready players in place before the start,
 * block listed commands and cancel damage while nodamage is set. They also turn class signs into
 * armour and item kits.
 */
package me.quaritra.hffa;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;

public class PlayerListener implements Listener
{
    /**
     * Shared game state lives on this plugin object, and every handler below reads and changes it,
     * so changes to its collections affect all events.
     */
    public Main plugin;
    public PlayerListener(Main instance)
    {
        plugin = instance;
    }

    // Converts "id" or "idxamount" into an ItemStack
    public final ItemStack getStack(String input)
    {
        // Splitting on "x" gives "276x2" as ["276","2"], a stack of 276 with amount 2, and "276"
        // as amount 1. Because split drops trailing empties, "276x" also yields amount 1, while
        // "1x2x3" has three parts and reaches the final throw.
        String[] args = input.split("x");
        if (args.length == 1)
        {
            try
            {
                int id = Integer.parseInt(args[0]);
                return new ItemStack(id, 1);
            }
            catch (NumberFormatException e)
            {
                // An empty input splits to [""], so it fails here rather than at the format check.
                throw new IllegalArgumentException(args[0] + " is not a Number!");
            }
        }
        if (args.length == 2)
        {
            try
            {
                int id = Integer.parseInt(args[0]);
                int amount = Integer.parseInt(args[1]);
                return new ItemStack(id, amount);
            }
            catch (NumberFormatException e)
            {
                // Either part can fail, for example "x5" splits to ["","5"] and the empty id is
                // rejected here.
                throw new IllegalArgumentException("Error Parsing ItemStack: Not a Number!");
            }
        }
        throw new IllegalArgumentException("Illegal ItemStack Format: '" + input + "'");
    }
//################//
//####EVENTS######//
//##############//
    
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerDeath(PlayerDeathEvent event)
    {
        // getKiller is null when no player caused the death.
        Player player = event.getEntity();
        Player killer = player.getKiller();
        // Only players listed in joined are handled; everyone else dies normally.
        if (plugin.joined.contains(player.getName()))
        {
            // The dead player leaves the match only while more than one is counted: with three in,
            // a death takes readysize from 3 to 2.
            if (plugin.readysize>1)
            {
            plugin.ready.remove(player.getName());
            plugin.readysize--;
            
            plugin.joined.remove(player.getName());
            plugin.ChosenClass.remove(player.getName());
            
            player.sendMessage(ChatColor.LIGHT_PURPLE + "You have " + ChatColor.GOLD + "lost!");
            // A null death message stops the server-wide broadcast, so the kill notice below
            // reaches only players still joined.
            event.setDeathMessage(null);
            
            // A death with no killer (a fall, lava, the void) tells no kill.
            if (killer != null)
            {
                // This runs after the removal above, so the dead player is not among the
                // recipients.
                for (String p : plugin.joined)
                {
                    Player pl = Bukkit.getPlayerExact(p);

                    pl.sendMessage(ChatColor.GOLD + player.getName() + ChatColor.LIGHT_PURPLE + " was killed by " + ChatColor.GOLD + killer.getName());
                }
            }
            // Clearing the drops keeps the match kit from landing in the world.
            event.getDrops().clear();
            }
            // This is checked after the removal, so the death that takes readysize from 2 to 1
            // ends the match within the same event.
            if (plugin.readysize==1)
            {
                // After the removals only one name should remain, so the first entry is taken as
                // the winner.
                String lastplayer = plugin.joined.get(0);
                Player winner = Bukkit.getPlayerExact(lastplayer);
                
                for (String p : plugin.joined)
                {
                    Player pl = Bukkit.getPlayerExact(p);
                    
                    pl.sendMessage(ChatColor.GOLD + winner.getName() + ChatColor.LIGHT_PURPLE + " has won an "
                            + ChatColor.GOLD + "FFA" + ChatColor.LIGHT_PURPLE + " game!");
                }
                // Reloading first means a LeavePoint edited in the file on disk is used without a
                // restart.
                plugin.reloadConfig();
                String path = "LeavePoint";
                World world = Bukkit.getWorld(plugin.getConfig().getString(path+".world"));
                double x = plugin.getConfig().getDouble(path+".x");
                double y = plugin.getConfig().getDouble(path+".y");
                double z = plugin.getConfig().getDouble(path+".z");
                // Yaw and pitch are read with getInt, so they land as whole degrees.
                float yaw = plugin.getConfig().getInt(path+".yaw");
                float pitch = plugin.getConfig().getInt(path+".pitch");
                winner.teleport(new Location(world,x,y,z,yaw,pitch));
                
                // Removing the winner as well takes readysize from 1 to 0 and empties joined for
                // the next match.
                plugin.ready.remove(winner.getName());
                plugin.readysize--;
                plugin.joined.remove(winner.getName());
                plugin.ChosenClass.remove(winner.getName());
                
                winner.sendMessage(ChatColor.LIGHT_PURPLE + "You have "+ChatColor.GOLD+"Won!");
                // The match kit is wiped first so that restoring the saved inventory does not mix
                // with it; with nothing saved the inventory stays empty.
                winner.getInventory().clear();
                winner.getInventory().setBoots(null);
                winner.getInventory().setHelmet(null);
                winner.getInventory().setChestplate(null);
                winner.getInventory().setLeggings(null);
                
                ItemStack[] inventoryitemswinner = plugin.savedItems.get(winner.getName());
                ItemStack[] inventoryarmorwinner = plugin.savedArmor.get(winner.getName());
                
                if (inventoryitemswinner != null)
                    winner.getInventory().setContents(inventoryitemswinner);
                if (inventoryarmorwinner != null)
                    winner.getInventory().setArmorContents(inventoryarmorwinner);
                
                // Dropping itemsBack and the saved arrays keeps onPlayerRespawn from restoring the
                // same inventory a second time.
                plugin.itemsBack.remove(winner.getName());
                plugin.savedArmor.remove(winner.getName());
                plugin.savedItems.remove(winner.getName());
                
                // With started false, /ffaready passes the check again and bows work only once a
                // match starts; nodamage true makes joined players immune again.
                plugin.started = false;
                plugin.nodamage = true;
                plugin.nojoin = false;
            }
        }
    }
    
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerRespawn(PlayerRespawnEvent event)
    {
        Player player = event.getPlayer();
        // itemsBack marks a player whose saved inventory and armour come back at respawn; the
        // entries are removed after use, so this happens once.
        if (plugin.itemsBack.contains(player.getName()))
        {
            ItemStack[] inventoryitems = plugin.savedItems.get(player.getName());
            ItemStack[] inventoryarmor = plugin.savedArmor.get(player.getName());
            
            if (inventoryitems != null)
                player.getInventory().setContents(inventoryitems);
            if (inventoryarmor != null)
                player.getInventory().setArmorContents(inventoryarmor);
            
            plugin.itemsBack.remove(player.getName());
            plugin.savedArmor.remove(player.getName());
            plugin.savedItems.remove(player.getName());
        }
    }
    
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerLeave(PlayerQuitEvent event)
    {
        Player player = event.getPlayer();
        // Unlike a death, a quit removes the player whatever readysize is, then restores their
        // saved inventory and sends them to the LeavePoint before they leave.
        if (plugin.joined.contains(player.getName()))
        {
            plugin.ready.remove(player.getName());
            plugin.readysize--;
            plugin.joined.remove(player.getName());
            plugin.ChosenClass.remove(player.getName());
            
            player.getInventory().clear();
            player.getInventory().setBoots(null);
            player.getInventory().setHelmet(null);
            player.getInventory().setChestplate(null);
            player.getInventory().setLeggings(null);
            
            ItemStack[] inventoryitems = plugin.savedItems.get(player.getName());
            ItemStack[] inventoryarmor = plugin.savedArmor.get(player.getName());
            
            if (inventoryitems != null)
                player.getInventory().setContents(inventoryitems);
            
            if (inventoryarmor != null)
                player.getInventory().setArmorContents(inventoryarmor);
            
            plugin.itemsBack.remove(player.getName());
            plugin.savedArmor.remove(player.getName());
            plugin.savedItems.remove(player.getName());
            
            plugin.reloadConfig();
            String path = "LeavePoint";
            World world = Bukkit.getWorld(plugin.getConfig().getString(path+".world"));
            double x = plugin.getConfig().getDouble(path+".x");
            double y = plugin.getConfig().getDouble(path+".y");
            double z = plugin.getConfig().getDouble(path+".z");
            float yaw = plugin.getConfig().getInt(path+".yaw");
            float pitch = plugin.getConfig().getInt(path+".pitch");
            player.teleport(new Location(world,x,y,z,yaw,pitch));
            
            // The winner check comes after the quitter is removed and reuses the world and
            // coordinates already read above.
            if (plugin.readysize==1)
            {
                String lastplayer = plugin.joined.get(0);
                Player winner = Bukkit.getPlayerExact(lastplayer);
                // The same win notice as on death goes to every name still in joined, which at
                // this point is the winner alone.
                for (String p : plugin.joined)
                {
                    Player pl = Bukkit.getPlayerExact(p);
                    
                    pl.sendMessage(ChatColor.GOLD + winner.getName() + ChatColor.LIGHT_PURPLE + " has won an "
                            + ChatColor.GOLD + "FFA" + ChatColor.LIGHT_PURPLE + " game!");
                }
                // The flags are reset before the winner's entries are removed, leaving the same
                // end state as the death path.
                plugin.started = false;
                plugin.nodamage = true;
                plugin.nojoin = false;
                plugin.ready.remove(winner.getName());
                plugin.readysize--;
                plugin.joined.remove(winner.getName());
                plugin.ChosenClass.remove(winner.getName());

                winner.sendMessage(ChatColor.LIGHT_PURPLE + "You have "+ChatColor.GOLD+"Won!");
                winner.getInventory().clear();
                winner.getInventory().setBoots(null);
                winner.getInventory().setHelmet(null);
                winner.getInventory().setChestplate(null);
                winner.getInventory().setLeggings(null);
            
                ItemStack[] inventoryitemswinner = plugin.savedItems.get(winner.getName());
                ItemStack[] inventoryarmorwinner = plugin.savedArmor.get(winner.getName());
            
                if (inventoryitemswinner != null)
                    winner.getInventory().setContents(inventoryitemswinner);
                if (inventoryarmorwinner != null)
                    winner.getInventory().setArmorContents(inventoryarmorwinner);
            
                plugin.itemsBack.remove(winner.getName());
                plugin.savedArmor.remove(winner.getName());
                plugin.savedItems.remove(winner.getName());
                
                plugin.reloadConfig();
                winner.teleport(new Location(world,x,y,z,yaw,pitch));
            }
        }
    }
    
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerCommandLIJST(PlayerCommandPreprocessEvent event)
    {
        Player player = event.getPlayer();
        if (plugin.joined.contains(player.getName()))
        {
            // A null here means the BlockedCommands key is absent, so players in a match then have
            // no commands blocked.
            if (plugin.getConfig().getString("BlockedCommands") != null)
            {
                List<String> cmds = plugin.getConfig().getStringList("BlockedCommands");
                for (String command : cmds)
                {
                    // This is a substring match anywhere in the message that ignores case, so an entry
                    // "spawn" also blocks "/spawnpoint" and "/SPAWN". Each matching entry sends its own
                    // message.
                    if (event.getMessage().toLowerCase().contains("/"+command.toLowerCase()))
                    {
                        // An entry "spawn" matches "/spawnpoint" and "/SPAWN" too, and every
                        // matching entry repeats the message.
                        event.setCancelled(true);
                        player.sendMessage(ChatColor.RED + "This command cannot be used while playing FFA!");
                    }
                }
            }
        }
    }
    
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerMove(PlayerMoveEvent event)
    {
        Player walker = event.getPlayer();
        
        // Before the start, a ready player is sent back to where the move began, so they stay
        // pinned in place and get the notice on each attempt.
        if (!plugin.started)
            if (plugin.ready.contains(walker.getName()))
            {
                walker.teleport(event.getFrom());
                walker.sendMessage(ChatColor.LIGHT_PURPLE + "Please wait for the game to start");
            }
        // After the start, the first move removes the player from ready; readysize is a separate
        // counter and is not changed here.
        if (plugin.started) 
            if (plugin.ready.contains(walker.getName()))
            {
                plugin.ready.remove(walker.getName()); event.setCancelled(false);
            }
    }
    
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerCommandFFAready(PlayerCommandPreprocessEvent event)
    {
        Player player = event.getPlayer();
        // Only the exact, lowercase message with no arguments is checked; this handler only
        // cancels, and the command itself is run elsewhere.
        if (event.getMessage().equals("/ffaready"))
        {
            // Both checks can apply at once, and then the player gets both messages.
            if (plugin.started){event.setCancelled(true);
                player.sendMessage(ChatColor.LIGHT_PURPLE + "A game already started");
            }
            if (plugin.ready.contains(player.getName())){event.setCancelled(true);
                player.sendMessage(ChatColor.LIGHT_PURPLE + "You are already in game");
            }
        }
    }
    
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerDamage(EntityDamageEvent event)
    {
        Entity e = event.getEntity();
        if (e instanceof Player)
        {
            Player player = (Player) e;
            // Damage is cancelled only for joined players and only while nodamage is true, which
            // the match-end code sets.
            if (plugin.joined.contains(player.getName()) && plugin.nodamage)
                event.setCancelled(true);
        }
    }
    
    @EventHandler(priority = EventPriority.HIGH)
    public void SignSetsCreate(SignChangeEvent event)
    {
        Player player = event.getPlayer();
        String path = event.getLine(0);
        String realclass = plugin.getConfig().getString("Classes."+path);
        if (player.hasPermission("hffa.createsign") && realclass != null)
        {
            // This guards against an empty first line that still resolved under Classes.
            if (event.getLine(0).isEmpty()) return;
            event.setLine(1, event.getLine(0));
            event.setLine(0, "--------------");
            event.setLine(2, "--------------");
            
            player.sendMessage(ChatColor.LIGHT_PURPLE + "Class sign " + ChatColor.GOLD + event.getLine(1)
                    + " for "+ChatColor.GOLD+"HFFA"+ChatColor.LIGHT_PURPLE+" Succecfully created");
        }
    }
    
    @EventHandler(priority = EventPriority.HIGH)
    public void SignSetsClick(PlayerInteractEvent event)
    {
        Player player = event.getPlayer();
        if (plugin.joined.contains(player.getName()))
            if (event.getAction().equals(Action.LEFT_CLICK_BLOCK))
            {
                Block block = event.getClickedBlock();
                if (block.getType() == Material.SIGN_POST || block.getType() == Material.WALL_SIGN 
                        || block.getType() == Material.SIGN)
                {
                    // The block state is cast to Sign only after the type check has matched one of
                    // the sign materials.
                    Sign sign = (Sign) block.getState();
                    String line0 = sign.getLine(0);
                    String line1 = sign.getLine(1);
                    String line2 = sign.getLine(2);
                    
                    // The armour ids are read before the layout check, and a missing key gives
                    // getInt's default of 0.
                    int helmConfig = plugin.getConfig().getInt("Classes."+line1+"."+"Armor"+"."+"Helmet");
                    ItemStack helm = new ItemStack(helmConfig);
                    int chestConfig = plugin.getConfig().getInt("Classes."+line1+"."+"Armor"+"."+"ChestPlate");
                    ItemStack chest = new ItemStack(chestConfig);
                    int leggsConfig = plugin.getConfig().getInt("Classes."+line1+"."+"Armor"+"."+"Leggs");
                    ItemStack leggs = new ItemStack(leggsConfig);
                    int bootsConfig = plugin.getConfig().getInt("Classes."+line1+"."+"Armor"+"."+"Boots");
                    ItemStack boots = new ItemStack(bootsConfig);
                    // Only signs in the layout written by SignSetsCreate give a class, and only one
                    // named under Classes.
                    if (line0.equalsIgnoreCase("--------------"))
                        if (line2.equalsIgnoreCase("--------------"))
                            if (plugin.getConfig().getString("Classes."+line1) != null)
                            {
                                player.sendMessage(ChatColor.LIGHT_PURPLE + "Class succesfully set to " + ChatColor.GOLD + line1);
                                // The old armour and inventory are wiped first, so the class kit
                                // replaces them rather than being added to them.
                                player.getInventory().setArmorContents(null);
                                player.getInventory().clear();
                                player.getInventory().setHelmet(helm);
                                player.getInventory().setBoots(boots);
                                player.getInventory().setChestplate(chest);
                                player.getInventory().setLeggings(leggs);

                                // Items are read as Items.1, Items.2 and so on up to 35, and the
                                // loop stops at the first gap. With Items.1 and Items.3 but no
                                // Items.2, only Items.1 is given.
                                for (int i = 1; i != 36; i++)
                                    if (plugin.getConfig().getString("Classes."+line1+"."+"Items"+"."+i) != null)
                                    {
                                        // getStack throws IllegalArgumentException on a malformed
                                        // entry, which ends kit handout for this click.
                                        ItemStack items = getStack(plugin.getConfig().getString("Classes."+line1+"."+"Items"+"."+i));
                                        player.getInventory().addItem(items);
                                    } else break;

                                // The player's name is added only if it is not there already, so
                                // choosing again does not duplicate it.
                                if (plugin.ChosenClass.contains(player.getName()))
                                {
     
                                }else
                                {
                                    plugin.ChosenClass.add(player.getName());
                                }
                            }
                }
            }
    }
    
    @EventHandler(priority = EventPriority.HIGH)
    public void BowShoot(EntityShootBowEvent event)
    {
        // Mobs shooting bows are ignored; only a player entity can be in joined.
        if (!(event.getEntity() instanceof Player)) return;
        Player player = (Player) event.getEntity();
        // Joined players cannot shoot before the match starts, which pairs with the move lock on
        // ready players.
        if (plugin.joined.contains(player.getName()) && !plugin.started)
        {event.setCancelled(true);
            player.sendMessage(ChatColor.RED+"Cannot use that right now");
        }
    }
}
