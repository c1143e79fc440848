/*
 * Runs a bounty hunt on a Bukkit server: a player uses the target command, gets a random player
 * from the same world as a target, and is paid a random amount through the Vault economy for
 * killing that target. Three static lists hold the hunter players, their targets and the hunter
 * names, and a hunt sits at the same index in all three, so every add or remove must touch all
 * three. onEnable sets up the economy, writes or reads the config file line by line and may check
 * for updates. The death, interact and command handlers then work on the shared lists.
 */
package me.renlador.headhunter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Scanner;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class HeadHunter extends JavaPlugin implements Listener{
	//Cooldowns and stuff
	public HashMap<String,Long> cooldowns = new HashMap<String, Long>();
	/**
	 * Measured in minutes. onCommand multiplies it by 60 before comparing it with seconds.
	 */
	public static int cooldownTime = 5;
	
	public static HeadHunter plugin;
    public final Logger logger = Logger.getLogger("Minecraft");
	private static Random random = new Random();
	
	//Internal model id. Used for update checking
	private static String internalModel = "5M10ZW9DYNGOT192";
	
	private static int MaxBounty = 0;
	private static int MinBounty = -1;
	private static boolean ignorePermissions = false;
	
	/**
	 * Index-aligned with Hunters and Targets, so a name's position here selects that hunter's
	 * target. A repeat target request appends another entry instead of replacing the old one.
	 */
	private static ArrayList<String> Names = new ArrayList<String>();
	private static ArrayList<Player> Hunters = new ArrayList<Player>();
	private static ArrayList<Player> Targets = new ArrayList<Player>();
	private static boolean AllowCallHome = true;
	
	public static Economy econ = null;
	
	@Override
	public void onDisable() {
		PluginDescriptionFile pdfFile = this.getDescription();
		logger.info(pdfFile.getName() + "Has Been Disabled!");
	}
	@Override
	public void onEnable() {
		//Register Events
		getServer().getPluginManager().registerEvents(this, this);
		
		//Get description
		PluginDescriptionFile pdfFile=this.getDescription();
		
		//Check for Vault
		File f = new File("plugins/Vault.jar");
		if(!f.exists()){
			// Fetches the Vault jar when it is absent, then has the console reload the server so
			// the jar can be loaded.
			saveUrl("plugins/Vault.jar", "http://dev.bukkit.org/media/files/656/592/Vault.jar");
			logger.info("Vault not found, downloaded it!");
			getServer().dispatchCommand(getServer().getConsoleSender(), "reload");
		}
		
	        // The bounty payout needs an economy provider, so without one the plugin disables
	        // itself and returns before the config is loaded.
	        if (!setupEconomy() ) {
	            logger.severe(String.format("[%s] - Disabled due to no Vault dependency found!", getDescription().getName()));
	            getServer().getPluginManager().disablePlugin(this);
	            return;
	        }
		
		logger.info(pdfFile.getName() + " Version " + pdfFile.getVersion() + " Has Been Enabled!");
		
		//Config Stuff
		File folder = new File("plugins/HeadHunt");
		File config = new File("plugins/HeadHunt/config.yml");
		if(!folder.exists()){
			folder.mkdir();
		}
		// The reader below depends on this exact line order, so a user-written file must keep the
		// same order and key prefixes.
		if(!config.exists()){
			try{
				PrintWriter out = new PrintWriter(config);
				out.println("Max Bounty: 10000");
				out.println("Min Bounty: 5000");
				out.println("Require permissions: false");
				out.println("Cooldown: 5");
				out.println("Allow CallHome: true");
				out.close();
			}catch(Exception e){}
		}
		try{
			//Each value is read by skipping the fixed key prefix of its line
			Scanner scan = new Scanner(config);
			// Each offset is the length of its key prefix. For example, "Max Bounty: " is 12
			// characters, so "Max Bounty: 10000" gives 10000. A missing line or a bad number
			// throws, and the empty catch keeps the values read so far and the defaults for the
			// rest.
			MaxBounty = Integer.parseInt(scan.nextLine().substring(12));
			MinBounty = Integer.parseInt(scan.nextLine().substring(12));
			String permissionsLine = scan.nextLine();
			permissionsLine = permissionsLine.substring(21);
			if(permissionsLine.equals("false")){
				ignorePermissions = true;
			}
			cooldownTime = Integer.parseInt(scan.nextLine().substring(10));
			String callHomeValue = scan.nextLine().substring(16);
			if(callHomeValue.equals("false")){
				AllowCallHome = false;
			}
		}catch(Exception e){}
		// The update check runs only when the config allows outbound calls.
		if(AllowCallHome){
			update();
		}
	}
	/**
	 * Returns true only when the Vault plugin is loaded and a registered Economy provider exists.
	 * It stores that provider in econ for later payouts.
	 */
	private boolean setupEconomy() {
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        econ = rsp.getProvider();
        if(econ == null){
            return false;
        }else{
            return true;
        }
    }
	
	
	//------------EVENTS--------------------//
	
	@EventHandler
	public void onPlayerDeath(PlayerDeathEvent event){
		Player killedPlayer = event.getEntity();
		Player playerKiller = killedPlayer.getKiller();
		if(playerKiller != null){
			// A kill counts only when killer and victim share an index, which means the victim is
			// this hunter's target. The > -1 test stops two untracked players, where both indexes
			// are -1, from matching.
			if(Hunters.indexOf(playerKiller) == Targets.indexOf(killedPlayer) && Hunters.indexOf(playerKiller) > -1){
				playerKiller.sendMessage(ChatColor.GREEN + "You killed " + killedPlayer.getName() + ". Nice work!");
				// Removes the hunt from all three lists so their indexes stay aligned.
				Hunters.remove(Hunters.indexOf(playerKiller));
				Targets.remove(Targets.indexOf(killedPlayer));
				Names.remove(Names.indexOf(playerKiller.getName()));
				//deposit money in the account
		            EconomyResponse r = econ.depositPlayer(playerKiller.getName(), random.nextInt(MaxBounty - MinBounty) + MinBounty);
		            if(r.transactionSuccess()) {
		            	playerKiller.sendMessage(String.format(ChatColor.GREEN + "You were given %s and now have %s", econ.format(r.amount), econ.format(r.balance)));
		            } else {
		            	playerKiller.sendMessage(String.format(ChatColor.DARK_RED + "An error occured: %s", r.errorMessage));
		            }
			}
		}
	}
	
	/**
	 * Downloads an update manifest to a temporary file and reads it in order. The first line is a
	 * count of message lines to log, then a model id compared with internalModel, and, if that id
	 * differs, a version line and a Bukkit version line. The file is deleted only after a full
	 * read, and any error is ignored.
	 */
	public void update(){
		saveUrl("HeadHuntUpdate.txt", "http://updates.example/Plugins/HeadHunter/update.txt");
		try{
			Scanner scan = new Scanner(new File("HeadHuntUpdate.txt"));
			int count = Integer.parseInt(scan.nextLine());
			for(int i = 0; i < count; i++){
				logger.info(scan.nextLine());
			}
			String updated = scan.nextLine();
			if(internalModel.equals(updated)){
				logger.info("No update to HeadHunt found!");
			}else{
				String version = scan.nextLine();
				logger.info("A new version of HeadHunt is out: " + version + ".");
				String bukkitVersion = scan.nextLine();
				logger.info("It is for Bukkit version " + bukkitVersion + ".");
				logger.info("It is available on the Plugin Page on BukkitDev!");
			}
			scan.close();
			File updateFile = new File("HeadHuntUpdate.txt");
			updateFile.delete();
		}catch(Exception e){}
	}
	/**
	 * Copies the URL's content into filename in chunks of up to 1024 bytes. The finally block
	 * closes whichever streams were opened, and the outer catch swallows any failure, so callers
	 * cannot tell whether the download worked.
	 */
	public static void saveUrl(final String filename, final String urlString)
	        {
			try{
	            BufferedInputStream in = null;
	            FileOutputStream fout = null;
	            try {
	                in = new BufferedInputStream(new URL(urlString).openStream());
	                fout = new FileOutputStream(filename);

	                final byte data[] = new byte[1024];
	                int count;
	                while ((count = in.read(data, 0, 1024)) != -1)
	                {
	                    fout.write(data, 0, count);
	                }
	            }
	            finally {
	                if (in != null) {
	                    in.close();
	                }
	                if (fout != null) {
	                    fout.close();
	                }
	            }
			}catch(Exception e){}
	        }
	/**
	 * A compass target is a fixed location, so each right-click resets it to the target's current
	 * position.
	 */
	@EventHandler(priority = EventPriority.LOWEST)
	public void onCompassRightClick(PlayerInteractEvent event){
		if(event.getPlayer().getItemInHand().getType().equals(Material.COMPASS)){
			Player player = event.getPlayer();
			if(Names.indexOf(player.getName()) != -1){
				// The hunter's name index picks the matching target.
				player.setCompassTarget(Targets.get(Names.indexOf(player.getName())).getLocation());
				player.sendMessage(ChatColor.GREEN + "Refreshed Compass!");
			}
		}
	}
	
	//---------------------COMMANDS----------------------------------//
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		if(commandLabel.equalsIgnoreCase("target")){
			if (sender instanceof Player) {
				if(cooldowns.containsKey(sender.getName())){
					// The stored time and the current time are both turned into seconds. For
					// example, with a 5-minute cooldown, a request 100 s after the last one gives
					// 300 - 100 = 200 seconds left.
					long secondsLeft = ((cooldowns.get(sender.getName())/1000)+(cooldownTime*60)-(System.currentTimeMillis()/1000));
					if(secondsLeft>0){
						sender.sendMessage(ChatColor.DARK_RED + "You cant request a new target for another " + secondsLeft + " seconds!");
						logger.info("Player didn't wait long enough.");
						return true;
					}
				}
				// The time is stamped before the checks below, so a request that is then refused
				// for lack of permission or players still restarts the cooldown.
				cooldowns.put(sender.getName(), System.currentTimeMillis());

				Player player = (Player) sender;
				if(Names.indexOf(player.getName()) != -1){
					player.sendMessage(ChatColor.RED + "Switching targets!");
				}
				// Candidates come only from the hunter's own world, and the hunter is counted in
				// this list.
				ArrayList<Player> players = (ArrayList<Player>) player.getWorld().getPlayers();
				if(players.size() > 1){
					if(!(player.hasPermission("headhunt.cantarget") && player.isOp()) && !ignorePermissions){
						player.sendMessage(ChatColor.DARK_RED + "You can't target people! Lacking permission: headhunt.cantarget");
						return false;
					}
					boolean isGood = false;
					Player target = player;
					// Keeps drawing until the pick is a targetable player other than the hunter.
					// The count is recomputed on each pass and exits when at most one player
					// qualifies. At least two qualifying players means at least one is not the
					// hunter, so the loop can end.
					while(isGood == false){
						int applicable = 0;
						for(int i = 0; i<players.size();i++){
							if(players.get(i).hasPermission("headhunt.targetable") || ignorePermissions){
								applicable++;
							}
						}
						if(applicable <= 1){
							sender.sendMessage("Not enough applicable online players.");
							return false;
						}
						target = players.get(random.nextInt(players.size()));
						if(!target.getName().equals(player.getName()) && (target.hasPermission("headhunt.targetable") || ignorePermissions)){ isGood = true;}
					}
					

					player.sendMessage(ChatColor.GREEN + "Your target: " + target.getName());
					player.sendMessage(ChatColor.BLUE + "If you have a compass, it will point to them.");
					player.sendMessage(ChatColor.BLUE + "Right-clicking with the compass will refresh it.");
					// Appends the new hunt at the same index in all three lists.
					Hunters.add(player);
					Targets.add(target);
					Names.add(player.getName());
					player.setCompassTarget(target.getLocation());
					
				}else{
					player.sendMessage(ChatColor.DARK_RED + "There are no other players on!");
				}
				// A player request always reports success here, even when nobody else was online.
				return true;
			}else if(sender instanceof ConsoleCommandSender){
				logger.info("Silly console. ");
			}
		}
		
		//If no commands
		return true;
	}
}
