// Stand-in for Bukkit's PluginDescriptionFile: the name, version, main class and commands of a plugin.yml.
package org.bukkit.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PluginDescriptionFile {
	private final HashMap<String, String> values = new HashMap<String, String>();
	private final List<String> commands = new ArrayList<String>();

	/**
	 * Splits lines instead of parsing YAML, and accepts a missing name or main, which Bukkit
	 * rejects.
	 */
	public PluginDescriptionFile(InputStream in) throws IOException {
		String section = "";
		for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")){
			String key = line.trim().split(":")[0];
			if (!line.startsWith(" ")){
				section = key;
				values.put(key, line.substring(line.indexOf(':') + 1).trim());
			} else if (section.equals("commands") && !line.startsWith("   ")){
				commands.add(key);
			}
		}
	}

	public String getName(){
		return values.get("name");
	}

	public String getVersion(){
		return values.get("version");
	}

	public String getMain(){
		return values.get("main");
	}

	public List<String> getCommands(){
		return commands;
	}
}
