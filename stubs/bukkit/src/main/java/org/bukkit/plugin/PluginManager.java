/*
 * Stand-in for Bukkit's PluginManager, part of HFFA's stand-in server (stubs/bukkit): listeners
 * are found by their @EventHandler methods and called in priority order; an exception in one is
 * printed and the others still run.
 */
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class PluginManager {
	private record Handler(Plugin plugin, Listener listener, Method method, EventPriority priority) {
	}

	private final Server server;
	private final List<Handler> handlers = new ArrayList<Handler>();
	private final Set<Plugin> enabled = new HashSet<Plugin>();

	public PluginManager(Server server) {
		this.server = server;
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			EventHandler handler = method.getAnnotation(EventHandler.class);
			if (handler != null && method.getParameterCount() == 1) {
				// Only priority is read from @EventHandler; ignoreCancelled, which Bukkit honours,
				// is not.
				handlers.add(new Handler(plugin, listener, method, handler.priority()));
			}
		}
	}

	public <T extends Event> T callEvent(T event) {
		List<Handler> called = new ArrayList<Handler>(handlers);
		called.removeIf(h -> !h.method().getParameterTypes()[0].isInstance(event));
		called.sort(Comparator.comparing(Handler::priority));
		for (Handler h : called) {
			try {
				h.method().invoke(h.listener(), event);
			} catch (InvocationTargetException e) {
				server.error(h.method().getName(), e.getCause());
			} catch (IllegalAccessException e) {
				server.error(h.method().getName(), e);
			}
		}
		return event;
	}

	public void enablePlugin(Plugin plugin) {
		if (enabled.add(plugin)) {
			try {
				plugin.onEnable();
			} catch (RuntimeException e) {
				server.error("onEnable", e);
			}
		}
	}

	public void disablePlugin(Plugin plugin) {
		if (enabled.remove(plugin)) {
			try {
				plugin.onDisable();
			} catch (RuntimeException e) {
				server.error("onDisable", e);
			}
			handlers.removeIf(h -> h.plugin() == plugin);
			server.getScheduler().cancelTasks(plugin);
		}
	}
}
