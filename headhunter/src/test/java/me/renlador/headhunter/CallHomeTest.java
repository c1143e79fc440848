package me.renlador.headhunter;

import static me.renlador.headhunter.ServerRun.told;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

// The update check and the Vault download, fetched through the web stand-in serving stubs/web.
class CallHomeTest {
	/**
	 * Resolved against the test JVM's working folder, so the stubs folder must sit beside it.
	 */
	static final Path WEB = Path.of("../stubs/web");

	@Test
	void updateFileIsLoggedAndDeleted() throws Exception {
		ServerRun run = new ServerRun(true);
		String out = run.start(WEB).output();
		assertTrue(out.contains("[INFO] News from HeadHunt:\n[INFO] Thanks for hunting!\n"
				+ "[INFO] A new version of HeadHunt is out: 1.1.\n[INFO] It is for Bukkit version 1.4.7-R1.0."), out);
		assertFalse(Files.exists(run.dir.resolve("HeadHuntUpdate.txt")));

		// start() with no folder serves the run's own web folder, so the update check is expected
		// to read this file and not the shared one.
		String same = new ServerRun(true).file("web/Plugins/HeadHunter/update.txt", List.of("0", "DN204ZL59H202NK4")).start().output();
		assertTrue(same.contains("No update to HeadHunt found!"));

		String off = new ServerRun(true).config("Allow CallHome: false").start(WEB).output();
		assertFalse(off.contains("Thanks for hunting!"));
	}

	@Test
	void missingVaultIsDownloadedAndUsed() throws Exception {
		ServerRun run = new ServerRun(false);
		String out = run.start(WEB).send("join Alice", "join Bob", "chat Alice /target").output();
		assertTrue(out.contains("Vault not found, downloaded it!"));
		assertTrue(Files.exists(run.dir.resolve("plugins/Vault.jar")));
		assertTrue(told(out, "Alice", "Your target: Bob"));
	}
}
