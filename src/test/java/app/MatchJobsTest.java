package app;

import static org.junit.Assert.*;
import static selmetro.core.GameLoaderTest.*;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import app.controllers.BattleController;
import selmetro.core.FrameTimer;
import selmetro.core.GameLoader;
import selmetro.core.GameLoaderTest;
import selmetro.core.MicroEmuTestSupport;

/**
 * Issue 5: each job of a match, played with keys held on the canvas of the running MIDlet
 * (jobs.md J8-J11, J13); issue 7: game time. The CPU is held inactive through its pause switch
 * (BattleController2.setPaused(true), as a pause does); where the opponent must act, its keys
 * are set as the CPU sets them. BattleControllerTest and BattleController2Test use the same
 * match.
 */
public class MatchJobsTest {
	public static GameLoader loader;
	public static GameCanvas game;
	public static BattleController board;
	public static Fighter player, cpu;
	/** Set as the opponent's keys before each frame; -1 leaves them to the CPU. */
	public static int cpuKeys = -1;
	static Image screen;
	static long wallTaken, ticksTaken;
	/** The tick of the first frame of the fight. */
	public static long fightStart;

	/**
	 * Starts the game afresh and picks through the menus an exhibition match of the custom
	 * wrestler against entry 1 at difficulty 1 (aiLevel 1). Then the test runs the loader's loop
	 * itself: each frame adds 40 ticks and paints the canvas, so the match runs alike every time.
	 */
	public static void startMatch() throws Exception {
		// Wall time and ticks are measured over the menus for ticksFollowTheClock.
		long wall = System.currentTimeMillis(), ticks = FrameTimer.ticks;
		loader = GameLoaderTest.mainMenu(true);
		game = loader.engine;
		// Play, exhibition, normal, the custom wrestler, opponent 1, difficulty 1
		for (int key : new int[] { FIRE, DOWN, FIRE, FIRE, FIRE, RIGHT, FIRE, FIRE })
			MicroEmuTestSupport.press(loader, key);
		MicroEmuTestSupport.waitFor("the match intro", () -> game.currentPhase == 0 && game.subState == 2);
		wallTaken = System.currentTimeMillis() - wall;
		ticksTaken = FrameTimer.ticks - ticks;
		// The timer and the loader's loop are stopped so that from here only frames() moves ticks
		// and paints, with no second paint running at the same time.
		FrameTimer.running = false;
		MicroEmuTestSupport.waitForLoopEnd();
		// An off-screen 240 by 320 image stands for the screen; pixel() reads the HUD from it.
		screen = Image.createImage(240, 320);
		board = game.boardController;
		player = game.fighters[game.activeIndex];
		cpu = game.fighters[game.opponentIndex];
		fight();
	}

	/** Soft key 1 ends the intro; the fight starts once the board's own intro is over. */
	static void fight() {
		tap(SOFT1);
		assertTrue("the fight starts", until(() -> board.state == 1, 200));
		fightStart = FrameTimer.ticks;
	}

	/**
	 * A new round as the game starts one: screen 0 of the match, or after a result the match
	 * loaded again ("play again" of screen 23).
	 */
	public static void restart() throws Exception {
		// Keys held or set by an earlier test would otherwise carry into this round.
		cpuKeys = -1;
		loader.canvas.pressedKeys = 0;
		// Past phase 0 the match is at a result, so it is loaded again; otherwise screen 0 starts
		// the round.
		if (game.currentPhase != 0) {
			game.nextPhase = 3;
			game.nextScreen = -1;
		} else
			game.nextScreen = 0;
		// loading waits for the loader thread of the wrestlers' sprites
		MicroEmuTestSupport.waitFor("the intro", () -> {
			// Each poll paints one frame, so the game goes on while the test waits.
			frames(1);
			return game.currentPhase == 0 && game.subState == 2;
		});
		fight();
	}

	public static void frames(int n) {
		for (int i = 0; i < n; i++) {
			// Set before every frame, overriding whatever the CPU set during the last one.
			if (cpuKeys >= 0)
				cpu.keys = cpuKeys;
			// 40 ticks a frame is 25 frames a second of game time, independent of the wall clock.
			FrameTimer.ticks += 40;
			loader.canvas.paint(screen.getGraphics());
		}
	}

	public static boolean until(BooleanSupplier done, int max) {
		for (int i = 0; i < max && !done.getAsBoolean(); i++)
			frames(1);
		// Checked once more, so a caller gets false only when max frames ran without the
		// condition.
		return done.getAsBoolean();
	}

	public static void hold(int key) {
		loader.canvas.keyPressed(key);
	}

	public static void release(int key) {
		loader.canvas.keyReleased(key);
	}

	public static void tap(int key) {
		hold(key);
		// The key is held for one painted frame so the game sees the press, then one frame
		// released.
		frames(1);
		release(key);
		frames(1);
	}

	/** Walks up to the opponent, into the reach of a close strike or a hold (band 1). */
	public static void walkUp() {
		hold(RIGHT);
		// Less than 40 pixels apart counts as within reach.
		assertTrue("next to the opponent", until(() -> cpu.position[0] - player.position[0] < 40, 100));
		release(RIGHT);
	}

	/** Frames until the match has gone to a result screen, whose number is returned. */
	public static int result() {
		assertTrue("a result", until(() -> game.currentPhase == 1, 1000));
		return game.subState;
	}

	@BeforeClass
	public static void start() throws Exception {
		startMatch();
	}

	@AfterClass
	public static void stop() throws Exception {
		MicroEmuTestSupport.stopGame(loader);
	}

	@Before
	public void newRound() throws Exception {
		restart();
		// Paused after every restart, since the reload may start the CPU again.
		game.actorControl.setPaused(true);
	}

