// Stand-in for Bukkit's Material: what a player's hand can hold.
package org.bukkit;

public enum Material {
	AIR, COMPASS
}
