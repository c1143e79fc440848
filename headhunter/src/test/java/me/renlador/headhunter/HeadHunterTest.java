package me.renlador.headhunter;

import static me.renlador.headhunter.ServerRun.count;
import static me.renlador.headhunter.ServerRun.told;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

// Each run is a fresh stand-in server in its own JVM: HeadHunter keeps its lists and settings in static fields.
class HeadHunterTest {

	@Test
	void enableWritesOrUpgradesTheConfigAndNeedsVault() throws Exception {
		ServerRun fresh = new ServerRun(true).start();
		assertTrue(fresh.output().contains("HeadHunter Version 1.0 Has Been Enabled!"));
		assertEquals(ServerRun.DEFAULTS, Files.readAllLines(fresh.dir.resolve("plugins/HeadHunt/config.yml")));

		List<String> old = List.of("Max Bounty: 20", "Min Bounty: 10", "Require permissions: true", "Cooldown: 1", "Allow CallHome: false");
		ServerRun upgraded = new ServerRun(true).file("plugins/HeadHunt/config.yml", old).start();
		// Output is read to the end first, so the server has exited and the upgraded file is
		// written before it is read.
		upgraded.output();
		List<String> expected = new ArrayList<String>(old);
		// Entries 5 and 6 of DEFAULTS are the two keys the old file lacks; they must be appended
		// after the five old values, which stay unchanged.
		expected.addAll(ServerRun.DEFAULTS.subList(5, 7));
		assertEquals(expected, Files.readAllLines(upgraded.dir.resolve("plugins/HeadHunt/config.yml")));

		String noVault = new ServerRun(false).start().send("join Alice", "join Bob", "chat Alice /target", "target Alice Bob").output();
		assertTrue(noVault.contains("[HeadHunter] - Disabled due to no Vault dependency found!"));
		// The chat /target and the console target line each find no enabled plug-in with that
		// command, so each prints Unknown command.
		assertEquals(2, count(noVault, "Unknown command"));
		assertFalse(noVault.contains("Your target"));
	}

	@Test
	void playerGetsAnotherPlayerOncePerCooldown() throws Exception {
		String out = new ServerRun(true).start()
				.send("join Alice", "join Bob 1 2 3", "join Carol 4 5 6", "chat Alice /target", "chat Alice /target").output();
		// Either Bob or Carol may be drawn; the compass line must then show that player's
		// coordinates, printed as doubles.
		Matcher target = Pattern.compile("Alice: .*Your target: (Bob|Carol)").matcher(out);
		assertTrue(target.find());
		assertTrue(out.contains("Alice compass -> " + (target.group(1).equals("Bob") ? "1.0 2.0 3.0" : "4.0 5.0 6.0")));
		// The second request falls inside the default cooldown of 5, shown as 300 seconds, or as
		// 299 if a second ticks between the two requests.
		assertTrue(Pattern.compile("You cant request a new target for another (300|299) seconds!").matcher(out).find());
		assertEquals(1, count(out, "Your target"));

		assertTrue(told(new ServerRun(true).start().send("join Alice", "chat Alice /target").output(), "Alice", "There are no other players on!"));

		String required = new ServerRun(true).config("Require permissions: true").start()
				.send("join Alice", "join Bob", "chat Alice /target").output();
		assertTrue(told(required, "Alice", "You can't target people! Lacking permission: headhunt.cantarget"));

		String granted = new ServerRun(true).config("Require permissions: true").start().send("join Alice", "join Bob", "join Carol",
				"perm Alice headhunt.cantarget", "perm Bob headhunt.targetable", "perm Carol headhunt.targetable", "chat Alice /target").output();
		assertTrue(Pattern.compile("Alice: .*Your target: (Bob|Carol)").matcher(granted).find());
	}

	@Test
	void opAssignsATarget() throws Exception {
		String out = new ServerRun(true).start().send("join Alice", "join Bob", "join Carol", "op Carol",
				"chat Carol /target Alice Bob", "chat Carol /target Alice", "chat Bob /target Alice Carol").output();
		assertTrue(told(out, "Alice", "An admin has selected your target!"));
		assertTrue(told(out, "Alice", "Your target: Bob"));
		assertTrue(told(out, "Carol", "Alice now has Bob as a target!"));
		assertTrue(told(out, "Carol", "You need two names, the hunter and the target!"));
		assertTrue(told(out, "Bob", "Seems you need the permission node: headhunt.matchmaker!"));
		assertEquals(1, count(out, "Your target"));
	}

