package app;

import app.controllers.BattleController;
import app.controllers.BattleController2;
import selmetro.core.GameLoader;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.rms.RecordStore;

/**
 * Battle screen state shared with the controllers. The pieces, hitTargets and animFrames arrays
 * are filled again on every paint instead of being reallocated.
 */
public final class GameScreen{
    public byte[] buffer;
    public byte[] auxBuffer;
    public static short[] shortValues;
    public static boolean[] flags;
    public static byte[] byteTable;
    public static boolean[] extraFlags;
    public int columnCount = 14;
    public GameLoader engine;
    private RecordStore recordStore;
    public BattleController boardController;
    public BattleController2 actorControl;
    public static int activeCount = 0;
    public byte mode = 0;
    public boolean paused = false;
    public boolean active = true;
    public Image background;
    public long startTime;
    public int screenWidth, screenHeight;
    public boolean changed = false;
    public boolean ready,active2,musicEnabled,bonusEnabled,canContinue,confirmed,flagO;
    public static byte difficulty,defaultLocale;
    public byte actionSlot,subState;
    /**
     * Indexed by activeIndex and cursorX, the two pieces that paintScene draws.
     */
    public Fighter[] pieces;


    public byte activeIndex, cursorX, queued;
    public byte mode2;
    public short energy;
    public TiledLayer arenaLayer,middleLayer,crowdLayer,floorLayer;
    public int animFrame;
    /**
     * Milliseconds between crowd frame flips, compared against System.currentTimeMillis.
     */
    public int frameDelay = 400;
    public long lastFrameTime = 0;
    public byte hitCount;
    public Fighter[] hitTargets;
    /**
     * This array is parallel to hitTargets. Both need at least 8 entries, because the longest
     * animation drawn uses 8 pairs.
     */
    public int[] animFrames;

	public boolean isNetworked = false;
	public static byte[][] cellTable;
	
