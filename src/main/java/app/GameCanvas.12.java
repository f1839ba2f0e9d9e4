package app;

import app.controllers.LoadController;

import selmetro.core.GameLoader;
import selmetro.util.AnimationData;
import selmetro.util.Overlay;
import selmetro.util.Sprite;
import selmetro.util.SpriteSheet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameCanvas extends Object {

	public static boolean repaintPending;
	public static byte bufferData[];
	public short hudY = 84;
	public int columnCount = 14;
	/** Game engine instance. */
	public GameLoader engine;
	public boolean paused = false;
	public boolean ready;
	/** Music enabled flag. */
	public boolean musicEnabled;
	/** Index of the loaded language. */
	public static byte difficulty;
	/** User language choice. */
	public static byte defaultLocale;
	public byte cursorPos;
	/** Array of fighter objects. */
	public Fighter[] pieces;
	/** The main player fighter. */
	public Fighter playerSprite;
	/** The images loaded from the resource file. */
	public Image[] images = null;
	/** The main spritesheet painter. */
	public SpriteSheet painter;
	/** The sprite for the main menu background. */
	public Sprite background2;
	public Sprite foreground;
	public Sprite overlay;
	public Sprite hudLayer;
	public Sprite hudAnim = null;
	public Overlay animationSet;
	public Overlay altRect;
	public AnimationData texture;
	public AnimationData cameraPath;
	public AnimationData effectDef;
	public AnimationData clock;
	public Sprite overlayAnim;
	public Sprite uiLayer;
	public AnimationData cutSceneDef;
	public Player[] musicPlayers;
	public byte side;
	public byte[] customConfig;
	public byte[] customPiece;
	public byte[] headerData;
	public byte[] footerData;
	boolean busy = false;
	public byte[] nameBuffer = new byte[12];
	public int decision = -1;
	public LoadController customController;
	public SpriteSheet backBuffer;
	public SpriteSheet centerPanel;
	public SpriteSheet bottomPanel;
	public Sprite cursorAnim;
	public int cursorFrame;
	public int frameCount;
	public int currentMenu;
	public int optionY;
	public boolean firstRun = false;
	public String currentName;
	public String gameLinkDescription[] = new String[3];
	public static StringBuffer decodeBuffer = new StringBuffer();
	public boolean dirty = false;

	/**
	 * Draws the start-up menus (language, sound and exit) and handles their keys.
	 * @param g
	 * @return True while the start-up menus are still shown; false otherwise.
	 */
	public boolean renderFrame(Graphics g) {
		// Without a Graphics or an engine nothing is drawn and the start-up menus count as
		// finished.
		if (g == null || engine == null) {
			return false;
		}
		g.setColor(0);
		g.fillRect(0, 0, engine.screenWidth, engine.screenHeight);

		if (currentMenu == 0) {
			// Refresh the current language.
			loadLocale(cursorFrame);
		}
		applyCursor((byte) 1);

		// Each branch clears every bit of engine.flags, not just the matched ones, so one press
		// acts once and other pending keys are dropped.
		if ((engine.flags & (1 | 0x800)) > 0) {
			// Press the up button.
			engine.flags = 0;
			cursorFrame--;
			if (cursorFrame < 0) {
				// Wraps to the last entry; frameCount must be above 0 or the cursor ends up at -1.
				cursorFrame = frameCount - 1;
			}
		} else if ((engine.flags & (2 | 0x20000)) > 0) {
			// Press the down button.
			engine.flags = 0;
			cursorFrame++;
			if (cursorFrame >= frameCount) {
				cursorFrame = 0;
			}
		} else if ((engine.flags & (0x10 | 0x20 | 0x4000)) > 0) {
			// Press the select button.
			engine.flags = 0;
			// Menu states: 0 is language, 1 is sound, -1 is the exit prompt, and 2 or more ends
			// the start-up menus.
			if (currentMenu == 0) {
				// Update the language.
				loadLocale(cursorFrame);
				// Put the cursor on the current sound setting.
				cursorFrame = musicEnabled ? 0 : 1;
				frameCount = 2;
				busy = true;
				currentMenu++;
			} else if (currentMenu == 1) {
				// Store the sound choice.
				musicEnabled = (backBuffer.frameIndex == 0);
				busy = true;
				currentMenu++;
			} else if (currentMenu == -1) {
				// Entry 0 exits and entry 1 returns to the menu saved in optionY.
				if (cursorFrame == 0) {
					// The user opted to exit the midlet.
					repaintPending = true;
					((Canvas) engine.canvas).repaint();
					((Canvas) engine.canvas).serviceRepaints();
					// repaintPending is set and the repaint forced before the pause, so the final
					// frame is shown before destroy.
					try {
						// Wait a little for the repaints to be serviced.
						Thread.sleep(400);
					} catch (Exception ex) {
					}
					// Exit the MIDlet.
					engine.destroy(true);
				} else if (cursorFrame == 1) {
					// The user opted to continue.
					cursorFrame = 0;
					currentMenu = optionY;
				}
			}
		} else if ((engine.flags & (0x40 | 0x100 | 0x80)) > 0) {
			// Press the back button: open or close the exit menu.
			engine.flags = 0;
			if (currentMenu == -1) {
				cursorFrame = 0;
				currentMenu = optionY;
			} else {
				if (currentMenu == 0) {
					busy = false;
				} else {
					busy = true;
				}
				cursorFrame = 1;
				// optionY keeps the menu to come back to when the exit prompt is closed.
				optionY = currentMenu;
				currentMenu = -1;
			}
		}
		if (currentMenu == 0) {
			// Draw the language menu, where there are 5 options.

			// Highlight the selected entry.
			if (cursorFrame == 0) {
				// Each value is n * 65537, so n sits in both 16-bit halves; entry 2 gives 131074 =
				// 0x20002.
				bottomPanel.setFrame(0);
			} else if (cursorFrame == 1) {
				bottomPanel.setFrame(65537);
			} else if (cursorFrame == 2) {
				bottomPanel.setFrame(131074);
			} else if (cursorFrame == 3) {
				bottomPanel.setFrame(196611);
			} else if (cursorFrame == 4) {
				bottomPanel.setFrame(262148);
			}
			bottomPanel.paint(g);
		} else if (currentMenu == 1) {
			// Draw the sound settings menu.

			// Highlight the selected entry.
			if (cursorFrame == 0) {
				backBuffer.setFrame(0);
			} else if (cursorFrame == 1) {
				backBuffer.setFrame(65537);
			}
			backBuffer.paint(g);
		} else if (currentMenu == -1) {
			// Draw the exit menu.

			// Highlight the selected entry.
			if (cursorFrame == 0) {
				centerPanel.setFrame(0);
			} else if (cursorFrame == 1) {
				centerPanel.setFrame(65537);
			}
			centerPanel.paint(g);
		}
		// Screens are released on the frame the last menu is passed, and the method then returns
		// false.
		if (currentMenu >= 2) {
			// Leave the start-up menus.
			releaseScreens();
		}
		return (currentMenu < 2);
	}

	/**
	 * Initializes the default language.
	 * @return True, if a language was loaded in this method; false otherwise.
	 */
	public boolean initLocale() {
		// Set the default language.
		boolean retVal = false;
		// A result of 0 takes the saved-language path; any other result sets firstRun and picks
		// the language from the platform.
		if (openStore() == 0) {
			loadSave();
			// Load the data with the stored language.
			loadLocale(defaultLocale);
			retVal = true;
		} else {
			// Get the start-up locale
			int localeVal = 0;
			try {
				String localeName = System.getProperty("microedition.locale");
				// "fr-FR" becomes "fr"; a null or too-short property throws, the exception is
				// ignored and English (0) is kept, as with unknown codes.
				localeName = localeName.substring(0, 2);
				if (localeName.compareTo("en") == 0) localeVal = 0;
				else if (localeName.compareTo("fr") == 0) localeVal = 1;
				else if (localeName.compareTo("it") == 0) localeVal = 2;
				else if (localeName.compareTo("de") == 0) localeVal = 3;
				else if (localeName.compareTo("es") == 0) localeVal = 4;
			} catch (Exception ex) {
			}
			if (localeVal != -1) {
				// Load the data with the detected language.
				loadLocale(localeVal);
				retVal = true;
			}
			// Set the first run flag.
			firstRun = true;
		}
		// The store is closed on both paths.
		closeStore();
		return retVal;
	}

	private static final String unescapeUnicode(String str) {
		if (str == null || str.length() == 0) {
			return "";
		}
		// The buffer is static and shared, so calls must not overlap.
		decodeBuffer.setLength(0);
		if (str != null) {
			// -2 marks that no escape was found, so the whole string is copied at the end.
			int prevIndex = -2;
			int currIndex = str.indexOf("\\u");
			while (currIndex < str.length() &&
					currIndex >= 0) {
				if (currIndex > 0) {
					decodeBuffer.append(str.substring((prevIndex >= 0) ? (prevIndex + 6) : 0, currIndex));
				}
				decodeBuffer.append(parseHexChar(str.substring(currIndex + 2, currIndex + 6)));
				prevIndex = currIndex;
				currIndex = str.indexOf("\\u", currIndex + 1);
			}
			if (prevIndex >= 0) {
				decodeBuffer.append(str.substring(prevIndex + 6));
			} else if (prevIndex == -2) {
				decodeBuffer.append(str);
			}
		}
		return decodeBuffer.toString();
	}

	private static final String parseHexChar(String str) {
		// Values above 7FFF do not fit a short and throw NumberFormatException.
		return String.valueOf((char) Short.parseShort(str.trim(), 16));
	}

	/**
	 * Loads the data in a given locale.
	 * @param localeCode The locale index (0: English, 1: French, 2: Italian, 3: German, 4: Spanish).
	 */
	public void loadLocale(int localeCode) {
		// The user changed the current language, so load the scripts and other resources in that language.
		try {
			// The early return makes calls with the loaded index cheap, so renderFrame can call
			// this every frame.
			if (localeCode == difficulty) {
				// The locale was already set.
				return;
			}
			// Set/change the scripts to the proper language.
			engine.scriptData = null;
			dirty = true;
			// difficulty holds the loaded locale index; codes outside 0 to 4 set it to -1.
			difficulty = (byte) localeCode;
			// Load the scripts for (e)nglish, (f)rench, (i)talian, (g)erman or (s)panish.
			if (difficulty == 0) {
				engine.loadScript("/wwe-en.btp");
			} else if (difficulty == 1) {
				engine.loadScript("/wwe-fr.btp");
			} else if (difficulty == 2) {
				engine.loadScript("/wwe-it.btp");
			} else if (difficulty == 3) {
				engine.loadScript("/wwe-de.btp");
			} else if (difficulty == 4) {
				engine.loadScript("/wwe-es.btp");
			} else {
				difficulty = -1;
			}
			// Set when the stored custom configuration differs from the locale's default.
			boolean useSavedCustomConfig = false;
			// Set when the stored custom name differs from the locale's default.
			boolean useSavedName = false;
			// A saved value counts as user-changed when a byte differs from the locale default, or
			// a byte past the default's length is neither a space nor 0; the saved array must be
			// at least as long as the default.
			if (engine.scriptData != null) {
				if (customConfig != null) {
					byte customConfigData[] = engine.scriptData[975];
					for (int cc = 0; cc < customConfigData.length; cc++) {
						if (customConfigData[cc] != customConfig[cc]) {
							useSavedCustomConfig = true;
							break;
						}
					}
					for (int i = customConfigData.length; i < customConfig.length; i++) {
						if (customConfig[i] != ' ' && customConfig[i] != 0) {
							useSavedCustomConfig = true;
							break;
						}
					}
				}
				if (customPiece != null) {
					byte customPieceData[] = engine.scriptData[313];
					for (int cc = 0; cc < customPieceData.length; cc++) {
						if (customPieceData[cc] != customPiece[cc]) {
							useSavedName = true;
							break;
						}
					}
					for (int i = customPieceData.length; i < customPiece.length; i++) {
						if (customPiece[i] != ' ' && customPiece[i] != 0) {
							useSavedName = true;
							break;
						}
					}
				}
			}

			// Save some translated strings in arrays.
			int i = 0;
			// The size works out to scriptData[130].length + 4; the first 4 bytes stay 0 and the
			// text follows them.
			headerData = new byte[engine.scriptData[130].length + 4 + 0 - 3 + 3];
			for (i = 4; i < headerData.length; i++) {
				headerData[i] = engine.scriptData[130][i - 4];
			}
			// The last 3 bytes stay 0.
			footerData = new byte[engine.scriptData[769].length + 3];
			for (i = 0; i < engine.scriptData[769].length; i++) {
				footerData[i] = engine.scriptData[769][i];
			}

			for (i = 0; i < engine.loadingTexts[difficulty].length(); i++) {
				engine.dotsBuffer[i] = (byte) engine.loadingTexts[difficulty].charAt(i);
			}
			engine.dotsBuffer[engine.loadingTexts[difficulty].length()] = (byte) '.';
			engine.dotsBuffer[engine.loadingTexts[difficulty].length() + 1] = (byte) '.';
			for (; i < 15; i++) {
				engine.dotsBuffer[i] = (byte) 0;
			}

			// Replace the custom config and name with the new locale's defaults if they were not changed.
			if (!useSavedCustomConfig) {
				byte customConfigData[] = engine.scriptData[975];
				customConfig = null;
				// The defaults are copied into 12-byte buffers, so a default longer than 12 bytes
				// throws and ends the load.
				customConfig = new byte[12];
				System.arraycopy(customConfigData, 0, customConfig, 0, customConfigData.length);
				if (pieces != null && pieces[0] != null) {
					pieces[0].configBytes = null;
					pieces[0].configBytes = new byte[12];
					System.arraycopy(customConfigData, 0, pieces[0].configBytes, 0, customConfigData.length);
				}
			}
			if (!useSavedName) {
				byte customPieceData[] = engine.scriptData[313];
				customPiece = null;
				customPiece = new byte[12];
				System.arraycopy(customPieceData, 0, customPiece, 0, customPieceData.length);
				nameBuffer = null;
				nameBuffer = new byte[12];
				System.arraycopy(customPieceData, 0, nameBuffer, 0, customPieceData.length);
			}

			// The game link texts are only read while paused.
			if (paused) {
				if (difficulty == 0) {

					currentName = unescapeUnicode(
								engine.getAppProperty2("GameLinkName-en"));
					gameLinkDescription[0] = 
							unescapeUnicode(engine.getAppProperty2(
							"GameLinkDescriptionLine1-en"));
					gameLinkDescription[1] = 
							unescapeUnicode(engine.getAppProperty2(
							"GameLinkDescriptionLine2-en"));
				} else if (difficulty == 1) {

					currentName = unescapeUnicode(
								engine.getAppProperty2("GameLinkName-fr"));
					gameLinkDescription[0] = 
							unescapeUnicode(engine.getAppProperty2(
							"GameLinkDescriptionLine1-fr"));
					gameLinkDescription[1] = 
							unescapeUnicode(engine.getAppProperty2(
							"GameLinkDescriptionLine2-fr"));
				} else if (difficulty == 2) {

					currentName = unescapeUnicode(
								engine.getAppProperty2("GameLinkName-it"));
					gameLinkDescription[0] = 
							unescapeUnicode(engine.getAppProperty2(
							"GameLinkDescriptionLine1-it"));
					gameLinkDescription[1] = 
							unescapeUnicode(engine.getAppProperty2(
							"GameLinkDescriptionLine2-it"));
				} else if (difficulty == 3) {

					currentName = unescapeUnicode(
								engine.getAppProperty2("GameLinkName-de"));
					gameLinkDescription[0] = 
							unescapeUnicode(engine.getAppProperty2(
							"GameLinkDescriptionLine1-de"));
					gameLinkDescription[1] = 
							unescapeUnicode(engine.getAppProperty2(
							"GameLinkDescriptionLine2-de"));
				} else if (difficulty == 4) {

					currentName = unescapeUnicode(
								engine.getAppProperty2("GameLinkName-es"));
					gameLinkDescription[0] = 
							unescapeUnicode(engine.getAppProperty2(
							"GameLinkDescriptionLine1-es"));
					gameLinkDescription[1] = 
							unescapeUnicode(engine.getAppProperty2(
							"GameLinkDescriptionLine2-es"));
				}
			}
			// Any Throwable ends the load silently, so fields changed before the failure keep
			// their new values.
			dirty = true;
		} catch (Throwable e) {
		}
	}

	/**
	 * Releases the sprites of the overlay and of all fighters.
	 */
	public void resetPieces() {
		if (overlayAnim != null) {
			overlayAnim.release();
		}
		if (pieces != null) {
			// Release the sprites of all fighters.
			for (int i = 0; i < pieces.length; i++) {
				// Every entry of pieces must be non-null.
				pieces[i].setSprite(null);
			}
		}
		if (playerSprite != null && playerSprite.getSprite() != null) {
			playerSprite.getSprite().release();
		}
		decision = -1;
		dirty = true;
	}

	public void onShow() {
	}

	public void onHide() {
	}

	public void unloadMainMenu() {
		// Release the main menu image.
		engine.resources[14] = null;
		if (painter != null) {
			// Clears the painter's layers so it holds no sprite using the released image.
			painter.setLayerSprites(null, null);
		}
		dirty = true;
		unloadTitle();
	}

	public void unloadAll() {
		unloadMainMenu();
		if (background2 != null) {
			background2.release();
		}
		background2 = null;
		cameraPath = null;
		// The gc request follows dropping the references so the images can be reclaimed now.
		System.gc();
	}

	
	public void unloadTitle() {
		// Release the title's image and animation data.
		engine.resources[18] = null;
		foreground = null;
		effectDef = null;
		if (painter != null) {
			painter.setLayerSprites(null, null);
		}
		System.gc();
	}
	
	public void loadStripMenu() {
		try {

			// Load the title image.
			loadSmallFont();
			// Resource 18 is the image slot also cleared by unloadTitle and unloadCursor.
			engine.loadResource(18);
			try {
				if (effectDef == null) {
					effectDef = new AnimationData("/ui_stripped.bsv2anim");
				}
			} catch (Throwable t) {
			}
			if (foreground == null) {
				// Create a sprite and attach the image to it.
				foreground = new Sprite(effectDef);
				foreground.image = (Image) engine.resources[18];
				foreground.setDrawFlags(6);
				foreground.setAnimated(true);
			}

			// painter must already be assigned, as loadMainMenu does; otherwise the catch swallows
			// the failure.
			painter.setLayerSprites(foreground, null);
			if (altRect != null) {
				painter.setOverlays(altRect, animationSet);
			} else {
				// Without the title font the small font is used for both overlays.
				painter.setOverlays(animationSet, animationSet);
			}
			painter.requestRedraw(true);
		} catch (Throwable t) {
		}
	}

	/**
	 * Loads the main menu: the painters, background and fonts.
	 */
	public void loadMainMenu() {

		// Load the fonts.
		loadFonts();
		// Load the main animation data.
		engine.loadResource(27);

		// Load the background image.
		engine.loadResource(14);
		// The animation data is kept across reloads; only a null value is reloaded.
		if (cameraPath == null) {
			try {
				// Load the menu animation data.
				cameraPath = new AnimationData("/ui_main.bsv2anim");

			} catch (Exception e) {
			}
		}
		if (background2 == null) {
			// Create a sprite and attach the image to it.
			background2 = new Sprite(cameraPath);
			background2.image = (Image) engine.resources[14];
			background2.setDrawFlags(6);
			background2.setAnimated(true);
		}

		// Resource 27 must have loaded as a SpriteSheet or the cast throws.
		painter = (SpriteSheet) engine.resources[27];
		painter.setLayerSprites(background2, null);
		painter.setOverlays(altRect, animationSet);
		painter.requestRedraw(true);

	}

	public void resetGame() {
		try {

			unloadHud();
			unloadImages();
			onShow();

			releaseScreens();
			releaseTiles();
			unloadCustomWrestlers();
			onTick();
			unloadAll();
			unloadCursor();
			unloadWeapons();
			unloadWrestlerData();
			clearSlot21();

			// Clear all resources.
			engine.clearResources();
			dirty = true;
		} catch (Throwable t) {
		}
	}

	public void stopPlayers() {

		// Release the sound resources and stop the sounds/music.
		try {
			engine.resources[22] = null;
			for (int i = 0; i < musicPlayers.length; i++) {
				// Player 0 is never stopped or closed here; closed players are skipped.
				if (i != 0 && musicPlayers[i] != null && musicPlayers[i].getState() != Player.CLOSED) {
					musicPlayers[i].stop();
					musicPlayers[i].close();
				}
			}
		} catch (Exception e) {
		}
		dirty = true;
	}

	public void assignPlayer() {
		engine.loadResource(22);
		// The loaded resource always goes into slot 2 of musicPlayers.
		musicPlayers[2] = (Player) engine.resources[22];
	}

	public void clearSlot21() {
		// Release resource 21.
		engine.resources[21] = null;
		dirty = true;
	}

	public void unloadHud() {
		hudAnim = null;
		clock = null;
		engine.resources[6] = null;
		dirty = true;
		System.gc();

	}

	/**
	 * Loads the HUD sprite and its animation data.
	 */
	public void loadHud() {
		if (hudAnim == null) {
			// Load the HUD image.
			engine.loadResource(6);

			try {
				// Load the animation controller data.
				if (clock == null) {
					clock = new AnimationData("/hud.bsv2anim");
				}
				if (hudAnim == null) {
					hudAnim = new Sprite(clock);
					hudAnim.setDrawFlags(6);
					hudAnim.setAnimated(true);
					hudAnim.image = (Image) engine.resources[6];
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Loads the small and title fonts.
	 */
	public void loadFonts() {
		loadSmallFont();
		loadTitleFont();
	}

	public void loadSmallFont() {
		// Load the font image.
		engine.loadResource(11);

		if (animationSet == null) {
			try {
				// Load the animation controller data.
				AnimationData ov = new AnimationData("/smallFont.bsv2anim");
				overlay = new Sprite(ov);
				overlay.setAnimated(false);
				overlay.setClipping(false);
				overlay.image = (Image) engine.resources[11];
				animationSet = new Overlay(overlay);
				animationSet.setSpacing(-1);
			} catch (Exception e) {
			}
		}
	}

	public void loadTitleFont() {
		// Load the font image.
		engine.loadResource(13);

		if (altRect == null) {
			try {
				// Load the animation controller data.
				texture = new AnimationData("/titleFont.bsv2anim");
				hudLayer = new Sprite(texture);
				hudLayer.image = (Image) engine.resources[13];
				hudLayer.setAnimated(false);
				hudLayer.setClipping(false);
				altRect = new Overlay(hudLayer);
				altRect.setSpacing(-1);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Unloads the images of resources 15 to 17.
	 */
	public void unloadImages() {
		images = null;
		engine.resources[15] = null;
		engine.resources[16] = null;
		engine.resources[17] = null;
		if (images != null) {
			for (int i = 0; i < images.length; i++) {
				images[i] = null;
			}
		}
		dirty = true;
	}

	/**
	 * Loads the images of resources 15 to 17.
	 */
	public void loadImages() {
		// Load order is 15, 17, 16; entries 1 and 2 reuse the images of 4 and 3.
		engine.loadResource(15);
		engine.loadResource(17);
		engine.loadResource(16);
		if (images == null) {
			images = new Image[5];
		}
		images[0] = (Image) engine.resources[15];
		images[3] = (Image) engine.resources[16];
		images[4] = (Image) engine.resources[17];

		images[1] = (Image) engine.resources[17];
		images[2] = (Image) engine.resources[16];

	}

	public void onTick() {
	}

	/**
	 * Unloads the weapons sprite and its animation data.
	 */
	public void unloadWeapons() {
		engine.resources[19] = null;
		cutSceneDef = null;
		uiLayer = null;
		System.gc();
		dirty = true;
	}

	/**
	 * Loads the weapons sprite and its animation data.
	 */
	public void loadWeapons() {
		// Load the image.
		engine.loadResource(19);
		try {
			if (cutSceneDef == null) {
				// Load the animation data.
				cutSceneDef = new AnimationData("/weapons.bsv2anim");
			}
			if (uiLayer == null) {
				// Create a sprite.
				uiLayer = new Sprite(cutSceneDef);
				uiLayer.setDrawFlags(6);
				uiLayer.setAnimated(true);
				uiLayer.image = (Image) engine.resources[19];
			}
			// customController must be set; the catch below hides a null here.
			customController.reset();
		} catch (Exception e) {
		}
	}

	/**
	 * Unloads the cursor animation.
	 */
	public void unloadCursor() {
		// Slot 18 also backs foreground from loadStripMenu, so this drops the title image as well.
		engine.resources[18] = null;
		cursorAnim = null;
		dirty = true;
		System.gc();
	}

}
