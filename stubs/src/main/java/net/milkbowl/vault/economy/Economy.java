// Stand-in for Vault's Economy and the economy plug-in behind it: a balance for each player name, starting at 0.
// Like the economies behind Vault, it refuses a negative deposit.
package net.milkbowl.vault.economy;

import java.util.HashMap;

public class Economy {
	private final HashMap<String, Double> balances = new HashMap<String, Double>();

	public EconomyResponse depositPlayer(String playerName, double amount){
		double balance = balances.getOrDefault(playerName, 0.0);
		if (amount < 0){
			return new EconomyResponse(0, balance, "Cannot deposit negative funds");
		}
		balances.put(playerName, balance + amount);
		return new EconomyResponse(amount, balance + amount, null);
	}

	public String format(double amount){
		return String.format("%.2f", amount);
	}
}
