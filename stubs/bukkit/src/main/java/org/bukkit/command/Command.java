/*
 * Stand-in for Bukkit's Command and PluginCommand, part of HFFA's stand-in server (stubs/bukkit):
 * a command from plugin.yml, run by its plugin unless setExecutor named another executor.
 */
package org.bukkit.command;

public class Command {
	private final String name;
	private CommandExecutor executor;

	public Command(String name, CommandExecutor executor) {
		this.name = name;
		this.executor = executor;
	}

	public String getName() {
		return name;
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	/** Runs the command; when the executor returns false, the sender gets the usage "/name". */
	public void execute(CommandSender sender, String label, String[] args) {
		if (!executor.onCommand(sender, this, label, args)) {
			sender.sendMessage("/" + name);
		}
	}
}
