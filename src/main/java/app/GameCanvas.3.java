package app;

import app.controllers.BattleController;

import selmetro.core.GameLoader;
import selmetro.util.Overlay;
import selmetro.util.Sprite;
import selmetro.util.SpriteSheet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws every game screen from phase2 and subState. Screen and phase changes are applied lazily,
 * in paint, from nextScreen and nextAction.
 */
public final class GameCanvas {

    public static boolean repaintPending = false;
    public short hudY = 84;
    public int columnCount = 14;
    public GameLoader engine;
    public BattleController boardController;
    public boolean gameLinkEnabled = false;
    public boolean active = true;
    public Image background;
    public int screenWidth, screenHeight;
    public boolean ready;
    public static boolean[] flagTable;
    public boolean active2;
    public byte phase2, nextAction, subState, nextScreen;
    public short cursor;
    public Fighter playerSprite;
    public byte activeIndex;
    public SpriteSheet painter;
    public Sprite background2, foreground;
    public Overlay animationSet;
    public short cameraY;
    public byte cpuMode;
    public byte colLimit;

    public byte attackKind;
    public boolean[] unlocked;
    public byte direction;
    public boolean dirty2;
    public byte charIndex;
    public byte cursorOffset;
    public byte bonusCount;
    /**
     * This is the buffer passed to animationSet for drawing and measuring the name. It is 12 bytes
     * long.
     */
    public byte[] nameCopy = new byte[12];
    /**
     * This is the number of paint calls to skip before any pending screen or phase change is
     * applied.
     */
    public int actionFrames = 0;
    public SpriteSheet centerPanel;
    public boolean dirty = false;

