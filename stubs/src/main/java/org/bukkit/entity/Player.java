// Stand-in for Bukkit's Player: a player on the stand-in server. As with no permissions plug-in,
// an operator has every permission node and other players only the nodes granted to them.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;

public class Player extends CommandSender {
	private final World world;
	private Location location;
	private boolean op;
	private Player killer;
	private ItemStack itemInHand = new ItemStack(Material.AIR);
	private final Set<String> permissions = new HashSet<String>();

	public Player(String name, World world, Location location){
		super(name);
		this.world = world;
		this.location = location;
	}

	public boolean isOp(){
		return op;
	}

	public void setOp(boolean op){
		this.op = op;
	}

	public boolean hasPermission(String name){
		return op || permissions.contains(name);
	}

	public void addPermission(String name){
		permissions.add(name);
	}

	public boolean isOnline(){
		return world.getPlayers().contains(this);
	}

	public World getWorld(){
		return world;
	}

	public Location getLocation(){
		return location;
	}

	public void teleport(Location location){
		this.location = location;
	}

	/**
	 * Prints the place instead of turning a compass as Bukkit does; the tests look for this line.
	 */
	public void setCompassTarget(Location location){
		System.out.println(getName() + " compass -> " + location);
	}

	public Player getKiller(){
		return killer;
	}

	public void setKiller(Player killer){
		this.killer = killer;
	}

	public ItemStack getItemInHand(){
		return itemInHand;
	}

	public void setItemInHand(ItemStack item){
		itemInHand = item;
	}
}
