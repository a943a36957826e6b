/* Stand-in for Bukkit's Listener, part of HFFA's stand-in server (stubs/bukkit). */
package org.bukkit.event;

public interface Listener {
}
