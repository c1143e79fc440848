// Stand-in for Bukkit's EventPriority: handlers are called in this order, LOWEST first.
package org.bukkit.event;

public enum EventPriority {
	/**
	 * Bukkit also has LOW, HIGH, HIGHEST and MONITOR.
	 */
	LOWEST, NORMAL
}
