package app;

import static org.junit.Assert.*;
import static selmetro.core.GameLoaderTest.*;
import static selmetro.core.MicroEmuTestSupport.*;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import org.junit.Test;

import selmetro.core.GameLoader;
import selmetro.core.MicroEmuTestSupport.Condition;

/**
 * Menu jobs of shared/notes/jobs.md that rest on the joins of the merged app.GameCanvas: the main
 * menu (J5), pause and resume (J12), the music option (J16), the custom wrestler editor (J15) and
 * help (J18).
 */
public class MenuJobsTest {

	/** From the main menu: Play, career, side 1, level 0; waits for the pre-match intro. */
	static void toIntro(final GameLoader loader) throws Exception {
		// Four presses of Fire pick Play, career, side 1 and level 0.
		for (int i = 0; i < 4; i++)
			press(loader, FIRE);
		waitFor("the intro", new Condition() {
			public boolean holds() {
				return loader.engine.currentPhase == 0 && loader.engine.subState == 2;
			}
		});
	}

	/** Waits for the fight (0/1), running and not paused. */
	static void fighting(final GameLoader loader) throws Exception {
		waitFor("the fight", new Condition() {
			public boolean holds() {
				GameCanvas game = loader.engine;
				// nextScreen 1 means the game is staying on the fight and no other screen is
				// pending.
				return game.currentPhase == 0 && game.subState == 1 && game.nextScreen == 1 && !game.matchPaused;
			}
		});
	}

	@Test
	public void mainMenuEntriesLeadToTheirScreens() throws Exception {
		GameLoader loader = mainMenu(true);
		try {
			// Play, Options, High scores, About, Exit (the editor and help tests take entries 1
			// and 4). The cursor starts on Play; Up wraps to Exit.
			int[] entries = { 0, 2, 3, 5, 6 };
			int[] screens = { 7, 3, 26, 5, 6 };
			for (int e = 0; e < entries.length; e++) {
				// The menu has 7 entries and wraps, so the shorter way is taken: entry 5 takes 2
				// presses of Up.
				for (int i = 0; i < Math.min(entries[e], 7 - entries[e]); i++)
					press(loader, entries[e] < 4 ? DOWN : UP);
				press(loader, FIRE);
				settle(loader, screens[e]);
				// Soft key 2 goes back to screen 0, so each entry starts again from Play.
				press(loader, SOFT2);
				settle(loader, 0);
			}
		} finally {
			stopGame(loader);
		}
	}

	@Test
	public void pauseMenuResumesTheFight() throws Exception {
		GameLoader loader = mainMenu(true);
		try {
			toIntro(loader);
			press(loader, SOFT1);
			fighting(loader);
			press(loader, SOFT2);
			settle(loader, 8);
			// Options opened from the pause menu return to it while the match is suspended.
			press(loader, DOWN);
			press(loader, FIRE);
			settle(loader, 3);
			press(loader, SOFT2);
			settle(loader, 8);
			press(loader, FIRE);
			fighting(loader);
			assertFalse(loader.engine.boardController.paused);
		} finally {
			stopGame(loader);
		}
	}

	@Test
	public void editorShowsAChangedPartOnThePreviewAndKeepsItWhenSaved() throws Exception {
		GameLoader loader = mainMenu(true);
		final GameCanvas game = loader.engine;
		try {
			press(loader, DOWN);
			press(loader, FIRE);
			settle(loader, 2);
			press(loader, SOFT1); // appearance, first row: part slot 2
			waitFor("the preview", new Condition() {
				public boolean holds() {
					// The preview's frames are rendered apart from the key handling, so the test
					// waits until they exist.
					return game.editedFighter.getSprite() != null && game.editedFighter.getSprite().frames != null;
				}
			});
			// The old array is kept; a different array means the preview was drawn again for the
			// new part.
			final Image[] before = game.editedFighter.getSprite().frames;
			int part = game.editedFighter.traits[2];
			press(loader, RIGHT);
			assertEquals(part + 1, game.editedFighter.traits[2]);
			waitFor("the preview drawn anew", new Condition() {
				public boolean holds() {
					Image[] frames = game.editedFighter.getSprite().frames;
					return frames != null && frames != before;
				}
			});
			// Between frames, so that the flag is as paint sees it.
			synchronized (game) {
				assertTrue(game.previewVisible);
			}
			// Three presses of soft key 1 go through the editor's pages up to Save.
			for (int i = 0; i < 3; i++)
				press(loader, SOFT1);
			press(loader, FIRE); // Save
			settle(loader, 0);
			assertEquals(part + 1, game.fighters[0].traits[2]);
			assertEquals(part + 1, game.editedFighter.traits[2]);
		} finally {
			stopGame(loader);
		}
	}

	/** Issue 17, find 56, and issue 14, find 3: music turned off in the pause menu stays off. */
	@Test
	public void musicTurnedOffInAMatchStaysOff() throws Exception {
		GameLoader loader = mainMenu(true);
		GameCanvas game = loader.engine;
		try {
			game.musicEnabled = true;
			toIntro(loader);
			press(loader, SOFT1);
			fighting(loader);
			Player bell = game.introPlayer;
			assertEquals(Player.STARTED, bell.getState());
			bell.stop(); // as the bell's end leaves it
			// Pause, Options, first row: music off
			press(loader, SOFT2);
			settle(loader, 8);
			press(loader, DOWN);
			press(loader, FIRE);
			settle(loader, 3);
			press(loader, FIRE);
			assertFalse(game.musicEnabled);
			// Turning music off closes the bell's player, not just stops it.
			assertEquals(Player.CLOSED, bell.getState());
			// a player left from before is not started by a match sound
			Player left = Manager.createPlayer(getClass().getResourceAsStream("/bell.mid"), "audio/midi");
			left.realize();
			game.introPlayer = left;
			game.playTrack(3);
			// With music off, playTrack must leave a realized player from before unstarted.
			assertNotEquals(Player.STARTED, left.getState());
		} finally {
			stopGame(loader);
		}
	}

	@Test
	public void helpTopicShowsItsLines() throws Exception {
		GameLoader loader = mainMenu(true);
		try {
			// From Play, three presses of Up wrap through entries 6 and 5 to entry 4, help.
			for (int i = 0; i < 3; i++)
				press(loader, UP);
			press(loader, FIRE);
			settle(loader, 4);
			press(loader, FIRE);
			assertEquals(1, loader.engine.helpTopic);
			// The first topic's lines are texts 379 on, 24 of them on the 320-pixel screen.
			assertEquals("379", new String(loader.scriptData[977]));
			// Slots 977 to 1000 hold the 24 lines, texts 379 to 402.
			assertEquals("402", new String(loader.scriptData[1000]));
		} finally {
			stopGame(loader);
		}
	}
}
