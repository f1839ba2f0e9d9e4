package app;

import app.controllers.BattleController2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

final public class GameCanvas {

	public byte[] buffer;

	public static boolean[] flagTable;

	public static byte[] buffer2;

	public short baseOffset = 44;

	public selmetro.core.Engine engine;

	public BattleController2 actorControl;

	public static int activeCount = 0;

	public boolean paused = false;

	public boolean active = true;

	public boolean inGame;

	public boolean musicEnabled;

	public boolean ready;

	public boolean confirmed;

	public boolean canContinue;

	public static byte difficulty;

	public Fighter[] pieces;

	public Fighter selectedFighter;

	public byte queued;

	public Player[] musicPlayers;

	public byte side;

	public byte level;

	public byte cpuMode;

	public byte colLimit;

	public byte matchType;

	public byte coins;

	public byte[] customConfig;

	public byte[] customPiece;

	public boolean[] unlocked;

	public byte lastAttack;
	public byte lastDefense;
	public byte lastSpecial;

	public String[] names = null;

	public long[] highScores = null;

	public Fighter[] hitTargets;

	public int[] animFrames;

	public int currentTrack = -1;

	Player introPlayer;

	public int controlScheme = 0;

	public int colIndex = 1;

	public int hoverIndex;

	public int creditCount;

	public byte[] nameBuffer = new byte[12];

	public static byte lastCoins = 0;

	public boolean musicOverride = false;

	/**
	 * Draws one piece after re-centring its stored position. Types 6, 5 and 16 are drawn as
	 * stacked frames of the same piece through animateHits instead of through draw.
	 */
	public boolean drawFighter(byte index, Graphics g) {
		Fighter fighter = pieces[index];
		fighter.setPosition(centeredX(fighter.position[0]), centeredY(fighter.position[1]));
		if (fighter.type == 6) {
			hitTargets[0] = fighter;
			hitTargets[1] = fighter;
			hitTargets[2] = fighter;
			animFrames[0] = 22;
			animFrames[1] = 20;
			animFrames[2] = 17;
			animateHits(animFrames, hitTargets, 3, g);
		} else if (fighter.type == 5) {
			hitTargets[0] = fighter;
			hitTargets[1] = fighter;
			hitTargets[2] = fighter;
			animFrames[0] = 21;
			animFrames[1] = 19;
			animFrames[2] = 18;
			animateHits(animFrames, hitTargets, 3, g);
		} else if (fighter.type == 16) {
			hitTargets[0] = fighter;
			hitTargets[1] = fighter;
			animFrames[0] = 56;
			animFrames[1] = 55;
			animateHits(animFrames, hitTargets, 2, g);
		} else {
			// A partner of type 35, 13 or 11 is turned to match this piece's facing, but only
			// while the target exists and is enabled.
			if (fighter.target != null && fighter.target.enabled && (pieces[fighter.partnerIndex].type == 35 || pieces[fighter.partnerIndex].type == 13 || pieces[fighter.partnerIndex].type == 11)) {
				(pieces[fighter.partnerIndex]).setFacing(fighter.facing);
			}

			fighter.draw(g);

			if (fighter.hasTimer) {
				int timerValue = (int) fighter.timerValue;
				int roundValue = fighter.getRoundValue();
				int secondsLeft;
				short labelTempX;
				short labelTempY;
				fighter.addPoints(43L);
				// Whole seconds remaining. For example, durationMs 10000 with 3500 ms elapsed
				// gives 10 - 3 = 7 markers.
				secondsLeft = (int) (((int) (fighter.durationMs / 1000L)) - (System.currentTimeMillis() - fighter.startMs) / 1000L);
				labelTempX = (short) fighter.meter.current;
				labelTempY = (short) fighter.meter.display;
				if (fighter.showLabel) {
					fighter.setPosition(centeredX((short) (fighter.position[0] - 36 * fighter.facing)), centeredY((short) (fighter.position[1] + 47)));
				}
				// one marker frame per remaining second
				for (int iteration = 0; iteration < secondsLeft; iteration++) {
					fighter.setVisible(false);
					// The loop only runs when secondsLeft is at least 1, so the division never
					// sees zero. With 7 seconds left the step is 12/7 = 1. Above 12 seconds the
					// step becomes 0, so every marker shares one frame.
					fighter.setFrame((short) (byte) ((iteration * (12 / secondsLeft) + queued) % 14));
					fighter.draw(g);
				}
				// Uses the meter values that were captured before the markers were drawn.
				if (fighter.showLabel) {
					fighter.setPosition(centeredX(labelTempX), centeredY(labelTempY));
				}
				// Restores the timer value and frame that were read before the markers changed the
				// piece.
				fighter.addPoints((long) timerValue);
				fighter.setFrame((short) (byte) roundValue);
			}

		}

		return true;
	}

	/**
	 * count must not exceed the length of either array. activeCount is static, so every canvas
	 * shares it and each call advances it by one.
	 */
	public void animateHits(int[] values, Fighter[] fighters, int count, Graphics g) {
		if (values == null || fighters == null) {
			return;
		}
		for (int i1 = 0; i1 < count; i1++) {
			fighters[i1].addPoints((long) values[i1]);
			fighters[i1].setFrame((short) activeCount);
			fighters[i1].setVisible(false);
			fighters[i1].draw(g);
		}
		activeCount++;
		// The shared frame counter only wraps back to 0 once the first piece's meter is full and
		// over its maximum.
		if (fighters[0].meter.full && fighters[0].meter.value > fighters[0].meter.max) {
			activeCount = 0;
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
			// Only a started player is torn down. Any failure during teardown is ignored.
			if (null != introPlayer && Player.STARTED==introPlayer.getState()) {
				introPlayer.stop();
				introPlayer.deallocate();
				introPlayer.close();
				introPlayer = null;
			}
		} catch (Exception ex1) {
		}
	}

