package app;

import app.controllers.BattleController;
import app.controllers.BattleController2;
import app.controllers.LoadController;

import selmetro.core.GameLoader;
import selmetro.util.AnimationData;
import selmetro.util.Overlay;
import selmetro.util.SpriteLoader;
import selmetro.util.SpriteSheet;
import selmetro.util.Sprite;

import java.util.Random;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Holds game and match state. The constructor reads app properties and fills fixed tables,
 * startMatch builds the controllers and player equipment, and releaseResources tears it all down.
 */
public final class GameCanvas {

	public static boolean lastKeyDown = false;

	public static boolean introShown = true;

	public byte[] buffer;

	public boolean repaintPending;

	public byte[] cacheIndex;

	public static byte[] bufferData;

	public static short[] shortTable;

	public static boolean[] flagTable;

	public static byte[] buffer2;

	public static byte[] moveAngles;

	public static boolean[] enabledFlags;

	public short baseX = 44;

	public short baseY = 84;

	public int columnCount = 14;

	public GameLoader engine;

	private RecordStore recordStore;

	public BattleController boardController;

	public BattleController2 actorControl;

	public static int activeCount = 0;

	public byte menuIndex = 0;

	public byte subMenuIndex = 0;

	public byte optionIndex = 0;

	public boolean animating = false;

	public boolean gameLinkEnabled = false;

	public boolean paused = false;

	public boolean startup = true;

	public Image splashImage;

	public long startTime;

	public long lastTime;

	public long elapsedTime;

	public int screenWidth;

	public int screenHeight;

	public boolean hasPendingInput = false;

	public boolean ready;

	public boolean active;

	public boolean musicEnabled;

	public boolean bonusEnabled;

	public boolean confirmed;

	public boolean defaultSound;

	public boolean changed;

	public static byte gameType;

	public static byte gameSubType;

	public byte state;

	public byte nextState;

	public byte lastMode;

	public byte nextAction;

	public byte actionSpeed;

	public byte cycleTime;

	public byte actionSlot;

	public byte subState;

	public short cursor;

	public byte runningGame;

	public Fighter[] pieces;

	public Fighter playerSprite;

	public static Move[] roster;

	public byte cursorPos;

	public byte cursorX;

	public byte queued;

	public SpriteLoader menuRenderer;

	public Image[] images = null;

	public SpriteSheet spriteTable;

	public Sprite menuSprite;
	public Sprite menuSprite2;
	public Sprite menuSprite3;
	public Sprite menuSprite4;
	public Sprite menuSprite5 = null;

	public Overlay menuTable;
	public Overlay menuTable2;

	public AnimationData hudClip;
	public AnimationData fontData;
	public AnimationData hudAnim;
	public AnimationData hudData;

	public byte loadStep;

	public short centerOffsetX;

	public short centerOffsetY;

	public short energy;

	public Image menuImage;
	public Image digitImage;
	public Image logoImage;
	public Image titleImage;

	public TiledLayer arenaLayer;
	public TiledLayer bodyLayer;
	public TiledLayer headLayer;
	public TiledLayer legLayer;

	public int animFrame;

	public int frameDelay = 400;

	public long lastStateTime = 0L;

	public Sprite hudSprite;

	public Sprite barSprite;

	public AnimationData transitionSprites;

	public AnimationData customWrestlerData;

	public AnimationData specialSprites;

	public AnimationData dialogAnim;

	public Player[] players;

	public short trackLength;

	public byte phase;

	public byte mode;

	public byte savedState;

	public byte lastState;

	public int score;

	public byte difficulty;

	public byte slotCursor;

	public byte matchType;

	public byte matchRound;

	public byte coins;

	public byte[] customConfig;

	public byte[] unlockData;

	public boolean loaded;

	public boolean[] unlocked;

	public byte pendingMove;

	public byte charIndex;

	public byte cursorOffset;

	public byte[] headerData;

	public byte[] footerData;

	// MIDlet version bytes
	public byte[] textC;

	public String[] names = null;

	public String[] highScoreNames = null;

	public long[] highScores = null;

	public long[] highScoreTimes = null;

	boolean hasSave = false;

	public int loadProgress = 0;

	public static Move currentMove = null;

	public Fighter[] fighterQueue;

	public int[] queueValues;

	public int currentTrack = -1;

	Player introPlayer;

	public byte[] digitBuffer = new byte[5];

	public byte comboCount;

	public long idleTime = 0L;

	public int cameraTargetX;

	public int cameraTargetY;

	public int cameraX;

	public int cameraY;

	public int controlScheme = 0;

	public int colIndex = 1;

