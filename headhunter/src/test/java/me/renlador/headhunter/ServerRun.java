package me.renlador.headhunter;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

import stubs.WebServer;

// Runs the stand-in server as the README does, in a fresh folder and JVM, with HeadHunter loaded from its plugin.yml.
// Its proxy is a web stand-in serving the folder given to start, or the run's web/ folder, so no fetch leaves this machine.
class ServerRun {
	static final List<String> DEFAULTS = List.of("Max Bounty: 10000", "Min Bounty: 5000", "Require permissions: false",
			"Cooldown: 5", "Allow CallHome: true", "Time-based reward: false", "Deduction per second (if enabled): 1");

	/**
	 * Each run gets its own folder, and the server starts in it, so plugins/ and web/ resolve
	 * there.
	 */
	final Path dir = Files.createTempDirectory("server");
	Process process;
	private HttpServer web;
	private BufferedReader in;
	private final StringBuilder output = new StringBuilder();

	/**
	 * The server only checks that plugins/Vault.jar exists, so an empty file stands for Vault.
	 */
	ServerRun(boolean vault) throws IOException {
		if (vault){
			file("plugins/Vault.jar", List.of());
		}
	}

	ServerRun file(String path, List<String> lines) throws IOException {
		Files.createDirectories(dir.resolve(path).getParent());
		Files.write(dir.resolve(path), lines);
		return this;
	}

	// the default config with the lines given in place of those with the same key
	ServerRun config(String... changes) throws IOException {
		List<String> lines = new ArrayList<String>(DEFAULTS);
		for (String change : changes){
			// Keys match by prefix, so "Cooldown: 0" replaces "Cooldown: 5". A change with no ':'
			// throws, and an unknown key adds nothing.
			lines.replaceAll(line -> line.startsWith(change.substring(0, change.indexOf(':'))) ? change : line);
		}
		return file("plugins/HeadHunt/config.yml", lines);
	}

	ServerRun start() throws IOException {
		return start(dir.resolve("web"));
	}

	ServerRun start(Path webFolder) throws IOException {
		// Port 0 picks a free port for the proxy.
		web = WebServer.start(0, webFolder);
		// The error stream is merged into the output, so logged lines reach await and output too.
		process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + web.getAddress().getPort(),
				"-cp", System.getProperty("java.class.path"), "org.bukkit.Server")
				.directory(dir.toFile()).redirectErrorStream(true).start();
		in = new BufferedReader(new InputStreamReader(process.getInputStream()));
		return this;
	}

	ServerRun send(String... lines) throws IOException {
		for (String line : lines){
			process.getOutputStream().write((line + "\n").getBytes());
		}
		process.getOutputStream().flush();
		return this;
	}

	// reads the output up to the first line that holds text, and answers that line
	String await(String text) throws IOException {
		String line;
		do {
			line = in.readLine();
			assertNotNull(line, "the server ended before saying: " + text);
			output.append(line).append('\n');
		} while (!line.contains(text));
		return line;
	}

	// ends the console input and answers all that the server printed and logged
	String output() throws Exception {
		// Closing input ends the server's read loop, so it disables its plug-ins and exits.
		// Without this, waitFor would block.
		process.getOutputStream().close();
		for (String line; (line = in.readLine()) != null;){
			output.append(line).append('\n');
		}
		process.waitFor();
		web.stop(0);
		return output.toString();
	}

	static boolean told(String output, String name, String message){
		// This matches what sendMessage printed to name. endsWith lets colour codes before the
		// message go unsaid.
		return output.lines().anyMatch(line -> line.startsWith(name + ": ") && line.endsWith(message));
	}

	static long count(String output, String text){
		return output.lines().filter(line -> line.contains(text)).count();
	}
}