	@Test
	public void walk() {
		short x = player.position[0];
		hold(RIGHT);
		frames(10);
		release(RIGHT);
		assertEquals(14, player.state);
		// Walking moves speed pixels each of the 10 frames.
		assertEquals(x + 10 * player.speed, player.position[0]);
	}

	@Test
	public void run() {
		// A tap followed by a hold runs; x is read one frame into the hold, once the run has
		// begun.
		tap(RIGHT);
		hold(RIGHT);
		frames(1);
		short x = player.position[0];
		frames(4);
		release(RIGHT);
		assertEquals(1, player.state);
		// Running covers twice the walking speed in each of the 4 frames.
		assertEquals(x + 4 * 2 * player.speed, player.position[0]);
	}

	@Test
	public void strike() {
		walkUp();
		tap(FIRE);
		assertEquals(12, player.state);
		assertTrue("the strike lands", until(() -> cpu.health < cpu.maxHealth, 20));
	}

	@Test
	public void lockUp() {
		walkUp();
		tap(SOFT1);
		assertEquals(0, board.mode);
		assertEquals(7, player.state);
		assertEquals(7, cpu.state);
		int cursor = board.cursor;
		hold(RIGHT);
		frames(3);
		release(RIGHT);
		// by the player's power (stat 0) a frame
		assertEquals(cursor + 3 * player.stats[0], board.cursor);
	}

	@Test
	public void grapple() {
		walkUp();
		tap(SOFT1);
		// the cursor starts in zone 1, which gives fighter 0, the player, the grapple
		assertTrue("grapple won", until(() -> player.state == 9 && cpu.state == 8, 100));
		frames(26);
		hold(UP);
		assertTrue("slam", until(() -> player.state == 12, 5));
		release(UP);
		assertTrue("the slam lands", until(() -> cpu.knockedDown, 30));
		assertTrue(cpu.health < cpu.maxHealth);
	}

	@Test
	public void pinToAWin() {
		grapple();
		assertTrue(until(() -> player.state == 10 && cpu.state == 10, 30));
		// behind the way the downed opponent faces, the action key pins
		tap(SOFT1);
		assertEquals(1, board.mode);
		assertEquals(22, result());
	}

	@Test
	public void pinToALoss() {
		walkUp();
		tap(SOFT1);
		hold(RIGHT);
		assertTrue(until(() -> board.zone == 3, 30));
		release(RIGHT);
		assertTrue("the opponent wins the grapple", until(() -> cpu.state == 9 && player.state == 8, 100));
		frames(26);
		// the opponent's keys, as the CPU sets them
		cpuKeys = 1;
		assertTrue("its slam", until(() -> cpu.state == 12, 5));
		cpuKeys = 0;
		assertTrue(until(() -> player.knockedDown && cpu.state == 10 && player.state == 10, 50));
		cpuKeys = 32;
		frames(1);
		// -1 leaves the opponent's keys to the CPU again for the following frames.
		cpuKeys = -1;
		assertEquals(1, board.mode);
		assertEquals(0, board.pinnedIndex);
		assertEquals(23, result());
	}

	@Test
	public void countOut() {
		hold(LEFT);
		frames(25);
		release(LEFT);
		tap(SOFT1);
		assertEquals(4, player.state);
		assertTrue("out of the ring", until(() -> !player.inRing && board.showCountdown, 50));
		assertEquals(23, result());
		assertEquals(2, board.phase);
	}

	@Test
	public void timeLimit() {
		// 300000 ticks, which ticksFollowTheClock ties to milliseconds, are five minutes of game
		// time passed within one frame.
		FrameTimer.ticks += 300000;
		frames(1);
		assertEquals(3, board.phase);
		assertEquals(23, result());
	}

	/** Health bars: 68 pixels a side from x 52 and 120, at y 11 to 15 (BattleController.paintHud). */
	@Test
	public void hud() {
		frames(1);
		// the player's name stays in its HUD slot once the hints have been cleared
		assertEquals(new String(player.name), new String(loader.scriptData[977]));
		// x 121 lies in the opponent's bar, and y 24 lies below both bars, so the two colours
		// differ.
		int bar = pixel(121, 13);
		assertNotEquals(pixel(121, 24), bar);
		// x 53 and x 187 lie near the outer ends of the two bars, 52 to 119 and 120 to 187.
		assertEquals(bar, pixel(53, 13));
		assertEquals(bar, pixel(187, 13));
		walkUp();
		tap(FIRE);
		until(() -> cpu.health < cpu.maxHealth, 20);
		frames(1);
		assertEquals(bar, pixel(53, 13));
		// After the hit, x 187 no longer shows the bar colour while the player's bar is unchanged.
		assertNotEquals(bar, pixel(187, 13));
	}

	static int pixel(int x, int y) {
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0];
	}

	/** Issue 14, finds 2, 9 and 13: every fighter of the roster, and p1, is set up whole. */
	@Test
	public void rosterIsSetUpWhole() {
		for (int i = 0; i < 13; i++)
			assertEquals("fighter " + i + " trait 10", game.fighters[i].traits[9], game.fighters[i].traits[10]);
		assertArrayEquals(new byte[] { 5, 5, 5, 5, 5 }, game.editedFighter.stats);
	}

	/** Issue 7: game time runs at the speed of the clock (it ran twice as fast). */
	@Test
	public void ticksFollowTheClock() {
		// Ticks must be within a fifth of wall time: over 5000 ms, 4001 to 5999 ticks pass.
		assertTrue(ticksTaken + " ticks in " + wallTaken + " ms", Math.abs(ticksTaken - wallTaken) < wallTaken / 5);
	}
}