	public int hoverIndex;

	public int creditCount;

	public int punchCount;

	public int punchIndex;

	public int shakeY;

	public int cameraMovements;

	public int currentCameraPanTime;

	public byte[] slotStates = new byte[6];

	public boolean cover;

	public int statHits = 0;
	public int statMisses = 0;
	public int statCombos = 0;
	public int statPins = 0;
	public int statReversals = 0;
	public int statSpecials = 0;
	public int statTaunts = 0;

	public byte[] nameBuffer = new byte[12];

	public byte matchStage;

	public byte matchState;

	public byte turnIndex;

	public byte turnCount;

	public byte winnerIndex;

	public byte[] levelProgress = new byte[12];

	public byte[] tagFlags = new byte[5];

	public long matchStartTime = 0L;

	public long matchElapsed = 0L;

	public byte[] statusByte = new byte[1];

	public int selectedEntry = -1;

	public long blinkTime = 0L;

	public long blinkStart = 0L;

	public boolean blinkOn = false;

	public boolean hudVisible = false;

	public short[] effectX = null;

	public short[] effectY = null;

	public byte[] effectType = null;

	public byte[] effectTimer = null;

	public Random random = new Random();

	public static Thread networkThread = null;

	public static boolean networkChatInProgress = false;

	public static byte decodeKeys = 0;

	public static boolean buffered = false;

	public byte attackFrameIndex;

	public int currentSubTime = 0;

	public int viewWidth;

	public int viewHeight;

	public byte absHeight;

	public boolean movePlayerSprite = false;

	public boolean removeShadow;

	public int selectedItem = -1;

	public int scrollOffset = 0;

	public LoadController loadController;

	public boolean completeAniInLaterState;

	public static Marker[] markers;

	public static byte[][] markerData;

	public static Marker currentMarker = null;

	public static byte[] decodeBuffer = null;

	public SpriteSheet spriteTable2;

	public SpriteSheet spriteTable3;

	public SpriteSheet spriteTable4;

	public Sprite cursorSprite;

	public int backBufferWidth;

	public int backBufferHeight;

	public int cursorY;

	public int cursorFrame;

	public boolean firstRun = false;

	public String gameLinkText;

	public String[] gameLinkDescription = new String[3];

	public static StringBuffer strBufForNn = new StringBuffer();

	public boolean isGameOver;

	public boolean dirty;

	public boolean dirty2 = false;

