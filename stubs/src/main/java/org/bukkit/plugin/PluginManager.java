// Stand-in for Bukkit's PluginManager: the stand-in server's enabled plug-ins and their event handlers.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class PluginManager {
	private final LinkedHashMap<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();
	private final ArrayList<Handler> handlers = new ArrayList<Handler>();

	private record Handler(Plugin plugin, Listener listener, Method method){
		EventPriority priority(){
			return method.getAnnotation(EventHandler.class).priority();
		}
	}

	public Plugin getPlugin(String name){
		return plugins.get(name);
	}

	public Collection<Plugin> getPlugins(){
		return plugins.values();
	}

	public void enablePlugin(String name, Plugin plugin){
		plugins.put(name, plugin);
		plugin.onEnable();
	}

	public void disablePlugin(Plugin plugin){
		if (plugins.values().remove(plugin)){
			handlers.removeIf(handler -> handler.plugin() == plugin);
			plugin.onDisable();
		}
	}

	public void disablePlugins(){
		for (Plugin plugin : new ArrayList<Plugin>(plugins.values())){
			disablePlugin(plugin);
		}
	}

	public void registerEvents(Listener listener, Plugin plugin){
		for (Method method : listener.getClass().getMethods()){
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1){
				handlers.add(new Handler(plugin, listener, method));
			}
		}
		handlers.sort(Comparator.comparing(Handler::priority));
	}

	public void callEvent(Object event){
		for (Handler handler : new ArrayList<Handler>(handlers)){
			if (handler.method().getParameterTypes()[0].isInstance(event)){
				try {
					handler.method().invoke(handler.listener(), event);
				} catch (ReflectiveOperationException ex){
					// Bukkit logs a handler's exception and calls the remaining handlers; here it
					// is rethrown wrapped in IllegalStateException, ending the event.
					throw new IllegalStateException(ex.getCause());
				}
			}
		}
	}
}
