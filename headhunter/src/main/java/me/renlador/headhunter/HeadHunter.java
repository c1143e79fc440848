/*
 * Runs a bounty hunt on a Bukkit server: a player gets a target, either by a random roll among
 * targetable players in the same world or by an admin or the console naming both players. Four
 * static lists hold each hunt by shared index. The compass points at the target and right-clicking
 * it refreshes the point. Killing the assigned target pays a random amount through the Vault
 * economy, optionally reduced per elapsed second. At enable the class loads Vault, reads a
 * line-ordered config file and may fetch an update notice.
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

	/**
	 * Keyed by sender name; the value is the millisecond time of the last random-target request
	 * that got past the cooldown check. cooldownTime is in minutes, since the check multiplies it
	 * by 60.
	 */
	public HashMap<String, Long> cooldowns = new HashMap<String, Long>();
	public static int cooldownTime = 5;
	
	public static HeadHunter plugin;
	
	public final Logger logger = Logger.getLogger("Minecraft");
	private static Random random = new Random();
	//build id compared against the update file
	private static String internalModel = "DN204ZL59H202NK4";
	/**
	 * The defaults are replaced from the config. A reward is nextInt(Max - Min + 1) + Min, so Max
	 * must be at least Min or nextInt gets a bound of zero or less and throws. With 10000 and 5000
	 * that is nextInt(5001) + 5000, giving 5000 to 10000 inclusive.
	 */
	private static int MaxBounty = 0;
	private static int MinBounty = -1;
	/**
	 * True means permission nodes are skipped. It is set when the config line "Require
	 * permissions" reads exactly false.
	 */
	private static boolean ignorePermissions = false;
	private static boolean timeBasedReward = false;
	/**
	 * Names, Hunters, Targets and Times are parallel: index i in each describes one hunt, so every
	 * add and remove must touch all four at the same index.
	 */
	private static ArrayList<String> Names = new ArrayList<String>();
	private static ArrayList<Player> Hunters = new ArrayList<Player>();
	private static ArrayList<Player> Targets = new ArrayList<Player>();
	private static ArrayList<Long> Times = new ArrayList<Long>();
	
	private static boolean AllowCallHome = true;
	/**
	 * Amount taken off the reward per whole elapsed second when timeBasedReward is on.
	 */
	private static double perSecond = 1.0;
	
	public void onDisable(){
		PluginDescriptionFile pdfFile=this.getDescription();
		this.logger.info(pdfFile.getName() + "Has Been Disabled!");
	}
	
	public static Economy econ = null;
	public void onEnable(){
		getServer().getPluginManager().registerEvents(this, this);
		PluginDescriptionFile pdfFile=this.getDescription();
		
		// If the Vault jar is absent it is downloaded and the server is reloaded so the economy
		// can be found on the next enable.
		File Vault = new File ("plugins/Vault.jar");
		if (Vault.exists() == false){
			HeadHunter.saveUrl("plugins/Vault.jar", "http://dev.bukkit.org/media/files/656/592/Vault.jar");
			logger.info("Vault not found, downloaded it!");
			getServer().dispatchCommand(getServer().getConsoleSender(), "reload"); //so we can then utilize Vault
		}
		//check vault
		if (!setupEconomy()){
			logger.severe(String.format("[%s] - Disabled due to no Vault dependency found!", getDescription().getName()));
			getServer().getPluginManager().disablePlugin(this);
			return;
		}
		this.logger.info(pdfFile.getName() + " Version " + pdfFile.getVersion() + " Has Been Enabled!");
		
		File DirectoryFold = new File ("plugins/HeadHunt");
		File config = new File ("plugins/HeadHunt/config.yml");
		
		if (DirectoryFold.exists() == false){
			DirectoryFold.mkdir();
		}
		
		// The default file has seven lines in a fixed order, and the parser below depends on that
		// order, not on the keys.
		if (config.exists() == false){
			try {
				PrintWriter writer = new PrintWriter(config);
				writer.println("Max Bounty: 10000");
				writer.println("Min Bounty: 5000");
				writer.println("Require permissions: false");
				writer.println("Cooldown: 5");
				writer.println("Allow CallHome: true");
				writer.println("Time-based reward: false");
				writer.println("Deduction per second (if enabled): 1");
				writer.close();
			} catch (Exception ex){}
		}
		
		try {
			Scanner s1 = new Scanner (config);
			int lineCount = 0;
			
			while (s1.hasNextLine()){
				s1.nextLine();
				lineCount ++;
			}
			// A file with fewer than seven lines is taken to be the older five-line layout, so the
			// two time-based lines are appended and the rest is kept as it is.
			if (lineCount<7){
				//upgrade from one to the other
				//keep everything but add the new lines
				ArrayList<String> conf = new ArrayList<String>();
				s1 = new Scanner (config);
				while (s1.hasNextLine()){
					conf.add(s1.nextLine());
				}
				//append new values
				PrintWriter writer = new PrintWriter(config);
				conf.add("Time-based reward: false");
				conf.add("Deduction per second (if enabled): 1");
				//write them to the file!
				for (int i = 0; i < conf.size() ; i++){
					writer.println(conf.get(i));
				}
				writer.close();
			}
		
			// Each value is read from a fixed offset equal to its key's length, e.g. "Max Bounty:
			// " is 12 characters and "Deduction per second (if enabled): " is 35. A parse error
			// stops reading, and the fields not yet set keep their previous values.
			Scanner s = new Scanner (config);
			MaxBounty = Integer.parseInt(s.nextLine().substring(12));
			MinBounty = Integer.parseInt(s.nextLine().substring(12));
			String permissions = s.nextLine();
			permissions = permissions.substring(21);
			
			if (permissions.equals("false"))
				ignorePermissions = true;
			
			cooldownTime = Integer.parseInt(s.nextLine().substring(10));
			boolean callHome = true;
			// Only an exact "false" turns the update check off; any other text leaves it on.
			if (s.nextLine().substring(16).equals("false"))
				callHome = false;
			AllowCallHome = callHome;
			timeBasedReward = s.nextLine().substring(19).equals("true");
			perSecond = Double.parseDouble(s.nextLine().substring(35));
		}
		catch (Exception ex){}
		if (AllowCallHome)
			update();
		
	}
	//a hunter has one target: a new assignment replaces the old one
	private static void dropTarget(Player hunter){
		int index = Hunters.indexOf(hunter);
		if (index != -1){
			Hunters.remove(index);
			Targets.remove(index);
			Names.remove(index);
			Times.remove(index);
		}
	}
	/**
	 * Returns false when Vault is not loaded or no Economy provider is registered; otherwise econ
	 * holds the provider.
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

        return econ != null;
    }
	
	@EventHandler
	public void onPlayerDeath(final PlayerDeathEvent event){
		Player killedPlayer = event.getEntity();
		// getKiller is null when the death was not caused by a player, so such deaths pay nothing.
		Player playerKiller = killedPlayer.getKiller();
		if (playerKiller != null){
			 
			// Pays only when the killer has a hunt and its target is the player who died.
			if (Hunters.indexOf(playerKiller)>-1 && Targets.get(Hunters.indexOf(playerKiller)).equals(killedPlayer)){
				playerKiller.sendMessage(ChatColor.GREEN + "You killed " + killedPlayer.getName() + ". Nice work!");
				int index = Hunters.indexOf(playerKiller);
				Hunters.remove(Hunters.indexOf(playerKiller));
				Targets.remove(index);				
				// Removed by name lookup rather than by index; this matches the same slot because
				// dropTarget runs before every add, leaving one entry per hunter.
				Names.remove(Names.indexOf(playerKiller.getName()));
				int reward = (random.nextInt((MaxBounty - MinBounty + 1)) + MinBounty);
				int newReward = reward;
				if (timeBasedReward){
					long oldTime = Times.get(index);
					Times.remove(index);
					long time = System.currentTimeMillis() - oldTime;
					time = time / 1000;
					// Elapsed time is cut to whole seconds, then the product is truncated to int.
					// Example: roll 8000, 120.7 s elapsed, perSecond 1 gives time 120 and a
					// payment of 7880.
					newReward = (int)(newReward - (perSecond*time));
					EconomyResponse r = econ.depositPlayer(playerKiller.getName(), newReward);
					if(r.transactionSuccess()) {
			            // Reports the undeducted roll and the deduction separately from the
			            // payment shown on the next line.
			            playerKiller.sendMessage("Bounty: " + reward + " Time deduction: " + time*perSecond);
			            playerKiller.sendMessage(String.format(ChatColor.GREEN + "You were given %s and now have %s", econ.format(r.amount), econ.format(r.balance)));
			        } else {
			            playerKiller.sendMessage(String.format(ChatColor.DARK_RED + "An error occured: %s", r.errorMessage));
			        }
					return;
				}	
				Times.remove(index);
				// Deposits a fresh roll from the same range instead of the reward computed above.
				EconomyResponse r = econ.depositPlayer(playerKiller.getName(), (random.nextInt((MaxBounty - MinBounty + 1)) + MinBounty));
				if(r.transactionSuccess()) {
		            playerKiller.sendMessage(String.format(ChatColor.GREEN + "You were given %s and now have %s", econ.format(r.amount), econ.format(r.balance)));
		        } else {
		            playerKiller.sendMessage(String.format(ChatColor.DARK_RED + "An error occured: %s", r.errorMessage));
		        }
			}
		}
	}
	/**
	 * Expected file layout: a count N, then N lines logged as they are, then a build id. When the
	 * id differs from internalModel, the next two lines are the version and the Bukkit version.
	 * Any read or parse error is swallowed, and the downloaded file is then not deleted.
	 */
	public void update(){
		saveUrl("HeadHuntUpdate.txt", "http://updates.example/Plugins/HeadHunter/update.txt");
		try {
			Scanner s = new Scanner (new File("HeadHuntUpdate.txt"));
			int count = Integer.parseInt(s.nextLine());
			for (int i = 0; i < count ; i++){
				logger.info(s.nextLine());
			}
			String updated = s.nextLine();
			if (internalModel.equals(updated)){
				logger.info("No update to HeadHunt found!");
			} else {
				
				String version = s.nextLine();
				logger.info("A new version of HeadHunt is out: " + version + ".");
				logger.info("It is for Bukkit version " + s.nextLine() + ".");
				logger.info("It is available on the Plugin Page on BukkitDev!");
				
			}
			s.close();
			File myfile = new File("HeadHuntUpdate.txt");
			myfile.delete();
		}
		catch (Exception ex){
			
		}
	}
	
    /**
     * Copies the response in chunks of up to 1024 bytes and closes both streams in the finally.
     * Every exception is swallowed, so callers cannot tell whether the download worked, and a
     * partial file may remain.
     */
    public static void saveUrl(final String filename, final String urlString)
    {  
    	try {
       
        BufferedInputStream in = null;
        FileOutputStream fout = null;
        try
        {
            in = new BufferedInputStream(new URL(urlString).openStream());
            fout = new FileOutputStream(filename);

            final byte data[] = new byte[1024];
            int count;
            while ((count = in.read(data, 0, 1024)) != -1)
            {
                fout.write(data, 0, count);
            }
        }  
        finally
        {
            if (in != null)
            {
                in.close();
            }
            if (fout != null)
            {
                fout.close();
            }
        }
    	
    	} catch (Exception ex) {
    		
    	}
    }
	/**
	 * setCompassTarget stores a fixed location, so a right-click with a compass re-reads the
	 * target's current location.
	 */
	@EventHandler(priority=EventPriority.LOWEST)
	public void onCompassRightClick (PlayerInteractEvent e){
		   
			if (e.getPlayer().getItemInHand().getType().equals(Material.COMPASS)){
				Player player = e.getPlayer();
				if (Names.indexOf(player.getName()) != -1){
					player.setCompassTarget(Targets.get(Names.indexOf(player.getName())).getLocation());
					player.sendMessage(ChatColor.GREEN + "Refreshed Compass!");
				}
			}			
				
	}
    /**
     * "target" with arguments from a player is the admin assignment, and without arguments it is a
     * random self-request. From the console it always assigns the two named players.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args){
    	
    	try {
    	 
    		if (commandLabel.equalsIgnoreCase("target")){
            	if (sender instanceof Player) {
            		
            		Player admin = (Player)sender;
            		if (args.length > 0){
            			//have an arg!
            			if (admin.isOp() || admin.hasPermission("headhunt.matchmaker")){
            				//set their target to know value, assign targets instantly
            				if (args.length < 2 || args[1]==null){
            					sender.sendMessage(ChatColor.DARK_RED + "You need two names, the hunter and the target!");
            					return false;
            				}
            				
            				Player player=getServer().getPlayer(args[0]);
            				Player target=getServer().getPlayer(args[1]);
    						if (player != null && target != null && player.isOnline() && target.isOnline()){
    							//all checks passed
    							dropTarget(player);
    							Hunters.add(player);
    							Targets.add(target);
    							Names.add(player.getName());
    							Times.add(System.currentTimeMillis());
    							player.setCompassTarget(target.getLocation());
    							
    	                        player.sendMessage(ChatColor.GREEN + "An admin has selected your target!");
    	    					player.sendMessage(ChatColor.GREEN + "Your target: " + target.getName());
    	    					player.sendMessage(ChatColor.BLUE + "If you have a compass, it will point to them.");
    	    					player.sendMessage(ChatColor.BLUE + "Right-clicking with the compass will refresh it.");
    	                        admin.sendMessage(ChatColor.GREEN + player.getName() + " now has " + target.getName() + " as a target!" );
    	                        return false;
    						}	else {
    							admin.sendMessage("Error! Are both players online? Did you type the name right...?");
    		    				return false;
    						}
            			} else {
            				
                			sender.sendMessage(ChatColor.DARK_RED + "Seems you need the permission node: headhunt.matchmaker!");
    	    				return false;
                		}
            		} else{
	    		
            		if (cooldowns.containsKey(sender.getName())) {
                        // Whole-second arithmetic. Example: last request at 1,000,000 ms gives
                        // 1000 s, plus 5 minutes gives 1300; now at 1,100,500 ms gives 1100,
                        // leaving 200 seconds.
                        long secondsLeft = ((cooldowns.get(sender.getName())/1000)+(cooldownTime*60))-(System.currentTimeMillis()/1000);
                        if (secondsLeft>0) {
                            // Still cooling down
                            sender.sendMessage(ChatColor.DARK_RED + "You cant request a new target for another " + secondsLeft + " seconds!");
                            logger.info("Player didn't wait long enough.");
                            return true;
                        }
                    }
                    // No cooldown found or cooldown has expired
                    cooldowns.put(sender.getName(), System.currentTimeMillis());
                	Player player = (Player)sender;
                	if (Names.indexOf(player.getName())!= -1){
                		player.sendMessage(ChatColor.RED + "Switching targets!");
                	}
                	ArrayList<Player> players = (ArrayList<Player>)player.getWorld().getPlayers();
                	// The count includes the requester, so more than one means at least one other
                	// player in this world.
                	if (players.size()>1){
                		//at least one other player in this world
                		
                		if ((player.hasPermission("headhunt.cantarget") || player.isOp() || ignorePermissions) == false){
                			player.sendMessage(ChatColor.DARK_RED + "You can't target people! Lacking permission: headhunt.cantarget");
                				return false;
                		}	else {	
                		
                			// Placeholder only; the loop below replaces it before it is used.
                			Player target = player; //neutral target
                			//count the targetable players, then roll until a valid target comes up
                			boolean isGood = false;
                			while (isGood == false) {
                				// Targetable players are recounted on every pass, including the
                				// requester if targetable. One or fewer ends the command.
                				// Otherwise random picks repeat until one is neither the requester
                				// nor lacking the node. Example: the requester plus one targetable
                				// player gives a count of 2, and the rolls continue until the
                				// other player comes up.
                				int applicable = 0;
                				for (int i = 0; i < players.size() ; i++){
                					if (players.get(i).hasPermission("headhunt.targetable") || ignorePermissions){
                						applicable ++;
                					}
                				}
                				if (applicable<=1){
                					sender.sendMessage("Not enough applicable online players.");
                					return false;
                				} else {
                					target = players.get(random.nextInt(players.size()));
                					if (target.getName().equals(player.getName()) == false && (target.hasPermission("headhunt.targetable") || ignorePermissions)){
                						isGood = true; //not same player, is targetable
                					}
                				}
                				
                			}
                			player.sendMessage(ChatColor.GREEN + "Your target: " + target.getName());
                    	
        					player.sendMessage(ChatColor.BLUE + "If you have a compass, it will point to them.");
        					player.sendMessage(ChatColor.BLUE + "Right-clicking with the compass will refresh it.");
        
        					// Registered only after a valid target is found, so the early returns
        					// leave any existing hunt in place.
        					dropTarget(player);
        					Hunters.add(player);
        					Targets.add(target);
        					Names.add(player.getName());
        					Times.add(System.currentTimeMillis());
        					player.setCompassTarget(target.getLocation());
                			
                		}

                	}	else {
                		
                		player.sendMessage(ChatColor.DARK_RED + "There are no other players on!");
                		return true;
                	}
	    		}
	    	} else if (sender instanceof ConsoleCommandSender){
	    		
	    		try {
	    		//target <hunter> <target> to assign
    				if (args[0]==null){
    					logger.info("Silly console. ");
    					return true;
    				}
    				if (args[1]==null){
    					sender.sendMessage(ChatColor.DARK_RED + "You need two names, the hunter and the target!");
    					return false;
    				}
    				Player player=getServer().getPlayer(args[0]);
    				Player target=getServer().getPlayer(args[1]);
					if (player != null && target != null && player.isOnline() && target.isOnline()){
						//all checks passed
						dropTarget(player);
						Hunters.add(player);
						Targets.add(target);
						Names.add(player.getName());
						Times.add(System.currentTimeMillis());
						player.setCompassTarget(target.getLocation());
						
                        player.sendMessage(ChatColor.GREEN + "An admin has selected your target!");
    					player.sendMessage(ChatColor.GREEN + "Your target: " + target.getName());
    					player.sendMessage(ChatColor.BLUE + "If you have a compass, it will point to them.");
    					player.sendMessage(ChatColor.BLUE + "Right-clicking with the compass will refresh it.");
                        logger.info(player.getName() + " now has " + target.getName() + " as a target!..." );
                        return true;
					}	else {
						logger.info("Error! Are both players online? Did you type the name right...?");
	    				return false;
					}
	    		} catch (Exception ex){
	    			logger.info("The command failed. Make sure you have two names, and they are both online!");
	    			return true; //already handled
	    		}
            		
	    		
            	}
    		} 
    	} catch (Exception t) {}
    	
    	
    	return true;

    }

}
