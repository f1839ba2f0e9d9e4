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
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import selmetro.core.FrameTimer;

/**
 * Holds game and match state. The constructor reads app properties and fills fixed tables,
 * startMatch builds the controllers and player equipment, and releaseResources tears it all down.
 */
public final class GameCanvas {

	public static boolean lastKeyDown = false;

	public static boolean introShown = true;

	/**
	 * The back-to-front order of the six layers paintScene draws; the constructor starts it at 0
	 * to 5. Every branch of arrangeOrder writes indexes 0 to 5 with a permutation of the values
	 * 0 to 5.
	 */
	public byte[] drawOrder;

	public static boolean repaintPending = false;

	public byte[] cacheIndex;

	public static byte[] phaseStartScreens;

	public static short[] menuSizes;

	public static boolean[] flagTable;

	public static byte[] ladderOpponents;

	public static byte[] ladderAiLevels;

	public static boolean[] phaseMusic;

	public short baseX = 44;

	public short baseY = 84;

	public int columnCount = 14;

	/** Game engine instance. */
	public GameLoader engine;

	private RecordStore recordStore;

	public BattleController boardController;

	public BattleController2 actorControl;

	public static int sharedFrame = 0;

	public byte menuIndex = 0;

	public byte subMenuIndex = 0;

	public byte optionIndex = 0;

	public boolean cheatEnabled = false;

	public boolean gameLinkEnabled = false;

	public boolean gameSelectEnabled = false;

	public boolean startup = true;

	public Image splashImage;

	public long startTime;

	public long pauseTime;

	public long elapsedTime;

	public int screenWidth;

	public int screenHeight;

	public boolean hasPendingInput = false;

	public boolean matchPaused;

	public boolean active;

	/** Music enabled flag. */
	public boolean musicEnabled;

	public boolean vibrationEnabled;

	public boolean confirmed;

	public boolean defaultSound;

	public boolean changed;

	/** Index of the loaded language. */
	public static byte language;

	public static byte gameSubType;

	public byte currentPhase;

	public byte nextState;

	public byte lastMode;

	public byte nextPhase;

	public byte actionSpeed;

	public byte cycleTime;

	public byte prevPhase;

	public byte subState;

	public short cursor;

	public byte runningGame;

	// fighters used in the match
	/** Array of fighter objects. */
	/**
	 * Indexed by activeIndex and opponentIndex, the two pieces that paintScene draws.
	 */
	public Fighter[] fighters;

	/** The main player fighter. */
	public Fighter editedFighter;

	public static Move[] moveTable;

	public byte activeIndex;

	public byte opponentIndex;

	public byte matchFrames;

	public SpriteLoader menuRenderer;

	/** The images loaded from the resource file. */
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
	public AnimationData hudData;

	public byte loadStep;

	public short centerOffsetY;

	public short cameraOffsetY;

	public Image menuImage;
	public Image digitImage;
	public Image logoImage;
	public Image titleImage;

	// Arena tile layers
	public TiledLayer arenaLayer;
	public TiledLayer bodyLayer;
	public TiledLayer headLayer;
	public TiledLayer legLayer;

	public int animFrame;

	/**
	 * Milliseconds between crowd frame flips, compared against System.currentTimeMillis.
	 */
	public int frameDelay = 400;

	public long lastStateTime = 0L;

	public Sprite hudSprite;

	public Sprite barSprite;

	public AnimationData transitionSprites;

	public AnimationData customWrestlerData;

	public AnimationData specialSprites;

	public AnimationData dialogAnim;

	public Player[] musicPlayers;

	public short trackLength;

	public byte side;

	public byte level;

	public byte side0Limit;

	public byte side1Limit;

	public int score;

	public byte hitCount;

	public byte editorMode;

	public byte matchRound;

	public byte coins;

	public byte[] customName;

	public byte[] unlockData;

	public boolean loaded;

	public boolean[] unlocked;

	public byte savedLevel;

	public byte savedSide;

	public byte savedAiLevel;

	public byte[] headerData;

	public byte[] footerData;

	// MIDlet version bytes
	public byte[] versionBytes;

	public String[] names = null;

	public String[] highScoreNames = null;

	public long[] highScores = null;

	public long[] highScoreTimes = null;

	boolean busy = false;

	public int loadProgress = 0;

	public static Move currentMove = null;

	public Fighter[] hitTargets;

	/**
	 * This array is parallel to hitTargets. Both need at least 8 entries, because the longest
	 * animation drawn uses 8 pairs.
	 */
	public int[] animationIds;

	public int currentTrack = -1;

	Player introPlayer;

	public byte[] digitBuffer = new byte[5];

	public long idleTime = 0L;

	public int cameraTargetX;

	public int cameraTargetY;

	public int cameraX;

	public int move1Choice = 0;

	public int move5Choice = 1;

	public int move6Choice;

	public int finisherChoice;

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

	public byte gridRow;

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

	public short[] sparkX = null;

	public short[] sparkY = null;

	public byte[] sparkFrame = null;

	public byte[] sparkState = null;

	public Random random = new Random();

	public static Thread networkThread = null;

	public static boolean networkChatInProgress = false;

	public static byte coinsAwarded = 0;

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

	public LoadController customController;

	public boolean completeAniInLaterState;

	public static Marker[] markers;

	public static byte[][] markerData;

	public static Marker currentMarker = null;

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

	public boolean menuLoaded;

	public boolean dirty;

	public boolean previewVisible = false;

	public static byte[] sharedBuffer;

	public byte savedPhase = 0;

	public AnimationData hudAnimData;

	public short hudY = 84;

	public byte nextScreen;

	/** The main spritesheet painter. */
	public SpriteSheet painter;

	/** The sprite for the main menu background. */
	public Sprite mainMenuSprite;

	public Sprite foreground;

	public Overlay smallFont;

	public short cursorLimit;

	public byte direction;

	public byte gridColumn;

	public byte nameReturnMode;

	/**
	 * This is the buffer passed to smallFont for drawing and measuring the name. It is 12 bytes
	 * long.
	 */
	public byte[] nameCopy = new byte[12];

	/**
	 * This is the number of paint calls to skip before any pending screen or phase change is
	 * applied.
	 */
	public int actionFrames = 0;

	public SpriteSheet centerPanel;

	/**
	 * This is the move table length, and initMoveTable writes indexes up to 29. Any value under 30 makes
	 * the moveTable[29] block throw ArrayIndexOutOfBoundsException.
	 */
	public static final int MOVE_COUNT = 30;

	/**
	 * initMoveTable uses this as a cursor while filling entries. After it returns, this refers to
	 * moveTable[29], not moveTable[0].
	 */
	public static Move moveEntry = null;

	public short baseOffset = 44;

	public boolean inGame;

	public boolean hintsEnabled;

	public byte helpTopic;

	public byte[] customPiece;

	public boolean musicOverride = false;

	public byte[] levelBytes;

	public byte[] extraBytes;

	public static boolean[] optionFlags;

	public static int globalCounter = 0;

	public Image cachedImage;

	public byte prevSubState;

	public byte cursorPos;

	public byte selectedSlot;

	public byte playMode;

	public AnimationData weaponsData;

	public byte aiLevel;

	public byte[] bonus = new byte[6];

	public byte[] emptyBuffer = new byte[1];

	public byte extraPoints;

	public byte reservePoints;

	public boolean                     fireHeld;

	public int cursorC;

	public int                         slotPalette;

	public int                         slotPaletteCount;

	public int slotFrame;

	public int                         slotFrameCount;

	public int                         kickouts;

	public int layoutType = 0;

	public int comboHits = 0;

	public int lastComboHits = 0;

	public int penalties = 0;

	public byte promptReturnMode;

	public byte nameLength;

	public boolean changed2;

	public boolean orientation;

	public byte menuMode;

	public byte profileType;

	public byte stageIndex;

	public byte roundIndex;

	public int lastCode = 0;

	public int bodyPreset = 0;

	public int bonusPoints = 0;

	public short hudOffsetX = 44;

	public byte phase = 0;

	public boolean flagO;

	public Overlay titleFont;

	public short shakeBaseY;

	public AnimationData wrestlerData;

	public int readyToAct = -1;

	public byte[] clockText = new byte[5];

	public long lastMinutes = 0L;

	public long lastSeconds = 0L;

	public int arenaVariant = -1;

	public long effectStart = 0L;

	public boolean shaking = false;

	public boolean sparksActive = false;

	public static Thread gameThread = null;

	public byte loadStage;

	public boolean moveLocked = false;

	public static Marker[] actionTable;

	public static byte[][] cellTable;

	/** Set by BattleController: 5 while a pin is counted, 0 once an exchange ends. */
	public static byte feedbackState;

	/** The kind (cellTable row) of each item BattleController.spawnMarkers puts on the floor. */
	public static byte[] markerKinds = { 0, 1, 0, 1 };

	public boolean closing;

	/** User language choice. */
	public static byte defaultLocale;

	public Sprite hudAnim = null;

	public static boolean paused2 = false;

	public static boolean bonusGiven = false;

	public boolean resuming;

	public String gameLinkName;

	public        byte					savedState = 0;

	public 		  int   				  		currentHint = -1;

	public 		  int  			 		  		advanceStep = 0;

	public static Marker 			 			activeAction = null;

	public static byte[]	  				currentRow = null;

	public SpriteSheet soundPanel;

	public int menuEntries;

	public int currentMenu;

	public Sprite smallFontSprite;

	public Sprite titleFontSprite;

	public AnimationData titleFontData;

	public AnimationData mainMenuData;

	public AnimationData titleData;

	public Sprite overlayAnim;

	public Sprite weaponsSprite;

	public SpriteSheet languagePanel;

	public Sprite cursorAnim;

	public int returnMenu;

	public static StringBuffer decodeBuffer = new StringBuffer();

	public TiledLayer middleLayer;

	public TiledLayer crowdLayer;

	public TiledLayer floorLayer;

	public Image crowdImage;

	public Image ringImage;

	public byte[] auxBuffer;

	public static short[] shortValues;

	public static boolean[] flags;

	public static byte[] byteTable;

	public static boolean[] extraFlags;

	public long lastFrameTime = 0;

