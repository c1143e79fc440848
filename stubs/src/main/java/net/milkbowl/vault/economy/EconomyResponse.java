// Stand-in for Vault's EconomyResponse: what a deposit did; errorMessage is null when it succeeded.
package net.milkbowl.vault.economy;

public class EconomyResponse {
	public final double amount;
	public final double balance;
	public final String errorMessage;

	public EconomyResponse(double amount, double balance, String errorMessage){
		this.amount = amount;
		this.balance = balance;
		this.errorMessage = errorMessage;
	}

	/**
	 * Bukkit's Vault tests its ResponseType here; this stub treats a null errorMessage as success.
	 */
	public boolean transactionSuccess(){
		return errorMessage == null;
	}
}
