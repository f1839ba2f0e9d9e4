package selmetro.core;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Boots MicroEmulator 2.0.4 in this JVM without a window, as its Headless launcher does, on the
 * 240x320 device with an in-memory RecordStore, and starts the game's MIDlet as MicroEmulator does.
 */
public final class MicroEmuTestSupport {

	/** The app properties the MIDlet reads (a JAD or manifest would hold them). */
	public static final Map<String, String> APP_PROPERTIES = new HashMap<String, String>();

	/**
	 * Null until init; one emulator serves every test in the JVM.
	 */
	private static Common emulator;
	/**
	 * The MIDlet made current whenever no game runs, so image lookups still have a MIDlet.
	 */
	private static MIDlet idle;

	/** Kept current between tests: images resolve "/name.png" through the current MIDlet. */
	static final class IdleMIDlet extends MIDlet {
		protected void startApp() {
		}

		protected void pauseApp() {
		}

		protected void destroyApp(boolean unconditional) {
		}
	}

	private MicroEmuTestSupport() {
	}

	/**
	 * Synchronized and idempotent: later calls return at once.
	 */
	public static synchronized void init() throws Exception {
		if (emulator != null)
			return;
		// Set before the J2SE device classes below are built.
		System.setProperty("java.awt.headless", "true");
		EmulatorContext context = new EmulatorContext() {
			private final DisplayComponent displayComponent = new NoUiDisplayComponent();
			private final InputMethod inputMethod = new J2SEInputMethod();
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private final FontManager fontManager = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() {
				return displayComponent;
			}

			public InputMethod getDeviceInputMethod() {
				return inputMethod;
			}

			public DeviceDisplay getDeviceDisplay() {
				return deviceDisplay;
			}

			public FontManager getDeviceFontManager() {
				return fontManager;
			}

			// Resources come from the test classpath.
			public InputStream getResourceAsStream(String name) {
				return MicroEmuTestSupport.class.getResourceAsStream(name);
			}

			// Refuses every platform request, so no URL is opened.
			public boolean platformRequest(String url) {
				return false;
			}
		};
		emulator = new Common(context) {
			// A key in APP_PROPERTIES wins; a missing key falls back to MicroEmulator's own
			// lookup.
			public String getAppProperty(String key) {
				String value = APP_PROPERTIES.get(key);
				return value != null ? value : super.getAppProperty(key);
			}
		};
		List<String> params = new ArrayList<String>();
		// The records live in memory only, so they last as long as this JVM. A fresh start must
		// delete the store to begin empty.
		params.add("--rms");
		params.add("memory");
		emulator.initParams(params, new DeviceEntry("Large", null, "org/microemu/device/large/device.xml", true, false),
				J2SEDevice.class);
		// Runs after initParams, which sets the memory store.
		MIDletBridge.getRecordStoreManager().init(MIDletBridge.getMicroEmulator());
		idle = newMIDlet(IdleMIDlet.class);
		MIDletBridge.setCurrentMIDlet(idle);
	}

	/** Creates a MIDlet with a fresh MIDletContext bound to this thread, as MicroEmulator does. */
	public static <T extends MIDlet> T newMIDlet(Class<T> type) throws Exception {
		// The context is bound only while the constructor runs and cleared in finally, so a later
		// construction on this thread gets its own context.
		MIDletBridge.setThreadMIDletContext(new MIDletContext());
		try {
			return type.newInstance();
		} finally {
			MIDletBridge.setThreadMIDletContext(null);
		}
	}

	public static void startApp(MIDlet midlet) throws Exception {
		MIDletBridge.getMIDletAccess(midlet).startApp();
	}

	public static void destroyApp(MIDlet midlet) throws Exception {
		MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
		// Keeps a current MIDlet after the game's is destroyed.
		MIDletBridge.setCurrentMIDlet(idle);
	}

	/** A condition polled by waitFor. */
	public interface Condition {
		boolean holds() throws Exception;
	}

	/** Polls until the condition holds; fails after ten seconds. */
	public static void waitFor(String what, Condition condition) throws Exception {
		// Polls every 10 ms for up to 10 seconds; an exception from the condition ends the wait at
		// once.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(10);
		}
	}

	/**
	 * Starts the game as MicroEmulator does, with no saved data when fresh is set, and waits for
	 * the first start-up menu.
	 */
	public static GameLoader startGame(boolean fresh) throws Exception {
		init();
		if (fresh) {
			try {
				// Deleting a store that does not exist throws; that case is ignored.
				RecordStore.deleteRecordStore("WWERMS2d");
			} catch (Exception none) {
			}
		}
		final GameLoader loader = newMIDlet(GameLoader.class);
		startApp(loader);
		waitFor("the start-up menus", new Condition() {
			public boolean holds() {
				return loader.phase == 1 && !loader.loading;
			}
		});
		return loader;
	}

	/**
	 * Ends the game, unless it has ended itself, and waits for its loop and timer threads to stop.
	 * A save still writing is waited for first, so that a fresh start finds no store.
	 */
	public static void stopGame(GameLoader loader) throws Exception {
		// Destroying the game during a save could leave a store that the next fresh start would
		// find.
		waitFor("the save to end", new Condition() {
			public boolean holds() {
				return app.GameCanvas.gameThread == null;
			}
		});
		// The context is already null when the MIDlet ended itself, and a second destroy is
		// skipped.
		if (MIDletBridge.getMIDletContext(loader) != null)
			MIDletBridge.getMIDletAccess(loader).destroyApp(true);
		MIDletBridge.setCurrentMIDlet(idle);
		waitForLoopEnd();
	}

	/**
	 * Waits until no thread runs the loop or the timer of a game (a run frame of a selmetro.core
	 * class). The game's threads are plain threads here, so what MicroEmulator does for a destroyed
	 * MIDlet is done here: a thread still alive after a second is interrupted. A loop can otherwise
	 * wait for good in serviceRepaints, for a repaint that the destroyed MIDlet's display never
	 * services.
	 */
	public static void waitForLoopEnd() throws Exception {
		// Fixed once, before polling starts: threads still running a second later are interrupted
		// on every poll after that.
		final long interruptAt = System.currentTimeMillis() + 1000;
		waitFor("the loop and the timer to end", new Condition() {
			public boolean holds() {
				boolean ended = true;
				for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
					for (StackTraceElement call : thread.getValue())
						if (call.getClassName().startsWith("selmetro.core.") && call.getMethodName().equals("run")) {
							if (System.currentTimeMillis() > interruptAt)
								thread.getKey().interrupt();
							ended = false;
						}
				return ended;
			}
		});
	}

	/**
	 * Presses and releases a key on the canvas (codes as MicroEmulator's device sends them): the
	 * release follows once the game has consumed the press (flags cleared) or after a second, and
	 * two more frames are drawn before this returns.
	 */
	public static void press(GameLoader loader, int keyCode) throws Exception {
		loader.canvas.keyPressed(keyCode);
		long end = System.currentTimeMillis() + 1000;
		// The flags stay nonzero until the game takes the press. The one-second cap stops a press
		// the game ignores from hanging the test.
		while (loader.flags != 0 && System.currentTimeMillis() < end)
			Thread.sleep(10);
		loader.canvas.keyReleased(keyCode);
		frames(loader, 2);
	}

	/** Waits until the loop has repainted the canvas n more times. */
	public static void frames(GameLoader loader, int n) throws Exception {
		for (int i = 0; i < n; i++) {
			loader.canvas.repaint();
			loader.canvas.serviceRepaints();
			// One frame time per repaint, so the loop gets to advance between them.
			Thread.sleep(GameLoader.FRAME_TIME);
		}
	}
}
