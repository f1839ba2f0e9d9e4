package app;

import static org.junit.Assert.*;
import static selmetro.core.GameLoaderTest.*;
import static selmetro.core.MicroEmuTestSupport.*;

import org.junit.Test;

import selmetro.core.GameLoader;
import selmetro.core.MicroEmuTestSupport.Condition;

/**
 * The jobs issue 7 mends: save and load (J23), the main-menu logo after a match (J5), a result's
 * score (J13) and the custom wrestler's stats (J15).
 */
public class SaveAndResultJobsTest {

	/**
	 * Waits until GameCanvas.gameThread is null, which these tests take as the end of a save;
	 * reading or restarting earlier could meet a store still being written.
	 */
	static void saved() throws Exception {
		waitFor("the save to end", new Condition() {
			public boolean holds() {
				return GameCanvas.gameThread == null;
			}
		});
	}

	/** Options, then the last row (Save and back) as the options' music row is first. */
	static void saveOptions(GameLoader loader, boolean toggleMusic) throws Exception {
		press(loader, DOWN);
		press(loader, DOWN);
		press(loader, FIRE);
		// Keys reach the options only once screen 3 takes them; an earlier press could be lost.
		settle(loader, 3);
		if (toggleMusic)
			press(loader, FIRE);
		// Up from the first row (music) wraps to the last row, Save and back.
		press(loader, UP);
		press(loader, FIRE);
		settle(loader, 0);
		saved();
	}

	@Test
	public void aSecondSaveInARunIsReadBackAtTheNextStart() throws Exception {
		// The first save keeps music off and the second turns it on, so music read as on after the
		// restart can only come from the second save.
		GameLoader loader = mainMenu(true); // music off: no Default-Sound
		try {
			saveOptions(loader, false);
			saveOptions(loader, true);
		} finally {
			stopGame(loader);
		}
		// Not fresh: the record store is kept, so the start reads the saved data.
		loader = startGame(false);
		try {
			// The sound menu comes first, its cursor on the saved setting (record 1).
			assertEquals(1, loader.engine.currentMenu);
			assertTrue(loader.engine.musicEnabled);
			assertEquals(0, loader.engine.cursorFrame);
		} finally {
			stopGame(loader);
		}
	}

	@Test
	public void mainMenuDrawsItsLogoAfterAMatch() throws Exception {
		GameLoader loader = mainMenu(true);
		try {
			MenuJobsTest.toIntro(loader);
			assertNull(loader.resources[21]); // the match loading frees it
			// Pause, Quit, Yes.
			press(loader, SOFT2);
			settle(loader, 8);
			press(loader, UP);
			press(loader, FIRE);
			settle(loader, 11);
			press(loader, UP);
			press(loader, FIRE);
			settle(loader, 0);
			// Quitting to the main menu must load resource 21 again.
			assertNotNull(loader.resources[21]);
		} finally {
			stopGame(loader);
		}
	}

	/**
	 * Counts the table slots equal to score; an entry made twice counts 2.
	 */
	static int entries(long[] scores, long score) {
		int count = 0;
		for (int i = 0; i < scores.length; i++)
			if (scores[i] == score)
				count++;
		return count;
	}

	@Test
	public void aWinsScoreIsEnteredOnceAfterTheQuitPromptIsLeft() throws Exception {
		// APP_PROPERTIES is static and shared, so the cheat flag is removed in finally before
		// later tests start.
		APP_PROPERTIES.put("Cheat-Enabled", "true");
		GameLoader loader = mainMenu(true);
		GameCanvas game = loader.engine;
		try {
			MenuJobsTest.toIntro(loader);
			press(loader, SOFT1);
			MenuJobsTest.fighting(loader);
			// As if hits had been landed: the score then makes the high-score table.
			game.boardController.energy = 1000;
			press(loader, '0'); // cheat: win
			settle(loader, 22);
			long score = game.computeScore();
			assertEquals(1, entries(game.highScores, score));
			press(loader, SOFT2);
			settle(loader, 11);
			press(loader, SOFT2);
			settle(loader, 22);
			// Still one entry: leaving the quit prompt does not enter the score a second time.
			assertEquals(1, entries(game.highScores, score));
		} finally {
			APP_PROPERTIES.remove("Cheat-Enabled");
			stopGame(loader);
		}
	}

	@Test
	public void customWrestlersStatsAreKeptAcrossARestart() throws Exception {
		GameLoader loader = mainMenu(true);
		try {
			press(loader, DOWN);
			press(loader, FIRE);
			settle(loader, 2);
			// A point from the first stat back to the pool, which becomes the coins.
			press(loader, DOWN);
			press(loader, LEFT);
			for (int i = 0; i < 4; i++)
				press(loader, SOFT1);
			press(loader, FIRE); // Save
			settle(loader, 0);
			saved();
			assertEquals(4, loader.engine.fighters[0].stats[0]);
		} finally {
			stopGame(loader);
		}
		// Not fresh: the stats and coins must come back from the store.
		loader = mainMenu(false);
		try {
			assertEquals(4, loader.engine.fighters[0].stats[0]);
			assertEquals(1, loader.engine.coins);
		} finally {
			stopGame(loader);
		}
	}
}
