/* Stand-in for Bukkit's Event and Cancellable, part of HFFA's stand-in server (stubs/bukkit). */
package org.bukkit.event;

public abstract class Event {
	private boolean cancelled = false;

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
