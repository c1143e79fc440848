// Stand-in for Bukkit's Plugin: what the stand-in server enables, hands commands to and disables.
// Vault, when plugins/Vault.jar is there, stands as a bare Plugin.
package org.bukkit.plugin;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public class Plugin {
	public void onEnable(){
	}

	public void onDisable(){
	}

	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args){
		return false;
	}
}
