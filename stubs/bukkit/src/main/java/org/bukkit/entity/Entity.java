/* Stand-in for Bukkit's Entity, part of HFFA's stand-in server (stubs/bukkit). */
package org.bukkit.entity;

public interface Entity {
}
