// Stand-in for a Minecraft server with Bukkit's API: no game, only the host's part that HeadHunter needs.
// Started in the server folder, it loads each plugin.yml on its class path, enables the plug-in, then
// reads console lines from standard input (see README) until "stop" or the end of input.
package org.bukkit;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Scanner;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
	private final World world = new World();
	private final PluginManager pluginManager = new PluginManager();
	private final ServicesManager servicesManager = new ServicesManager();
	private final ConsoleCommandSender console = new ConsoleCommandSender();

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%n");
		Server server = new Server();
		new File("plugins").mkdir();
		server.findVault();
		for (URL url : Collections.list(ClassLoader.getSystemResources("plugin.yml"))){
			PluginDescriptionFile description = new PluginDescriptionFile(url.openStream());
			JavaPlugin plugin = (JavaPlugin)Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
			plugin.initialize(server, description);
			server.pluginManager.enablePlugin(description.getName(), plugin);
		}
		Scanner in = new Scanner(System.in);
		String line;
		while (in.hasNextLine() && !(line = in.nextLine().trim()).equals("stop")){
			try {
				server.dispatchCommand(server.console, line);
			} catch (RuntimeException ex){
				System.out.println("Error: " + ex);
			}
		}
		server.pluginManager.disablePlugins();
	}

	// Vault counts as installed when plugins/Vault.jar exists; it registers the economy as a service
	private void findVault(){
		if (new File("plugins/Vault.jar").exists() && pluginManager.getPlugin("Vault") == null){
			servicesManager.register(Economy.class, new Economy());
			pluginManager.enablePlugin("Vault", new Plugin());
		}
	}

	public PluginManager getPluginManager(){
		return pluginManager;
	}

	public ServicesManager getServicesManager(){
		return servicesManager;
	}

	public ConsoleCommandSender getConsoleSender(){
		return console;
	}

	/**
	 * Matches only a whole name, ignoring case; Bukkit's getPlayer also accepts the start of an
	 * online player's name.
	 */
	public Player getPlayer(String name){
		for (Player player : world.getPlayers()){
			if (player.getName().equalsIgnoreCase(name)){
				return player;
			}
		}
		return null;
	}

	private static Location location(String[] words){
		if (words.length < 5){
			return new Location(0, 0, 0);
		}
		return new Location(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
	}

	/**
	 * Unlike Bukkit, which only runs registered commands, this stub reads join, op, perm, give,
	 * move, click, kill, chat and reload as its own console controls and hands only other words to
	 * plug-ins.
	 */
	public boolean dispatchCommand(CommandSender sender, String commandLine){
		String[] words = commandLine.trim().split("\\s+");
		Player player = words.length > 1 ? getPlayer(words[1]) : null;
		switch (words[0]){
		case "join":
			world.getPlayers().add(new Player(words[1], world, location(words)));
			return true;
		case "op":
			player.setOp(true);
			return true;
		case "perm":
			player.addPermission(words[2]);
			return true;
		case "give":
			player.setItemInHand(new ItemStack(Material.valueOf(words[2].toUpperCase())));
			return true;
		case "move":
			player.teleport(location(words));
			return true;
		case "click":
			pluginManager.callEvent(new PlayerInteractEvent(player));
			return true;
		case "kill":
			player.setKiller(getPlayer(words[2]));
			pluginManager.callEvent(new PlayerDeathEvent(player));
			return true;
		case "chat":
			return command(player, words[2].substring(1), Arrays.copyOfRange(words, 3, words.length));
		case "reload":
			findVault();
			return true;
		default:
			return command(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
		}
	}

	// hands a command to the enabled plug-in that declares it in its plugin.yml
	private boolean command(CommandSender sender, String label, String[] args){
		for (Plugin plugin : pluginManager.getPlugins()){
			if (plugin instanceof JavaPlugin && ((JavaPlugin)plugin).getDescription().getCommands().contains(label.toLowerCase())){
				return plugin.onCommand(sender, new Command(), label, args);
			}
		}
		System.out.println("Unknown command");
		return false;
	}
}
