package app.controllers;

import static app.MatchJobsTest.*;
import static org.junit.Assert.*;
import static selmetro.core.GameLoaderTest.*;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import app.Fighter;
import app.MatchJobsTest;
import selmetro.core.FrameTimer;

/**
 * The rules a match rests on (issue 5), in a match the game has loaded and runs frame by frame,
 * with the CPU held inactive through its pause switch and the opponent's keys set where it must
 * act; issue 7: the count-out result.
 */
public class BattleControllerTest {
	@BeforeClass
	public static void start() throws Exception {
		startMatch();
	}

	@AfterClass
	public static void stop() throws Exception {
		MatchJobsTest.stop();
	}

	@Before
	public void newRound() throws Exception {
		restart();
		// Paused again after every restart, so the CPU moves only through cpuKeys.
		game.actorControl.setPaused(true);
	}

	/** Lays the opponent down, as a slam does, dx units right of the player, facing the given way. */
	static void downed(int dx, int facing) {
		// The position is set directly. The one frame lets the board see the downed opponent
		// before the key.
		cpu.setX((short) (player.position[0] + dx));
		cpu.setY(player.position[1]);
		cpu.knockedDown = true;
		cpu.setFacing((byte) facing);
		frames(1);
	}

	/** Frames up to the given share (percent) of the pin's kick-out window. */
	static void intoWindow(int percent) {
		assertTrue("window open", until(() -> board.readyToAct && cpu.isAnimationDone(), 40));
		frames(1);
		// For example, exchangeStart 1000 and a 2867-tick window at 100% give 3867. The loop stops
		// while that point is still under 40 ticks ahead, so the caller's next frame reaches it.
		long at = board.exchangeStart + board.kickOutWindow * percent / 100;
		while (FrameTimer.ticks + 40 < at)
			frames(1);
	}

	@Test
	public void pinCountAndKickOutWindow() {
		// behind a downed opponent facing right, the action key pins
		downed(30, 1);
		tap(SOFT1);
		assertEquals(1, board.mode);
		// 3000 - 133 = 2867 ticks here.
		assertEquals(3000 - 133 * 1, board.kickOutWindow);
		// no press: a count once the window has run out, not before
		intoWindow(100);
		// One tick short of the end, there is no count yet.
		assertEquals(0, board.attempts);
		frames(1);
		assertEquals(1, board.attempts);
		// a press as the window runs out is a count too
		intoWindow(100);
		cpuKeys = 16;
		frames(1);
		cpuKeys = 0;
		assertEquals(2, board.attempts);
		// with full health, a press in the last tenth of the window kicks out
		intoWindow(92);
		cpuKeys = 16;
		frames(1);
		cpuKeys = 0;
		assertTrue("kick-out", until(() -> board.mode == -1, 50));
		assertTrue(player.knockedDown);
		assertEquals(1, board.state);
		// Fire gets up, and one who has got up fights on
		tap(FIRE);
		assertEquals(17, player.state);
		assertTrue(until(() -> player.state == 10, 50));
		assertFalse(player.knockedDown);
	}

	@Test
	public void submission() throws Exception {
		// in front of the downed opponent the action key holds it, turned to the ropes behind it
		downed(-30, 1);
		tap(SOFT1);
		assertEquals(2, board.mode);
		assertEquals(-1, cpu.facing);
		// reaching the ropes breaks the hold, and the attacker is left down
		cpuKeys = 4;
		assertTrue("the ropes", until(() -> board.mode == -1, 200));
		cpuKeys = -1;
		assertTrue(cpu.position[0] - BattleController.leftBound(cpu.position[1], (byte) 0) < 40);
		assertTrue(player.knockedDown);
		// A new round, paused again as newRound does.
		restart();
		game.actorControl.setPaused(true);
		player.setX((short) 40);
		downed(-30, 1);
		tap(SOFT1);
		hold(FIRE);
		assertTrue("submitted", until(() -> board.state == 2, 400));
		release(FIRE);
		assertTrue(cpu.gripPower <= 0);
		assertEquals(0, board.phase);
		assertEquals(22, result());
	}

