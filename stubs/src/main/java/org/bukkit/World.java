// Stand-in for Bukkit's World: the stand-in server's one world and the players online in it.
package org.bukkit;

import java.util.ArrayList;

import org.bukkit.entity.Player;

public class World {
	private final ArrayList<Player> players = new ArrayList<Player>();

	public ArrayList<Player> getPlayers(){
		return players;
	}
}
