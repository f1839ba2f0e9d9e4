package selmetro.core;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;

import selmetro.util.SpriteSheet;

/**
 * The MIDlet. It owns the display, the canvas and the game, the key codes and the key mask, the
 * text table (scriptData) and the resource slots, and it runs the loop that repaints the canvas.
 * The game itself is updated from its paint.
 */
public class GameLoader extends MIDlet implements Runnable {

	/** Raised by the game's screens 30, 31 and 32 (reset progress, save the custom wrestler, exit). */
	public static boolean pendingReset;
	public static boolean pendingSave;
	public static boolean pendingExit;
	/** The game's subState when it was last paused; requestRepaint restores it. */
	public static byte lastEngineState;

	/** Milliseconds per pass of the loop. */
	static final int FRAME_TIME = 40;

	public Display display;
	public GameCanvas canvas;
	public app.GameCanvas engine;

	public int screenWidth;
	public int screenHeight;
	public int centerX;
	public int centerY;

	// Key codes as MicroEmulator's devices send them. The canvas copies them in loadKeyCodes.
	public int upKey = -1;
	public int downKey = -2;
	public int leftKey = -3;
	public int rightKey = -4;
	public int fireKey = -5;
	public int softKey1 = -6;
	public int softKey2 = -7;
	// The 240x320 device has no clear or back key. -8 is what MicroEmulator sends for a clear
	// (backspace) button, and -11 is a back-key code that no key of the device sends, so neither
	// shares a code with another key.
	public int clearKey = -8;
	public int backKey = -11;
	public int zeroKey = Canvas.KEY_NUM0;
	public int oneKey = Canvas.KEY_NUM1;
	public int twoKey = Canvas.KEY_NUM2;
	public int threeKey = Canvas.KEY_NUM3;
	public int fourKey = Canvas.KEY_NUM4;
	public int fiveKey = Canvas.KEY_NUM5;
	public int sixKey = Canvas.KEY_NUM6;
	public int sevenKey = Canvas.KEY_NUM7;
	public int eightKey = Canvas.KEY_NUM8;
	public int nineKey = Canvas.KEY_NUM9;
	public int starKey = Canvas.KEY_STAR;
	public int poundKey = Canvas.KEY_POUND;

	/** Keys pressed since the game last cleared it (bits from GameCanvas.addKeyBit). */
	public int flags;
	/** Cleared bit by bit on release by the canvas. */
	public int heldKeys;
	public boolean repaintNeeded;

	/** Set while the loader loads the game's language and settings; keys go to onEvent meanwhile. */
	public boolean loading;
	/** Set from the end of loading until startMatch has run; the canvas draws drawLoading meanwhile. */
	public boolean engineReady;
	/** The canvas draws nothing until the game exists. */
	public boolean ready;
	/**
	 * What drawLoading shows: 1 the game's start-up menus, 2 those menus have been left and
	 * startMatch is due; any other value (the game sets 3 while a match loads) the loading text.
	 */
	public int phase;
	/** The loading text per language; loadLocale copies the loaded one into dotsBuffer. */
	public String[] loadingTexts = { "Please Wait", "Svp attente", "Prego attesa", "Bitte Wartezeit",
			"Por favor espera" };
	/** The longest loading text plus the two dots loadLocale appends. */
	public byte[] dotsBuffer = new byte[18];

	/** Images, SpriteSheets (27 to 30) and Players (22, 26), filled by loadResource. */
	public Object[] resources = new Object[31];
	/** The texts of the loaded language; SpriteSheet tile ids (10 bits) index it directly. */
	public byte[][] scriptData;

	protected void startApp() {
		// startApp also runs on resume; nothing is created twice.
		if (canvas != null) {
			// Resumed after pauseApp, or the canvas shown again: the game restores the screen it
			// was paused on.
			if (engine.active)
				engine.requestRepaint();
			return;
		}
		display = Display.getDisplay(this);
		loading = true;
		// The canvas first: it sets the screen size, which the game reads when it is created.
		canvas = new GameCanvas(this);
		engine = new app.GameCanvas(this);
		// Set only once the game exists, since the canvas waits for it.
		ready = true;
		display.setCurrent(canvas);
		new FrameTimer(this);
		new Thread(this).start();
	}

