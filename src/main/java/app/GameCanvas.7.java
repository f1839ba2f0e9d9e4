package app;

import app.controllers.BattleController;

import selmetro.util.Sprite;

public final class GameCanvas {

    public static short[]              shortTable;
    public static boolean[]            flagTable;
    public static byte[]               buffer2;
    public selmetro.core.GameLoader   engine;
    public BattleController            boardController;
    public long                        startTime;
    public boolean                     ready;
    public boolean                     active2;
    public boolean                     musicEnabled;
    public boolean                     bonusEnabled;
    public boolean                     canContinue;
    public boolean                     confirmed;
    public byte                        cursorPos;
    public short                       cursor;
    public Fighter[]                   pieces;
    public Fighter                     playerSprite;
    public selmetro.util.SpriteSheet  painter;
    public Sprite                      foreground;
    public short                       cameraY;
    public byte                        side;
    public byte                        aiLevel;
    public byte                        attackKind;
    public byte                        coins;
    public byte[]                      customConfig;
    public byte[]                      customPiece;
    public boolean                     fireHeld;
    public byte[]                      footerData;
    public String[]                    names = null;
    public long[]                      highScores = null;
    public byte[]                      digitBuffer = new byte[5];
    public int                         cameraTargetX;
    public int                         cameraTargetY;
    public int                         cursorC;
    public int                         shakeY;
    public int                         controlScheme = 0;
    public int                         colIndex = 1;
    public int                         hoverIndex;
    public int                         creditCount;
    public int                         cursorCol;
    public int                         cols;
    public int                         comboCount;
    public int                         pinCount;
    public int                         kickouts;
    public byte[]                      bonus = new byte[6];
    public boolean                     dirty2;
    public int                         drawCount = 0;
    public int                         comboHits = 0;
    public int                         lastComboHits = 0;
    public int                         penalties = 0;
    public byte[]                      nameBuffer = new byte[12];
    public byte                        pendingMove;
    public byte                        charIndex;
    public byte                        cursorOffset;
    public byte                        nameLength;
    public byte                        bonusCount;
    public byte[]                      nameCopy = new byte[12];
    public byte[]                      emptyBuffer = new byte[1];
    public byte                        extraPoints;
    public int                         actionFrames = 0;
    public app.controllers.LoadController customController;
    public boolean                     changed2;
    public boolean                     dirty = false;
    /**
     * The score falls linearly with the gap between startTime and cycleStart and scales with
     * energy and difficulty. Example: a gap of 100000, energy 50 and aiLevel 2 give 200000 * 50 *
     * 3 / 1000 = 30000. The products are taken in long before the division.
     */
    public long computeScore() {
        return ( 300000L - (this.boardController.cycleStart - this.startTime) ) * this.boardController.energy * (this.aiLevel + 1) / 1000L;
    }

