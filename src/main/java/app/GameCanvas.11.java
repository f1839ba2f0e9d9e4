package app;

import app.controllers.BattleController;
import app.controllers.BattleController2;

import selmetro.core.Clock;
import selmetro.core.Engine;
import selmetro.util.AnimationData;
import selmetro.util.Overlay;
import selmetro.util.Sprite;
import selmetro.util.SpriteSheet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class GameCanvas
{
	public static boolean 			 	repaintPending = false;
	public        boolean 			 	hasPendingInput;

	public        byte[]  			 	buffer;
	public static byte[] 			 	buffer2;
	public static byte[] 			 	moveAngles;
	public static boolean[]  		 	enabledFlags;

	public 		  short 			 	hudOffsetX = 44;
	public        int 				 	columnCount = 14;
	public 		  Engine  			 	engine;
	private       RecordStore   	 	recordStore;
	public        BattleController 	 	boardController;
 	public        BattleController2 	actorControl;

	public static int 			 	 	activeCount = 0;
 	public        byte 	  			 	mode = 0;
	public        byte					savedState = 0;
	public        boolean 	   		 	paused = false;
	public        boolean 	     	 	active = true;


	public        long  				 	startTime;
	public        long  				 	lastTime;
	public  	  long  				 	elapsedTime;
	public        boolean                  	ready;
	public        boolean  		 	active2;
	public        boolean 			 	musicEnabled;
	public        boolean 			 	bonusEnabled;
	public 		  boolean 		 	  		canContinue;
	public  static byte  			 	  	difficulty;
	public 		  byte  			 	  	phase2;
	public 		  byte  			 		nextAction;
	public        byte 		  		 		subState;
	public 		  byte  			 		nextScreen;
	public        byte 			 			lastMode;
	public  	  byte   			 		cursorPos;


	public        Fighter[] 				pieces;
	public        byte 			 			activeIndex;
	public        byte 			 			cursorX;

	public		  SpriteSheet 		 	painter;
	public		  Sprite   			 		foreground;
	public 		  Sprite                   	hudAnim = null;
	public 		  Overlay 			 		animationSet;
	public 		  Overlay 			 		altRect;
	public 		  byte 			 	  		mode2;
	public 		  short 			 	   	energy;
	public 		  AnimationData 			cutSceneDef;
	public 		  byte 			 	  		side;
	public 		  byte 			 	  		level;
	public 		  byte   			 			cpuMode;
	public 		  byte  				  		colLimit;
	public 		  byte 			 	  			aiLevel;
	public 		  boolean []  				unlocked;
	public 		  byte 			 	  			direction;
	public 		  byte 			 	  			cursorOffset;
	public 		  byte 			 	  			nameLength;

	public 		  byte 			 	 	 		bonusCount;
	public 		  byte []				 		emptyBuffer = new byte[1];
	public 		  static byte 		 	 		bonusCount2 = 0;
	public 		  byte 			 	  			extraPoints;

	public 		  byte 			 	  			controlMode;

	public 		  boolean 			 	  		moveLocked = false;

	public 		  boolean 			 	 			inMenu;
	public 		  int   				  		highlightIndex = -1;
	public 		  int  			 		  		selectedOpponent = 0;
	public static Marker[] 			 			actionTable;
	public static byte[][]					 	cellTable;
	public static Marker 			 			activeAction = null;
	public static byte[]	  				currentRow = null;

	public 		  SpriteSheet 			 				backBuffer;

	public 		  int 		 		  					cursorFrame;
	public 		  int 		 		  					frameCount;
	public 		  int 		 		  					currentMenu;
	public   	  boolean 		 		  				firstRun = false;
	public        boolean 		 		  			    closing;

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
		resetGame2();
		startSaveThread();
		nextAction = 1;
		nextScreen = 0;
		this.ready = false;
		boardController.clearMarkers();
	}

	public void requestRepaint()
	{
		subState = Engine.lastEngineState;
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
		// Engine.lastEngineState.
		if(subState == 30 || subState == 31 || subState == 32 || subState == 33)
		{
			stopPlayer();
		}
		if(phase2 == 0)
		{
			beginTransition();
		}
	}

	public void beginTransition()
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
		// Only here are mode, savedState and ready set, and finishTransition does nothing unless
		// ready is true; every other case just locks moves.
		if(phase2 == 0 && (subState == 1 || subState == 2))
		{
			mode = phase2;
			savedState = subState;
			nextAction = 1;
			nextScreen = 8;
			boardController.setPaused(true);
			actorControl.setActive(true);
			lastTime = Clock.getTicks();
			ready = true;
		}
		else
		{
			moveLocked = true;
		}
	}

	public void finishTransition()
	{
		if (ready)
		{
			nextAction = mode;
			nextScreen = savedState;
			// mode is only ever set by beginTransition while phase2 is 0, so this reload branch
			// runs whenever a saved state is restored.
			if (nextAction == 0)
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
					Object ref = null;
				}
				Object ref = null;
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
				painter.setOverlays(altRect, animationSet);
				painter.requestRedraw(true);
				try
				{
					Thread.sleep(300L);
				}
				catch (Exception ex)
				{
				}
			}
			inMenu = true;
			boardController.setPaused(false);
			actorControl.setActive(false);
			ready = false;
			evaluateMove();
		}
	}

	public void advanceTurn()
	{
		// mode2 values other than 0 and 1 do nothing.
		if(mode2 == 0)
		{
			if (pieces[cursorX].getAnimation() != null)
			{
				pieces[cursorX].getAnimation().reset();
			}

			// level is raised before the comparison, so cpuMode and colLimit track the highest
			// level reached per side and never shrink.
			level++;
			if(side == 0 && cpuMode < level)
			{
				cpuMode = level;
			}
			else if(side == 1 && colLimit < level)
			{
				colLimit = level;
			}

			// Called after cpuMode and colLimit change, so the unlock set reflects the new level.
			updateOccupied();
			// every sixth stage runs in advanced mode
			if(level % 6 == 5)
			{
				boardController.advancedMode = true;
			}
			else
			{
				boardController.advancedMode = false;
			}
			// Each side owns six consecutive entries of buffer2: side 0 reads buffer2[level] and
			// side 1 reads buffer2[6 + level], so level 2 on side 1 reads index 8.
			cursorX = buffer2[level + 6 * side];
			lastMode = 0;
			cursorPos = 0;
			nextAction = 3;
			nextScreen = -1;
			elapsedTime = Clock.getTicks();
			aiLevel = moveAngles[level];
		}
		else if(mode2 == 1)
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

	public void updateOccupied()
	{
		// Every call rebuilds the set from scratch, which needs unlocked to hold at least 13 slots
		// and buffer2 entries to be below its length.
		for(int i = 0; i < 13; i++)
		{
			unlocked[i] = false;
		}
		for(int i = 0; i < cpuMode; i++)
		{
			unlocked[buffer2[0 + i]] = true;
		}
		for(int i = 0; i < colLimit; i++)
		{
			unlocked[buffer2[6 + i]] = true;
		}
		unlocked[buffer2[0]] = true;
		unlocked[buffer2[6]] = true;
		// The first entry of each side's list and slot 0 are always unlocked, even when both
		// limits are 0.
		unlocked[0] = true;
	}

	public void updateCellFeedback(int cell)
	{
		engine.copyScript(977, pieces[activeIndex].spriteId);

		// highlightIndex goes back to -1 so the next real cell always counts as a change. Slot 977
		// is rewritten even on this path.
		if(cell == -1)
		{
			highlightIndex = -1;
			engine.setScriptBytes(979, emptyBuffer);
			engine.setScriptBytes(980, emptyBuffer);
			engine.setScriptBytes(981, emptyBuffer);
		}
		else if(cell != highlightIndex)
		{
			highlightIndex = cell;
			painter.dirty = true;

			if(highlightIndex < 0 || highlightIndex >= engine.scriptData.length)
			{
				highlightIndex = -1;
				engine.setScriptBytes(979, emptyBuffer);
				engine.setScriptBytes(980, emptyBuffer);
				engine.setScriptBytes(981, emptyBuffer);
				return;
			}

			if(canContinue)
			{
				engine.copyScript(979, highlightIndex);
				engine.copyScript(980, highlightIndex + 1);
			}
			else
			{
				engine.setScriptBytes(979, emptyBuffer);
				engine.setScriptBytes(980, emptyBuffer);
			}

			Fighter f0 = pieces[activeIndex];
			Fighter f1 = pieces[cursorX];

			// When either fighter is in state 18 or the board is in mode 1, slot 981 keeps its
			// previous text.
			if(pieces[cursorX].subState == 18 || pieces[activeIndex].subState == 18
				|| boardController.mode == 1)
			{
				return;
			}

			switch(cell)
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
				// Cells not listed get a single space rather than the empty buffer.
				default:
					engine.setScriptText(981, " ");
					return;
			}
		}

	}

	// Picks the hint text for the first fighter from the current match state.
	public void evaluateMove()
	{
		Fighter f0 = boardController.fighters[0];
		Fighter f1 = boardController.fighters[1];
		byte state0 = f0.subState;
		byte state1 = f1.subState;
		byte dir0 = f0.stance;

		if(state0 == 18 || state1 == 18)
		{
			updateCellFeedback(-1);
			return;
		}

		if(dir0 == 10)
		{
			updateCellFeedback(-1);
			return;
		}

		if(boardController.mode == 2)
		{
			if(boardController.attackerIndex == 0)
			{
				updateCellFeedback(537);
				return;
			}

			if(f0.facing == -1)
			{
				updateCellFeedback(539);
				return;
			}

			updateCellFeedback(541);
			return;
		}

		if(boardController.mode == 1)
		{
			if(boardController.rightIndex == 0)
			{
				updateCellFeedback(535);
				return;
			}

			updateCellFeedback(-1);
			return;
		}

		// Checks run in order and the first match wins. States 4 and 12 return without calling
		// updateCellFeedback, so the previous hint stays; only 10 and 14 reach the positional
		// rules.
		switch(state0)
		{
			case 9:
				updateCellFeedback(543);
				return;
			case 15:
				updateCellFeedback(551);
				return;
			case 4:
				return;
			case 10:
			case 14:
				break;
			case 7:
				updateCellFeedback(533);
				return;
			case 12:
				return;
			default:
				updateCellFeedback(-1);
				return;
		}

		byte movePtr = 0;
		byte pierceResult = 1;
		byte band = boardController.getDistanceBand(movePtr, pierceResult, (byte)0);
		short margin = f0.position[0];
		short step1 = f0.position[1];

		if(boardController.advancedMode && f0.grounded)
		{
			if(f0.cornered && (margin <= BattleController.leftBound(step1, (byte)0) + 7 || margin >= BattleController.rightBound(step1, (byte)0) - 7))
			{
				updateCellFeedback(555);
				return;
			}

			// A distance of exactly 7 counts as clear of both bounds here, but not in the
			// non-advanced test below, which uses > 7.
			if(Math.abs(BattleController.leftBound(step1, (byte)1) - margin) >= 7 && Math.abs(BattleController.rightBound(step1, (byte)1) - margin) >= 7)
			{
				updateCellFeedback(561);
				return;
			}

			if(step1 < 92 && step1 > 5)
			{
				updateCellFeedback(557);
				return;
			}

			// With advanced mode on and a grounded fighter, no later rule applies, even when no
			// hint was set.
			return;
		}

		if(f0.attacking)
		{
			updateCellFeedback(553);
			return;
		}

		if(f0.countering)
		{
			updateCellFeedback(551);
			return;
		}

		if(f1.countering && band <= 1)
		{
			updateCellFeedback(569);
			return;
		}

		if(f1.attacking && band <= 1 && !f0.attacking)
		{
			if(f1.facing == 1)
			{
				if(f0.position[0] > f1.position[0])
				{
					if(f0.cornered)
					{
						updateCellFeedback(565);
					}
				}
				else if(boardController.advancedMode || f0.cornered)
				{
					updateCellFeedback(563);
				}
				else
				{
					updateCellFeedback(-1);
				}
			}
			else if(f0.position[0] < f1.position[0])
			{
				if(f0.cornered)
				{
					updateCellFeedback(565);
				}
			}
			else if(boardController.advancedMode || f0.cornered)
			{
				updateCellFeedback(563);
			}
			else
			{
				updateCellFeedback(-1);
			}
			return;
		}

		if(boardController.advancedMode && !f0.grounded)
		{
			if(boardController.findMarkerNear((byte)0) != -1)
			{
				updateCellFeedback(559);
				return;
			}
		}

		if(band == getRosterSlot(f0.moveIds[9]).band)
		{
			if(f0.stamina >= 250)
			{
				updateCellFeedback(567);
				return;
			}

			if(!f1.attacking)
			{
				updateCellFeedback(527);
				return;
			}

			return;
		}

		if(f0.cornered && (margin <= BattleController.leftBound(step1, (byte)0) + 7 || margin >= BattleController.rightBound(step1, (byte)0) - 7))
		{
			// Exactly -10 or 50 on the second axis picks 549 instead of 555.
			if(step1 == -10 || step1 == 50)
			{
				updateCellFeedback(549);
				return;
			}

			updateCellFeedback(555);
			return;
		}

		if(Math.abs(BattleController.leftBound(step1, (byte)1) - margin) > 7 && Math.abs(BattleController.rightBound(step1, (byte)1) - margin) > 7)
		{
			if(band >= getRosterSlot(f0.moveIds[7]).band)
			{
				if(!f1.attacking)
				{
					updateCellFeedback(525);
				}
				else
				{
					updateCellFeedback(-1);
				}
			}
			else
			{
				updateCellFeedback(-1);
			}
			return;
		}

		if(step1 < 92 && step1 > 5)
		{
			updateCellFeedback(557);
		}

	}

	public boolean tryAdvanceStep()
	{
		boolean advanced = true;

		// 0 loads the main menu and 1 does nothing but still counts as a step; from 2 on it
		// returns false and the counter stops growing.
		if(selectedOpponent == 0)
		{
			loadMainMenu();
		}
		else if(selectedOpponent == 1)
		{
		}
		else
		{
			advanced = false;
		}

		if(advanced)
		{
			selectedOpponent++;
		}

		return advanced;
	}

	public void onTimer(short ticks)
	{
	}

	public void copyValues(int from, int to, int count)
	{
		// count of 0 or less copies nothing.
		for(int i = 0; i < count; i++)
		{
			engine.copyScript(from + i, to + i);
		}
	}

	// Copies columnCount entries starting at offset into slots 977.., blanks the rest up to 24.
	public void fillRow(short offset)
	{
		// With columnCount 14, slots 977 to 990 are copied and 991 to 1000 blanked; above 24
		// nothing is blanked.
		int dest = 977;
		int dest2 = 0 + offset;
		int i;
		for(i = 0; i < columnCount; i++)
		{
			engine.copyScript(dest + i, dest2 + i);
		}
		for(i = columnCount; i < 24; i++)
		{
			engine.setScriptBytes(dest + i, emptyBuffer);
		}
	}

	public void setPalette(byte index)
	{
		int dest = 0;
		int dest2 = 0;
		int dest3 = 0;

		// Index n reads slots 186 + 3n to 188 + 3n (index 1 gives 189, 190, 191) and writes them
		// in reverse to 994, 993, 992. Any other index copies slot 0 into all three.
		if(index == 0)
		{
			dest = 186;
			dest2 = 187;
			dest3 = 188;
		}
		else if(index == 1)
		{
			dest = 189;
			dest2 = 190;
			dest3 = 191;
		}
		else if(index == 2)
		{
			dest = 192;
			dest2 = 193;
			dest3 = 194;
		}

		engine.copyScript(994, dest);
		engine.copyScript(993, dest2);
		engine.copyScript(992, dest3);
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

		// drawPiece indexes this with a marker's row and frame, so row must be 0 or 1 and frame 0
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

	public void drawPiece(byte index, Graphics g)
	{
		Marker action = pieces[index].marker;
		if(action == null)
		{
			return;
		}

		byte frame = cellTable[action.row][action.frame];
		action.sprite.setFrame(frame);

		// Frames 8, 9 and 10 hide the sprite and take the fighter's HUD offset instead.
		if (action.frame != 10 && action.frame != 9 && action.frame != 8)
			action.sprite.setVisible(true);
		else
		{
			action.sprite.setVisible(false);
			action.sprite.setOffsetX(pieces[index].getHudOffset());
		}

		if (pieces[index].facing == 1)
			action.sprite.setFlip(0);
		else
			action.sprite.setFlip(2);

		action.sprite.setPosition(centeredX(pieces[index].position[0]),
				centeredY(pieces[index].position[1]));
		action.sprite.paint(g);
	}

	public boolean drawOverlay(Graphics g)
	{
		return false;
	}

	public void loadSettings()
	{
		// Settings load only once, while backBuffer is still null.
		if (backBuffer == null)
		{
			try
			{
				if (firstRun)
				{
					currentMenu = 0;
					cursorFrame = 0;
					frameCount = 5;
				}
				else
				{
					currentMenu = 1;
					frameCount = 2;
					byte[] data;
					try
					{
						data = recordStore.getRecord(1);
						// Record 1 holds the setting as decimal text, where "1" means music on. A
						// missing or unparsable record keeps the current musicEnabled.
						musicEnabled = Byte.parseByte(new String(data)) == 1;
					}
					catch (Throwable ex)
					{
					}
					cursorFrame = (musicEnabled ? 0 : 1);
				}
				initPanels();
			}
			catch (Exception ex2)
			{
			}
		}
	}
}
