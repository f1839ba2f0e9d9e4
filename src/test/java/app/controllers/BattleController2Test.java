package app.controllers;

import static app.MatchJobsTest.*;
import static org.junit.Assert.*;
import static selmetro.core.GameLoaderTest.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import app.MatchJobsTest;
import selmetro.core.FrameTimer;

/**
 * Issue 6: the CPU opponent in a running match, with the player standing idle.
 */
public class BattleController2Test {
	@BeforeClass
	public static void start() throws Exception {
		startMatch();
	}

	@AfterClass
	public static void stop() throws Exception {
		MatchJobsTest.stop();
	}

	/** At level 1 (difficulty 1 of the menu) the CPU walks up and strikes or locks up. */
	@Test
	public void actsThroughItsFightersKeys() throws Exception {
		game.aiLevel = 1;
		restart();
		short x = cpu.position[0];
		int changes = 0;
		int keys = cpu.keys;
		// Stops early once the player is hit or a lock-up starts (mode 0), or after at most 3000
		// frames.
		for (int i = 0; i < 3000 && player.health == player.maxHealth && board.mode != 0; i++) {
			frames(1);
			if (cpu.keys != keys)
				changes++;
			keys = cpu.keys;
		}
		assertTrue("keys set " + changes, changes > 1);
		// Walking up shows as a lower x.
		assertTrue("walked", cpu.position[0] < x);
		assertTrue("struck or locked up", player.health < player.maxHealth || board.mode == 0);
	}

	/** A higher level reacts sooner: ticks from the start of the fight to the first key, over rounds. */
	@Test
	public void higherLevelReactsSooner() throws Exception {
		long low = reactions((byte) 1), high = reactions((byte) 19);
		// The level-19 total must be under a quarter of the level-1 total, for example 400 ticks
		// over 12 rounds against more than 1600.
		assertTrue(high + " against " + low, 4 * high < low);
	}

	/**
	 * Sums 12 rounds so that one slow or quick reaction does not decide the comparison. A round
	 * with no key within the bound fails the test.
	 */
	static long reactions(byte level) throws Exception {
		game.aiLevel = level;
		long sum = 0;
		for (int round = 0; round < 12; round++) {
			restart();
			assertTrue(until(() -> cpu.keys != 0, 2500));
			sum += FrameTimer.ticks - fightStart;
		}
		return sum;
	}
}
