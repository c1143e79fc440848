// Stand-in for Bukkit's Location: a place in the stand-in server's one world.
package org.bukkit;

/**
 * Bukkit's Location compares coordinates in equals; this one compares identity.
 */
public class Location {
	private final double x, y, z;

	public Location(double x, double y, double z){
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public String toString(){
		return x + " " + y + " " + z;
	}
}
