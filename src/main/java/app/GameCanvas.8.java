package app;

import app.controllers.LoadController;

// Per-frame handlers of the setup and menu screens, with their cursor indices, the left and
// right menu layouts and the custom wrestler bookkeeping they use.
public final class GameCanvas {

    public selmetro.core.GameLoader engine;
    public boolean ready;
    public boolean bonusEnabled;
    public boolean orientation;
    public byte nextAction;
    public byte nextScreen;
    public byte menuMode;
    public short cursor;
    public Fighter[] pieces;
    public Fighter playerSprite;
    public byte cursorPos;
    public byte profileType;
    public selmetro.util.Renderer menuRenderer;
    public selmetro.util.Painter painter;
    public byte stageIndex;
    public short cameraY;
    public byte roundIndex;
    public byte attackKind;
    public int cameraTargetY;
    public int cameraTargetX;
    public int cursorC;
    public int controlScheme = 0;
    public int colIndex = 1;
    public int hoverIndex;
    public int creditCount;
    public int scrollOffset;
    public boolean dirty2;
    public int lastCode = 0;
    public int roundLosses = 0;
    public int drawCount = 0;
    public int comboHits = 0;
    public int lastComboHits = 0;
    public int bonusPoints = 0;
    public int penalties = 0;
    public byte[] nameBuffer = new byte[12];
    public byte pendingMove;
    public byte charIndex;
    public byte cursorOffset;
    public byte nameLength;
    public byte inputReturnScreen;
    public byte[] nameCopy = new byte[12];
    public int actionFrames = 0;
    public LoadController customController;