	public void playTrack(int i) {
		try {
			if (musicEnabled) {
				if (introPlayer == null) {
					// Only track 2 and track 0 have a resource. Any other value creates no player.
					if (i == 2) {
						introPlayer = Manager.createPlayer(getClass().getResourceAsStream("/bell.mid"), "audio/midi");
					} else if (i == 0) {
						introPlayer = Manager.createPlayer(getClass().getResourceAsStream("/titleTrack.mid"), "audio/midi");
					}
				} else {
					int state = introPlayer.getState();
					Player current = introPlayer;
					// A player that is already playing is left running and is not replaced.
					if (state != Player.STARTED) {
						introPlayer.stop();
						introPlayer.close();
						introPlayer = null;
						if (i == 2) {
							introPlayer = Manager.createPlayer(getClass().getResourceAsStream("/bell.mid"), "audio/midi");
						} else if (i == 0) {
							introPlayer = Manager.createPlayer(getClass().getResourceAsStream("/titleTrack.mid"), "audio/midi");
						}
					}
				}
			}
		} catch (Exception ex1) {
		}

		// Runs whether or not music is enabled. Any failure here, including when no player exists,
		// is absorbed by the catch.
		try {
			introPlayer.realize();
			introPlayer.start();
		} catch (Exception ex1) {
		}
	}

	public void resetGame2() {
		prepareNewGame();
		customConfig = new byte[12];
		pieces[0].buffer = new byte[12];
		selmetro.core.Engine engine = this.engine;
		selmetro.core.Engine engineA = this.engine;
		byte[] configBytes = engine.readBytes(975);
		// Throws if the read returns more than 12 bytes.
		System.arraycopy(configBytes, 0, customConfig, 0, configBytes.length);
		customPiece = new byte[12];
		selmetro.core.Engine engineB = this.engine;
		selmetro.core.Engine engineC = this.engine;
		byte[] pieceBytes = engineB.readBytes(313);
		System.arraycopy(pieceBytes, 0, customPiece, 0, pieceBytes.length);
		nameBuffer = new byte[12];
		System.arraycopy(customPiece, 0, nameBuffer, 0, customPiece.length);
		selectedFighter.buffer = new byte[12];
		System.arraycopy(customConfig, 0, selectedFighter.buffer, 0, customConfig.length);
		System.arraycopy(customConfig, 0, pieces[0].buffer, 0, customConfig.length);
		if (unlocked != null) {
			// Expects unlocked to hold at least 13 entries. The bytes at buffer2[6] and buffer2[0]
			// must be valid indexes into it.
			for (int i = 0; i < 13; i++) {
				unlocked[i] = false;
			}
			unlocked[0] = true;
			unlocked[buffer2[6]] = true;
			unlocked[buffer2[0]] = true;
		}
		lastCoins = coins = 0;
		side = 0;
		level = 0;
		cpuMode = 0;
		colLimit = 0;
		// When musicOverride is set, the current music choice is kept. Otherwise it follows
		// canContinue.
		if (!musicOverride) {
			musicEnabled = canContinue;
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
		lastAttack = -1;
		lastDefense = -1;
		lastSpecial = -1;
		controlScheme = 0;
		colIndex = 0;
		hoverIndex = 0;
		creditCount = 0;
		ready = true;
		confirmed = true;
	}

	public short getAnimationFrame(byte attackType) {
		if (attackType == 4) {
			if (matchType == 1) {
				if (difficulty == 0) {
					return 83;
				}
				if (difficulty == 1) {
					return 83;
				}
				if (difficulty == 2) {
					return 83;
				}
				if (difficulty == 3) {
					return 83;
				}
				if (difficulty == 4) {
					return 83;
				}
			}
			if (matchType == 2) {
				if (difficulty == 0) {
					return 21;
				}
				if (difficulty == 1) {
					return 21;
				}
				if (difficulty == 2) {
					return 21;
				}
				if (difficulty == 3) {
					return 21;
				}
				if (difficulty == 4) {
					return 21;
				}
			}
			if (matchType == 3) {
				if (difficulty == 0) {
					return 20;
				}
				if (difficulty == 1) {
					return 20;
				}
				if (difficulty == 2) {
					return 20;
				}
				if (difficulty == 3) {
					return 20;
				}
				if (difficulty == 4) {
					return 20;
				}
			}
			if (matchType == 4) {
				if (difficulty == 0) {
					return 20;
				}
				if (difficulty == 1) {
					return 21;
				}
				if (difficulty == 2) {
					return 19;
				}
				if (difficulty == 3) {
					return 21;
				}
				if (difficulty == 4) {
					return 20;
				}
			}
		} else if (attackType == 5) {
			if (difficulty == 0) {
				return 120;
			}
			if (difficulty == 1) {
				return 124;
			}
			if (difficulty == 2) {
				return 120;
			}
			if (difficulty == 3) {
				return 125;
			}
			if (difficulty == 4) {
				return 121;
			}
		}
		// Also returned for any other attack type, match type or difficulty outside 0..4.
		return 0;
	}

}
