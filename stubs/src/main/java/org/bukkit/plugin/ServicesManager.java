// Stand-in for Bukkit's ServicesManager: the services that plug-ins offer, such as Vault's Economy.
package org.bukkit.plugin;

import java.util.HashMap;

public class ServicesManager {
	private final HashMap<Class<?>, Object> providers = new HashMap<Class<?>, Object>();

	/**
	 * This keeps one provider per service, while Bukkit keeps several, ranked by priority.
	 */
	public <T> void register(Class<T> service, T provider){
		providers.put(service, provider);
	}

	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service){
		Object provider = providers.get(service);
		return provider == null ? null : new RegisteredServiceProvider<T>(service.cast(provider));
	}
}