    /**
     * Inserts the score into the ten-entry table, kept highest first, under the name in
     * customConfig. A score must be strictly higher than an entry, so a tie goes below the older
     * entry. A score not above the tenth entry is not stored. The table is marked dirty either
     * way.
     */
    public void addScore(final long cameraShake) {
        int i = 0;
        while (i < 10) {
            if (cameraShake > this.highScores[i]) {
                // Shifts from the bottom up so each entry is read before it is overwritten; the
                // old tenth entry falls off.
                for (int j = 9; j > i; --j) {
                    this.highScores[j] = this.highScores[j - 1];
                    this.names[j] = new String(this.names[j - 1]);
                }
                this.highScores[i] = cameraShake;
                this.names[i] = new String(this.customConfig);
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
        String s = null;
        for (int i = 0; i < 10; ++i) {
            final String s2 = new StringBuffer().append(Integer.toString(i + 1)).append(".").toString();
            this.engine.setScriptText(977 + i, s2);
            s = this.names[i];
            this.engine.setScriptText(988 + i, s);
            s = Long.toString(this.highScores[i]);
            this.engine.setScriptText(999 + i, s);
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
     * Each slot packs two indices: the high 16 bits are read as comboCount and the low 16 bits as
     * cursorCol. Flag 4 steps one down and flag 8 one up, wrapping within pinCount or cols. The
     * original flag picks which half moves, and flag 4 wins when both flags are set.
     */
    public void shiftCursor(final int prevCursor, final boolean original) {
        final int n = 4;
        final int n2 = 8;
        this.comboCount = (this.playerSprite.slots[prevCursor] >> 16);
        this.cursorCol = (this.playerSprite.slots[prevCursor] & 0xFFFF);
        this.pinCount = this.customController.getOtherValueAt(prevCursor);
        this.cols = this.customController.getValueAt(prevCursor);
        boolean b = false;
        if ((this.engine.flags & n) > 0) {
            if (original) {
                --this.comboCount;
                if (this.comboCount < 0) {
                    this.comboCount = this.pinCount - 1;
                }
            }
            else {
                --this.cursorCol;
                if (this.cursorCol < 0) {
                    this.cursorCol = this.cols - 1;
                }
            }
            // cursorCol must stay within 0 to 0xFFFF, or the OR would spill into the high half.
            this.playerSprite.slots[prevCursor] = (this.comboCount << 16 | this.cursorCol);
            b = true;
        }
        else if ((this.engine.flags & n2) > 0) {
            if (original) {
                ++this.comboCount;
                if (this.comboCount >= this.pinCount) {
                    this.comboCount = 0;
                }
            }
            else {
                ++this.cursorCol;
                if (this.cursorCol >= this.cols) {
                    this.cursorCol = 0;
                }
            }
            this.playerSprite.slots[prevCursor] = (this.comboCount << 16 | this.cursorCol);
            b = true;
        }
        if (b) {
            this.onCursorMoved(prevCursor, original);
            this.onLayoutChanged();
            // In controller state 6 a move does not set changed2.
            if (this.customController.getState() != 6) {
                this.changed2 = true;
            }
            this.refreshCustomPiece();
        }
    }

    public void onCursorMoved(final int n, final boolean b) {
    }

    public void onLayoutChanged() {
    }


    /**
     * Matches the high halves of slots 3, 5, 4, 8, 10 and 9 against the seven patterns applyLayout
     * writes, and stores the pattern number. When nothing matches, drawCount keeps its last value.
     */
    public void computeLayoutType() {
        int pinSet1 = 0;
        int pinSet2 = 0;
        int pinSet3 = 0;
        int s3 = 0;
        int s4 = 0;
        int s5 = 0;
        int s7 = (this.playerSprite.slots[3] & 0xFFFF0000) >> 16;
        int s6 = (this.playerSprite.slots[5] & 0xFFFF0000) >> 16;
        int s8 = (this.playerSprite.slots[4] & 0xFFFF0000) >> 16;
        // When slot 12's high half is 4, slot 8 is not read and counts as 0, so only patterns 3 to
        // 6 can match.
        if ((this.playerSprite.slots[12] & 0xFFFF0000) >> 16 != 4) {
            pinSet3 = (this.playerSprite.slots[8] & 0xFFFF0000) >> 16;
        }
        int s9 = (this.playerSprite.slots[10] & 0xFFFF0000) >> 16;
        int s10 = (this.playerSprite.slots[9] & 0xFFFF0000) >> 16;
        if (s7 == 0 && s6 == 3 && s8 == 3 && pinSet3 == 1 && s9 == 3 && s10 == 3) {
            this.drawCount = 0;
        }
        else if (s7 == 1 && s6 == 0 && s8 == 0 && pinSet3 == 1 && s9 == 3 && s10 == 3) {
            this.drawCount = 1;
        }
        else if (s7 == 1 && s6 == 1 && s8 == 1 && pinSet3 == 1 && s9 == 3 && s10 == 3) {
            this.drawCount = 2;
        }
        else if (s7 == 0 && s6 == 3 && s8 == 3 && pinSet3 == 0 && s9 == 0 && s10 == 0) {
            this.drawCount = 3;
        }
        else if (s7 == 0 && s6 == 3 && s8 == 3 && pinSet3 == 0 && s9 == 1 && s10 == 1) {
            this.drawCount = 4;
        }
        else if (s7 == 1 && s6 == 0 && s8 == 0 && pinSet3 == 0 && s9 == 0 && s10 == 0) {
            this.drawCount = 5;
        }
        else if (s7 == 1 && s6 == 1 && s8 == 1 && pinSet3 == 0 && s9 == 1 && s10 == 1) {
            this.drawCount = 6;
        }
    }

    /**
     * Writes the pin pattern for drawCount into the high halves of slots 3, 4, 5, 8, 9 and 10, and
     * takes each low half from slots 3, 4 and 5. These patterns must stay in step with the ones
     * computeLayoutType matches. A drawCount outside 0 to 6 writes all zeros.
     */
    public void applyLayout() {
        // The low halves are read before any setSlot call, because the writes below replace slots
        // 3, 4 and 5.
        final int extra0 = this.playerSprite.slots[3] & 0xFFFF;
        final int extra1 = this.playerSprite.slots[4] & 0xFFFF;
        final int extra2 = this.playerSprite.slots[5] & 0xFFFF;
        int pin0 = 0;
        int pin1 = 0;
        int pin2 = 0;
        int pin3 = 0;
        int pin4 = 0;
        int pin5 = 0;
        if (this.drawCount == 0) {
            pin0 = 0;
            pin1 = 3;
            pin2 = 3;
            pin3 = 1;
            pin4 = 3;
            pin5 = 3;
        }
        else if (this.drawCount == 1) {
            pin0 = 1;
            pin1 = 0;
            pin2 = 0;
            pin3 = 1;
            pin4 = 3;
            pin5 = 3;
        }
        else if (this.drawCount == 2) {
            pin0 = 1;
            pin1 = 1;
            pin2 = 1;
            pin3 = 1;
            pin4 = 3;
            pin5 = 3;
        }
        else if (this.drawCount == 3) {
            pin0 = 0;
            pin1 = 3;
            pin2 = 3;
            pin3 = 0;
            pin4 = 0;
            pin5 = 0;
        }
        else if (this.drawCount == 4) {
            pin0 = 0;
            pin1 = 3;
            pin2 = 3;
            pin3 = 0;
            pin4 = 1;
            pin5 = 1;
        }
        else if (this.drawCount == 5) {
            pin0 = 1;
            pin1 = 0;
            pin2 = 0;
            pin3 = 0;
            pin4 = 0;
            pin5 = 0;
        }
        else if (this.drawCount == 6) {
            pin0 = 1;
            pin1 = 1;
            pin2 = 1;
            pin3 = 0;
            pin4 = 1;
            pin5 = 1;
        }
        this.playerSprite.setSlot(3, pin0, extra0);
        this.playerSprite.setSlot(5, pin1, extra2);
        this.playerSprite.setSlot(9, pin4, extra1);
        this.playerSprite.setSlot(4, pin2, extra1);
        if ((this.playerSprite.slots[12] & 0xFFFF0000) >> 16 != 4) {
            this.playerSprite.setSlot(8, pin3, extra0);
        }
        else if (pin4 > 1) {
            this.playerSprite.setSlot(9, 0, this.playerSprite.slots[12] & 0xFFFF);
        }
        this.playerSprite.setSlot(10, pin5, extra2);
        // These keep the packed values built for slots 9, 10 and 8, even when slot 9 or slot 8 was
        // handled differently above.
        this.comboHits = pin4 << 16 | extra1;
        this.lastComboHits = pin5 << 16 | extra2;
        this.penalties = pin3 << 16 | extra0;
    }

    /**
     * Commits the customization: bonus points become part of counts, and unspent points are kept
     * in coins. Only five stats are covered, so the sixth bonus entry is left untouched.
     */
    public void saveSettings() {
        for (int i = 0; i < 5; ++i) {
            final Fighter fighter = this.pieces[0];
            fighter.counts[i] += this.bonus[i];
            this.bonus[i] = 0;
        }
        this.coins = this.extraPoints;
        if (this.pieces[0].nameBytes == null) {
            this.pieces[0].nameBytes = new byte[12];
        }
        if (this.customConfig != null) {
            // customConfig and nameBuffer must hold at least 12 bytes, and customPiece must have
            // room for 12.
            System.arraycopy(this.customConfig, 0, this.pieces[0].nameBytes, 0, 12);
        }
        if (this.nameBuffer != null) {
            System.arraycopy(this.nameBuffer, 0, this.customPiece, 0, 12);
        }
        for (byte b = 0; b < 23; ++b) {
            this.pieces[0].slots[b] = this.playerSprite.slots[b];
            final Fighter fighter2 = this.pieces[0];
            fighter2.setSlot(b, this.playerSprite.slots[b] >> 16, this.playerSprite.slots[b] & 0xFF);
        }
        final Fighter fighter3 = this.pieces[0];
        // Each menu index maps to a frame id; an index outside its table leaves that frame
        // unchanged.
        if (this.controlScheme == 0) {
            fighter3.frames[1] = 11;
        }
        else if (this.controlScheme == 1) {
            fighter3.frames[1] = 10;
        }
        else if (this.controlScheme == 2) {
            fighter3.frames[1] = 12;
        }
        if (this.colIndex == 0) {
            fighter3.frames[5] = 6;
        }
        else if (this.colIndex == 1) {
            fighter3.frames[5] = 7;
        }
        else if (this.colIndex == 2) {
            fighter3.frames[5] = 8;
        }
        else if (this.colIndex == 3) {
            fighter3.frames[5] = 9;
        }
        if (this.hoverIndex == 0) {
            fighter3.frames[6] = 6;
        }
        else if (this.hoverIndex == 1) {
            fighter3.frames[6] = 7;
        }
        else if (this.hoverIndex == 2) {
            fighter3.frames[6] = 8;
        }
        else if (this.hoverIndex == 3) {
            fighter3.frames[6] = 9;
        }
        if (this.creditCount == 0) {
            fighter3.frames[10] = 25;
        }
        else if (this.creditCount == 1) {
            fighter3.frames[10] = 24;
        }
        else if (this.creditCount == 2) {
            fighter3.frames[10] = 26;
        }
        else if (this.creditCount == 3) {
            fighter3.frames[10] = 18;
        }
        else if (this.creditCount == 4) {
            fighter3.frames[10] = 19;
        }
        else if (this.creditCount == 5) {
            fighter3.frames[10] = 17;
        }
        else if (this.creditCount == 6) {
            fighter3.frames[10] = 28;
        }
        else if (this.creditCount == 7) {
            fighter3.frames[10] = 21;
        }
        else if (this.creditCount == 8) {
            fighter3.frames[10] = 22;
        }
        else if (this.creditCount == 9) {
            fighter3.frames[10] = 20;
        }
        else if (this.creditCount == 10) {
            fighter3.frames[10] = 23;
        }
        else if (this.creditCount == 11) {
            fighter3.frames[10] = 27;
        }
        // Copies playerSprite.frames.length entries, so pieces[0].frames must be at least that
        // long.
        System.arraycopy(this.pieces[0].frames, 0, this.playerSprite.frames, 0, this.playerSprite.frames.length);
        this.setCustomMode(false);
    }

    /**
     * Handles one frame of input on the stats screen, then redraws its labels. Flag 0x10 on row 6
     * takes the returnToMenu path. Any of flags 0x20, 0x40, 0x80 or 0x100 switches to mode 7 on
     * row 0 and keeps the current mode in pendingMove.
     */
    public void refreshDisplay() {
        this.dirty2 = false;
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
                    this.pendingMove = this.attackKind;
                    this.attackKind = 7;
                    this.cursor = 0;
                    this.cameraY = 2;
                    this.actionFrames = 1;
                    break handleKeys;
                }
            }
            this.kickouts = 0;
            this.attackKind = 1;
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
            if (selmetro.core.GameLoader.hasFlag(this.engine.flags, 4)) {
                // Each stat total stays between 1 and 11. A point leaves extraPoints only when it
                // is added to bonus, so bonus plus extraPoints stays constant.
                if (this.pieces[0].counts[this.cursor - 1] + this.bonus[this.cursor - 1] > 1) {
                    --this.bonus[this.cursor - 1];
                    ++this.extraPoints;
                }
            }
            else if (selmetro.core.GameLoader.hasFlag(this.engine.flags, 8) && this.pieces[0].counts[this.cursor - 1] + this.bonus[this.cursor - 1] < 11 && this.extraPoints > 0) {
                ++this.bonus[this.cursor - 1];
                --this.extraPoints;
            }
        }
        if (this.cursor == 0) {
            this.painter.setFrame(2752554);
            this.setPalette((byte)0);
            if ((this.engine.flags & 0x10) > 0) {
                // Enters name entry as mode 5, with the previous mode saved in bonusCount.
                this.bonusCount = this.attackKind;
                this.attackKind = 5;
                this.charIndex = 0;
                this.cursorOffset = 0;
                this.nameLength = 0;
                this.engine.setScriptText(1012, new String(this.customConfig));
                System.arraycopy(this.customConfig, 0, this.nameCopy, 0, 12);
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
        this.engine.setScriptBytes(1012, this.customConfig);
        this.clearSaveSlots();
        for (int i = 0; i < 5; ++i) {
            // Writes each total as one or two ASCII digits: 7 becomes '7' and a zero terminator,
            // 11 becomes '1','1'.
            final int n = this.pieces[0].counts[i] + this.bonus[i];
            final int n2 = n / 10;
            final int j = n % 10;
            if (n2 > 0) {
                this.digitBuffer[0] = (byte)(48 + n2);
                this.digitBuffer[1] = (byte)(48 + j);
            }
            else {
                this.digitBuffer[0] = (byte)(48 + j);
                this.digitBuffer[1] = 0;
            }
            this.engine.setScriptBytes(977 + i, this.digitBuffer);
        }
        this.clearSaveSlots();
        final int extraPoints = this.extraPoints;
        final int n3 = extraPoints / 10;
        final int n4 = extraPoints % 10;
        // The footer goes right after the text of script 769: a space, then one or two digits.
        // footerData needs three bytes past that length, and the byte cast holds lengths only up
        // to 127.
        final byte n5 = (byte) this.engine.scriptData[769].length;
        if (n3 > 0) {
            this.footerData[n5 + 0] = 32;
            this.footerData[n5 + 1] = (byte)(48 + n3);
            this.footerData[n5 + 2] = (byte)(48 + n4);
        }
        else {
            this.footerData[n5 + 0] = 32;
            this.footerData[n5 + 1] = (byte)(48 + n4);
            this.footerData[n5 + 2] = 0;
        }
        this.engine.setScriptBytes(1010, this.footerData);
    }

    // Writes to array[n] the high half of one entry and the low half of another, each picked by its flag
    public void mergeFields(final int[] array, final int index, final int n, final boolean b, final boolean b2) {
        // Example: array[index] 0x00020005 and array[n] 0x00070009 with b true and b2 false give
        // 0x00020009.
        array[n] = (((b ? array[index] : array[n]) & 0xFFFF0000) >> 16 << 16 | ((b2 ? array[index] : array[n]) & 0xFFFF));
    }

    /**
     * Which choices are barred depends on attackKind, and any other mode allows every choice. In
     * mode 1, exactly one of choices 1 and 5 is allowed, depending on whether slot 17's high half
     * is zero.
     */
    public boolean isChoiceAllowed(final byte b) {
        boolean b2 = true;
        if (this.attackKind == 1) {
            if (b == 1 && (this.playerSprite.slots[17] & 0xFFFF0000) == 0) {
                b2 = false;
            }
            else if (b == 3 && (this.playerSprite.slots[18] & 0xFFFF0000) >> 16 == 5 && (this.playerSprite.slots[19] & 0xFFFF0000) >> 16 == 5) {
                b2 = false;
            }
            else if (b == 5 && (this.playerSprite.slots[17] & 0xFFFF0000) != 0) {
                b2 = false;
            }
        }
        else if (this.attackKind == 2) {
            if (b == 3 && (this.playerSprite.slots[15] & 0xFFFF0000) >> 16 == 1) {
                b2 = false;
            }
            else if (b == 8 && (this.playerSprite.slots[1] & 0xFFFF0000) >> 16 == 1 || b == 10 && (this.playerSprite.slots[0] & 0xFFFF0000) >> 16 == 2) {
                b2 = false;
            }
            else if (b == 5 && this.drawCount == 0) {
                b2 = false;
            }
            else if (b == 6 && this.drawCount != 6 && this.drawCount != 4 && this.drawCount != 2) {
                b2 = false;
            }
        }
        return b2;
    }
}
