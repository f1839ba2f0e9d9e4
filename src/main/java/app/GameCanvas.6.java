package app;

import app.controllers.BattleController;
import app.controllers.BattleController2;

import selmetro.core.FrameTimer;
import selmetro.core.GameLoader;
import selmetro.util.AnimationData;
import selmetro.util.Overlay;
import selmetro.util.Sprite;
import selmetro.util.SpriteSheet;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

// This excerpt of GameCanvas holds the per-frame state update: it moves the cursor,
// reacts to the selected menu item and switches between the game screens.
// Members used here that are declared elsewhere in the class:
//   public short getAnimationFrame(byte b1)
//   public boolean isChoiceAllowed(byte b1)
//   public long computeScore()
//   public void drawScores()
//   public void stopPlayer()
//   public void loadLocale(int i)
//   public void finishTransition()
//   public void advanceTurn()
//   public void updateScreen()
//   public void clearSaveSlots()
//   public void fillRow(short s)
public final class GameCanvas {

	public byte[] levelBytes;
	public byte[] extraBytes;
	public static short[] shortTable;
	public static boolean[] flagTable;
	public static byte[] buffer2;
	public static byte[] moveAngles;
	public static boolean[] optionFlags;

	public int columnCount = 14;

	public GameLoader engine;
	
	private RecordStore recordStore;
	public BattleController boardController;
	public BattleController2 actorControl;
	public static int globalCounter = 0;
	public boolean animating = false;
	public boolean gameLinkEnabled = false;
	public boolean paused = false;
	public Image cachedImage;
	public long elapsedTime;
	public int screenWidth;
	public int screenHeight;
	public boolean changed = false;
		
	public boolean ready;
	public boolean active2;
	public boolean musicEnabled;
	public boolean bonusEnabled;
	public boolean canContinue;

	public static byte difficulty;
	public byte nextAction;
	public byte actionSlot;
	public byte subState;
	public byte nextScreen;
	public byte prevSubState;
	
	public byte lastMode;
	public byte cursorPos;
	public short cursor;
	
	public Fighter[] pieces;
	public byte activeIndex;
	public byte cursorX;
	public byte selectedSlot;
	
	public SpriteSheet painter;
	public Sprite foreground;
	public Overlay animationSet;
	public AnimationData clock;
	public byte mode2;
	public AnimationData cutSceneDef;
	public short cameraY;
	public byte side;
	public byte level;
	public byte cpuMode;
	public byte colLimit;
	public byte aiLevel;
	public byte defenseKind;
	public byte coins;
	public byte[] customPiece;
	public boolean[] unlocked;
	public byte lastAttack;
	public byte lastDefense;
	public byte lastSpecial;
	public byte[] headerData;
	public byte[] footerData;
	public byte[] textC;
	public byte[] digitBuffer = new byte[5];
	public byte direction;
	public byte[] bonus = new byte[6];
	public byte[] emptyBuffer = new byte[1];
	public byte extraPoints;
	public byte reservePoints;
	public SpriteSheet centerPanel;
	public boolean dirty = false;