    public void layoutLeftMenu() {
        dirty2 = true;
        // Bit 0x10 on row 7, or bit 0x20 on any row, leaves with attackKind 2. Both exit branches
        // zero engine.flags, so the row handlers below see no input bits for the rest of this
        // call.
        if ((this.cursor == 7 && (this.engine.flags & 0x10) > 0) || (this.engine.flags & 0x20) > 0) {
            scrollOffset = 0;
            attackKind = 2;
            this.cursor = 0;
            cameraTargetY = 140;
            cameraTargetX = 977;
            cursorC = cameraTargetY;
            this.engine.flags = 0;
            actionFrames = 1;
        } else if ((this.cursor == 8 && (this.engine.flags & 0x10) > 0) || (this.engine.flags & 0x40) > 0 || (this.engine.flags & 0x100) > 0 || (this.engine.flags & 0x80) > 0) {
            scrollOffset = 0;
            attackKind = 0;
            cameraTargetY = 140;
            cameraY = 8;
            cameraTargetX = 977;
            cursorC = cameraTargetY;
            this.cursor = 0;
            this.engine.flags = 0;
            actionFrames = 1;
        }
        int menuLen = 6;
        // cycleLen is 9 - 3 - 2 = 4. Rows 0..2 draw as themselves, row 3 draws at slot 3, and rows
        // 4 and up draw one slot higher with labels from 141. For example, cursor 6 gives
        // wrappedRow 5.
        int cycleLen = 9 - (menuLen - 3) - 2;
        int wrappedRow = this.cursor;
        int cameraCursorC = 140;
        // The base labels are always copied first. When cursor >= 3, a second copy with a shifted
        // start follows.
        copyLabels(977, cameraCursorC, menuLen);
        if (this.cursor >= 3 && this.cursor < cycleLen) {
            wrappedRow = 3;
            copyLabels(977, cameraCursorC + this.cursor - 3, menuLen);
        } else if (this.cursor >= cycleLen) {
            wrappedRow = this.cursor - (cycleLen - 3);
            copyLabels(977, cameraCursorC + (cycleLen - 3), menuLen);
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
            // and for the row equal to cycleLen (cursor 4).
            if (this.cursor == 3) {
                this.painter.setFrame(0x110011);
            } else if (this.cursor == cycleLen) {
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
            shiftCursor(2, false);
            mergeFields(playerSprite.slots, 2, 8, false, true);
            mergeFields(playerSprite.slots, 2, 3, false, true);
            mergeFields(playerSprite.slots, 2, 13, false, true);
            setPalette((byte) 2);
        } else if (this.cursor == 1) {
            shiftCursor(0x12, true);
            // Saves the upper half of slot 18 (arithmetic shift, so the sign is kept). Row 4 puts
            // it back later.
            lastCode = (playerSprite.slots[18] & ~0xFFFF) >> 16;
            setPalette((byte) 1);
        } else if (this.cursor == 2) {
            shiftCursor(0x13, true);
            mergeFields(playerSprite.slots, 0x12, 0x13, false, true);
            setPalette((byte) 1);
        } else if (this.cursor == 3) {
            shiftCursor(0x12, false);
            mergeFields(playerSprite.slots, 0x12, 0x13, false, true);
            setPalette((byte) 2);
        } else if (this.cursor == 4) {
            shiftCursor(0x11, true);
            // If slot 17's upper half is zero, slot 18's upper half becomes 5. Otherwise it gets
            // the code saved on row 1. The lower 16 bits are kept in both cases, since & binds
            // tighter than |.
            if ((playerSprite.slots[17] & ~0xFFFF) == 0) {
                playerSprite.slots[18] = 0x50000 | playerSprite.slots[18] & 0xFFFF;
            } else {
                playerSprite.slots[18] = (lastCode << 16) | (playerSprite.slots[18] & 0xFFFF);
            }
            setPalette((byte) 1);
        } else if (this.cursor == 5) {
            shiftCursor(0x11, false);
            setPalette((byte) 2);
        } else if (this.cursor == 6) {
            // Bit 4 steps roundLosses down and bit 8 steps it up. The value wraps within 0..5, and
            // each value sets slots 0x15, 0x06, 0x14, 0x07 and 0x10 together.
            if ((this.engine.flags & 4) > 0) {
                roundLosses--;
            }
            if ((this.engine.flags & 8) > 0) {
                roundLosses++;
            }
            if (roundLosses > 5) {
                roundLosses = 0;
            } else if (roundLosses < 0) {
                roundLosses = 5;
            }
            if (roundLosses == 0) {
                playerSprite.setSlot(0x15, 3, 0);
                playerSprite.setSlot(0x06, 3, 0);
                playerSprite.setSlot(0x14, 5, 0);
                playerSprite.setSlot(0x07, 5, 0);
                playerSprite.setSlot(0x10, 2, 0);
            } else if (roundLosses == 1) {
                playerSprite.setSlot(0x15, 3, 0);
                playerSprite.setSlot(0x06, 3, 0);
                playerSprite.setSlot(0x14, 0, 0);
                playerSprite.setSlot(0x07, 0, 0);
                playerSprite.setSlot(0x10, 2, 0);
            } else if (roundLosses == 2) {
                playerSprite.setSlot(0x15, 3, 0);
                playerSprite.setSlot(0x06, 3, 0);
                playerSprite.setSlot(0x14, 1, 0);
                playerSprite.setSlot(0x07, 1, 0);
                playerSprite.setSlot(0x10, 1, 0);
            } else if (roundLosses == 3) {
                playerSprite.setSlot(0x15, 0, 0);
                playerSprite.setSlot(0x06, 0, 0);
                playerSprite.setSlot(0x14, 2, 0);
                playerSprite.setSlot(0x07, 2, 0);
                playerSprite.setSlot(0x10, 2, 0);
            } else if (roundLosses == 4) {
                playerSprite.setSlot(0x15, 2, 0);
                playerSprite.setSlot(0x06, 2, 0);
                playerSprite.setSlot(0x14, 3, 0);
                playerSprite.setSlot(0x07, 3, 0);
                playerSprite.setSlot(0x10, 2, 0);
            } else if (roundLosses == 5) {
                playerSprite.setSlot(0x15, 3, 0);
                playerSprite.setSlot(0x06, 3, 0);
                playerSprite.setSlot(0x14, 4, 0);
                playerSprite.setSlot(0x07, 4, 0);
                playerSprite.setSlot(0x10, 0, 0);
            }
            // The sprite is rebuilt only when the value actually changed this frame, not on every
            // frame the row is shown.
            if ((this.engine.flags & 4) > 0 || (this.engine.flags & 8) > 0) {
                playerSprite.refresh();
                refreshCustomPiece();
            }
            setPalette((byte) 1);
        } else if (this.cursor == 7) {
            this.painter.setFrame(0x160016);
        } else if (this.cursor == 8) {
            this.painter.setFrame(0x170017);
        }
    }

    public void layoutRightMenu() {
        dirty2 = true;
        if ((this.cursor == 13 && (this.engine.flags & 0x10) > 0) || (this.engine.flags & 0x20) > 0) {
            attackKind = 3;
            this.cursor = 0;
            cameraTargetY = 147;
            cameraTargetX = 977;
            cursorC = cameraTargetY;
            actionFrames = 1;
        } else if ((this.cursor == 14 && (this.engine.flags & 0x10) > 0) || (this.engine.flags & 0x40) > 0 || (this.engine.flags & 0x100) > 0 || (this.engine.flags & 0x80) > 0) {
            attackKind = 1;
            this.cursor = 0;
            actionFrames = 1;
        }
        int menuLen = 6;
        // cycleLen is 15 - 3 - 2 = 10. Rows 3..9 all draw at slot 3 with labels scrolled from 147
        // + cursor - 3. Rows 10 and up draw at cursor - 7 with labels from 154, so cursor 12 gives
        // wrappedRow 5.
        int cycleLen = 0xF - (menuLen - 3) - 2;
        int wrappedRow = this.cursor;
        int cameraCursorC = 0x93;
        if (this.cursor >= 3 && this.cursor < cycleLen) {
            wrappedRow = 3;
            copyLabels(977, cameraCursorC + this.cursor - 3, menuLen);
        } else if (this.cursor >= cycleLen) {
            wrappedRow = this.cursor - (cycleLen - 3);
            copyLabels(977, cameraCursorC + (cycleLen - 3), menuLen);
        } else {
            copyLabels(977, cameraCursorC, menuLen);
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
            } else if (this.cursor == cycleLen) {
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
            shiftCursor(0xC, true);
            // A second shift steps past the values 3 and 5 in slot 12's upper half. This only
            // happens when shifting from row 0.
            if ((playerSprite.slots[12] & ~0xFFFF) >> 16 == 3 || (playerSprite.slots[12] & ~0xFFFF) >> 16 == 5) {
                shiftCursor(0xC, true);
            }
            // When slot 12's upper half is 4, the upper half of slot 8 is cleared. Otherwise slots
            // 13, 9, 10 and 8 are put back from the values saved on rows 11, 5 and 6, and from
            // penalties.
            if ((playerSprite.slots[12] & ~0xFFFF) >> 16 == 4) {
                playerSprite.slots[8] = playerSprite.slots[8] & 0xFFFF;
            } else {
                playerSprite.slots[13] = bonusPoints;
                playerSprite.slots[9] = comboHits;
                playerSprite.slots[10] = lastComboHits;
                playerSprite.slots[8] = penalties;
            }
            setPalette((byte) 1);
            applyLayout();
        } else if (this.cursor == 1) {
            shiftCursor(0xC, false);
            if ((playerSprite.slots[12] & ~0xFFFF) >> 16 == 4) {
                playerSprite.slots[8] = playerSprite.slots[8] & 0xFFFF;
            } else {
                playerSprite.slots[13] = bonusPoints;
                playerSprite.slots[9] = comboHits;
                playerSprite.slots[10] = lastComboHits;
                playerSprite.slots[8] = penalties;
            }
            setPalette((byte) 2);
            applyLayout();
        } else if (this.cursor == 2) {
            shiftCursor(0xf, true);
            setPalette((byte) 1);
        } else if (this.cursor == 3) {
            shiftCursor(0xf, false);
            setPalette((byte) 2);
        } else if (this.cursor == 4) {
            // drawCount wraps within 0..6. Bit 4 lowers it and bit 8 raises it.
            if ((this.engine.flags & 4) > 0) {
                drawCount--;
            }
            if ((this.engine.flags & 8) > 0) {
                drawCount++;
            }
            if (drawCount > 6) {
                drawCount = 0;
            } else if (drawCount < 0) {
                drawCount = 6;
            }
            applyLayout();
            if ((this.engine.flags & 4) > 0 || (this.engine.flags & 8) > 0) {
                playerSprite.refresh();
                refreshCustomPiece();
            }
            setPalette((byte) 1);
        } else if (this.cursor == 5) {
            shiftCursor(0x4, false);
            shiftCursor(0x9, false);
            // Saved here so that rows 0 and 1 can restore slot 9 after slot 12 changes.
            comboHits = playerSprite.slots[9];
            setPalette((byte) 2);
        } else if (this.cursor == 6) {
            shiftCursor(0x5, false);
            shiftCursor(0xA, false);
            lastComboHits = playerSprite.slots[10];
            setPalette((byte) 2);
        } else if (this.cursor == 7) {
            shiftCursor(0x1, true);
            setPalette((byte) 1);
        } else if (this.cursor == 8) {
            shiftCursor(0x1, false);
            setPalette((byte) 2);
        } else if (this.cursor == 9) {
            shiftCursor(0x0, true);
            setPalette((byte) 1);
        } else if (this.cursor == 10) {
            shiftCursor(0x0, false);
            setPalette((byte) 2);
        } else if (this.cursor == 11) {
            shiftCursor(0xD, true);
            // Saved here for the same reason, for slot 13. When its upper half is 1, slots 8 and
            // 13 are merged with slot 2.
            bonusPoints = playerSprite.slots[13];
            if ((playerSprite.slots[13] & ~0xFFFF) >> 16 == 1) {
                mergeFields(playerSprite.slots, 2, 8, false, true);
                mergeFields(playerSprite.slots, 2, 13, false, true);
            }
            setPalette((byte) 1);
        } else if (this.cursor == 12) {
            shiftCursor(0xE, false);
            setPalette((byte) 2);
        } else if (this.cursor == 13) {
            this.painter.setFrame(0xC000C);
        } else if (this.cursor == 14) {
            this.painter.setFrame(0xD000D);
        }
    }

    public void updateSetupOptions() {
        dirty2 = false;
        // Confirming on row 5, or bit 0x20, leaves with attackKind 4.
        if ((cursor == 5 && (this.engine.flags & 0x10) > 0) || (this.engine.flags & 0x20) > 0) {
            attackKind = 4;
            cursor = 0;
            this.engine.flags = 0;
            actionFrames = 1;
        } else if ((cursor == 6 && (this.engine.flags & 0x10) > 0) || (this.engine.flags & 0x40) > 0 || (this.engine.flags & 0x100) > 0 || (this.engine.flags & 0x80) > 0) {
            attackKind = 2;
            cursor = 0;
            this.engine.flags = 0;
            this.painter.refreshRequested = true;
            actionFrames = 1;
            return;
        }
        if (cursor == 0) {
            this.painter.setFrame(0x200020);
            if ((this.engine.flags & 4) > 0) {
                // controlScheme wraps within 0..2 and selects script 160..162.
                this.controlScheme--;
                if (this.controlScheme < 0) {
                    this.controlScheme = 2;
                }
            } else if ((this.engine.flags & 8) > 0) {
                this.controlScheme++;
                if (this.controlScheme > 2) {
                    this.controlScheme = 0;
                }
            }
        } else if (cursor == 1) {
            this.painter.setFrame(0x210021);
            // colIndex and hoverIndex both range over 0..3 and are never left equal. A step that
            // lands on the other one takes one more step, then wraps again. For example, colIndex
            // 3 with hoverIndex 0: stepping up gives 4, which wraps to 0, then moves on to 1.
            if ((this.engine.flags & 4) > 0) {
                this.colIndex--;
                if (this.colIndex < 0) {
                    this.colIndex = 3;
                }
                if (this.colIndex == hoverIndex) {
                    this.colIndex--;
                }
                if (this.colIndex < 0) {
                    this.colIndex = 3;
                }
            } else if ((this.engine.flags & 8) > 0) {
                this.colIndex++;
                if (this.colIndex > 3) {
                    this.colIndex = 0;
                }
                if (this.colIndex == hoverIndex) {
                    this.colIndex++;
                }
                if (this.colIndex > 3) {
                    this.colIndex = 0;
                }
            }
        } else if (cursor == 2) {
            this.painter.setFrame(0x220022);
            if ((this.engine.flags & 4) > 0) {
                hoverIndex--;
                if (hoverIndex < 0) {
                    hoverIndex = 3;
                }
                if (hoverIndex == this.colIndex) {
                    hoverIndex--;
                }
                if (hoverIndex < 0) {
                    hoverIndex = 3;
                }
            } else if ((this.engine.flags & 8) > 0) {
                hoverIndex++;
                if (hoverIndex > 3) {
                    hoverIndex = 0;
                }
                if (hoverIndex == this.colIndex) {
                    hoverIndex++;
                }
                if (hoverIndex > 3) {
                    hoverIndex = 0;
                }
            }
        } else if (cursor == 3) {
            this.painter.setFrame(0x230023);
            if ((this.engine.flags & 4) > 0) {
                // creditCount wraps within 0..11, so script 980 takes 167..178.
                creditCount--;
                if (creditCount < 0) {
                    creditCount = 11;
                }
            } else if ((this.engine.flags & 8) > 0) {
                creditCount++;
                if (creditCount > 11) {
                    creditCount = 0;
                }
            }
        } else if (cursor == 4) {
            this.painter.setFrame(0x240024);
            setPalette((byte) 0);
            // Opens name entry (attackKind 6) and stores the current screen in inputReturnScreen
            // so entry can return to it. nameCopy holds the 12 bytes as they were before editing.
            if ((this.engine.flags & 0x10) > 0) {
                inputReturnScreen = attackKind;
                attackKind = 6;
                charIndex = 0;
                cursorOffset = 0;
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
        // Script ids are base plus index: 160 for the scheme, 163 for both column and hover, 167
        // for credits.
        this.engine.copyScript(977, 160 + controlScheme);
        this.engine.copyScript(978, 163 + colIndex);
        this.engine.copyScript(979, 163 + hoverIndex);
        this.engine.copyScript(980, 167 + creditCount);
        this.engine.setScriptBytes(981, nameBuffer);
    }

    public void updateCursorMode() {
        dirty2 = false;
        if (this.cursor == 0 && (this.engine.flags & 0x10) > 0) {
            nextScreen = 31;
        } else if (this.cursor == 1 && (this.engine.flags & 0x10) > 0) {
            // attackKind is saved in pendingMove so that cancelling in confirmSelection can return
            // to this screen.
            pendingMove = attackKind;
            attackKind = 7;
            cursor = 1;
            cameraY = 2;
            actionFrames = 1;
            dirty2 = false;
        } else if ((this.cursor == 2 && (this.engine.flags & 0x10) > 0) || (this.engine.flags & 0x40) > 0 || (this.engine.flags & 0x100) > 0 || (this.engine.flags & 0x80) > 0) {
            attackKind = 3;
            cursor = 0;
            this.engine.flags = 0;
            actionFrames = 1;
            dirty2 = false;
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
        // Confirming on row 0 copies the slots of pieces[0] into the player sprite element by
        // element. This needs pieces[0].slots to be at least as long as playerSprite.slots. The
        // controller and renderer are then released and dropped.
        if (cursor == 0 && (this.engine.flags & 0x10) > 0) {
            nextAction = 1;
            nextScreen = 0;
            setCustomMode(false);
            for (int i = 0; i < this.playerSprite.slots.length; i++) {
                this.playerSprite.slots[i] = this.pieces[0].slots[i];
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
        // Cancel, or confirm on row 1, puts back the attackKind that updateCursorMode saved in
        // pendingMove.
        if ((cursor == 1 && (this.engine.flags & 0x10) > 0) || (this.engine.flags & 0x40) > 0 || (this.engine.flags & 0x100) > 0 || (this.engine.flags & 0x80) > 0) {
            attackKind = pendingMove;
            cursor = 0;
            dirty2 = false;
            actionFrames = 1;
        }
    }
}