	protected void pauseApp() {
		// Before startMatch the game has nothing to pause.
		if (engine != null && engine.active) {
			// Saved before onPause runs, so requestRepaint gets the screen the player left.
			lastEngineState = engine.subState;
			engine.onPause();
		}
	}

	protected void destroyApp(boolean unconditional) {
		// Stops the loop and the timer.
		FrameTimer.running = false;
		if (engine != null)
			engine.releaseResources();
	}

	/**
	 * Exits the MIDlet.
	 */
	public void destroy(boolean unconditional) {
		destroyApp(unconditional);
		// notifyDestroyed does not call destroyApp, so it is called first to stop the loop and
		// release resources.
		notifyDestroyed();
	}

	/**
	 * Aborts the game, e.g. when a match fails to load.
	 */
	public void shutdown(String message) {
		System.out.println(message);
		destroy(true);
	}

	/**
	 * Loads the game's language and settings, then repaints the canvas every FRAME_TIME ms until
	 * the MIDlet ends, starting the game when its start-up menus are left and carrying out the
	 * actions the game's screens hand over.
	 */
	public void run() {
		engine.initLocale();
		engine.loadSettings();
		phase = 1;
		// From here keys no longer go to onEvent, and the canvas draws the start-up menus.
		engineReady = true;
		loading = false;
		// destroyApp clears FrameTimer.running, which ends this loop after the pass in progress.
		while (FrameTimer.running) {
			long frameStart = System.currentTimeMillis();
			// startMatch runs on this thread, and only once: engineReady is cleared right after.
			if (engineReady && phase == 2) {
				engine.startMatch();
				engineReady = false;
			}
			// Each flag is cleared before its action, so the action runs once per raise.
			if (pendingReset) {
				pendingReset = false;
				engine.resetProgress();
			}
			if (pendingSave) {
				pendingSave = false;
				engine.reset();
			}
			if (pendingExit) {
				pendingExit = false;
				engine.exitGame();
			}
			// serviceRepaints waits for the paint, so the flags raised by it are seen next pass.
			canvas.repaint();
			canvas.serviceRepaints();
			// A 55 ms pass gives -15; the loop still sleeps 1 ms so other threads get to run.
			long wait = FRAME_TIME - (System.currentTimeMillis() - frameStart);
			try {
				Thread.sleep(wait > 0 ? wait : 1);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Draws the game's start-up menus (phase 1), or else the loading text held in dotsBuffer.
	 */
	public void drawLoading(Graphics g) {
		if (phase == 1) {
			// renderFrame returns false once the menus are left; the next pass of run starts the
			// match.
			if (!engine.renderFrame(g))
				phase = 2;
			return;
		}
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		int length = 0;
		// The text ends at the first 0 byte, or after 18 bytes.
		while (length < dotsBuffer.length && dotsBuffer[length] != 0)
			length++;
		g.setColor(0xFFFFFF);
		// Decoded with the platform's default encoding.
		g.drawString(new String(dotsBuffer, 0, length), centerX, centerY, Graphics.HCENTER | Graphics.BASELINE);
	}

	/**
	 * A key pressed while loading is dropped, so that it does not act on the first start-up menu.
	 */
	public void onEvent(int keyCode) {
		// All pressed bits are dropped, not only this key's.
		flags = 0;
	}

	/**
	 * Releases while loading need nothing beyond what the canvas does.
	 */
	public void onEventDone(int keyCode) {
	}

	public static boolean isDown(int keys, int mask) {
		// true if any bit of mask is set: keys 0x10 with mask 0x14 gives true.
		return (keys & mask) != 0;
	}

	public static boolean hasBits(int value, int mask) {
		// The same test as isDown.
		return (value & mask) != 0;
	}

	/**
	 * Returns true when the MIDlet must exit before the platform can handle the request.
	 */
	public boolean requestUrl(String url) throws ConnectionNotFoundException {
		return platformRequest(url);
	}

	/**
	 * Fills resources[id]: slots 22 and 26 with a MIDI Player from /res<id>.mid, slots 27 to 30
	 * with a SpriteSheet from /res<id>.sheet, any other slot with the image /res<id>.png. A failed
	 * load leaves the slot as it was.
	 */
	public void loadResource(int id) {
		try {
			if (id == 22 || id == 26) {
				// The Player is returned unrealized; nothing is played here.
				resources[id] = Manager.createPlayer(getClass().getResourceAsStream("/res" + id + ".mid"), "audio/midi");
			} else if (id >= 27 && id <= 30) {
				// u16 count; count + 1 u16 cell starts; then, for the cellStarts[count] tiles, u16
				// placement words and s32 position and tile words.
				DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/res" + id + ".sheet"));
				SpriteSheet sheet = new SpriteSheet(this);
				// count 2 with starts 0, 3, 5 reads five placement words and five position words;
				// the last start sizes both arrays.
				int count = in.readUnsignedShort();
				sheet.cellStarts = new int[count + 1];
				for (int i = 0; i <= count; i++)
					sheet.cellStarts[i] = in.readUnsignedShort();
				sheet.cellData = new short[sheet.cellStarts[count]];
				for (int i = 0; i < sheet.cellData.length; i++)
					sheet.cellData[i] = in.readShort();
				sheet.cellPositions = new int[sheet.cellStarts[count]];
				for (int i = 0; i < sheet.cellPositions.length; i++)
					sheet.cellPositions[i] = in.readInt();
				in.close();
				resources[id] = sheet;
			} else {
				resources[id] = Image.createImage("/res" + id + ".png");
			}
		} catch (Throwable e) {
			// Media may throw unchecked exceptions.
			e.printStackTrace();
		}
	}

	public void clearResources() {
		for (int i = 0; i < resources.length; i++)
			resources[i] = null;
	}

	/**
	 * Reads a text table: u16 count, then count entries of u16 length and that many bytes.
	 */
	public void loadScript(String path) throws IOException {
		DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
		// 1024 slots, the range a 10-bit SpriteSheet tile id can index.
		byte[][] texts = new byte[1024][];
		int count = in.readUnsignedShort();
		for (int i = 0; i < count; i++) {
			texts[i] = new byte[in.readUnsignedShort()];
			in.readFully(texts[i]);
		}
		in.close();
		// The slots past the file's entries are written at run time (976 to 1012); until then they
		// hold empty texts.
		for (int i = count; i < texts.length; i++)
			texts[i] = new byte[0];
		scriptData = texts;
	}

	public byte[] readBytes(int id) {
		return scriptData[id];
	}

	public void copyScript(int dest, int src) {
		// Both slots share one array; setScriptBytes stores a copy instead.
		scriptData[dest] = scriptData[src];
	}

	public void copyScript(int dest, int src, int count) {
		for (int i = 0; i < count; i++)
			scriptData[dest + i] = scriptData[src + i];
	}

	public byte[] cloneScript(int id) {
		// A fresh copy the caller may change.
		return concat(scriptData[id], null);
	}

	/**
	 * Stores a copy, since callers reuse one buffer for several slots.
	 */
	public void setScriptBytes(int id, byte[] text) {
		scriptData[id] = concat(text, null);
	}

	public void setScriptText(int id, String text) {
		// Default encoding; null stores an empty text.
		scriptData[id] = text != null ? text.getBytes() : new byte[0];
	}

	/**
	 * Returns a new array holding first then second; a null array counts as empty.
	 */
	public byte[] concat(byte[] first, byte[] second) {
		int firstLength = first != null ? first.length : 0;
		int secondLength = second != null ? second.length : 0;
		// Two nulls give an empty array, not null.
		byte[] result = new byte[firstLength + secondLength];
		if (first != null)
			System.arraycopy(first, 0, result, 0, firstLength);
		if (second != null)
			System.arraycopy(second, 0, result, firstLength, secondLength);
		return result;
	}

	public byte[] concatWithSpace(byte[] first, byte[] second) {
		// "AB" and "CD" give "AB CD"; a null first gives " CD".
		return concat(concat(first, new byte[] { (byte) ' ' }), second);
	}
}
