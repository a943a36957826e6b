/*
 * Stand-in for Bukkit's scheduler, part of HFFA's stand-in server (stubs/bukkit): 20 ticks a
 * second, advanced only when the server's console lets time pass.
 */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

/**
 * Holds tasks by id and runs the due ones on each tick, in ascending id order.
 */
public class BukkitScheduler {
	private static class Task {
		Plugin plugin;
		Runnable runnable;
		long next;
		long period;
	}

	private final Server server;
	private final Map<Integer, Task> tasks = new TreeMap<Integer, Task>();
	private int lastId = 0;
	private long tick = 0;

	public BukkitScheduler(Server server) {
		this.server = server;
	}

	public int scheduleSyncDelayedTask(Plugin plugin, Runnable runnable, long delay) {
		return scheduleSyncRepeatingTask(plugin, runnable, delay, -1);
	}

	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable runnable, long delay, long period) {
		if (plugin == null) {
			throw new IllegalArgumentException("Plugin cannot be null");
		}
		Task task = new Task();
		task.plugin = plugin;
		task.runnable = runnable;
		task.next = tick + Math.max(delay, 1);
		task.period = period;
		tasks.put(++lastId, task);
		return lastId;
	}

	public void cancelTask(int id) {
		tasks.remove(id);
	}

	public void cancelTasks(Plugin plugin) {
		tasks.values().removeIf(t -> t.plugin == plugin);
	}

	/** Advances one tick and runs the tasks that are due. */
	public void tick() {
		tick++;
		for (Map.Entry<Integer, Task> entry : new ArrayList<Map.Entry<Integer, Task>>(tasks.entrySet())) {
			Task task = entry.getValue();
			if (task.next > tick || !tasks.containsKey(entry.getKey())) continue;
			if (task.period < 0) {
				tasks.remove(entry.getKey());
			} else {
				task.next = tick + Math.max(task.period, 1);
			}
			try {
				task.runnable.run();
			} catch (RuntimeException e) {
				server.error("task " + entry.getKey(), e);
			}
		}
	}
}