	@Test
	public void lockUpResolvesByZone() {
		walkUp();
		tap(SOFT1);
		hold(RIGHT);
		assertTrue(until(() -> board.zone == 2, 30));
		release(RIGHT);
		// 3 seconds held in the middle zone: a break
		long end = board.zoneStart + 3000;
		while (FrameTimer.ticks + 40 < end)
			frames(1);
		assertEquals(0, board.mode);
		frames(1);
		assertEquals(-1, board.mode);
		assertEquals(-1, board.hitterIndex);
		assertEquals(10, player.state);
		assertEquals(10, cpu.state);
		// never 3 seconds in one zone: resolved after 8 seconds
		frames(30);
		walkUp();
		tap(SOFT1);
		// The 8 seconds run from the lock-up's start, whatever the zones did.
		end = board.exchangeStart + 8000;
		hold(RIGHT);
		while (FrameTimer.ticks + 40 < end)
			frames(1);
		assertEquals(0, board.mode);
		frames(1);
		release(RIGHT);
		assertEquals(-1, board.mode);
		// a grapple it gave is open for 8 seconds
		assertTrue(until(() -> board.hitterIndex == -1, 250));
	}

	/** Issue 7: at a count-out the one inside the ring wins (GameCanvas reads the player's inRing). */
	@Test
	public void countOut() throws Exception {
		// climbing back in stops the count
		hold(LEFT);
		frames(25);
		release(LEFT);
		tap(SOFT1);
		assertTrue(until(() -> board.showCountdown && player.state == 10, 50));
		tap(SOFT1);
		assertTrue("back in", until(() -> player.inRing && player.state == 10, 50));
		assertFalse(board.showCountdown);
		// the opponent goes out: 10 counts of 3 seconds, and the player wins
		cpuKeys = 8;
		frames(25);
		cpuKeys = 32;
		frames(1);
		cpuKeys = 0;
		assertTrue(until(() -> board.showCountdown, 50));
		long start = board.lastTimerTick;
		assertTrue(until(() -> board.state == 2, 1000));
		// 10 counts of 3000 ticks are 30000. The upper bound allows until to stop up to 400 ticks
		// late.
		assertTrue(FrameTimer.ticks - start > 30000 && FrameTimer.ticks - start <= 30400);
		assertEquals(2, board.phase);
		assertEquals(22, result());
		// both outside: phase 3, a loss
		restart();
		game.actorControl.setPaused(true);
		hold(LEFT);
		cpuKeys = 8;
		frames(25);
		release(LEFT);
		cpuKeys = 32;
		tap(SOFT1);
		cpuKeys = 0;
		assertTrue(until(() -> !player.inRing && !cpu.inRing, 50));
		assertTrue(until(() -> board.state == 2, 1000));
		assertEquals(3, board.phase);
		assertEquals(23, result());
	}

	@Test
	public void timeLimit() {
		// 80 ticks short of the 5-minute limit (300000): the first frame shows 0:00 with the match
		// still in state 1, and the next frame ends it.
		FrameTimer.ticks = fightStart + 300000 - 80;
		frames(1);
		assertEquals(1, board.state);
		// Bytes 1 to 4 of text slot 1012 hold the clock as drawn.
		assertEquals("0:00", new String(game.engine.scriptData[1012], 1, 4));
		frames(1);
		assertEquals(2, board.state);
		assertEquals(3, board.phase);
	}

	/** Hits in a row score more: from the second a combo, from the fourth double points. */
	@Test
	public void comboScoring() {
		// Points after each hit: 5, 10, 15, then 25. The first three each add 5; the fourth adds
		// 10, double points.
		int[] special = { 5, 10, 15, 25 };
		for (int hit = 0; hit < 4; hit++) {
			assertTrue(until(() -> player.state == 10 && cpu.state == 10, 50));
			// a strike at a distance (move slot 7), which gives no stun
			hold(RIGHT);
			// Under 48 units apart, the strike is the one at a distance.
			assertTrue(until(() -> cpu.position[0] - player.position[0] < 48, 100));
			release(RIGHT);
			int health = cpu.health;
			tap(FIRE);
			assertTrue(until(() -> cpu.health < health, 20));
			assertEquals(hit + 1, player.comboCount);
			assertEquals(hit > 0, player.comboMode);
			assertEquals(special[hit], player.special);
		}
		// the combo ends 2 seconds after its last hit
		frames(50);
		assertFalse(player.comboMode);
		assertEquals(0, player.comboCount);
	}

	/** The same move three times in a row stuns. */
	@Test
	public void stun() {
		for (int hit = 1; hit <= 3; hit++) {
			assertFalse(cpu.stunned);
			assertTrue(until(() -> player.state == 10 && cpu.state == 10, 50));
			// a close strike (move slot 9)
			walkUp();
			int health = cpu.health;
			tap(FIRE);
			assertTrue(until(() -> cpu.health < health, 20));
		}
		assertTrue(cpu.stunned);
		// a stunned fighter does not walk, for 10 seconds
		short x = cpu.position[0];
		cpuKeys = 8;
		frames(240);
		assertEquals(x, cpu.position[0]);
		assertTrue(until(() -> cpu.position[0] != x, 20));
		assertFalse(cpu.stunned);
	}
}
