// Stand-in for Bukkit's Command: a command declared in plugin.yml, handed to onCommand.
package org.bukkit.command;

public class Command {
}
