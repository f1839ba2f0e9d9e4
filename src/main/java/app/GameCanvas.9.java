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

import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas {

    public short hudOffsetX = 44;
    public int columnCount = 14;
    public GameLoader engine;
    public BattleController boardController;
    public BattleController2 actorControl;
    public byte phase = 0;
    public boolean animating = false;
    public boolean paused = false;
    public boolean active = true;
    public long startTime;
    public int screenWidth;
    public boolean changed = false;
    public boolean ready;
    public boolean active2;
    public boolean musicEnabled;
    public boolean bonusEnabled;
    public boolean confirmed;
    public boolean flagO;
    public byte phase2;
    public byte nextAction;
    public byte subState;
    public byte nextScreen;
    public byte lastMode;
    public byte cursorPos;
    public short cursor;
    public Fighter[] pieces;
    public Fighter playerSprite;
    public static Move[] roster;
    public byte activeIndex;
    public byte cursorX;
    public byte queued;
    public SpriteLoader menuRenderer;
    public SpriteSheet painter;
    public Overlay animationSet;
    public Overlay altRect;
    public byte mode2;
    public short centerOffsetX;
    public short hitPoints;
    public short energy;
    public AnimationData loadListener;
    public short cameraY;
    public byte side;
    public byte level;
    public byte cpuMode;
    public byte colLimit;
    public byte aiLevel;
    public byte hitCount;
    public byte attackKind;
    public byte defenseKind;
    public byte coins;
    public byte[] customConfig;
    public boolean[] unlocked;
    public byte lastAttack;
    public byte lastDefense;
    public byte lastSpecial;
    public static boolean introShown = true;
    public byte[] headerData;
    public int readyToAct = -1;
    public byte[] digitBuffer = new byte[5];
    public byte direction;
    public int comboCount;
    public byte[] nameBuffer = new byte[12];
    public byte charIndex;
    public byte cursorOffset;
    public byte nameLength;
    public byte bonusCount;
    public byte[] nameCopy = new byte[12];
    public byte[] pressBuffer = new byte[5];
    public long lastMinutes = 0L;
    public long endClock = 0L;
    public byte[] emptyBuffer = new byte[1];
    public int decision = -1;
    public static short[] shortTable;
    public static byte[] buffer2;
    public static boolean[] enabledFlags;
    public long roundStart = 0L;
    public boolean hasSave = false;
    public boolean isNetworked = false;
    public short[] sparkX = null;
    public short[] sparkY = null;
    public byte[] sparkFrame = null;
    public byte[] sparkState = null;
    public Random random = new Random();
    public static Thread gameThread = null;
    public static byte bonusCount2 = 0;
    public int actionFrames = 0;
    public byte controlMode;
    public boolean moveLocked = false;
    public LoadController customController;
    public boolean changed2;
    public static Marker[] actionTable;
    public static byte[][] cellTable;
    public boolean closing;
    public boolean dirty2 = false;

    public void onStateChange(int state, int cursor) {
    }

    public static Move getRosterSlot(byte index) {
        return roster[index];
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
            // charIndex wraps within 0..4. Rows 0 to 2 are the grid, and rows 3 and 4 leave the
            // entry screen.
            this.charIndex--;
            if (this.charIndex < 0) {
                this.charIndex = 4;
            }
        } else if ((engine.flags & 2) > 0) {
            this.charIndex++;
            if (this.charIndex > 4) {
                this.charIndex = 0;
            }
        }
        if ((engine.flags & 4) > 0) {
            // cursorOffset wraps within 0..8, the nine grid columns.
            this.cursorOffset--;
            if (this.cursorOffset < 0) {
                this.cursorOffset = 8;
            }
        } else if ((engine.flags & 8) > 0) {
            this.cursorOffset++;
            if (this.cursorOffset >= 9) {
                this.cursorOffset = 0;
            }
        }
        // Bit 0x40 always returns to the menu given by bonusCount, and the name is kept unsaved.
        if ((engine.flags & 0x40) > 0) {
            this.attackKind = this.bonusCount;
            this.cursor = 0;
            this.actionFrames = 1;
        } else if (((engine.flags & 0x20) > 0) || ((engine.flags & 0x10) > 0)) {
            // Row 3 copies the edited name into customConfig or nameBuffer, depending on
            // bonusCount, before returning. Row 4 returns without copying.
            if (this.charIndex == 3) {
                if (this.bonusCount == 0) {
                    System.arraycopy(this.nameCopy, 0, this.customConfig, 0, 12);
                } else if (this.bonusCount == 3) {
                    System.arraycopy(this.nameCopy, 0, this.nameBuffer, 0, 12);
                }
                this.attackKind = this.bonusCount;
                this.cursor = 0;
                this.actionFrames = 1;
            } else if (this.charIndex == 4) {
                this.attackKind = this.bonusCount;
                this.cursor = 0;
                this.actionFrames = 1;
            } else if (this.cursorOffset == 8 && this.charIndex == 2) {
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
                    // The letter grid is 3 rows by 9 columns: cell = cursorOffset + charIndex * 9.
                    // For example, row 1, column 4 gives cell 13, which is 'N'. Cell 26 is delete,
                    // so cells 0 to 25 cover A to Z.
                    this.nameCopy[this.nameLength] = (byte) ('A' + (this.cursorOffset + this.charIndex * 9));
                    this.nameLength++;
                }
            }
        }
        if (this.attackKind == 6) {
            if (this.charIndex >= 0 && this.charIndex < 3) {
                this.painter.setFrame(3735609);
            } else if (this.charIndex == 3) {
                this.painter.setFrame(3801146);
            } else if (this.charIndex == 4) {
                this.painter.setFrame(3866683);
            }
        } else if (this.attackKind == 5) {
            if (this.charIndex >= 0 && this.charIndex < 3) {
                this.painter.setFrame(7536755);
            } else if (this.charIndex == 3) {
                this.painter.setFrame(7602292);
            } else if (this.charIndex == 4) {
                this.painter.setFrame(7667829);
            }
        }
        engine.setScriptText(1012, new String(""));
    }

    public final void updateScreen() {
        if ((engine.flags & 1) > 0 || (engine.flags & 2) > 0) {
            this.comboCount = 0;
        }
        // Once the custom load reaches state 6, its frames are attached to playerSprite. The
        // sprite object is created only on the first such frame.
        if (this.customController != null && this.customController.getState() == 6) {
            if (this.playerSprite.getSprite() == null) {
                this.playerSprite.setSprite(new Sprite(this.customController.getSource()));
                this.playerSprite.setState(12);
                this.playerSprite.setVisible(true);
            }
            this.playerSprite.getSprite().frames = (Image[]) this.customController.getResult();
            if (this.changed2) {
                this.changed2 = false;
                this.refreshCustomPiece();
            }
        }
        if ((engine.flags & 0x40) > 0 || (engine.flags & 0x100) > 0) {
        }
        // attackKind selects which menu runs this frame, and each menu has its own cameraY.
        if (this.attackKind == 0) {
            this.cameraY = 7;
            refreshDisplay();
        } else if (this.attackKind == 1) {
            this.cameraY = 9;
            layoutLeftMenu();
        } else if (this.attackKind == 2) {
            this.cameraY = 15;
            layoutRightMenu();
        } else if (this.attackKind == 3) {
            this.cameraY = 7;
            updateSetupOptions();
        } else if (this.attackKind == 4) {
            this.cameraY = 3;
            updateCursorMode();
        } else if (this.attackKind == 5) {
            this.cameraY = 0;
            handleNameEntry();
        } else if (this.attackKind == 6) {
            this.cameraY = 0;
            handleNameEntry();
        } else if (this.attackKind == 7) {
            confirmSelection();
        }
    }

    public void updateTimer() {
        long currentClock;
        long minutes;
        long seconds;
        if (boardController.state == 0) {
            pressBuffer[0] = 0;
            pressBuffer[1] = (byte) '5';
            pressBuffer[2] = (byte) ':';
            pressBuffer[3] = (byte) '0';
            pressBuffer[4] = (byte) '0';
        } else if (boardController.state == 2) {
            return;
        } else {
            // Seconds left of the five-minute round
            currentClock = (300000L - (FrameTimer.getTicks() - startTime)) / 1000L;
            // For example, 75400 ms elapsed gives (300000 - 75400) / 1000 = 224 seconds, which
            // shows as 3:44. Minutes never exceed 5, so one digit is enough.
            minutes = currentClock / 60L;
            seconds = currentClock % 60L;
            // Integer division truncates toward zero, so up to 999 ms overtime still reads 0.
            // Anything later is clamped here rather than shown with negative digits.
            if (currentClock < 0L) {
                minutes = 0L;
                seconds = 0L;
            }
            pressBuffer[0] = 0;
            pressBuffer[1] = (byte) ('0' + minutes);
            pressBuffer[2] = (byte) ':';
            if (seconds < 10L) {
                pressBuffer[3] = (byte) '0';
                pressBuffer[4] = (byte) ('0' + seconds);
            } else {
                pressBuffer[3] = (byte) ('0' + (seconds / 10L));
                pressBuffer[4] = (byte) ('0' + (seconds % 10L));
            }
            // The painter is marked dirty only when the displayed time changes, not on every
            // frame.
            if (minutes != lastMinutes || seconds != endClock) {
                this.painter.dirty = true;
                lastMinutes = minutes;
                endClock = seconds;
            }
        }
        engine.setScriptBytes(1012, pressBuffer);
    }

    /**
     * The score is shown as two characters with a leading space. For example, 42 becomes "42" and
     * 7 becomes " 7". A hidden count writes a single space instead.
     */
    public void updateRankDisplay() {
        int tens;
        int ones;

        emptyBuffer[0] = ' ';

        if (pieces[activeIndex].showCount) {
            tens = pieces[activeIndex].score / 10;
            ones = pieces[activeIndex].score % 10;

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

        if (pieces[cursorX].showCount) {
            tens = pieces[cursorX].score / 10;
            ones = pieces[cursorX].score % 10;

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
     * This advances one step per call. For phase2 3, controlMode moves through the load stages one
     * chunk per frame. For phase2 0 it runs the round and intro logic. For phase2 1 it hands off
     * to updateState.
     */
    public synchronized final void updateState2() {
        if (active2) {
            applyCursor(phase2);
            // enabledFlags must have an entry for every phase2 value except 4, because 4
            // short-circuits before the lookup.
            if (musicEnabled && phase2 != 4 && enabledFlags[phase2]) {
                if (!ready && !moveLocked) {
                    if (readyToAct != 0) {
                        playTrack(0);
                    }
                }
            }
            if (phase2 == 1) {
                updateState();
            } else if (phase2 == 3) {
                try {
                    if (controlMode == 0) {
                        this.controlMode++;
                        if (this.customController == null) {
                            this.customController = new LoadController();
                        }
                        if (menuRenderer == null) {
                            menuRenderer = new SpriteLoader();
                        }
                    }
                    if (controlMode == 1) {
                        resetGame();
                        System.gc();
                        stopPlayers();
                        System.gc();
                        controlMode++;
                    } else if (controlMode == 2) {
                        controlMode++;
                        System.gc();
                    } else if (controlMode == 3 || controlMode == 4) {
                        // Stage 3 loads the sprite for activeIndex and stage 4 loads it for
                        // cursorX. Both go through the same controller, so stage 3 rolls it back
                        // while stage 4 fully resets it.
                        byte index = activeIndex;
                        if (controlMode == 4) {
                            index = cursorX;
                        }
                        // State -1 aborts the whole engine, state 6 means the frames are ready,
                        // below 1 starts a load, and 3 attaches the piece's indices. Other states
                        // just wait for a later frame.
                        if (customController.getState() == -1) {
                            engine.shutdown("");
                        } else if (customController.getState() == 6) {
                            if (pieces[index].getSprite() == null) {
                                pieces[index].setSprite(new Sprite(customController.getSource()));
                                pieces[index].setState(6);
                                pieces[index].setVisible(true);
                                pieces[index].getSprite().setSpeed(26);
                            }
                            pieces[index].getSprite().frames = (Image[]) customController.getResult();
                            if (controlMode == 4) {
                                customController.reset();
                            } else {
                                customController.rollback();
                            }
                            controlMode++;
                        } else if (customController.getState() < 1) {
                            loadWrestlerData();
                            customController.load("/wrestlers.bsv2config", "/wrestlers.bsv2piece", null, 0, true);
                            try {
                                customController.setSource(loadListener);
                            } catch (Exception ex1) {
                            }
                            // The stage is skipped if the piece already has an image, which stops
                            // a second load over an existing sprite.
                            if (pieces[index].getSprite() != null && pieces[index].getSprite().image != null) {
                                controlMode++;
                                return;
                            }
                        } else if (customController.getState() >= 3 && customController.getState() < 4) {
                            if (pieces[index].getSprite() != null) {
                                pieces[index].getSprite().release();
                            }
                            customController.setIndices(pieces[index].indices, 2);
                        }
                    } else if (controlMode == 5) {
                        decision = 0;
                        if (mode2 == 0 && side == 0) {
                            decision = 1;
                        } else if (mode2 == 1) {
                            // Mode 1 decision. It is set when the active piece is slot 0 and the
                            // opponent is on team 0, or when both are on team 0. Otherwise, when
                            // the active piece is not slot 0 and the teams differ, it is set only
                            // when the current millisecond count is even.
                            if ((activeIndex == 0 && pieces[cursorX].team == 0) || (pieces[activeIndex].team == 0 && pieces[activeIndex].team == pieces[cursorX].team) || (activeIndex != 0 && pieces[activeIndex].team != pieces[cursorX].team && System.currentTimeMillis() % 2 == 0L)) {
                                decision = 1;
                            }
                        }
                        customController.reset();
                        customController.stop();
                        loadTileLayers();
                        controlMode++;
                    } else if (controlMode == 6) {
                        this.engine.resources[21] = null;
                        try {
                            Thread.sleep(200);
                        } catch (Exception ex) {
                        }
                        loadHud();
                        loadImages();
                        onHide();
                        loadFonts();
                        painter.setOverlays(altRect, animationSet);
                        assignPlayer();
                        controlMode++;
                    } else if (controlMode == 7) {
                        setCustomMode(false);
                        if (customController != null) {
                            customController.stop();
                        }
                        if (menuRenderer != null) {
                            menuRenderer.clear();
                        }
                        customController = null;
                        menuRenderer = null;
                        controlMode++;
                    } else if (controlMode == 10) {
                        nextAction = lastMode;
                        nextScreen = cursorPos;
                        try {
                            Thread.sleep(500);
                        } catch (Exception ex2) {
                        }
                    } else {
                        controlMode++;
                    }
                    System.out.println(new StringBuffer().append("myGameLoadIndex-- >").append(controlMode).toString());
                } catch (Throwable ex3) {
                    ex3.printStackTrace();
                    this.engine.shutdown(new StringBuffer().append("Loading Failed at stage: ").append(controlMode).append(" WorkStatus= ").append(customController == null ? "NONE" : new StringBuffer().append("").append(customController.getState()).append(customController.running).toString()).append(" ex: ").append(ex3.toString()).toString());
                }
            } else if (phase2 == 0 && !ready) {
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
                    if (!ready) {
                        if (GameLoader.hasBits(engine.flags, 0x0040)) {
                            beginTransition();
                            closing = true;
                            return;
                        } else if ((engine.flags & 0x0100) > 0) {
                            beginTransition();
                            closing = true;
                            return;
                        } else if ((engine.flags & 0x0080) > 0) {
                            beginTransition();
                            closing = true;
                            return;
                        } else {
                            pieces[activeIndex].inputState = engine.canvas.keyState;
                            evaluateMove();
                            // The round lasts 300000 ms, which is five minutes. Once that has
                            // passed, the board is forced into phase 3 unless it is already in
                            // state 2.
                            boolean timeUp = FrameTimer.getTicks() - startTime >= 300000;
                            if (timeUp && boardController.state != 2) {
                                boardController.setPhase((byte) 3);
                            }
                            updateTimer();
                            if (hasSave) {
                                updateShake();
                            }
                            if (isNetworked) {
                                updateSparks();
                            }
                            boolean finished = boardController.update();
                            updateRankDisplay();
                            if (!finished) {
                                if (boardController.state == 1) {
                                    actorControl.refresh();
                                }
                                // queued is a byte. After 127 it wraps negative and is reset to 0,
                                // which keeps it non-negative for the parity test in updateShake.
                                ++queued;
                                if (queued < 0) {
                                    queued = 0;
                                }
                            } else if (boardController.phase == 0) {
                                if (mode2 == 0) {
                                    this.nextAction = 1;
                                    if (level + 1 == 6) {
                                        nextScreen = 27;
                                    } else {
                                        nextScreen = 22;
                                        lastAttack = (byte) (level + 1);
                                        lastDefense = side;
                                    }
                                    // buffer2 holds six entries per side, one per level, and level
                                    // + 1 == 6 marks the last level. Winning unlocks the entry
                                    // mapped for this level and side.
                                    unlocked[buffer2[level + 6 * side]] = true;
                                } else {
                                    this.nextAction = 1;
                                    nextScreen = 22;
                                }
                            } else if (boardController.phase == 1) {
                                nextAction = 1;
                                nextScreen = 23;
                            } else if (boardController.phase == 3) {
                                nextAction = 1;
                                nextScreen = 23;
                            } else if (boardController.phase == 2) {
                                if (!(pieces[activeIndex].won)) {
                                    nextAction = 1;
                                    nextScreen = 23;
                                } else {
                                    nextAction = 1;
                                    if (mode2 == 0) {
                                        if (level + 1 == 6) {
                                            nextScreen = 27;
                                        } else {
                                            nextScreen = 22;
                                        }
                                        unlocked[buffer2[level + 6 * side]] = true;
                                    } else {
                                        nextScreen = 22;
                                    }
                                }
                            }
                            if (animating) {
                                if ((engine.flags & 0x200) > 0) {
                                    nextAction = 1;
                                    nextScreen = 22;
                                } else if ((engine.flags & 0x400) > 0) {
                                    nextAction = 1;
                                    nextScreen = 23;
                                } else if ((engine.flags & 0x40000) > 0) {
                                    // These three key bits act only while animating is set. They
                                    // unlock all 13 entries and raise the point limits, award 1000
                                    // points, or toggle the info display.
                                    if (pieces[cursorX] != null) {
                                        pieces[cursorX].setAction((byte) 11);
                                    }
                                    colLimit = 5;
                                    cpuMode = 5;
                                    for (int i = 0; i < 13; ++i) {
                                        unlocked[i] = true;
                                    }
                                    pieces[activeIndex].addPoints(1000);
                                } else if ((engine.flags & 0x1000) > 0) {
                                    boardController.fighters[0].addPoints(1000);
                                    pieces[activeIndex].resetState();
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
                        beginTransition();
                        closing = true;
                        return;
                    }
                    // Intro sequence. Phases 1 to 5 each hold for their delay, 200 to 2000 ms,
                    // before advancing. Any other phase starts the round.
                    int delay = 0;
                    if (phase == 1) {
                        pieces[activeIndex].setAnimation(26L);
                        pieces[cursorX].setAnimation(26L);
                        delay = 500;
                    } else if (phase == 2) {
                        pieces[activeIndex].setAnimation(26L);
                        pieces[cursorX].setAnimation(189L);
                        delay = 1800;
                    } else if (phase == 3) {
                        pieces[activeIndex].setAnimation(26L);
                        pieces[cursorX].setAnimation(26L);
                        delay = 200;
                    } else if (phase == 4) {
                        pieces[activeIndex].setAnimation(189L);
                        pieces[cursorX].setAnimation(26L);
                        delay = 1800;
                    } else if (phase == 5) {
                        pieces[activeIndex].setAnimation(26L);
                        pieces[cursorX].setAnimation(26L);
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
            if (dirty2) {
                dirty2 = false;
                System.gc();
            }
        }
    }

    public void startRound() {
        // The flags are cleared so the key that started the round does not also act as the first
        // input of the fight. The two pieces are set to face opposite ways.
        boardController.beginRound(pieces[activeIndex], pieces[cursorX]);
        nextAction = 0;
        introShown = true;
        nextScreen = 1;
        actorControl.setTarget(pieces[cursorX]);
        engine.flags = 0;
        pieces[activeIndex].setFacing((byte) 1);
        pieces[cursorX].setFacing((byte) -1);
        phase = 0;
        startTime = FrameTimer.getTicks();
        updateTimer();
    }

    public void beginShake() {
        hasSave = true;
        hitPoints = energy;
        roundStart = System.currentTimeMillis();
    }

    public void updateShake() {
        long tick = System.currentTimeMillis() - roundStart;
        // Alternating +5 and -5 on each update makes centeredY jitter by 10 pixels. After 600 ms
        // energy is restored exactly to the saved value.
        if ((queued % 2) == 0) {
            energy = (short) (hitPoints + 5);
        } else {
            energy = (short) (hitPoints - 5);
        }

        if (tick >= 600) {
            hasSave = false;
            energy = hitPoints;
        }
    }

    public void startSparks() {
        isNetworked = true;
        for (int i = 0; i < 15; i++) {
            resetSpark(i);
        }
        roundStart = System.currentTimeMillis();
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
        long tick = System.currentTimeMillis() - roundStart;
        // Long division gives 133 ms. Spark i activates at i * 133 ms, so spark 14 starts at 1862
        // ms, just before the 2000 ms end.
        long quater = 400 / 3;
        for (int i = 0; i < 15; i++) {
            if (tick >= (quater * i)) {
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
            isNetworked = false;
        }
    }

    public void drawSparks(Graphics g2) {
        Image spark = (Image) engine.resources[2];
        for (byte i = 0; i < 15; i++) {
            if (sparkState[i] == 1) {
                // The frame selects an 8x8 cell in a horizontal strip. For example, frame 2 starts
                // at x = 16.
                g2.drawRegion(spark, sparkFrame[i] << 3, 0, 8, 8, 0, sparkX[i], sparkY[i], 0);
            }
        }
    }

    public short centeredX(short offsetX) {
        // For example, a width of 240 gives a centre of 120, plus the offset and centerOffsetX.
        return (short) ((engine.screenWidth >> 1) + offsetX + centerOffsetX);
    }

    public short centeredY(short offsetY) {
        // energy is added here, so the shake offset moves everything placed with centeredY.
        return (short) ((engine.screenHeight >> 1) + offsetY + energy);
    }
}