	public GameCanvas(GameLoader engine) {
		this.engine = engine;
		language = -1;
		versionBytes = "x.x.x".getBytes();
		cheatEnabled = false;
		gameLinkEnabled = false;
		gameSelectEnabled = false;

		// read the JAD properties
		try {
			// A failure while reading the properties skips the rest of them, and those fields keep
			// the defaults set just above.
			String s = this.engine.getAppProperty("MIDlet-Version");

			if (s != null) {
				versionBytes = s.getBytes();
			}
			s = this.engine.getAppProperty("Default-Sound");
			defaultSound = false;
			if (s != null) {
				// The comparison ignores case, so "on" and "On" also enable sound.
				defaultSound = s.toUpperCase().compareTo("ON") == 0;
			}
			musicEnabled = defaultSound;

			s = this.engine.getAppProperty("Cheat-Enabled");
			if (s != null) {
				cheatEnabled = s.toLowerCase().compareTo("true") == 0;
			}
			s = this.engine.getAppProperty("GameLinkEnabled");
			if (s != null) {
				gameLinkEnabled = s.toLowerCase().compareTo("true") == 0;
			}
			s = this.engine.getAppProperty("GameSelect");
			if (s != null) {
				// gameSelectEnabled must be set before menuSizes is filled, because entry 0 depends on it.
				gameSelectEnabled = s.toLowerCase().compareTo("gmgwo") == 0;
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

		matchPaused = false;
		active = false;
		vibrationEnabled = true;
		confirmed = true;
		changed = false;
		cursor = -1;
		activeIndex = -1;
		opponentIndex = -1;
		matchFrames = -1;
		cameraX = -1;
		cameraOffsetY = -1;
		customName = null;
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
		menuSizes = new short[34];
		if (gameSelectEnabled) {
			menuSizes[0] = 8;
		} else {
			menuSizes[0] = 7;
		}
		menuSizes[1] = 7;
		menuSizes[2] = 8;
		menuSizes[3] = 6;
		menuSizes[4] = 5;
		menuSizes[5] = 0;
		menuSizes[29] = 0;
		menuSizes[30] = 0;
		menuSizes[31] = 0;
		menuSizes[32] = 0;
		menuSizes[33] = 0;
		menuSizes[6] = 2;
		menuSizes[7] = 3;
		menuSizes[8] = 4;
		menuSizes[9] = 7;
		menuSizes[10] = 5;
		menuSizes[11] = 2;
		menuSizes[12] = 3;
		menuSizes[13] = 6;
		menuSizes[14] = 6;
		menuSizes[15] = 6;
		menuSizes[16] = 3;
		menuSizes[17] = 13;
		menuSizes[18] = 13;
		menuSizes[19] = 6;
		menuSizes[20] = 2;
		menuSizes[21] = 2;
		menuSizes[22] = 2;
		menuSizes[23] = 2;
		menuSizes[24] = 5;
		menuSizes[25] = 5;
		menuSizes[26] = 1;
		menuSizes[27] = 2;
		menuSizes[28] = 2;

		phaseStartScreens = new byte[5];
		phaseStartScreens[0] = 0;
		phaseStartScreens[1] = 0;

		phaseMusic = new boolean[5];
		phaseMusic[0] = false;
		phaseMusic[4] = false;
		phaseMusic[1] = true;

		flagTable = new boolean[12];
		ladderOpponents = new byte[12];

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
		ladderOpponents[k + 0] = (byte)(0 * 2 + 2);
		ladderOpponents[k + 1] = (byte)(1 * 2 + 2);
		ladderOpponents[k + 2] = (byte)(2 * 2 + 2);
		ladderOpponents[k + 3] = (byte)(3 * 2 + 2);
		ladderOpponents[k + 4] = (byte)(4 * 2 + 2);
		ladderOpponents[k + 5] = (byte)(5 * 2 + 2);

		k = (byte) (1 * 6);

		flagTable[k + 0] = false;

		flagTable[k + 1] = false;

		flagTable[k + 2] = false;

		flagTable[k + 3] = false;

		flagTable[k + 4] = false;

		flagTable[k + 5] = true;

		// odd values 1..11
		ladderOpponents[k + 0] = (byte)(0 * 2 + 1);
		ladderOpponents[k + 1] = (byte)(1 * 2 + 1);
		ladderOpponents[k + 2] = (byte)(2 * 2 + 1);

		ladderOpponents[k + 3] = (byte)(3 * 2 + 1);
		ladderOpponents[k + 4] = (byte)(4 * 2 + 1);
		ladderOpponents[k + 5] = (byte)(5 * 2 + 1);

		ladderAiLevels = new byte[6];

		// The results are 5, 8, 10, 11, 13 and 15.
		ladderAiLevels[0] = (byte)(0 * 3 + 5);
		ladderAiLevels[1] = (byte)(1 * 3 + 5);
		ladderAiLevels[2] = (byte)(2 * 3 + 4);
		ladderAiLevels[3] = (byte)(3 * 3 + 2);
		ladderAiLevels[4] = (byte)(4 * 3 + 1);
		ladderAiLevels[5] = (byte)(5 * 3);

		coins = 0;
		// coinsAwarded is static, so every new instance resets it to 0.
		coinsAwarded = coins;

		side = 0;
		level = 0;
		side0Limit = 0;
		side1Limit = 0;
		score = 0;
		hitCount = 0;
		for (int index = 0; index < 6; index++) {

			slotStates[index] = 0;
		}

		drawOrder = new byte[6];
		// Starts as the identity order 0..5.
		for (byte i = 0; i < 6; i++)
			drawOrder[i] = i;

		savedLevel = -1;
		savedSide = -1;
		savedAiLevel = -1;

		hitTargets = new Fighter[8];
		animationIds = new int[8];

		runningGame = 0;

		sparkX = new short[15];
		sparkY = new short[15];
		sparkFrame = new byte[15];
		sparkState = new byte[15];

		musicPlayers = new Player[7];

		cacheIndex = new byte[7];

		cacheIndex[0] = 0;
		cacheIndex[2] = (byte) 0;
	}

	public void startMatch() {
		boardController = new BattleController();
		actorControl = new BattleController2(this);

		setUpChannels();
		initMoveTable();
		initTables();

		loadSave();

		// The field editedFighter and fighters[0] must both be set by now, because their sprites are
		// read without a null check.
		if (editedFighter.name == null || fighters[0].name == null ) {
			resetSaveData();
		}

		// map the custom wrestler choices to move ids
		Fighter fighter = fighters[0];
		byte moveId = 0;
		// A value outside each mapped range leaves moveId at its previous value. For example,
		// move1Choice 3 writes 0, and move5Choice 4 repeats the id from the control scheme.
		if (move1Choice == 0) {
			moveId = 11;
		} else if (move1Choice == 1) {
			moveId = 10;
		} else if (move1Choice == 2) {
			moveId = 12;
		}
		fighter.moveIds[1] = moveId;

		if (move5Choice == 0) {
			moveId = 6;
		}else if (move5Choice == 1) {
			moveId = 7;
		}else if (move5Choice == 2) {
			moveId = 8;
		}else if (move5Choice == 3) {
			moveId = 9;
		}
		fighter.moveIds[5] = moveId;

		if (move6Choice == 0) {
			moveId = 6;
		}else if (move6Choice == 1) {
			moveId = 7;
		}else if (move6Choice == 2) {
			moveId = 8;
		}else if (move6Choice == 3) {
			moveId = 9;
		}
		fighter.moveIds[6] = moveId;

		// Only finisherChoice 0..11 is mapped; any other value reuses the id chosen for move6Choice.
		if (finisherChoice == 0) {
			moveId = 25;
		}else if (finisherChoice == 1) {
			moveId = 24;
		}else if (finisherChoice == 2) {
			moveId = 26;
		}else if (finisherChoice == 3) {
			moveId = 18;
		}else if (finisherChoice == 4) {
			moveId = 19;
		}else if (finisherChoice == 5) {
			moveId = 17;
		}else if (finisherChoice == 6) {
			moveId = 28;
		}else if (finisherChoice == 7) {
			moveId = 21;
		}else if (finisherChoice == 8) {
			moveId = 22;
		}else if (finisherChoice == 9) {
			moveId = 20;
		}else if (finisherChoice == 10) {
			moveId = 23;
		}else if (finisherChoice == 11) {
			moveId = 27;
		}
		fighter.moveIds[10] = moveId;

		boardController.init(this);

		// A new array is allocated on each match start, which discards the earlier flags.
		unlocked = new boolean[13];
		updateUnlocked();

		int headerLength = engine.scriptData[130].length;
		headerData = new byte[headerLength + 3 + 1];
		// The first four bytes of headerData are never written and stay zero; resource 130 is
		// copied in from index 4. For example, a 10-byte resource gives a 14-byte array holding
		// its data at 4..13.
		for (int i = 4; i < headerLength + 3 + 1; ++i) {
			headerData[i] = engine.scriptData[130][i - 4];
		}
		int footerLength = engine.scriptData[769].length;
		// footerData is three bytes longer than resource 769, and its copy starts at index 0, so
		// the last three bytes stay zero.
		footerData = new byte[footerLength + 2 + 1];
		for (int i = 0; i < footerLength; ++i) {
			footerData[i] = engine.scriptData[769][i];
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
			customName = new byte[12];
			byte[] config = engine.readBytes(975);
			System.arraycopy(config, 0, customName, 0, config.length);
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
		if (busy) {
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
		if (fighters != null) {
			for (int index = 0; index < fighters.length; ++index) {
				// Every element of fighters must be non-null, or release throws partway and leaves
				// the remaining entries set.
				fighters[index].release();
				fighters[index] = null;
			}
			fighters = null;
		}
		moveTable = null;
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
	 * custom piece for editedFighter, and reuses any existing animation data. Every exception is
	 * swallowed, so a failed load leaves things partly set up.
	 */
	public void setCustomMode(boolean enabled) {
		if (!enabled) {
			if (customController != null) {
				customController.reset();
			}
			if (menuRenderer != null) {
				menuRenderer.clear();
			}
		}else {
			try {
				if (customController == null) {
					customController = new LoadController();
				}
				customController.start();
				customController.load("/wrestlersCustom.bsv2config", "/wrestlersCustom.bsv2piece", editedFighter.traits, 2, false);
				if (customWrestlerData == null) {
					customWrestlerData = new AnimationData("/wrestlersCustom.bsv2anim");
				}
				customController.setSource(customWrestlerData);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * setCustomMode(true) must have run first; otherwise customController is null.
	 */
	public void refreshCustomPiece() {
		customController.setIndices(editedFighter.traits, 2);
	}

	public synchronized void keyPressed(int key) {
		// State 3 drops presses before the active check.
		if (currentPhase == 3) return;
		System.out.println("it is in key pressed of game file");
		if (!active) return;
		// only up, fire and down are forwarded in this match situation
		if ((editorMode == 5 && gridRow == 3) || gridRow == 4) {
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
	public synchronized void keyReleased(int key) {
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

    /**
     * Holds the engine, the 13 fighters and the separate editedFighter. setUpChannels
     * fills the fighters with fixed values.
     */

    /**
     * Sets up the fighters of the match, giving them their attributes
     * and sets of traits.
     *
     * @return always true.
     */
    public boolean setUpChannels() {
		// checks whether the fighters array is not allocated yet
		if(fighters == null) 
            fighters = new Fighter[13];
		
		// fills the fighters[] array where needed
        for(int i = 0; i < 13; ++i) {
            // An existing fighters array is reused as it is, so it must hold at least 13 entries.
            // Only null slots get a new Fighter, and fighters already present are overwritten by
            // the blocks below.
            if(fighters[i] == null) 
                fighters[i] = new Fighter(this);
        }

		// editedFighter is a Fighter of its own, kept outside fighters. It is created once and reused
		// on later calls.
		if(editedFighter == null) 
            editedFighter = new Fighter(this);
		
        // The engine and its scriptData must be set before this call. Fighters 1 to 12 take script
        // entries 963 to 974, one each, so scriptData needs at least 975 entries.
        fighters[9].name = this.engine.scriptData[973];
		// Groups follow the index. Odd slots 1 to 11 get group 1, even slots 2 to 12 get group 0,
		// and slot 0 also gets group 1.
		fighters[9].group = 1;
			
        // Stats take five entries, indices 0 to 4, written in the order 0, 1, 3, 2, 4. The values
        // set here range from 5 to 10.
        fighters[9].stats[0] = 9;
        fighters[9].stats[1] = 8;
        fighters[9].stats[3] = 7;
        fighters[9].stats[2] = 9;
        fighters[9].stats[4] = 9;

        // In every block, move slots 0, 2, 3, 4, 7, 8, 9 and 11 get the same values (13, 2, 16, 4,
        // 1, 5, 0 and 3). Only slots 1, 5, 6 and 10 differ between fighters.
        fighters[9].moveIds[7] = 1;
        fighters[9].moveIds[9] = 0;
        fighters[9].moveIds[11] = 3;
        fighters[9].moveIds[4] = 4;
        fighters[9].moveIds[2] = 2;
        // Slot 1 takes only the values 10, 11 or 12 across all fighters.
        fighters[9].moveIds[1] = 10;
        fighters[9].moveIds[8] = 5;
        fighters[9].moveIds[5] = 9;
        fighters[9].moveIds[6] = 8;
        // Slot 10 takes a different value for each of fighters 1 to 12, from 17 to 28. For
        // example, fighters[9] gets 17 and fighters[2] gets 28. fighters[0] and editedFighter use 19, the
        // same as fighters[11].
        fighters[9].moveIds[10] = 17;
        fighters[9].moveIds[3] = 16;
        fighters[9].moveIds[0] = 13;
        // The trait ids used here run from 0 to 21. In every block, traits 5 and 4, 21 and 6, and
        // 20 and 7 are set in pairs with the same two arguments, so a change to one of a pair goes
        // with the other.
        fighters[9].setTrait(19, 0, 0);
        fighters[9].setTrait(14, 0, 0);
        fighters[9].setTrait(3, 1, 0);
        fighters[9].setTrait(5, 0, 4);
        fighters[9].setTrait(4, 0, 4);
        fighters[9].setTrait(1, 1, 0);
        fighters[9].setTrait(18, 2, 0);
        fighters[9].setTrait(8,  0, 0);
        fighters[9].setTrait(10, 1, 4);
        fighters[9].setTrait(9, 1, 4);
        fighters[9].setTrait(17, 1, 0);
        fighters[9].setTrait(11, 0, 1);
        fighters[9].setTrait(13, 0, 0);
        fighters[9].setTrait(15, 1, 0);
        fighters[9].setTrait(12, 0, 4);
        fighters[9].setTrait(2,  0, 0);
        fighters[9].setTrait(0,  1, 5);
        fighters[9].setTrait(21, 3, 0);
        fighters[9].setTrait(6,  3, 0);
        fighters[9].setTrait(20, 5, 0);
        fighters[9].setTrait(7,  5, 0);
        fighters[9].setTrait(16, 2, 0);
        // refresh() closes each block and comes after all of that fighter's writes, so a new field
        // for a fighter goes above it.
        fighters[9].refresh();

        // Blocks run in the order 9, 7, 11, 5, 3, 1, then 12, 10, 8, 6, 4, 2, then 0 and
        // editedFighter.
        fighters[7].name = this.engine.scriptData[969];
		fighters[7].group = 1;

        fighters[7].stats[0] = 10;
        fighters[7].stats[1] = 8;
        fighters[7].stats[3] = 7;
        fighters[7].stats[2] = 8;
        fighters[7].stats[4] = 7;

        fighters[7].moveIds[7] = 1;
        fighters[7].moveIds[9] = 0;
        fighters[7].moveIds[11] = 3;
        fighters[7].moveIds[4] = 4;
        fighters[7].moveIds[2] = 2;
        fighters[7].moveIds[1] = 10;
        fighters[7].moveIds[8] = 5;
        fighters[7].moveIds[5] = 6;
        fighters[7].moveIds[6] = 8;
        fighters[7].moveIds[10] = 18;
        fighters[7].moveIds[3] = 16;
        fighters[7].moveIds[0] = 13;
        fighters[7].setTrait(19, 5, 0);
        fighters[7].setTrait(14, 0, 0);
        fighters[7].setTrait(3, 1, 0);
        fighters[7].setTrait(5, 1, 4);
        fighters[7].setTrait(4, 1, 4);
        fighters[7].setTrait(1, 1, 0);
        fighters[7].setTrait(18, 5, 0);
        fighters[7].setTrait(8,  0, 0);
        fighters[7].setTrait(10, 0, 4);
        fighters[7].setTrait(9, 0, 4);
        fighters[7].setTrait(17, 1, 0);
        fighters[7].setTrait(11, 9, 0);
        fighters[7].setTrait(13, 0, 0);
        fighters[7].setTrait(15, 1, 0);
        fighters[7].setTrait(12, 1, 4);
        fighters[7].setTrait(2,  0, 2);
        fighters[7].setTrait(0,  0, 0);
        fighters[7].setTrait(21, 3, 0);
        fighters[7].setTrait(6,  3, 0);
        fighters[7].setTrait(20, 5, 0);
        fighters[7].setTrait(7,  5, 0);
        fighters[7].setTrait(16, 2, 0);
        fighters[7].refresh();

        fighters[11].name = this.engine.scriptData[963];
		fighters[11].group = 1;

        fighters[11].stats[0] = 8;
        fighters[11].stats[1] = 7;
        fighters[11].stats[3] = 7;
        fighters[11].stats[2] = 8;
        fighters[11].stats[4] = 9;

        fighters[11].moveIds[7] = 1;
        fighters[11].moveIds[9] = 0;
        fighters[11].moveIds[11] = 3;
        fighters[11].moveIds[4] = 4;
        fighters[11].moveIds[2] = 2;
        fighters[11].moveIds[1] = 12;
        fighters[11].moveIds[8] = 5;
        fighters[11].moveIds[5] = 6;
        fighters[11].moveIds[6] = 9;
        fighters[11].moveIds[10] = 19;
        fighters[11].moveIds[3] = 16;
        fighters[11].moveIds[0] = 13;
        fighters[11].setTrait(19, 5, 2);
        fighters[11].setTrait(14, 0, 0);
        fighters[11].setTrait(3, 1, 0);
        fighters[11].setTrait(5, 0, 5);
        fighters[11].setTrait(4, 0, 5);
        fighters[11].setTrait(1, 1, 0);
        fighters[11].setTrait(18, 3, 2);
        fighters[11].setTrait(8,  1, 0);
        fighters[11].setTrait(10, 0, 4);
        fighters[11].setTrait(9, 0, 4);
        fighters[11].setTrait(17, 1, 0);
        fighters[11].setTrait(11, 1, 4);
        fighters[11].setTrait(13, 1, 0);
        fighters[11].setTrait(15, 1, 0);
        fighters[11].setTrait(12, 2, 2);
        fighters[11].setTrait(2,  0, 0);
        fighters[11].setTrait(0,  0, 5);
        fighters[11].setTrait(21, 3, 0);
        fighters[11].setTrait(6,  3, 0);
        fighters[11].setTrait(20, 5, 0);
        fighters[11].setTrait(7,  5, 0);
        fighters[11].setTrait(16, 2, 0);
        fighters[11].refresh();

        fighters[5].name = this.engine.scriptData[965];
		fighters[5].group = 1;

        fighters[5].stats[0] = 7;
        fighters[5].stats[1] = 7;
        fighters[5].stats[3] = 8;
        fighters[5].stats[2] = 8;
        fighters[5].stats[4] = 9;

        fighters[5].moveIds[7] = 1;
        fighters[5].moveIds[9] = 0;
        fighters[5].moveIds[11] = 3;
        fighters[5].moveIds[4] = 4;
        fighters[5].moveIds[2] = 2;
        fighters[5].moveIds[1] = 12;
        fighters[5].moveIds[8] = 5;
        fighters[5].moveIds[5] = 7;
        fighters[5].moveIds[6] = 9;
        fighters[5].moveIds[10] = 20;
        fighters[5].moveIds[3] = 16;
        fighters[5].moveIds[0] = 13;
        fighters[5].setTrait(19, 5, 0);
        fighters[5].setTrait(14, 0, 0);
        fighters[5].setTrait(3, 1, 1);
        fighters[5].setTrait(5, 3, 0);
        fighters[5].setTrait(4, 3, 0);
        fighters[5].setTrait(1, 1, 0);
        fighters[5].setTrait(18, 0, 0);
        fighters[5].setTrait(8,  0, 0);
        fighters[5].setTrait(10, 0, 4);
        fighters[5].setTrait(9, 0, 4);
        fighters[5].setTrait(17, 1, 0);
        fighters[5].setTrait(11, 8, 2);
        fighters[5].setTrait(13, 0, 1);
        fighters[5].setTrait(15, 1, 0);
        fighters[5].setTrait(12, 4, 4);
        fighters[5].setTrait(2,  0, 1);
        fighters[5].setTrait(0,  1, 5);
        fighters[5].setTrait(21, 3, 0);
        fighters[5].setTrait(6,  3, 0);
        fighters[5].setTrait(20, 5, 0);
        fighters[5].setTrait(7,  5, 0);
        fighters[5].setTrait(16, 2, 0);
        fighters[5].refresh();

        fighters[3].name = this.engine.scriptData[964];
		fighters[3].group = 1;

        fighters[3].stats[0] = 7;
        fighters[3].stats[1] = 7;
        fighters[3].stats[3] = 7;
        fighters[3].stats[2] = 8;
        fighters[3].stats[4] = 8;

        fighters[3].moveIds[7] = 1;
        fighters[3].moveIds[9] = 0;
        fighters[3].moveIds[11] = 3;
        fighters[3].moveIds[4] = 4;
        fighters[3].moveIds[2] = 2;
        fighters[3].moveIds[1] = 10;
        fighters[3].moveIds[8] = 5;
        fighters[3].moveIds[5] = 7;
        fighters[3].moveIds[6] = 9;
        fighters[3].moveIds[10] = 21;
        fighters[3].moveIds[3] = 16;
        fighters[3].moveIds[0] = 13;
        fighters[3].setTrait(19, 5, 0);
        fighters[3].setTrait(14, 0, 0);
        fighters[3].setTrait(3, 1, 0);
        fighters[3].setTrait(5, 3, 3);
        fighters[3].setTrait(4, 3, 3);
        fighters[3].setTrait(1, 1, 0);
        fighters[3].setTrait(18, 4, 2);
        fighters[3].setTrait(8,  0, 0);
        fighters[3].setTrait(10, 0, 4);
        fighters[3].setTrait(9, 0, 4);
        fighters[3].setTrait(17, 1, 0);
        fighters[3].setTrait(11, 3, 1);
        fighters[3].setTrait(13, 0, 0);
        fighters[3].setTrait(15, 1, 0);
        fighters[3].setTrait(12, 0, 4);
        fighters[3].setTrait(2,  0, 0);
        fighters[3].setTrait(0,  0, 5);
        fighters[3].setTrait(21, 0, 0);
        fighters[3].setTrait(6,  0, 0);
        fighters[3].setTrait(20, 2, 0);
        fighters[3].setTrait(7,  2, 0);
        fighters[3].setTrait(16, 2, 0);
        fighters[3].refresh();

        fighters[1].name = this.engine.scriptData[970];
		fighters[1].group = 1;

        fighters[1].stats[0] = 7;
        fighters[1].stats[1] = 7;
        fighters[1].stats[3] = 7;
        fighters[1].stats[2] = 7;
        fighters[1].stats[4] = 7;

        fighters[1].moveIds[7] = 1;
        fighters[1].moveIds[9] = 0;
        fighters[1].moveIds[11] = 3;
        fighters[1].moveIds[4] = 4;
        fighters[1].moveIds[2] = 2;
        fighters[1].moveIds[1] = 10;
        fighters[1].moveIds[8] = 5;
        fighters[1].moveIds[5] = 6;
        fighters[1].moveIds[6] = 9;
        fighters[1].moveIds[10] = 22;
        fighters[1].moveIds[3] = 16;
        fighters[1].moveIds[0] = 13;
        fighters[1].setTrait(19, 1, 0);
        fighters[1].setTrait(14, 0, 0);
        fighters[1].setTrait(3, 1, 0);
        fighters[1].setTrait(5, 0, 4);
        fighters[1].setTrait(4, 0, 4);
        fighters[1].setTrait(1, 1, 0);
        fighters[1].setTrait(18, 1, 0);
        fighters[1].setTrait(8,  0, 0);
        fighters[1].setTrait(10, 1, 0);
        fighters[1].setTrait(9, 1, 0);
        fighters[1].setTrait(17, 1, 0);
        fighters[1].setTrait(11, 3, 1);
        fighters[1].setTrait(13, 0, 0);
        fighters[1].setTrait(15, 1, 0);
        fighters[1].setTrait(12, 3, 4);
        fighters[1].setTrait(2,  0, 0);
        fighters[1].setTrait(0,  1, 5);
        fighters[1].setTrait(21, 3, 0);
        fighters[1].setTrait(6,  3, 0);
        fighters[1].setTrait(20, 0, 0);
        fighters[1].setTrait(7,  0, 0);
        fighters[1].setTrait(16, 2, 0);
        fighters[1].refresh();

        fighters[12].name = this.engine.scriptData[968];
		// From this block on, up to fighters[2], fighters are set to group 0.
		fighters[12].group = 0;

        fighters[12].stats[0] = 9;
        fighters[12].stats[1] = 8;
        fighters[12].stats[3] = 6;
        fighters[12].stats[2] = 10;
        fighters[12].stats[4] = 8;

        fighters[12].moveIds[7] = 1;
        fighters[12].moveIds[9] = 0;
        fighters[12].moveIds[11] = 3;
        fighters[12].moveIds[4] = 4;
        fighters[12].moveIds[2] = 2;
        fighters[12].moveIds[1] = 11;
        fighters[12].moveIds[8] = 5;
        fighters[12].moveIds[5] = 6;
        fighters[12].moveIds[6] = 9;
        fighters[12].moveIds[10] = 23;
        fighters[12].moveIds[3] = 16;
        fighters[12].moveIds[0] = 13;
        fighters[12].setTrait(19, 2, 1);
        fighters[12].setTrait(14, 0, 0);
        fighters[12].setTrait(3, 1, 0);
        fighters[12].setTrait(5, 2, 3);
        fighters[12].setTrait(4, 2, 3);
        fighters[12].setTrait(1, 0, 4);
        fighters[12].setTrait(18, 2, 1);
        fighters[12].setTrait(8,  0, 0);
        fighters[12].setTrait(10, 0, 4);
        fighters[12].setTrait(9, 0, 4);
        fighters[12].setTrait(17, 1, 0);
        fighters[12].setTrait(11, 9, 0);
        fighters[12].setTrait(13, 0, 0);
        fighters[12].setTrait(15, 0, 4);
        fighters[12].setTrait(12, 4, 4);
        fighters[12].setTrait(2,  0, 0);
        fighters[12].setTrait(0,  2, 0);
        fighters[12].setTrait(21, 2, 0);
        fighters[12].setTrait(6,  2, 0);
        fighters[12].setTrait(20, 3, 0);
        fighters[12].setTrait(7,  3, 0);
        fighters[12].setTrait(16, 2, 0);
        fighters[12].refresh();

        fighters[10].name = this.engine.scriptData[966];
		fighters[10].group = 0;

        fighters[10].stats[0] = 10;
        fighters[10].stats[1] = 7;
        fighters[10].stats[3] = 6;
        fighters[10].stats[2] = 9;
        fighters[10].stats[4] = 8;

        fighters[10].moveIds[7] = 1;
        fighters[10].moveIds[9] = 0;
        fighters[10].moveIds[11] = 3;
        fighters[10].moveIds[4] = 4;
        fighters[10].moveIds[2] = 2;
        fighters[10].moveIds[1] = 11;
        fighters[10].moveIds[8] = 5;
        fighters[10].moveIds[5] = 6;
        fighters[10].moveIds[6] = 8;
        fighters[10].moveIds[10] = 24;
        fighters[10].moveIds[3] = 16;
        fighters[10].moveIds[0] = 13;
        fighters[10].setTrait(19, 5, 3);
        fighters[10].setTrait(14, 0, 0);
        fighters[10].setTrait(3, 1, 1);
        fighters[10].setTrait(5, 0, 4);
        fighters[10].setTrait(4, 0, 4);
        fighters[10].setTrait(1, 1, 0);
        fighters[10].setTrait(18, 3, 3);
        fighters[10].setTrait(8,  0, 1);
        fighters[10].setTrait(10, 0, 4);
        fighters[10].setTrait(9, 0, 4);
        fighters[10].setTrait(17, 1, 0);
        fighters[10].setTrait(11, 3, 1);
        fighters[10].setTrait(13, 0, 1);
        fighters[10].setTrait(15, 1, 0);
        fighters[10].setTrait(12, 0, 0);
        fighters[10].setTrait(2,  0, 1);
        fighters[10].setTrait(0,  0, 4);
        fighters[10].setTrait(21, 3, 0);
        fighters[10].setTrait(6,  3, 0);
        fighters[10].setTrait(20, 1, 0);
        fighters[10].setTrait(7,  1, 0);
        fighters[10].setTrait(16, 1, 0);
        fighters[10].refresh();

        fighters[8].name = this.engine.scriptData[972];
		fighters[8].group = 0;

        fighters[8].stats[0] = 8;
        fighters[8].stats[1] = 8;
        fighters[8].stats[3] = 8;
        fighters[8].stats[2] = 8;
        fighters[8].stats[4] = 7;

        fighters[8].moveIds[7] = 1;
        fighters[8].moveIds[9] = 0;
        fighters[8].moveIds[11] = 3;
        fighters[8].moveIds[4] = 4;
        fighters[8].moveIds[2] = 2;
        fighters[8].moveIds[1] = 12;
        fighters[8].moveIds[8] = 5;
        fighters[8].moveIds[5] = 6;
        fighters[8].moveIds[6] = 7;
        fighters[8].moveIds[10] = 25;
        fighters[8].moveIds[3] = 16;
        fighters[8].moveIds[0] = 13;
        fighters[8].setTrait(19, 4, 4);
        fighters[8].setTrait(14, 0, 0);
        fighters[8].setTrait(3, 1, 2);
        fighters[8].setTrait(5, 0, 4);
        fighters[8].setTrait(4, 0, 4);
        fighters[8].setTrait(1, 1, 0);
        fighters[8].setTrait(18, 3, 4);
        fighters[8].setTrait(8,  0, 2);
        fighters[8].setTrait(10, 0, 3);
        fighters[8].setTrait(9, 0, 3);
        fighters[8].setTrait(17, 1, 0);
        fighters[8].setTrait(11, 2, 3);
        fighters[8].setTrait(13, 0, 2);
        fighters[8].setTrait(15, 1, 0);
        fighters[8].setTrait(12, 1, 3);
        fighters[8].setTrait(2,  0, 2);
        fighters[8].setTrait(0,  0, 0);
        fighters[8].setTrait(21, 3, 0);
        fighters[8].setTrait(6,  3, 0);
        fighters[8].setTrait(20, 5, 0);
        fighters[8].setTrait(7,  5, 0);
        fighters[8].setTrait(16, 2, 0);
        fighters[8].refresh();

        fighters[6].name = this.engine.scriptData[967];
		fighters[6].group = 0;

        fighters[6].stats[0] = 9;
        fighters[6].stats[1] = 7;
        fighters[6].stats[3] = 6;
        fighters[6].stats[2] = 9;
        fighters[6].stats[4] = 7;

        fighters[6].moveIds[7] = 1;
        fighters[6].moveIds[9] = 0;
        fighters[6].moveIds[11] = 3;
        fighters[6].moveIds[4] = 4;
        fighters[6].moveIds[2] = 2;
        fighters[6].moveIds[1] = 11;
        fighters[6].moveIds[8] = 5;
        fighters[6].moveIds[5] = 6;
        fighters[6].moveIds[6] = 8;
        fighters[6].moveIds[10] = 26;
        fighters[6].moveIds[3] = 16;
        fighters[6].moveIds[0] = 13;
        fighters[6].setTrait(19, 5, 0);
        fighters[6].setTrait(14, 0, 0);
        fighters[6].setTrait(3, 1, 0);
        fighters[6].setTrait(5, 1, 4);
        fighters[6].setTrait(4, 1, 4);
        fighters[6].setTrait(1, 0, 4);
        fighters[6].setTrait(18, 5, 0);
        fighters[6].setTrait(8,  0, 0);
        fighters[6].setTrait(10, 0, 4);
        fighters[6].setTrait(9, 0, 4);
        fighters[6].setTrait(17, 1, 0);
        fighters[6].setTrait(11, 7, 5);
        fighters[6].setTrait(13, 0, 0);
        fighters[6].setTrait(15, 1, 0);
        fighters[6].setTrait(12, 3, 4);
        fighters[6].setTrait(2,  0, 0);
        fighters[6].setTrait(0,  2, 0);
        fighters[6].setTrait(21, 3, 0);
        fighters[6].setTrait(6,  3, 0);
        fighters[6].setTrait(20, 5, 0);
        fighters[6].setTrait(7,  5, 0);
        fighters[6].setTrait(16, 2, 0);
        fighters[6].refresh();

        fighters[4].name = this.engine.scriptData[974];
		fighters[4].group = 0;

        fighters[4].stats[0] = 6;
        fighters[4].stats[1] = 7;
        fighters[4].stats[3] = 10;
        fighters[4].stats[2] = 6;
        fighters[4].stats[4] = 8;

        fighters[4].moveIds[7] = 1;
        fighters[4].moveIds[9] = 0;
        fighters[4].moveIds[11] = 3;
        fighters[4].moveIds[4] = 4;
        fighters[4].moveIds[2] = 2;
        fighters[4].moveIds[1] = 12;
        fighters[4].moveIds[8] = 5;
        fighters[4].moveIds[5] = 6;
        fighters[4].moveIds[6] = 7;
        fighters[4].moveIds[10] = 27;
        fighters[4].moveIds[3] = 16;
        fighters[4].moveIds[0] = 13;
        fighters[4].setTrait(19, 5, 0);
        fighters[4].setTrait(14, 0, 3);
        fighters[4].setTrait(3, 1, 1);
        fighters[4].setTrait(5, 3, 0);
        fighters[4].setTrait(4, 3, 0);
        fighters[4].setTrait(1, 1, 0);
        fighters[4].setTrait(18, 5, 0);
        fighters[4].setTrait(8,  0, 0);
        fighters[4].setTrait(10, 0, 0);
        fighters[4].setTrait(9, 0, 0);
        fighters[4].setTrait(17, 0, 0);
        fighters[4].setTrait(11, 6, 0);
        fighters[4].setTrait(13, 0, 1);
        fighters[4].setTrait(15, 1, 0);
        fighters[4].setTrait(12, 4, 0);
        fighters[4].setTrait(2,  0, 1);
        fighters[4].setTrait(0,  0, 0);
        fighters[4].setTrait(21, 1, 0);
        fighters[4].setTrait(6,  1, 0);
        fighters[4].setTrait(20, 4, 0);
        fighters[4].setTrait(7,  4, 0);
        fighters[4].setTrait(16, 0, 0);
        fighters[4].refresh();

        fighters[2].name = this.engine.scriptData[971];
		fighters[2].group = 0;

        fighters[2].stats[0] = 9;
        fighters[2].stats[1] = 6;
        fighters[2].stats[3] = 6;
        fighters[2].stats[2] = 8;
        fighters[2].stats[4] = 6;

        fighters[2].moveIds[7] = 1;
        fighters[2].moveIds[9] = 0;
        fighters[2].moveIds[11] = 3;
        fighters[2].moveIds[4] = 4;
        fighters[2].moveIds[2] = 2;
        fighters[2].moveIds[1] = 11;
        fighters[2].moveIds[8] = 5;
        fighters[2].moveIds[5] = 6;
        fighters[2].moveIds[6] = 8;
        fighters[2].moveIds[10] = 28;
        fighters[2].moveIds[3] = 16;
        fighters[2].moveIds[0] = 13;
        fighters[2].setTrait(19, 5, 0);
        fighters[2].setTrait(14, 0, 0);
        fighters[2].setTrait(3, 1, 0);
        fighters[2].setTrait(5, 3, 0);
        fighters[2].setTrait(4, 3, 0);
        fighters[2].setTrait(1, 1, 0);
        fighters[2].setTrait(18, 5, 0);
        fighters[2].setTrait(8,  0, 0);
        fighters[2].setTrait(10, 0, 4);
        fighters[2].setTrait(9, 0, 4);
        fighters[2].setTrait(17, 1, 0);
        fighters[2].setTrait(11, 9, 0);
        fighters[2].setTrait(13, 0, 0);
        fighters[2].setTrait(15, 1, 0);
        fighters[2].setTrait(12, 5, 4);
        fighters[2].setTrait(2,  0, 0);
        fighters[2].setTrait(0,  0, 0);
        fighters[2].setTrait(21, 3, 0);
        fighters[2].setTrait(6,  3, 0);
        fighters[2].setTrait(20, 5, 0);
        fighters[2].setTrait(7,  5, 0);
        fighters[2].setTrait(16, 2, 0);
        fighters[2].refresh();
        fighters[2].refresh();

        // Unlike fighters 1 to 12, fighters[0] is given no entry from scriptData, so it keeps
        // whatever script it already holds. All five of its stats are 5.
        fighters[0].group = 1;

        fighters[0].stats[0] = 5;
        fighters[0].stats[1] = 5;
        fighters[0].stats[3] = 5;
        fighters[0].stats[2] = 5;
        fighters[0].stats[4] = 5;

        fighters[0].moveIds[7] = 1;
        fighters[0].moveIds[9] = 0;
        fighters[0].moveIds[11] = 3;
        fighters[0].moveIds[4] = 4;
        fighters[0].moveIds[2] = 2;
        fighters[0].moveIds[1] = 12;
        fighters[0].moveIds[8] = 5;
        fighters[0].moveIds[5] = 6;
        fighters[0].moveIds[6] = 7;
        fighters[0].moveIds[10] = 19;
        fighters[0].moveIds[3] = 16;
        fighters[0].moveIds[0] = 13;
        fighters[0].setTrait(19, 5, 0);
        fighters[0].setTrait(14, 0, 0);
        fighters[0].setTrait(3, 1, 0);
        fighters[0].setTrait(5, 0, 1);
        fighters[0].setTrait(4, 0, 1);
        fighters[0].setTrait(1, 1, 0);
        fighters[0].setTrait(18, 5, 0);
        fighters[0].setTrait(8,  0, 0);
        fighters[0].setTrait(10, 0, 1);
        fighters[0].setTrait(9, 0, 1);
        fighters[0].setTrait(17, 1, 0);
        fighters[0].setTrait(11, 9, 0);
        fighters[0].setTrait(13, 0, 0);
        fighters[0].setTrait(15, 1, 0);
        fighters[0].setTrait(12, 0, 1);
        fighters[0].setTrait(2,  0, 0);
        fighters[0].setTrait(0,  0, 0);
        fighters[0].setTrait(21, 3, 0);
        fighters[0].setTrait(6,  3, 0);
        fighters[0].setTrait(20, 5, 0);
        fighters[0].setTrait(7,  5, 0);
        fighters[0].setTrait(16, 2, 0);
        fighters[0].refresh();

        // editedFighter gets the same group, stats, part ids and traits as fighters[0].
        this.editedFighter.group = 1;

        this.editedFighter.stats[0] = 5;
        this.editedFighter.stats[1] = 5;
        this.editedFighter.stats[3] = 5;
        this.editedFighter.stats[2] = 5;
        this.editedFighter.stats[4] = 5;

        this.editedFighter.moveIds[7] = 1;
        this.editedFighter.moveIds[9] = 0;
        this.editedFighter.moveIds[11] = 3;
        this.editedFighter.moveIds[4] = 4;
        this.editedFighter.moveIds[2] = 2;
        this.editedFighter.moveIds[1] = 12;
        this.editedFighter.moveIds[8] = 5;
        this.editedFighter.moveIds[5] = 6;
        this.editedFighter.moveIds[6] = 7;
        this.editedFighter.moveIds[10] = 19;
        this.editedFighter.moveIds[3] = 16;
        this.editedFighter.moveIds[0] = 13;
        this.editedFighter.setTrait(19, 5, 0);
        this.editedFighter.setTrait(14, 0, 0);
        this.editedFighter.setTrait(3, 1, 0);
        this.editedFighter.setTrait(5, 0, 1);
        this.editedFighter.setTrait(4, 0, 1);
        this.editedFighter.setTrait(1, 1, 0);
        this.editedFighter.setTrait(18, 5, 0);
        this.editedFighter.setTrait(8,  0, 0);
        this.editedFighter.setTrait(10, 0, 1);
        this.editedFighter.setTrait(9, 0, 1);
        this.editedFighter.setTrait(17, 1, 0);
        this.editedFighter.setTrait(11, 9, 0);
        this.editedFighter.setTrait(13, 0, 0);
        this.editedFighter.setTrait(15, 1, 0);
        this.editedFighter.setTrait(12, 0, 1);
        this.editedFighter.setTrait(2,  0, 0);
        this.editedFighter.setTrait(0,  0, 0);
        this.editedFighter.setTrait(21, 3, 0);
        this.editedFighter.setTrait(6,  3, 0);
        this.editedFighter.setTrait(20, 5, 0);
        this.editedFighter.setTrait(7,  5, 0);
        this.editedFighter.setTrait(16, 2, 0);
        this.editedFighter.refresh();

		return true;
    }

    /**
     * Draws every game screen from currentPhase and subState. Screen and phase changes are applied lazily,
     * in paint, from nextScreen and nextPhase.
     */

    public synchronized void paint(Graphics g) {
        // When the canvas was inactive, one paint clears it to black and marks it active again
        // before drawing resumes.
        if (!this.startup) {
            g.setColor(0);
            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
            this.startup = true;
        }

        updateState2();

        // The checks run in a fixed order and each returns without drawing. Pending skip frames
        // are used up first, then a screen change, then a phase change, so only a fully settled
        // state gets drawn. updateState2 runs on every call, even while frames are skipped.
        if (this.active && g != null) {
            if (this.actionFrames > 0) {
                this.actionFrames--;
                return;

            } else if (this.subState != nextScreen) {
                changeState(this.nextPhase, this.nextScreen);
                return;

            } else if (this.currentPhase != this.nextPhase) {
                enterPhase(this.nextPhase);
                return;

            } else {
                if (this.currentPhase != 0) {
                    // Any phase other than 0 starts from a black screen sized to the engine's
                    // dimensions, not this canvas's screenWidth and screenHeight.
                    g.setColor(0);
                    g.fillRect(0, 0, this.engine.screenWidth,
                            this.engine.screenHeight);
                }

                // Each branch leaves through this label so the pending GC below still runs.
                drawPhase:
                if (this.currentPhase == 1) {
                    // Runs on every paint while currentPhase is 1. Because paint is synchronized, the
                    // 100 ms sleep also holds this object's monitor for that time. An interrupt is
                    // swallowed and drawing goes on.
                    System.gc();

                    try {
                        Thread.sleep(100L);
                    } catch (Exception e) {
                    }

                    this.painter.markMenuLoaded(false);
                    this.painter.paint(g);
                    if (this.subState == 0) {
                        int top = 1;
                        if (this.gameLinkEnabled && this.screenHeight < 220) {
                            top = 1;
                        }

                        // The image is centred on engine.centerX with its top edge at top.
                        g.drawImage((Image) this.engine.resources[21],
                                this.engine.centerX, top, Graphics.TOP | Graphics.HCENTER);

                    } else if (this.subState == 30 || this.subState == 31
                            || this.subState == 32 || this.subState == 33) {
                        // serviceRepaints blocks until the queued repaint has been handled. The
                        // pending GameLoader flag is therefore raised only after that repaint has
                        // gone through.
                        repaintPending = true;
                        ((Canvas) this.engine.canvas).repaint();
                        ((Canvas) this.engine.canvas).serviceRepaints();
                        if (this.subState == 30) {
                            GameLoader.pendingReset = true;
                        } else if (this.subState == 31) {
                            GameLoader.pendingSave = true;
                        } else if (this.subState == 32) {
                            GameLoader.pendingExit = true;
                        } else if (this.subState == 33) {
                            startSaveThread();
                            // Setting nextScreen here makes the next paint see subState !=
                            // nextScreen and call changeState. It moves to 8 when matchPaused is set and
                            // to 0 otherwise.
                            this.nextScreen = (byte) (this.matchPaused ? 8 : 0);
                        }

                    } else {
                        SpriteSheet panel;
                        // panel is assigned only on the subState 6 path, and that is the only way
                        // out of this block that reaches panel.paint below. Every other subState
                        // leaves through break drawPhase. A new exit that falls through here must
                        // assign panel first or the code won't compile.
                        panelSelected: {
                            if (this.subState == 1) {
                                break drawPhase;
                            }

                            if (this.subState != 2) {
                                if (this.subState == 3 || this.subState == 4
                                        || this.subState == 5) {
                                    break drawPhase;
                                }

                                if (this.subState == 29) {
                                    try {
                                        if (this.splashImage != null) {
                                            g.setColor(0);
                                            g.fillRect(0, 0, this.engine.screenWidth,
                                                    this.engine.screenHeight);
                                            // The splash image sits 3 px below the top edge. The
                                            // overlay text is drawn 5 px above the bottom.
                                            g.drawImage(this.splashImage, 0, 3,
                                                    Graphics.LEFT | Graphics.TOP);
                                            this.smallFont.draw(g, this.engine.scriptData[757],
                                                    1, this.screenHeight - 5);
                                        }
                                    } catch (Exception e) {
                                        System.out.println(new StringBuffer()
                                                .append("Game.paint()").append(e)
                                                .toString());
                                    }

                                    break drawPhase;

                                } else if (this.subState != 6) {
                                    if (this.subState == 7 || this.subState == 9
                                            || this.subState == 10 || this.subState == 11) {
                                        break drawPhase;
                                    }

                                    int savedFrame;
                                    menuMarkers: {
                                        if (this.subState == 18) {
                                            // Checks a three-slot window around the cursor. For
                                            // cursor below 2 it is slots 0 to 2, for cursor 12 it
                                            // is slots 10 to 12, otherwise cursor - 1 to cursor +
                                            // 1. For cursor 5 it checks unlocked[4], [5] and [6].
                                            // unlocked needs at least 13 entries. A cursor of 13
                                            // or more matches no clause, so no markers are drawn.
                                            if (this.cursor > 0 && this.cursor + 1 < 13
                                                    && !this.unlocked[this.cursor - 1]
                                                    || this.cursor + 1 == 13
                                                    && !this.unlocked[this.cursor - 2]
                                                    || this.cursor < 2
                                                    && !this.unlocked[0]) {
                                                // This branch saves and restores extraValue. The
                                                // subState 17, 13 and 14 branches save frameIndex
                                                // instead.
                                                savedFrame = this.painter.extraValue;
                                                this.painter.setFrame(6226015);
                                                this.painter.paint(g);
                                                this.painter.setFrame(savedFrame);
                                            }

                                            if (this.cursor > 0 && this.cursor + 1 < 13
                                                    && !this.unlocked[this.cursor]
                                                    || this.cursor + 1 == 13
                                                    && !this.unlocked[this.cursor - 1]
                                                    || this.cursor < 2
                                                    && !this.unlocked[1]) {
                                                savedFrame = this.painter.extraValue;
                                                this.painter.setFrame(6291552);
                                                this.painter.paint(g);
                                                this.painter.setFrame(savedFrame);
                                            }

                                            if (this.cursor > 0 && this.cursor + 1 < 13
                                                    && !this.unlocked[this.cursor + 1]
                                                    || this.cursor + 1 == 13
                                                    && !this.unlocked[this.cursor]
                                                    || this.cursor < 2
                                                    && !this.unlocked[2]) {
                                                savedFrame = this.painter.extraValue;
                                                this.painter.setFrame(6357089);
                                                this.painter.paint(g);
                                                this.painter.setFrame(savedFrame);
                                            }
                                            break menuMarkers;
                                        } else if (this.subState == 17) {
                                            savedFrame = this.painter.frameIndex;
                                            // Same three-slot window as subState 18. A slot also
                                            // gets its marker when it is the activeIndex entry, so
                                            // the current choice shows as taken. The frame is
                                            // saved once and restored after all three slots.
                                            if (this.cursor > 0 && this.cursor + 1 < 13
                                                    && (!this.unlocked[this.cursor - 1]
                                                    || this.cursor - 1 == this.activeIndex)
                                                    || this.cursor + 1 == 13
                                                    && (!this.unlocked[this.cursor - 2]
                                                    || this.cursor - 2 == this.activeIndex)
                                                    || this.cursor < 2
                                                    && (!this.unlocked[0]
                                                    || this.activeIndex == 0)) {
                                                this.painter.setFrame(6226015);
                                                this.painter.paint(g);
                                            }

                                            if (this.cursor > 0 && this.cursor + 1 < 13
                                                    && (!this.unlocked[this.cursor]
                                                    || this.cursor == this.activeIndex)
                                                    || this.cursor + 1 == 13
                                                    && (!this.unlocked[this.cursor - 1]
                                                    || this.cursor - 1 == this.activeIndex)
                                                    || this.cursor < 2
                                                    && (!this.unlocked[1]
                                                    || this.activeIndex == 1)) {
                                                this.painter.setFrame(6291552);
                                                this.painter.paint(g);
                                            }

                                            if (this.cursor > 0 && this.cursor + 1 < 13
                                                    && (!this.unlocked[this.cursor + 1]
                                                    || this.cursor + 1 == this.activeIndex)
                                                    || this.cursor + 1 == 13
                                                    && (!this.unlocked[this.cursor]
                                                    || this.cursor == this.activeIndex)
                                                    || this.cursor < 2
                                                    && (!this.unlocked[2]
                                                    || this.activeIndex == 2)) {
                                                this.painter.setFrame(6357089);
                                                this.painter.paint(g);
                                            }

                                            this.painter.setFrame(savedFrame);
                                            break drawPhase;
                                        } else if (this.subState != 13) {
                                            if (this.subState != 14) {
                                                break drawPhase;
                                            }

                                            // cursorLimit is the slot count here. A slot's marker is
                                            // drawn when side0Limit is below that slot's index. With
                                            // cursor 0 and side0Limit 0, slots 1 and 2 are marked and
                                            // slot 0 is not.
                                            savedFrame = this.painter.frameIndex;
                                            if (this.cursor == 0) {
                                                if (this.side0Limit < 1) {
                                                    this.painter.setFrame(6291552);
                                                    this.painter.paint(g);
                                                }

                                                if (this.side0Limit < 2) {
                                                    this.painter.setFrame(6357089);
                                                    this.painter.paint(g);
                                                }
                                            } else if (this.cursor == this.cursorLimit - 1) {
                                                if (this.side0Limit < this.cursorLimit - 1) {
                                                    this.painter.setFrame(6357089);
                                                    this.painter.paint(g);
                                                }

                                                if (this.side0Limit < this.cursorLimit - 2) {
                                                    this.painter.setFrame(6291552);
                                                    this.painter.paint(g);
                                                }

                                                if (this.side0Limit < this.cursorLimit - 3) {
                                                    this.painter.setFrame(6226015);
                                                    this.painter.paint(g);
                                                }
                                            } else {
                                                if (this.side0Limit < this.cursor - 2
                                                        || this.cursor > 2
                                                        && this.side0Limit < 2) {
                                                    this.painter.setFrame(6226015);
                                                    this.painter.paint(g);
                                                }

                                                if (this.side0Limit < this.cursor - 1
                                                        && this.cursor > 1) {
                                                    this.painter.setFrame(6226015);
                                                    this.painter.paint(g);
                                                }

                                                if (this.side0Limit < this.cursor
                                                        || this.cursor < 2
                                                        && this.side0Limit < 1) {
                                                    this.painter.setFrame(6291552);
                                                    this.painter.paint(g);
                                                }

                                                if (this.side0Limit < this.cursor + 1
                                                        || this.cursor < 2
                                                        && this.side0Limit < 2) {
                                                    this.painter.setFrame(6357089);
                                                    this.painter.paint(g);
                                                }
                                            }

                                            this.painter.setFrame(savedFrame);
                                            break drawPhase;
                                        }

                                        // Same slot rules as subState 14, with side1Limit as the
                                        // threshold in place of side0Limit.
                                        savedFrame = this.painter.frameIndex;
                                        if (this.cursor == 0) {
                                            if (this.side1Limit < 1) {
                                                this.painter.setFrame(6291552);
                                                this.painter.paint(g);
                                            }

                                            if (this.side1Limit < 2) {
                                                this.painter.setFrame(6357089);
                                                this.painter.paint(g);
                                            }
                                        } else if (this.cursor == this.cursorLimit - 1) {
                                            if (this.side1Limit < this.cursorLimit - 1) {
                                                this.painter.setFrame(6357089);
                                                this.painter.paint(g);
                                            }

                                            if (this.side1Limit < this.cursorLimit - 2) {
                                                this.painter.setFrame(6291552);
                                                this.painter.paint(g);
                                            }

                                            if (this.side1Limit < this.cursorLimit - 3) {
                                                this.painter.setFrame(6226015);
                                                this.painter.paint(g);
                                            }
                                        } else {
                                            if (this.side1Limit < this.cursor - 2
                                                    || this.cursor > 2
                                                    && this.side1Limit < 2) {
                                                this.painter.setFrame(6226015);
                                                this.painter.paint(g);
                                            }

                                            if (this.side1Limit < this.cursor - 1
                                                    && this.cursor > 1) {
                                                this.painter.setFrame(6226015);
                                                this.painter.paint(g);
                                            }

                                            if (this.side1Limit < this.cursor
                                                    || this.cursor < 2
                                                    && this.side1Limit < 1) {
                                                this.painter.setFrame(6291552);
                                                this.painter.paint(g);
                                            }

                                            if (this.side1Limit < this.cursor + 1
                                                    || this.cursor < 2
                                                    && this.side1Limit < 2) {
                                                this.painter.setFrame(6357089);
                                                this.painter.paint(g);
                                            }
                                        }

                                        this.painter.setFrame(savedFrame);
                                        break drawPhase;
                                    }

                                    break drawPhase;
                                }

                                // This is subState 6. Forcing painter.dirty and clearing the
                                // screen makes the panel draw over a blank background.
                                this.painter.dirty = true;
                                g.setColor(0);
                                g.fillRect(0, 0, this.engine.screenWidth,
                                        this.engine.screenHeight);
                                panel = this.centerPanel;
                                break panelSelected;
                            }

                            if (this.editorMode != 1 && this.editorMode != 2) {
                                if (this.editorMode == 5 || this.editorMode == 6) {
                                    if (this.gridRow >= 0 && this.gridRow < 3) {
                                        // Grid cells are 11 px. hudY is recomputed on every paint
                                        // from screenHeight, for example 208 / 2 - 27 = 77.
                                        // gridRow 2 then puts the cell at y 99. Only rows 0 to 2
                                        // are drawn.
                                        this.hudY = (short) (this.screenHeight / 2 - 27);
                                        this.mainMenuSprite.setAnimation(11);
                                        this.mainMenuSprite.setFrame(this.mainMenuSprite.currentFrame);
                                        this.mainMenuSprite.setPosition(
                                                this.engine.centerX - 44 + 11 * this.gridColumn,
                                                this.hudY + 11 * this.gridRow);
                                        this.mainMenuSprite.paint(g);
                                    }

                                    // Draws nameCopy and then a 4x2 white bar one pixel past the
                                    // drawn text's width, 4 px below the text's y. It appears only
                                    // when nameReturnMode is 0 or 3.
                                    if (this.nameReturnMode == 0 || this.nameReturnMode == 3) {
                                        this.smallFont.draw(g, this.nameCopy,
                                                this.screenWidth / 2 - 36,
                                                this.screenHeight / 2 - 54);
                                        g.setColor(16777215);
                                        g.fillRect(
                                                this.screenWidth / 2 - 36 + 1
                                                        + this.smallFont.textWidth(this.nameCopy),
                                                this.screenHeight / 2 - 54 + 4, 4, 2);
                                    }
                                }

                                break drawPhase;
                            }

                            if (this.editedFighter != null
                                    && this.editedFighter.getSprite() != null
                                    && this.previewVisible) {
                                // x is the midpoint between centerX and the right edge. With
                                // centerX 120 and width 240 it is 180, three quarters of the way
                                // across. The sprite is drawn only while previewVisible is set.
                                this.editedFighter.getSprite()
                                        .setPosition((this.engine.centerX
                                                        + this.engine.screenWidth) / 2,
                                                this.engine.centerY + 20);
                                this.editedFighter.getSprite().setTransform(javax.microedition.lcdui.game.Sprite.TRANS_NONE);
                                this.editedFighter.getSprite().paint(g);
                            }

                            int margin = 3;
                            int scrollLimit = 0;
                            int selected = 0;
                            if (this.editorMode == 1) {
                                scrollLimit = 9 - (6 - margin) - 2;
                                // selected is clamped to the list length, 9 or 15, so it can equal
                                // the length but not go past it.
                                selected = Math.min(this.cursor, 9);
                            } else if (this.editorMode == 2) {
                                scrollLimit = 15 - (6 - margin) - 2;
                                selected = Math.min(this.cursor, 15);
                            }

                            int offset = this.cursor;
                            // Keeps the selection three rows (margin) from the top of the six-row
                            // window while the list can still scroll. With editorMode 1 the list
                            // has 9 entries and scrollLimit is 9 - 3 - 2 = 4. At cursor 4, offset
                            // is 4 - (4 - 3) = 3, so the rows show entries 1 to 6. Below cursor 3,
                            // offset is the cursor itself and row 0 is entry 0.
                            if (selected < margin || this.cursor >= scrollLimit) {
                                if (selected >= scrollLimit) {
                                    offset = selected - (scrollLimit - margin);
                                }
                            } else {
                                offset = margin;
                            }

                            int savedFrame = this.painter.frameIndex;

                            for (int row = 0; row < 6; ++row) {
                                int frame = -1;
                                // The entry index for a row is selected - offset + row. The marker
                                // frame depends only on the row's position on screen, not on the
                                // entry, so each of the six rows has its own frame.
                                if (!this.isChoiceAllowed((byte) (selected - offset + row))) {
                                    if (row == 0) {
                                        frame = 1703962;
                                    } else if (row == 1) {
                                        frame = 1769499;
                                    } else if (row == 2) {
                                        frame = 1835036;
                                    } else if (row == 3) {
                                        frame = 1900573;
                                    } else if (row == 4) {
                                        frame = 1966110;
                                    } else if (row == 5) {
                                        frame = 2031647;
                                    }

                                    if (frame != -1) {
                                        this.painter.setFrame(frame);
                                        this.painter.paint(g);
                                    }
                                }
                            }

                            this.painter.setFrame(savedFrame);
                            break drawPhase;
                        }

                        panel.paint(g);
                    }
                } else {
                    if (this.currentPhase == 3) {
                        // Sets engine.phase to 3 before drawLoading, which suggests the loader
                        // screen draws according to that field.
                        this.engine.phase = 3;
                        this.engine.drawLoading(g);
                        g.setColor(16777215);
                    }

                    if (this.currentPhase == 0 && !this.matchPaused && this.subState != 0) {
                        if (this.subState == 1) {
                            // Draw order matters: the scene first, then the frame bands over it,
                            // then the board on top. drawFrame leaves the clip 22 px taller, and
                            // the board paints with that clip.
                            this.render(g);
                            this.drawFrame(g);
                            this.boardController.paintFrame(g);
                        } else if (this.subState == 2) {
                            // The clip is widened 50 px below the screen only for render, then put
                            // back. Later fills and the painter stay within the screen.
                            g.setClip(0, 0, this.screenWidth, this.screenHeight + 50);
                            this.render(g);
                            g.setClip(0, 0, this.screenWidth, this.screenHeight);
                            // painter.dirty is forced so the painter redraws over the band that
                            // was just blacked out. The fill starts at two thirds of the screen
                            // height, for example 208 * 2 / 3 = 138. Its oversized height is cut
                            // off by the clip.
                            this.painter.dirty = true;
                            g.setColor(0);
                            g.fillRect(0, this.screenHeight * 2 / 3, this.screenWidth,
                                    this.screenHeight);
                            this.painter.paint(g);
                        }
                    }

                }

                // The collection happens once per dirty flag. The flag is cleared first so the
                // next paint does not collect again.
                if (this.dirty) {
                    this.dirty = false;
                    System.gc();
                }

            }
        }
    }

    public void drawFrame(Graphics g) {
        // Redraws the top 33 px band and the bottom band only when the painter is marked dirty.
        if (this.painter.dirty) {
            g.setColor(0);
            // The clip extends 22 px past screenHeight. The bottom band starts 26 px above the
            // bottom and is 48 px high, so it ends exactly at that clip edge (26 + 22 = 48). The
            // widened clip is still in force when this method returns.
            g.setClip(0, 0, this.screenWidth, this.screenHeight + 22);
            g.fillRect(0, 0, this.screenWidth, 33);
            g.fillRect(0, this.screenHeight - 26, this.screenWidth, 48);
            this.painter.paint(g);
        }
    }

    /**
     * moveTable and moveEntry are static, so every instance shares one move table and
     * initMoveTable on any instance replaces it for all. drawOrder is per instance and only arrangeOrder writes it.
     */

    /**
     * Builds a fresh array each call, so a Move reference taken from an earlier table keeps its
     * old values. The blocks below run out of index order (9 before 8, 16 before 11, and so on).
     * Each block writes its own object, so the order changes nothing except where moveEntry
     * ends up. Index 14 has no block and keeps only what the loop and the Move constructor give
     * it.
     */
    public void initMoveTable() {
        moveTable = new Move[MOVE_COUNT];

        for (int i = 0; i < moveTable.length; i++)
        {
            moveTable[i] = new Move();

            // These six fields are reset on every slot whatever Move starts them at. No block
            // below sets tick or delay, so both are 0 on every entry. Slots whose block skips
            // offsetX, offsetY, knockback or knockbackY keep 0 here, as moveTable[2], moveTable[13] and
            // moveTable[25] do for offsets.
            moveTable[i].offsetX   = 0;
            moveTable[i].offsetY   = 0;
            moveTable[i].tick      = 0;
            moveTable[i].knockback = 0;
            moveTable[i].knockbackY  = 0;
            moveTable[i].delay     = 0;
        }

        // A field a block leaves out is not inherited from the previous block, because
        // moveEntry now points at a different object. For example, moveTable[0] sets hitEffect but
        // moveTable[1] does not, so moveTable[1] keeps the value it was constructed with.
        moveEntry = moveTable[0];
        moveEntry.type         = 7;
        moveEntry.reach          = 1;
        moveEntry.damage       = 20;
        moveEntry.stunChance     = 0;
        moveEntry.knockdownChance        = 0;
        moveEntry.points         = 5;
        moveEntry.hitsEvading     = 0;
        moveEntry.appliesEffect     = true;
        moveEntry.hitEffect      = 0;
        moveEntry.firstStrikeFrame         = 2;
        moveEntry.lastStrikeFrame     = 3;
        moveEntry.animation   = 24;
        moveEntry.targetAnimation     = 7;
        moveEntry.cancelable   = false;
        moveEntry.hitFrame         = 1;

        moveEntry = moveTable[1];
        moveEntry.type         = 7;
        moveEntry.reach          = 2;
        moveEntry.damage       = 30;
        moveEntry.stunChance     = 0;
        moveEntry.knockdownChance        = 10;
        moveEntry.points         = 5;
        moveEntry.hitsEvading     = 0;
        moveEntry.appliesEffect     = false;
        moveEntry.firstStrikeFrame         = 0;
        moveEntry.lastStrikeFrame     = 5;
        moveEntry.animation   = 192;
        moveEntry.targetAnimation     = 193;
        moveEntry.cancelable   = false;
        moveEntry.hitFrame         = 1;

        moveEntry = moveTable[2];
        moveEntry.type         = 6;
        moveEntry.reach          = 1;
        moveEntry.damage       = 30;
        moveEntry.stunChance     = 15;
        moveEntry.knockdownChance        = 75;
        moveEntry.points         = 15;
        moveEntry.hitsEvading     = -1;
        moveEntry.appliesEffect     = false;
        moveEntry.animation   = 7;
        moveEntry.targetAnimation     = 7;

        moveEntry = moveTable[3];
        moveEntry.type          = 3;
        moveEntry.reach           = 1;
        moveEntry.damage        = 30;
        moveEntry.stunChance      = 25;
        moveEntry.knockdownChance         = 0;
        moveEntry.points          = 5;
        moveEntry.hitsEvading      = -1;
        moveEntry.appliesEffect      = false;
        // firstStrikeFrame and lastStrikeFrame are assigned twice in this block. The later pair
        // wins, so this entry ends with firstStrikeFrame 1 and lastStrikeFrame 2.
        moveEntry.firstStrikeFrame          = 3;
        moveEntry.lastStrikeFrame      = 5;
        moveEntry.firstStrikeFrame          = 1;
        moveEntry.lastStrikeFrame      = 2;
        moveEntry.animation    = 69;
        moveEntry.targetAnimation      = 67;
        moveEntry.invincible    = true;

        moveEntry = moveTable[4];
        moveEntry.type          = 3;
        moveEntry.reach           = 1;
        moveEntry.damage        = 40;
        moveEntry.stunChance      = 25;
        moveEntry.knockdownChance         = 0;
        moveEntry.points          = 10;
        moveEntry.hitsEvading      = -1;
        moveEntry.appliesEffect      = false;
        // firstStrikeFrame, lastStrikeFrame and hitFrame are each reassigned further down. The entry
        // ends with 2, 3 and 2, and the values on these first lines have no effect.
        moveEntry.firstStrikeFrame          = 4;
        moveEntry.lastStrikeFrame      = 5;
        moveEntry.animation    = 66;
        moveEntry.targetAnimation      = 67;
        moveEntry.offsetX       = 19;
        moveEntry.offsetY       = 9;
        moveEntry.hitFrame          = 4;
        moveEntry.firstStrikeFrame          = 2;
        moveEntry.lastStrikeFrame      = 3;
        moveEntry.hitFrame          = 2;

        moveEntry = moveTable[5];
        moveEntry.type        = 5;
        moveEntry.reach         = 0;
        moveEntry.damage      = 20;
        moveEntry.stunChance    = 0;
        moveEntry.knockdownChance       = 0;
        moveEntry.points        = 10;
        moveEntry.hitsEvading    = -1;
        moveEntry.appliesEffect    = false;
        moveEntry.cancelable  = true;
        moveEntry.animation  = 31;
        moveEntry.targetAnimation    = 30;
        moveEntry.invincible  = true;

        moveEntry = moveTable[6];
        moveEntry.type        = 5;
        moveEntry.reach         = 0;
        moveEntry.damage      = 100;
        moveEntry.stunChance    = 75;
        moveEntry.knockdownChance       = 100;
        moveEntry.points        = 50;
        moveEntry.hitsEvading    = -1;
        moveEntry.appliesEffect    = true;
        moveEntry.hitEffect     = 5;
        moveEntry.counterable = true;
        moveEntry.animation  = 0;
        moveEntry.targetAnimation    = 0;
        moveEntry.invincible  = true;
        moveEntry.cancelable  = true;
        moveEntry.hitFrame        = 4;
        moveEntry.knockback   = 1;
        moveEntry.knockbackY    = -5;

        // moveTable[17] repeats this hitFrame, offset and knockback set (8, 15, 2, 8, 7) but differs in
        // reach and damage. The two are separate objects, so editing one leaves the other unchanged.
        moveEntry = moveTable[7];
        moveEntry.type        = 5;
        moveEntry.reach         = 0;
        moveEntry.damage      = 100;
        moveEntry.stunChance    = 75;
        moveEntry.knockdownChance       = 0;
        moveEntry.points        = 50;
        moveEntry.hitsEvading    = -1;
        moveEntry.appliesEffect    = true;
        moveEntry.hitEffect     = 5;
        moveEntry.counterable = true;
        moveEntry.animation  = 0;
        moveEntry.targetAnimation    = 0;
        moveEntry.invincible  = true;
        moveEntry.cancelable  = true;
        moveEntry.hitFrame        = 8;
        moveEntry.offsetX     = 15;
        moveEntry.offsetY     = 2;
        moveEntry.knockback   = 8;
        moveEntry.knockbackY    = 7;

        moveEntry = moveTable[9];
        moveEntry.type        = 5;
        moveEntry.reach         = 0;
        moveEntry.damage      = 100;
        moveEntry.stunChance    = 75;
        moveEntry.knockdownChance       = 0;
        moveEntry.points        = 50;
        moveEntry.hitsEvading    = -1;
        moveEntry.appliesEffect    = true;
        moveEntry.hitEffect     = 5;
        moveEntry.counterable = true;
        moveEntry.animation  = 0;
        moveEntry.targetAnimation    = 0;
        moveEntry.invincible  = true;
        moveEntry.hitFrame        = 4;
        moveEntry.offsetX     = -7;
        moveEntry.offsetY     = 1;
        moveEntry.knockback   = -100;
        moveEntry.knockbackY    = 9;

        // moveTable[23] repeats this hitFrame, offset and knockback set (7, -8, 1, -13, 0). As with 7 and
        // 17, each copy has to be edited on its own.
        moveEntry = moveTable[8];
        moveEntry.type        = 5;
        moveEntry.reach         = 0;
        moveEntry.damage      = 100;
        moveEntry.stunChance    = 75;
        moveEntry.knockdownChance       = 100;
        moveEntry.points        = 50;
        moveEntry.hitsEvading    = -1;
        moveEntry.appliesEffect    = true;
        moveEntry.hitEffect     = 5;
        moveEntry.animation  = 0;
        moveEntry.targetAnimation    = 0;
        moveEntry.invincible  = true;
        moveEntry.counterable = true;
        moveEntry.hitFrame        = 7;
        moveEntry.offsetX     = -8;
        moveEntry.offsetY     = 1;
        moveEntry.knockback   = -13;
        moveEntry.knockbackY    = 0;
        moveEntry.cancelable  = true;

        moveEntry = moveTable[16];
        moveEntry.type        = 4;
        moveEntry.reach         = 0;
        moveEntry.damage      = 50;
        moveEntry.stunChance    = -1;
        moveEntry.knockdownChance       = -1;
        moveEntry.points        = 25;
        moveEntry.hitsEvading    = -1;
        moveEntry.appliesEffect    = true;
        moveEntry.hitEffect     = 6;
        moveEntry.hitFrame        = 1;
        moveEntry.animation  = 0;
        moveEntry.targetAnimation    = 0;
        moveEntry.invincible  = true;
        moveEntry.cancelable  = true;

        moveEntry = moveTable[11];
        moveEntry.type        = 4;
        moveEntry.reach         = 2;
        moveEntry.damage      = 75;
        moveEntry.stunChance    = 75;
        moveEntry.knockdownChance       = 100;
        moveEntry.points        = 20;
        moveEntry.hitsEvading    = -1;
        moveEntry.appliesEffect    = true;
        moveEntry.hitEffect     = -1;
        moveEntry.firstStrikeFrame        = 2;
        moveEntry.lastStrikeFrame    = 3;
        moveEntry.hitFrame        = 1;
        // hitFrame is written twice with the same value, so it ends at 1.
        moveEntry.hitFrame        = 1;
        moveEntry.animation  = 23;
        moveEntry.targetAnimation    = 7;

        moveEntry = moveTable[13];
        moveEntry.type        = 2;
        moveEntry.reach         = -1;
        moveEntry.damage      = 75;
        moveEntry.stunChance    = 50;
        moveEntry.knockdownChance       = 100;
        moveEntry.points        = 20;
        moveEntry.hitsEvading    = -1;
        moveEntry.appliesEffect    = true;
        moveEntry.hitEffect     = -1;
        moveEntry.animation  = 143;
        moveEntry.targetAnimation    = 67;

        moveEntry = moveTable[20];
        moveEntry.type        = 7;
        moveEntry.reach         = 1;
        moveEntry.damage      = 200;
        moveEntry.stunChance    = 100;
        moveEntry.knockdownChance       = 0;
        moveEntry.points        = 0;
        moveEntry.hitsEvading    = -1;
        moveEntry.appliesEffect    = true;
        moveEntry.hitEffect     = 5;
        moveEntry.counterable = true;
        moveEntry.shakesScreen      = true;
        moveEntry.animation  = 91;
        moveEntry.targetAnimation    = 90;
        moveEntry.invincible  = true;
        // hitFrame is reassigned after cancelable, so this entry ends with hitFrame 2, not 5.
        moveEntry.hitFrame        = 5;
        moveEntry.cancelable  = true;
        moveEntry.hitFrame        = 2;
        moveEntry.offsetX     = -11;
        moveEntry.offsetY     = 1;
        moveEntry.knockback   = 20;
        moveEntry.knockbackY    = -1;

        moveEntry = moveTable[24];
        moveEntry.type        = 5;
        moveEntry.reach         = 1;
        moveEntry.damage      = 200;
        moveEntry.stunChance    = 100;
        moveEntry.knockdownChance       = 0;
        moveEntry.points        = 0;
        moveEntry.hitsEvading    = -1;
        moveEntry.appliesEffect    = true;
        moveEntry.hitEffect     = 5;
        moveEntry.counterable = true;
        moveEntry.shakesScreen      = true;
        moveEntry.animation  = 91;
        moveEntry.targetAnimation    = 90;
        moveEntry.invincible  = true;
        moveEntry.cancelable  = true;
        moveEntry.hitFrame        = 10;
        moveEntry.offsetX     = -33;
        moveEntry.offsetY     = 1;
        moveEntry.knockback   = -18;
        moveEntry.knockbackY    = 3;

        moveEntry = moveTable[22];
        moveEntry.type        = 7;
        moveEntry.reach         = 1;
        moveEntry.damage      = 200;
        moveEntry.stunChance    = 100;
        moveEntry.knockdownChance       = 0;
        moveEntry.points        = 0;
        moveEntry.hitsEvading    = -1;
        moveEntry.appliesEffect    = true;
        moveEntry.hitEffect     = 5;
        moveEntry.counterable = true;
        moveEntry.shakesScreen      = true;
        moveEntry.animation  = 183;
        moveEntry.targetAnimation    = 183;
        moveEntry.invincible  = true;
        moveEntry.cancelable  = true;
        moveEntry.hitFrame        = 3;
        moveEntry.offsetX     = 80;
        moveEntry.offsetY     = 0;
        moveEntry.knockback   = 25;
        moveEntry.knockbackY    = 1;

        moveEntry = moveTable[19];
        moveEntry.type        = 5;
        moveEntry.reach         = 1;
        moveEntry.damage      = 200;
        moveEntry.stunChance    = 100;
        moveEntry.knockdownChance       = 0;
        moveEntry.points        = 0;
        moveEntry.hitsEvading    = -1;
        moveEntry.appliesEffect    = true;
        moveEntry.hitEffect     = 5;
        moveEntry.counterable = true;
        moveEntry.shakesScreen      = true;
        moveEntry.animation  = 183;
        moveEntry.targetAnimation    = 183;
        moveEntry.invincible  = true;
        moveEntry.cancelable  = true;
        moveEntry.hitFrame        = 6;
        moveEntry.offsetX     = 16;
        moveEntry.offsetY     = 2;
        moveEntry.knockback   = 23;
        moveEntry.knockbackY    = 3;

        moveEntry = moveTable[26];
        moveEntry.type        = 5;
        moveEntry.reach         = 1;
        moveEntry.damage      = 200;
        moveEntry.stunChance    = 100;
        moveEntry.knockdownChance       = 0;
        moveEntry.points        = 0;
        moveEntry.hitsEvading    = -1;
        moveEntry.appliesEffect    = true;
        moveEntry.hitEffect     = 5;
        moveEntry.counterable = true;
        moveEntry.shakesScreen      = true;
        moveEntry.animation  = 183;
        moveEntry.targetAnimation    = 183;
        moveEntry.invincible  = true;
        moveEntry.cancelable  = true;
        moveEntry.hitFrame        = 10;
        moveEntry.offsetX     = -18;
        moveEntry.knockback   = -18;
        moveEntry.knockbackY    = 2;

        moveEntry = moveTable[18];
        moveEntry.type        = 5;
        moveEntry.reach         = 1;
        moveEntry.damage      = 200;
        moveEntry.stunChance    = 100;
        moveEntry.knockdownChance       = 0;
        moveEntry.points        = 0;
        moveEntry.hitsEvading    = -1;
        moveEntry.appliesEffect    = true;
        moveEntry.hitEffect     = 5;
        moveEntry.counterable = true;
        moveEntry.shakesScreen      = true;
        moveEntry.animation  = 183;
        moveEntry.targetAnimation    = 183;
        moveEntry.invincible  = true;
        moveEntry.cancelable  = true;
        moveEntry.hitFrame        = 10;
        moveEntry.offsetX     = 43;
        moveEntry.offsetY     = 9;
        moveEntry.knockback   = 28;
        moveEntry.knockbackY    = 1;

        moveEntry = moveTable[25];
        moveEntry.type        = 5;
        moveEntry.reach         = 1;
        moveEntry.damage      = 200;
        moveEntry.stunChance    = 100;
        moveEntry.knockdownChance       = 0;
        moveEntry.points        = 0;
        moveEntry.hitsEvading    = -1;
        moveEntry.appliesEffect    = true;
        moveEntry.hitEffect     = 5;
        moveEntry.counterable = true;
        moveEntry.shakesScreen      = true;
        moveEntry.animation  = 183;
        moveEntry.targetAnimation    = 183;
        moveEntry.invincible  = true;
        moveEntry.cancelable  = true;
        moveEntry.hitFrame        = 7;
        moveEntry.knockback   = 14;
        moveEntry.knockbackY    = 1;

        moveEntry = moveTable[21];
        moveEntry.type        = 5;
        moveEntry.reach         = 1;
        moveEntry.damage      = 200;
        moveEntry.stunChance    = 100;
        moveEntry.knockdownChance       = 0;
        moveEntry.points        = 0;
        moveEntry.hitsEvading    = -1;
        moveEntry.appliesEffect    = true;
        moveEntry.hitEffect     = 5;
        moveEntry.counterable = true;
        moveEntry.shakesScreen      = true;
        moveEntry.animation  = 183;
        moveEntry.targetAnimation    = 183;
        moveEntry.invincible  = true;
        moveEntry.cancelable  = true;
        moveEntry.hitFrame        = 4;
        moveEntry.offsetX     = 70;
        moveEntry.offsetY     = 9;
        moveEntry.knockback   = -33;
        moveEntry.knockbackY    = 5;

        moveEntry = moveTable[27];
        moveEntry.type        = 5;
        moveEntry.reach         = 1;
        moveEntry.damage      = 200;
        moveEntry.stunChance    = 100;
        moveEntry.knockdownChance       = 0;
        moveEntry.points        = 0;
        moveEntry.hitsEvading    = -1;
        moveEntry.appliesEffect    = true;
        moveEntry.hitEffect     = 5;
        moveEntry.counterable = true;
        moveEntry.shakesScreen      = true;
        moveEntry.animation  = 183;
        moveEntry.targetAnimation    = 183;
        moveEntry.invincible  = true;
        moveEntry.cancelable  = true;
        moveEntry.hitFrame        = 5;
        moveEntry.offsetX     = 25;
        moveEntry.knockback   = -36;
        moveEntry.knockbackY    = -1;

        moveEntry = moveTable[28];
        moveEntry.type        = 5;
        moveEntry.reach         = 1;
        moveEntry.damage      = 200;
        moveEntry.stunChance    = 100;
        moveEntry.knockdownChance       = 0;
        moveEntry.points        = 0;
        moveEntry.hitsEvading    = -1;
        moveEntry.appliesEffect    = true;
        moveEntry.hitEffect     = 5;
        moveEntry.counterable = true;
        moveEntry.shakesScreen      = true;
        moveEntry.animation  = 183;
        moveEntry.targetAnimation    = 183;
        moveEntry.invincible  = true;
        moveEntry.cancelable  = true;
        moveEntry.hitFrame        = 6;
        moveEntry.offsetX     = 9;
        moveEntry.offsetY     = -4;
        moveEntry.knockback   = -4;
        moveEntry.knockbackY    = -2;

        moveEntry = moveTable[17];
        moveEntry.type        = 5;
        moveEntry.reach         = 1;
        moveEntry.damage      = 200;
        moveEntry.stunChance    = 100;
        moveEntry.knockdownChance       = 0;
        moveEntry.points        = 0;
        moveEntry.hitsEvading    = -1;
        moveEntry.appliesEffect    = true;
        moveEntry.hitEffect     = 5;
        moveEntry.counterable = true;
        moveEntry.shakesScreen      = true;
        moveEntry.animation  = 183;
        moveEntry.targetAnimation    = 183;
        moveEntry.invincible  = true;
        moveEntry.cancelable  = true;
        moveEntry.hitFrame        = 8;
        moveEntry.offsetX     = 15;
        moveEntry.offsetY     = 2;
        moveEntry.knockback   = 8;
        moveEntry.knockbackY    = 7;

        moveEntry = moveTable[23];
        moveEntry.type        = 5;
        moveEntry.reach         = 1;
        moveEntry.damage      = 200;
        moveEntry.stunChance    = 100;
        moveEntry.knockdownChance       = 0;
        moveEntry.points        = 0;
        moveEntry.hitsEvading    = -1;
        moveEntry.appliesEffect    = true;
        moveEntry.hitEffect     = 5;
        moveEntry.counterable = true;
        moveEntry.shakesScreen      = true;
        moveEntry.animation  = 183;
        moveEntry.targetAnimation    = 183;
        moveEntry.invincible  = true;
        moveEntry.cancelable  = true;
        moveEntry.hitFrame        = 7;
        moveEntry.offsetX     = -8;
        moveEntry.offsetY     = 1;
        moveEntry.knockback   = -13;
        moveEntry.knockbackY    = 0;

        moveEntry = moveTable[12];
        moveEntry.type        = 4;
        moveEntry.reach         = 2;
        moveEntry.damage      = 75;
        moveEntry.stunChance    = 75;
        moveEntry.knockdownChance       = 100;
        moveEntry.points        = 20;
        moveEntry.hitsEvading    = -1;
        moveEntry.appliesEffect    = true;
        moveEntry.hitEffect     = -1;
        moveEntry.counterable = true;
        moveEntry.animation  = 150;
        moveEntry.targetAnimation    = 7;

        moveEntry = moveTable[10];
        moveEntry.type        = 4;
        moveEntry.reach         = 1;
        moveEntry.damage      = 75;
        moveEntry.stunChance    = 75;
        moveEntry.knockdownChance       = 100;
        moveEntry.points        = 20;
        moveEntry.hitsEvading    = -1;
        moveEntry.appliesEffect    = true;
        moveEntry.hitEffect     = -1;
        moveEntry.counterable = true;
        moveEntry.animation  = 182;
        moveEntry.targetAnimation    = 7;
        moveEntry.offsetX     = 19;

        moveEntry = moveTable[15];
        moveEntry.type       = 0;
        moveEntry.reach        = 1;
        moveEntry.damage     = 50;
        moveEntry.stunChance   = 5;
        moveEntry.knockdownChance      = 50;
        moveEntry.points       = 5;
        moveEntry.hitsEvading   = -1;
        moveEntry.appliesEffect   = false;
        moveEntry.hitFrame       = 2;
        moveEntry.animation = 0;
        moveEntry.targetAnimation   = 7;

        // This is the last block run, which is why moveEntry still points here when initMoveTable
        // returns.
        moveEntry = moveTable[29];
        moveEntry.type       = 5;
        moveEntry.reach        = 1;
        moveEntry.damage     = 0;
        moveEntry.stunChance   = 0;
        moveEntry.knockdownChance      = 0;
        moveEntry.points       = 0;
        moveEntry.hitsEvading   = -1;
        moveEntry.appliesEffect   = false;
        moveEntry.invincible = true;
        moveEntry.animation = 0;
        moveEntry.targetAnimation   = 0;
    }

    public void render(Graphics g) {
        paintScene(g);
    }

    // Chooses the layer draw order and each fighter's slot from inRing and position[1] (y)
    public void arrangeOrder(Fighter p, Fighter e) {
        // When both fighters are in the ring, neither slot is assigned. Both keep whatever an
        // earlier call or other code left in them.
        if ( p.inRing && e.inRing ) {
            drawOrder[0] = 0;
            drawOrder[1] = 1;
            drawOrder[2] = 2;
            drawOrder[3] = 3;
            drawOrder[4] = 5;
            drawOrder[5] = 4;
        } else if (p.inRing && !e.inRing ) {
            // A fighter outside the ring in state 4 always gets slot 2, whichever side it is on.
            // The mirrored branch for p does the same.
            if ( e.state == 4 ) {
                p.slot = 3;
                e.slot = 2;
                drawOrder[0] = 0;
                drawOrder[1] = 2;
                drawOrder[2] = 1;
                drawOrder[3] = 3;
                drawOrder[4] = 4;
                drawOrder[5] = 5;
            } else if ( e.state == 3 ) {
                // In the state 3 branches, the fighter with the smaller y takes slot 2, and
                // drawOrder stays 0 to 5 in order either way. Here the test is strict, so on equal
                // y, e takes slot 3 and p takes slot 2.
                if ( e.position[1] < p.position[1] ) {
                    e.slot = 2;
                    p.slot = 3;
                    drawOrder[0] = 0;
                    drawOrder[1] = 1;
                    drawOrder[2] = 2;
                    drawOrder[3] = 3;
                    drawOrder[4] = 4;
                    drawOrder[5] = 5;
                } else {
                    e.slot = 3;
                    p.slot = 2;
                    drawOrder[0] = 0;
                    drawOrder[1] = 1;
                    drawOrder[2] = 2;
                    drawOrder[3] = 3;
                    drawOrder[4] = 4;
                    drawOrder[5] = 5;
                }
            } else {
                // The 92 cut on y is repeated for p, e and both fighters outside. Change all
                // four comparisons together, or mirrored situations will layer differently. At 92
                // or more the fighter outside takes slot 3 and drawOrder swaps entries 3 and 4.
                if (e.position[1] >= 92) {
                    p.slot = 2;
                    e.slot = 3;
                    drawOrder[0] = 0;
                    drawOrder[1] = 1;
                    drawOrder[2] = 2;
                    drawOrder[3] = 4;
                    drawOrder[4] = 3;
                    drawOrder[5] = 5;
                } else {
                    p.slot = 3;
                    e.slot = 2;
                    drawOrder[0] = 0;
                    drawOrder[1] = 2;
                    drawOrder[2] = 1;
                    drawOrder[3] = 3;
                    drawOrder[4] = 5;
                    drawOrder[5] = 4;
                }
            }
        } else if (!p.inRing && e.inRing ) {
            // This mirrors the branch above with p outside the ring. The slot rules match,
            // but the drawOrder for p outside below 92 differs from the e case (2, 0, 1, 3, 5, 4
            // against 0, 2, 1, 3, 5, 4).
            if ( p.state == 4 ) {
                p.slot = 2;
                e.slot = 3;
                drawOrder[0] = 0;
                drawOrder[1] = 2;
                drawOrder[2] = 1;
                drawOrder[3] = 3;
                drawOrder[4] = 4;
                drawOrder[5] = 5;
            } else if ( p.state == 3 ) {
                // The test here is non-strict, so on equal y, p again takes slot 2. A tie
                // gives p slot 2 in both mirrored state 3 branches.
                if ( p.position[1] <= e.position[1] ) {
                    p.slot = 2;
                    e.slot = 3;
                    drawOrder[0] = 0;
                    drawOrder[1] = 1;
                    drawOrder[2] = 2;
                    drawOrder[3] = 3;
                    drawOrder[4] = 4;
                    drawOrder[5] = 5;
                } else {
                    p.slot = 3;
                    e.slot = 2;
                    drawOrder[0] = 0;
                    drawOrder[1] = 1;
                    drawOrder[2] = 2;
                    drawOrder[3] = 3;
                    drawOrder[4] = 4;
                    drawOrder[5] = 5;
                }
            } else {
                if ( p.position[1] >= 92 ) {
                    p.slot = 3;
                    e.slot = 2;
                    drawOrder[0] = 0;
                    drawOrder[1] = 1;
                    drawOrder[2] = 2;
                    drawOrder[3] = 4;
                    drawOrder[4] = 3;
                    drawOrder[5] = 5;
                } else {
                    p.slot = 2;
                    e.slot = 3;
                    drawOrder[0] = 2;
                    drawOrder[1] = 0;
                    drawOrder[2] = 1;
                    drawOrder[3] = 3;
                    drawOrder[4] = 5;
                    drawOrder[5] = 4;
                }
            }
        } else {
            // When both are outside the ring, slots are not assigned and only drawOrder changes. The
            // layout depends only on how many of the two have y of 92 or more, not on state.
            boolean pNear = false;
            if (p.position[1] >= 92) {
                pNear = true;
            }
            boolean eNear = false;
            if ( e.position[1] >= 92) {
                eNear = true;
            }
            if ((pNear) && (eNear)) {
                drawOrder[0] = 0;
                drawOrder[1] = 1;
                drawOrder[2] = 4;
                drawOrder[3] = 2;
                drawOrder[4] = 3;
                drawOrder[5] = 5;
            } else if ((!pNear) && (!eNear)) {
                drawOrder[0] = 2;
                drawOrder[1] = 3;
                drawOrder[2] = 5;
                drawOrder[3] = 0;
                drawOrder[4] = 1;
                drawOrder[5] = 4;
            } else {
                drawOrder[0] = 2;
                drawOrder[1] = 0;
                drawOrder[2] = 1;
                drawOrder[3] = 4;
                drawOrder[4] = 3;
                drawOrder[5] = 5;
            }
        }
    }

	/**
	 * Draws one piece after re-centring its stored position. States 6, 5 and 16 are drawn as
	 * stacked frames of the same piece through animateHits instead of through draw.
	 */
	public boolean drawFighter(byte index, Graphics g) {
		Fighter fighter = fighters[index];
		fighter.setPosition(centeredX(fighter.position[0]), centeredY(fighter.position[1]));
		if (fighter.state == 6) {
			hitTargets[0] = fighter;
			hitTargets[1] = fighter;
			hitTargets[2] = fighter;
			animationIds[0] = 22;
			animationIds[1] = 20;
			animationIds[2] = 17;
			animateHits(animationIds, hitTargets, 3, g);
		} else if (fighter.state == 5) {
			hitTargets[0] = fighter;
			hitTargets[1] = fighter;
			hitTargets[2] = fighter;
			animationIds[0] = 21;
			animationIds[1] = 19;
			animationIds[2] = 18;
			animateHits(animationIds, hitTargets, 3, g);
		} else if (fighter.state == 16) {
			hitTargets[0] = fighter;
			hitTargets[1] = fighter;
			animationIds[0] = 56;
			animationIds[1] = 55;
			animateHits(animationIds, hitTargets, 2, g);
		} else {
			// An opponent in state 35, 13 or 11 is turned to match this piece's facing, but only
			// while this piece's currentMoveData exists and has appliesEffect set.
			if (fighter.currentMoveData != null && fighter.currentMoveData.appliesEffect && (fighters[fighter.opponent].state == 35 || fighters[fighter.opponent].state == 13 || fighters[fighter.opponent].state == 11)) {
				(fighters[fighter.opponent]).setFacing(fighter.facing);
			}

			fighter.draw(g);

			if (fighter.stunned) {
				int savedAnimation = (int) fighter.animationId;
				int savedFrame = fighter.getAnimator().getFrame();
				int secondsLeft;
				short savedX;
				short savedY;
				fighter.playAnimation(43L);
				// Whole seconds remaining. For example, stunDuration 10000 with 3500 ms elapsed
				// gives 10 - 3 = 7 markers.
				secondsLeft = (int) (((int) (fighter.stunDuration / 1000L)) - (System.currentTimeMillis() - fighter.stunStart) / 1000L);
				savedX = (short) fighter.getAnimator().screenX;
				savedY = (short) fighter.getAnimator().screenY;
				if (fighter.knockedDown) {
					fighter.setPosition(centeredX((short) (fighter.position[0] - 36 * fighter.facing)), centeredY((short) (fighter.position[1] + 47)));
				}
				// one marker frame per remaining second
				for (int iteration = 0; iteration < secondsLeft; iteration++) {
					fighter.setAnimated(false);
					// The loop only runs when secondsLeft is at least 1, so the division never
					// sees zero. With 7 seconds left the step is 12/7 = 1. Above 12 seconds the
					// step becomes 0, so every marker shares one frame.
					fighter.setFrame((short) (byte) ((iteration * (12 / secondsLeft) + matchFrames) % 14));
					fighter.draw(g);
				}
				// Uses the screen position that was captured before the markers were drawn.
				if (fighter.knockedDown) {
					fighter.setPosition(centeredX(savedX), centeredY(savedY));
				}
				// Restores the animation and frame that were read before the markers changed the
				// piece.
				fighter.playAnimation(savedAnimation);
				fighter.setFrame((short) (byte) savedFrame);
			}

		}

		return true;
	}

	/**
	 * count must not exceed the length of either array. sharedFrame is static, so every canvas
	 * shares it and each call advances it by one.
	 */
	public void animateHits(int[] animationIds, Fighter[] fighters, int count, Graphics g) {
		if (animationIds == null || fighters == null) {
			return;
		}
		for (int i = 0; i < count; i++) {
			fighters[i].playAnimation(animationIds[i]);
			fighters[i].setFrame((short) sharedFrame);
			fighters[i].setAnimated(false);
			fighters[i].draw(g);
		}
		sharedFrame++;
		// The shared frame counter only wraps back to 0 once the first piece's animator is looping and
		// over its maximum.
		if (fighters[0].getAnimator().looping && fighters[0].getAnimator().getFrame() > fighters[0].getAnimator().max) {
			sharedFrame = 0;
		}
	}

	public void stopAllPlayers() {
		for (int i = 0; i < musicPlayers.length; i++) {
			currentTrack = i;
			stopPlayer();
		}
		// -1 marks that no track is selected.
		currentTrack = -1;
	}

	public void stopPlayer() {
		try {
			// A player is torn down whether it is playing or its track has ended. Any failure during
			// teardown is ignored.
			if (null != introPlayer) {
				introPlayer.stop();
				introPlayer.deallocate();
				introPlayer.close();
				introPlayer = null;
			}
		} catch (Exception ex1) {
		}
	}

	public void playTrack(int track) {
		try {
			if (musicEnabled) {
				if (introPlayer == null) {
					// Only track 2 and track 0 have a resource. Any other value creates no player.
					if (track == 2) {
						introPlayer = Manager.createPlayer(getClass().getResourceAsStream("/bell.mid"), "audio/midi");
					} else if (track == 0) {
						introPlayer = Manager.createPlayer(getClass().getResourceAsStream("/titleTrack.mid"), "audio/midi");
					}
				} else {
					// A player that is already playing is left running and is not replaced.
					if (introPlayer.getState() != Player.STARTED) {
						introPlayer.stop();
						introPlayer.close();
						introPlayer = null;
						if (track == 2) {
							introPlayer = Manager.createPlayer(getClass().getResourceAsStream("/bell.mid"), "audio/midi");
						} else if (track == 0) {
							introPlayer = Manager.createPlayer(getClass().getResourceAsStream("/titleTrack.mid"), "audio/midi");
						}
					}
				}
			}
		} catch (Exception ex1) {
		}

		// Runs only while music is enabled. Any failure here, including when no player exists, is
		// absorbed by the catch.
		if (!musicEnabled) return;
		try {
			introPlayer.realize();
			introPlayer.start();
		} catch (Exception ex1) {
		}
	}

	public void resetSaveData() {
		setUpChannels();
		customName = new byte[12];
		fighters[0].name = new byte[12];
		byte[] configBytes = engine.readBytes(975);
		// Throws if the read returns more than 12 bytes.
		System.arraycopy(configBytes, 0, customName, 0, configBytes.length);
		customPiece = new byte[12];
		byte[] pieceBytes = engine.readBytes(313);
		System.arraycopy(pieceBytes, 0, customPiece, 0, pieceBytes.length);
		nameBuffer = new byte[12];
		System.arraycopy(customPiece, 0, nameBuffer, 0, customPiece.length);
		editedFighter.name = new byte[12];
		System.arraycopy(customName, 0, editedFighter.name, 0, customName.length);
		System.arraycopy(customName, 0, fighters[0].name, 0, customName.length);
		if (unlocked != null) {
			// Expects unlocked to hold at least 13 entries. The bytes at ladderOpponents[6] and ladderOpponents[0]
			// must be valid indexes into it.
			for (int i = 0; i < 13; i++) {
				unlocked[i] = false;
			}
			unlocked[0] = true;
			unlocked[ladderOpponents[6]] = true;
			unlocked[ladderOpponents[0]] = true;
		}
		coinsAwarded = coins = 0;
		side = 0;
		level = 0;
		side0Limit = 0;
		side1Limit = 0;
		// When musicOverride is set, the current music choice is kept. Otherwise it follows
		// hintsEnabled.
		if (!musicOverride) {
			musicEnabled = hintsEnabled;
		}
		if (!musicEnabled) {
			stopAllPlayers();
		}
		highScores = new long[10];
		names = new String[10];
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
		// The ten default scores run from highest to lowest and line up with names by index.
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
		savedLevel = -1;
		savedSide = -1;
		savedAiLevel = -1;
		move1Choice = 0;
		move5Choice = 0;
		move6Choice = 0;
		finisherChoice = 0;
		vibrationEnabled = true;
		confirmed = true;
	}

	public short getLineCount(byte screen) {
		if (screen == 4) {
			if (helpTopic == 1) {
				if (language == 0) {
					return 83;
				}
				if (language == 1) {
					return 83;
				}
				if (language == 2) {
					return 83;
				}
				if (language == 3) {
					return 83;
				}
				if (language == 4) {
					return 83;
				}
			}
			if (helpTopic == 2) {
				if (language == 0) {
					return 21;
				}
				if (language == 1) {
					return 21;
				}
				if (language == 2) {
					return 21;
				}
				if (language == 3) {
					return 21;
				}
				if (language == 4) {
					return 21;
				}
			}
			if (helpTopic == 3) {
				if (language == 0) {
					return 20;
				}
				if (language == 1) {
					return 20;
				}
				if (language == 2) {
					return 20;
				}
				if (language == 3) {
					return 20;
				}
				if (language == 4) {
					return 20;
				}
			}
			if (helpTopic == 4) {
				if (language == 0) {
					return 20;
				}
				if (language == 1) {
					return 21;
				}
				if (language == 2) {
					return 19;
				}
				if (language == 3) {
					return 21;
				}
				if (language == 4) {
					return 20;
				}
			}
		} else if (screen == 5) {
			if (language == 0) {
				return 120;
			}
			if (language == 1) {
				return 124;
			}
			if (language == 2) {
				return 120;
			}
			if (language == 3) {
				return 125;
			}
			if (language == 4) {
				return 121;
			}
		}
		// Also returned for any other screen, any other helpTopic, or language outside 0..4.
		return 0;
	}

	/**
	 * Runs once per frame. It moves the cursor from engine.flags, acts on the screen in subState,
	 * and leaves the next screen in nextScreen and nextPhase.
	 */
	public void updateState() 
	{	
		// The overlay state is 1 only on screens wider than 235 while a screen-4 sub-list is open.
		if (this.screenWidth <= 235 || this.subState != 4 || this.helpTopic == 0)
		{
			this.smallFont.setOriginX(-1);
		}
		else
		{
			this.smallFont.setOriginX(1);
		}	
		// Bit 0x20 always implies 0x10, so every later "select" test on 0x10 also fires for 0x20
		// without checking both bits.
		if ((this.engine.flags & 0x20) > 0 && (this.engine.flags & 0x10) == 0) 
		{
			this.engine.flags |= 0x10;
		}
		// Both counters cycle through 0..5 while cheatEnabled and bit 0x10000 is held, e.g. 5 -> 6 ->
		// 0.
		if (this.cheatEnabled && (this.engine.flags & 0x10000) > 0) 
		{
			++this.side1Limit;
			this.side1Limit %= 6;
			++this.side0Limit;
			this.side0Limit %= 6;
		}
		// Screens 13, 14, 17 and 18 move the cursor with bits 4 and 8 instead of 1 and 2.
		int prevBit = 1;
		int nextBit = 2;
		if (this.subState == 17 || this.subState == 18 || this.subState == 13 || this.subState == 14) 
		{
			prevBit = 4;
			nextBit = 8;
		}
		if ((this.engine.flags & prevBit) > 0) 
		{
			this.direction = -1;
			--this.cursor;
			// This keeps stepping until isChoiceAllowed accepts the index. There is no bound, so
			// some allowed index must lie in this direction.
			while (this.subState == 2 && !this.isChoiceAllowed((byte) this.cursor)) 
			{
				--this.cursor;
			}
			if (this.subState == 17 || this.subState == 18) {
				if (this.cursor < 0) 
				{
					this.cursor = 0;
				} 
				else if (this.cursor >= this.cursorLimit) 
				{
					this.cursor = (byte) (this.cursorLimit - 1);
				}
			} 
			else if (this.subState == 4) 
			{
				if (this.helpTopic == 0) 
				{
					if (this.cursor < 0) 
					{
						this.cursor = (byte) (this.cursorLimit - 1);
					}
				} 
				else if (this.screenHeight > 300 && this.cursorLimit + columnCount < 24) 
				{
					this.cursor = 0;
				} 
				else if (this.cursor < 0) 
				{
					this.cursor = 0;
				}
			} 
			else if (this.subState == 5 || this.subState == 14 || this.subState == 13 || this.subState == 29) 
			{
				if (this.cursor < 0) 
				{
					this.cursor = 0;
				}
			} 
			else if (this.cursor < 0) 
			{
				this.cursor = (byte) (this.cursorLimit - 1);
				while (this.subState == 2 && !this.isChoiceAllowed((byte) this.cursor)) 
				{
					--this.cursor;
				}
			}
		} 
		else if ((this.engine.flags & nextBit) > 0) 
		{
			this.direction = 1;
			++this.cursor;
			while (this.subState == 2 && !this.isChoiceAllowed((byte) this.cursor)) 
			{
				++this.cursor;
			}
			if (this.subState == 17 || this.subState == 18) 
			{
				if (this.cursor < 0) 
				{
					this.cursor = 0;
				} 
				else if (this.cursor >= this.cursorLimit) 
				{
					this.cursor = (byte) (this.cursorLimit - 1);
				}
			} 
			else if (this.subState == 4) 
			{
				if (this.helpTopic == 0) 
				{
					if (this.cursor >= this.cursorLimit) 
					{
						this.cursor = 0;
					}
				} 
				else if (this.screenHeight > 300 && this.cursorLimit + columnCount < 24) 
				{
					this.cursor = 0;
				} 
				else if (this.cursor >= this.cursorLimit) 
				{
					// In screens 4, 5, 13, 14 and 29 the cursor may rest on cursorLimit itself, one
					// past the last index. Screen 5 shows its end frame for that value, and
					// screens 13 and 14 clamp it back. A help list that fits one page has a
					// negative cursorLimit and keeps its scroll at 0.
					this.cursor = (short) Math.max(this.cursorLimit, 0);
				}
			} 
			else if (this.subState == 5 || this.subState == 14 || this.subState == 13 || this.subState == 29) 
			{
				if (this.cursor >= this.cursorLimit) 
				{
					this.cursor = this.cursorLimit;
				}
			} 
			else if (this.cursor >= this.cursorLimit) 
			{
				this.cursor = 0;
			}
		}
		
		if (this.subState == 0) 
		{
			if ((this.engine.flags & 0x10) > 0) 
			{
				if (this.cursor == 0) 
				{
					this.nextScreen = 7;
				} 
				else if (this.cursor == 1) 
				{
					this.nextPhase = 1;
					this.nextScreen = 2;
				} 
				else if (this.cursor == 2) 
				{
					this.nextPhase = 1;
					this.nextScreen = 3;
				} 
				else if (this.cursor == 3) 
				{
					this.nextPhase = 1;
					this.nextScreen = 26;
				} 
				else if (this.cursor == 4) 
				{
					this.nextPhase = 1;
					this.nextScreen = 4;
				} 
				else if (this.gameSelectEnabled) 
				{
					if (this.cursor == 5) 
					{
						if (this.gameLinkEnabled) 
						{
							
							// The property key depends on language values 0..4; any other value
							// leaves link null. An exception from requestUrl counts as failure.
							String link = null;
							if (language == 0) 
							{
								link = this.engine.getAppProperty("GameUrl-en");
							} 
							else if (language == 1) 
							{
								link = this.engine.getAppProperty("GameUrl-fr");
							} 
							else if (language == 2) 
							{
								link = this.engine.getAppProperty("GameUrl-it");
							} 
							else if (language == 3) 
							{
								link = this.engine.getAppProperty("GameUrl-de");
							} 
							else if (language == 4) 
							{
								link = this.engine.getAppProperty("GameUrl-es");
							}
							boolean mustExit = false;
							try 
							{
								mustExit = this.engine.requestUrl(link);
							} 
							catch (Exception e) 
							{
								mustExit = false;
							}
							// The engine is destroyed only when requestUrl reports true.
							if (mustExit) 
							{
								this.engine.destroy(true);
							}
						} 
						else 
						{
							this.nextPhase = 1;
							this.nextScreen = 29;
						}
					} 
					else if (this.cursor == 6) 
					{
						this.nextPhase = 1;
						this.nextScreen = 5;
					} 
					else if (this.cursor == 7) 
					{
						this.nextPhase = 1;
						this.nextScreen = 6;
					}
				} 
				else if (this.cursor == 5) 
				{
					this.nextPhase = 1;
					this.nextScreen = 5;
				} 
				else if (this.cursor == 6) 
				{
					this.nextPhase = 1;
					this.nextScreen = 6;
				}
			} 
			else if (this.cursor == 0) 
			{
				if (this.gameSelectEnabled) 
				{
					this.painter.setFrame(7012459);
				} 
				else 
				{
					this.painter.setFrame(6553700);
				}
			} 
			else if (this.cursor == 1) 
			{
				if (this.gameSelectEnabled) 
				{
					this.painter.setFrame(7077996);
				} 
				else 
				{
					this.painter.setFrame(6619237);
				}
			} 
			else if (this.cursor == 2) 
			{
				if (this.gameSelectEnabled) 
				{
					this.painter.setFrame(7143533);
				} 
				else 
				{
					this.painter.setFrame(6684774);
				}
			} 
			else if (this.cursor == 3) 
			{
				if (this.gameSelectEnabled) 
				{
					this.painter.setFrame(7209070);
				} 
				else 
				{
					this.painter.setFrame(6750311);
				}
			} 
			else if (this.cursor == 4) 
			{
				if (this.gameSelectEnabled) 
				{
					this.painter.setFrame(7274607);
				} 
				else 
				{
					this.painter.setFrame(6815848);
				}
			} 
			else if (this.gameSelectEnabled) 
			{
				if (this.cursor == 5) 
				{
					this.painter.setFrame(7340144);
				} 
				else if (this.cursor == 6) 
				{
					this.painter.setFrame(7405681);
				} 
				else if (this.cursor == 7) 
				{
					this.painter.setFrame(7471218);
				}
			} 
			else if (this.cursor == 5) 
			{
				this.painter.setFrame(6881385);
			} 
			else if (this.cursor == 6) 
			{
				this.painter.setFrame(6946922);
			}
		} 
		else if (this.subState == 1) 
		{
		} 
		else if (this.subState == 2) 
		{
			this.updateScreen();
		} 
		else if (this.subState == 3) 
		{
			// Left and right (bits 4 and 8) act like select here, so toggles flip on any of the
			// three.
			if ((this.engine.flags & 0x10) > 0 || (this.engine.flags & 0x8) > 0 || (this.engine.flags & 0x4) > 0) 
			{
				if (this.cursor == 0) 
				{
					this.musicEnabled = !this.musicEnabled;
					if (!this.musicEnabled) 
					{
						this.stopPlayer();
					}
				} 
				else if (this.cursor == 1) 
				{
					this.vibrationEnabled = !this.vibrationEnabled;
					if (this.vibrationEnabled) 
					{
						// Vibration stays on only if Display.vibrate accepts the request; it returns
						// false when the vibrator cannot be controlled.
						this.vibrationEnabled = this.engine.display.vibrate(500);
					}
				} 
				else if (this.cursor == 2) 
				{
					this.hintsEnabled = !this.hintsEnabled;
				} 
				else if (this.cursor == 3) 
				{
					int index = language;
					if ((this.engine.flags & 0x4) > 0) 
					{
						--index;
					} 
					else if ((this.engine.flags & 0x10) > 0) 
					{
						++index;
					} 
					else if ((this.engine.flags & 0x8) > 0) 
					{
						++index;
					}
					// Flags are cleared here so the same press is not handled again later in this
					// frame.
					this.engine.flags = 0;
					// The index wraps within 0..menuSizes[10]-1. For example, with 5 entries, 4
					// plus right gives 5, which wraps to 0.
					if (index >= GameCanvas.menuSizes[10]) 
					{
						index = 0;
					} 
					else if (index < 0) 
					{
						index = (byte) (GameCanvas.menuSizes[10] - 1);
					}
					this.loadLocale(index);
					// headerData keeps 4 leading bytes ahead of the text of script 130. For
					// example, length 10 gives 14 bytes, with the text in 4..13.
					int length = this.engine.scriptData[130].length;
					this.headerData = null;
					this.headerData = new byte[length + 3 + 1];
					for (int j = 4; j < length + 3 + 1; ++j) 
					{
						this.headerData[j] = this.engine.scriptData[130][j - 4];
					}
					length = this.engine.scriptData[769].length;
					this.footerData = null;
					// footerData keeps 3 spare bytes after the text of script 769. Screen 19
					// writes a space and up to two digits there.
					this.footerData = new byte[length + 2 + 1];
					for (int j = 0; j < length; ++j) 
					{
						this.footerData[j] = this.engine.scriptData[769][j];
					}
					this.dirty = true;
				} 
				else if (this.cursor == 4) 
				{
					if ((this.engine.flags & 0x10) > 0) 
					{
						this.nextScreen = 21;
					}
				} 
				else if (this.cursor == 5 && (this.engine.flags & 0x10) > 0) 
				{
					this.nextScreen = 33;
				}
				// After any change, the option labels in slots 977..980 are rewritten. Scripts 692
				// and 693 serve the two toggle states, and 694+language serves the language
				// line.
				this.engine.copyScript(977, (this.musicEnabled ? 692 : 693));
				this.engine.copyScript(978, (this.vibrationEnabled ? 692 : 693));
				this.engine.copyScript(979, (this.hintsEnabled ? 692 : 693));
				this.engine.copyScript(980, 694 + language);
				this.painter.dirty = true;
			}
			else if (this.cursor == 0) 
			{
				this.painter.setFrame(7929977);
			} 
			else if (this.cursor == 1) 
			{
				this.painter.setFrame(7995514);
			} 
			else if (this.cursor == 2) 
			{
				this.painter.setFrame(8061051);
			} 
			else if (this.cursor == 3) 
			{
				this.painter.setFrame(8126588);
			} 
			else if (this.cursor == 4) 
			{
				this.painter.setFrame(8192125);
			} 
			else if (this.cursor == 5) 
			{
				this.painter.setFrame(8257662);
			}
		} 
		else if (this.subState == 4) 
		{
			if (this.helpTopic == 0) 
			{
				if (this.cursor == 0) 
				{
					this.painter.setFrame(5111886);
				} 
				else if (this.cursor == 1) 
				{
					this.painter.setFrame(5177423);
				} 
				else if (this.cursor == 2) 
				{
					this.painter.setFrame(5242960);
				} 
				else if (this.cursor == 3) 
				{
					this.painter.setFrame(5308497);
				} 
				else if (this.cursor == 4) 
				{
					this.painter.setFrame(5374034);
				}
				// Items 0..3 open sub-list helpTopic 1..4. Item 4 leaves to screen 8 when matchPaused
				// and to screen 0 otherwise. Cursor and flags are reset so the new view starts at
				// the top and the key is not handled again.
				if ((this.engine.flags & 0x10) > 0 || (this.engine.flags & 0x20) > 0) 
				{
					if (this.cursor == 4) 
					{
						this.nextScreen = (byte) ((!this.matchPaused) ? 0 : 8);
					} 
					else 
					{
						this.helpTopic = (byte) (this.cursor + 1);
					}
					this.cursor = 0;
					this.engine.flags = 0;
				} 
				else if ((this.engine.flags & 0x40) > 0) 
				{
					this.nextScreen = (byte) ((!this.matchPaused) ? 0 : 8);
					this.cursor = 0;
					this.engine.flags = 0;
				}
			} 
			else 
			{
				if (this.helpTopic == 1) 
				{
					// cursorLimit becomes the number of entries beyond one page of columnCount. For
					// example, frame 20 gives 6 and copies 14 lines; frame 10 gives -4, copies 10
					// lines, and selects the single-page frame.
					this.cursorLimit = (byte) (this.getLineCount((byte) 4) - columnCount);
					// The cursor is added to the first script index, so in this list it acts as a
					// scroll offset rather than a highlighted row.
					this.engine.copyScript(977, 379 + this.cursor, Math.min(this.cursorLimit + columnCount, columnCount));
					if (this.cursorLimit < 0) 
					{
						this.painter.setFrame(5046349);
					} 
					else if (this.cursor == 0) 
					{
						this.painter.setFrame(4849738);
					} 
					else if (this.cursor >= this.cursorLimit) 
					{
						this.painter.setFrame(4980812);
					} 
					else 
					{
						this.painter.setFrame(4915275);
					}
				} 
				else if (this.helpTopic == 2) 
				{
					this.cursorLimit = (byte) (this.getLineCount((byte) 4) - columnCount);
					this.engine.copyScript(977, 338 + this.cursor, Math.min(this.cursorLimit + columnCount, columnCount));
					if (this.cursorLimit < 0) 
					{
						this.painter.setFrame(4522053);
					} 
					else if (this.cursor == 0) 
					{
						this.painter.setFrame(4325442);
					} 
					else if (this.cursor == this.cursorLimit) 
					{
						this.painter.setFrame(4456516);
					} 
					else 
					{
						this.painter.setFrame(4390979);
					}
				} 
				else if (this.helpTopic == 3) 
				{
					this.cursorLimit = (byte) (this.getLineCount((byte) 4) - columnCount);
					this.engine.copyScript(977, 359 + this.cursor, Math.min(this.cursorLimit + columnCount, columnCount));
					if (this.cursorLimit < 0) 
					{
						this.painter.setFrame(4784201);
					} 
					else if (this.cursor == 0) 
					{
						this.painter.setFrame(4587590);
					} 
					else if (this.cursor == this.cursorLimit) 
					{
						this.painter.setFrame(4718664);
					} 
					else 
					{
						this.painter.setFrame(4653127);
					}
				} 
				else if (this.helpTopic == 4) 
				{
					this.cursorLimit = (byte) (this.getLineCount((byte) 4) - columnCount);
					this.engine.copyScript(977, 462 + this.cursor, Math.min(this.cursorLimit + columnCount, columnCount));
					if (this.cursorLimit < 0) 
					{
						this.painter.setFrame(5636182);
					} 
					else if (this.cursor == 0) 
					{
						this.painter.setFrame(5439571);
					} 
					else if (this.cursor == this.cursorLimit) 
					{
						this.painter.setFrame(5570645);
					} 
					else 
					{
						this.painter.setFrame(5505108);
					}
				}
				// Slots after the last written line, up to 977+23, are blanked. For example, 10
				// written lines blank slots 987..1000.
				for (int j = Math.min(this.cursorLimit + columnCount, columnCount); j < 24; ++j) 
				{
					this.engine.setScriptBytes(977 + j, this.emptyBuffer);
				}
				if ((this.engine.flags & 0x40) > 0 || (this.engine.flags & 0x80) > 0 || (this.engine.flags & 0x100) > 0) 
				{
					this.helpTopic = 0;
					this.engine.flags = 0;
					this.cursor = 0;
					// Leaving the list restores cursorLimit from menuSizes[4], because the list code
					// overwrote it.
					this.cursorLimit = GameCanvas.menuSizes[4];
				}
			}
		} 
		else if (this.subState == 5) 
		{
			this.cursorLimit = (short) (this.getLineCount((byte) 5) - columnCount);
			this.fillRow(this.cursor);
			this.engine.setScriptBytes(976, this.versionBytes);
			if (this.cursor == 0) 
			{
				this.painter.setFrame(0);
			} 
			else if (this.cursor >= this.cursorLimit) 
			{
				this.painter.setFrame(131074);
			} 
			else 
			{
				this.painter.setFrame(65537);
			}
		} 
		else if (this.subState == 29) 
		{
		} 
		else if (this.subState == 6) 
		{
			if ((this.engine.flags & 0x10) > 0) 
			{
				if (this.cursor == 0) 
				{
					this.nextScreen = 32;
				} 
				else if (this.cursor == 1) 
				{
					// The caller saved its screen in prevSubState and its action in prevPhase;
					// this returns to them.
					this.nextPhase = this.prevPhase;
					this.nextScreen = this.prevSubState;
				}
			} 
			else if (this.cursor == 0) 
			{
				this.centerPanel.setFrame(0);
			} 
			else if (this.cursor == 1) 
			{
				this.centerPanel.setFrame(65537);
			}
		} 
		else if (this.subState == 7) 
		{
			if ((this.engine.flags & 0x10) > 0) 
			{
				if (this.cursor == 0) 
				{
					// A -1 in any saved field marks that there is nothing to resume, so play
					// starts from screen 12 instead of 28.
					if (this.savedLevel == -1 || this.savedSide == -1 || this.savedAiLevel == -1)
					{
						nextScreen = 12;
					}
					else
					{
						nextScreen = 28;
					}
					
					this.boardController.advancedMode = false;
				} 
				else if (this.cursor == 1) 
				{
					this.nextScreen = 16;
					this.playMode = 1;
				} 
				else if (this.cursor == 2) 
				{
					this.nextPhase = 1;
					this.nextScreen = 0;
				}
			} 
			else if (this.cursor == 0) 
			{
				this.painter.setFrame(7733366);
			} 
			else if (this.cursor == 1) 
			{
				this.painter.setFrame(7798903);
			} 
			else if (this.cursor == 2) 
			{
				this.painter.setFrame(7864440);
			}
		} 
		else if (this.subState == 9) 
		{
		} 
		else if (this.subState == 8) 
		{
			if ((this.engine.flags & 0x10) > 0) 
			{
				if (this.cursor == 0) 
				{
					// resumeMatch ends the frame here, skipping the back handling and the
					// flag reset below.
					this.resumeMatch();
					return;
				}
				if (this.cursor == 1) 
				{
					this.nextScreen = 3;
				} 
				else if (this.cursor == 2) 
				{
					this.nextScreen = 4;
				} 
				else if (this.cursor == 3) 
				{
					this.nextPhase = 1;
					this.nextScreen = 11;
					this.engine.copyScript(977, 277);
					this.engine.copyScript(978, 278);
					this.engine.copyScript(979, 279);
					this.engine.copyScript(980, 280);
					this.engine.copyScript(981, 281);
				}
			} 
			else if (this.cursor == 0) 
			{
				this.painter.setFrame(8323199);
			} 
			else if (this.cursor == 1) 
			{
				this.painter.setFrame(8388736);
			} 
			else if (this.cursor == 2) 
			{
				this.painter.setFrame(8454273);
			} 
			else if (this.cursor == 3) 
			{
				this.painter.setFrame(8519810);
			}
		} 
		else if (this.subState == 10) 
		{
			if ((this.engine.flags & 0x10) > 0) 
			{
				this.nextPhase = 1;
				this.nextScreen = 0;
				// The cursor index is passed straight to loadLocale, so list order must match the
				// locale order.
				this.loadLocale(this.cursor);
			} 
			else if (this.cursor == 0) 
			{
				this.painter.setFrame(0);
			} 
			else if (this.cursor == 1) 
			{
				this.painter.setFrame(65537);
			} 
			else if (this.cursor == 2) 
			{
				this.painter.setFrame(131074);
			} 
			else if (this.cursor == 3) 
			{
				this.painter.setFrame(196611);
			} 
			else if (this.cursor == 4) 
			{
				this.painter.setFrame(262148);
			}
		} 
		else if (this.subState == 11) 
		{
			if ((this.engine.flags & 0x10) > 0) 
			{
				if (this.cursor == 0) 
				{
					this.nextPhase = 1;
					this.nextScreen = 0;
					this.matchPaused = false;
					this.boardController.clearMarkers();
				} 
				else if (this.cursor == 1) 
				{
					this.nextPhase = this.prevPhase;
					this.nextScreen = this.prevSubState;
				}
			} 
			else if (this.cursor == 0) 
			{
				this.painter.setFrame(3604535);
			} 
			else if (this.cursor == 1) 
			{
				this.painter.setFrame(3670072);
			}
		} 
		else if (this.subState == 12) 
		{
			if ((this.engine.flags & 0x10) > 0) 
			{
				if (this.cursor == 0) 
				{
					this.nextScreen = 13;
					this.playMode = 0;
					this.side = 1;
					this.activeIndex = 0;
				} 
				else if (this.cursor == 1) 
				{
					this.nextScreen = 14;
					this.playMode = 0;
					this.side = 0;
					this.activeIndex = 0;
				} 
				else if (this.cursor == 2) 
				{
					this.nextScreen = 7;
				}
			} 
			else if (this.cursor == 0) 
			{
				this.painter.setFrame(9109643);
			} 
			else if (this.cursor == 1) 
			{
				this.painter.setFrame(9175180);
			} 
			else if (this.cursor == 2) 
			{
				this.painter.setFrame(9240717);
			}
		} 
		else if (this.subState == 13) 
		{
			// Navigation can leave the cursor at cursorLimit, so it is clamped to 0..cursorLimit-1 before
			// it indexes ladderOpponents and ladderAiLevels.
			if (this.cursor > this.cursorLimit - 1) 
			{
				this.cursor = (byte) (this.cursorLimit - 1);
			}
			if (this.cursor < 0) 
			{
				this.cursor = 0;
			}
			if ((this.engine.flags & 0x10) > 0) 
			{
				// side1Limit is the unlock boundary for side 1. Entries below it open screen 15 to
				// choose aiLevel. The entry equal to it starts play at once with aiLevel taken
				// from ladderAiLevels. Entries above it only reach the save below.
				if (this.side1Limit > this.cursor) 
				{
					this.nextScreen = 15;
					// ladderOpponents holds 6 entries per side, so side 1 with cursor 2 reads index 8.
					this.opponentIndex = GameCanvas.ladderOpponents[this.side * 6 + this.cursor];
					this.level = (byte) this.cursor;
					if (this.cursor == 5) 
					{
						this.boardController.advancedMode = true;
					} 
					else 
					{
						this.boardController.advancedMode = false;
					}
				} 
				else if (this.cursor == this.side1Limit) 
				{
					this.lastMode = 0;
					this.cursorPos = 0;
					// nextPhase 3 with nextScreen -1 starts play; elapsedTime records the start
					// tick.
					this.nextPhase = 3;
					this.nextScreen = -1;
					this.elapsedTime = FrameTimer.getTicks();
					this.opponentIndex = GameCanvas.ladderOpponents[this.side * 6 + this.cursor];
					this.level = (byte) this.cursor;
					if (this.cursor == 5) 
					{
						this.boardController.advancedMode = true;
					} 
					else 
					{
						this.boardController.advancedMode = false;
					}
					this.aiLevel = GameCanvas.ladderAiLevels[this.level];
				}
				// These three values are recorded on every select, even when the cursor is past
				// the limit. Screen 28 later resumes from them.
				this.savedSide = this.side;
				this.savedLevel = this.level;
				this.savedAiLevel = this.aiLevel;
			}
			if (this.cursor == 0) 
			{
				this.painter.setFrame(9306254);
			} 
			else if (this.cursor == 1) 
			{
				this.painter.setFrame(9371791);
			} 
			else if (this.cursor == 2) 
			{
				this.painter.setFrame(9437328);
			} 
			else if (this.cursor == 3) 
			{
				this.painter.setFrame(9502865);
			} 
			else if (this.cursor == 4) 
			{
				this.painter.setFrame(9568402);
			} 
			else if (this.cursor == 5) 
			{
				this.painter.setFrame(9633939);
			}
		} 
		else if (this.subState == 14) 
		{
			if (this.cursor > this.cursorLimit - 1) 
			{
				this.cursor = (byte) (this.cursorLimit - 1);
			}
			if (this.cursor < 0) 
			{
				this.cursor = 0;
			}
			if ((this.engine.flags & 0x10) > 0) 
			{
				// Same rule as screen 13, but side0Limit is the boundary for side 0.
				if (this.side0Limit > this.cursor) 
				{
					this.nextScreen = 15;
					this.opponentIndex = GameCanvas.ladderOpponents[this.side * 6 + this.cursor];
					this.level = (byte) this.cursor;
					if (this.cursor == 5) 
					{
						this.boardController.advancedMode = true;
					} 
					else 
					{
						this.boardController.advancedMode = false;
					}
				} 
				else if (this.cursor == this.side0Limit) 
				{
					this.lastMode = 0;
					this.cursorPos = 0;
					this.nextPhase = 3;
					this.nextScreen = -1;
					this.elapsedTime = FrameTimer.getTicks();
					this.opponentIndex = GameCanvas.ladderOpponents[this.side * 6 + this.cursor];
					this.level = (byte) this.cursor;
					if (this.cursor == 5) 
					{
						this.boardController.advancedMode = true;
					} 
					else 
					{
						this.boardController.advancedMode = false;
					}
					this.aiLevel = GameCanvas.ladderAiLevels[this.level];
				}
				this.savedSide = this.side;
				this.savedLevel = this.level;
				this.savedAiLevel = this.aiLevel;
			}
			if (this.cursor == 0) 
			{
				this.painter.setFrame(9699476);
			} 
			else if (this.cursor == 1) 
			{
				this.painter.setFrame(9765013);
			} 
			else if (this.cursor == 2) 
			{
				this.painter.setFrame(9830550);
			} 
			else if (this.cursor == 3) 
			{
				this.painter.setFrame(9896087);
			} 
			else if (this.cursor == 4) 
			{
				this.painter.setFrame(9961624);
			} 
			else if (this.cursor == 5) 
			{
				this.painter.setFrame(10027161);
			}
		} 
		else if (this.subState == 15) 
		{
			if ((this.engine.flags & 0x10) > 0) 
			{
				// Item 5 goes back. Items 0..4 start play with aiLevel 1, 4, 9, 14 or 19, which is
				// also saved for resume.
				if (this.cursor == 5) 
				{
					this.nextScreen = this.prevSubState;
				} 
				else 
				{
					this.lastMode = 0;
					this.cursorPos = 0;
					this.nextPhase = 3;
					this.nextScreen = -1;
					if (this.cursor == 0) 
					{
						this.aiLevel = 1;
					} 
					else if (this.cursor == 1) 
					{
						this.aiLevel = 4;
					} 
					else if (this.cursor == 2) 
					{
						this.aiLevel = 9;
					} 
					else if (this.cursor == 3) 
					{
						this.aiLevel = 14;
					} 
					else if (this.cursor == 4) 
					{
						this.aiLevel = 19;
					}
					this.elapsedTime = FrameTimer.getTicks();
					this.savedAiLevel = this.aiLevel;
				}
			} 
			else if (this.cursor == 0) 
			{
				this.painter.setFrame(3211313);
			} 
			else if (this.cursor == 1) 
			{
				this.painter.setFrame(3276850);
			} 
			else if (this.cursor == 2) 
			{
				this.painter.setFrame(3342387);
			} 
			else if (this.cursor == 3) 
			{
				this.painter.setFrame(3407924);
			} 
			else if (this.cursor == 4) 
			{
				this.painter.setFrame(3473461);
			} 
			else if (this.cursor == 5) 
			{
				this.painter.setFrame(3538998);
			}
		} 
		else if (this.subState == 16) 
		{
			if ((this.engine.flags & 0x10) > 0) 
			{
				if (this.cursor == 0) 
				{
					this.nextScreen = 18;
					this.boardController.advancedMode = false;
				} 
				else if (this.cursor == 1) 
				{
					this.nextScreen = 18;
					this.boardController.advancedMode = true;
				} 
				else if (this.cursor == 2) 
				{
					this.nextScreen = 7;
				}
			} 
			else if (this.cursor == 0) 
			{
				this.painter.setFrame(10420383);
			} 
			else if (this.cursor == 1) 
			{
				this.painter.setFrame(10485920);
			} 
			else if (this.cursor == 2) 
			{
				this.painter.setFrame(10551457);
			}
		} 
		else if (this.subState == 17) 
		{
			// A fighter can be picked here only if it is unlocked and is not the one already
			// stored in activeIndex by screen 18.
			if ((this.engine.flags & 0x10) > 0 && this.cursor != this.activeIndex && this.unlocked[this.cursor]) 
			{
				this.nextScreen = 15;
				this.opponentIndex = (byte) this.cursor;
			}
			if (this.cursor == 0) 
			{
				this.painter.setFrame(10616994);
				// Entry 0 is the custom piece, so its name and the customPiece bytes are shown.
				this.engine.setScriptBytes(1012, this.fighters[0].name);
				this.engine.setScriptBytes(978, this.customPiece);
			} 
			else if (this.cursor == 1) 
			{
				this.painter.setFrame(10682531);
			} 
			else if (this.cursor == 2) 
			{
				this.painter.setFrame(10748068);
			} 
			else if (this.cursor == 3) 
			{
				this.painter.setFrame(10813605);
			} 
			else if (this.cursor == 4) 
			{
				this.painter.setFrame(10879142);
			} 
			else if (this.cursor == 5) 
			{
				this.painter.setFrame(10944679);
			} 
			else if (this.cursor == 6) 
			{
				this.painter.setFrame(11010216);
			} 
			else if (this.cursor == 7) 
			{
				this.painter.setFrame(11075753);
			} 
			else if (this.cursor == 8) 
			{
				this.painter.setFrame(11141290);
			} 
			else if (this.cursor == 9) 
			{
				this.painter.setFrame(11206827);
			} 
			else if (this.cursor == 10) 
			{
				this.painter.setFrame(11272364);
			} 
			else if (this.cursor == 11) 
			{
				this.painter.setFrame(11337901);
			} 
			else if (this.cursor == 12) 
			{
				this.painter.setFrame(11403438);
			}
		} 
		else if (this.subState == 18) 
		{
			// The heading in slot 977 depends on which mode screen 16 chose.
			if (this.boardController.advancedMode) 
			{
				this.engine.copyScript(977, 913);
			} 
			else 
			{
				this.engine.copyScript(977, 912);
			}
			if ((this.engine.flags & 0x10) > 0 && this.unlocked[this.cursor]) 
			{
				this.nextScreen = 17;
				this.activeIndex = (byte) this.cursor;
			}
			if (this.cursor == 0) 
			{
				this.painter.setFrame(11468975);
				this.engine.setScriptBytes(1012, this.fighters[0].name);
				this.engine.setScriptBytes(978, this.customPiece);
			} 
			else if (this.cursor == 1) 
			{
				this.painter.setFrame(11534512);
			} 
			else if (this.cursor == 2) 
			{
				this.painter.setFrame(11600049);
			} 
			else if (this.cursor == 3) 
			{
				this.painter.setFrame(11665586);
			} 
			else if (this.cursor == 4) 
			{
				this.painter.setFrame(11731123);
			} 
			else if (this.cursor == 5) 
			{
				this.painter.setFrame(11796660);
			} 
			else if (this.cursor == 6) 
			{
				this.painter.setFrame(11862197);
			} 
			else if (this.cursor == 7) 
			{
				this.painter.setFrame(11927734);
			} 
			else if (this.cursor == 8) 
			{
				this.painter.setFrame(11993271);
			} 
			else if (this.cursor == 9) 
			{
				this.painter.setFrame(12058808);
			} 
			else if (this.cursor == 10) 
			{
				this.painter.setFrame(12124345);
			} 
			else if (this.cursor == 11) 
			{
				this.painter.setFrame(12189882);
			} 
			else if (this.cursor == 12) 
			{
				this.painter.setFrame(12255419);
			}
		} 
		else if (this.subState == 19) 
		{
			byte tens = 0;
			byte ones = 0;
			byte footerStart = 0;
			this.clearDigits();
			for (int j = 0; j < 5; ++j) 
			{
				int value = this.fighters[0].stats[j] + this.bonus[j];
				// Stats are shown as one or two ASCII digits followed by a 0 terminator. For
				// example, 12 becomes '1','2' and 7 becomes '7',0.
				tens = (byte) (value / 10);
				ones = (byte) (value % 10);
				if (tens > 0) 
				{
					this.digitBuffer[0] = (byte) (48 + tens);
					this.digitBuffer[1] = (byte) (48 + ones);
				} 
				else 
				{
					this.digitBuffer[0] = (byte) (48 + ones);
					this.digitBuffer[1] = 0;
				}
				this.engine.setScriptBytes(977 + j, this.digitBuffer);
			}
			this.clearDigits();
			tens = (byte) (this.extraPoints / 10);
			ones = (byte) (this.extraPoints % 10);
			// The points are appended right after the footer text, in the spare bytes. For
			// example, length 8 and 5 points give bytes 8..10 = ' ', '5', 0.
			footerStart = (byte) this.engine.scriptData[769].length;
			if (tens > 0) 
			{
				this.footerData[footerStart + 0] = 32;
				this.footerData[footerStart + 1] = (byte) (48 + tens);
				this.footerData[footerStart + 2] = (byte) (48 + ones);
			} 
			else 
			{
				this.footerData[footerStart + 0] = 32;
				this.footerData[footerStart + 1] = (byte) (48 + ones);
				this.footerData[footerStart + 2] = 0;
			}
			this.engine.setScriptBytes(1010, this.footerData);
			// The last row is the confirm row; left and right change only the stat rows.
			if (this.cursor != this.cursorLimit - 1) 
			{
				if (GameLoader.hasBits(this.engine.flags, 4)) 
				{
					// A point moves between bonus and extraPoints, so the total is kept. A stat
					// never drops below 1 by this key and never rises above 11 by the other.
					if (this.fighters[0].stats[this.cursor] + this.bonus[this.cursor] > 1) 
					{
						--this.bonus[this.cursor];
						++this.extraPoints;
					}
				} 
				else if (GameLoader.hasBits(this.engine.flags, 8) && this.fighters[0].stats[this.cursor] + this.bonus[this.cursor] < 11 && this.extraPoints > 0) 
				{
					++this.bonus[this.cursor];
					--this.extraPoints;
				}
			}
			if (!GameLoader.hasBits(this.engine.flags, 16) && !GameLoader.hasBits(this.engine.flags, 32)) 
			{
				if (this.cursor == 0) 
				{
					this.painter.setFrame(8716421);
				} 
				else if (this.cursor == 1) 
				{
					this.painter.setFrame(8781958);
				} 
				else if (this.cursor == 2) 
				{
					this.painter.setFrame(8847495);
				} 
				else if (this.cursor == 3) 
				{
					this.painter.setFrame(8913032);
				} 
				else if (this.cursor == 4) 
				{
					this.painter.setFrame(8978569);
				} 
				else if (this.cursor == 5) 
				{
					this.painter.setFrame(9044106);
				}
			} 
			else if (this.cursor == this.cursorLimit - 1) 
			{
				// On confirm, bonus is folded into the stats and cleared. Leftover points are kept
				// in coins, which send play to screen 20 instead of advanceTurn.
				for (int j = 0; j < 5; ++j) 
				{
					this.fighters[0].stats[j] += this.bonus[j];
					this.bonus[j] = 0;
				}
				this.coins = this.extraPoints;
				if (this.coins > 0) 
				{
					this.nextScreen = 20;
				} 
				else 
				{
					this.advanceTurn();
				}
			}
		} 
		else if (this.subState == 20) 
		{
			if ((this.engine.flags & 0x10) > 0) 
			{
				if (this.cursor == 0) 
				{
					this.nextScreen = 19;
				} 
				else if (this.cursor == 1) 
				{
					this.advanceTurn();
				}
			} 
			else if ((this.engine.flags & 0x40) > 0 || (this.engine.flags & 0x100) > 0 || (this.engine.flags & 0x80) > 0) 
			{
				this.nextScreen = 19;
			} 
			else if (this.cursor == 0) 
			{
				this.painter.setFrame(10289309);
			} 
			else if (this.cursor == 1) 
			{
				this.painter.setFrame(10354846);
			}
		} 
		else if (this.subState == 21) 
		{
			if ((this.engine.flags & 0x40) > 0 || (this.engine.flags & 0x100) > 0 || (this.engine.flags & 0x80) > 0) 
			{
				this.nextScreen = 3;
			} 
			else if ((this.engine.flags & 0x10) > 0) 
			{
				if (this.cursor == 0) 
				{
					this.nextScreen = 30;
				} 
				else if (this.cursor == 1) 
				{
					this.nextScreen = 3;
				}
			} 
			else if (this.cursor == 0) 
			{
				this.painter.setFrame(8585347);
			} 
			else if (this.cursor == 1) 
			{
				this.painter.setFrame(8650884);
			}
		} 
		else if (this.subState == 22) 
		{
			long score = this.computeScore();
			this.engine.setScriptText(1011, new StringBuffer().append(score).append(" PTS").toString());
			if ((this.engine.flags & 0x10) > 0) 
			{
				if (this.cursor == 0) 
				{
					// Continuing goes back to stat allocation only while coins remain and
					// activeIndex is 0.
					if (this.coins > 0 && this.activeIndex == 0) 
					{
						this.nextScreen = 19;
					} 
					else 
					{
						this.advanceTurn();
					}
				} 
				else if (this.cursor == 1) 
				{
					this.nextScreen = 11;
					// This fills three lines from scripts 279..281 and blanks 980 and 981, a
					// shorter text than the five lines screen 8 copies.
					this.engine.copyScript(977, 279);
					this.engine.copyScript(978, 280);
					this.engine.copyScript(979, 281);
					this.engine.setScriptBytes(980, this.emptyBuffer);
					this.engine.setScriptBytes(981, this.emptyBuffer);
				}
			} 
			else if (this.cursor == 0) 
			{
				this.painter.setFrame(12320956);
			} 
			else if (this.cursor == 1) 
			{
				this.painter.setFrame(12386493);
			}
		} 
		else if (this.subState == 23) 
		{
			if ((this.engine.flags & 0x10) > 0) 
			{
				if (this.cursor == 0) 
				{
					this.lastMode = 0;
					this.cursorPos = 0;
					this.nextPhase = 3;
					this.nextScreen = -1;
					this.elapsedTime = FrameTimer.getTicks();
				} 
				else if (this.cursor == 1) 
				{
					this.nextScreen = 11;
					this.engine.copyScript(977, 279);
					this.engine.copyScript(978, 280);
					this.engine.copyScript(979, 281);
					this.engine.setScriptBytes(980, this.emptyBuffer);
					this.engine.setScriptBytes(981, this.emptyBuffer);
				}
			} 
			else if (this.cursor == 0) 
			{
				this.painter.setFrame(6422626);
			} 
			else if (this.cursor == 1) 
			{
				this.painter.setFrame(6488163);
			}
		} 
		else if (this.subState == 24) 
		{
			if ((this.engine.flags & 0x10) > 0) 
			{
				if (this.cursor == 0) 
				{
					this.nextScreen = 26;
					this.drawScores();
				} 
				else if (this.cursor == 1) 
				{
				} 
				else if (this.cursor == 2) 
				{
				} 
				else if (this.cursor == 3) 
				{
				} 
				else if (this.cursor == 4) 
				{
					this.nextScreen = 0;
				}
			} 
			else if (this.cursor == 0) 
			{
				this.painter.setFrame(5701719);
			} 
			else if (this.cursor == 1) 
			{
				this.painter.setFrame(5767256);
			} 
			else if (this.cursor == 2) 
			{
				this.painter.setFrame(5832793);
			} 
			else if (this.cursor == 3) 
			{
				this.painter.setFrame(5898330);
			} 
			else if (this.cursor == 4) 
			{
				this.painter.setFrame(5963867);
			}
		} 
		else if (this.subState == 25) 
		{
			if ((this.engine.flags & 0x10) > 0) 
			{
				if (this.cursor == 0) 
				{
				} 
				else if (this.cursor == 1) 
				{
				} 
				else if (this.cursor == 2) 
				{
				} 
				else if (this.cursor == 3) 
				{
				} 
				else if (this.cursor == 4) 
				{
				} 
				else if (this.cursor == 5) 
				{
					this.nextScreen = 0;
				}
			} 
			else if (this.cursor == 0) 
			{
				this.painter.setFrame(3932220);
			} 
			else if (this.cursor == 1) 
			{
				this.painter.setFrame(3997757);
			} 
			else if (this.cursor == 2) 
			{
				this.painter.setFrame(4063294);
			} 
			else if (this.cursor == 3) 
			{
				this.painter.setFrame(4128831);
			} 
			else if (this.cursor == 4) 
			{
				this.painter.setFrame(4194368);
			} 
			else if (this.cursor == 5) 
			{
				this.painter.setFrame(4259905);
			}
		} 
		else if (this.subState == 26) 
		{
			if ((this.engine.flags & 0x40) > 0 || (this.engine.flags & 0x100) > 0 || (this.engine.flags & 0x80) > 0) 
			{
				this.nextScreen = 0;
			} 
			else 
			{
				this.painter.setFrame(10223772);
			}
		} 
		else if (this.subState == 27) 
		{
			long score = this.computeScore();
			this.engine.setScriptText(1011, new StringBuffer().append(score).append(" PTS").toString());
			if ((this.engine.flags & 0x10) > 0) 
			{
				if (this.cursor == 0) 
				{
					// Cursor 0 raises the limit of the side just played, then switches sides. Both
					// limits are capped at 6.
					if (this.side == 0) 
					{
						this.side = 1;
						++this.side0Limit;
					} 
					else 
					{
						this.side = 0;
						++this.side1Limit;
					}
					if (this.side1Limit > 6) 
					{
						this.side1Limit = 6;
					}
					if (this.side0Limit > 6) 
					{
						this.side0Limit = 6;
					}
					// level -1 with savedLevel 0 and ladderAiLevels[0] makes the next resume start at
					// level 0.
					this.level = -1;
					this.savedLevel = 0;
					this.savedSide = this.side;
					this.savedAiLevel = GameCanvas.ladderAiLevels[0];
					if (this.coins > 0 && this.activeIndex == 0) 
					{
						this.nextScreen = 19;
					} 
					else 
					{
						this.advanceTurn();
					}
				} 
				else if (this.cursor == 1) 
				{
					++this.level;
					// The limit of the current side is raised to the next level when it is behind:
					// side0Limit for side 0, side1Limit for side 1.
					if (this.side == 0 && this.side0Limit < this.level) 
					{
						this.side0Limit = this.level;
					} 
					else if (this.side == 1 && this.side1Limit < this.level) 
					{
						this.side1Limit = this.level;
					}
					this.nextScreen = 0;
					// The -1 markers stop screen 7 from offering a resume.
					this.savedLevel = -1;
					this.savedSide = -1;
					this.savedAiLevel = -1;
				}
			} 
			else if (this.cursor == 0) 
			{
				this.painter.setFrame(12452030);
			} 
			else if (this.cursor == 1) 
			{
				this.painter.setFrame(12517567);
			}
		} 
		else if (this.subState == 28) 
		{
			if ((this.engine.flags & 0x40) > 0 || (this.engine.flags & 0x100) > 0 || (this.engine.flags & 0x80) > 0) 
			{
				this.nextScreen = 7;
			} 
			else if ((this.engine.flags & 0x10) > 0) 
			{
				if (this.cursor == 0) 
				{
					// This restores the selection saved by screens 13, 14 and 27 and starts play
					// with it.
					this.level = this.savedLevel;
					this.side = this.savedSide;
					this.playMode = 0;
					this.activeIndex = 0;
					this.lastMode = 0;
					this.cursorPos = 0;
					this.nextPhase = 3;
					this.nextScreen = -1;
					this.elapsedTime = FrameTimer.getTicks();
					this.opponentIndex = GameCanvas.ladderOpponents[this.side * 6 + this.level];
					// Only level 5 runs the board in advanced mode, matching screens 13 and 14.
					if (this.level == 5) 
					{
						this.boardController.advancedMode = true;
					} 
					else 
					{
						this.boardController.advancedMode = false;
					}
					this.aiLevel = this.savedAiLevel;
				} 
				else if (this.cursor == 1) 
				{
					this.nextScreen = 12;
				}
			}
			if (this.cursor == 0) 
			{
				this.painter.setFrame(10092698);
			} 
			else if (this.cursor == 1) 
			{
				this.painter.setFrame(10158235);
			}
		}
		// With active set, the back keys (0x40, 0x80, 0x100) move each screen to its parent. All
		// flags are then cleared so one press acts only once.
		if (this.active) 
		{
			if ((this.engine.flags & 0x40) > 0 || (this.engine.flags & 0x100) > 0 || (this.engine.flags & 0x80) > 0) 
			{
				if (this.subState == 0) 
				{
					this.nextScreen = 6;
				} 
				else if (this.subState == 13 || this.subState == 14) 
				{
					this.nextScreen = 12;
					this.cursor = 0;
				} 
				else if (this.subState == 18) 
				{
					this.nextScreen = 16;
					this.cursor = 0;
				} 
				else if (this.subState == 17) 
				{
					this.nextScreen = 18;
					this.cursor = 0;
				} 
				else if (this.subState == 8) 
				{
					this.resumeMatch();
					return;
				} 
				else if (this.subState == 10) 
				{
					this.nextScreen = 6;
				} 
				else if (this.subState == 4) 
				{
					this.nextPhase = this.prevPhase;
					this.nextScreen = this.prevSubState;
					this.cursor = 0;
				} 
				else if (this.subState == 11) 
				{
					// When not matchPaused, the target depends on boardController.phase and on whether
					// the active piece is done. When matchPaused, it always goes to screen 8.
					if (!this.matchPaused) 
					{
						if (this.boardController.phase == 0) 
						{
							this.nextScreen = 22;
						} 
						else if (this.boardController.phase == 1 || this.boardController.phase == 3) 
						{
							this.nextScreen = 23;
						} 
						else if (this.boardController.phase == 2) 
						{
							if (!this.fighters[this.activeIndex].inRing)
							{
								this.nextScreen = 23;
							} 
							else 
							{
								this.nextScreen = 22;
							}
						}
					} 
					else 
					{
						this.nextScreen = 8;
					}
				} 
				else if (this.subState == 7 || this.subState == 5 || this.subState == 6 || this.subState == 29) 
				{
					this.nextPhase = 1;
					this.nextScreen = 0;
					this.cursor = 0;
				} 
				else if (this.subState == 23 || this.subState == 22) 
				{
					this.nextScreen = 11;
					this.engine.copyScript(977, 279);
					this.engine.copyScript(978, 280);
					this.engine.copyScript(979, 281);
					this.engine.setScriptBytes(980, this.emptyBuffer);
					this.engine.setScriptBytes(981, this.emptyBuffer);
				} 
				else if (this.subState == 12) 
				{
					this.nextScreen = 7;
					this.cursor = 0;
				} 
				else if (this.subState == 13) 
				{
					this.nextScreen = 12;
					this.cursor = 0;
				} 
				else if (this.subState == 14) 
				{
					this.nextScreen = 13;
					this.cursor = 0;
				} 
				else if (this.subState == 15) 
				{
					if (this.playMode == 0) 
					{
						if (this.side == 0) 
						{
							this.nextScreen = 14;
						} 
						else if (this.side == 1) 
						{
							this.nextScreen = 13;
						}
					} 
					else 
					{
						this.nextScreen = 17;
					}
					this.cursor = 0;
				} 
				else if (this.subState == 16) 
				{
					this.nextScreen = 7;
					this.cursor = 0;
				} 
				else if (this.subState == 27) 
				{
					this.nextScreen = 0;
					this.cursor = 0;
				} 
				else if (this.subState == 3) 
				{
					if (!this.matchPaused) 
					{
						this.nextScreen = 0;
					} 
					else 
					{
						this.nextScreen = 8;
					}
					this.cursor = 0;
				}
			}
			this.engine.flags = 0;
		}
	}
    /**
     * The score falls linearly with the gap between startTime and endTime and scales with
     * energy and difficulty. Example: a gap of 100000, energy 50 and aiLevel 2 give 200000 * 50 *
     * 3 / 1000 = 30000. The products are taken in long before the division.
     */
    public long computeScore() {
        return ( 300000L - (this.boardController.endTime - this.startTime) ) * this.boardController.energy * (this.aiLevel + 1) / 1000L;
    }

    /**
     * Inserts the score into the ten-entry table, kept highest first, under the name in
     * customName. A score must be strictly higher than an entry, so a tie goes below the older
     * entry. A score not above the tenth entry is not stored. The table is marked dirty either
     * way.
     */
    public void addScore(final long newScore) {
        int i = 0;
        while (i < 10) {
            if (newScore > this.highScores[i]) {
                // Shifts from the bottom up so each entry is read before it is overwritten; the
                // old tenth entry falls off.
                for (int j = 9; j > i; --j) {
                    this.highScores[j] = this.highScores[j - 1];
                    this.names[j] = new String(this.names[j - 1]);
                }
                this.highScores[i] = newScore;
                this.names[i] = new String(this.customName);
                break;
            }
            ++i;
        }
        this.dirty = true;
    }

    /**
     * Script ids 977 to 986 hold the ranks, 988 to 997 the names and 999 to 1008 the scores; rank
     * 4 writes "4." to 980. The id after each block is filled below.
     */
    public void drawScores() {
        for (int i = 0; i < 10; ++i) {
            this.engine.setScriptText(977 + i, new StringBuffer().append(Integer.toString(i + 1)).append(".").toString());
            this.engine.setScriptText(988 + i, this.names[i]);
            this.engine.setScriptText(999 + i, Long.toString(this.highScores[i]));
        }
        // Id 987 takes the text of script 888 only while fireHeld is set; ids 998 and 1009 are
        // always blanked.
        if (this.fireHeld) {
            this.engine.copyScript(987, 888);
            this.engine.setScriptBytes(998, this.emptyBuffer);
            this.engine.setScriptBytes(1009, this.emptyBuffer);
        }
        else {
            this.engine.setScriptBytes(987, this.emptyBuffer);
            this.engine.setScriptBytes(998, this.emptyBuffer);
            this.engine.setScriptBytes(1009, this.emptyBuffer);
        }
    }
    /**
     * Pairs script + i with n + i for each i below count; a count of 0 or less copies nothing.
     */
    public void copyLabels(final int script, final int n, final int count) {
        for (int i = 0; i < count; ++i) {
            this.engine.copyScript(script + i, n + i);
        }
    }
    /**
     * Each slot packs two indices: the high 16 bits are read as slotFrame and the low 16 bits as
     * slotPalette. Flag 4 steps one down and flag 8 one up, wrapping within slotFrameCount or
     * slotPaletteCount. The highHalf flag picks which half moves, and flag 4 wins when both flags
     * are set.
     */
    public void stepSlotChoice(final int slot, final boolean highHalf) {
        this.slotFrame = (this.editedFighter.traits[slot] >> 16);
        this.slotPalette = (this.editedFighter.traits[slot] & 0xFFFF);
        this.slotFrameCount = this.customController.getFrameLength(slot);
        this.slotPaletteCount = this.customController.getPaletteLength(slot);
        boolean b = false;
        if ((this.engine.flags & 4) > 0) {
            if (highHalf) {
                --this.slotFrame;
                if (this.slotFrame < 0) {
                    this.slotFrame = this.slotFrameCount - 1;
                }
            }
            else {
                --this.slotPalette;
                if (this.slotPalette < 0) {
                    this.slotPalette = this.slotPaletteCount - 1;
                }
            }
            // slotPalette must stay within 0 to 0xFFFF, or the OR would spill into the high half.
            this.editedFighter.traits[slot] = (this.slotFrame << 16 | this.slotPalette);
            b = true;
        }
        else if ((this.engine.flags & 8) > 0) {
            if (highHalf) {
                ++this.slotFrame;
                if (this.slotFrame >= this.slotFrameCount) {
                    this.slotFrame = 0;
                }
            }
            else {
                ++this.slotPalette;
                if (this.slotPalette >= this.slotPaletteCount) {
                    this.slotPalette = 0;
                }
            }
            this.editedFighter.traits[slot] = (this.slotFrame << 16 | this.slotPalette);
            b = true;
        }
        if (b) {
            this.onCursorMoved(slot, highHalf);
            this.onLayoutChanged();
            // In controller state 6 a move does not set changed2.
            if (this.customController.getState() != 6) {
                this.changed2 = true;
            }
            this.refreshCustomPiece();
        }
    }

    public void onCursorMoved(final int slot, final boolean highHalf) {
    }

    public void onLayoutChanged() {
    }


    /**
     * Matches the high halves of slots 3, 5, 4, 8, 10 and 9 against the seven patterns applyLayout
     * writes, and stores the pattern number. When nothing matches, layoutType keeps its last value.
     */
    public void computeLayoutType() {
        int high8 = 0;
        int high3 = (this.editedFighter.traits[3] & 0xFFFF0000) >> 16;
        int high5 = (this.editedFighter.traits[5] & 0xFFFF0000) >> 16;
        int high4 = (this.editedFighter.traits[4] & 0xFFFF0000) >> 16;
        // When slot 12's high half is 4, slot 8 is not read and counts as 0, so only patterns 3 to
        // 6 can match.
        if ((this.editedFighter.traits[12] & 0xFFFF0000) >> 16 != 4) {
            high8 = (this.editedFighter.traits[8] & 0xFFFF0000) >> 16;
        }
        int high10 = (this.editedFighter.traits[10] & 0xFFFF0000) >> 16;
        int high9 = (this.editedFighter.traits[9] & 0xFFFF0000) >> 16;
        if (high3 == 0 && high5 == 3 && high4 == 3 && high8 == 1 && high10 == 3 && high9 == 3) {
            this.layoutType = 0;
        }
        else if (high3 == 1 && high5 == 0 && high4 == 0 && high8 == 1 && high10 == 3 && high9 == 3) {
            this.layoutType = 1;
        }
        else if (high3 == 1 && high5 == 1 && high4 == 1 && high8 == 1 && high10 == 3 && high9 == 3) {
            this.layoutType = 2;
        }
        else if (high3 == 0 && high5 == 3 && high4 == 3 && high8 == 0 && high10 == 0 && high9 == 0) {
            this.layoutType = 3;
        }
        else if (high3 == 0 && high5 == 3 && high4 == 3 && high8 == 0 && high10 == 1 && high9 == 1) {
            this.layoutType = 4;
        }
        else if (high3 == 1 && high5 == 0 && high4 == 0 && high8 == 0 && high10 == 0 && high9 == 0) {
            this.layoutType = 5;
        }
        else if (high3 == 1 && high5 == 1 && high4 == 1 && high8 == 0 && high10 == 1 && high9 == 1) {
            this.layoutType = 6;
        }
    }

    /**
     * Writes the pin pattern for layoutType into the high halves of slots 3, 4, 5, 8, 9 and 10, and
     * takes each low half from slots 3, 4 and 5. These patterns must stay in step with the ones
     * computeLayoutType matches. A layoutType outside 0 to 6 writes all zeros.
     */
    public void applyLayout() {
        // The low halves are read before any setSlot call, because the writes below replace slots
        // 3, 4 and 5.
        final int low3 = this.editedFighter.traits[3] & 0xFFFF;
        final int low4 = this.editedFighter.traits[4] & 0xFFFF;
        final int low5 = this.editedFighter.traits[5] & 0xFFFF;
        int high3 = 0;
        int high5 = 0;
        int high4 = 0;
        int high8 = 0;
        int high9 = 0;
        int high10 = 0;
        if (this.layoutType == 0) {
            high3 = 0;
            high5 = 3;
            high4 = 3;
            high8 = 1;
            high9 = 3;
            high10 = 3;
        }
        else if (this.layoutType == 1) {
            high3 = 1;
            high5 = 0;
            high4 = 0;
            high8 = 1;
            high9 = 3;
            high10 = 3;
        }
        else if (this.layoutType == 2) {
            high3 = 1;
            high5 = 1;
            high4 = 1;
            high8 = 1;
            high9 = 3;
            high10 = 3;
        }
        else if (this.layoutType == 3) {
            high3 = 0;
            high5 = 3;
            high4 = 3;
            high8 = 0;
            high9 = 0;
            high10 = 0;
        }
        else if (this.layoutType == 4) {
            high3 = 0;
            high5 = 3;
            high4 = 3;
            high8 = 0;
            high9 = 1;
            high10 = 1;
        }
        else if (this.layoutType == 5) {
            high3 = 1;
            high5 = 0;
            high4 = 0;
            high8 = 0;
            high9 = 0;
            high10 = 0;
        }
        else if (this.layoutType == 6) {
            high3 = 1;
            high5 = 1;
            high4 = 1;
            high8 = 0;
            high9 = 1;
            high10 = 1;
        }
        this.editedFighter.setTrait(3, high3, low3);
        this.editedFighter.setTrait(5, high5, low5);
        this.editedFighter.setTrait(9, high9, low4);
        this.editedFighter.setTrait(4, high4, low4);
        if ((this.editedFighter.traits[12] & 0xFFFF0000) >> 16 != 4) {
            this.editedFighter.setTrait(8, high8, low3);
        }
        else if (high9 > 1) {
            this.editedFighter.setTrait(9, 0, this.editedFighter.traits[12] & 0xFFFF);
        }
        this.editedFighter.setTrait(10, high10, low5);
        // These keep the packed values built for slots 9, 10 and 8, even when slot 9 or slot 8 was
        // handled differently above.
        this.comboHits = high9 << 16 | low4;
        this.lastComboHits = high10 << 16 | low5;
        this.penalties = high8 << 16 | low3;
    }

    /**
     * Commits the customization: bonus points become part of stats, and unspent points are kept
     * in coins. Only five stats are covered, so the sixth bonus entry is left untouched.
     */
    public void commitCustomization() {
        for (int i = 0; i < 5; ++i) {
            this.fighters[0].stats[i] += this.bonus[i];
            this.bonus[i] = 0;
        }
        this.coins = this.extraPoints;
        if (this.fighters[0].name == null) {
            this.fighters[0].name = new byte[12];
        }
        if (this.customName != null) {
            // customName and nameBuffer must hold at least 12 bytes, and customPiece must have
            // room for 12.
            System.arraycopy(this.customName, 0, this.fighters[0].name, 0, 12);
        }
        if (this.nameBuffer != null) {
            System.arraycopy(this.nameBuffer, 0, this.customPiece, 0, 12);
        }
        for (byte b = 0; b < 23; ++b) {
            this.fighters[0].traits[b] = this.editedFighter.traits[b];
            this.fighters[0].setTrait(b, this.editedFighter.traits[b] >> 16, this.editedFighter.traits[b] & 0xFFFF);
        }
        final Fighter fighter = this.fighters[0];
        // Each menu index maps to a move id; an index outside its table leaves that move
        // unchanged.
        if (this.move1Choice == 0) {
            fighter.moveIds[1] = 11;
        }
        else if (this.move1Choice == 1) {
            fighter.moveIds[1] = 10;
        }
        else if (this.move1Choice == 2) {
            fighter.moveIds[1] = 12;
        }
        if (this.move5Choice == 0) {
            fighter.moveIds[5] = 6;
        }
        else if (this.move5Choice == 1) {
            fighter.moveIds[5] = 7;
        }
        else if (this.move5Choice == 2) {
            fighter.moveIds[5] = 8;
        }
        else if (this.move5Choice == 3) {
            fighter.moveIds[5] = 9;
        }
        if (this.move6Choice == 0) {
            fighter.moveIds[6] = 6;
        }
        else if (this.move6Choice == 1) {
            fighter.moveIds[6] = 7;
        }
        else if (this.move6Choice == 2) {
            fighter.moveIds[6] = 8;
        }
        else if (this.move6Choice == 3) {
            fighter.moveIds[6] = 9;
        }
        if (this.finisherChoice == 0) {
            fighter.moveIds[10] = 25;
        }
        else if (this.finisherChoice == 1) {
            fighter.moveIds[10] = 24;
        }
        else if (this.finisherChoice == 2) {
            fighter.moveIds[10] = 26;
        }
        else if (this.finisherChoice == 3) {
            fighter.moveIds[10] = 18;
        }
        else if (this.finisherChoice == 4) {
            fighter.moveIds[10] = 19;
        }
        else if (this.finisherChoice == 5) {
            fighter.moveIds[10] = 17;
        }
        else if (this.finisherChoice == 6) {
            fighter.moveIds[10] = 28;
        }
        else if (this.finisherChoice == 7) {
            fighter.moveIds[10] = 21;
        }
        else if (this.finisherChoice == 8) {
            fighter.moveIds[10] = 22;
        }
        else if (this.finisherChoice == 9) {
            fighter.moveIds[10] = 20;
        }
        else if (this.finisherChoice == 10) {
            fighter.moveIds[10] = 23;
        }
        else if (this.finisherChoice == 11) {
            fighter.moveIds[10] = 27;
        }
        // Copies editedFighter.moveIds.length entries, so fighters[0].moveIds must be at least that
        // long.
        System.arraycopy(this.fighters[0].moveIds, 0, this.editedFighter.moveIds, 0, this.editedFighter.moveIds.length);
        this.setCustomMode(false);
    }

    /**
     * Handles one frame of input on the stats screen, then redraws its labels. Flag 0x10 on row 6,
     * or flag 0x20 (soft key 1) on any row, takes the returnToMenu path to mode 1, as soft key 1
     * moves on from the editor's other pages. Any of flags 0x40, 0x80 or 0x100 switches to mode 7
     * on row 0 and keeps the current mode in promptReturnMode.
     */
    public void updateProfilePage() {
        this.previewVisible = false;
        handleKeys: {
            returnToMenu: {
                if (this.cursor == 6) {
                    if ((this.engine.flags & 0x10) > 0) {
                        break returnToMenu;
                    }
                }
                if ((this.engine.flags & 0x20) <= 0) {
                    if ((this.engine.flags & 0x40) <= 0) {
                        if ((this.engine.flags & 0x100) <= 0) {
                            if ((this.engine.flags & 0x80) <= 0) {
                                break handleKeys;
                            }
                        }
                    }
                    this.promptReturnMode = this.editorMode;
                    this.editorMode = 7;
                    this.cursor = 0;
                    this.cursorLimit = 2;
                    this.actionFrames = 1;
                    break handleKeys;
                }
            }
            this.kickouts = 0;
            this.editorMode = 1;
            this.cursor = 0;
            this.cursorC = 6;
            this.cameraTargetX = 140;
            this.cameraTargetY = 977;
            this.shakeY = this.cameraTargetX;
            // Clearing the flags keeps the same press from also changing a stat or opening name
            // entry later in this call.
            this.engine.flags = 0;
            this.painter.dirty = true;
            this.actionFrames = 1;
        }
        if (this.cursor > 0 && this.cursor < 6) {
            // Moves one point between the selected stat and the unspent points
            if (selmetro.core.GameLoader.hasBits(this.engine.flags, 4)) {
                // Each stat total stays between 1 and 11. A point leaves extraPoints only when it
                // is added to bonus, so bonus plus extraPoints stays constant.
                if (this.fighters[0].stats[this.cursor - 1] + this.bonus[this.cursor - 1] > 1) {
                    --this.bonus[this.cursor - 1];
                    ++this.extraPoints;
                }
            }
            else if (selmetro.core.GameLoader.hasBits(this.engine.flags, 8) && this.fighters[0].stats[this.cursor - 1] + this.bonus[this.cursor - 1] < 11 && this.extraPoints > 0) {
                ++this.bonus[this.cursor - 1];
                --this.extraPoints;
            }
        }
        if (this.cursor == 0) {
            this.painter.setFrame(2752554);
            this.setPalette((byte)0);
            if ((this.engine.flags & 0x10) > 0) {
                // Enters name entry as mode 5, with the previous mode saved in nameReturnMode.
                this.nameReturnMode = this.editorMode;
                this.editorMode = 5;
                this.gridRow = 0;
                this.gridColumn = 0;
                this.nameLength = 0;
                this.engine.setScriptText(1012, new String(this.customName));
                System.arraycopy(this.customName, 0, this.nameCopy, 0, 12);
                // nameLength counts bytes up to the first zero, at most 12; "AB" followed by zeros
                // gives 2.
                while (this.nameLength < this.nameCopy.length && this.nameCopy[this.nameLength] != 0) {
                    ++this.nameLength;
                }
                this.actionFrames = 1;
            }
        }
        else if (this.cursor == 1) {
            this.painter.setFrame(2818091);
        }
        else if (this.cursor == 2) {
            this.painter.setFrame(2883628);
        }
        else if (this.cursor == 3) {
            this.painter.setFrame(2949165);
        }
        else if (this.cursor == 4) {
            this.painter.setFrame(3014702);
        }
        else if (this.cursor == 5) {
            this.painter.setFrame(3080239);
        }
        else if (this.cursor == 6) {
            this.painter.setFrame(3145776);
        }
        this.engine.setScriptBytes(1012, this.customName);
        this.clearDigits();
        for (int i = 0; i < 5; ++i) {
            // Writes each total as one or two ASCII digits: 7 becomes '7' and a zero terminator,
            // 11 becomes '1','1'.
            final int total = this.fighters[0].stats[i] + this.bonus[i];
            final int tens = total / 10;
            final int ones = total % 10;
            if (tens > 0) {
                this.digitBuffer[0] = (byte)(48 + tens);
                this.digitBuffer[1] = (byte)(48 + ones);
            }
            else {
                this.digitBuffer[0] = (byte)(48 + ones);
                this.digitBuffer[1] = 0;
            }
            this.engine.setScriptBytes(977 + i, this.digitBuffer);
        }
        this.clearDigits();
        final int extraPoints = this.extraPoints;
        final int pointTens = extraPoints / 10;
        final int pointOnes = extraPoints % 10;
        // The footer goes right after the text of script 769: a space, then one or two digits.
        // footerData needs three bytes past that length, and the byte cast holds lengths only up
        // to 127.
        final byte labelLength = (byte) this.engine.scriptData[769].length;
        if (pointTens > 0) {
            this.footerData[labelLength + 0] = 32;
            this.footerData[labelLength + 1] = (byte)(48 + pointTens);
            this.footerData[labelLength + 2] = (byte)(48 + pointOnes);
        }
        else {
            this.footerData[labelLength + 0] = 32;
            this.footerData[labelLength + 1] = (byte)(48 + pointOnes);
            this.footerData[labelLength + 2] = 0;
        }
        this.engine.setScriptBytes(1010, this.footerData);
    }

    // Writes to traits[target] the high half of one entry and the low half of another, each picked by its flag
    public void mergeFields(final int[] slots, final int source, final int target, final boolean copyHigh, final boolean copyLow) {
        // Example: traits[source] 0x00020005 and traits[target] 0x00070009 with copyHigh true and
        // copyLow false give 0x00020009.
        slots[target] = (((copyHigh ? slots[source] : slots[target]) & 0xFFFF0000) >> 16 << 16 | ((copyLow ? slots[source] : slots[target]) & 0xFFFF));
    }

    /**
     * Which choices are barred depends on editorMode, and any other mode allows every choice. In
     * mode 1, exactly one of choices 1 and 5 is allowed, depending on whether slot 17's high half
     * is zero.
     */
    public boolean isChoiceAllowed(final byte choice) {
        boolean allowed = true;
        if (this.editorMode == 1) {
            if (choice == 1 && (this.editedFighter.traits[17] & 0xFFFF0000) == 0) {
                allowed = false;
            }
            else if (choice == 3 && (this.editedFighter.traits[18] & 0xFFFF0000) >> 16 == 5 && (this.editedFighter.traits[19] & 0xFFFF0000) >> 16 == 5) {
                allowed = false;
            }
            else if (choice == 5 && (this.editedFighter.traits[17] & 0xFFFF0000) != 0) {
                allowed = false;
            }
        }
        else if (this.editorMode == 2) {
            if (choice == 3 && (this.editedFighter.traits[15] & 0xFFFF0000) >> 16 == 1) {
                allowed = false;
            }
            else if (choice == 8 && (this.editedFighter.traits[1] & 0xFFFF0000) >> 16 == 1 || choice == 10 && (this.editedFighter.traits[0] & 0xFFFF0000) >> 16 == 2) {
                allowed = false;
            }
            else if (choice == 5 && this.layoutType == 0) {
                allowed = false;
            }
            else if (choice == 6 && this.layoutType != 6 && this.layoutType != 4 && this.layoutType != 2) {
                allowed = false;
            }
        }
        return allowed;
    }

    // Per-frame handlers of the setup and menu screens, with their cursor indices, the left and
    // right menu layouts and the custom wrestler bookkeeping they use.

    public void updateAppearancePage1() {
        previewVisible = true;
        // Bit 0x10 on row 7, or bit 0x20 on any row, leaves with editorMode 2. Both exit branches
        // zero engine.flags, so the row handlers below see no input bits for the rest of this
        // call.
        if ((this.cursor == 7 && (this.engine.flags & 0x10) > 0) || (this.engine.flags & 0x20) > 0) {
            scrollOffset = 0;
            editorMode = 2;
            this.cursor = 0;
            cameraTargetY = 140;
            cameraTargetX = 977;
            cursorC = cameraTargetY;
            this.engine.flags = 0;
            actionFrames = 1;
        } else if ((this.cursor == 8 && (this.engine.flags & 0x10) > 0) || (this.engine.flags & 0x40) > 0 || (this.engine.flags & 0x100) > 0 || (this.engine.flags & 0x80) > 0) {
            scrollOffset = 0;
            editorMode = 0;
            cameraTargetY = 140;
            cursorLimit = 8;
            cameraTargetX = 977;
            cursorC = cameraTargetY;
            this.cursor = 0;
            this.engine.flags = 0;
            actionFrames = 1;
        }
        int menuLen = 6;
        // scrollLimit is 9 - 3 - 2 = 4. Rows 0..2 draw as themselves, row 3 draws at slot 3, and rows
        // 4 and up draw one slot higher with labels from 141. For example, cursor 6 gives
        // wrappedRow 5.
        int scrollLimit = 9 - (menuLen - 3) - 2;
        int wrappedRow = this.cursor;
        int labelBase = 140;
        // The base labels are always copied first. When cursor >= 3, a second copy with a shifted
        // start follows.
        copyLabels(977, labelBase, menuLen);
        if (this.cursor >= 3 && this.cursor < scrollLimit) {
            wrappedRow = 3;
            copyLabels(977, labelBase + this.cursor - 3, menuLen);
        } else if (this.cursor >= scrollLimit) {
            wrappedRow = this.cursor - (scrollLimit - 3);
            copyLabels(977, labelBase + (scrollLimit - 3), menuLen);
        }
        // frames are packed as (id << 16) | id
        this.painter.setFrame(-1);
        if (wrappedRow == 0) {
            this.painter.setFrame(0x0E000E);
        } else if (wrappedRow == 1) {
            this.painter.setFrame(0x0F000F);
        } else if (wrappedRow == 2) {
            this.painter.setFrame(0x100010);
        } else if (wrappedRow == 3) {
            // Slot 3 is shared. It uses a separate frame for the first row mapped there (cursor 3)
            // and for the row equal to scrollLimit (cursor 4).
            if (this.cursor == 3) {
                this.painter.setFrame(0x110011);
            } else if (this.cursor == scrollLimit) {
                this.painter.setFrame(0x130013);
            } else {
                this.painter.setFrame(0x120012);
            }
        } else if (wrappedRow == 4) {
            this.painter.setFrame(0x140014);
        } else if (wrappedRow == 5) {
            this.painter.setFrame(0x150015);
        }
        if (this.cursor == 0) {
            stepSlotChoice(2, false);
            mergeFields(editedFighter.traits, 2, 8, false, true);
            mergeFields(editedFighter.traits, 2, 3, false, true);
            mergeFields(editedFighter.traits, 2, 13, false, true);
            setPalette((byte) 2);
        } else if (this.cursor == 1) {
            stepSlotChoice(0x12, true);
            // Saves the upper half of slot 18 (arithmetic shift, so the sign is kept). Row 4 puts
            // it back later.
            lastCode = (editedFighter.traits[18] & ~0xFFFF) >> 16;
            setPalette((byte) 1);
        } else if (this.cursor == 2) {
            stepSlotChoice(0x13, true);
            mergeFields(editedFighter.traits, 0x12, 0x13, false, true);
            setPalette((byte) 1);
        } else if (this.cursor == 3) {
            stepSlotChoice(0x12, false);
            mergeFields(editedFighter.traits, 0x12, 0x13, false, true);
            setPalette((byte) 2);
        } else if (this.cursor == 4) {
            stepSlotChoice(0x11, true);
            // If slot 17's upper half is zero, slot 18's upper half becomes 5. Otherwise it gets
            // the code saved on row 1. The lower 16 bits are kept in both cases, since & binds
            // tighter than |.
            if ((editedFighter.traits[17] & ~0xFFFF) == 0) {
                editedFighter.traits[18] = 0x50000 | editedFighter.traits[18] & 0xFFFF;
            } else {
                editedFighter.traits[18] = (lastCode << 16) | (editedFighter.traits[18] & 0xFFFF);
            }
            setPalette((byte) 1);
        } else if (this.cursor == 5) {
            stepSlotChoice(0x11, false);
            setPalette((byte) 2);
        } else if (this.cursor == 6) {
            // Bit 4 steps bodyPreset down and bit 8 steps it up. The value wraps within 0..5, and
            // each value sets slots 0x15, 0x06, 0x14, 0x07 and 0x10 together.
            if ((this.engine.flags & 4) > 0) {
                bodyPreset--;
            }
            if ((this.engine.flags & 8) > 0) {
                bodyPreset++;
            }
            if (bodyPreset > 5) {
                bodyPreset = 0;
            } else if (bodyPreset < 0) {
                bodyPreset = 5;
            }
            if (bodyPreset == 0) {
                editedFighter.setTrait(0x15, 3, 0);
                editedFighter.setTrait(0x06, 3, 0);
                editedFighter.setTrait(0x14, 5, 0);
                editedFighter.setTrait(0x07, 5, 0);
                editedFighter.setTrait(0x10, 2, 0);
            } else if (bodyPreset == 1) {
                editedFighter.setTrait(0x15, 3, 0);
                editedFighter.setTrait(0x06, 3, 0);
                editedFighter.setTrait(0x14, 0, 0);
                editedFighter.setTrait(0x07, 0, 0);
                editedFighter.setTrait(0x10, 2, 0);
            } else if (bodyPreset == 2) {
                editedFighter.setTrait(0x15, 3, 0);
                editedFighter.setTrait(0x06, 3, 0);
                editedFighter.setTrait(0x14, 1, 0);
                editedFighter.setTrait(0x07, 1, 0);
                editedFighter.setTrait(0x10, 1, 0);
            } else if (bodyPreset == 3) {
                editedFighter.setTrait(0x15, 0, 0);
                editedFighter.setTrait(0x06, 0, 0);
                editedFighter.setTrait(0x14, 2, 0);
                editedFighter.setTrait(0x07, 2, 0);
                editedFighter.setTrait(0x10, 2, 0);
            } else if (bodyPreset == 4) {
                editedFighter.setTrait(0x15, 2, 0);
                editedFighter.setTrait(0x06, 2, 0);
                editedFighter.setTrait(0x14, 3, 0);
                editedFighter.setTrait(0x07, 3, 0);
                editedFighter.setTrait(0x10, 2, 0);
            } else if (bodyPreset == 5) {
                editedFighter.setTrait(0x15, 3, 0);
                editedFighter.setTrait(0x06, 3, 0);
                editedFighter.setTrait(0x14, 4, 0);
                editedFighter.setTrait(0x07, 4, 0);
                editedFighter.setTrait(0x10, 0, 0);
            }
            // The sprite is rebuilt only when the value actually changed this frame, not on every
            // frame the row is shown.
            if ((this.engine.flags & 4) > 0 || (this.engine.flags & 8) > 0) {
                editedFighter.refresh();
                refreshCustomPiece();
            }
            setPalette((byte) 1);
        } else if (this.cursor == 7) {
            this.painter.setFrame(0x160016);
        } else if (this.cursor == 8) {
            this.painter.setFrame(0x170017);
        }
    }

    public void updateAppearancePage2() {
        previewVisible = true;
        if ((this.cursor == 13 && (this.engine.flags & 0x10) > 0) || (this.engine.flags & 0x20) > 0) {
            editorMode = 3;
            this.cursor = 0;
            cameraTargetY = 147;
            cameraTargetX = 977;
            cursorC = cameraTargetY;
            actionFrames = 1;
        } else if ((this.cursor == 14 && (this.engine.flags & 0x10) > 0) || (this.engine.flags & 0x40) > 0 || (this.engine.flags & 0x100) > 0 || (this.engine.flags & 0x80) > 0) {
            editorMode = 1;
            this.cursor = 0;
            actionFrames = 1;
        }
        int menuLen = 6;
        // scrollLimit is 15 - 3 - 2 = 10. Rows 3..9 all draw at slot 3 with labels scrolled from 147
        // + cursor - 3. Rows 10 and up draw at cursor - 7 with labels from 154, so cursor 12 gives
        // wrappedRow 5.
        int scrollLimit = 0xF - (menuLen - 3) - 2;
        int wrappedRow = this.cursor;
        int labelBase = 0x93;
        if (this.cursor >= 3 && this.cursor < scrollLimit) {
            wrappedRow = 3;
            copyLabels(977, labelBase + this.cursor - 3, menuLen);
        } else if (this.cursor >= scrollLimit) {
            wrappedRow = this.cursor - (scrollLimit - 3);
            copyLabels(977, labelBase + (scrollLimit - 3), menuLen);
        } else {
            copyLabels(977, labelBase, menuLen);
        }
        if (wrappedRow == 0) {
            this.painter.setFrame(0x40004);
        } else if (wrappedRow == 1) {
            this.painter.setFrame(0x50005);
        } else if (wrappedRow == 2) {
            this.painter.setFrame(0x60006);
        } else if (wrappedRow == 3) {
            if (this.cursor == 3) {
                this.painter.setFrame(0x70007);
            } else if (this.cursor == scrollLimit) {
                this.painter.setFrame(0x90009);
            } else {
                this.painter.setFrame(0x80008);
            }
        } else if (wrappedRow == 4) {
            this.painter.setFrame(0xA000A);
        } else if (wrappedRow == 5) {
            this.painter.setFrame(0xB000B);
        }
        if (this.cursor == 0) {
            stepSlotChoice(0xC, true);
            // A second shift steps past the values 3 and 5 in slot 12's upper half. This only
            // happens when shifting from row 0.
            if ((editedFighter.traits[12] & ~0xFFFF) >> 16 == 3 || (editedFighter.traits[12] & ~0xFFFF) >> 16 == 5) {
                stepSlotChoice(0xC, true);
            }
            // When slot 12's upper half is 4, the upper half of slot 8 is cleared. Otherwise slots
            // 13, 9, 10 and 8 are put back from the values saved on rows 11, 5 and 6, and from
            // penalties.
            if ((editedFighter.traits[12] & ~0xFFFF) >> 16 == 4) {
                editedFighter.traits[8] = editedFighter.traits[8] & 0xFFFF;
            } else {
                editedFighter.traits[13] = bonusPoints;
                editedFighter.traits[9] = comboHits;
                editedFighter.traits[10] = lastComboHits;
                editedFighter.traits[8] = penalties;
            }
            setPalette((byte) 1);
            applyLayout();
        } else if (this.cursor == 1) {
            stepSlotChoice(0xC, false);
            if ((editedFighter.traits[12] & ~0xFFFF) >> 16 == 4) {
                editedFighter.traits[8] = editedFighter.traits[8] & 0xFFFF;
            } else {
                editedFighter.traits[13] = bonusPoints;
                editedFighter.traits[9] = comboHits;
                editedFighter.traits[10] = lastComboHits;
                editedFighter.traits[8] = penalties;
            }
            setPalette((byte) 2);
            applyLayout();
        } else if (this.cursor == 2) {
            stepSlotChoice(0xf, true);
            setPalette((byte) 1);
        } else if (this.cursor == 3) {
            stepSlotChoice(0xf, false);
            setPalette((byte) 2);
        } else if (this.cursor == 4) {
            // layoutType wraps within 0..6. Bit 4 lowers it and bit 8 raises it.
            if ((this.engine.flags & 4) > 0) {
                layoutType--;
            }
            if ((this.engine.flags & 8) > 0) {
                layoutType++;
            }
            if (layoutType > 6) {
                layoutType = 0;
            } else if (layoutType < 0) {
                layoutType = 6;
            }
            applyLayout();
            if ((this.engine.flags & 4) > 0 || (this.engine.flags & 8) > 0) {
                editedFighter.refresh();
                refreshCustomPiece();
            }
            setPalette((byte) 1);
        } else if (this.cursor == 5) {
            stepSlotChoice(0x4, false);
            stepSlotChoice(0x9, false);
            // Saved here so that rows 0 and 1 can restore slot 9 after slot 12 changes.
            comboHits = editedFighter.traits[9];
            setPalette((byte) 2);
        } else if (this.cursor == 6) {
            stepSlotChoice(0x5, false);
            stepSlotChoice(0xA, false);
            lastComboHits = editedFighter.traits[10];
            setPalette((byte) 2);
        } else if (this.cursor == 7) {
            stepSlotChoice(0x1, true);
            setPalette((byte) 1);
        } else if (this.cursor == 8) {
            stepSlotChoice(0x1, false);
            setPalette((byte) 2);
        } else if (this.cursor == 9) {
            stepSlotChoice(0x0, true);
            setPalette((byte) 1);
        } else if (this.cursor == 10) {
            stepSlotChoice(0x0, false);
            setPalette((byte) 2);
        } else if (this.cursor == 11) {
            stepSlotChoice(0xD, true);
            // Saved here for the same reason, for slot 13. When its upper half is 1, slots 8 and
            // 13 are merged with slot 2.
            bonusPoints = editedFighter.traits[13];
            if ((editedFighter.traits[13] & ~0xFFFF) >> 16 == 1) {
                mergeFields(editedFighter.traits, 2, 8, false, true);
                mergeFields(editedFighter.traits, 2, 13, false, true);
            }
            setPalette((byte) 1);
        } else if (this.cursor == 12) {
            stepSlotChoice(0xE, false);
            setPalette((byte) 2);
        } else if (this.cursor == 13) {
            this.painter.setFrame(0xC000C);
        } else if (this.cursor == 14) {
            this.painter.setFrame(0xD000D);
        }
    }

    public void updateMovesPage() {
        previewVisible = false;
        // Confirming on row 5, or bit 0x20, leaves with editorMode 4.
        if ((cursor == 5 && (this.engine.flags & 0x10) > 0) || (this.engine.flags & 0x20) > 0) {
            editorMode = 4;
            cursor = 0;
            this.engine.flags = 0;
            actionFrames = 1;
        } else if ((cursor == 6 && (this.engine.flags & 0x10) > 0) || (this.engine.flags & 0x40) > 0 || (this.engine.flags & 0x100) > 0 || (this.engine.flags & 0x80) > 0) {
            editorMode = 2;
            cursor = 0;
            this.engine.flags = 0;
            this.painter.dirty = true;
            actionFrames = 1;
            return;
        }
        if (cursor == 0) {
            this.painter.setFrame(0x200020);
            if ((this.engine.flags & 4) > 0) {
                // move1Choice wraps within 0..2 and selects script 160..162.
                this.move1Choice--;
                if (this.move1Choice < 0) {
                    this.move1Choice = 2;
                }
            } else if ((this.engine.flags & 8) > 0) {
                this.move1Choice++;
                if (this.move1Choice > 2) {
                    this.move1Choice = 0;
                }
            }
        } else if (cursor == 1) {
            this.painter.setFrame(0x210021);
            // move5Choice and move6Choice both range over 0..3 and are never left equal. A step that
            // lands on the other one takes one more step, then wraps again. For example, move5Choice
            // 3 with move6Choice 0: stepping up gives 4, which wraps to 0, then moves on to 1.
            if ((this.engine.flags & 4) > 0) {
                this.move5Choice--;
                if (this.move5Choice < 0) {
                    this.move5Choice = 3;
                }
                if (this.move5Choice == move6Choice) {
                    this.move5Choice--;
                }
                if (this.move5Choice < 0) {
                    this.move5Choice = 3;
                }
            } else if ((this.engine.flags & 8) > 0) {
                this.move5Choice++;
                if (this.move5Choice > 3) {
                    this.move5Choice = 0;
                }
                if (this.move5Choice == move6Choice) {
                    this.move5Choice++;
                }
                if (this.move5Choice > 3) {
                    this.move5Choice = 0;
                }
            }
        } else if (cursor == 2) {
            this.painter.setFrame(0x220022);
            if ((this.engine.flags & 4) > 0) {
                move6Choice--;
                if (move6Choice < 0) {
                    move6Choice = 3;
                }
                if (move6Choice == this.move5Choice) {
                    move6Choice--;
                }
                if (move6Choice < 0) {
                    move6Choice = 3;
                }
            } else if ((this.engine.flags & 8) > 0) {
                move6Choice++;
                if (move6Choice > 3) {
                    move6Choice = 0;
                }
                if (move6Choice == this.move5Choice) {
                    move6Choice++;
                }
                if (move6Choice > 3) {
                    move6Choice = 0;
                }
            }
        } else if (cursor == 3) {
            this.painter.setFrame(0x230023);
            if ((this.engine.flags & 4) > 0) {
                // finisherChoice wraps within 0..11, so script 980 takes 167..178.
                finisherChoice--;
                if (finisherChoice < 0) {
                    finisherChoice = 11;
                }
            } else if ((this.engine.flags & 8) > 0) {
                finisherChoice++;
                if (finisherChoice > 11) {
                    finisherChoice = 0;
                }
            }
        } else if (cursor == 4) {
            this.painter.setFrame(0x240024);
            setPalette((byte) 0);
            // Opens name entry (editorMode 6) and stores the current mode in nameReturnMode so
            // entry can return to it. nameCopy holds the 12 bytes as they were before editing.
            if ((this.engine.flags & 0x10) > 0) {
                nameReturnMode = editorMode;
                editorMode = 6;
                gridRow = 0;
                gridColumn = 0;
                this.nameLength = 0;
                System.arraycopy(nameBuffer, 0, nameCopy, 0, 12);
                // new String decodes all 12 bytes with the platform default charset, trailing zero
                // bytes included.
                this.engine.setScriptText(1012, new String(nameBuffer));
                // nameLength is the count up to the first zero byte, capped at 12 when the buffer
                // has no zero.
                while (this.nameLength < nameCopy.length && nameCopy[this.nameLength] != 0) {
                    this.nameLength++;
                }
                actionFrames = 1;
            }
        } else if (cursor == 5) {
            this.painter.setFrame(0x250025);
        } else if (cursor == 6) {
            this.painter.setFrame(0x260026);
        }
        // Script ids are base plus index: 160 for move1Choice, 163 for both move5Choice and
        // move6Choice, 167 for finisherChoice.
        this.engine.copyScript(977, 160 + move1Choice);
        this.engine.copyScript(978, 163 + move5Choice);
        this.engine.copyScript(979, 163 + move6Choice);
        this.engine.copyScript(980, 167 + finisherChoice);
        this.engine.setScriptBytes(981, nameBuffer);
    }

    public void updateExitPage() {
        previewVisible = false;
        if (this.cursor == 0 && (this.engine.flags & 0x10) > 0) {
            nextScreen = 31;
        } else if (this.cursor == 1 && (this.engine.flags & 0x10) > 0) {
            // editorMode is saved in promptReturnMode so that cancelling in confirmSelection can return
            // to this screen.
            promptReturnMode = editorMode;
            editorMode = 7;
            cursor = 1;
            cursorLimit = 2;
            actionFrames = 1;
            previewVisible = false;
        } else if ((this.cursor == 2 && (this.engine.flags & 0x10) > 0) || (this.engine.flags & 0x40) > 0 || (this.engine.flags & 0x100) > 0 || (this.engine.flags & 0x80) > 0) {
            editorMode = 3;
            cursor = 0;
            this.engine.flags = 0;
            actionFrames = 1;
            previewVisible = false;
        }
        if (cursor == 0) {
            this.painter.setFrame(0x270027);
        } else if (cursor == 1) {
            this.painter.setFrame(0x280028);
        } else if (cursor == 2) {
            this.painter.setFrame(0x290029);
        }
    }

    public void confirmSelection() {
        if (cursor == 0) {
            this.painter.setFrame(0x180018);
        } else if (cursor == 1) {
            this.painter.setFrame(0x190019);
        }
        // Confirming on row 0 copies the slots of fighters[0] into the player sprite element by
        // element. This needs fighters[0].traits to be at least as long as editedFighter.traits. The
        // controller and renderer are then released and dropped.
        if (cursor == 0 && (this.engine.flags & 0x10) > 0) {
            nextPhase = 1;
            nextScreen = 0;
            setCustomMode(false);
            for (int i = 0; i < this.editedFighter.traits.length; i++) {
                this.editedFighter.traits[i] = this.fighters[0].traits[i];
            }
            actionFrames = 1;
            unloadCustomWrestlers();
            if (customController != null) {
                customController.stop();
            }
            if (menuRenderer != null) {
                menuRenderer.clear();
            }
            customController = null;
            menuRenderer = null;
            // Returning here keeps the cancel check below from running on the same frame.
            return;
        }
        // Cancel, or confirm on row 1, puts back the editorMode that updateExitPage saved in
        // promptReturnMode.
        if ((cursor == 1 && (this.engine.flags & 0x10) > 0) || (this.engine.flags & 0x40) > 0 || (this.engine.flags & 0x100) > 0 || (this.engine.flags & 0x80) > 0) {
            editorMode = promptReturnMode;
            cursor = 0;
            previewVisible = false;
            actionFrames = 1;
        }
    }

    public void sizeChanged(int width, int height) {
    }

    public static Move getMove(byte index) {
        return moveTable[index];
    }

    /**
     * The buffer is zeroed first so that only byte 0 carries the letter. Script slots 977 to 1002
     * receive A to Z.
     */
    public void sendLetterKeys() {
        for (int i = 0; i < digitBuffer.length; i++) {
            digitBuffer[i] = 0;
        }
        for (int k = 0; k < 26; k++) {
            digitBuffer[0] = (byte) ('A' + k);
            engine.setScriptBytes(977 + k, digitBuffer);
        }
    }

    public void handleNameEntry() {
        sendLetterKeys();
        if ((engine.flags & 1) > 0) {
            // gridRow wraps within 0..4. Rows 0 to 2 are the grid, and rows 3 and 4 leave the
            // entry screen.
            this.gridRow--;
            if (this.gridRow < 0) {
                this.gridRow = 4;
            }
        } else if ((engine.flags & 2) > 0) {
            this.gridRow++;
            if (this.gridRow > 4) {
                this.gridRow = 0;
            }
        }
        if ((engine.flags & 4) > 0) {
            // gridColumn wraps within 0..8, the nine grid columns.
            this.gridColumn--;
            if (this.gridColumn < 0) {
                this.gridColumn = 8;
            }
        } else if ((engine.flags & 8) > 0) {
            this.gridColumn++;
            if (this.gridColumn >= 9) {
                this.gridColumn = 0;
            }
        }
        // Bit 0x40 always returns to the menu given by nameReturnMode, and the name is kept unsaved.
        if ((engine.flags & 0x40) > 0) {
            this.editorMode = this.nameReturnMode;
            this.cursor = 0;
            this.actionFrames = 1;
        } else if (((engine.flags & 0x20) > 0) || ((engine.flags & 0x10) > 0)) {
            // Row 3 copies the edited name into customName or nameBuffer, depending on
            // nameReturnMode, before returning. Row 4 returns without copying.
            if (this.gridRow == 3) {
                if (this.nameReturnMode == 0) {
                    System.arraycopy(this.nameCopy, 0, this.customName, 0, 12);
                } else if (this.nameReturnMode == 3) {
                    System.arraycopy(this.nameCopy, 0, this.nameBuffer, 0, 12);
                }
                this.editorMode = this.nameReturnMode;
                this.cursor = 0;
                this.actionFrames = 1;
            } else if (this.gridRow == 4) {
                this.editorMode = this.nameReturnMode;
                this.cursor = 0;
                this.actionFrames = 1;
            } else if (this.gridColumn == 8 && this.gridRow == 2) {
                // Last cell of the letter grid deletes a character
                if ((this.nameLength < 12) && (this.nameCopy[this.nameLength] != 0)) {
                    // Each press clears at most one byte, and nameLength never drops below 0.
                    if (this.nameLength > 1) {
                        this.nameCopy[this.nameLength - 1] = 0;
                        this.nameLength--;
                    } else {
                        this.nameCopy[0] = 0;
                    }
                } else if (this.nameLength > 0) {
                    this.nameCopy[this.nameLength - 1] = 0;
                    this.nameLength--;
                } else {
                    this.nameCopy[0] = 0;
                }
            } else {
                if (this.nameLength < 12) {
                    // The letter grid is 3 rows by 9 columns: cell = gridColumn + gridRow * 9.
                    // For example, row 1, column 4 gives cell 13, which is 'N'. Cell 26 is delete,
                    // so cells 0 to 25 cover A to Z.
                    this.nameCopy[this.nameLength] = (byte) ('A' + (this.gridColumn + this.gridRow * 9));
                    this.nameLength++;
                }
            }
        }
        if (this.editorMode == 6) {
            if (this.gridRow >= 0 && this.gridRow < 3) {
                this.painter.setFrame(3735609);
            } else if (this.gridRow == 3) {
                this.painter.setFrame(3801146);
            } else if (this.gridRow == 4) {
                this.painter.setFrame(3866683);
            }
        } else if (this.editorMode == 5) {
            if (this.gridRow >= 0 && this.gridRow < 3) {
                this.painter.setFrame(7536755);
            } else if (this.gridRow == 3) {
                this.painter.setFrame(7602292);
            } else if (this.gridRow == 4) {
                this.painter.setFrame(7667829);
            }
        }
        engine.setScriptText(1012, new String(""));
    }

    public final void updateScreen() {
        if ((engine.flags & 1) > 0 || (engine.flags & 2) > 0) {
            this.slotFrame = 0;
        }
        // Once the custom load reaches state 6, its frames are attached to editedFighter. The
        // sprite object is created only on the first such frame.
        if (this.customController != null && this.customController.getState() == 6) {
            if (this.editedFighter.getSprite() == null) {
                this.editedFighter.setSprite(new Sprite(this.customController.getSource()));
                this.editedFighter.setState(12);
                this.editedFighter.setAnimated(true);
            }
            this.editedFighter.getSprite().frames = (Image[]) this.customController.getResult();
            if (this.changed2) {
                this.changed2 = false;
                this.refreshCustomPiece();
            }
        }
        if ((engine.flags & 0x40) > 0 || (engine.flags & 0x100) > 0) {
        }
        // editorMode selects which menu runs this frame, and each menu has its own cursorLimit.
        if (this.editorMode == 0) {
            this.cursorLimit = 7;
            updateProfilePage();
        } else if (this.editorMode == 1) {
            this.cursorLimit = 9;
            updateAppearancePage1();
        } else if (this.editorMode == 2) {
            this.cursorLimit = 15;
            updateAppearancePage2();
        } else if (this.editorMode == 3) {
            this.cursorLimit = 7;
            updateMovesPage();
        } else if (this.editorMode == 4) {
            this.cursorLimit = 3;
            updateExitPage();
        } else if (this.editorMode == 5) {
            this.cursorLimit = 0;
            handleNameEntry();
        } else if (this.editorMode == 6) {
            this.cursorLimit = 0;
            handleNameEntry();
        } else if (this.editorMode == 7) {
            confirmSelection();
        }
    }

    public void updateTimer() {
        long secondsLeft;
        long minutes;
        long seconds;
        if (boardController.state == 0) {
            clockText[0] = 0;
            clockText[1] = '5';
            clockText[2] = ':';
            clockText[3] = '0';
            clockText[4] = '0';
        } else if (boardController.state == 2) {
            return;
        } else {
            // Seconds left of the five-minute round
            secondsLeft = (300000L - (FrameTimer.getTicks() - startTime)) / 1000L;
            // For example, 75400 ms elapsed gives (300000 - 75400) / 1000 = 224 seconds, which
            // shows as 3:44. Minutes never exceed 5, so one digit is enough.
            minutes = secondsLeft / 60L;
            seconds = secondsLeft % 60L;
            // Integer division truncates toward zero, so up to 999 ms overtime still reads 0.
            // Anything later is clamped here rather than shown with negative digits.
            if (secondsLeft < 0L) {
                minutes = 0L;
                seconds = 0L;
            }
            clockText[0] = 0;
            clockText[1] = (byte) ('0' + minutes);
            clockText[2] = ':';
            if (seconds < 10L) {
                clockText[3] = '0';
                clockText[4] = (byte) ('0' + seconds);
            } else {
                clockText[3] = (byte) ('0' + (seconds / 10L));
                clockText[4] = (byte) ('0' + (seconds % 10L));
            }
            // The painter is marked dirty only when the displayed time changes, not on every
            // frame.
            if (minutes != lastMinutes || seconds != lastSeconds) {
                this.painter.dirty = true;
                lastMinutes = minutes;
                lastSeconds = seconds;
            }
        }
        engine.setScriptBytes(1012, clockText);
    }

    /**
     * Each fighter's combo count is shown as two characters with a leading space. For example, 42
     * becomes "42" and 7 becomes " 7". A hidden count writes a single space instead.
     */
    public void updateComboDisplay() {
        int tens;
        int ones;

        emptyBuffer[0] = ' ';

        if (fighters[activeIndex].comboMode) {
            tens = fighters[activeIndex].comboCount / 10;
            ones = fighters[activeIndex].comboCount % 10;

            headerData[0] = 0;

            if (tens > 0) {
                headerData[1] = (byte) ('0' + tens);
            } else {
                headerData[1] = ' ';
            }

            headerData[2] = (byte) ('0' + ones);
            headerData[3] = ' ';
            engine.setScriptBytes(978, headerData);
        } else {
            engine.setScriptBytes(978, emptyBuffer);
        }

        if (fighters[opponentIndex].comboMode) {
            tens = fighters[opponentIndex].comboCount / 10;
            ones = fighters[opponentIndex].comboCount % 10;

            if (tens > 0) {
                headerData[0] = (byte) ('0' + tens);
            } else {
                headerData[0] = ' ';
            }

            headerData[1] = (byte) ('0' + ones);
            headerData[2] = ' ';
            engine.setScriptBytes(983, headerData);
        } else {
            engine.setScriptBytes(983, emptyBuffer);
        }
    }

    /**
     * This advances one step per call. For currentPhase 3, loadStage moves through the load stages one
     * chunk per frame. For currentPhase 0 it runs the round and intro logic. For currentPhase 1 it hands off
     * to updateState.
     */
    public synchronized final void updateState2() {
        if (active) {
            applyViewSize(currentPhase);
            // phaseMusic must have an entry for every currentPhase value except 4, because 4
            // short-circuits before the lookup.
            if (musicEnabled && currentPhase != 4 && phaseMusic[currentPhase]) {
                if (!matchPaused && !moveLocked) {
                    if (readyToAct != 0) {
                        playTrack(0);
                    }
                }
            }
            if (currentPhase == 1) {
                updateState();
            } else if (currentPhase == 3) {
                try {
                    if (loadStage == 0) {
                        this.loadStage++;
                        if (this.customController == null) {
                            this.customController = new LoadController();
                        }
                        if (menuRenderer == null) {
                            menuRenderer = new SpriteLoader();
                        }
                    }
                    if (loadStage == 1) {
                        resetGame();
                        System.gc();
                        stopPlayers();
                        System.gc();
                        loadStage++;
                    } else if (loadStage == 2) {
                        loadStage++;
                        System.gc();
                    } else if (loadStage == 3 || loadStage == 4) {
                        // Stage 3 loads the sprite for activeIndex and stage 4 loads it for
                        // opponentIndex. Both go through the same controller, so stage 3 rolls it back
                        // while stage 4 fully resets it.
                        byte index = activeIndex;
                        if (loadStage == 4) {
                            index = opponentIndex;
                        }
                        // State -1 aborts the whole engine, state 6 means the frames are ready,
                        // below 1 starts a load, and 3 attaches the piece's indices. Other states
                        // just wait for a later frame.
                        if (customController.getState() == -1) {
                            engine.shutdown("");
                        } else if (customController.getState() == 6) {
                            if (fighters[index].getSprite() == null) {
                                fighters[index].setSprite(new Sprite(customController.getSource()));
                                fighters[index].setState(6);
                                fighters[index].setAnimated(true);
                                fighters[index].getSprite().setSpeed(26);
                            }
                            fighters[index].getSprite().frames = (Image[]) customController.getResult();
                            if (loadStage == 4) {
                                customController.reset();
                            } else {
                                customController.rollback();
                            }
                            loadStage++;
                        } else if (customController.getState() < 1) {
                            loadWrestlerData();
                            customController.load("/wrestlers.bsv2config", "/wrestlers.bsv2piece", null, 0, true);
                            try {
                                customController.setSource(wrestlerData);
                            } catch (Exception ex1) {
                            }
                            // The stage is skipped if the piece already has an image, which stops
                            // a second load over an existing sprite.
                            if (fighters[index].getSprite() != null && fighters[index].getSprite().image != null) {
                                loadStage++;
                                return;
                            }
                        } else if (customController.getState() >= 3 && customController.getState() < 4) {
                            if (fighters[index].getSprite() != null) {
                                fighters[index].getSprite().release();
                            }
                            customController.setIndices(fighters[index].traits, 2);
                        }
                    } else if (loadStage == 5) {
                        arenaVariant = 0;
                        if (playMode == 0 && side == 0) {
                            arenaVariant = 1;
                        } else if (playMode == 1) {
                            // Mode 1 arenaVariant. It is set when the active piece is slot 0 and the
                            // opponent is on team 0, or when both are on team 0. Otherwise, when
                            // the active piece is not slot 0 and the teams differ, it is set only
                            // when the current millisecond count is even.
                            if ((activeIndex == 0 && fighters[opponentIndex].group == 0) || (fighters[activeIndex].group == 0 && fighters[activeIndex].group == fighters[opponentIndex].group) || (activeIndex != 0 && fighters[activeIndex].group != fighters[opponentIndex].group && System.currentTimeMillis() % 2 == 0L)) {
                                arenaVariant = 1;
                            }
                        }
                        customController.reset();
                        customController.stop();
                        loadTileLayers();
                        loadStage++;
                    } else if (loadStage == 6) {
                        this.engine.resources[21] = null;
                        try {
                            Thread.sleep(200);
                        } catch (Exception ex) {
                        }
                        loadHud();
                        loadImages();
                        onHide();
                        loadFonts();
                        painter.setOverlays(titleFont, smallFont);
                        assignPlayer();
                        loadStage++;
                    } else if (loadStage == 7) {
                        setCustomMode(false);
                        if (customController != null) {
                            customController.stop();
                        }
                        if (menuRenderer != null) {
                            menuRenderer.clear();
                        }
                        customController = null;
                        menuRenderer = null;
                        loadStage++;
                    } else if (loadStage == 10) {
                        nextPhase = lastMode;
                        nextScreen = cursorPos;
                        try {
                            Thread.sleep(500);
                        } catch (Exception ex2) {
                        }
                    } else {
                        loadStage++;
                    }
                    System.out.println(new StringBuffer().append("myGameLoadIndex-- >").append(loadStage).toString());
                } catch (Throwable ex3) {
                    ex3.printStackTrace();
                    this.engine.shutdown(new StringBuffer().append("Loading Failed at stage: ").append(loadStage).append(" WorkStatus= ").append(customController == null ? "NONE" : new StringBuffer().append("").append(customController.getState()).append(customController.running).toString()).append(" ex: ").append(ex3.toString()).toString());
                }
            } else if (currentPhase == 0 && !matchPaused) {
                if (subState == 0) {
                    nextScreen = 2;
                    phase = 1;
                    actorControl.setLevel(aiLevel);
                    boardController.setLevel(aiLevel);
                } else if (subState == 1) {
                    if (introShown) {
                        startSaveThread();
                        introShown = false;
                    }
                    if (!matchPaused) {
                        if (GameLoader.hasBits(engine.flags, 0x0040)) {
                            pauseMatch();
                            closing = true;
                            return;
                        } else if ((engine.flags & 0x0100) > 0) {
                            pauseMatch();
                            closing = true;
                            return;
                        } else if ((engine.flags & 0x0080) > 0) {
                            pauseMatch();
                            closing = true;
                            return;
                        } else {
                            fighters[activeIndex].keys = engine.canvas.pressedKeys;
                            updateHint();
                            // The round lasts 300000 ms, which is five minutes. Once that has
                            // passed, the board is forced into phase 3 unless it is already in
                            // state 2.
                            boolean timeUp = FrameTimer.getTicks() - startTime >= 300000;
                            if (timeUp && boardController.state != 2) {
                                boardController.setPhase((byte) 3);
                            }
                            updateTimer();
                            if (shaking) {
                                updateShake();
                            }
                            if (sparksActive) {
                                updateSparks();
                            }
                            boolean finished = boardController.update();
                            updateComboDisplay();
                            if (!finished) {
                                if (boardController.state == 1) {
                                    actorControl.refresh();
                                }
                                // matchFrames is a byte. After 127 it wraps negative and is reset to 0,
                                // which keeps it non-negative for the parity test in updateShake.
                                ++matchFrames;
                                if (matchFrames < 0) {
                                    matchFrames = 0;
                                }
                            } else if (boardController.phase == 0) {
                                if (playMode == 0) {
                                    this.nextPhase = 1;
                                    if (level + 1 == 6) {
                                        nextScreen = 27;
                                    } else {
                                        nextScreen = 22;
                                        savedLevel = (byte) (level + 1);
                                        savedSide = side;
                                    }
                                    // ladderOpponents holds six entries per side, one per level, and level
                                    // + 1 == 6 marks the last level. Winning unlocks the entry
                                    // mapped for this level and side.
                                    unlocked[ladderOpponents[level + 6 * side]] = true;
                                } else {
                                    this.nextPhase = 1;
                                    nextScreen = 22;
                                }
                            } else if (boardController.phase == 1) {
                                nextPhase = 1;
                                nextScreen = 23;
                            } else if (boardController.phase == 3) {
                                nextPhase = 1;
                                nextScreen = 23;
                            } else if (boardController.phase == 2) {
                                if (!(fighters[activeIndex].inRing)) {
                                    nextPhase = 1;
                                    nextScreen = 23;
                                } else {
                                    nextPhase = 1;
                                    if (playMode == 0) {
                                        if (level + 1 == 6) {
                                            nextScreen = 27;
                                        } else {
                                            nextScreen = 22;
                                        }
                                        unlocked[ladderOpponents[level + 6 * side]] = true;
                                    } else {
                                        nextScreen = 22;
                                    }
                                }
                            }
                            if (cheatEnabled) {
                                if ((engine.flags & 0x200) > 0) {
                                    nextPhase = 1;
                                    nextScreen = 22;
                                } else if ((engine.flags & 0x400) > 0) {
                                    nextPhase = 1;
                                    nextScreen = 23;
                                } else if ((engine.flags & 0x40000) > 0) {
                                    // These three key bits act only while cheatEnabled is set. They
                                    // unlock all 13 entries and raise the point limits, award 1000
                                    // points, or toggle the info display.
                                    if (fighters[opponentIndex] != null) {
                                        fighters[opponentIndex].setState(11);
                                    }
                                    side1Limit = 5;
                                    side0Limit = 5;
                                    for (int i = 0; i < 13; ++i) {
                                        unlocked[i] = true;
                                    }
                                    fighters[activeIndex].addScore(1000);
                                } else if ((engine.flags & 0x1000) > 0) {
                                    boardController.fighters[0].addScore(1000);
                                    fighters[activeIndex].reset();
                                } else if ((engine.flags & 0x10000) > 0) {
                                    actorControl.setInfo(!actorControl.showInfo);
                                }
                            }
                        }
                    }
                } else if (subState == 2) {
                    if ((engine.flags & 0x20) > 0) {
                        startRound();
                    } else if ((engine.flags & 0x40) > 0) {
                        pauseMatch();
                        closing = true;
                        return;
                    }
                    // Intro sequence. Phases 1 to 5 each hold for their delay, 200 to 2000 ms,
                    // before advancing. Any other phase starts the round.
                    int delay = 0;
                    if (phase == 1) {
                        fighters[activeIndex].playAnimation(26L);
                        fighters[opponentIndex].playAnimation(26L);
                        delay = 500;
                    } else if (phase == 2) {
                        fighters[activeIndex].playAnimation(26L);
                        fighters[opponentIndex].playAnimation(189L);
                        delay = 1800;
                    } else if (phase == 3) {
                        fighters[activeIndex].playAnimation(26L);
                        fighters[opponentIndex].playAnimation(26L);
                        delay = 200;
                    } else if (phase == 4) {
                        fighters[activeIndex].playAnimation(189L);
                        fighters[opponentIndex].playAnimation(26L);
                        delay = 1800;
                    } else if (phase == 5) {
                        fighters[activeIndex].playAnimation(26L);
                        fighters[opponentIndex].playAnimation(26L);
                        delay = 2000;
                    } else {
                        startRound();
                    }
                    if (FrameTimer.getTicks() - startTime > delay) {
                        phase++;
                        startTime = FrameTimer.getTicks();
                    }
                }
            }

            if (engine != null) {
                // Clearing the flags after every pass means each key bit is handled in one frame
                // only. Handlers that return early skip this clear, so their bits are still set on
                // the next call.
                engine.flags = 0;
            }
            if (dirty) {
                dirty = false;
                System.gc();
            }
        }
    }

    public void startRound() {
        // The flags are cleared so the key that started the round does not also act as the first
        // input of the fight. The two pieces are set to face opposite ways.
        boardController.beginRound(fighters[activeIndex], fighters[opponentIndex]);
        nextPhase = 0;
        introShown = true;
        nextScreen = 1;
        actorControl.setTarget(fighters[opponentIndex]);
        engine.flags = 0;
        fighters[activeIndex].setFacing((byte) 1);
        fighters[opponentIndex].setFacing((byte) -1);
        phase = 0;
        startTime = FrameTimer.getTicks();
        updateTimer();
    }

    public void beginShake() {
        shaking = true;
        shakeBaseY = cameraOffsetY;
        effectStart = System.currentTimeMillis();
    }

    public void updateShake() {
        long tick = System.currentTimeMillis() - effectStart;
        // Alternating +5 and -5 on each update makes centeredY jitter by 10 pixels. After 600 ms
        // cameraOffsetY is restored exactly to the saved value.
        if ((matchFrames % 2) == 0) {
            cameraOffsetY = (short) (shakeBaseY + 5);
        } else {
            cameraOffsetY = (short) (shakeBaseY - 5);
        }

        if (tick >= 600) {
            shaking = false;
            cameraOffsetY = shakeBaseY;
        }
    }

    public void startSparks() {
        sparksActive = true;
        for (int i = 0; i < 15; i++) {
            resetSpark(i);
        }
        effectStart = System.currentTimeMillis();
    }

    public void resetSpark(int i) {
        // x lies in 0..screenWidth-1, so screenWidth must be positive. y starts 20 to 79 pixels
        // above the screen centre.
        sparkX[i] = (short) (Math.abs(random.nextInt() % screenWidth));
        sparkY[i] = centeredY((short) (-20 - (Math.abs(random.nextInt() % 60))));
        sparkFrame[i] = 0;
        sparkState[i] = 0;
    }

    public void updateSparks() {
        long tick = System.currentTimeMillis() - effectStart;
        // Integer division gives 133 ms. Spark i activates at i * 133 ms, so spark 14 starts at 1862
        // ms, just before the 2000 ms end.
        long spacing = 400 / 3;
        for (int i = 0; i < 15; i++) {
            if (tick >= (spacing * i)) {
                sparkState[i] = (byte) Math.max(1, sparkState[i]);
            }
        }
        for (int i = 0; i < 15; i++) {
            if (sparkState[i] == 1) {
                // Each active spark plays frames 0 to 2 and then respawns at a new position.
                sparkFrame[i]++;
                if (sparkFrame[i] > 2) {
                    resetSpark(i);
                }
            }
        }
        if (tick >= 2000L) {
            sparksActive = false;
        }
    }

    public void drawSparks(Graphics g) {
        Image spark = (Image) engine.resources[2];
        for (byte i = 0; i < 15; i++) {
            if (sparkState[i] == 1) {
                // The frame selects an 8x8 cell in a horizontal strip. For example, frame 2 starts
                // at x = 16.
                g.drawRegion(spark, sparkFrame[i] << 3, 0, 8, 8, javax.microedition.lcdui.game.Sprite.TRANS_NONE, sparkX[i], sparkY[i], 0);
            }
        }
    }

    public short centeredX(short offsetX) {
        // For example, a width of 240 gives a centre of 120, plus the offset and cameraX.
        return (short) ((engine.screenWidth >> 1) + offsetX + cameraX);
    }

    public short centeredY(short offsetY) {
        // cameraOffsetY is added here, so the shake offset moves everything placed with centeredY.
        return (short) ((engine.screenHeight >> 1) + offsetY + cameraOffsetY);
    }

   /**
    * Returns 1 only when the store had to be created, which also marks firstRun. If creating it
    * fails too, recordStore stays as it was and 0 is returned.
    */
   private int openStore() {
      int result = 0;

      try {
         this.recordStore = RecordStore.openRecordStore("WWERMS2d", false);
         result = 0;
      } catch (Exception openError) {
         try {
            this.recordStore = RecordStore.openRecordStore("WWERMS2d", true);
            result = 1;
            this.firstRun = true;
         } catch (Throwable createError) {
         }
      }

      return result;
   }

   private void closeStore() {
      if (this.recordStore != null) {
         try {
            this.recordStore.closeRecordStore();
         } catch (Throwable ignored) {
         }

         // Cleared even if closing threw, so the next load or save opens the store again.
         this.recordStore = null;
      }

   }

   /**
    * Numbers are stored as decimal text and parsed back. Records 7 and 8 are raw bytes and must
    * hold at least 12 bytes for the name copies below. The store is closed even after a failed
    * load.
    */
   private void loadSave() {
      try {
         if (this.recordStore == null) {
            this.openStore();
         }

         byte[] record = this.recordStore.getRecord(2);
         this.side0Limit = Byte.parseByte(new String(record));
         record = this.recordStore.getRecord(3);
         this.side1Limit = Byte.parseByte(new String(record));
         record = this.recordStore.getRecord(4);
         this.score = Integer.parseInt(new String(record));
         record = this.recordStore.getRecord(5);
         coinsAwarded = Byte.parseByte(new String(record));
         record = this.recordStore.getRecord(6);
         this.coins = Byte.parseByte(new String(record));
         this.customName = this.recordStore.getRecord(7);
         this.customPiece = this.recordStore.getRecord(8);
         record = this.recordStore.getRecord(30);
         defaultLocale = Byte.parseByte(new String(record));
         // Without fighters, the fighter data, names and high scores are left untouched. With
         // fighters, names and highScores must already hold at least 10 entries.
         if (this.fighters != null) {
            this.editedFighter.stats = this.recordStore.getRecord(9);
            this.fighters[0].stats = this.editedFighter.stats;
            this.editedFighter.name = new byte[12];
            this.fighters[0].name = new byte[12];
            this.nameBuffer = new byte[12];
            System.arraycopy(this.customName, 0, this.editedFighter.name, 0, 12);
            System.arraycopy(this.customName, 0, this.fighters[0].name, 0, 12);
            System.arraycopy(this.customPiece, 0, this.nameBuffer, 0, 12);

            // Slot n uses record 10 + 2n for the name and 11 + 2n for the score, so slots 0 to 9
            // fill ids 10 to 29.
            for(byte slot = 0; slot < 10; ++slot) {
               this.names[slot] = new String(this.recordStore.getRecord(10 + 2 * slot));
               this.highScores[slot] = Long.parseLong(new String(this.recordStore.getRecord(11 + 2 * slot)));
            }

            byte[] highBytes = this.recordStore.getRecord(31);
            byte[] lowBytes = this.recordStore.getRecord(32);

            // Each stat is rebuilt from a high and a low byte record
            for(int i = 0; i < this.fighters[0].traits.length; ++i) {
               // A single failing getRecord or parse stops the whole load. Fields already assigned
               // keep their new values and the rest keep their old ones.
               this.fighters[0].traits[i] = highBytes[i] * 65536 + lowBytes[i];
               this.editedFighter.traits[i] = highBytes[i] * 65536 + lowBytes[i];
            }
         }

         record = this.recordStore.getRecord(33);
         this.savedLevel = Byte.parseByte(new String(record));
         record = this.recordStore.getRecord(34);
         this.savedSide = Byte.parseByte(new String(record));
         record = this.recordStore.getRecord(35);
         this.savedAiLevel = Byte.parseByte(new String(record));
         record = this.recordStore.getRecord(36);
         this.finisherChoice = Integer.parseInt(new String(record));
         record = this.recordStore.getRecord(37);
         this.move1Choice = Integer.parseInt(new String(record));
         record = this.recordStore.getRecord(38);
         this.move5Choice = Integer.parseInt(new String(record));
         record = this.recordStore.getRecord(39);
         this.move6Choice = Integer.parseInt(new String(record));
         record = this.recordStore.getRecord(40);
         this.vibrationEnabled = Byte.parseByte(new String(record)) == 1;
         record = this.recordStore.getRecord(41);
         this.hintsEnabled = Byte.parseByte(new String(record)) == 1;
      } catch (Throwable ignored) {
      }

      this.closeStore();
   }

   public void startSaveThread() {
      if (gameThread == null) {
         // One save runs at a time: when the run ends, even if opening or writing the store
         // failed, paused2 is set and gameThread cleared for the next save.
         gameThread = new Thread(new Runnable() {
            private final GameCanvas owner;
            {
               this.owner = GameCanvas.this;
            }

            public void run() {
               try {
                  if (this.owner.recordStore == null) {
                     this.owner.openStore();
                     Thread.sleep(2L);
                  }

                  if (this.owner.recordStore != null) {
                     // Booleans are stored as the text "1" or "0" and read back by comparing with
                     // 1.
                     byte[] data = (new Byte(this.owner.musicEnabled ? (byte)1 : (byte)0)).toString().getBytes();
                     this.owner.writeRecord((byte)1, data);
                     data = (new Byte(this.owner.side0Limit)).toString().getBytes();
                     this.owner.writeRecord((byte)2, data);
                     data = (new Byte(this.owner.side1Limit)).toString().getBytes();
                     this.owner.writeRecord((byte)3, data);
                     data = Integer.toString(this.owner.score).getBytes();
                     this.owner.writeRecord((byte)4, data);
                     data = (new Byte(GameCanvas.coinsAwarded)).toString().getBytes();
                     this.owner.writeRecord((byte)5, data);
                     data = (new Byte(this.owner.coins)).toString().getBytes();
                     this.owner.writeRecord((byte)6, data);
                     this.owner.writeRecord((byte)7, this.owner.customName);
                     this.owner.writeRecord((byte)8, this.owner.customPiece);
                     if (this.owner.fighters != null && this.owner.fighters[0] != null) {
                        this.owner.writeRecord((byte)9, this.owner.fighters[0].stats);
                     }

                     // Writes go in ascending id order so that on a new store each addRecord lands
                     // on the intended id. If record 9 was skipped because fighters[0] is null,
                     // every later id is more than one past the end and is skipped too.
                     for(byte slot = 0; slot < 10; ++slot) {
                        data = (new Long(this.owner.highScores[slot])).toString().getBytes();
                        this.owner.writeRecord((byte)(10 + 2 * slot), this.owner.names[slot].getBytes());
                        this.owner.writeRecord((byte)(11 + 2 * slot), data);
                     }

                     data = (new Byte(GameCanvas.language)).toString().getBytes();
                     this.owner.writeRecord((byte)30, data);
                     // The arrays are sized from editedFighter, so editedFighter must be set even
                     // when record 9 was skipped.
                     byte[] highBytes = new byte[this.owner.editedFighter.traits.length];
                     byte[] lowBytes = new byte[this.owner.editedFighter.traits.length];

                     // Each stat keeps only bits 16 to 23 in highBytes and bits 0 to 7 in
                     // lowBytes. Both are signed on reload, so only values from 0 to 127 come back
                     // unchanged: 100 reloads as 100, but 200 reloads as -56.
                     for(int i = 0; i < this.owner.editedFighter.traits.length; ++i) {
                        highBytes[i] = (byte)(this.owner.editedFighter.traits[i] >> 16);
                        lowBytes[i] = (byte)this.owner.editedFighter.traits[i];
                     }

                     this.owner.writeRecord((byte)31, highBytes);
                     this.owner.writeRecord((byte)32, lowBytes);
                     data = (new Byte(this.owner.savedLevel)).toString().getBytes();
                     this.owner.writeRecord((byte)33, data);
                     data = (new Byte(this.owner.savedSide)).toString().getBytes();
                     this.owner.writeRecord((byte)34, data);
                     data = (new Byte(this.owner.savedAiLevel)).toString().getBytes();
                     this.owner.writeRecord((byte)35, data);
                     data = Integer.toString(this.owner.finisherChoice).getBytes();
                     this.owner.writeRecord((byte)36, data);
                     data = Integer.toString(this.owner.move1Choice).getBytes();
                     this.owner.writeRecord((byte)37, data);
                     data = Integer.toString(this.owner.move5Choice).getBytes();
                     this.owner.writeRecord((byte)38, data);
                     data = Integer.toString(this.owner.move6Choice).getBytes();
                     this.owner.writeRecord((byte)39, data);
                     data = (new Byte(this.owner.vibrationEnabled ? (byte)1 : (byte)0)).toString().getBytes();
                     this.owner.writeRecord((byte)40, data);
                     data = (new Byte(this.owner.hintsEnabled ? (byte)1 : (byte)0)).toString().getBytes();
                     this.owner.writeRecord((byte)41, data);
                     this.owner.closeStore();
                     Thread.sleep(2L);
                  }
               } catch (Throwable ignored) {
               }

               GameCanvas.paused2 = true;
               GameCanvas.gameThread = null;
            }
         });
         gameThread.start();
      }
   }

   /**
    * Record ids start at 1 and addRecord always takes the next free id, so an existing id is
    * overwritten, an id exactly one past the end is appended, and any other id is skipped without
    * error.
    */
   private void writeRecord(byte index, byte[] data) {
      try {
         if (index <= this.recordStore.getNumRecords()) {
            this.recordStore.setRecord(index, data, 0, data.length);
            Thread.sleep(2L);
         } else if (index == this.recordStore.getNumRecords() + 1) {
            this.recordStore.addRecord(data, 0, data.length);
            Thread.sleep(2L);
         }
      } catch (Exception error) {
         error.printStackTrace();
      }

   }

   // Switches to the sub-state stored for this index
   public void enterPhase(byte phase) {
      this.changeState(phase, phaseStartScreens[phase]);
   }

   public void applyViewSize(byte phase) {
      // Phase 1 gives the canvas the saved view width and height swapped; any other phase gives
      // them as saved.
      if (phase == 1) {
         this.engine.canvas.viewWidth = this.viewHeight;
         this.engine.canvas.viewHeight = this.viewWidth;
      } else {
         this.engine.canvas.viewWidth = this.viewWidth;
         this.engine.canvas.viewHeight = this.viewHeight;
      }

   }

   public void changeState(byte newPhase, byte newSubState) {
      this.actionFrames = 2;
      // The previous phase and sub-state are kept in prevPhase and prevSubState before they are
      // overwritten.
      this.prevPhase = this.currentPhase;
      this.prevSubState = this.subState;
      this.currentPhase = newPhase;
      this.nextPhase = newPhase;
      this.subState = newSubState;
      this.nextScreen = newSubState;
      this.engine.flags = 0;
      if (this.painter != null) {
         this.painter.dirty = true;
      }

      if (this.currentPhase == 0) {
         if (this.subState == 0) {
            bonusGiven = false;
            this.stopPlayer();
            this.matchFrames = 0;
            this.cameraX = 0;
            this.cameraOffsetY = 0;
            // Negative indices fall back to fighter 0 against fighter 1.
            if (this.activeIndex < 0) {
               this.activeIndex = 0;
            }

            if (this.opponentIndex < 0) {
               this.opponentIndex = 1;
            }

            this.stopPlayer();
            this.boardController.beginRound(this.fighters[this.activeIndex], this.fighters[this.opponentIndex]);
            this.actorControl.resetRound();
            this.actorControl.setOpponent(this.fighters[this.opponentIndex]);
         } else if (this.subState == 1) {
            this.stopPlayer();
            this.onShow();
            System.gc();
            if (this.boardController.advancedMode) {
               this.loadWeapons();
            }

            this.painter.setLayerSprites(this.hudAnim, (Sprite)null);
            this.painter.setFrame(6029404);
            if (this.fighters[this.activeIndex].name == null) {
               this.engine.copyScript(977, 975);
            } else {
               this.engine.setScriptText(977, new String(this.fighters[this.activeIndex].name));
            }

            this.engine.setScriptBytes(978, this.emptyBuffer);
            if (this.fighters[this.opponentIndex].name == null) {
               this.engine.copyScript(982, 975);
            } else {
               this.engine.setScriptText(982, new String(this.fighters[this.opponentIndex].name));
            }

            this.engine.setScriptBytes(983, this.emptyBuffer);
            this.showHint(-1);
            if (!this.resuming) {
               (new Thread(new Runnable() {
                  private final GameCanvas owner;
                  {
                     this.owner = GameCanvas.this;
                  }

                  public void run() {
                     this.owner.stopPlayer();
                     this.owner.playTrack(2);
                  }
               })).start();
               this.startTime = FrameTimer.getTicks();
               this.updateTimer();
            } else {
               // Returning from the menu moves startTime forward by the time spent away plus 2
               // ticks, so that time is not counted. For example, pauseTime 1000 and now 1500 add
               // 502.
               long elapsed = FrameTimer.getTicks() - this.pauseTime + 2L;
               this.startTime += elapsed;
               this.updateTimer();
               this.resuming = true;
            }

            try {
               Thread.sleep(200L);
            } catch (InterruptedException interrupted) {
               interrupted.printStackTrace();
            }
         } else if (this.subState == 2) {
            this.loadFonts();
            this.stopPlayer();
            this.painter.setOverlays(this.titleFont, this.smallFont);
            this.painter.setLayerSprites((Sprite)null, (Sprite)null);
            if (this.playMode == 0) {
               if (this.side == 1) {
                  this.painter.setFrame(6094941);
                  // Each level owns a block of four text ids, so level 2 starts at 579.
                  int textId = 571 + this.level * 4;
                  this.copyValues(977, textId, 4);
               } else if (this.side == 0) {
                  this.painter.setFrame(6160478);
                  // Same four-id blocks from 595, so level 2 starts at 595 + 8 = 603.
                  int textId = 595 + this.level * 4;
                  this.copyValues(977, textId, 4);
               }
            } else if (this.playMode == 1) {
               if (this.arenaVariant == 0) {
                  this.painter.setFrame(6094941);
               } else if (this.arenaVariant == 1) {
                  this.painter.setFrame(6160478);
               }

               this.engine.copyScript(977, 619);
               this.engine.copyScript(978, 620);
               // Builds the line as text 621, a space, then the player's name.
               this.engine.setScriptBytes(979, this.engine.concatWithSpace(this.engine.cloneScript(621), this.fighters[this.activeIndex].name));
               // The opponent line is text 622, a space, the opponent's name, then text 623.
               byte[] opponentLine = this.engine.concatWithSpace(this.engine.cloneScript(622), this.fighters[this.opponentIndex].name);
               this.engine.setScriptBytes(980, this.engine.concat(opponentLine, this.engine.cloneScript(623)));
            }

            if (!this.resuming) {
               this.boardController.setActive(true);
               this.boardController.beginRound(this.fighters[this.activeIndex], this.fighters[this.opponentIndex]);
               this.actorControl.setOpponent(this.fighters[this.opponentIndex]);
               this.startTime = FrameTimer.getTicks();
            } else {
               // Same shift as on entry, but without the 2 extra ticks.
               long elapsed = FrameTimer.getTicks() - this.pauseTime;
               this.startTime += elapsed;
               this.resuming = false;
            }
         }
      } else if (this.currentPhase == 1) {
         this.busy = true;
         this.moveLocked = false;
         this.cursor = 0;
         if (this.subState == 5) {
            // Sub-state 5 derives the camera from animation frame 5 minus columnCount. Sub-state 2
            // keeps cursorLimit here and sets it to 8 further down. Every other sub-state indexes
            // menuSizes, so the table needs an entry for each one.
            this.cursorLimit = (short)(this.getLineCount((byte)5) - this.columnCount);
         } else if (this.subState != 2) {
            this.cursorLimit = menuSizes[this.subState];
         }

         // Resources are released in stages, with collections and pauses between them, so memory
         // is freed before the main menu is loaded.
         if (this.subState == 0) {
            this.unloadWeapons();
            System.gc();
            this.unloadHud();
            System.gc();
            this.unloadImages();
            System.gc();

            try {
               Thread.sleep(300L);
            } catch (Exception ignored) {
            }

            this.unloadWrestlerData();
            System.gc();
            this.releaseTiles();
            System.gc();

            try {
               Thread.sleep(300L);
            } catch (Exception ignored) {
            }

            this.loadMainMenu();
            this.stopPlayers();
            System.gc();

            try {
               Thread.sleep(100L);
            } catch (Exception ignored) {
            }

            this.loadMusicPlayer();
            if (this.gameSelectEnabled) {
               this.painter.setFrame(7012459);
            } else {
               this.painter.setFrame(6553700);
            }

            if (this.gameSelectEnabled) {
               this.engine.setScriptText(977, this.gameLinkName);
               this.engine.setScriptText(978, this.gameLinkDescription[0]);
               this.engine.setScriptText(979, this.gameLinkDescription[1]);
            }

            this.cursor = 0;
         } else if (this.subState == 1) {
         } else if (this.subState == 2) {
            this.extraPoints = this.coins;
            this.cursor = 0;
            this.editorMode = 0;

            // Only bonus slots 0 to 4 are cleared. Slot 5 keeps its value.
            for(int i = 0; i < 5; ++i) {
               this.bonus[i] = 0;
            }

            // Copies 12 name bytes into customName. A shorter array makes the copy throw, and
            // that is ignored, so both copies may be skipped.
            if (this.fighters[0].name != null) {
               try {
                  System.arraycopy(this.fighters[0].name, 0, this.customName, 0, 12);
                  System.arraycopy(this.customPiece, 0, this.nameBuffer, 0, 12);
               } catch (Throwable ignored) {
               }
            }

            // The controller and renderer are created only when missing. reset() nulls them, so
            // the next visit to the editor builds fresh ones.
            if (this.customController == null) {
               this.customController = new LoadController();
            }

            if (this.menuRenderer == null) {
               this.menuRenderer = new SpriteLoader();
            }

            this.loadCustomWrestlerData();
            this.setCustomMode(true);
            // Snapshots stats 9, 10, 8, 13 and 18, so stats must hold at least 19 entries.
            this.comboHits = this.editedFighter.traits[9];
            this.lastComboHits = this.editedFighter.traits[10];
            this.penalties = this.editedFighter.traits[8];
            this.bonusPoints = this.editedFighter.traits[13];
            this.lastCode = this.editedFighter.traits[18];
            this.cursorLimit = 8;
            this.computeLayoutType();
         } else if (this.subState == 3) {
            int textId;
            // Text 692 is shown for an enabled option and 693 for a disabled one.
            if (this.musicEnabled) {
               textId = 692;
            } else {
               textId = 693;
            }

            this.engine.copyScript(977, textId);
            if (this.vibrationEnabled) {
               textId = 692;
            } else {
               textId = 693;
            }

            this.engine.copyScript(978, textId);
            if (this.hintsEnabled) {
               textId = 692;
            } else {
               textId = 693;
            }

            this.engine.copyScript(979, textId);
            // The language text is picked by offset, so language 0 uses 694.
            this.engine.copyScript(980, 694 + language);
         } else if (this.subState == 19) {
            this.extraPoints = this.coins;
         } else if (this.subState == 4) {
            this.fillRow(this.cursor);
         } else if (this.subState == 5) {
            this.onTimer(this.cursor);
         } else if (this.subState == 6) {
            this.initPanelLayout();
            this.cursor = 1;
         } else if (this.subState == 11) {
            this.cursor = 1;
         } else if (this.subState == 8) {
         } else if (this.subState == 10) {
            this.painter.setFrame(0);
            this.cursor = 0;
         } else if (this.subState == 13) {
            this.cursor = 0;
         } else if (this.subState == 14) {
            this.cursor = 0;
         } else if (this.subState == 28) {
            this.cursor = 0;
         } else if (this.subState == 21) {
            this.cursor = 1;
         } else if (this.subState == 26) {
            this.drawScores();
         } else if (this.subState == 22) {
            this.unloadHud();
            this.unloadImages();
            System.gc();

            try {
               Thread.sleep(300L);
            } catch (Exception ignored) {
            }

            this.unloadWrestlerData();
            this.closing = true;
            // Coming back from the quit prompt (11) shows the same result, whose score is in.
            if (this.prevSubState != 11)
               this.addScore(this.computeScore());
            // The coin bonus is given at most once per round, because bonusGiven is only reset
            // when a round starts in phase 0, sub-state 0. It is given only when fighter 0 is
            // active, and stops after 30 awards in total, since coinsAwarded is saved as record 5.
            if (this.activeIndex == 0 && !bonusGiven && coinsAwarded < 30) {
               bonusGiven = true;
               ++this.coins;
               ++coinsAwarded;
            }
         } else if (this.subState == 27) {
            this.unloadHud();
            this.unloadImages();
            System.gc();

            try {
               Thread.sleep(300L);
            } catch (Exception ignored) {
            }

            this.unloadWrestlerData();
            this.closing = true;
            this.addScore(this.computeScore());
            if (this.activeIndex == 0 && !bonusGiven && coinsAwarded < 30) {
               bonusGiven = true;
               ++this.coins;
               ++coinsAwarded;
            }
         } else if (this.subState == 23) {
            this.unloadHud();
            this.unloadImages();
            System.gc();

            try {
               Thread.sleep(300L);
            } catch (Exception ignored) {
            }

            this.unloadWrestlerData();
            this.closing = true;
            // Phase 3 shows text 285. Phases 1, 2 and any other value show 283.
            if (this.boardController.phase == 1) {
               this.engine.copyScript(977, 283);
            } else if (this.boardController.phase == 3) {
               this.engine.copyScript(977, 285);
            } else if (this.boardController.phase == 2) {
               this.engine.copyScript(977, 283);
            } else {
               this.engine.copyScript(977, 283);
            }

            this.painter.setFrame(6422626);
         }
      } else if (this.currentPhase == 3) {
         // Both fighters in the current match are reset.
         this.stopPlayer();
         this.loadStage = 0;
         this.fighters[this.activeIndex].reset();
         this.fighters[this.opponentIndex].reset();
      }

      // An extra collection runs only when dirty was set, and the flag is cleared first.
      if (this.dirty) {
         this.dirty = false;
         System.gc();
      }

   }

   public void exitGame() {
      this.engine.destroy(true);
   }

   public void reset() {
      this.commitCustomization();
      // The save runs on its own thread, so the cleanup below does not wait for it.
      this.startSaveThread();
      this.nextPhase = 1;
      this.nextScreen = 0;
      this.setCustomMode(false);
      this.actionFrames = 1;
      this.previewVisible = false;
      this.unloadCustomWrestlers();
      // Controllers are stopped and cleared before being dropped, so no editor state survives the
      // reset.
      if (this.customController != null) {
         this.customController.stop();
      }

      if (this.menuRenderer != null) {
         this.menuRenderer.clear();
      }

      this.customController = null;
      this.menuRenderer = null;
   }

	public void resetProgress()
	{
		// The store is closed first because RecordStore.deleteRecordStore fails while the store is
		// still open; a failed delete is ignored.
		closeStore();
		try
		{
			RecordStore.deleteRecordStore("WWERMS2d");
		}
		catch (Exception ex)
		{
		}
		resetSaveData();
		startSaveThread();
		nextPhase = 1;
		nextScreen = 0;
		this.matchPaused = false;
		boardController.clearMarkers();
	}

	public void requestRepaint()
	{
		subState = GameLoader.lastEngineState;
		if(subState == 30 || subState == 31 || subState == 32 || subState == 33)
		{
			// The flag is set before serviceRepaints, which blocks until the pending paint has
			// run, so that paint already sees it.
			repaintPending = true;
			((Canvas)this.engine.canvas).repaint();
			((Canvas)this.engine.canvas).serviceRepaints();
		}
	}

	public void onPause()
	{
		hasPendingInput = true;
		// This tests the subState stored by the last requestRepaint, not a fresh
		// GameLoader.lastEngineState.
		if(subState == 30 || subState == 31 || subState == 32 || subState == 33)
		{
			stopPlayer();
		}
		if(currentPhase == 0)
		{
			pauseMatch();
		}
	}

	public void pauseMatch()
	{
		releaseTiles();
		System.gc();
		try
		{
			Thread.sleep(300L);
		}
		catch (Exception ex)
		{
		}
		if(boardController.advancedMode)
		{
		}
		if(!this.hasPendingInput)
		{
		}
		closing = true;
		stopPlayer();
		// Only here are savedPhase, savedState and matchPaused set, and resumeMatch does nothing
		// unless matchPaused is true; every other case just locks moves.
		if(currentPhase == 0 && (subState == 1 || subState == 2))
		{
			savedPhase = currentPhase;
			savedState = subState;
			nextPhase = 1;
			nextScreen = 8;
			boardController.setPaused(true);
			actorControl.setPaused(true);
			pauseTime = FrameTimer.getTicks();
			matchPaused = true;
		}
		else
		{
			moveLocked = true;
		}
	}

	public void resumeMatch()
	{
		if (matchPaused)
		{
			nextPhase = savedPhase;
			nextScreen = savedState;
			// savedPhase is only ever set by pauseMatch while currentPhase is 0, so this reload branch
			// runs whenever a saved state is restored.
			if (nextPhase == 0)
			{
				unloadAll();
				unloadTitle();
				try
				{
					Thread.sleep(500L);
				}
				catch (Exception ex)
				{
				}
				// Nothing joins this thread; the painter below is reconfigured after the fixed
				// sleeps (1000 ms from start), whether or not loadTileLayers has finished.
				new Thread(new Runnable()
				{
					public void run()
					{
						loadTileLayers();
					}


				}).start();
				try
				{
					Thread.sleep(700L);
				}
				catch (Exception ex)
				{
				}
				try
				{
					Thread.sleep(300L);
				}
				catch (Exception ex)
				{
				}
				if(boardController.advancedMode && nextScreen == 1)
				{
				}
				painter.setLayerSprites(hudAnim, null);
				painter.setOverlays(titleFont, smallFont);
				painter.markMenuLoaded(true);
				try
				{
					Thread.sleep(300L);
				}
				catch (Exception ex)
				{
				}
			}
			resuming = true;
			boardController.setPaused(false);
			actorControl.setPaused(false);
			matchPaused = false;
			updateHint();
		}
	}

	public void advanceTurn()
	{
		// playMode values other than 0 and 1 do nothing.
		if(playMode == 0)
		{
			if (fighters[opponentIndex].getSprite() != null)
			{
				fighters[opponentIndex].getSprite().reset();
			}

			// level is raised before the comparison, so side0Limit and side1Limit track the highest
			// level reached per side and never shrink.
			level++;
			if(side == 0 && side0Limit < level)
			{
				side0Limit = level;
			}
			else if(side == 1 && side1Limit < level)
			{
				side1Limit = level;
			}

			// Called after side0Limit and side1Limit change, so the unlock set reflects the new level.
			updateUnlocked();
			// every sixth stage runs in advanced mode
			if(level % 6 == 5)
			{
				boardController.advancedMode = true;
			}
			else
			{
				boardController.advancedMode = false;
			}
			// Each side owns six consecutive entries of ladderOpponents: side 0 reads ladderOpponents[level] and
			// side 1 reads ladderOpponents[6 + level], so level 2 on side 1 reads index 8.
			opponentIndex = ladderOpponents[level + 6 * side];
			lastMode = 0;
			cursorPos = 0;
			nextPhase = 3;
			nextScreen = -1;
			elapsedTime = FrameTimer.getTicks();
			aiLevel = ladderAiLevels[level];
		}
		else if(playMode == 1)
		{
			nextScreen = 16;

			unloadWeapons();
			unloadHud();
			unloadImages();
			unloadWrestlerData();
			releaseTiles();
			loadMainMenu();
			stopPlayers();
			loadMusicPlayer();
		}
	}

	public void updateUnlocked()
	{
		// Every call rebuilds the set from scratch, which needs unlocked to hold at least 13 slots
		// and ladderOpponents entries to be below its length.
		for(int i = 0; i < 13; i++)
		{
			unlocked[i] = false;
		}
		for(int i = 0; i < side0Limit; i++)
		{
			unlocked[ladderOpponents[0 + i]] = true;
		}
		for(int i = 0; i < side1Limit; i++)
		{
			unlocked[ladderOpponents[6 + i]] = true;
		}
		unlocked[ladderOpponents[0]] = true;
		unlocked[ladderOpponents[6]] = true;
		// The first entry of each side's list and slot 0 are always unlocked, even when both
		// limits are 0.
		unlocked[0] = true;
	}

	public void showHint(int textId)
	{
		engine.setScriptBytes(977, fighters[activeIndex].name);

		// currentHint goes back to -1 so the next real id always counts as a change. Slot 977
		// is rewritten even on this path.
		if(textId == -1)
		{
			currentHint = -1;
			engine.setScriptBytes(979, emptyBuffer);
			engine.setScriptBytes(980, emptyBuffer);
			engine.setScriptBytes(981, emptyBuffer);
		}
		else if(textId != currentHint)
		{
			currentHint = textId;
			painter.dirty = true;

			if(currentHint < 0 || currentHint >= engine.scriptData.length)
			{
				currentHint = -1;
				engine.setScriptBytes(979, emptyBuffer);
				engine.setScriptBytes(980, emptyBuffer);
				engine.setScriptBytes(981, emptyBuffer);
				return;
			}

			if(hintsEnabled)
			{
				engine.copyScript(979, currentHint);
				engine.copyScript(980, currentHint + 1);
			}
			else
			{
				engine.setScriptBytes(979, emptyBuffer);
				engine.setScriptBytes(980, emptyBuffer);
			}

			// When either fighter is in state 18 or the board is in mode 1, slot 981 keeps its
			// previous text.
			if(fighters[opponentIndex].state == 18 || fighters[activeIndex].state == 18
				|| boardController.mode == 1)
			{
				return;
			}

			switch(textId)
			{
				case 559:
					engine.copyScript(981, 895);
					return;
				case 560:
					engine.copyScript(981, 896);
					return;
				case 555:
					engine.copyScript(981, 893);
					return;
				case 557:
					engine.copyScript(981, 894);
					return;
				case 549:
					engine.copyScript(981, 892);
					return;
				case 565:
					engine.copyScript(981, 890);
					return;
				case 563:
					engine.copyScript(981, 889);
					return;
				case 567:
					engine.copyScript(981, 891);
					return;
				case 527:
					engine.copyScript(981, 897);
					return;
				// Ids not listed get a single space rather than the empty buffer.
				default:
					engine.setScriptText(981, " ");
					return;
			}
		}

	}

	// Picks the hint text for the first fighter from the current match state.
	public void updateHint()
	{
		Fighter f0 = boardController.fighters[0];
		Fighter f1 = boardController.fighters[1];
		byte state0 = f0.state;
		byte state1 = f1.state;
		byte move0 = f0.currentMove;

		if(state0 == 18 || state1 == 18)
		{
			showHint(-1);
			return;
		}

		if(move0 == 10)
		{
			showHint(-1);
			return;
		}

		if(boardController.mode == 2)
		{
			if(boardController.attackerIndex == 0)
			{
				showHint(537);
				return;
			}

			if(f0.facing == -1)
			{
				showHint(539);
				return;
			}

			showHint(541);
			return;
		}

		if(boardController.mode == 1)
		{
			if(boardController.pinnedIndex == 0)
			{
				showHint(535);
				return;
			}

			showHint(-1);
			return;
		}

		// Checks run in order and the first match wins. States 4 and 12 return without calling
		// showHint, so the previous hint stays; only 10 and 14 reach the positional
		// rules.
		switch(state0)
		{
			case 9:
				showHint(543);
				return;
			case 15:
				showHint(551);
				return;
			case 4:
				return;
			case 10:
			case 14:
				break;
			case 7:
				showHint(533);
				return;
			case 12:
				return;
			default:
				showHint(-1);
				return;
		}

		byte band = boardController.getDistanceBand((byte)0, (byte)1, (byte)0);
		short x0 = f0.position[0];
		short y0 = f0.position[1];

		if(boardController.advancedMode && f0.carrying)
		{
			if(f0.inRing && (x0 <= BattleController.leftBound(y0, (byte)0) + 7 || x0 >= BattleController.rightBound(y0, (byte)0) - 7))
			{
				showHint(555);
				return;
			}

			// A distance of exactly 7 counts as clear of both bounds here, but not in the
			// non-advanced test below, which uses > 7.
			if(Math.abs(BattleController.leftBound(y0, (byte)1) - x0) >= 7 && Math.abs(BattleController.rightBound(y0, (byte)1) - x0) >= 7)
			{
				showHint(561);
				return;
			}

			if(y0 < 92 && y0 > 5)
			{
				showHint(557);
				return;
			}

			// With advanced mode on and a grounded fighter, no later rule applies, even when no
			// hint was set.
			return;
		}

		if(f0.knockedDown)
		{
			showHint(553);
			return;
		}

		if(f0.stunned)
		{
			showHint(551);
			return;
		}

		if(f1.stunned && band <= 1)
		{
			showHint(569);
			return;
		}

		if(f1.knockedDown && band <= 1 && !f0.knockedDown)
		{
			if(f1.facing == 1)
			{
				if(f0.position[0] > f1.position[0])
				{
					if(f0.inRing)
					{
						showHint(565);
					}
				}
				else if(boardController.advancedMode || f0.inRing)
				{
					showHint(563);
				}
				else
				{
					showHint(-1);
				}
			}
			else if(f0.position[0] < f1.position[0])
			{
				if(f0.inRing)
				{
					showHint(565);
				}
			}
			else if(boardController.advancedMode || f0.inRing)
			{
				showHint(563);
			}
			else
			{
				showHint(-1);
			}
			return;
		}

		if(boardController.advancedMode && !f0.carrying)
		{
			if(boardController.findMarkerNear((byte)0) != -1)
			{
				showHint(559);
				return;
			}
		}

		if(band == getMove(f0.moveIds[9]).reach)
		{
			if(f0.special >= 250)
			{
				showHint(567);
				return;
			}

			if(!f1.knockedDown)
			{
				showHint(527);
				return;
			}

			return;
		}

		if(f0.inRing && (x0 <= BattleController.leftBound(y0, (byte)0) + 7 || x0 >= BattleController.rightBound(y0, (byte)0) - 7))
		{
			// Exactly -10 or 50 on the second axis picks 549 instead of 555.
			if(y0 == -10 || y0 == 50)
			{
				showHint(549);
				return;
			}

			showHint(555);
			return;
		}

		if(Math.abs(BattleController.leftBound(y0, (byte)1) - x0) > 7 && Math.abs(BattleController.rightBound(y0, (byte)1) - x0) > 7)
		{
			if(band >= getMove(f0.moveIds[7]).reach)
			{
				if(!f1.knockedDown)
				{
					showHint(525);
				}
				else
				{
					showHint(-1);
				}
			}
			else
			{
				showHint(-1);
			}
			return;
		}

		if(y0 < 92 && y0 > 5)
		{
			showHint(557);
		}

	}

	public boolean tryAdvanceStep()
	{
		boolean advanced = true;

		// 0 loads the main menu and 1 does nothing but still counts as a step; from 2 on it
		// returns false and the counter stops growing.
		if(advanceStep == 0)
		{
			loadMainMenu();
		}
		else if(advanceStep == 1)
		{
		}
		else
		{
			advanced = false;
		}

		if(advanced)
		{
			advanceStep++;
		}

		return advanced;
	}

	public void onTimer(short ticks)
	{
	}

	public void copyValues(int dest, int src, int count)
	{
		// count of 0 or less copies nothing.
		for(int i = 0; i < count; i++)
		{
			engine.copyScript(dest + i, src + i);
		}
	}

	// Copies columnCount entries starting at offset into slots 977.., blanks the rest up to 24.
	public void fillRow(short offset)
	{
		// With columnCount 14, slots 977 to 990 are copied and 991 to 1000 blanked; above 24
		// nothing is blanked.
		int dest = 977;
		int src = 0 + offset;
		int i;
		for(i = 0; i < columnCount; i++)
		{
			engine.copyScript(dest + i, src + i);
		}
		for(i = columnCount; i < 24; i++)
		{
			engine.setScriptBytes(dest + i, emptyBuffer);
		}
	}

	public void setPalette(byte index)
	{
		int firstId = 0;
		int secondId = 0;
		int thirdId = 0;

		// Index n reads slots 186 + 3n to 188 + 3n (index 1 gives 189, 190, 191) and writes them
		// in reverse to 994, 993, 992. Any other index copies slot 0 into all three.
		if(index == 0)
		{
			firstId = 186;
			secondId = 187;
			thirdId = 188;
		}
		else if(index == 1)
		{
			firstId = 189;
			secondId = 190;
			thirdId = 191;
		}
		else if(index == 2)
		{
			firstId = 192;
			secondId = 193;
			thirdId = 194;
		}

		engine.copyScript(994, firstId);
		engine.copyScript(993, secondId);
		engine.copyScript(992, thirdId);
	}

	public void initTables()
	{
		actionTable = new Marker[2];

		actionTable[0] = new Marker();
		activeAction = actionTable[0];
		activeAction.row = 0;
		activeAction.shift = 1;

		actionTable[1] = new Marker();
		// activeAction is left pointing at actionTable[1].
		activeAction = actionTable[1];
		activeAction.row = 1;
		activeAction.shift = 0;

		// drawCarriedItem indexes this with a marker's row and frame, so row must be 0 or 1 and frame 0
		// to 10.
		cellTable = new byte[2][11];

		currentRow = cellTable[0];
		currentRow[0] = 0;
		currentRow[1] = 3;
		currentRow[2] = 7;
		currentRow[3] = 4;
		currentRow[4] = 9;
		currentRow[5] = 5;
		currentRow[6] = 6;
		currentRow[7] = 0;
		currentRow[8] = 1;
		currentRow[9] = 1;
		currentRow[10] = 17;
		currentRow = cellTable[1];
		currentRow[0] = 15;
		currentRow[1] = 12;
		currentRow[2] = 8;
		currentRow[3] = 11;
		currentRow[4] = 9;
		currentRow[5] = 10;
		currentRow[6] = 9;
		currentRow[7] = 15;
		currentRow[8] = 14;
		currentRow[9] = 14;
		currentRow[10] = 18;
	}

	public void drawCarriedItem(byte index, Graphics g)
	{
		Marker item = fighters[index].carriedItem;
		if(item == null)
		{
			return;
		}

		byte frame = cellTable[item.row][item.frame];
		item.sprite.setFrame(frame);

		// Frames 8, 9 and 10 hide the sprite and take the fighter's HUD offset instead.
		if (item.frame != 10 && item.frame != 9 && item.frame != 8)
			item.sprite.setVisible(true);
		else
		{
			item.sprite.setVisible(false);
			item.sprite.setOffsetX(fighters[index].getWidth());
		}

		if (fighters[index].facing == 1)
			item.sprite.setTransform(javax.microedition.lcdui.game.Sprite.TRANS_NONE);
		else
			item.sprite.setTransform(javax.microedition.lcdui.game.Sprite.TRANS_MIRROR);

		item.sprite.setPosition(centeredX(fighters[index].position[0]),
				centeredY(fighters[index].position[1]));
		item.sprite.paint(g);
	}

	public boolean drawOverlay(Graphics g)
	{
		return false;
	}

	public void loadSettings()
	{
		// Settings load only once, while soundPanel is still null.
		if (soundPanel == null)
		{
			try
			{
				if (firstRun)
				{
					currentMenu = 0;
					cursorFrame = 0;
					menuEntries = 5;
				}
				else
				{
					currentMenu = 1;
					menuEntries = 2;
					byte[] data;
					try
					{
						openStore();
						data = recordStore.getRecord(1);
						// Record 1 holds the setting as decimal text, where "1" means music on. A
						// missing or unparsable record keeps the current musicEnabled.
						musicEnabled = Byte.parseByte(new String(data)) == 1;
					}
					catch (Throwable ex)
					{
					}
					closeStore();
					cursorFrame = (musicEnabled ? 0 : 1);
				}
				initPanels();
			}
			catch (Exception ex2)
			{
			}
		}
	}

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
		applyViewSize((byte) 1);

		// Each branch clears every bit of engine.flags, not just the matched ones, so one press
		// acts once and other pending keys are dropped.
		if ((engine.flags & (1 | 0x800)) > 0) {
			// Press the up button.
			engine.flags = 0;
			cursorFrame--;
			if (cursorFrame < 0) {
				// Wraps to the last entry; menuEntries must be above 0 or the cursor ends up at -1.
				cursorFrame = menuEntries - 1;
			}
		} else if ((engine.flags & (2 | 0x20000)) > 0) {
			// Press the down button.
			engine.flags = 0;
			cursorFrame++;
			if (cursorFrame >= menuEntries) {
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
				menuEntries = 2;
				busy = true;
				currentMenu++;
			} else if (currentMenu == 1) {
				// Store the sound choice, which resetSaveData then keeps.
				musicEnabled = (soundPanel.frameIndex == 0);
				musicOverride = true;
				busy = true;
				currentMenu++;
			} else if (currentMenu == -1) {
				// Entry 0 exits and entry 1 returns to the menu saved in returnMenu.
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
					currentMenu = returnMenu;
				}
			}
		} else if ((engine.flags & (0x40 | 0x100 | 0x80)) > 0) {
			// Press the back button: open or close the exit menu.
			engine.flags = 0;
			if (currentMenu == -1) {
				cursorFrame = 0;
				currentMenu = returnMenu;
			} else {
				if (currentMenu == 0) {
					busy = false;
				} else {
					busy = true;
				}
				cursorFrame = 1;
				// returnMenu keeps the menu to come back to when the exit prompt is closed.
				returnMenu = currentMenu;
				currentMenu = -1;
			}
		}
		if (currentMenu == 0) {
			// Draw the language menu, where there are 5 options.

			// Highlight the selected entry.
			if (cursorFrame == 0) {
				// Each value is n * 65537, so n sits in both 16-bit halves; entry 2 gives 131074 =
				// 0x20002.
				languagePanel.setFrame(0);
			} else if (cursorFrame == 1) {
				languagePanel.setFrame(65537);
			} else if (cursorFrame == 2) {
				languagePanel.setFrame(131074);
			} else if (cursorFrame == 3) {
				languagePanel.setFrame(196611);
			} else if (cursorFrame == 4) {
				languagePanel.setFrame(262148);
			}
			languagePanel.paint(g);
		} else if (currentMenu == 1) {
			// Draw the sound settings menu.

			// Highlight the selected entry.
			if (cursorFrame == 0) {
				soundPanel.setFrame(0);
			} else if (cursorFrame == 1) {
				soundPanel.setFrame(65537);
			}
			soundPanel.paint(g);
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
			if (localeCode == language) {
				// The locale was already set.
				return;
			}
			// Set/change the scripts to the proper language.
			engine.scriptData = null;
			dirty = true;
			// language holds the loaded locale index; codes outside 0 to 4 set it to -1.
			language = (byte) localeCode;
			// Load the scripts for (e)nglish, (f)rench, (i)talian, (g)erman or (s)panish.
			if (language == 0) {
				engine.loadScript("/wwe-en.btp");
			} else if (language == 1) {
				engine.loadScript("/wwe-fr.btp");
			} else if (language == 2) {
				engine.loadScript("/wwe-it.btp");
			} else if (language == 3) {
				engine.loadScript("/wwe-de.btp");
			} else if (language == 4) {
				engine.loadScript("/wwe-es.btp");
			} else {
				language = -1;
			}
			// Set when the stored custom configuration differs from the locale's default.
			boolean useSavedCustomConfig = false;
			// Set when the stored custom name differs from the locale's default.
			boolean useSavedName = false;
			// A saved value counts as user-changed when a byte differs from the locale default, or
			// a byte past the default's length is neither a space nor 0; the saved array must be
			// at least as long as the default.
			if (engine.scriptData != null) {
				if (customName != null) {
					byte customConfigData[] = engine.scriptData[975];
					for (int cc = 0; cc < customConfigData.length; cc++) {
						if (customConfigData[cc] != customName[cc]) {
							useSavedCustomConfig = true;
							break;
						}
					}
					for (int i = customConfigData.length; i < customName.length; i++) {
						if (customName[i] != ' ' && customName[i] != 0) {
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

			for (i = 0; i < engine.loadingTexts[language].length(); i++) {
				engine.dotsBuffer[i] = (byte) engine.loadingTexts[language].charAt(i);
			}
			engine.dotsBuffer[engine.loadingTexts[language].length()] = (byte) '.';
			engine.dotsBuffer[engine.loadingTexts[language].length() + 1] = (byte) '.';
			for (i += 2; i < 15; i++) {
				engine.dotsBuffer[i] = (byte) 0;
			}

			// Replace the custom config and name with the new locale's defaults if they were not changed.
			if (!useSavedCustomConfig) {
				byte customConfigData[] = engine.scriptData[975];
				customName = null;
				// The defaults are copied into 12-byte buffers, so a default longer than 12 bytes
				// throws and ends the load.
				customName = new byte[12];
				System.arraycopy(customConfigData, 0, customName, 0, customConfigData.length);
				if (fighters != null && fighters[0] != null) {
					fighters[0].name = null;
					fighters[0].name = new byte[12];
					System.arraycopy(customConfigData, 0, fighters[0].name, 0, customConfigData.length);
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

			// The game link texts are only read while gameSelectEnabled.
			if (gameSelectEnabled) {
				if (language == 0) {

					gameLinkName = unescapeUnicode(
								engine.getAppProperty("GameLinkName-en"));
					gameLinkDescription[0] = 
							unescapeUnicode(engine.getAppProperty(
							"GameLinkDescriptionLine1-en"));
					gameLinkDescription[1] = 
							unescapeUnicode(engine.getAppProperty(
							"GameLinkDescriptionLine2-en"));
				} else if (language == 1) {

					gameLinkName = unescapeUnicode(
								engine.getAppProperty("GameLinkName-fr"));
					gameLinkDescription[0] = 
							unescapeUnicode(engine.getAppProperty(
							"GameLinkDescriptionLine1-fr"));
					gameLinkDescription[1] = 
							unescapeUnicode(engine.getAppProperty(
							"GameLinkDescriptionLine2-fr"));
				} else if (language == 2) {

					gameLinkName = unescapeUnicode(
								engine.getAppProperty("GameLinkName-it"));
					gameLinkDescription[0] = 
							unescapeUnicode(engine.getAppProperty(
							"GameLinkDescriptionLine1-it"));
					gameLinkDescription[1] = 
							unescapeUnicode(engine.getAppProperty(
							"GameLinkDescriptionLine2-it"));
				} else if (language == 3) {

					gameLinkName = unescapeUnicode(
								engine.getAppProperty("GameLinkName-de"));
					gameLinkDescription[0] = 
							unescapeUnicode(engine.getAppProperty(
							"GameLinkDescriptionLine1-de"));
					gameLinkDescription[1] = 
							unescapeUnicode(engine.getAppProperty(
							"GameLinkDescriptionLine2-de"));
				} else if (language == 4) {

					gameLinkName = unescapeUnicode(
								engine.getAppProperty("GameLinkName-es"));
					gameLinkDescription[0] = 
							unescapeUnicode(engine.getAppProperty(
							"GameLinkDescriptionLine1-es"));
					gameLinkDescription[1] = 
							unescapeUnicode(engine.getAppProperty(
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
		if (fighters != null) {
			// Release the sprites of all fighters.
			for (int i = 0; i < fighters.length; i++) {
				// Every entry of fighters must be non-null.
				fighters[i].setSprite(null);
			}
		}
		if (editedFighter != null && editedFighter.getSprite() != null) {
			editedFighter.getSprite().release();
		}
		arenaVariant = -1;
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
		if (mainMenuSprite != null) {
			mainMenuSprite.release();
		}
		mainMenuSprite = null;
		mainMenuData = null;
		// The gc request follows dropping the references so the images can be reclaimed now.
		System.gc();
	}

	
	public void unloadTitle() {
		// Release the title's image and animation data.
		engine.resources[18] = null;
		foreground = null;
		titleData = null;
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
				if (titleData == null) {
					titleData = new AnimationData("/ui_stripped.bsv2anim");
				}
			} catch (Throwable t) {
			}
			if (foreground == null) {
				// Create a sprite and attach the image to it.
				foreground = new Sprite(titleData);
				foreground.image = (Image) engine.resources[18];
				foreground.setDrawFlags(6);
				foreground.setAnimated(true);
			}

			// painter must already be assigned, as loadMainMenu does; otherwise the catch swallows
			// the failure.
			painter.setLayerSprites(foreground, null);
			if (titleFont != null) {
				painter.setOverlays(titleFont, smallFont);
			} else {
				// Without the title font the small font is used for both overlays.
				painter.setOverlays(smallFont, smallFont);
			}
			painter.markMenuLoaded(true);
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
		// Load the logo.
		engine.loadResource(21);

		// Load the background image.
		engine.loadResource(14);
		// The animation data is kept across reloads; only a null value is reloaded.
		if (mainMenuData == null) {
			try {
				// Load the menu animation data.
				mainMenuData = new AnimationData("/ui_main.bsv2anim");

			} catch (Exception e) {
			}
		}
		if (mainMenuSprite == null) {
			// Create a sprite and attach the image to it.
			mainMenuSprite = new Sprite(mainMenuData);
			mainMenuSprite.image = (Image) engine.resources[14];
			mainMenuSprite.setDrawFlags(6);
			mainMenuSprite.setAnimated(true);
		}

		// Resource 27 must have loaded as a SpriteSheet or the cast throws.
		painter = (SpriteSheet) engine.resources[27];
		painter.setLayerSprites(mainMenuSprite, null);
		painter.setOverlays(titleFont, smallFont);
		painter.markMenuLoaded(true);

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
			unloadLogo();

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

	public void unloadLogo() {
		// Release resource 21.
		engine.resources[21] = null;
		dirty = true;
	}

	public void unloadHud() {
		hudAnim = null;
		hudAnimData = null;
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
				if (hudAnimData == null) {
					hudAnimData = new AnimationData("/hud.bsv2anim");
				}
				if (hudAnim == null) {
					hudAnim = new Sprite(hudAnimData);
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

		if (smallFont == null) {
			try {
				// Load the animation controller data.
				AnimationData fontData = new AnimationData("/smallFont.bsv2anim");
				smallFontSprite = new Sprite(fontData);
				smallFontSprite.setAnimated(false);
				smallFontSprite.setClipping(false);
				smallFontSprite.image = (Image) engine.resources[11];
				smallFont = new Overlay(smallFontSprite);
				smallFont.setSpacing(-1);
			} catch (Exception e) {
			}
		}
	}

	public void loadTitleFont() {
		// Load the font image.
		engine.loadResource(13);

		if (titleFont == null) {
			try {
				// Load the animation controller data.
				titleFontData = new AnimationData("/titleFont.bsv2anim");
				titleFontSprite = new Sprite(titleFontData);
				titleFontSprite.image = (Image) engine.resources[13];
				titleFontSprite.setAnimated(false);
				titleFontSprite.setClipping(false);
				titleFont = new Overlay(titleFontSprite);
				titleFont.setSpacing(-1);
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
		weaponsData = null;
		weaponsSprite = null;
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
			if (weaponsData == null) {
				// Load the animation data.
				weaponsData = new AnimationData("/weapons.bsv2anim");
			}
			if (weaponsSprite == null) {
				// Create a sprite.
				weaponsSprite = new Sprite(weaponsData);
				weaponsSprite.setDrawFlags(6);
				weaponsSprite.setAnimated(true);
				weaponsSprite.image = (Image) engine.resources[19];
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

    // ===============================================================
    // Screen Release And Initialization
    // ===============================================================

    public void loadUiAnimation() {
        // Slot 18 is loaded on every call, even when cursorAnim already exists.
        engine.loadResource(18);
        if (cursorAnim == null) {
            try {
                AnimationData ad = new AnimationData("/ui_stripped.bsv2anim");
                cursorAnim = new Sprite(ad);
                cursorAnim.image = (Image) engine.resources[18];
                cursorAnim.setMirrored(false);
                cursorAnim.setLooping(false);
            } catch (Throwable e) {
                // ignored
            }
        }
    }

    public void releaseScreens() {
        // Clears the same slots that initPanels fills; slot 29 is left in place.
        engine.resources[30] = null;
        engine.resources[28] = null;
        soundPanel = null;
        languagePanel = null;
        unloadCursor();
        dirty = true;
    }

    public void initPanels() {
        engine.loadResource(30);
        soundPanel = (SpriteSheet) engine.resources[30];
        engine.loadResource(28);
        languagePanel = (SpriteSheet) engine.resources[28];
        loadUiAnimation();
        loadTitleFont();
        loadSmallFont();
        initPanelLayout();
        // cursorAnim stays null if loadUiAnimation failed, since its errors are swallowed.
        soundPanel.setLayerSprites(cursorAnim, null);
        soundPanel.setOverlays(smallFont, smallFont);
        languagePanel.setLayerSprites(cursorAnim, null);
        languagePanel.setOverlays(smallFont, smallFont);
    }

    public void initPanelLayout() {
        engine.loadResource(29);
        centerPanel = (SpriteSheet) engine.resources[29];
        if (active) {
            loadFonts();
            centerPanel.setLayerSprites(mainMenuSprite, null);
            centerPanel.setOverlays(titleFont, smallFont);
        } else {
            loadUiAnimation();
            loadSmallFont();
            centerPanel.setLayerSprites(cursorAnim, null);
            centerPanel.setOverlays(smallFont, smallFont);
        }
    }

    public void releaseTiles() {
        engine.resources[2] = null;
        engine.resources[0] = null;
        engine.resources[3] = null;
        engine.resources[4] = null;
        engine.resources[5] = null;
        engine.resources[9] = null;
        engine.resources[10] = null;
        crowdImage = null;
        ringImage = null;
        logoImage = null;
        menuImage = null;
        arenaLayer = null;
        middleLayer = null;
        crowdLayer = null;
        floorLayer = null;
        // Asks for collection once every reference to the tile images has been dropped.
        System.gc();
    }

    public void loadTileLayers() {
        try {
            // Builds only when all four layers are null, which holds at first use and after
            // releaseTiles; an exception leaves any layers already assigned, so later calls skip
            // the rebuild until releaseTiles runs.
            if (arenaLayer == null && middleLayer == null && crowdLayer == null && floorLayer == null) {
                engine.loadResource(2);
                engine.loadResource(0);
                engine.loadResource(3);
                // arenaVariant 0 selects slots 4 and 9; any other value, including the initial -1,
                // selects 5 and 10. The two image picks below must use the same test.
                if (arenaVariant == 0) {
                    engine.loadResource(4);
                    engine.loadResource(9);
                } else {
                    engine.loadResource(5);
                    engine.loadResource(10);
                }
                crowdImage = (Image) engine.resources[0];
                ringImage = (Image) engine.resources[3];
                logoImage = (Image) engine.resources[(arenaVariant == 0) ? 4 : 5];
                menuImage = (Image) engine.resources[(arenaVariant == 0) ? 9 : 10];

                // Arguments are columns, rows, image, tile width and tile height: 10 tiles of 44
                // px make a 440 px strip.
                arenaLayer = new TiledLayer(10, 1, crowdImage, 44, 54);
                middleLayer = new TiledLayer(9, 1, ringImage, 51, 51);
                // 0x14 is 20 columns of 11 px, so 220 by 48 px.
                crowdLayer = new TiledLayer(0x14, 4, logoImage, 11, 12);
                floorLayer = new TiledLayer(5, 2, menuImage, 48, 65);

                int col;
                for (col = 0; col < 10; col++) arenaLayer.setCell(col, 0, 1);
                // col % 2 + 1 alternates tiles 1, 2, 1, 2… across the nine 51 px columns.
                for (col = 0; col < 9; col++) middleLayer.setCell(col, 0, (col % 2) + 1);

                // Columns 0 and 19 hold the edge tiles, and the two fillCells calls below fill
                // columns 1 to 18 between them.
                crowdLayer.setCell(0, 0, 1);
                crowdLayer.setCell(0, 1, 4);
                crowdLayer.setCell(0, 2, 4);
                crowdLayer.setCell(0, 3, 5);
                crowdLayer.setCell(19, 0, 3);
                crowdLayer.setCell(19, 1, 6);
                crowdLayer.setCell(19, 2, 6);
                crowdLayer.setCell(19, 3, 7);
                crowdLayer.fillCells(1, 0, 18, 3, 2);
                // Tile index 0 leaves the bottom row's inner cells empty.
                crowdLayer.fillCells(1, 3, 18, 1, 0);

                // Left edge, three repeated middle tiles and right edge per row: 5 × 48 = 240 px
                // wide.
                floorLayer.setCell(0, 0, 1);
                floorLayer.setCell(1, 0, 2);
                floorLayer.setCell(2, 0, 2);
                floorLayer.setCell(3, 0, 2);
                floorLayer.setCell(4, 0, 3);
                floorLayer.setCell(0, 1, 4);
                floorLayer.setCell(1, 1, 5);
                floorLayer.setCell(2, 1, 5);
                floorLayer.setCell(3, 1, 5);
                floorLayer.setCell(4, 1, 6);
            }
        } catch (Exception e) {
        }
    }

    public void loadWrestlerData() {
        // A failed load leaves the field null, so the next call tries again.
        if (wrestlerData == null) {
            try {
                wrestlerData = new AnimationData("/wrestlers.bsv2anim");
            } catch (Throwable t) {
            }
        }
    }

    public void unloadWrestlerData() {
        wrestlerData = null;
        resetPieces();
        dirty = true;
    }

    public void loadCustomWrestlerData() {
        if (customWrestlerData == null) {
            try {
                customWrestlerData = new AnimationData("/wrestlersCustom.bsv2anim");
            } catch (Throwable t) {
            }
        }
    }

    public void unloadCustomWrestlers() {
        customWrestlerData = null;
        if (editedFighter != null && editedFighter.getSprite() != null) {
            editedFighter.getSprite().release();
        }
        // Only the first entry of fighters has its animation released.
        if (fighters != null && fighters[0] != null
                && fighters[0].getSprite() != null) {
            fighters[0].getSprite().release();
        }
        dirty = true;
    }

    public void loadMusicPlayer() {
        // Requires musicPlayers to be allocated; a loop count of -1 repeats playback indefinitely.
        if (musicPlayers[0] == null) {
            engine.loadResource(26);
            musicPlayers[0] = (Player) engine.resources[26];
            musicPlayers[0].setLoopCount(-1);
        }
    }

    public void clearDigits() {
        for (int i = 0; i < 5; i++) digitBuffer[i] = 0;
    }

	/**
	 * The hitTargets and animationIds arrays are filled again on every paint instead of being
	 * reallocated.
	 */
	
	// Paints the playing field: its layers, the markers, the fighters and their hit animations.
	public void paintScene(final Graphics g) {
		g.setColor(4207917);
		if (subState == 2) {
			// The clip is the play band, from y 33 down to 26 pixels above the bottom. With
			// screenHeight 320 it is 261 pixels high, covering rows 33 to 293. Both branches set
			// the same clip; subState 2 also draws the frame before the fill.
			g.setClip(0, 33, screenWidth, screenHeight-26-33);
			drawFrame(g);
		}else{
			g.setClip(0, 33, screenWidth, screenHeight-26-33);
		}
		g.fillRect(0, 33, screenWidth, screenHeight-26-33);
		
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, 26);
		
		g.setColor(5655363);
		// The two triangles flank the rectangle below. All three shapes span y 25 to 152, which is
		// why the rectangle is 127 high (152 - 25).
		g.fillTriangle(centeredX(BattleController.leftBound((short)25, (byte)2)), centeredY((short)25), centeredX(BattleController.leftBound((short)152, (byte)2)), centeredY((short)152), centeredX(BattleController.leftBound((short)25, (byte)2)), centeredY((short)152));
		g.fillTriangle(centeredX(BattleController.rightBound((short)25, (byte)2)), centeredY((short)25), centeredX(BattleController.rightBound((short)152, (byte)2)), centeredY((short)152), centeredX(BattleController.rightBound((short)25, (byte)2)), centeredY((short)152));
   
		g.fillRect(centeredX(BattleController.leftBound((short)25, (byte)2)), centeredY((short)25), 377, 127);
    	
		// animFrame flips between 0 and 1 at most once per frameDelay milliseconds, however often
		// paint runs. With 400 that is about 2.5 flips a second.
		if (System.currentTimeMillis() - lastFrameTime > frameDelay) {
			lastFrameTime = System.currentTimeMillis();
			animFrame++;
			if (animFrame > 1) animFrame = 0;
		}
		for (int i = 0; i < 9; i++) {// swaps the crowd frames
			// Even columns get animFrame + 1 and odd columns get |animFrame - 1| + 1, so
			// neighbours always show opposite tiles, 1 and 2. The + 1 avoids tile 0, which a
			// TiledLayer treats as an empty cell. With animFrame 0 the row reads 1,2,1,2…; with
			// animFrame 1 it reads 2,1,2,1…. Columns 0 to 8 are written, so middleLayer needs at
			// least 9 columns.
			middleLayer.setCell(i, 0, (i%2==0 ? animFrame : Math.abs(animFrame - 1)) + 1);
		}

        // Layer offsets are given in the same centred coordinates as fighter and marker positions,
        // and are mapped through centeredX and centeredY.
        arenaLayer.setPosition(centeredX((short)-220), centeredY((short)-78));
        middleLayer.setPosition(centeredX((short)-230), centeredY((short)-42));
        floorLayer.setPosition(centeredX((short)-121), centeredY((short)-52));
        crowdLayer.setPosition(centeredX((short)-112), centeredY((short)4));

			arenaLayer.paint(g);
			middleLayer.paint(g);
        // Sparks are drawn only in networked play, between the middle layer and the markers.
        if(sparksActive){
			drawSparks(g);
		}

        // This runs on every paint, ahead of the slot loop, with the same two pieces that the loop
        // draws.
        arrangeOrder(this.fighters[this.activeIndex], this.fighters[this.opponentIndex]);
        // Markers that are not flipped are painted here, above the arena and middle layers but
        // below the floor layer. Flipped markers wait for slot 0, after the floor. Only the first
        // markerCount entries are checked, and null or hidden ones are skipped.
        for (int i = 0; i < this.boardController.markerCount; ++i) {
            if (BattleController.markers[i] != null && !BattleController.markers[i].hidden && !BattleController.markers[i].flipped) {
                // cellTable maps a marker's kind and its frame counter to a sprite frame. Each row
                // must cover every frame a marker of that kind reaches.
                final byte frame = GameCanvas.cellTable[BattleController.markers[i].row][BattleController.markers[i].frame];
                BattleController.markers[i].sprite.setFrame(frame);
                BattleController.markers[i].sprite.setPosition(this.centeredX(BattleController.markers[i].position[0]), this.centeredY(BattleController.markers[i].position[1]));
                BattleController.markers[i].sprite.paint(g);
            }
        }

        // Walks the six depth slots in drawOrder in order. Whatever a later slot draws covers what an
        // earlier slot drew, so the order of drawOrder is the back-to-front order of the scene. Slot
        // value 0 also paints the floor layer and the flipped markers. Value 4 paints the crowd
        // layer. Any slot equal to a fighter's layer paints that fighter.
        for (int j = 0; j < 6; ++j) {
            final byte layer = this.drawOrder[j];
            if (layer == 0) {
                this.floorLayer.paint(g);
                for (int k = 0; k < this.boardController.markerCount; ++k) {
                    if (BattleController.markers[k] != null && !BattleController.markers[k].hidden && BattleController.markers[k].flipped) {
                        final byte flippedFrame = GameCanvas.cellTable[BattleController.markers[k].row][BattleController.markers[k].frame];
                        BattleController.markers[k].sprite.setFrame(flippedFrame);
                        BattleController.markers[k].sprite.setPosition(this.centeredX(BattleController.markers[k].position[0]), this.centeredY(BattleController.markers[k].position[1]));
                        BattleController.markers[k].sprite.paint(g);
                    }
                }
            }
			if(layer == 4)this.crowdLayer.paint(g);
            // With mode -1 the fighters are drawn by the pairing checks of the else chain. Modes
            // 0, 1 and 2 each draw one pair with their own frame sets. Any other mode draws no
            // fighters in this loop.
            if (this.boardController.mode != -1) {
                if (this.boardController.mode == 0) {
                    // In mode 0 the pair is drawn on the slot of the active piece's layer, not on
                    // the layer of the two fighters fetched below.
                    if (layer == this.fighters[this.activeIndex].slot) {
                        final Fighter first = this.boardController.getFighter(this.boardController.firstIndex);
                        final Fighter second = this.boardController.getFighter(this.boardController.secondIndex);
                        first.setPosition(this.centeredX(first.position[0]), this.centeredY(first.position[1]));
                        second.setPosition(this.centeredX(second.position[0]), this.centeredY(second.position[1]));

                        // hitTargets and animationIds are read as parallel arrays. Entry i pairs a
                        // fighter with a frame number, and the count passed to animateHits says
                        // how many pairs are used.
                        this.hitTargets[0] = first;
                        this.hitTargets[1] = second;
                        this.hitTargets[2] = second;
                        this.hitTargets[3] = first;
                        this.hitTargets[4] = second;
                        this.hitTargets[5] = first;
                        final long firstStance = first.animationId;
                        final long secondStance = second.animationId;
                        // Each stance picks three consecutive frames: stance + 1, stance, stance -
                        // 1, so stance 12 gives 13, 12, 11. A stance other than 9, 12 or 15 leaves
                        // these slots as an earlier paint set them.
                        if (firstStance == 9L) {
                            animationIds[0] = 10;
                            animationIds[3] = 9;
                            animationIds[5] = 8;
                        }
                        else if (firstStance == 12L) {
                            animationIds[0] = 13;
                            animationIds[3] = 12;
                            animationIds[5] = 11;
                        }
                        else if (firstStance == 15L) {
                            animationIds[0] = 16;
                            animationIds[3] = 15;
                            animationIds[5] = 14;
                        }
                        // The second fighter follows the same rule but fills slots 1, 2 and 4, so
                        // its frames interleave with the first fighter's to match the order in
                        // hitTargets.
                        if (secondStance == 9L) {
                            this.animationIds[1] = 10;
                            this.animationIds[2] = 9;
                            this.animationIds[4] = 8;
                        }
                        else if (secondStance == 12L) {
                            this.animationIds[1] = 13;
                            this.animationIds[2] = 12;
                            this.animationIds[4] = 11;
                        }
                        else if (secondStance == 15L) {
                            this.animationIds[1] = 16;
                            this.animationIds[2] = 15;
                            this.animationIds[4] = 14;
                        }
                        this.animateHits(this.animationIds, this.hitTargets, 6, g);
                    }
                }
                else if (this.boardController.mode == 1) {
                    final Fighter left = this.boardController.getFighter(this.boardController.pinnerIndex);
                    final Fighter right = this.boardController.getFighter(this.boardController.pinnedIndex);
                    if (left.slot == layer) {
                        left.setPosition(this.centeredX(left.position[0]), this.centeredY(left.position[1]));
                        right.setPosition(this.centeredX(right.position[0]), this.centeredY(right.position[1]));
                        // subStep chooses the frame set. Steps 0 and 2 use the same target pattern
                        // with the two fighters swapped. A subStep outside 0 to 3 draws neither
                        // fighter on this slot.
                        if (this.boardController.subStep == 0) {
                            this.hitTargets[0] = left;
                            this.hitTargets[1] = right;
                            this.hitTargets[2] = left;
                            this.animationIds[0] = 47;
                            this.animationIds[1] = 46;

                            this.animationIds[2] = 45;

                            this.animateHits(this.animationIds, this.hitTargets, 3, g);
                        }
                        else if (this.boardController.subStep == 2) {
                            this.hitTargets[0] = right;
                            this.hitTargets[1] = left;
                            this.hitTargets[2] = right;
                            this.animationIds[0] = 50;
                            this.animationIds[1] = 49;
                            this.animationIds[2] = 48;
                            this.animateHits(this.animationIds, this.hitTargets, 3, g);
                        }
                        else if (this.boardController.subStep == 1) {
                            this.hitTargets[0] = left;
                            this.hitTargets[1] = right;
                            this.hitTargets[2] = left;
                            this.hitTargets[3] = right;
                            this.animationIds[0] = 54;
                            this.animationIds[1] = 53;
                            this.animationIds[2] = 52;
                            this.animationIds[3] = 51;
                            this.animateHits(this.animationIds, this.hitTargets, 4, g);
                        }
                        else if (this.boardController.subStep == 3) {
                            this.hitTargets[0] = left;
                            this.hitTargets[1] = right;
                            this.animationIds[0] = 35;
                            this.animationIds[1] = 36;
                            this.animateHits(this.animationIds, this.hitTargets, 2, g);
                        }
                    }
                }
                else if (this.boardController.mode == 2) {
                    final Fighter striker = this.boardController.getFighter(this.boardController.attackerIndex);
                    final Fighter victim = this.boardController.getFighter(this.boardController.victimIndex);
                    // The pair is drawn only on the attacker's slot. The victim is positioned and
                    // drawn in that same slot, whatever its own layer is.
                    if (striker.slot == layer) {
                        striker.setPosition(this.centeredX(striker.position[0]), this.centeredY(striker.position[1]));
                        victim.setPosition(this.centeredX(victim.position[0]), this.centeredY(victim.position[1]));
                        this.hitTargets[0] = striker;
                        this.hitTargets[1] = victim;
                        this.hitTargets[2] = striker;
                        // A step outside 0 to 4 keeps the animationIds left by an earlier paint for
                        // these three targets.
                        if (this.boardController.step == 0) {
                            this.animationIds[0] = 72;
                            this.animationIds[1] = 71;
                            this.animationIds[2] = 70;
                        }
                        else if (this.boardController.step == 1) {
                            this.animationIds[0] = 72;
                            this.animationIds[1] = 71;
                            this.animationIds[2] = 70;
                            // Step 1 shows the same frames as step 0. It also forces the
                            // attacker's move to 70 on every paint during this step and copies
                            // that move's duration into the static sharedFrame, so this paint
                            // changes game state.
                            striker.playAnimation(70L);
                            striker.refresh();
                            sharedFrame = striker.getAnimator().duration();
                        }
                        else if (this.boardController.step == 2) {
                            this.animationIds[0] = 75;
                            this.animationIds[1] = 74;
                            this.animationIds[2] = 73;
                        }
                        else if (this.boardController.step == 3) {
                            // Frames 200 to 202 are used only when hasBits reports 16 in the
                            // attacker's flags and the attacker is not invulnerable. Otherwise
                            // frames 76 to 78 are used.
                            if (GameLoader.hasBits(this.boardController.fighters[this.boardController.attackerIndex].animFlags, 16) && !this.boardController.fighters[this.boardController.attackerIndex].invulnerable) {
                                this.animationIds[0] = 202;
                                this.animationIds[1] = 201;
                                this.animationIds[2] = 200;
                            }
                            else {
                                this.animationIds[0] = 78;
                                this.animationIds[1] = 77;
                                this.animationIds[2] = 76;
                            }
                        }
                        else if (this.boardController.step == 4) {
                            this.animationIds[0] = 81;
                            this.animationIds[1] = 80;
                            this.animationIds[2] = 79;
                        }
                        this.animateHits(this.animationIds, this.hitTargets, 3, g);
                    }
                }
            }
            else if (this.boardController.hitterIndex != -1 && this.boardController.targetIndex != -1 && this.boardController.getFighter(this.boardController.hitterIndex).state == 9 && this.boardController.getFighter(this.boardController.targetIndex).state == 8) {
                final Fighter hitter = this.boardController.getFighter(this.boardController.hitterIndex);
                final Fighter target = this.boardController.getFighter(this.boardController.targetIndex);
                if (hitter != null && target != null && hitter.slot == layer) {
                    hitter.setPosition(this.centeredX(hitter.position[0]), this.centeredY(hitter.position[1]));
                    target.setPosition(this.centeredX(target.position[0]), this.centeredY(target.position[1]));
                    this.animationIds[0] = 4;
                    this.animationIds[1] = 5;
                    this.animationIds[2] = 3;
                    this.animationIds[3] = 2;
                    this.animationIds[4] = 1;
                    this.animationIds[5] = 0;
                    this.hitTargets[0] = target;
                    this.hitTargets[1] = hitter;
                    this.hitTargets[2] = hitter;
                    this.hitTargets[3] = target;
                    this.hitTargets[4] = hitter;
                    this.hitTargets[5] = target;
                    this.animateHits(this.animationIds, this.hitTargets, 6, g);
                }
            }
            else if(fighters[this.activeIndex].state == 28 && fighters[this.activeIndex].currentMove== 14){
                final Fighter actor = this.fighters[this.activeIndex];
                final Fighter other = this.fighters[this.opponentIndex];
                if (actor != null && other != null && actor.slot == layer) {
                    actor.setPosition(this.centeredX(actor.position[0]), this.centeredY(actor.position[1]));
                    other.setPosition(this.centeredX(other.position[0]), this.centeredY(other.position[1]));
                    this.animationIds[0] = 116;
                    this.animationIds[1] = 117;
                    this.animationIds[2] = 118;
                    this.animationIds[3] = 115;
                    this.hitTargets[0] = other;
                    this.hitTargets[1] = actor;
                    this.hitTargets[2] = other;
                    this.hitTargets[3] = actor;
                    this.animateHits(this.animationIds, this.hitTargets, 4, g);
                }
            }else if(fighters[this.opponentIndex].state == 28 && fighters[this.opponentIndex].currentMove== 14){
                final Fighter actor = this.fighters[this.opponentIndex];
                final Fighter other = this.fighters[this.activeIndex];
                if (actor != null && other != null && actor.slot == layer) {
                    actor.setPosition(this.centeredX(actor.position[0]), this.centeredY(actor.position[1]));
                    other.setPosition(this.centeredX(other.position[0]), this.centeredY(other.position[1]));
                    this.animationIds[0] = 116;
                    this.animationIds[1] = 117;
                    this.animationIds[2] = 118;
                    this.animationIds[3] = 115;
                    this.hitTargets[0] = other;
                    this.hitTargets[1] = actor;
                    this.hitTargets[2] = other;
                    this.hitTargets[3] = actor;
                    this.animateHits(this.animationIds, this.hitTargets, 4, g);
                }
            }else if(fighters[this.activeIndex].state == 31) {
                final Fighter actor = this.fighters[this.activeIndex];
                final Fighter other = this.fighters[this.opponentIndex];
                if (actor != null && actor.slot == layer) {
                    actor.setPosition(this.centeredX(actor.position[0]), this.centeredY(actor.position[1]));
                    other.setPosition(this.centeredX(other.position[0]), this.centeredY(other.position[1]));
                    if(actor.facing != other.facing)
                        other.setFacing(actor.facing);
                    this.animationIds[0] = 65;
                    this.animationIds[1] = 64;
                    this.animationIds[2] = 63;
                    this.animationIds[3] = 62;
                    this.hitTargets[0] = actor;
                    this.hitTargets[1] = other;
                    this.hitTargets[2] = actor;
                    this.hitTargets[3] = other;
                    this.animateHits(this.animationIds, this.hitTargets, 4, g);
                }
            }else if(fighters[this.opponentIndex].state == 31) {
                final Fighter actor = this.fighters[this.opponentIndex];
                final Fighter other = this.fighters[this.activeIndex];
                if (actor != null && actor.slot == layer) {
                    actor.setPosition(this.centeredX(actor.position[0]), this.centeredY(actor.position[1]));
                    other.setPosition(this.centeredX(other.position[0]), this.centeredY(other.position[1]));
                    if(actor.facing != other.facing)
                        other.setFacing(actor.facing);
                    this.animationIds[0] = 65;
                    this.animationIds[1] = 64;
                    this.animationIds[2] = 63;
                    this.animationIds[3] = 62;
                    this.hitTargets[0] = actor;
                    this.hitTargets[1] = other;
                    this.hitTargets[2] = actor;
                    this.hitTargets[3] = other;
                    this.animateHits(this.animationIds, this.hitTargets, 4, g);
                }
            }else if (layer == this.fighters[this.opponentIndex].slot || layer == this.fighters[this.activeIndex].slot) {
                Fighter attacker = null;
                Fighter defender = null;
                // A kind 12 piece with a chained effect becomes the attacker, and the cursor piece
                // is tested first. attacker and defender are always set together, so they are
                // either both null or both set.
                if (this.fighters[this.opponentIndex].state == 12 && this.fighters[this.opponentIndex].currentMoveData.invincible) {
                    attacker = this.fighters[this.opponentIndex];
                    defender = this.fighters[this.activeIndex];
                }else if (this.fighters[this.activeIndex].state == 12 && this.fighters[this.activeIndex].currentMoveData.invincible) {
                    attacker = this.fighters[this.activeIndex];
                    defender = this.fighters[this.opponentIndex];
                }
                // With no chained pair, each piece is drawn on its own layer's slot. Within a
                // shared slot the cursor piece is drawn first, so the active piece covers it.
                if (attacker==null &&  defender== null){
                    if (layer == this.fighters[this.opponentIndex].slot) {
                        this.fighters[this.opponentIndex].setPosition(centeredX(this.fighters[this.opponentIndex].position[0]), centeredY(this.fighters[this.opponentIndex].position[1]));

                        this.drawFighter(this.opponentIndex, g);
                        this.drawCarriedItem(this.opponentIndex, g);
                    }
                    if (layer == this.fighters[this.activeIndex].slot) {
                        this.fighters[this.activeIndex].setPosition(centeredX(this.fighters[this.activeIndex].position[0]), centeredY(this.fighters[this.activeIndex].position[1]));
                        this.drawFighter(this.activeIndex, g);
                        this.drawCarriedItem(this.activeIndex, g);
                    }
                }else{

                    // movable is cleared only around setDirection, and it is always left true
                    // afterwards, whatever it was before.
                    if (attacker.currentMoveData != null && attacker.currentMoveData.appliesEffect) {
                        defender.movable = false;
                        defender.setFacing(attacker.facing);
                        defender.movable = true;
                    }

                    // The pair is drawn only on the attacker's slot. A slot that matches only
                    // defender's layer draws nothing for them.
                    if (attacker.slot == layer) {
                        // The attacker's current frame code selects the combined animation. A code
                        // not listed below draws neither piece on this slot.
                        byte code = attacker.moveIds[attacker.currentMove];
                        attacker.setPosition(centeredX(attacker.position[0]), centeredY(attacker.position[1]));
                        defender.setPosition(centeredX(defender.position[0]), centeredY(defender.position[1]));
                        if (code == 6) {
                            animationIds[0] = 42;
                            animationIds[1] = 41;
                            animationIds[2] = 40;
                            animationIds[3] = 39;
                            animationIds[4] = 38;
                            animationIds[5] = 37;
                            hitTargets[0] = attacker;
                            hitTargets[1] = defender;
                            hitTargets[2] = defender;
                            hitTargets[3] = attacker;
                            hitTargets[4] = attacker;
                            hitTargets[5] = defender;
                            this.animateHits(this.animationIds, this.hitTargets, 6, g);
                        } else if (code == 9) {
                            animationIds[0] = 155;
                            animationIds[1] = 154;
                            animationIds[2] = 153;
                            animationIds[3] = 152;
                            hitTargets[0] = defender;
                            hitTargets[1] = attacker;
                            hitTargets[2] = defender;
                            hitTargets[3] = attacker;
                            this.animateHits(this.animationIds, this.hitTargets, 4, g);
                        } else if (code == 7) {
                            animationIds[0] = 133;
                            animationIds[1] = 132;
                            animationIds[2] = 131;
                            animationIds[3] = 130;
                            animationIds[4] = 129;
                            animationIds[5] = 128;
                            animationIds[6] = 127;
                            animationIds[7] = 126;
                            hitTargets[0] = attacker;
                            hitTargets[1] = defender;
                            hitTargets[2] = attacker;
                            hitTargets[3] = defender;
                            hitTargets[4] = attacker;
                            hitTargets[5] = defender;
                            hitTargets[6] = attacker;
                            hitTargets[7] = defender;
                            this.animateHits(this.animationIds, this.hitTargets, 8, g);
                        } else if (code == 8) {
                            animationIds[0] = 112;
                            animationIds[1] = 111;
                            animationIds[2] = 110;
                            animationIds[3] = 109;
                            animationIds[4] = 108;
                            animationIds[5] = 107;
                            hitTargets[0] = attacker;
                            hitTargets[1] = defender;
                            hitTargets[2] = attacker;
                            hitTargets[3] = defender;
                            hitTargets[4] = attacker;
                            hitTargets[5] = defender;
                            this.animateHits(this.animationIds, this.hitTargets, 6, g);
                        } else if (code == 5) {
                            animationIds[0] = 32;
                            animationIds[1] = 33;
                            animationIds[2] = 31;
                            animationIds[3] = 30;
                            animationIds[4] = 28;
                            animationIds[5] = 29;
                            hitTargets[0] = defender;
                            hitTargets[1] = attacker;
                            hitTargets[2] = attacker;
                            hitTargets[3] = defender;
                            hitTargets[4] = defender;
                            hitTargets[5] = attacker;
                            this.animateHits(this.animationIds, this.hitTargets, 6, g);
                        }else if (code == 16) {
                            animationIds[0] = 61;
                            animationIds[1] = 60;
                            animationIds[2] = 59;
                            hitTargets[0] = attacker;
                            hitTargets[1] = defender;
                            hitTargets[2] = attacker;
                            this.animateHits(this.animationIds, this.hitTargets, 3, g);
                        } else if (code == 3) {
                            animationIds[0] = 69;
                            animationIds[1] = 67;
                            animationIds[2] = 68;
                            hitTargets[0] = attacker;
                            hitTargets[1] = defender;
                            hitTargets[2] = attacker;
                            this.animateHits(this.animationIds, this.hitTargets, 3, g);

                            // Code 3 also redraws both pieces on top of the animation.
                            drawCarriedItem(this.activeIndex, g);
                            drawCarriedItem(this.opponentIndex, g);
                        } else if (code == 20) {
                            this.animationIds[0] = 90;
                            this.animationIds[1] = 91;
                            hitTargets[0] = defender;
                            hitTargets[1] = attacker;
                            this.animateHits(this.animationIds, this.hitTargets, 2, g);
                        }else if (code == 24) {
                            this.animationIds[0] = 89;
                            this.animationIds[1] = 88;
                            this.animationIds[2] = 87;
                            this.animationIds[3] = 86;
                            this.animationIds[4] = 85;
                            this.animationIds[5] = 84;
                            this.animationIds[6] = 83;
                            hitTargets[0] = attacker;
                            hitTargets[1] = defender;
                            hitTargets[2] = attacker;
                            hitTargets[3] = defender;
                            hitTargets[4] = attacker;
                            hitTargets[5] = defender;
                            hitTargets[6] = attacker;
                            this.animateHits(this.animationIds, this.hitTargets, 7, g);
                        } else if (code == 22) {
                            this.animationIds[0] = 183;
                            this.animationIds[1] = 184;
                            this.animationIds[2] = 185;
                            this.animationIds[3] = 186;
                            this.animationIds[4] = 187;
                            this.animationIds[5] = 188;
                            hitTargets[0] = attacker;
                            hitTargets[1] = defender;
                            hitTargets[2] = attacker;
                            hitTargets[3] = attacker;
                            hitTargets[4] = defender;
                            hitTargets[5] = attacker;
                            this.animateHits(this.animationIds, this.hitTargets, 6, g);
						}else if (code == 19) {
							this.animationIds[0] = 170;
							this.animationIds[1] = 169;
							this.animationIds[2] = 168;
							this.animationIds[3] = 167;
							this.animationIds[4] = 166;
							this.animationIds[5] = 165;
							this.animationIds[6] = 164;
							hitTargets[0] = attacker;
							hitTargets[1] = defender;
							hitTargets[2] = attacker;
							hitTargets[3] = defender;
							hitTargets[4] = attacker;
							hitTargets[5] = defender;
							hitTargets[6] = attacker;
							this.animateHits(this.animationIds, this.hitTargets, 7, g);
						}else if (code == 26) {
							this.animationIds[0] = 106;
							this.animationIds[1] = 105;
							hitTargets[0] = defender;
							hitTargets[1] = attacker;
							this.animateHits(this.animationIds, this.hitTargets, 2, g);
						}else if (code == 18) {
							this.animationIds[0] = 125;
							this.animationIds[1] = 124;
							this.animationIds[2] = 123;
							this.animationIds[3] = 122;
							this.animationIds[4] = 121;
							this.animationIds[5] = 120;
							this.animationIds[6] = 119;
							hitTargets[0] = attacker;
							hitTargets[1] = defender;
							hitTargets[2] = attacker;
							hitTargets[3] = defender;
							hitTargets[4] = attacker;
							hitTargets[5] = defender;
							hitTargets[6] = attacker;
							this.animateHits(this.animationIds, this.hitTargets, 7, g);
						}else if (code == 25) {
							this.animationIds[0] = 139;
							this.animationIds[1] = 138;
							this.animationIds[2] = 137;
							this.animationIds[3] = 136;
							this.animationIds[4] = 135;
							this.animationIds[5] = 134;
							hitTargets[0] = attacker;
							hitTargets[1] = defender;
							hitTargets[2] = attacker;
							hitTargets[3] = defender;
							hitTargets[4] = attacker;
							hitTargets[5] = defender;
							this.animateHits(this.animationIds, this.hitTargets, 6, g);
						}else if (code == 21) {
							this.animationIds[0] = 149;
							this.animationIds[1] = 148;
							this.animationIds[2] = 147;
							this.animationIds[3] = 146;
							this.animationIds[4] = 145;
							hitTargets[0] = defender;
							hitTargets[1] = defender;
							hitTargets[2] = defender;
							hitTargets[3] = defender;
							hitTargets[4] = attacker;
							this.animateHits(this.animationIds, this.hitTargets, 5, g);
						}else if (code == 27) {
							this.animationIds[0] = 163;
							this.animationIds[1] = 162;
							this.animationIds[2] = 161;
							this.animationIds[3] = 160;
							this.animationIds[4] = 159;
							hitTargets[0] = attacker;
							hitTargets[1] = defender;
							hitTargets[2] = attacker;
							hitTargets[3] = defender;
							hitTargets[4] = attacker;
							this.animateHits(this.animationIds, this.hitTargets, 5, g);
						}else if (code == 28) {
							this.animationIds[0] = 181;
							this.animationIds[1] = 180;
							this.animationIds[2] = 179;
							this.animationIds[3] = 178;
							this.animationIds[4] = 177;
							this.animationIds[5] = 176;
							hitTargets[0] = attacker;
							hitTargets[1] = defender;
							hitTargets[2] = attacker;
							hitTargets[3] = defender;
							hitTargets[4] = attacker;
							hitTargets[5] = defender;
							this.animateHits(this.animationIds, this.hitTargets, 6, g);
						}else if (code == 17) {
							this.animationIds[0] = 133;
							this.animationIds[1] = 132;
							this.animationIds[2] = 131;
							this.animationIds[3] = 130;
							this.animationIds[4] = 129;
							this.animationIds[5] = 128;
							this.animationIds[6] = 127;
							this.animationIds[7] = 126;
							hitTargets[0] = attacker;
							hitTargets[1] = defender;
							hitTargets[2] = attacker;
							hitTargets[3] = defender;
							hitTargets[4] = attacker;
							hitTargets[5] = defender;
							hitTargets[6] = attacker;
							hitTargets[7] = defender;
							this.animateHits(this.animationIds, this.hitTargets, 8, g);
						}else if (code == 23) {
							this.animationIds[0] = 112;
							this.animationIds[1] = 111;
							this.animationIds[2] = 110;
							this.animationIds[3] = 109;
							this.animationIds[4] = 108;
							this.animationIds[5] = 107;
							hitTargets[0] = attacker;
							hitTargets[1] = defender;
							hitTargets[2] = attacker;
							hitTargets[3] = defender;
							hitTargets[4] = attacker;
							hitTargets[5] = defender;
							this.animateHits(this.animationIds, this.hitTargets, 6, g);
						}
                    }
                }
            }
        }
    }

}
