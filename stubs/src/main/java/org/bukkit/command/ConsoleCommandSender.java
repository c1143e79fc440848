// Stand-in for Bukkit's ConsoleCommandSender: the stand-in server's console.
package org.bukkit.command;

public class ConsoleCommandSender extends CommandSender {
	public ConsoleCommandSender(){
		super("CONSOLE");
	}
}
