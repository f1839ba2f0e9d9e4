package selmetro.core;

import static org.junit.Assert.*;
import static selmetro.core.MicroEmuTestSupport.*;

import java.io.DataInputStream;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The start of the MIDlet (jobs J1-J4 of shared/notes/jobs.md) and the rules GameLoader's jobs rest
 * on: text tables, and the actions screens 30-32 hand over.
 */
public class GameLoaderTest {

	/**
	 * Negative codes, as MicroEmulator's device sends them for game and soft keys.
	 */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

	/** The entries of a text table as the file holds them: u16 count, then u16 length and bytes. */
	static byte[][] readTable(String path) throws Exception {
		DataInputStream in = new DataInputStream(GameLoaderTest.class.getResourceAsStream(path));
		byte[][] texts = new byte[in.readUnsignedShort()][];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = new byte[in.readUnsignedShort()];
			in.readFully(texts[i]);
		}
		in.close();
		return texts;
	}

	static String loadingText(GameLoader loader) {
		int length = 0;
		// The text ends at the first zero byte; a buffer with no zero would throw
		// ArrayIndexOutOfBoundsException.
		while (loader.dotsBuffer[length] != 0)
			length++;
		return new String(loader.dotsBuffer, 0, length);
	}

	/** Waits until the game shows the given phase-1 screen and takes keys there. */
	public static void settle(final GameLoader loader, final int screen) throws Exception {
		waitFor("screen " + screen, new Condition() {
			public boolean holds() {
				app.GameCanvas game = loader.engine;
				return !loader.engineReady && game.active && game.currentPhase == 1 && game.subState == screen
						&& game.nextScreen == screen && game.actionFrames == 0;
			}
		});
	}

	/** Starts the game and passes the start-up menus (language, sound) as they come. */
	public static GameLoader mainMenu(boolean fresh) throws Exception {
		GameLoader loader = startGame(fresh);
		// The language menu (0) shows only on a start with no saved setting. With saved data the
		// sound menu comes first.
		if (loader.engine.currentMenu == 0)
			press(loader, FIRE);
		// Fire takes the sound menu's cursor as it stands.
		press(loader, FIRE);
		settle(loader, 0);
		return loader;
	}

	/**
	 * Presses the key that ends the MIDlet and waits until its loop has stopped and MicroEmulator
	 * has taken the MIDlet back (press would wait for repaints of a canvas no longer shown).
	 */
	static void pressToEnd(final GameLoader loader, int keyCode) throws Exception {
		// Sent straight to the canvas, since press would repaint after the MIDlet has gone.
		loader.canvas.keyPressed(keyCode);
		waitFor("the MIDlet to end", new Condition() {
			public boolean holds() {
				return !FrameTimer.running && MIDletBridge.getMIDletContext(loader) == null;
			}
		});
		assertFalse(loader.engine.active);
		// Released only after the end, as a real device would send it.
		loader.canvas.keyReleased(keyCode);
	}

	/** Ends the game unless it has ended itself. */
	@Test
	public void launchShowsTheLanguageMenu() throws Exception {
		GameLoader loader = startGame(true);
		try {
			final GameLoader shown = loader;
			waitFor("the canvas shown", new Condition() {
				public boolean holds() {
					return shown.display.getCurrent() == shown.canvas;
				}
			});
			assertEquals(240, loader.screenWidth);
			assertEquals(320, loader.screenHeight);
			// English is loaded for the loading text and the menu, whose five entries wrap.
			assertEquals(0, app.GameCanvas.language);
			assertEquals("Please Wait..", loadingText(loader));
			assertEquals(0, loader.engine.currentMenu);
			press(loader, UP);
			// Up from the first of five entries wraps to the last, index 4.
			assertEquals(4, loader.engine.cursorFrame);
			assertEquals(1, loader.phase);
		} finally {
			stopGame(loader);
		}
	}

	@Test
	public void languageChoiceLoadsItsTextTableThenTheSoundMenu() throws Exception {
		GameLoader loader = startGame(true);
		try {
			byte[][] english = loader.scriptData;
			press(loader, DOWN);
			press(loader, FIRE);
			assertEquals(1, app.GameCanvas.language);
			// A new table, not the English one rewritten in place.
			assertNotSame(english, loader.scriptData);
			byte[][] french = readTable("/wwe-fr.btp");
			for (int i = 0; i < french.length; i++)
				assertArrayEquals(french[i], loader.scriptData[i]);
			assertEquals("Svp attente..", loadingText(loader));
			assertEquals(1, loader.engine.currentMenu);
			assertEquals(1, loader.engine.cursorFrame); // music is off without Default-Sound
		} finally {
			stopGame(loader);
		}
	}

	@Test
	public void soundChoiceLeadsToTheMainMenuWithThatSetting() throws Exception {
		GameLoader loader = startGame(true);
		try {
			press(loader, FIRE);
			// Up moves the cursor from off (1) to on (0).
			press(loader, UP);
			press(loader, FIRE);
			settle(loader, 0);
			assertTrue(loader.engine.musicEnabled);
		} finally {
			stopGame(loader);
		}
	}

	@Test
	public void yesOnTheStartUpExitPromptEndsTheMidlet() throws Exception {
		GameLoader loader = startGame(true);
		try {
			press(loader, SOFT2);
			// -1 is the exit prompt; Up then Fire picks Yes.
			assertEquals(-1, loader.engine.currentMenu);
			press(loader, UP);
			pressToEnd(loader, FIRE);
		} finally {
			stopGame(loader);
		}
	}

	@Test
	public void textTablesLoadAsTheFileHoldsThem() throws Exception {
		init();
		GameLoader loader = newMIDlet(GameLoader.class);
		loader.loadScript("/wwe-en.btp");
		byte[][] file = readTable("/wwe-en.btp");
		// Always 1024 slots, whatever the file's count.
		assertEquals(1024, loader.scriptData.length);
		for (int i = 0; i < file.length; i++)
			assertArrayEquals(file[i], loader.scriptData[i]);
		// Slots past the file's entries are empty texts until the game writes them.
		for (int i = file.length; i < 1024; i++)
			assertEquals(0, loader.scriptData[i].length);
		// Callers reuse one buffer for several slots, so each slot keeps its own copy.
		byte[] buffer = { '7' };
		loader.setScriptBytes(1011, buffer);
		buffer[0] = '8';
		loader.setScriptBytes(1012, buffer);
		assertArrayEquals(new byte[] { '7' }, loader.scriptData[1011]);
	}

	@Test
	public void actionsOfScreens30To32RunOnce() throws Exception {
		GameLoader loader = mainMenu(true);
		try {
			// 31: the editor's save (reset) returns to the main menu.
			press(loader, DOWN);
			press(loader, FIRE);
			settle(loader, 2);
			for (int i = 0; i < 4; i++)
				press(loader, SOFT1);
			press(loader, FIRE);
			settle(loader, 0);
			// 30: Options, Reset progress (Up wraps to it), Yes (resetProgress) returns to the
			// main menu.
			press(loader, DOWN);
			press(loader, DOWN);
			press(loader, FIRE);
			settle(loader, 3);
			press(loader, UP);
			press(loader, UP);
			press(loader, FIRE);
			settle(loader, 21);
			press(loader, UP);
			press(loader, FIRE);
			settle(loader, 0);
			// Neither action runs again: the main menu can be left.
			press(loader, FIRE);
			settle(loader, 7);
			// Five more frames still on screen 7 show that no action ran again.
			frames(loader, 5);
			assertEquals(7, loader.engine.subState);
			// 32: Back opens the exit prompt; Yes.
			press(loader, SOFT2);
			settle(loader, 0);
			press(loader, SOFT2);
			settle(loader, 6);
			press(loader, UP);
			pressToEnd(loader, FIRE);
		} finally {
			stopGame(loader);
		}
	}
}