	public GameCanvas(GameLoader engine) {
		this.engine = engine;
		gameType = -1;
		textC = "x.x.x".getBytes();
		animating = false;
		gameLinkEnabled = false;
		paused = false;

		// read the JAD properties
		try {
			// A failure while reading the properties skips the rest of them, and those fields keep
			// the defaults set just above.
			String s = this.engine.getAppProperty2("MIDlet-Version");

			if (s != null) {
				textC = s.getBytes();
			}
			s = this.engine.getAppProperty2("Default-Sound");
			defaultSound = false;
			if (s != null) {
				// The comparison ignores case, so "on" and "On" also enable sound.
				defaultSound = s.toUpperCase().compareTo("ON") == 0;
			}
			musicEnabled = defaultSound;

			s = this.engine.getAppProperty2("Cheat-Enabled");
			if (s != null) {
				animating = s.toLowerCase().compareTo("true") == 0;
			}
			s = this.engine.getAppProperty2("GameLinkEnabled");
			if (s != null) {
				gameLinkEnabled = s.toLowerCase().compareTo("true") == 0;
			}
			s = this.engine.getAppProperty2("GameSelect");
			if (s != null) {
				// paused must be set before shortTable is filled, because entry 0 depends on it.
				paused = s.toLowerCase().compareTo("gmgwo") == 0;
			}

		} catch (Exception e) {}

		try {
			// On failure the trace is printed and splashImage stays null.
			splashImage = Image.createImage("/splash_gmg_orange.png");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		viewWidth = engine.canvas.viewWidth;
		viewHeight = engine.canvas.viewHeight;
		loaded = false;
		screenWidth = this.engine.screenWidth;
		screenHeight = this.engine.screenHeight;

		ready = false;
		active = false;
		bonusEnabled = true;
		confirmed = true;
		changed = false;
		cursor = -1;
		cursorPos = -1;
		cursorX = -1;
		queued = -1;
		centerOffsetX = -1;
		energy = -1;
		customConfig = null;
		// This is only replaced with a 12-byte array by startMatch when firstRun is set.
		nameBuffer = null;

		names = new String[10];
		highScores = new long[10];
		highScoreNames = new String[10];
		highScoreTimes = new long[10];
		for (int i = 0; i < 10; ++i) {
			// Filled with empty strings so that lookups before startMatch never see null.
			names[i] = new String();
			highScoreNames[i] = new String();
		}

		// Entries 29..33 are zeroed explicitly, although new arrays already start at zero.
		shortTable = new short[34];
		if (paused) {
			shortTable[0] = 8;
		} else {
			shortTable[0] = 7;
		}
		shortTable[1] = 7;
		shortTable[2] = 8;
		shortTable[3] = 6;
		shortTable[4] = 5;
		shortTable[5] = 0;
		shortTable[29] = 0;
		shortTable[30] = 0;
		shortTable[31] = 0;
		shortTable[32] = 0;
		shortTable[33] = 0;
		shortTable[6] = 2;
		shortTable[7] = 3;
		shortTable[8] = 4;
		shortTable[9] = 7;
		shortTable[10] = 5;
		shortTable[11] = 2;
		shortTable[12] = 3;
		shortTable[13] = 6;
		shortTable[14] = 6;
		shortTable[15] = 6;
		shortTable[16] = 3;
		shortTable[17] = 13;
		shortTable[18] = 13;
		shortTable[19] = 6;
		shortTable[20] = 2;
		shortTable[21] = 2;
		shortTable[22] = 2;
		shortTable[23] = 2;
		shortTable[24] = 5;
		shortTable[25] = 5;
		shortTable[26] = 1;
		shortTable[27] = 2;
		shortTable[28] = 2;

		bufferData = new byte[5];
		bufferData[0] = 0;
		bufferData[1] = 0;

		enabledFlags = new boolean[5];
		enabledFlags[0] = false;
		enabledFlags[4] = false;
		enabledFlags[1] = true;

		flagTable = new boolean[12];
		buffer2 = new byte[12];

		// flagTable holds two groups of six, at offsets 0 and 6, and only the last flag of each
		// group is true.
		byte k = (byte) (0 * 6);

		flagTable[k + 0] = false;

		flagTable[k + 1] = false;

		flagTable[k + 2] = false;

		flagTable[k + 3] = false;

		flagTable[k + 4] = false;

		flagTable[k + 5] = true;

		// even values 2..12
		buffer2[k + 0] = (byte)(0 * 2 + 2);
		buffer2[k + 1] = (byte)(1 * 2 + 2);
		buffer2[k + 2] = (byte)(2 * 2 + 2);
		buffer2[k + 3] = (byte)(3 * 2 + 2);
		buffer2[k + 4] = (byte)(4 * 2 + 2);
		buffer2[k + 5] = (byte)(5 * 2 + 2);

		k = (byte) (1 * 6);

		flagTable[k + 0] = false;

		flagTable[k + 1] = false;

		flagTable[k + 2] = false;

		flagTable[k + 3] = false;

		flagTable[k + 4] = false;

		flagTable[k + 5] = true;

		// odd values 1..11
		buffer2[k + 0] = (byte)(0 * 2 + 1);
		buffer2[k + 1] = (byte)(1 * 2 + 1);
		buffer2[k + 2] = (byte)(2 * 2 + 1);

		buffer2[k + 3] = (byte)(3 * 2 + 1);
		buffer2[k + 4] = (byte)(4 * 2 + 1);
		buffer2[k + 5] = (byte)(5 * 2 + 1);

		moveAngles = new byte[6];

		// The results are 5, 8, 10, 11, 13 and 15.
		moveAngles[0] = (byte)(0 * 3 + 5);
		moveAngles[1] = (byte)(1 * 3 + 5);
		moveAngles[2] = (byte)(2 * 3 + 4);
		moveAngles[3] = (byte)(3 * 3 + 2);
		moveAngles[4] = (byte)(4 * 3 + 1);
		moveAngles[5] = (byte)(5 * 3);

		coins = 0;
		// decodeKeys is static, so every new instance resets it to 0.
		decodeKeys = coins;

		phase = 0;
		mode = 0;
		savedState = 0;
		lastState = 0;
		score = 0;
		slotCursor = 0;
		for (int index = 0; index < 6; index++) {

			slotStates[index] = 0;
		}

		buffer = new byte[6];
		// Starts as the identity order 0..5.
		for (byte i = 0; i < 6; i++)
			buffer[i] = i;

		pendingMove = -1;
		charIndex = -1;
		cursorOffset = -1;

		fighterQueue = new Fighter[8];
		queueValues = new int[8];

		runningGame = 0;

		effectX = new short[15];
		effectY = new short[15];
		effectType = new byte[15];
		effectTimer = new byte[15];

		players = new Player[7];

		cacheIndex = new byte[7];

		cacheIndex[0] = 0;
		cacheIndex[2] = (byte) 0;
	}

	public void startMatch() {
		boardController = new BattleController();
		actorControl = new BattleController2(this);

		setUpChannels();
		initSlots();
		initTables();

		loadSave();

		// The field playerSprite and pieces[0] must both be set by now, because their sprites are
		// read without a null check.
		if (playerSprite.sprites == null || pieces[0].sprites == null ) {
			resetGame2();
		}

		// map the custom wrestler choices to equipment ids
		Fighter playerSprite = pieces[0];
		byte press = 0;
		// A value outside each mapped range leaves press at its previous value. For example,
		// controlScheme 3 writes 0, and colIndex 4 repeats the id from the control scheme.
		if (controlScheme == 0) {
			press = 11;
		} else if (controlScheme == 1) {
			press = 10;
		} else if (controlScheme == 2) {
			press = 12;
		}
		playerSprite.equipment[1] = press;

		if (colIndex == 0) {
			press = 6;
		}else if (colIndex == 1) {
			press = 7;
		}else if (colIndex == 2) {
			press = 8;
		}else if (colIndex == 3) {
			press = 9;
		}
		playerSprite.equipment[5] = press;

		if (hoverIndex == 0) {
			press = 6;
		}else if (hoverIndex == 1) {
			press = 7;
		}else if (hoverIndex == 2) {
			press = 8;
		}else if (hoverIndex == 3) {
			press = 9;
		}
		playerSprite.equipment[6] = press;

		// Only creditCount 0..11 is mapped; any other value reuses the id chosen for hoverIndex.
		if (creditCount == 0) {
			press = 25;
		}else if (creditCount == 1) {
			press = 24;
		}else if (creditCount == 2) {
			press = 26;
		}else if (creditCount == 3) {
			press = 18;
		}else if (creditCount == 4) {
			press = 19;
		}else if (creditCount == 5) {
			press = 17;
		}else if (creditCount == 6) {
			press = 28;
		}else if (creditCount == 7) {
			press = 21;
		}else if (creditCount == 8) {
			press = 22;
		}else if (creditCount == 9) {
			press = 20;
		}else if (creditCount == 10) {
			press = 23;
		}else if (creditCount == 11) {
			press = 27;
		}
		playerSprite.equipment[10] = press;

		boardController.bindGame(this);

		// A new array is allocated on each match start, which discards the earlier flags.
		unlocked = new boolean[13];
		updateOccupied();

		int length = engine.resources[130].length;
		headerData = new byte[length + 3 + 1];
		// The first four bytes of headerData are never written and stay zero; resource 130 is
		// copied in from index 4. For example, a 10-byte resource gives a 14-byte array holding
		// its data at 4..13.
		for (int i = 4; i < length + 3 + 1; ++i) {
			headerData[i] = engine.resources[130][i - 4];
		}
		int length1 = engine.resources[769].length;
		// footerData is three bytes longer than resource 769, and its copy starts at index 0, so
		// the last three bytes stay zero.
		footerData = new byte[length1 + 2 + 1];
		for (int i = 0; i < length1; ++i) {
			footerData[i] = engine.resources[769][i];
		}
		runningGame = (byte)0;
		active = true;
		// active is set first so that key handlers are live when the new state begins.
		changeState((byte) 1, (byte)0);

		// Integer division truncates. A 320-pixel screen gives (320 - 78) / 10 = 24, and a screen
		// shorter than 88 pixels gives zero or less.
		columnCount = (screenHeight - 55 - 23) / 10;
		// config and nameData must be at most 12 bytes, or arraycopy throws. Any shorter input
		// leaves trailing zeros.
		if(firstRun){
			customConfig = new byte[12];
			byte[] config = engine.readBytes(975);
			System.arraycopy(config, 0, customConfig, 0, config.length);
			nameBuffer = new byte[12];
			byte[] nameData = engine.readBytes(313);
			System.arraycopy(nameData, 0, nameBuffer, 0, nameData.length);
			names = new String[10];
			highScores = new long[10];
			highScoreNames = new String[10];
			highScoreTimes = new long[10];
			names[0] = "John Cena";
			names[1] = "Undertaker";
			names[2] = "Triple H";
			names[3] = "Batista";
			names[4] = "B.Lashley";
			names[5] = "Marcus";
			names[6] = "Shawn";
			names[7] = "Kane";
			names[8] = "Randy Orton";
			names[9] = "Mysterio";
			highScores[0] = 2000000L;
			highScores[1] = 1500000L;
			highScores[2] = 1000000L;
			highScores[3] = 800000L;
			highScores[4] = 700000L;
			highScores[5] = 600000L;
			highScores[6] = 500000L;
			highScores[7] = 400000L;
			highScores[8] = 300000L;
			highScores[9] = 200000L;
			for (int i = 0; i < 10; i++) {
				highScoreNames[i] = "Net Guy" + Integer.toString(i);
				// The times fall in steps of 1070, from 10700 for entry 0 down to 1070 for entry
				// 9.
				highScoreTimes[i] = 214 * 5 * (10 - i);
			}
		}
		// This is cleared on every call, so the default table is only built on the first match
		// start after firstRun was set.
		firstRun = false;

	}

	public void releaseResources() {
		stopPlayer();
		// With no save, the record store is closed and deleted. Any failure is swallowed,
		// including a null recordStore.
		if (hasSave) {
			stopAllPlayers();
		}else {
			try {
				recordStore.closeRecordStore();
				RecordStore.deleteRecordStore("WWERMS2d");
			}catch (Throwable e) {
			}
		}
		if (boardController != null) {
			boardController.release();
			boardController = null;
		}
		actorControl = null;
		recordStore = null;
		if (pieces != null) {
			for (int index = 0; index < pieces.length; ++index) {
				// Every element of pieces must be non-null, or release throws partway and leaves
				// the remaining entries set.
				pieces[index].release();
				pieces[index] = null;
			}
			pieces = null;
		}
		roster = null;
		menuRenderer = null;
		menuSprite = null;
		fontData = null;
		hudSprite = null;
		specialSprites = null;
		transitionSprites = null;
		// engine is nulled, and active is cleared after it. The key handlers check active before
		// they touch engine, so they return early from then on.
		engine = null;

		active = false;
	}

	/**
	 * false resets the loader and renderer if they exist. true creates the loader once, loads the
	 * custom piece for playerSprite, and reuses any existing animation data. Every exception is
	 * swallowed, so a failed load leaves things partly set up.
	 */
	public void setCustomMode(boolean mode) {
		if (!mode) {
			if (loadController != null) {
				loadController.reset();
			}
			if (menuRenderer != null) {
				menuRenderer.clear();
			}
		}else {
			try {
				if (loadController == null) {
					loadController = new LoadController();
				}
				loadController.start();
				loadController.load("/wrestlersCustom.bsv2config", "/wrestlersCustom.bsv2piece", playerSprite.pieceIndex, 2, false);
				if (customWrestlerData == null) {
					customWrestlerData = new AnimationData("/wrestlersCustom.bsv2anim");
				}
				loadController.setSource(customWrestlerData);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * setCustomMode(true) must have run first; otherwise loadController is null.
	 */
	public void refreshCustomPiece() {
		loadController.setIndices(playerSprite.pieceIndex, 2);
	}

	public synchronized void onKeyPressed(int key) {
		// State 3 drops presses before the active check.
		if (state == 3) return;
		System.out.println("it is in key pressed of game file");
		if (!active) return;
		// only up, fire and down are forwarded in this match situation
		if ((matchType == 5 && matchState == 3) || matchState == 4) {
			if (key == engine.twoKey) {
				engine.canvas.keyPressed(engine.upKey);
			}else if (key == engine.fiveKey) {
				engine.canvas.keyPressed(engine.fireKey);
			}else if (key == engine.eightKey) {
				engine.canvas.keyPressed(engine.downKey);
			}
		} else {
			if (key == engine.twoKey) {
				engine.canvas.keyPressed(engine.upKey);
			}else if (key == engine.fiveKey) {
				engine.canvas.keyPressed(engine.fireKey);
			}else if (key == engine.fourKey) {
				engine.canvas.keyPressed(engine.leftKey);
			}else if (key == engine.sixKey) {
				engine.canvas.keyPressed(engine.rightKey);
			}else if (key == engine.eightKey) {
				engine.canvas.keyPressed(engine.downKey);
			}
		}
	}

	/**
	 * Releases for all five keys are always forwarded, even when the matching press was dropped.
	 */
	public synchronized void onKeyReleased(int key) {
		if (!active) return;
		if (key == engine.twoKey) {
			engine.canvas.keyReleased(engine.upKey);
		}else if (key == engine.fiveKey) {
			engine.canvas.keyReleased(engine.fireKey);
		}else if (key == engine.fourKey) {
			engine.canvas.keyReleased(engine.leftKey);
		}else if (key == engine.sixKey) {
			engine.canvas.keyReleased(engine.rightKey);
		}else if (key == engine.eightKey) {
			engine.canvas.keyReleased(engine.downKey);
		}
	}

}