	// Paints the playing field: its layers, the markers, the fighters and their hit animations.
	public void paintScene(final Graphics graphics2) {
		graphics2.setColor(4207917);
		if (subState == 2) {
			// The clip is the play band, from y 33 down to 26 pixels above the bottom. With
			// screenHeight 320 it is 261 pixels high, covering rows 33 to 293. Both branches set
			// the same clip; subState 2 also draws the frame before the fill.
			graphics2.setClip(0, 33, screenWidth, screenHeight-26-33);
			drawFrame(graphics2);
		}else{
			graphics2.setClip(0, 33, screenWidth, screenHeight-26-33);
		}
		graphics2.fillRect(0, 33, screenWidth, screenHeight-26-33);
		
		graphics2.setColor(0);
		graphics2.fillRect(0, 0, screenWidth, 26);
		
		graphics2.setColor(5655363);
		// The two triangles flank the rectangle below. All three shapes span y 25 to 152, which is
		// why the rectangle is 127 high (152 - 25).
		graphics2.fillTriangle(centeredX(BattleController.leftBound((short)25, (byte)2)), centeredY((short)25), centeredX(BattleController.leftBound((short)152, (byte)2)), centeredY((short)152), centeredX(BattleController.leftBound((short)25, (byte)2)), centeredY((short)152));
		graphics2.fillTriangle(centeredX(BattleController.rightBound((short)25, (byte)2)), centeredY((short)25), centeredX(BattleController.rightBound((short)152, (byte)2)), centeredY((short)152), centeredX(BattleController.rightBound((short)25, (byte)2)), centeredY((short)152));
   
		graphics2.fillRect(centeredX(BattleController.leftBound((short)25, (byte)2)), centeredY((short)25), 377, 127);
    	
		// animFrame flips between 0 and 1 at most once per frameDelay milliseconds, however often
		// paint runs. With 400 that is about 2.5 flips a second.
		if (System.currentTimeMillis() - lastFrameTime > frameDelay) {
			lastFrameTime = System.currentTimeMillis();
			animFrame++;
			if (animFrame > 1) animFrame = 0;
		}
		for (int i = 0; i < 9; i++) {// troca dos frames crownd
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

			arenaLayer.paint(graphics2);
			middleLayer.paint(graphics2);
        // Sparks are drawn only in networked play, between the middle layer and the markers.
        if(isNetworked){
			drawSparks(graphics2);
		}

        // This runs on every paint, ahead of the slot loop, with the same two pieces that the loop
        // draws.
        arrangeOrder(this.pieces[this.activeIndex], this.pieces[this.cursorX]);
        // Markers that are not flipped are painted here, above the arena and middle layers but
        // below the floor layer. Flipped markers wait for slot 0, after the floor. Only the first
        // targetCount entries are checked, and null or hidden ones are skipped.
        for (int i = 0; i < this.boardController.targetCount; ++i) {
            if (BattleController.markers[i] != null && !BattleController.markers[i].hidden && !BattleController.markers[i].flipped) {
                // cellTable maps a marker's kind and its frame counter to a sprite frame. Each row
                // must cover every frame a marker of that kind reaches.
                final byte b = GameScreen.cellTable[BattleController.markers[i].kind][BattleController.markers[i].frame];
                BattleController.markers[i].sprite.setFrame(b);
                BattleController.markers[i].sprite.setPosition(this.centeredX(BattleController.markers[i].position[0]), this.centeredY(BattleController.markers[i].position[1]));
                BattleController.markers[i].sprite.paint(graphics2);
            }
        }

        int n6 = 0;
        // Walks the six depth slots in buffer in order. Whatever a later slot draws covers what an
        // earlier slot drew, so the order of buffer is the back-to-front order of the scene. Slot
        // value 0 also paints the floor layer and the flipped markers. Value 4 paints the crowd
        // layer. Any slot equal to a fighter's layer paints that fighter.
        for (int j = 0; j < 6; ++j) {
            final byte b3 = this.buffer[j];
            if (b3 == 0) {
                this.floorLayer.paint(graphics2);
                for (int k = 0; k < this.boardController.targetCount; ++k) {
                    if (BattleController.markers[k] != null && !BattleController.markers[k].hidden && BattleController.markers[k].flipped) {
                        final byte b4 = GameScreen.cellTable[BattleController.markers[k].kind][BattleController.markers[k].frame];
                        BattleController.markers[k].sprite.setFrame(b4);
                        BattleController.markers[k].sprite.setPosition(this.centeredX(BattleController.markers[k].position[0]), this.centeredY(BattleController.markers[k].position[1]));
                        BattleController.markers[k].sprite.paint(graphics2);
                    }
                }
            }
			if(b3 == 4)this.crowdLayer.paint(graphics2);
            // With mode -1 the fighters are drawn by the pairing checks of the else chain. Modes
            // 0, 1 and 2 each draw one pair with their own frame sets. Any other mode draws no
            // fighters in this loop.
            if (this.boardController.mode != -1) {
                if (this.boardController.mode == 0) {
                    // In mode 0 the pair is drawn on the slot of the active piece's layer, not on
                    // the layer of the two fighters fetched below.
                    if (b3 == this.pieces[this.activeIndex].layer) {
                        final Fighter fighter3 = this.boardController.getFighter(this.boardController.firstIndex);
                        final Fighter fighter4 = this.boardController.getFighter(this.boardController.secondIndex);
                        fighter3.setPosition(this.centeredX(fighter3.position[0]), this.centeredY(fighter3.position[1]));
                        fighter4.setPosition(this.centeredX(fighter4.position[0]), this.centeredY(fighter4.position[1]));

                        // hitTargets and animFrames are read as parallel arrays. Entry i pairs a
                        // fighter with a frame number, and the count passed to animateHits says
                        // how many pairs are used.
                        this.hitTargets[0] = fighter3;
                        this.hitTargets[1] = fighter4;
                        this.hitTargets[2] = fighter4;
                        this.hitTargets[3] = fighter3;
                        this.hitTargets[4] = fighter4;
                        this.hitTargets[5] = fighter3;
                        final long stance = fighter3.stance;
                        final long stance2 = fighter4.stance;
                        // Each stance picks three consecutive frames: stance + 1, stance, stance -
                        // 1, so stance 12 gives 13, 12, 11. A stance other than 9, 12 or 15 leaves
                        // these slots as an earlier paint set them.
                        if (stance == 9L) {
                            animFrames[0] = 10;
                            animFrames[3] = 9;
                            animFrames[5] = 8;
                        }
                        else if (stance == 12L) {
                            animFrames[0] = 13;
                            animFrames[3] = 12;
                            animFrames[5] = 11;
                        }
                        else if (stance == 15L) {
                            animFrames[0] = 16;
                            animFrames[3] = 15;
                            animFrames[5] = 14;
                        }
                        // The second fighter follows the same rule but fills slots 1, 2 and 4, so
                        // its frames interleave with the first fighter's to match the order in
                        // hitTargets.
                        if (stance2 == 9L) {
                            this.animFrames[1] = 10;
                            this.animFrames[2] = 9;
                            this.animFrames[4] = 8;
                        }
                        else if (stance2 == 12L) {
                            this.animFrames[1] = 13;
                            this.animFrames[2] = 12;
                            this.animFrames[4] = 11;
                        }
                        else if (stance2 == 15L) {
                            this.animFrames[1] = 16;
                            this.animFrames[2] = 15;
                            this.animFrames[4] = 14;
                        }
                        this.animateHits(this.animFrames, this.hitTargets, 6, graphics2);
                    }
                }
                else if (this.boardController.mode == 1) {
                    final Fighter fighter5 = this.boardController.getFighter(this.boardController.leftIndex);
                    final Fighter fighter6 = this.boardController.getFighter(this.boardController.rightIndex);
                    if (fighter5.layer == b3) {
                        fighter5.setPosition(this.centeredX(fighter5.position[0]), this.centeredY(fighter5.position[1]));
                        fighter6.setPosition(this.centeredX(fighter6.position[0]), this.centeredY(fighter6.position[1]));
                        // subStep chooses the frame set. Steps 0 and 2 use the same target pattern
                        // with the two fighters swapped. A subStep outside 0 to 3 draws neither
                        // fighter on this slot.
                        if (this.boardController.subStep == 0) {
                            this.hitTargets[0] = fighter5;
                            this.hitTargets[1] = fighter6;
                            this.hitTargets[2] = fighter5;
                            this.animFrames[0] = 47;
                            this.animFrames[1] = 46;

                            this.animFrames[2] = 45;

                            this.animateHits(this.animFrames, this.hitTargets, 3, graphics2);
                        }
                        else if (this.boardController.subStep == 2) {
                            this.hitTargets[0] = fighter6;
                            this.hitTargets[1] = fighter5;
                            this.hitTargets[2] = fighter6;
                            this.animFrames[0] = 50;
                            this.animFrames[1] = 49;
                            this.animFrames[2] = 48;
                            this.animateHits(this.animFrames, this.hitTargets, 3, graphics2);
                        }
                        else if (this.boardController.subStep == 1) {
                            this.hitTargets[0] = fighter5;
                            this.hitTargets[1] = fighter6;
                            this.hitTargets[2] = fighter5;
                            this.hitTargets[3] = fighter6;
                            this.animFrames[0] = 54;
                            this.animFrames[1] = 53;
                            this.animFrames[2] = 52;
                            this.animFrames[3] = 51;
                            this.animateHits(this.animFrames, this.hitTargets, 4, graphics2);
                        }
                        else if (this.boardController.subStep == 3) {
                            this.hitTargets[0] = fighter5;
                            this.hitTargets[1] = fighter6;
                            this.animFrames[0] = 35;
                            this.animFrames[1] = 36;
                            this.animateHits(this.animFrames, this.hitTargets, 2, graphics2);
                        }
                    }
                }
                else if (this.boardController.mode == 2) {
                    final Fighter fighter7 = this.boardController.getFighter(this.boardController.attackerIndex);
                    final Fighter fighter8 = this.boardController.getFighter(this.boardController.victimIndex);
                    // The pair is drawn only on the attacker's slot. The victim is positioned and
                    // drawn in that same slot, whatever its own layer is.
                    if (fighter7.layer == b3) {
                        fighter7.setPosition(this.centeredX(fighter7.position[0]), this.centeredY(fighter7.position[1]));
                        fighter8.setPosition(this.centeredX(fighter8.position[0]), this.centeredY(fighter8.position[1]));
                        this.hitTargets[0] = fighter7;
                        this.hitTargets[1] = fighter8;
                        this.hitTargets[2] = fighter7;
                        // A step outside 0 to 4 keeps the animFrames left by an earlier paint for
                        // these three targets.
                        if (this.boardController.step == 0) {
                            this.animFrames[0] = 72;
                            this.animFrames[1] = 71;
                            this.animFrames[2] = 70;
                        }
                        else if (this.boardController.step == 1) {
                            this.animFrames[0] = 72;
                            this.animFrames[1] = 71;
                            this.animFrames[2] = 70;
                            // Step 1 shows the same frames as step 0. It also forces the
                            // attacker's move to 70 on every paint during this step and copies
                            // that move's duration into the static activeCount, so this paint
                            // changes game state.
                            fighter7.setMove(70L);
                            fighter7.refresh();
                            activeCount = fighter7.getMove().duration();
                        }
                        else if (this.boardController.step == 2) {
                            this.animFrames[0] = 75;
                            this.animFrames[1] = 74;
                            this.animFrames[2] = 73;
                        }
                        else if (this.boardController.step == 3) {
                            // Frames 200 to 202 are used only when hasBits reports 16 in the
                            // attacker's flags and the attacker is not invulnerable. Otherwise
                            // frames 76 to 78 are used.
                            if (GameLoader.hasBits(this.boardController.fighters[this.boardController.attackerIndex].flags, 16) && !this.boardController.fighters[this.boardController.attackerIndex].invulnerable) {
                                this.animFrames[0] = 202;
                                this.animFrames[1] = 201;
                                this.animFrames[2] = 200;
                            }
                            else {
                                this.animFrames[0] = 78;
                                this.animFrames[1] = 77;
                                this.animFrames[2] = 76;
                            }
                        }
                        else if (this.boardController.step == 4) {
                            this.animFrames[0] = 81;
                            this.animFrames[1] = 80;
                            this.animFrames[2] = 79;
                        }
                        this.animateHits(this.animFrames, this.hitTargets, 3, graphics2);
                    }
                }
            }
            else if (this.boardController.queued != -1 && this.boardController.victimSlot != -1 && this.boardController.getFighter(this.boardController.queued).kind == 9 && this.boardController.getFighter(this.boardController.victimSlot).kind == 8) {
                final Fighter fighter = this.boardController.getFighter(this.boardController.queued);
                final Fighter fighter2 = this.boardController.getFighter(this.boardController.victimSlot);
                if (fighter != null && fighter2 != null && fighter.layer == b3) {
                    fighter.setPosition(this.centeredX(fighter.position[0]), this.centeredY(fighter.position[1]));
                    fighter2.setPosition(this.centeredX(fighter2.position[0]), this.centeredY(fighter2.position[1]));
                    this.animFrames[0] = 4;
                    this.animFrames[1] = 5;
                    this.animFrames[2] = 3;
                    this.animFrames[3] = 2;
                    this.animFrames[4] = 1;
                    this.animFrames[5] = 0;
                    this.hitTargets[0] = fighter2;
                    this.hitTargets[1] = fighter;
                    this.hitTargets[2] = fighter;
                    this.hitTargets[3] = fighter2;
                    this.hitTargets[4] = fighter;
                    this.hitTargets[5] = fighter2;
                    this.animateHits(this.animFrames, this.hitTargets, 6, graphics2);
                }
            }
            else if(pieces[this.activeIndex].kind == 28 && pieces[this.activeIndex].frame== 14){
                final Fighter fighter10 = this.pieces[this.activeIndex];
                final Fighter fighter11 = this.pieces[this.cursorX];
                if (fighter10 != null && fighter11 != null && fighter10.layer == b3) {
                    ++n6;
                    fighter10.setPosition(this.centeredX(fighter10.position[0]), this.centeredY(fighter10.position[1]));
                    fighter11.setPosition(this.centeredX(fighter11.position[0]), this.centeredY(fighter11.position[1]));
                    this.animFrames[0] = 116;
                    this.animFrames[1] = 117;
                    this.animFrames[2] = 118;
                    this.animFrames[3] = 115;
                    this.hitTargets[0] = fighter11;
                    this.hitTargets[1] = fighter10;
                    this.hitTargets[2] = fighter11;
                    this.hitTargets[3] = fighter10;
                    this.animateHits(this.animFrames, this.hitTargets, 4, graphics2);
                }
            }else if(pieces[this.cursorX].kind == 28 && pieces[this.cursorX].frame== 14){
                final Fighter fighter10 = this.pieces[this.cursorX];
                final Fighter fighter11 = this.pieces[this.activeIndex];
                if (fighter10 != null && fighter11 != null && fighter10.layer == b3) {
                    ++n6;
                    fighter10.setPosition(this.centeredX(fighter10.position[0]), this.centeredY(fighter10.position[1]));
                    fighter11.setPosition(this.centeredX(fighter11.position[0]), this.centeredY(fighter11.position[1]));
                    this.animFrames[0] = 116;
                    this.animFrames[1] = 117;
                    this.animFrames[2] = 118;
                    this.animFrames[3] = 115;
                    this.hitTargets[0] = fighter11;
                    this.hitTargets[1] = fighter10;
                    this.hitTargets[2] = fighter11;
                    this.hitTargets[3] = fighter10;
                    this.animateHits(this.animFrames, this.hitTargets, 4, graphics2);
                }
            }else if(pieces[this.activeIndex].kind == 31) {
                final Fighter fighter10 = this.pieces[this.activeIndex];
                final Fighter fighter11 = this.pieces[this.cursorX];
                if (fighter10 != null && fighter10.layer == b3) {
                    fighter10.setPosition(this.centeredX(fighter10.position[0]), this.centeredY(fighter10.position[1]));
                    fighter11.setPosition(this.centeredX(fighter11.position[0]), this.centeredY(fighter11.position[1]));
                    if(fighter10.direction != fighter11.direction)
                        fighter11.setDirection(fighter10.direction);
                    this.animFrames[0] = 65;
                    this.animFrames[1] = 64;
                    this.animFrames[2] = 63;
                    this.animFrames[3] = 62;
                    this.hitTargets[0] = fighter10;
                    this.hitTargets[1] = fighter11;
                    this.hitTargets[2] = fighter10;
                    this.hitTargets[3] = fighter11;
                    this.animateHits(this.animFrames, this.hitTargets, 4, graphics2);
                }
            }else if(pieces[this.cursorX].kind == 31) {
                final Fighter fighter10 = this.pieces[this.cursorX];
                final Fighter fighter11 = this.pieces[this.activeIndex];
                if (fighter10 != null && fighter10.layer == b3) {
                    fighter10.setPosition(this.centeredX(fighter10.position[0]), this.centeredY(fighter10.position[1]));
                    fighter11.setPosition(this.centeredX(fighter11.position[0]), this.centeredY(fighter11.position[1]));
                    if(fighter10.direction != fighter11.direction)
                        fighter11.setDirection(fighter10.direction);
                    this.animFrames[0] = 65;
                    this.animFrames[1] = 64;
                    this.animFrames[2] = 63;
                    this.animFrames[3] = 62;
                    this.hitTargets[0] = fighter10;
                    this.hitTargets[1] = fighter11;
                    this.hitTargets[2] = fighter10;
                    this.hitTargets[3] = fighter11;
                    this.animateHits(this.animFrames, this.hitTargets, 4, graphics2);
                }
            }else if (b3 == this.pieces[this.cursorX].layer || b3 == this.pieces[this.activeIndex].layer) {
                Fighter attacker = null;
                Fighter dd = null;
                // A kind 12 piece with a chained effect becomes the attacker, and the cursor piece
                // is tested first. attacker and dd are always set together, so they are either
                // both null or both set.
                if (this.pieces[this.cursorX].kind == 12 && this.pieces[this.cursorX].effect.chained) {
                    attacker = this.pieces[this.cursorX];
                    dd = this.pieces[this.activeIndex];
                }else if (this.pieces[this.activeIndex].kind == 12 && this.pieces[this.activeIndex].effect.chained) {
                    attacker = this.pieces[this.activeIndex];
                    dd = this.pieces[this.cursorX];
                }
                // With no chained pair, each piece is drawn on its own layer's slot. Within a
                // shared slot the cursor piece is drawn first, so the active piece covers it.
                if (attacker==null &&  dd== null){
                    if (b3 == this.pieces[this.cursorX].layer) {
                        this.pieces[this.cursorX].setPosition(centeredX(this.pieces[this.cursorX].position[0]), centeredY(this.pieces[this.cursorX].position[1]));

                        this.drawFighter(this.cursorX, graphics2);
                        this.drawPiece(this.cursorX, graphics2);
                    }
                    if (b3 == this.pieces[this.activeIndex].layer) {
                        this.pieces[this.activeIndex].setPosition(centeredX(this.pieces[this.activeIndex].position[0]), centeredY(this.pieces[this.activeIndex].position[1]));
                        this.drawFighter(this.activeIndex, graphics2);
                        this.drawPiece(this.activeIndex, graphics2);
                    }
                }else{

                    // movable is cleared only around setDirection, and it is always left true
                    // afterwards, whatever it was before.
                    if (attacker.effect != null && attacker.effect.locked) {
                        dd.movable = false;
                        dd.setDirection(attacker.direction);
                        dd.movable = true;
                    }

                    // The pair is drawn only on the attacker's slot. A slot that matches only dd's
                    // layer draws nothing for them.
                    if (attacker.layer == b3) {
                        // The attacker's current frame code selects the combined animation. A code
                        // not listed below draws neither piece on this slot.
                        byte b5 = attacker.frameCodes[attacker.frame];
                        attacker.setPosition(centeredX(attacker.position[0]), centeredY(attacker.position[1]));
                        dd.setPosition(centeredX(dd.position[0]), centeredY(dd.position[1]));
                        if (b5 == 6) {
                            animFrames[0] = 42;
                            animFrames[1] = 41;
                            animFrames[2] = 40;
                            animFrames[3] = 39;
                            animFrames[4] = 38;
                            animFrames[5] = 37;
                            hitTargets[0] = attacker;
                            hitTargets[1] = dd;
                            hitTargets[2] = dd;
                            hitTargets[3] = attacker;
                            hitTargets[4] = attacker;
                            hitTargets[5] = dd;
                            this.animateHits(this.animFrames, this.hitTargets, 6, graphics2);
                        } else if (b5 == 9) {
                            animFrames[0] = 155;
                            animFrames[1] = 154;
                            animFrames[2] = 153;
                            animFrames[3] = 152;
                            hitTargets[0] = dd;
                            hitTargets[1] = attacker;
                            hitTargets[2] = dd;
                            hitTargets[3] = attacker;
                            this.animateHits(this.animFrames, this.hitTargets, 4, graphics2);
                        } else if (b5 == 7) {
                            animFrames[0] = 133;
                            animFrames[1] = 132;
                            animFrames[2] = 131;
                            animFrames[3] = 130;
                            animFrames[4] = 129;
                            animFrames[5] = 128;
                            animFrames[6] = 127;
                            animFrames[7] = 126;
                            hitTargets[0] = attacker;
                            hitTargets[1] = dd;
                            hitTargets[2] = attacker;
                            hitTargets[3] = dd;
                            hitTargets[4] = attacker;
                            hitTargets[5] = dd;
                            hitTargets[6] = attacker;
                            hitTargets[7] = dd;
                            this.animateHits(this.animFrames, this.hitTargets, 8, graphics2);
                        } else if (b5 == 8) {
                            animFrames[0] = 112;
                            animFrames[1] = 111;
                            animFrames[2] = 110;
                            animFrames[3] = 109;
                            animFrames[4] = 108;
                            animFrames[5] = 107;
                            hitTargets[0] = attacker;
                            hitTargets[1] = dd;
                            hitTargets[2] = attacker;
                            hitTargets[3] = dd;
                            hitTargets[4] = attacker;
                            hitTargets[5] = dd;
                            this.animateHits(this.animFrames, this.hitTargets, 6, graphics2);
                        } else if (b5 == 5) {
                            animFrames[0] = 32;
                            animFrames[1] = 33;
                            animFrames[2] = 31;
                            animFrames[3] = 30;
                            animFrames[4] = 28;
                            animFrames[5] = 29;
                            hitTargets[0] = dd;
                            hitTargets[1] = attacker;
                            hitTargets[2] = attacker;
                            hitTargets[3] = dd;
                            hitTargets[4] = dd;
                            hitTargets[5] = attacker;
                            this.animateHits(this.animFrames, this.hitTargets, 6, graphics2);
                        }else if (b5 == 16) {
                            animFrames[0] = 61;
                            animFrames[1] = 60;
                            animFrames[2] = 59;
                            hitTargets[0] = attacker;
                            hitTargets[1] = dd;
                            hitTargets[2] = attacker;
                            this.animateHits(this.animFrames, this.hitTargets, 3, graphics2);
                        } else if (b5 == 3) {
                            animFrames[0] = 69;
                            animFrames[1] = 67;
                            animFrames[2] = 68;
                            hitTargets[0] = attacker;
                            hitTargets[1] = dd;
                            hitTargets[2] = attacker;
                            this.animateHits(this.animFrames, this.hitTargets, 3, graphics2);

                            // Code 3 also redraws both pieces on top of the animation.
                            drawPiece(this.activeIndex, graphics2);
                            drawPiece(this.cursorX, graphics2);
                        } else if (b5 == 20) {
                            this.animFrames[0] = 90;
                            this.animFrames[1] = 91;
                            hitTargets[0] = dd;
                            hitTargets[1] = attacker;
                            this.animateHits(this.animFrames, this.hitTargets, 2, graphics2);
                        }else if (b5 == 24) {
                            this.animFrames[0] = 89;
                            this.animFrames[1] = 88;
                            this.animFrames[2] = 87;
                            this.animFrames[3] = 86;
                            this.animFrames[4] = 85;
                            this.animFrames[5] = 84;
                            this.animFrames[6] = 83;
                            hitTargets[0] = attacker;
                            hitTargets[1] = dd;
                            hitTargets[2] = attacker;
                            hitTargets[3] = dd;
                            hitTargets[4] = attacker;
                            hitTargets[5] = dd;
                            hitTargets[6] = attacker;
                            this.animateHits(this.animFrames, this.hitTargets, 7, graphics2);
                        } else if (b5 == 22) {
                            this.animFrames[0] = 183;
                            this.animFrames[1] = 184;
                            this.animFrames[2] = 185;
                            this.animFrames[3] = 186;
                            this.animFrames[4] = 187;
                            this.animFrames[5] = 188;
                            hitTargets[0] = attacker;
                            hitTargets[1] = dd;
                            hitTargets[2] = attacker;
                            hitTargets[3] = attacker;
                            hitTargets[4] = dd;
                            hitTargets[5] = attacker;
                            this.animateHits(this.animFrames, this.hitTargets, 6, graphics2);
						}else if (b5 == 19) {
							this.animFrames[0] = 170;
							this.animFrames[1] = 169;
							this.animFrames[2] = 168;
							this.animFrames[3] = 167;
							this.animFrames[4] = 166;
							this.animFrames[5] = 165;
							this.animFrames[6] = 164;
							hitTargets[0] = attacker;
							hitTargets[1] = dd;
							hitTargets[2] = attacker;
							hitTargets[3] = dd;
							hitTargets[4] = attacker;
							hitTargets[5] = dd;
							hitTargets[6] = attacker;
							this.animateHits(this.animFrames, this.hitTargets, 7, graphics2);
						}else if (b5 == 26) {
							this.animFrames[0] = 106;
							this.animFrames[1] = 105;
							hitTargets[0] = dd;
							hitTargets[1] = attacker;
							this.animateHits(this.animFrames, this.hitTargets, 2, graphics2);
						}else if (b5 == 18) {
							this.animFrames[0] = 125;
							this.animFrames[1] = 124;
							this.animFrames[2] = 123;
							this.animFrames[3] = 122;
							this.animFrames[4] = 121;
							this.animFrames[5] = 120;
							this.animFrames[6] = 119;
							hitTargets[0] = attacker;
							hitTargets[1] = dd;
							hitTargets[2] = attacker;
							hitTargets[3] = dd;
							hitTargets[4] = attacker;
							hitTargets[5] = dd;
							hitTargets[6] = attacker;
							this.animateHits(this.animFrames, this.hitTargets, 7, graphics2);
						}else if (b5 == 25) {
							this.animFrames[0] = 139;
							this.animFrames[1] = 138;
							this.animFrames[2] = 137;
							this.animFrames[3] = 136;
							this.animFrames[4] = 135;
							this.animFrames[5] = 134;
							hitTargets[0] = attacker;
							hitTargets[1] = dd;
							hitTargets[2] = attacker;
							hitTargets[3] = dd;
							hitTargets[4] = attacker;
							hitTargets[5] = dd;
							this.animateHits(this.animFrames, this.hitTargets, 6, graphics2);
						}else if (b5 == 21) {
							this.animFrames[0] = 149;
							this.animFrames[1] = 148;
							this.animFrames[2] = 147;
							this.animFrames[3] = 146;
							this.animFrames[4] = 145;
							hitTargets[0] = dd;
							hitTargets[1] = dd;
							hitTargets[2] = dd;
							hitTargets[3] = dd;
							hitTargets[4] = attacker;
							this.animateHits(this.animFrames, this.hitTargets, 5, graphics2);
						}else if (b5 == 27) {
							this.animFrames[0] = 163;
							this.animFrames[1] = 162;
							this.animFrames[2] = 161;
							this.animFrames[3] = 160;
							this.animFrames[4] = 159;
							hitTargets[0] = attacker;
							hitTargets[1] = dd;
							hitTargets[2] = attacker;
							hitTargets[3] = dd;
							hitTargets[4] = attacker;
							this.animateHits(this.animFrames, this.hitTargets, 5, graphics2);
						}else if (b5 == 28) {
							this.animFrames[0] = 181;
							this.animFrames[1] = 180;
							this.animFrames[2] = 179;
							this.animFrames[3] = 178;
							this.animFrames[4] = 177;
							this.animFrames[5] = 176;
							hitTargets[0] = attacker;
							hitTargets[1] = dd;
							hitTargets[2] = attacker;
							hitTargets[3] = dd;
							hitTargets[4] = attacker;
							hitTargets[5] = dd;
							this.animateHits(this.animFrames, this.hitTargets, 6, graphics2);
						}else if (b5 == 17) {
							this.animFrames[0] = 133;
							this.animFrames[1] = 132;
							this.animFrames[2] = 131;
							this.animFrames[3] = 130;
							this.animFrames[4] = 129;
							this.animFrames[5] = 128;
							this.animFrames[6] = 127;
							this.animFrames[7] = 126;
							hitTargets[0] = attacker;
							hitTargets[1] = dd;
							hitTargets[2] = attacker;
							hitTargets[3] = dd;
							hitTargets[4] = attacker;
							hitTargets[5] = dd;
							hitTargets[6] = attacker;
							hitTargets[7] = dd;
							this.animateHits(this.animFrames, this.hitTargets, 8, graphics2);
						}else if (b5 == 23) {
							this.animFrames[0] = 112;
							this.animFrames[1] = 111;
							this.animFrames[2] = 110;
							this.animFrames[3] = 109;
							this.animFrames[4] = 108;
							this.animFrames[5] = 107;
							hitTargets[0] = attacker;
							hitTargets[1] = dd;
							hitTargets[2] = attacker;
							hitTargets[3] = dd;
							hitTargets[4] = attacker;
							hitTargets[5] = dd;
							this.animateHits(this.animFrames, this.hitTargets, 6, graphics2);
						}
                    }
                }
            }
        }
    }

}
