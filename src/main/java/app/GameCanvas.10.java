package app;

import app.controllers.BattleController;
import app.controllers.BattleController2;
import app.controllers.LoadController;

import selmetro.core.FrameTimer;
import selmetro.core.GameLoader;
import selmetro.util.AnimationData;
import selmetro.util.Overlay;
import selmetro.util.Sprite;
import selmetro.util.SpriteLoader;
import selmetro.util.SpriteSheet;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas {
   public int columnCount = 14;
   public GameLoader engine;
   private RecordStore recordStore;
   public BattleController boardController;
   public BattleController2 actorControl;
   public static int activeCount = 0;

   public byte[] cacheIndex;
   
   public static byte[] bufferData;
   public static short[] shortTable;
   public static boolean[] flagTable;
   public static byte[] buffer2;
   public static boolean[] enabledFlags;
   public byte phase = 0;
   public boolean paused = false;
   public Image background;
   public long startTime;
   public long lastTime;
   public boolean ready;
   public boolean musicEnabled;
   public boolean bonusEnabled;
   public boolean canContinue;
   public static byte difficulty;
   public static byte defaultLocale;
   public byte phase2;
   public byte nextAction;
   public byte actionSlot;
   public byte subState;
   public byte nextScreen;
   public byte prevSubState;
   public byte cursorPos;
   public short cursor;
   public Fighter[] pieces;
   public Fighter playerSprite;
   public byte activeIndex;
   public byte cursorX;
   public byte queued;
   public SpriteLoader menuRenderer;
   public SpriteSheet painter;
   public Sprite hudAnim = null;
   public Overlay animationSet;
   public Overlay altRect;
   public AnimationData clock;
   public byte mode2;
   public short centerOffsetX;
   public short energy;
   public AnimationData cutSceneDef;
   public short cameraY;
   public byte side;
   public byte level;
   public byte cpuMode;
   public byte colLimit;
   public int score;
   public byte aiLevel;
   public byte attackKind;
   public byte coins;
   public byte[] customConfig;
   public byte[] customPiece;
   public byte lastAttack;
   public byte lastDefense;
   public byte lastSpecial;
   public String[] names = null;
   public long[] highScores = null;
   boolean busy = false;
   public byte penalties;
   public int controlScheme = 0;
   public int colIndex = 1;
   public int hoverIndex;
   public int creditCount;
   public byte[] bonus = new byte[6];
   public boolean dirty2;
   public int comboHits = 0;
   public int lastCode = 0;
   public int lastComboHits = 0;
   public int bonusPoints2 = 0;
   public int penalties2 = 0;
   public int cursorA;
   public byte[] nameBuffer = new byte[12];
   public byte pendingMove;
   public byte charIndex;
   public byte[] emptyBuffer = new byte[1];
   public int decision = -1;
   public static Thread gameThread = null;
   public static boolean paused2 = false;
   public static byte bonusCount2 = 0;
   public static boolean bonusGiven = false;
   public byte extraPoints;
   public int actionFrames = 0;
   public int cursorB;
   public byte controlMode;
   public boolean moveLocked = false;
   public boolean inMenu;
   public LoadController customController;
   public boolean firstRun = false;
   public String currentName;
   public String[] gameLinkDescription = new String[3];
   public boolean closing;
   public boolean dirty = false;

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
         this.cpuMode = Byte.parseByte(new String(record));
         record = this.recordStore.getRecord(3);
         this.colLimit = Byte.parseByte(new String(record));
         record = this.recordStore.getRecord(4);
         this.score = Integer.parseInt(new String(record));
         record = this.recordStore.getRecord(5);
         bonusCount2 = Byte.parseByte(new String(record));
         record = this.recordStore.getRecord(6);
         this.coins = Byte.parseByte(new String(record));
         this.customConfig = this.recordStore.getRecord(7);
         this.customPiece = this.recordStore.getRecord(8);
         record = this.recordStore.getRecord(30);
         defaultLocale = Byte.parseByte(new String(record));
         // Without pieces, the fighter data, names and high scores are left untouched. With
         // pieces, names and highScores must already hold at least 10 entries.
         if (this.pieces != null) {
            this.playerSprite.appearance = this.recordStore.getRecord(9);
            this.pieces[0].appearance = this.playerSprite.appearance;
            this.playerSprite.name = new byte[12];
            this.pieces[0].name = new byte[12];
            this.nameBuffer = new byte[12];
            System.arraycopy(this.customConfig, 0, this.playerSprite.name, 0, 12);
            System.arraycopy(this.customConfig, 0, this.pieces[0].name, 0, 12);
            System.arraycopy(this.customPiece, 0, this.nameBuffer, 0, 12);

            // Slot n uses record 10 + 2n for the name and 11 + 2n for the score, so slots 0 to 9
            // fill ids 10 to 29.
            for(byte slot = 0; slot < 10; ++slot) {
               this.names[slot] = new String(this.recordStore.getRecord(10 + 2 * slot));
               byte[] scoreRecord = this.recordStore.getRecord(11 + 2 * slot);
               this.highScores[slot] = Long.parseLong(new String(scoreRecord));
            }

            byte[] highBytes = this.recordStore.getRecord(31);
            byte[] lowBytes = this.recordStore.getRecord(32);

            // Each stat is rebuilt from a high and a low byte record
            for(int i = 0; i < this.pieces[0].stats.length; ++i) {
               // A single failing getRecord or parse stops the whole load. Fields already assigned
               // keep their new values and the rest keep their old ones.
               this.pieces[0].stats[i] = highBytes[i] * 65536 + lowBytes[i];
               this.playerSprite.stats[i] = highBytes[i] * 65536 + lowBytes[i];
            }
         }

         record = this.recordStore.getRecord(33);
         this.lastAttack = Byte.parseByte(new String(record));
         record = this.recordStore.getRecord(34);
         this.lastDefense = Byte.parseByte(new String(record));
         record = this.recordStore.getRecord(35);
         this.lastSpecial = Byte.parseByte(new String(record));
         record = this.recordStore.getRecord(36);
         this.creditCount = Integer.parseInt(new String(record));
         record = this.recordStore.getRecord(37);
         this.controlScheme = Integer.parseInt(new String(record));
         record = this.recordStore.getRecord(38);
         this.colIndex = Integer.parseInt(new String(record));
         record = this.recordStore.getRecord(39);
         this.hoverIndex = Integer.parseInt(new String(record));
         record = this.recordStore.getRecord(40);
         this.bonusEnabled = Byte.parseByte(new String(record)) == 1;
         record = this.recordStore.getRecord(41);
         this.canContinue = Byte.parseByte(new String(record)) == 1;
      } catch (Throwable ignored) {
      }

      this.closeStore();
   }

   public void startSaveThread() {
      if (gameThread == null) {
         // Runs at most once while gameThread is set, and this class never clears it. paused2 is
         // set when the run ends, even if opening or writing the store failed.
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
                     data = (new Byte(this.owner.cpuMode)).toString().getBytes();
                     this.owner.writeRecord((byte)2, data);
                     data = (new Byte(this.owner.colLimit)).toString().getBytes();
                     this.owner.writeRecord((byte)3, data);
                     data = Integer.toString(this.owner.score).getBytes();
                     this.owner.writeRecord((byte)4, data);
                     data = (new Byte(GameCanvas.bonusCount2)).toString().getBytes();
                     this.owner.writeRecord((byte)5, data);
                     data = (new Byte(this.owner.coins)).toString().getBytes();
                     this.owner.writeRecord((byte)6, data);
                     this.owner.writeRecord((byte)7, this.owner.customConfig);
                     this.owner.writeRecord((byte)8, this.owner.customPiece);
                     if (this.owner.pieces != null && this.owner.pieces[0] != null) {
                        this.owner.writeRecord((byte)9, this.owner.pieces[0].appearance);
                     }

                     // Writes go in ascending id order so that on a new store each addRecord lands
                     // on the intended id. If record 9 was skipped because pieces[0] is null,
                     // every later id is more than one past the end and is skipped too.
                     for(byte slot = 0; slot < 10; ++slot) {
                        data = (new Long(this.owner.highScores[slot])).toString().getBytes();
                        this.owner.writeRecord((byte)(10 + 2 * slot), this.owner.names[slot].getBytes());
                        this.owner.writeRecord((byte)(11 + 2 * slot), data);
                     }

                     data = (new Byte(GameCanvas.difficulty)).toString().getBytes();
                     this.owner.writeRecord((byte)30, data);
                     // The arrays are sized from playerSprite, so playerSprite must be set even
                     // when record 9 was skipped.
                     byte[] highBytes = new byte[this.owner.playerSprite.stats.length];
                     byte[] lowBytes = new byte[this.owner.playerSprite.stats.length];

                     // Each stat keeps only bits 16 to 23 in highBytes and bits 0 to 7 in
                     // lowBytes. Both are signed on reload, so only values from 0 to 127 come back
                     // unchanged: 100 reloads as 100, but 200 reloads as -56.
                     for(int i = 0; i < this.owner.playerSprite.stats.length; ++i) {
                        highBytes[i] = (byte)(this.owner.playerSprite.stats[i] >> 16);
                        lowBytes[i] = (byte)this.owner.playerSprite.stats[i];
                     }

                     this.owner.writeRecord((byte)31, highBytes);
                     this.owner.writeRecord((byte)32, lowBytes);
                     data = (new Byte(this.owner.lastAttack)).toString().getBytes();
                     this.owner.writeRecord((byte)33, data);
                     data = (new Byte(this.owner.lastDefense)).toString().getBytes();
                     this.owner.writeRecord((byte)34, data);
                     data = (new Byte(this.owner.lastSpecial)).toString().getBytes();
                     this.owner.writeRecord((byte)35, data);
                     data = Integer.toString(this.owner.creditCount).getBytes();
                     this.owner.writeRecord((byte)36, data);
                     data = Integer.toString(this.owner.controlScheme).getBytes();
                     this.owner.writeRecord((byte)37, data);
                     data = Integer.toString(this.owner.colIndex).getBytes();
                     this.owner.writeRecord((byte)38, data);
                     data = Integer.toString(this.owner.hoverIndex).getBytes();
                     this.owner.writeRecord((byte)39, data);
                     data = (new Byte(this.owner.bonusEnabled ? (byte)1 : (byte)0)).toString().getBytes();
                     this.owner.writeRecord((byte)40, data);
                     data = (new Byte(this.owner.canContinue ? (byte)1 : (byte)0)).toString().getBytes();
                     this.owner.writeRecord((byte)41, data);
                     this.owner.closeStore();
                     Thread.sleep(2L);
                  }
               } catch (Throwable ignored) {
               }

               GameCanvas.paused2 = true;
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
   public void saveRecord(byte index) {
      this.changeState(index, bufferData[index]);
   }

   public void applyCursor(byte mode) {
      // Mode 1 swaps the order of the two cursors. Any other mode keeps cursorA first.
      if (mode == 1) {
         this.engine.canvas.cursorFirst = this.cursorB;
         this.engine.canvas.cursorSecond = this.cursorA;
      } else {
         this.engine.canvas.cursorFirst = this.cursorA;
         this.engine.canvas.cursorSecond = this.cursorB;
      }

   }

   public void changeState(byte newPhase, byte newSubState) {
      this.actionFrames = 2;
      // The previous phase and sub-state are kept in actionSlot and prevSubState before they are
      // overwritten.
      this.actionSlot = this.phase2;
      this.prevSubState = this.subState;
      this.phase2 = newPhase;
      this.nextAction = newPhase;
      this.subState = newSubState;
      this.nextScreen = newSubState;
      this.engine.flags = 0;
      if (this.painter != null) {
         this.painter.dirty = true;
      }

      if (this.phase2 == 0) {
         if (this.subState == 0) {
            bonusGiven = false;
            this.stopPlayer();
            this.queued = 0;
            this.centerOffsetX = 0;
            this.energy = 0;
            // Negative indices fall back to fighter 0 against fighter 1.
            if (this.activeIndex < 0) {
               this.activeIndex = 0;
            }

            if (this.cursorX < 0) {
               this.cursorX = 1;
            }

            this.stopPlayer();
            this.boardController.beginRound(this.pieces[this.activeIndex], this.pieces[this.cursorX]);
            this.actorControl.resetRound();
            this.actorControl.setOpponent(this.pieces[this.cursorX]);
         } else if (this.subState == 1) {
            this.stopPlayer();
            this.onShow();
            System.gc();
            if (this.boardController.advancedMode) {
               this.loadWeapons();
            }

            this.painter.setLayerSprites(this.hudAnim, (Sprite)null);
            this.painter.setFrame(6029404);
            if (this.pieces[this.activeIndex].name == null) {
               this.engine.copyScript(977, 975);
            } else {
               this.engine.setScriptText(977, new String(this.pieces[this.activeIndex].name));
            }

            this.engine.setScriptBytes(978, this.emptyBuffer);
            if (this.pieces[this.cursorX].name == null) {
               this.engine.copyScript(982, 975);
            } else {
               this.engine.setScriptText(982, new String(this.pieces[this.cursorX].name));
            }

            this.engine.setScriptBytes(983, this.emptyBuffer);
            this.computeLayoutType(-1);
            if (!this.inMenu) {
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
               // ticks, so that time is not counted. For example, lastTime 1000 and now 1500 add
               // 502.
               long elapsed = FrameTimer.getTicks() - this.lastTime + 2L;
               this.startTime += elapsed;
               this.updateTimer();
               this.inMenu = true;
            }

            try {
               Thread.sleep(200L);
            } catch (InterruptedException interrupted) {
               interrupted.printStackTrace();
            }
         } else if (this.subState == 2) {
            this.loadResults();
            this.stopPlayer();
            this.painter.setOverlays(this.altRect, this.animationSet);
            this.painter.setLayerSprites((Sprite)null, (Sprite)null);
            if (this.mode2 == 0) {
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
            } else if (this.mode2 == 1) {
               if (this.decision == 0) {
                  this.painter.setFrame(6094941);
               } else if (this.decision == 1) {
                  this.painter.setFrame(6160478);
               }

               this.engine.copyScript(977, 619);
               this.engine.copyScript(978, 620);
               // Builds the line as text 621, a space, then the player's name.
               this.engine.setScriptBytes(979, this.engine.concatWithSpace(this.engine.cloneScript(621), this.pieces[this.activeIndex].name));
               // The opponent line is text 622, a space, the opponent's name, then text 623.
               byte[] opponentLine = this.engine.concatWithSpace(this.engine.cloneScript(622), this.pieces[this.cursorX].name);
               this.engine.setScriptBytes(980, this.engine.concat(opponentLine, this.engine.cloneScript(623)));
            }

            if (!this.inMenu) {
               this.boardController.setActive(true);
               this.boardController.beginRound(this.pieces[this.activeIndex], this.pieces[this.cursorX]);
               this.actorControl.setOpponent(this.pieces[this.cursorX]);
               this.startTime = FrameTimer.getTicks();
            } else {
               // Same shift as on entry, but without the 2 extra ticks.
               long elapsed = FrameTimer.getTicks() - this.lastTime;
               this.startTime += elapsed;
               this.inMenu = false;
            }
         }
      } else if (this.phase2 == 1) {
         this.busy = true;
         this.moveLocked = false;
         this.cursor = 0;
         if (this.subState == 5) {
            // Sub-state 5 derives the camera from animation frame 5 minus columnCount. Sub-state 2
            // keeps cameraY here and sets it to 8 further down. Every other sub-state indexes
            // shortTable, so the table needs an entry for each one.
            this.cameraY = (short)(this.getAnimationFrame((byte)5) - this.columnCount);
         } else if (this.subState != 2) {
            this.cameraY = shortTable[this.subState];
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
            if (this.paused) {
               this.painter.setFrame(7012459);
            } else {
               this.painter.setFrame(6553700);
            }

            if (this.paused) {
               this.engine.setScriptText(977, this.currentName);
               this.engine.setScriptText(978, this.gameLinkDescription[0]);
               this.engine.setScriptText(979, this.gameLinkDescription[1]);
            }

            this.cursor = 0;
         } else if (this.subState == 1) {
         } else if (this.subState == 2) {
            this.extraPoints = this.coins;
            this.cursor = 0;
            this.attackKind = 0;

            // Only bonus slots 0 to 4 are cleared. Slot 5 keeps its value.
            for(int i = 0; i < 5; ++i) {
               this.bonus[i] = 0;
            }

            // Copies 12 name bytes into customConfig. A shorter array makes the copy throw, and
            // that is ignored, so both copies may be skipped.
            if (this.pieces[0].name != null) {
               try {
                  System.arraycopy(this.pieces[0].name, 0, this.customConfig, 0, 12);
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
            this.lastCode = this.playerSprite.stats[9];
            this.lastComboHits = this.playerSprite.stats[10];
            this.penalties2 = this.playerSprite.stats[8];
            this.bonusPoints2 = this.playerSprite.stats[13];
            this.comboHits = this.playerSprite.stats[18];
            this.cameraY = 8;
            this.initEditorLayout();
         } else if (this.subState == 3) {
            int textId;
            // Text 692 is shown for an enabled option and 693 for a disabled one.
            if (this.musicEnabled) {
               textId = 692;
            } else {
               textId = 693;
            }

            this.engine.copyScript(977, textId);
            if (this.bonusEnabled) {
               textId = 692;
            } else {
               textId = 693;
            }

            this.engine.copyScript(978, textId);
            if (this.canContinue) {
               textId = 692;
            } else {
               textId = 693;
            }

            this.engine.copyScript(979, textId);
            // The difficulty text is picked by offset, so difficulty 0 uses 694.
            this.engine.copyScript(980, 694 + difficulty);
         } else if (this.subState == 19) {
            this.extraPoints = this.coins;
         } else if (this.subState == 4) {
            this.fillRow(this.cursor);
         } else if (this.subState == 5) {
            this.onTimer(this.cursor);
         } else if (this.subState == 6) {
            this.initSubMenu();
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
            this.addScore(this.computeScore());
            // The coin bonus is given at most once per round, because bonusGiven is only reset
            // when a round starts in phase 0, sub-state 0. It is given only when fighter 0 is
            // active, and stops after 30 awards in total, since bonusCount2 is saved as record 5.
            if (this.activeIndex == 0 && !bonusGiven && bonusCount2 < 30) {
               bonusGiven = true;
               ++this.coins;
               ++bonusCount2;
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
            if (this.activeIndex == 0 && !bonusGiven && bonusCount2 < 30) {
               bonusGiven = true;
               ++this.coins;
               ++bonusCount2;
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
      } else if (this.phase2 == 3) {
         // Both fighters in the current match are reset.
         this.stopPlayer();
         this.controlMode = 0;
         this.pieces[this.activeIndex].resetState();
         this.pieces[this.cursorX].resetState();
      }

      // An extra collection runs only when dirty was set, and the flag is cleared first.
      if (this.dirty) {
         this.dirty = false;
         System.gc();
      }

   }

   public void refreshCore() {
      this.engine.destroy(true);
   }

   public void reset() {
      // The save runs on its own thread, so the cleanup below does not wait for it.
      this.startSaveThread();
      this.saveSettings();
      this.nextAction = 1;
      this.nextScreen = 0;
      this.setCustomMode(false);
      this.actionFrames = 1;
      this.dirty2 = false;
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

}