	/**
	 * Runs once per frame. It moves the cursor from engine.flags, acts on the screen in subState,
	 * and leaves the next screen in nextScreen and nextAction.
	 */
	public void updateState() 
	{	
		// The overlay state is 1 only on screens wider than 235 while a screen-4 sub-list is open.
		if (this.screenWidth <= 235 || this.subState != 4 || this.defenseKind == 0)
		{
			this.animationSet.setState(-1);
		}
		else
		{
			this.animationSet.setState(1);
		}	
		// Bit 0x20 always implies 0x10, so every later "select" test on 0x10 also fires for 0x20
		// without checking both bits.
		if ((this.engine.flags & 0x20) > 0 && (this.engine.flags & 0x10) == 0) 
		{
			this.engine.flags |= 0x10;
		}
		// Both counters cycle through 0..5 while animating and bit 0x10000 is held, e.g. 5 -> 6 ->
		// 0.
		if (this.animating && (this.engine.flags & 0x10000) > 0) 
		{
			++this.colLimit;
			this.colLimit %= 6;
			++this.cpuMode;
			this.cpuMode %= 6;
		}
		// Screens 13, 14, 17 and 18 move the cursor with bits 4 and 8 instead of 1 and 2.
		int left1 = 1;
		int right = 2;
		if (this.subState == 17 || this.subState == 18 || this.subState == 13 || this.subState == 14) 
		{
			left1 = 4;
			right = 8;
		}
		if ((this.engine.flags & left1) > 0) 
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
				else if (this.cursor >= this.cameraY) 
				{
					this.cursor = (byte) (this.cameraY - 1);
				}
			} 
			else if (this.subState == 4) 
			{
				if (this.defenseKind == 0) 
				{
					if (this.cursor < 0) 
					{
						this.cursor = (byte) (this.cameraY - 1);
					}
				} 
				else if (this.screenHeight > 300 && this.cameraY + columnCount < 24) 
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
				this.cursor = (byte) (this.cameraY - 1);
				while (this.subState == 2 && !this.isChoiceAllowed((byte) this.cursor)) 
				{
					--this.cursor;
				}
			}
		} 
		else if ((this.engine.flags & right) > 0) 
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
				else if (this.cursor >= this.cameraY) 
				{
					this.cursor = (byte) (this.cameraY - 1);
				}
			} 
			else if (this.subState == 4) 
			{
				if (this.defenseKind == 0) 
				{
					if (this.cursor >= this.cameraY) 
					{
						this.cursor = 0;
					}
				} 
				else if (this.screenHeight > 300 && this.cameraY + columnCount < 24) 
				{
					this.cursor = 0;
				} 
				else if (this.cursor >= this.cameraY) 
				{
					// In screens 4, 5, 13, 14 and 29 the cursor may rest on cameraY itself, one
					// past the last index. Screen 5 shows its end frame for that value, and
					// screens 13 and 14 clamp it back.
					this.cursor = this.cameraY;
				}
			} 
			else if (this.subState == 5 || this.subState == 14 || this.subState == 13 || this.subState == 29) 
			{
				if (this.cursor >= this.cameraY) 
				{
					this.cursor = this.cameraY;
				}
			} 
			else if (this.cursor >= this.cameraY) 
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
					this.nextAction = 1;
					this.nextScreen = 2;
				} 
				else if (this.cursor == 2) 
				{
					this.nextAction = 1;
					this.nextScreen = 3;
				} 
				else if (this.cursor == 3) 
				{
					this.nextAction = 1;
					this.nextScreen = 26;
				} 
				else if (this.cursor == 4) 
				{
					this.nextAction = 1;
					this.nextScreen = 4;
				} 
				else if (this.paused) 
				{
					if (this.cursor == 5) 
					{
						if (this.gameLinkEnabled) 
						{
							
							// The property key depends on difficulty values 0..4; any other value
							// leaves link null. An exception from requestUrl counts as failure.
							String link = null;
							if (difficulty == 0) 
							{
								link = this.engine.getAppProperty2("GameUrl-en");
							} 
							else if (difficulty == 1) 
							{
								link = this.engine.getAppProperty2("GameUrl-fr");
							} 
							else if (difficulty == 2) 
							{
								link = this.engine.getAppProperty2("GameUrl-it");
							} 
							else if (difficulty == 3) 
							{
								link = this.engine.getAppProperty2("GameUrl-de");
							} 
							else if (difficulty == 4) 
							{
								link = this.engine.getAppProperty2("GameUrl-es");
							}
							boolean state = false;
							try 
							{
								state = this.engine.requestUrl(link);
							} 
							catch (Exception e) 
							{
								state = false;
							}
							// The engine is destroyed only when requestUrl reports true.
							if (state) 
							{
								this.engine.destroy(true);
							}
						} 
						else 
						{
							this.nextAction = 1;
							this.nextScreen = 29;
						}
					} 
					else if (this.cursor == 6) 
					{
						this.nextAction = 1;
						this.nextScreen = 5;
					} 
					else if (this.cursor == 7) 
					{
						this.nextAction = 1;
						this.nextScreen = 6;
					}
				} 
				else if (this.cursor == 5) 
				{
					this.nextAction = 1;
					this.nextScreen = 5;
				} 
				else if (this.cursor == 6) 
				{
					this.nextAction = 1;
					this.nextScreen = 6;
				}
			} 
			else if (this.cursor == 0) 
			{
				if (this.paused) 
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
				if (this.paused) 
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
				if (this.paused) 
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
				if (this.paused) 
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
				if (this.paused) 
				{
					this.painter.setFrame(7274607);
				} 
				else 
				{
					this.painter.setFrame(6815848);
				}
			} 
			else if (this.paused) 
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
					this.bonusEnabled = !this.bonusEnabled;
					if (this.bonusEnabled) 
					{
						// Bonus stays on only if Display.vibrate accepts the request; it returns
						// false when the vibrator cannot be controlled.
						this.bonusEnabled = this.engine.display.vibrate(500);
					}
				} 
				else if (this.cursor == 2) 
				{
					this.canContinue = !this.canContinue;
				} 
				else if (this.cursor == 3) 
				{
					int index = difficulty;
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
					// The index wraps within 0..shortTable[10]-1. For example, with 5 entries, 4
					// plus right gives 5, which wraps to 0.
					if (index >= GameCanvas.shortTable[10]) 
					{
						index = 0;
					} 
					else if (index < 0) 
					{
						index = (byte) (GameCanvas.shortTable[10] - 1);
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
				// and 693 serve the two toggle states, and 694+difficulty serves the language
				// line.
				this.engine.copyScript(977, (this.musicEnabled ? 692 : 693));
				this.engine.copyScript(978, (this.bonusEnabled ? 692 : 693));
				this.engine.copyScript(979, (this.canContinue ? 692 : 693));
				this.engine.copyScript(980, 694 + difficulty);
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
			if (this.defenseKind == 0) 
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
				// Items 0..3 open sub-list defenseKind 1..4. Item 4 leaves to screen 8 when ready
				// and to screen 0 otherwise. Cursor and flags are reset so the new view starts at
				// the top and the key is not handled again.
				if ((this.engine.flags & 0x10) > 0 || (this.engine.flags & 0x20) > 0) 
				{
					if (this.cursor == 4) 
					{
						this.nextScreen = (byte) ((!this.ready) ? 0 : 8);
					} 
					else 
					{
						this.defenseKind = (byte) (this.cursor + 1);
					}
					this.cursor = 0;
					this.engine.flags = 0;
				} 
				else if ((this.engine.flags & 0x40) > 0) 
				{
					this.nextScreen = (byte) ((!this.ready) ? 0 : 8);
					this.cursor = 0;
					this.engine.flags = 0;
				}
			} 
			else 
			{
				if (this.defenseKind == 1) 
				{
					// cameraY becomes the number of entries beyond one page of columnCount. For
					// example, frame 20 gives 6 and copies 14 lines; frame 10 gives -4, copies 10
					// lines, and selects the single-page frame.
					this.cameraY = (byte) (this.getAnimationFrame((byte) 4) - columnCount);
					// The cursor is added to the first script index, so in this list it acts as a
					// scroll offset rather than a highlighted row.
					this.engine.copyScript(977, 379 + this.cursor, Math.min(this.cameraY + columnCount, columnCount));
					if (this.cameraY < 0) 
					{
						this.painter.setFrame(5046349);
					} 
					else if (this.cursor == 0) 
					{
						this.painter.setFrame(4849738);
					} 
					else if (this.cursor >= this.cameraY) 
					{
						this.painter.setFrame(4980812);
					} 
					else 
					{
						this.painter.setFrame(4915275);
					}
				} 
				else if (this.defenseKind == 2) 
				{
					this.cameraY = (byte) (this.getAnimationFrame((byte) 4) - columnCount);
					this.engine.copyScript(977, 338 + this.cursor, Math.min(this.cameraY + columnCount, columnCount));
					if (this.cameraY < 0) 
					{
						this.painter.setFrame(4522053);
					} 
					else if (this.cursor == 0) 
					{
						this.painter.setFrame(4325442);
					} 
					else if (this.cursor == this.cameraY) 
					{
						this.painter.setFrame(4456516);
					} 
					else 
					{
						this.painter.setFrame(4390979);
					}
				} 
				else if (this.defenseKind == 3) 
				{
					this.cameraY = (byte) (this.getAnimationFrame((byte) 4) - columnCount);
					this.engine.copyScript(977, 359 + this.cursor, Math.min(this.cameraY + columnCount, columnCount));
					if (this.cameraY < 0) 
					{
						this.painter.setFrame(4784201);
					} 
					else if (this.cursor == 0) 
					{
						this.painter.setFrame(4587590);
					} 
					else if (this.cursor == this.cameraY) 
					{
						this.painter.setFrame(4718664);
					} 
					else 
					{
						this.painter.setFrame(4653127);
					}
				} 
				else if (this.defenseKind == 4) 
				{
					this.cameraY = (byte) (this.getAnimationFrame((byte) 4) - columnCount);
					this.engine.copyScript(977, 462 + this.cursor, Math.min(this.cameraY + columnCount, columnCount));
					if (this.cameraY < 0) 
					{
						this.painter.setFrame(5636182);
					} 
					else if (this.cursor == 0) 
					{
						this.painter.setFrame(5439571);
					} 
					else if (this.cursor == this.cameraY) 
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
				for (int j = Math.min(this.cameraY + columnCount, columnCount); j < 24; ++j) 
				{
					this.engine.setScriptBytes(977 + j, this.emptyBuffer);
				}
				if ((this.engine.flags & 0x40) > 0 || (this.engine.flags & 0x80) > 0 || (this.engine.flags & 0x100) > 0) 
				{
					this.defenseKind = 0;
					this.engine.flags = 0;
					this.cursor = 0;
					// Leaving the list restores cameraY from shortTable[4], because the list code
					// overwrote it.
					this.cameraY = GameCanvas.shortTable[4];
				}
			}
		} 
		else if (this.subState == 5) 
		{
			this.cameraY = (short) (this.getAnimationFrame((byte) 5) - columnCount);
			this.fillRow(this.cursor);
			this.engine.setScriptBytes(976, this.textC);
			if (this.cursor == 0) 
			{
				this.painter.setFrame(0);
			} 
			else if (this.cursor >= this.cameraY) 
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
					// The caller saved its screen in prevSubState and its action in actionSlot;
					// this returns to them.
					this.nextAction = this.actionSlot;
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
					if (this.lastAttack == -1 || this.lastDefense == -1 || this.lastSpecial == -1)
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
					this.mode2 = 1;
				} 
				else if (this.cursor == 2) 
				{
					this.nextAction = 1;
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
					// finishTransition ends the frame here, skipping the back handling and the
					// flag reset below.
					this.finishTransition();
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
					this.nextAction = 1;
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
				this.nextAction = 1;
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
					this.nextAction = 1;
					this.nextScreen = 0;
					this.ready = false;
					this.boardController.clearMarkers();
				} 
				else if (this.cursor == 1) 
				{
					this.nextAction = this.actionSlot;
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
					this.mode2 = 0;
					this.side = (byte) 1;
					this.activeIndex = 0;
				} 
				else if (this.cursor == 1) 
				{
					this.nextScreen = 14;
					this.mode2 = 0;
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
			// Navigation can leave the cursor at cameraY, so it is clamped to 0..cameraY-1 before
			// it indexes buffer2 and moveAngles.
			if (this.cursor > this.cameraY - 1) 
			{
				this.cursor = (byte) (this.cameraY - 1);
			}
			if (this.cursor < 0) 
			{
				this.cursor = 0;
			}
			if ((this.engine.flags & 0x10) > 0) 
			{
				// colLimit is the unlock boundary for side 1. Entries below it open screen 15 to
				// choose aiLevel. The entry equal to it starts play at once with aiLevel taken
				// from moveAngles. Entries above it only reach the save below.
				if (this.colLimit > this.cursor) 
				{
					this.nextScreen = 15;
					// buffer2 holds 6 entries per side, so side 1 with cursor 2 reads index 8.
					this.cursorX = GameCanvas.buffer2[this.side * 6 + this.cursor];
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
				else if (this.cursor == this.colLimit) 
				{
					this.lastMode = 0;
					this.cursorPos = 0;
					// nextAction 3 with nextScreen -1 starts play; elapsedTime records the start
					// tick.
					this.nextAction = 3;
					this.nextScreen = -1;
					this.elapsedTime = FrameTimer.getTicks();
					this.cursorX = GameCanvas.buffer2[this.side * 6 + this.cursor];
					this.level = (byte) this.cursor;
					if (this.cursor == 5) 
					{
						this.boardController.advancedMode = true;
					} 
					else 
					{
						this.boardController.advancedMode = false;
					}
					this.aiLevel = GameCanvas.moveAngles[this.level];
				}
				// These three values are recorded on every select, even when the cursor is past
				// the limit. Screen 28 later resumes from them.
				this.lastDefense = this.side;
				this.lastAttack = this.level;
				this.lastSpecial = this.aiLevel;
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
			if (this.cursor > this.cameraY - 1) 
			{
				this.cursor = (byte) (this.cameraY - 1);
			}
			if (this.cursor < 0) 
			{
				this.cursor = 0;
			}
			if ((this.engine.flags & 0x10) > 0) 
			{
				// Same rule as screen 13, but cpuMode is the boundary for side 0.
				if (this.cpuMode > this.cursor) 
				{
					this.nextScreen = 15;
					this.cursorX = GameCanvas.buffer2[this.side * 6 + this.cursor];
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
				else if (this.cursor == this.cpuMode) 
				{
					this.lastMode = 0;
					this.cursorPos = 0;
					this.nextAction = 3;
					this.nextScreen = -1;
					this.elapsedTime = FrameTimer.getTicks();
					this.cursorX = GameCanvas.buffer2[this.side * 6 + this.cursor];
					this.level = (byte) this.cursor;
					if (this.cursor == 5) 
					{
						this.boardController.advancedMode = true;
					} 
					else 
					{
						this.boardController.advancedMode = false;
					}
					this.aiLevel = GameCanvas.moveAngles[this.level];
				}
				this.lastDefense = this.side;
				this.lastAttack = this.level;
				this.lastSpecial = this.aiLevel;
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
					this.nextAction = 3;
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
					this.lastSpecial = this.aiLevel;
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
				this.cursorX = (byte) this.cursor;
			}
			if (this.cursor == 0) 
			{
				this.painter.setFrame(10616994);
				// Entry 0 is the custom piece, so its script and the customPiece bytes are shown.
				this.engine.copyScript(1012, this.pieces[0].scriptId);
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
				this.engine.copyScript(1012, this.pieces[0].scriptId);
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
			this.clearSaveSlots();
			for (int j = 0; j < 5; ++j) 
			{
				int value = this.pieces[0].stats[j] + this.bonus[j];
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
			this.clearSaveSlots();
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
			if (this.cursor != this.cameraY - 1) 
			{
				if (GameLoader.hasBits(this.engine.flags, 4)) 
				{
					// A point moves between bonus and extraPoints, so the total is kept. A stat
					// never drops below 1 by this key and never rises above 11 by the other.
					if (this.pieces[0].stats[this.cursor] + this.bonus[this.cursor] > 1) 
					{
						--this.bonus[this.cursor];
						++this.extraPoints;
					}
				} 
				else if (GameLoader.hasBits(this.engine.flags, 8) && this.pieces[0].stats[this.cursor] + this.bonus[this.cursor] < 11 && this.extraPoints > 0) 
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
			else if (this.cursor == this.cameraY - 1) 
			{
				// On confirm, bonus is folded into the stats and cleared. Leftover points are kept
				// in coins, which send play to screen 20 instead of advanceTurn.
				for (int j = 0; j < 5; ++j) 
				{
					final Fighter pieces = this.pieces[0];
					final byte[] stats = pieces.stats;
					final int n = j;
					stats[n] += this.bonus[j];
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
					this.nextAction = 3;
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
				this.painter.setFrame(6488162);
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
						this.side = (byte) 1;
						++this.cpuMode;
					} 
					else 
					{
						this.side = 0;
						++this.colLimit;
					}
					if (this.colLimit > 6) 
					{
						this.colLimit = 6;
					}
					if (this.cpuMode > 6) 
					{
						this.cpuMode = 6;
					}
					// level -1 with lastAttack 0 and moveAngles[0] makes the next resume start at
					// level 0.
					this.level = -1;
					this.lastAttack = 0;
					this.lastDefense = this.side;
					this.lastSpecial = GameCanvas.moveAngles[0];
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
					// cpuMode for side 0, colLimit for side 1.
					if (this.side == 0 && this.cpuMode < this.level) 
					{
						this.cpuMode = this.level;
					} 
					else if (this.side == 1 && this.colLimit < this.level) 
					{
						this.colLimit = this.level;
					}
					this.nextScreen = 0;
					// The -1 markers stop screen 7 from offering a resume.
					this.lastAttack = -1;
					this.lastDefense = -1;
					this.lastSpecial = -1;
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
					this.level = this.lastAttack;
					this.side = this.lastDefense;
					this.mode2 = 0;
					this.activeIndex = 0;
					this.lastMode = 0;
					this.cursorPos = 0;
					this.nextAction = 3;
					this.nextScreen = -1;
					this.elapsedTime = FrameTimer.getTicks();
					this.cursorX = GameCanvas.buffer2[this.side * 6 + this.level];
					// Only level 5 runs the board in advanced mode, matching screens 13 and 14.
					if (this.level == 5) 
					{
						this.boardController.advancedMode = true;
					} 
					else 
					{
						this.boardController.advancedMode = false;
					}
					this.aiLevel = this.lastSpecial;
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
		// With active2 set, the back keys (0x40, 0x80, 0x100) move each screen to its parent. All
		// flags are then cleared so one press acts only once.
		if (this.active2) 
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
					this.finishTransition();
					return;
				} 
				else if (this.subState == 10) 
				{
					this.nextScreen = 6;
				} 
				else if (this.subState == 4) 
				{
					this.nextAction = this.actionSlot;
					this.nextScreen = this.prevSubState;
					this.cursor = 0;
				} 
				else if (this.subState == 11) 
				{
					// When not ready, the target depends on boardController.phase and on whether
					// the active piece is done. When ready, it always goes to screen 8.
					if (!this.ready) 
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
							if (!this.pieces[this.activeIndex].done) 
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
					this.nextAction = 1;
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
					if (this.mode2 == 0) 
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
					if (!this.ready) 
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
}