	@Test
	void consoleAssignsATarget() throws Exception {
		// Dave never joined, so the second line fails; a bare target line gives no names at all.
		String out = new ServerRun(true).start().send("join Alice", "join Bob", "target Alice Bob", "target Alice Dave", "target").output();
		assertTrue(told(out, "Alice", "Your target: Bob"));
		assertTrue(out.contains("Alice now has Bob as a target!..."));
		assertTrue(out.contains("Error! Are both players online? Did you type the name right...?"));
		assertTrue(out.contains("The command failed. Make sure you have two names, and they are both online!"));
	}

	@Test
	void compassRightClickPointsAtTheTargetNow() throws Exception {
		String out = new ServerRun(true).start().send("join Alice", "join Bob 1 2 3", "target Alice Bob",
				"move Bob 7 8 9", "click Alice", "give Alice compass", "click Alice").output();
		// The first click is bare-handed and must not refresh, so 7 8 9 appears only after Alice
		// gets a compass.
		assertEquals(1, count(out, "Alice compass -> 7.0 8.0 9.0"));
		assertEquals(1, count(out, "Refreshed Compass!"));
	}

	@Test
	void killingYourTargetPaysTheBounty() throws Exception {
		// Carol is not Alice's target, so killing her pays nothing; the second kill of Bob must
		// not pay again.
		String out = new ServerRun(true).start().send("join Alice", "join Bob", "join Carol", "target Alice Bob",
				"kill Carol Alice", "kill Bob Alice", "kill Bob Alice").output();
		Matcher paid = Pattern.compile("You were given (\\d+)\\.00 and now have \\1\\.00").matcher(out);
		assertTrue(paid.find());
		int bounty = Integer.parseInt(paid.group(1));
		assertTrue(bounty >= 5000 && bounty <= 10000, "bounty " + bounty);
		assertEquals(1, count(out, "You were given"));
		assertTrue(told(out, "Alice", "You killed Bob. Nice work!"));

		// With both bounds at 5000 the payment is exactly 5000; Alice and Dave both hunt Carol,
		// and after Dave's kill Alice's compass must still follow Carol.
		String shared = new ServerRun(true).config("Max Bounty: 5000", "Min Bounty: 5000").start().send("join Alice", "join Bob",
				"join Carol", "join Dave", "target Alice Carol", "target Bob Alice", "target Dave Carol", "kill Carol Dave",
				"move Carol 5 5 5", "give Alice compass", "click Alice").output();
		assertTrue(told(shared, "Dave", "You were given 5000.00 and now have 5000.00"));
		assertTrue(shared.contains("Alice compass -> 5.0 5.0 5.0"));

		ServerRun timed = new ServerRun(true).config("Time-based reward: true", "Deduction per second (if enabled): 100000").start();
		// Waiting for the assignment first makes the sleep count from the assignment rather than
		// from the server's start.
		timed.send("join Alice", "join Bob", "target Alice Bob").await("Your target: Bob");
		Thread.sleep(1100);
		assertTrue(told(timed.send("kill Bob Alice").output(), "Alice", "An error occured: Cannot deposit negative funds"));
	}

	@Test
	void aNewAssignmentReplacesTheOld() throws Exception {
		assertSwitchedFromBobToCarol(new ServerRun(true).start().send("join Alice", "join Bob 1 1 1", "join Carol 2 2 2",
				"give Alice compass", "target Alice Bob", "target Alice Carol"));

		// Cooldown 0 lets Alice ask again at once; with a cooldown no further Your target line
		// would come, and await would block.
		ServerRun again = new ServerRun(true).config("Cooldown: 0").start()
				.send("join Alice", "join Bob 1 1 1", "join Carol 2 2 2", "give Alice compass", "target Alice Bob");
		again.await("Your target: Bob");
		while (again.send("chat Alice /target").await("Your target: ").endsWith("Bob"));
		assertSwitchedFromBobToCarol(again);
	}

	private static void assertSwitchedFromBobToCarol(ServerRun run) throws Exception {
		String out = run.send("move Carol 5 5 5", "click Alice", "kill Bob Alice", "kill Carol Alice").output();
		assertTrue(out.contains("Alice compass -> 5.0 5.0 5.0"));
		assertFalse(out.contains("You killed Bob"));
		assertTrue(told(out, "Alice", "You killed Carol. Nice work!"));
		assertEquals(1, count(out, "You were given"));
	}

	@Test
	void stopDisablesThePlugin() throws Exception {
		ServerRun run = new ServerRun(true).start().send("stop");
		// Console input stays open here, so only the stop line can end the process within the
		// wait.
		assertTrue(run.process.waitFor(30, TimeUnit.SECONDS));
		assertTrue(run.output().contains("HeadHunterHas Been Disabled!"));
	}
}
