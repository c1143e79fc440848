// Stand-in for Bukkit's ChatColor: the colour codes that HeadHunter puts into its messages.
package org.bukkit;

public enum ChatColor {
	GREEN('a'), DARK_RED('4'), RED('c'), BLUE('9');

	private final char code;

	ChatColor(char code){
		this.code = code;
	}

	public String toString(){
		return "\u00a7" + code;
	}
}