    public synchronized void paint(Graphics g) {
        // When the canvas was inactive, one paint clears it to black and marks it active again
        // before drawing resumes.
        if (!this.active) {
            g.setColor(0);
            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
            this.active = true;
        }

        updateState2();

        // The checks run in a fixed order and each returns without drawing. Pending skip frames
        // are used up first, then a screen change, then a phase change, so only a fully settled
        // state gets drawn. updateState2 runs on every call, even while frames are skipped.
        if (this.active2 && g != null) {
            if (this.actionFrames > 0) {
                this.actionFrames--;
                return;

            } else if (this.subState != nextScreen) {
                changeState(this.nextAction, this.nextScreen);
                return;

            } else if (this.phase2 != this.nextAction) {
                saveRecord(this.nextAction);
                return;

            } else {
                if (this.phase2 != 0) {
                    // Any phase other than 0 starts from a black screen sized to the engine's
                    // dimensions, not this canvas's screenWidth and screenHeight.
                    g.setColor(0);
                    g.fillRect(0, 0, this.engine.screenWidth,
                            this.engine.screenHeight);
                }

                // Each branch leaves through this label so the pending GC below still runs.
                drawPhase:
                if (this.phase2 == 1) {
                    // Runs on every paint while phase2 is 1. Because paint is synchronized, the
                    // 100 ms sleep also holds this object's monitor for that time. An interrupt is
                    // swallowed and drawing goes on.
                    System.gc();

                    try {
                        Thread.sleep(100L);
                    } catch (Exception e) {
                    }

                    this.painter.requestRedraw(false);
                    this.painter.paint(g);
                    if (this.subState == 0) {
                        int top = 1;
                        if (this.gameLinkEnabled && this.screenHeight < 220) {
                            top = 1;
                        }

                        // Anchor 17 is HCENTER | TOP, so the image is centred on engine.centerX
                        // with its top edge at top.
                        g.drawImage((Image) this.engine.resources[21],
                                this.engine.centerX, top, 17);

                    } else if (this.subState == 30 || this.subState == 31
                            || this.subState == 32 || this.subState == 33) {
                        // serviceRepaints blocks until the queued repaint has been handled. The
                        // pending GameLoader flag is therefore raised only after that repaint has
                        // gone through.
                        repaintPending = true;
                        ((Canvas) this.engine.canvas).repaint();
                        ((Canvas) this.engine.canvas).serviceRepaints();
                        if (this.subState == 30) {
                            GameLoader.pendingActionH = true;
                        } else if (this.subState == 31) {
                            GameLoader.pendingActionG = true;
                        } else if (this.subState == 32) {
                            GameLoader.pendingActionF = true;
                        } else if (this.subState == 33) {
                            startSaveThread();
                            // Setting nextScreen here makes the next paint see subState !=
                            // nextScreen and call changeState. It moves to 8 when ready is set and
                            // to 0 otherwise.
                            this.nextScreen = (byte) (this.ready ? 8 : 0);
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
                                        if (this.background != null) {
                                            g.setColor(0);
                                            g.fillRect(0, 0, this.engine.screenWidth,
                                                    this.engine.screenHeight);
                                            // Anchor 4 | 16 is LEFT | TOP. The background sits 3
                                            // px below the top edge. The overlay text is drawn 5
                                            // px above the bottom.
                                            g.drawImage(this.background, 0, 3, 4 | 16);
                                            Overlay overlay = this.animationSet;
                                            int x = 1;
                                            byte[][] script = this.engine.scriptData;
                                            GameLoader loader = this.engine;
                                            overlay.draw(g, script[757], x, this.screenHeight - 5);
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

                                            // cameraY is the slot count here. A slot's marker is
                                            // drawn when cpuMode is below that slot's index. With
                                            // cursor 0 and cpuMode 0, slots 1 and 2 are marked and
                                            // slot 0 is not.
                                            savedFrame = this.painter.frameIndex;
                                            if (this.cursor == 0) {
                                                if (this.cpuMode < 1) {
                                                    this.painter.setFrame(6291552);
                                                    this.painter.paint(g);
                                                }

                                                if (this.cpuMode < 2) {
                                                    this.painter.setFrame(6357089);
                                                    this.painter.paint(g);
                                                }
                                            } else if (this.cursor == this.cameraY - 1) {
                                                if (this.cpuMode < this.cameraY - 1) {
                                                    this.painter.setFrame(6357089);
                                                    this.painter.paint(g);
                                                }

                                                if (this.cpuMode < this.cameraY - 2) {
                                                    this.painter.setFrame(6291552);
                                                    this.painter.paint(g);
                                                }

                                                if (this.cpuMode < this.cameraY - 3) {
                                                    this.painter.setFrame(6226015);
                                                    this.painter.paint(g);
                                                }
                                            } else {
                                                if (this.cpuMode < this.cursor - 2
                                                        || this.cursor > 2
                                                        && this.cpuMode < 2) {
                                                    this.painter.setFrame(6226015);
                                                    this.painter.paint(g);
                                                }

                                                if (this.cpuMode < this.cursor - 1
                                                        && this.cursor > 1) {
                                                    this.painter.setFrame(6226015);
                                                    this.painter.paint(g);
                                                }

                                                if (this.cpuMode < this.cursor
                                                        || this.cursor < 2
                                                        && this.cpuMode < 1) {
                                                    this.painter.setFrame(6291552);
                                                    this.painter.paint(g);
                                                }

                                                if (this.cpuMode < this.cursor + 1
                                                        || this.cursor < 2
                                                        && this.cpuMode < 2) {
                                                    this.painter.setFrame(6357089);
                                                    this.painter.paint(g);
                                                }
                                            }

                                            this.painter.setFrame(savedFrame);
                                            break drawPhase;
                                        }

                                        // Same slot rules as subState 14, with colLimit as the
                                        // threshold in place of cpuMode.
                                        savedFrame = this.painter.frameIndex;
                                        if (this.cursor == 0) {
                                            if (this.colLimit < 1) {
                                                this.painter.setFrame(6291552);
                                                this.painter.paint(g);
                                            }

                                            if (this.colLimit < 2) {
                                                this.painter.setFrame(6357089);
                                                this.painter.paint(g);
                                            }
                                        } else if (this.cursor == this.cameraY - 1) {
                                            if (this.colLimit < this.cameraY - 1) {
                                                this.painter.setFrame(6357089);
                                                this.painter.paint(g);
                                            }

                                            if (this.colLimit < this.cameraY - 2) {
                                                this.painter.setFrame(6291552);
                                                this.painter.paint(g);
                                            }

                                            if (this.colLimit < this.cameraY - 3) {
                                                this.painter.setFrame(6226015);
                                                this.painter.paint(g);
                                            }
                                        } else {
                                            if (this.colLimit < this.cursor - 2
                                                    || this.cursor > 2
                                                    && this.colLimit < 2) {
                                                this.painter.setFrame(6226015);
                                                this.painter.paint(g);
                                            }

                                            if (this.colLimit < this.cursor - 1
                                                    && this.cursor > 1) {
                                                this.painter.setFrame(6226015);
                                                this.painter.paint(g);
                                            }

                                            if (this.colLimit < this.cursor
                                                    || this.cursor < 2
                                                    && this.colLimit < 1) {
                                                this.painter.setFrame(6291552);
                                                this.painter.paint(g);
                                            }

                                            if (this.colLimit < this.cursor + 1
                                                    || this.cursor < 2
                                                    && this.colLimit < 2) {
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

                            if (this.attackKind != 1 && this.attackKind != 2) {
                                if (this.attackKind == 5 || this.attackKind == 6) {
                                    if (this.charIndex >= 0 && this.charIndex < 3) {
                                        // Grid cells are 11 px. hudY is recomputed on every paint
                                        // from screenHeight, for example 208 / 2 - 27 = 77.
                                        // charIndex 2 then puts the cell at y 99. Only rows 0 to 2
                                        // are drawn.
                                        this.hudY = (short) (this.screenHeight / 2 - 27);
                                        this.background2.setAnimation(11);
                                        this.background2.setFrame(this.background2.currentFrame);
                                        this.background2.setPosition(
                                                this.engine.centerX - 44 + 11 * this.cursorOffset,
                                                this.hudY + 11 * this.charIndex);
                                        this.background2.paint(g);
                                    }

                                    // Draws nameCopy and then a 4x2 white bar one pixel past the
                                    // drawn text's width, 4 px below the text's y. It appears only
                                    // when bonusCount is 0 or 3.
                                    if (this.bonusCount == 0 || this.bonusCount == 3) {
                                        this.animationSet.draw(g, this.nameCopy,
                                                this.screenWidth / 2 - 36,
                                                this.screenHeight / 2 - 54);
                                        g.setColor(16777215);
                                        g.fillRect(
                                                this.screenWidth / 2 - 36 + 1
                                                        + this.animationSet.width(this.nameCopy),
                                                this.screenHeight / 2 - 54 + 4, 4, 2);
                                    }
                                }

                                break drawPhase;
                            }

                            if (this.playerSprite != null
                                    && this.playerSprite.getSprite() != null
                                    && this.dirty2) {
                                // x is the midpoint between centerX and the right edge. With
                                // centerX 120 and width 240 it is 180, three quarters of the way
                                // across. The sprite is drawn only while dirty2 is set.
                                this.playerSprite.getSprite()
                                        .setPosition((this.engine.centerX
                                                        + this.engine.screenWidth) / 2,
                                                this.engine.centerY + 20);
                                this.playerSprite.getSprite().setTransform(0);
                                this.playerSprite.getSprite().paint(g);
                            }

                            int margin = 3;
                            int scrollLimit = 0;
                            int selected = 0;
                            if (this.attackKind == 1) {
                                scrollLimit = 9 - (6 - margin) - 2;
                                // selected is clamped to the list length, 9 or 15, so it can equal
                                // the length but not go past it.
                                selected = Math.min(this.cursor, 9);
                            } else if (this.attackKind == 2) {
                                scrollLimit = 15 - (6 - margin) - 2;
                                selected = Math.min(this.cursor, 15);
                            }

                            int offset = this.cursor;
                            // Keeps the selection three rows (margin) from the top of the six-row
                            // window while the list can still scroll. With attackKind 1 the list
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
                    if (this.phase2 == 3) {
                        // Sets engine.phase to 3 before drawLoading, which suggests the loader
                        // screen draws according to that field.
                        this.engine.phase = 3;
                        this.engine.drawLoading(g);
                        g.setColor(16777215);
                    }

                    if (this.phase2 == 0 && !this.ready && this.subState != 0) {
                        if (this.subState == 1) {
                            // Draw order matters: the scene first, then the frame bands over it,
                            // then the board on top. drawFrame leaves the clip 22 px taller, and
                            // the board paints with that clip.
                            this.render(g);
                            this.drawFrame(g);
                            this.boardController.paint(g);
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
}
