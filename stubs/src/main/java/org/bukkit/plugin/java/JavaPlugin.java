// Stand-in for Bukkit's JavaPlugin: a plug-in's main class, handed its server and description by the stand-in server.
package org.bukkit.plugin.java;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public class JavaPlugin extends Plugin {
	private Server server;
	private PluginDescriptionFile description;

	public void initialize(Server server, PluginDescriptionFile description){
		this.server = server;
		this.description = description;
	}

	public Server getServer(){
		return server;
	}

	public PluginDescriptionFile getDescription(){
		return description;
	}
}
