/*
 * Runs one bout between two fighters in a ring as a stage machine: stage 0 plays an intro, stage 1
 * runs the fight, and stage 2 shows an end banner until the bout is marked done. Each frame,
 * update() advances the current stage and steers the camera, and paintFrame() draws the HUD and
 * the overlay for that stage. In the fight stage, stepFighter reads each fighter's keys and state
 * number, moves the fighter with collision and ring-boundary clamping, and starts moves, hits,
 * runs and grapples. While a grapple exchange is active (mode 0 lock-up, 1 pin, 2 submission),
 * updateMode drives it instead of per-fighter stepping, and endExchange hands control back.
 * Scratch fields such as actor and partner, the index fields and timestamps like exchangeStart are
 * shared and rewritten by many methods, so init must run before beginRound, and setLevel must run
 * before a pin for the kick-out window to be set.
 */
package app.controllers;

import app.Fighter;
import app.GameCanvas;
import app.Marker;
import app.Move;

import selmetro.core.FrameTimer;
import selmetro.core.GameLoader;

import selmetro.util.Sprite;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleController
{
	/**
	 * Static timestamp written by stepFighter when a fighter that is not CPU-controlled finishes a
	 * state-12 move with no lock-up winner pending.
	 */
	public static long lastHitTime = 0;

	/**
	 * Set by setPaused; while true, pauseStart holds the tick at which the pause began so that the
	 * timers can be shifted on resume.
	 */
	public boolean paused;
	public long pauseStart;
	/**
	 * Shared score meter: hit points and 50 per pin or submission start add to it, applyHit caps
	 * it at 1000, and updateFighting subtracts 1 per 1000 ticks with a floor of 0.
	 */
	public int energy;
	/**
	 * Static and shared by every instance: created in init, and used for stun and knockdown
	 * chances, pin kick-out rolls and marker placement.
	 */
	public static Random random;
	public byte pendingTarget;
	/**
	 * Selects the banner text and the end handling in setPhase: 0 and 1 come from a state-18
	 * winner (fighter index 0 or 1), 2 and 3 come from the countdown.
	 */
	public byte phase;
	/**
	 * Bout stage read by update and paintFrame: 0 intro, 1 fighting, 2 end banner.
	 */
	public byte state;
	/**
	 * Stamped by setPhase; checkPhaseTimeout marks the bout done 5000 ticks later.
	 */
	public long phaseStart;
	/**
	 * Start of the current exchange timing. The lock-up uses it for its 8000-tick limit, the pin
	 * restarts it for each kick-out window, and a resolved lock-up restamps it so state 9 gets its
	 * own 8000-tick window.
	 */
	public long exchangeStart;
	/**
	 * Failed kick-out count in a pin; reaching 3 makes finishPin award the pin to the pinner.
	 */
	public byte attempts;
	/**
	 * Length in ticks of each pin kick-out window, set only by setLevel.
	 */
	public long kickOutWindow;
	public byte spacing;
	public byte offset;
	/**
	 * Time the lock-up cursor entered its current zone; 3000 ticks in one zone forces a
	 * resolution.
	 */
	public long zoneStart;
	/**
	 * Set whenever the cursor enters a new lock-up zone and cleared by clearHolding; only while
	 * set does zoneStart count toward resolution.
	 */
	public boolean holding;
	/**
	 * Lock-up meter position, kept within 0..100 by wrapping in pushCursor.
	 */
	public short cursor;
	/**
	 * Screen anchors for the exchange overlays; paintExchange recomputes originX each frame, and
	 * the start and paint methods set baseY.
	 */
	public short originX;
	public short baseY;
	/**
	 * Lock-up zone widths in percent of the meter. A zone laid out as mid, left, mid, right adds
	 * up to 100 when the attributes are equal (15 + 35 + 15 + 35).
	 */
	public short rightWeight;
	public short midWeight;
	public short leftWeight;
	/**
	 * Current lock-up zone: -1 right after startLockUp, then 0..3 by cursor range. Zone 1 wins for
	 * fighter 0 and zone 3 wins for fighter 1.
	 */
	public byte zone;
	/**
	 * Left and right fighter of a lock-up, ordered by x in startLockUp; also used for camera
	 * anchoring and the exchange overlay position.
	 */
	public byte firstIndex;
	public byte secondIndex;
	/**
	 * Active exchange: -1 for none, 0 lock-up, 1 pin, 2 submission. updateFighting steps fighters
	 * only while it is -1.
	 */
	public byte mode;
	public byte pinnerIndex;
	public byte pinnedIndex;
	public byte attackerIndex;
	public byte victimIndex;
	/**
	 * Pin sub-step: a roll of 6 or more sets 1, a roll of exactly 5 sets 2, three attempts set 3.
	 * In 1 and 3 the counter is hidden and the pin ends once the pinned fighter's animation
	 * finishes.
	 */
	public byte subStep;
	/**
	 * Submission step: 0 waits for the opening animation, 1 idle, 2 squeezing, 3 escaping, 4
	 * victim close to the ring edge and ending.
	 */
	public byte step;
	/**
	 * Lock-up winner and loser indexes, -1 when none. States 12 and 13 check them to route
	 * fighters into the follow-up states 9 and 8 instead of back to 10.
	 */
	public byte hitterIndex;
	public byte targetIndex;
	/**
	 * Counted when the state-9 holder presses key 16. At 3 or more the hold is released, and a
	 * landed move in slot 8 turns the target and sets it to state 11.
	 */
	public byte fouls;
	/**
	 * Out-of-ring count: incremented every 3000 ticks by tickCountdown, and the bout ends at 10.
	 */
	public byte countdown;
	public byte level;
	public byte markerCount;
	private GameCanvas game;
	/**
	 * Exactly two slots, indexed 0 and 1; each Fighter's opponent field holds the other slot's
	 * index.
	 */
	public Fighter[] fighters;
	public boolean initialized;
	/**
	 * Set when an exchange must resolve on this frame; endExchange clears it, and paintLockUpMeter
	 * skips the meter while it is set.
	 */
	public boolean resolvePending;
	/**
	 * Scratch references reassigned at the start of most methods; their values are not meaningful
	 * between calls.
	 */
	public Fighter actor;
	public Fighter partner;
	public static Marker[] markers;
	public long lastTimerTick;
	public boolean showCountdown;
	/**
	 * When false, update skips steerCamera.
	 */
	public boolean active;
	/**
	 * Returned by update; set only by markFinished, 5000 ticks after setPhase.
	 */
	public boolean done;
	public long fightFrames;
	/**
	 * Enables weapon markers and item actions, allows pins outside the ring, and disables the
	 * out-of-ring countdown.
	 */
	public boolean advancedMode;
	public long lastSecond;
	public long endTime;
	long introStart= 0;
	/**
	 * Stamped by clearHolding when a lock-up ends; state 9 ignores input until 1000 ticks after
	 * it.
	 */
	public long lastActionTime= 0;
	/**
	 * HUD layout in pixels: paintHud and paintMeters recompute hudX from the screen centre;
	 * barMaxWidth is the full length of each side's bar.
	 */
	public int hudX= 3;
	public int hudY= 11;
	public int barHeight= 5;
	public int barWidth= 68;
	public int barGap= 1;
	public int barThickness= 5;
	public int barMaxWidth= barWidth;
	public byte reserved= 0;
	/**
	 * Counts paintCounter calls up to 14; reaching 14 sets readyToAct, so the pace of the pin
	 * count depends on painting.
	 */
	public int ticksInState= 0;
	/**
	 * Intro timing: text slides in over slideMs, holds, and slides out over slideMs, within
	 * introMs in total.
	 */
	public static long introMs= 2000;
	public static long slideMs= 250;
	/**
	 * Remaining vertical camera shift for a lock-up, drained 3 per frame by steerCamera.
	 */
	public short meterOffset= 0;
	public boolean readyToAct= false;
	public boolean wasSqueezing;
	/**
	 * Blink phase 0..3 advanced by each HUD paint; values 2 and 3 show one image and 0 and 1 the
	 * other.
	 */
	byte animFrame= 0;

	/**
	 * Leaves the instance unusable until init supplies the canvas and the fighter array. Nulling
	 * the static random and markers here affects every instance.
	 */
	public BattleController()
	{
		this.game = null;
		this.random = null;
		this.fighters= null;
		this.mode= -1;
		this.hitterIndex= -1;
		this.targetIndex= -1;
		this.resolvePending= false;
		this.initialized= false;
		this.pendingTarget = -1;
		this.markers= null;
		this.paused= false;
		this.pauseStart= 0;
	}

	/**
	 * Orders the pair by x (a tie puts a left-facing first fighter on the right). It then drops
	 * both speeds to 1 and steps them apart through moveFighter and the boundary clamp until they
	 * are 38 units apart, stopping after 50 passes if clamping blocks them. The original speeds
	 * are restored afterwards.
	 */
	public void separateFighters(Fighter one, Fighter two)
	{
		Fighter left;
		Fighter right;
		if(one.position[0] < two.position[0])
		{
			left= one;
			right= two;
		} else
		if(one.position[0] > two.position[0])
		{
			left= two;
			right= one;
		} else
		if(one.facing == -1)
		{
			left= two;
			right= one;
		} else
		{
			left= one;
			right= two;
		}
		byte leftSpeed= left.speed;
		byte rightSpeed= right.speed;
		left.speed= 1;
		right.speed= 1;
		// push both apart one unit at a time until they stand 38 units apart
		for(byte tries= 0; right.position[0] - left.position[0] < 38L && tries < 50; tries++)
		{
			moveFighter(left, right, 4);
			moveFighter(right, left, 8);
			// tickFighter works by slot index, so this clamps fighters 0 and 1 rather than the
			// parameters.
			tickFighter((byte)0);
			tickFighter((byte)1);
		}

		left.speed= leftSpeed;
		right.speed= rightSpeed;
	}

	/**
	 * Hook called when a knocked-down fighter starts rising (state 17) and when a state-9 hold
	 * times out; its body is empty, so those calls change nothing.
	 */
	public void onFighterPair(Fighter one, Fighter two)
	{
	}

	/**
	 * Left x edge at depth y for area 0 (in-ring walking limit), 1 (ring footprint that outside
	 * fighters are pushed off) or 2 (outer floor limit); other areas give 0. Integer division
	 * truncates toward zero. For area 0, y=-10 gives -74 and y=50 gives -1560/70 = -22, so -96:
	 * the ring widens as y grows.
	 */
	public static short leftBound(short y, byte area)
	{
		if(area == 0)
		  return (short)(26 * (-10 - y) / 70 + -74);
		if(area == 1)
		  return (short)-(20 * y / 87 - -107);
		if(area == 2)
		  return (short)(-188 - 45 * (25 - y) / -127);
		else
		  return 0;
	}

	/**
	 * Right-edge counterpart of leftBound. Areas 0 and 1 mirror it exactly, while area 2 uses
	 * slope 60 instead of 45, so at y=152 the outer floor spans -233 to 248.
	 */
	public static short rightBound(short y, byte area)
	{
		if(area == 0)
		  return (short)(-(26 * (-10 - y) / 70) + 74);
		if(area == 1)
		  return (short)(20 * y / 87 + 107);
		if(area == 2)
		  return (short)(188 + 60 * (25 - y) / -127);
		else
		  return 0;
	}

	/**
	 * Clamps fighter index's position to where it may stand. In the ring, a knocked-down fighter
	 * is boxed to x ±87 and y -10..50, and a standing one to the area-0 trapezoid. Outside the
	 * ring, the fighter is kept within the area-2 edges and y 25..152, then pushed off the ring
	 * footprint to the nearest side.
	 */
	public void updateFighter(byte index)
	{
		actor= fighters[index];
		short x= actor.position[0];
		short y= actor.position[1];
		if(actor.inRing)
		{
			if(actor.knockedDown)
			{
				if(x < -87)
				  actor.setX((short)-87);
				if(x > 87)
				  actor.setX((short)87);
				if(y > 50)
				{
				  actor.setY((short)50);
				} else
				if(y < -10)
				  actor.setY((short)-10);
			} else
			{
				// The x limits use y as read before the y clamp below, so the slanted edge is
				// taken at the unclamped depth.
				if(x < leftBound(y, (byte)0))
				  actor.setX(leftBound(y, (byte)0));
				else
				if(x > rightBound(y, (byte)0))
				  actor.setX(rightBound(y, (byte)0));
				if(y > 50)
				{
				  actor.setY((short)50);
				} else
				if(y < -10)
				  actor.setY((short)-10);
			}
		} else
		{
			if(x > rightBound(y, (byte)2))
			  actor.setX(rightBound(y, (byte)2));
			else
			if(x < leftBound(y, (byte)2))
			  actor.setX(leftBound(y, (byte)2));
			if(y < 25)
			  actor.setY((short)25);
			else
			if(y > 152)
			  actor.setY((short)152);
			// outside the ring but overlapping the ring area: push to the nearest edge
			if(y < 92 && y > 5 && x > leftBound(y, (byte)1) && x < rightBound(y, (byte)1))
			{
				short ringLeft= leftBound(y, (byte)1);
				short ringRight= rightBound(y, (byte)1);
				short toLeft= (short)Math.abs(x - ringLeft);
				short toRight= (short)Math.abs(ringRight - x);
				short toTop= (short)Math.abs(y - 5);
				short toBottom= (short)Math.abs(92 - y);
				// toTop is not part of the minimum, so the top branch runs only when it ties with
				// another distance.
				short nearest= (short)Math.min(toBottom, (short)Math.min(toLeft, toRight));
				int stepX= actor.speed;
				// Sideways steps along the footprint use half the speed, at least 1, matching the
				// vertical step in moveFighter.
				int stepY= stepX / 2;
				if(stepY <= 0)
				  stepY= 1;
				boolean slide= false;
				boolean vertical= false;
				if(toLeft == nearest)
				{
					actor.setX(ringLeft);
					if(GameLoader.isDown(actor.keys, 8))
					{
						if(actor.position[1] < 0)
						  stepY= -stepY;
						slide = true;
					}
				} else
				if(toRight == nearest)
				{
					actor.setX(ringRight);
					if(GameLoader.isDown(actor.keys, 4))
					{
						if(actor.position[1] < 0)
						  stepY= -stepY;
						slide = true;
					}
				} else
				if(toTop == nearest)
				{
					actor.setY((short)5);
				} else
				if(toBottom == nearest)
				{
					actor.setY((short)92);
					if(GameLoader.isDown(actor.keys, 1))
					{
						if(actor.position[0] < 0)
						  stepX= -stepX;
						slide = true;
					}
					vertical = true;
				}
				// Holding the direction that pushes into a side makes the fighter slide along it
				// instead of sticking. On the slanted left and right sides, x is re-snapped to the
				// edge at the new y because that edge depends on depth.
				if(slide)
				{
					if(vertical)
					{
					  actor.moveX((short)stepX);
					} else
					{
					  actor.moveY((short)stepY);
					  if(toLeft == nearest)
						actor.setX(leftBound(actor.position[1], (byte)1));
					  else
					  if(toRight == nearest)
						actor.setX(rightBound(actor.position[1], (byte)1));
					}
				}
			}
		}
	}

	/**
	 * Returns whether two fighters' horizontal spans overlap; only kind 0 is handled, and every
	 * other kind gives false. Both fighters must be on the same side of the ropes. Spans come from
	 * getEdgeX and getWidth oriented by facing, or a fixed ±10 around the position for a fighter
	 * in state 1. A screen-y gap over 6 cancels the hit: left span 0..30 and right span 25..55
	 * overlap at 30, but not if their centred y differ by 7.
	 */
	public boolean inRange(byte index, byte otherIndex, byte kind)
	{
		boolean inReach= false;
		if(kind == 0)
		{
			actor= fighters[index];
			partner= fighters[otherIndex];
			if(actor.inRing && partner.inRing || !actor.inRing && !partner.inRing)
			{
				Fighter left;
				Fighter right;
				if(actor.position[0] > partner.position[0])
				{
					left= partner;
					right= actor;
				} else
				{
					left= actor;
					right= partner;
				}
				int leftScreenY= game.centeredY(left.position[1]);
				int rightScreenY= game.centeredY(right.position[1]);
				int leftFront;
				int leftBack;
				if(left.facing == 1)
				{
					leftFront= left.getEdgeX();
					leftBack= leftFront - left.getWidth();
				} else
				{
					leftBack= left.getEdgeX();
					leftFront= leftBack + left.getWidth();
				}
				int rightEnd;
				int rightStart;
				if(right.facing == -1)
				{
					rightStart= right.getEdgeX();
					rightEnd= rightStart + right.getWidth();
				} else
				{
					rightEnd= right.getEdgeX();
					rightStart= rightEnd - right.getWidth();
				}
				if(left.state == 1)
				{
					leftFront= left.position[0] + 10 * left.facing;
					leftBack= left.position[0] - 10 * left.facing;
				}
				if(right.state == 1)
				{
					rightEnd= right.position[0] + 10 * left.facing;
					rightStart= right.position[0] - 10 * left.facing;
				}
				if(leftFront > rightStart && leftFront < rightEnd)
				  inReach = true;
				else
				if(leftBack > rightStart && leftBack < rightEnd)
				  inReach = true;
				else
				if(leftBack < rightStart && leftFront > rightEnd)
				  inReach = true;
				if(Math.abs(leftScreenY - rightScreenY) > 6)
				  inReach = false;
			}
		}
		return inReach;
	}

	/**
	 * Buckets a distance into bands by squared length. Each kind sets dx and dy: 0 the other
	 * fighter (dy is 0 if the depths are within 6, else 1000), 1 a marker, 2..5 the in-ring left,
	 * right, near and far limits, 6 and 7 the outer floor edges, 8 and 9 the footprint edges ahead
	 * of an outside fighter. Cases that do not apply keep 1000 and land in band 4. Example:
	 * fighters 35 apart at equal depth give 1225, which is band 1.
	 */
	public byte distanceBand(byte index, byte otherIndex, byte kind)
	{
		int dx = 1000;
		int dy = 1000;
		Fighter self= fighters[index];
		if(kind == 0)
		{
			Fighter other= fighters[otherIndex];
			Fighter left= self.position[0] < other.position[0] ? self : other;
			Fighter right= left != self ? self : other;
			if(left.inRing == right.inRing)
			{
				dx = left.position[0] - right.position[0];
				dy = (Math.abs(left.position[1] - right.position[1]) <= 6) ? 0 : 1000;
			}
		} else if(kind == 2)
		{
			if(self.inRing)
			{
				dx = self.position[0] - leftBound(self.position[1], (byte)0);
				dy = 0;
			}
		} else if(kind == 3)
		{
			if(self.inRing)
			{
				dx = rightBound(self.position[1], (byte)0) - self.position[0];
				dy = 0;
			}
		} else if(kind == 4)
		{
			if(self.inRing)
			{
				dx = self.position[1] - (-10);
				dy = 0;
			}
		} else if(kind == 5)
		{
			if(self.inRing)
			{
				dx = 50 - self.position[1];
				dy = 0;
			}
		} else if(kind == 1)
		{
			if(otherIndex < 4)
			{
				Marker marker= markers[otherIndex];
				if(marker != null && self.inRing == marker.inRing)
				{
					if(self.position[0] < marker.position[0])
					  dx = self.position[0] - marker.position[0];
					else
					  dx = marker.position[0] - self.position[0];
					dy = Math.abs(self.position[1] - marker.position[1]);
				}
			}
		} else if(kind == 6)
		{
			dy = 0;
			dx = self.position[0] - leftBound(self.position[1], (byte)2);
		} else if(kind == 7)
		{
			dy = 0;
			dx = rightBound(self.position[1], (byte)2) - self.position[0];
		} else if(kind == 8)
		{
			if(self.position[1] > 92)
			  dx = 1000;
			else
			  dx = leftBound(self.position[1], (byte)1) - self.position[0];
			dy = 0;
		} else if(kind == 9)
		{
			if(self.position[1] > 92)
			  dx = 1000;
			else
			  dx = self.position[0] - rightBound(self.position[1], (byte)1);
			dy = 0;
		}
		// dx may be negative in several kinds; squaring removes the sign.
		int squared = dx * dx + dy * dy;
		// Thresholds are 100, 70, 40 and 10 units: 4 for 100 or more, 3 for 70..99, 2 for 40..69,
		// 1 for 10..39, 0 below 10.
		if(squared >= 10000)
		  return 4;
		if(squared >= 4900)
		  return 3;
		if(squared >= 1600)
		  return 2;
		return squared < 100 ? 0 : (byte)1;
	}

	/**
	 * Grabbed fighters skip clamping, so the position their holder sets is kept.
	 */
	public void tickFighter(byte index)
	{
		if(fighters[index].grabbed)
		  return;
		updateFighter(index);
	}

	/**
	 * For a fighter in state 12 or 27, a hit counts only on the move's strike frames and never on
	 * a grabbed or cornered target; otherwise only the span test in inRange decides.
	 */
	public boolean canAttack(byte index, byte otherIndex, byte kind)
	{
		if(kind == 0)
		{
			Fighter self= fighters[index];
			if(fighters[index].state == 12 || fighters[index].state == 27)
			{
				int frame= self.getAnimator().getFrame();
				Move move= self.currentMoveData;
				if(frame < move.firstStrikeFrame || frame > move.lastStrikeFrame)
				  return false;
				// A target that is held or on the turnbuckle cannot be struck.
				if(fighters[otherIndex].grabbed || fighters[otherIndex].onCorner)
				  return false;
			}
		}
		return inRange(index, otherIndex, kind);
	}

	public byte getDistanceBand(byte index, byte otherIndex, byte kind)
	{
		return distanceBand(index, otherIndex, kind);
	}

	/**
	 * Drops the canvas and fighter references; methods that read fighters cannot run again until
	 * init rebuilds the array.
	 */
	public void release()
	{
		game= null;
		fighters[0]= null;
		fighters[1]= null;
		fighters= null;
	}

	/**
	 * Enters a lock-up, with both fighters looping in state 7. If both stand at the same x,
	 * fighter one is nudged by its speed (toward the centre in the ring, away from it outside) so
	 * the pair can be ordered into firstIndex and secondIndex; if they still tie, those keep their
	 * earlier values.
	 */
	public void startLockUp(byte one, byte two)
	{
		holding= false;
		zone= -1;
		fighters[one].setState(7);
		fighters[two].setState(7);
		fighters[one].resetAction();
		fighters[two].resetAction();
		if(fighters[one].position[0] == fighters[two].position[0])
		if(fighters[one].position[0] > 0)
		{
		if(fighters[one].inRing)
		  fighters[one].moveX((short)-fighters[one].speed);
		else
		  fighters[one].moveX(fighters[one].speed);
		} else
		if(fighters[one].inRing)
		  fighters[one].moveX(fighters[one].speed);
		else
		  fighters[one].moveX((short)-fighters[one].speed);
		if(fighters[one].position[0] < fighters[two].position[0])
		{
			firstIndex= one;
			secondIndex= two;
		} else
		if(fighters[one].position[0] > fighters[two].position[0])
		{
			firstIndex= two;
			secondIndex= one;
		}
		actor= fighters[firstIndex];
		partner= fighters[secondIndex];
		// Fighters lower on screen than y 92 get the meter drawn 40 pixels above the head instead
		// of 20, together with the upward camera offset set below.
		if(actor.position[1] > 92)
		  baseY= (short)(game.centeredY(actor.position[1]) - actor.getHeight() - 40);
		else
		  baseY= (short)(game.centeredY(actor.position[1]) - actor.getHeight() - 20);
		// Fighter 0's zone grows by 2 per point of attribute-1 advantage. For a difference of 5,
		// left is 45 and right is 25, and with mid at 15 the layout 15+45+15+25 fills exactly 100.
		leftWeight= (short)(35 + 2 * (fighters[0].getAttribute(1) - fighters[1].getAttribute(1)));
		rightWeight= (short)(35 + 2 * (fighters[1].getAttribute(1) - fighters[0].getAttribute(1)));
		midWeight= 15;
		// Starts the cursor in the middle of fighter 0's zone: 15 + (45 >> 1) = 37 in the example
		// above, or 32 with equal weights.
		cursor= (short)(midWeight + (leftWeight >> 1));
		actor.setGripLevel((byte)1);
		partner.setGripLevel((byte)1);
		fouls= 0;
		fighters[one].setLooping(true);
		fighters[two].setLooping(true);
		if(fighters[firstIndex].position[0] < fighters[secondIndex].position[0])
		{
		  fighters[firstIndex].setFacing((byte)1);
		  fighters[secondIndex].setFacing((byte)-1);
		} else
		{
		  fighters[firstIndex].setFacing((byte)-1);
		  fighters[secondIndex].setFacing((byte)1);
		}
		if(actor.position[1] > 92)
		  meterOffset= -5;
		else
		  meterOffset= 10;
		fighters[one].knockedDown= false;
		fighters[two].knockedDown= false;
	}

	/**
	 * Starts exchange newMode. Stuns are cleared and carried items dropped first, and hitter and
	 * target are reset so that callers wanting an immediate winner set them after this returns.
	 * exchangeStart is stamped after the mode-specific setup.
	 */
	public void beginExchange(byte newMode, byte one, byte two)
	{
		GameCanvas.feedbackState= 0;
		mode= newMode;
		hitterIndex= -1;
		targetIndex= -1;
		fighters[one].stunned= false;
		fighters[two].stunned= false;
		if(fighters[one].carrying)
		  fighters[one].dropItem();
		if(fighters[two].carrying)
		  fighters[two].dropItem();
		if(mode == 0)
		  startLockUp(one, two);
		else
		if(mode == 1)
		  startPin(one, two);
		else
		if(mode == 2)
		  startSubmission(one, two);
		exchangeStart= FrameTimer.getTicks();
	}

	/**
	 * Puts the attacker on top of the target at the same coordinates, with the same slot numbers
	 * stepFighter uses for the lower and higher fighter. ticksInState starts at 14 so the first
	 * paintCounter call makes the pin ready; the pin also adds 50 score and energy and lifts the
	 * camera by 25.
	 */
	public void startPin(byte attacker, byte target)
	{
		readyToAct= true;
		pinnerIndex= attacker;
		pinnedIndex= target;
		actor= fighters[pinnerIndex];
		partner= fighters[pinnedIndex];
		attempts= 0;
		actor.setFacing(partner.facing);
		actor.slot= 3;
		partner.slot= 2;
		actor.setPosition(partner.position[0], partner.position[1], partner.position[2]);
		baseY= game.centeredY((short)((partner.position[1] + partner.getHeight()) + 10));
		subStep= 0;
		actor.setLooping(false);
		partner.setLooping(false);
		actor.setState(10);
		partner.setState(10);
		actor.addScore(50);
		energy+= 50;
		ticksInState= 14;
		game.cameraOffsetY-= 25;
	}

	/**
	 * Ends the fight stage: switches to banner stage 2 and stamps phaseStart, from which
	 * checkPhaseTimeout counts 5000 ticks. Phase 3 also closes any exchange and puts both fighters
	 * into the looping animation 26.
	 */
	public void setPhase(byte newPhase)
	{
		state= 2;
		phase= newPhase;
		if(phase == 2)
		{
		  fighters[0].setState(10);
		  fighters[1].setState(10);
		}
		if(phase == 3)
		{
			endExchange();
			fighters[0].setLooping(true);
			fighters[0].setEnded(true);
			fighters[0].setState(10);
			fighters[0].playAnimation(26L);
			fighters[1].setLooping(true);
			fighters[1].setEnded(true);
			fighters[1].setState(10);
			fighters[1].playAnimation(26L);
		}
		if(fighters[0].carrying)
		  fighters[0].dropItem();
		if(fighters[1].carrying)
		  fighters[1].dropItem();
		endTime= phaseStart= FrameTimer.getTicks();
	}

	/**
	 * Returns to the intro stage with the intro clock restarted and all markers cleared.
	 */
	public void resetTimers()
	{
		state= 0;
		lastSecond= FrameTimer.getTicks();
		introStart= FrameTimer.getTicks();
		clearMarkers();
		if(advancedMode);
	}

	/**
	 * Starts a submission with the attacker on the victim's spot and grip levels 2 and 0.
	 */
	public void startSubmission(byte attacker, byte victim)
	{
		attackerIndex= attacker;
		victimIndex= victim;
		actor= fighters[attackerIndex];
		partner= fighters[victimIndex];
		partner.stunned= false;
		actor.stunned= false;
		actor.slot= 3;
		partner.slot= 2;
		actor.setX(partner.position[0]);
		actor.setY(partner.position[1]);
		step= 0;
		actor.setGripLevel((byte)2);
		partner.setGripLevel((byte)0);
		byte stamina= partner.getHealthPercent();
		// A victim below full health loses half its missing percentage from grip power: health 60%
		// gives a 20% reduction, so a grip of 500 becomes 400.
		if(stamina < 100)
		{
			// a tired victim starts with less grip
			int reduction= (100 - stamina) / 2;
			long reduced= partner.gripPower * (100 - reduction) / 100;
			partner.gripPower= (int)reduced;
		}
		actor.setLooping(false);
		partner.setLooping(false);
		actor.animFlags= 1;
		partner.animFlags= 1;
		energy += 50;
		// The victim ends knocked down and facing the attacker's direction; knockedDown is cleared
		// only around setFacing, the same pattern used around turnAround elsewhere.
		partner.knockedDown= false;
		partner.setFacing(actor.facing);
		partner.knockedDown= true;
	}

	/**
	 * The lastActionTime stamp is what delays state 9's input by 1000 ticks after a lock-up.
	 */
	public void clearHolding()
	{
		holding= false;
		lastActionTime= FrameTimer.getTicks();
	}

	/**
	 * Runs the finish for the active mode, then sets mode to -1 so that updateFighting resumes
	 * stepping the fighters on the next frame.
	 */
	public void endExchange()
	{
		GameCanvas.feedbackState= 0;
		resolvePending= false;
		if(mode == 0)
		  clearHolding();
		else
		if(mode == 1)
		  finishPin();
		else
		if(mode == 2)
		  finishSubmission();
		mode= -1;
	}

	/**
	 * Moves the lock-up cursor by the fighter's attribute 0: key 4 lowers it, key 8 raises it,
	 * wrapping across 0..100. For example, 2 minus 5 gives 97. Both fighters push every frame, so
	 * equal attributes pressing opposite ways cancel. An exhausted fighter only plays its idle
	 * animation.
	 */
	public void pushCursor(byte index)
	{
		actor= fighters[index];
		if(!actor.exhausted)
		{
			if(GameLoader.isDown(actor.keys, 4))
			{
				cursor -= 1 * actor.getAttribute(0);
				if(cursor < 0)
				  cursor += 100;
				actor.playAnimation(12L);
			} else
			if(GameLoader.isDown(actor.keys, 8))
			{
				cursor += 1 * actor.getAttribute(0);
				if(cursor > 100)
				  cursor -= 100;
				actor.playAnimation(9L);
			} else
			{
				actor.playAnimation(15L);
			}
		} else
		{
			actor.playAnimation(15L);
		}
	}

	/**
	 * Sets up a new bout between one and two in slots 0 and 1. It resets the bout state and
	 * timers, sets starting facing and positions on either side of x 0 at half their height, and
	 * loads the HUD if needed. Requires init first, since it writes into fighters and reads game.
	 */
	public void beginRound(Fighter one, Fighter two)
	{
		showCountdown= false;
		done= false;
		fightFrames= 0L;
		energy= 0;
		resetTimers();
		one.reset();
		two.reset();
		fighters[0]= one;
		fighters[1]= two;
		// Only fighter 0's five cooldowns are preset to 1000.
		for(int i = 0; i < 5; i++)
		  fighters[0].cooldowns[i]= 1000;
		one.setFacing((byte)1);
		two.setFacing((byte)-1);
		one.opponent= 1;
		two.opponent= 0;
		one.setState(10);
		two.setState(10);
		one.setX((short)(-one.getWidth()));
		one.setY((short)(one.getHeight() >> 1));
		two.setX(two.getWidth());
		two.setY((short)(two.getHeight() >> 1));
		byte oneDefence= one.getAttribute(1);
		byte twoDefence= two.getAttribute(1);
		byte difference= (byte)Math.abs(oneDefence - twoDefence);
		if(oneDefence > twoDefence)
		{
		  offset += difference * 2;
		  spacing -= difference;
		} else
		if(oneDefence < twoDefence)
		{
		  offset -= difference * 2;
		  spacing += difference;
		}
		offset= 35;
		spacing= 35;
		if(game.hudAnim == null)
		  game.loadHud();
		mode= -1;
		clearMarkers();
	}

	/**
	 * Drops any carried items before discarding markers, then nulls the first markerCount entries;
	 * the array itself is kept.
	 */
	public void clearMarkers()
	{
		if(fighters != null)
		{
			if(fighters[0] != null && fighters[0].carriedItem != null)
			{
			  fighters[0].dropItem();
			  fighters[0].carriedItem= null;
			}
			if(fighters[1] != null && fighters[1].carriedItem != null)
			{
			  fighters[1].dropItem();
			  fighters[1].carriedItem= null;
			}
		}
		if(markers != null)
		{
			for(int i = 0; i < markerCount; i++)
			  markers[i]= null;
		}
	}

	/**
	 * Gives null for any index outside 0..1.
	 */
	public Fighter getFighter(byte index)
	{
		if(index < 2 && index >= 0)
		  return fighters[index];
		return null;
	}

	/**
	 * Must precede beginRound: it stores the canvas, allocates the empty two-slot fighter array
	 * and creates the shared random generator.
	 */
	public void init(GameCanvas game)
	{
		this.game= game;
		fighters= new Fighter[2];
		fighters[0]= null;
		fighters[1]= null;
		random= new Random();
		active= true;
		initialized= true;
	}

	/**
	 * Draws the HUD first so that the stage overlays appear on top; the countdown and exchange
	 * overlays are drawn only in the fight stage.
	 */
	public void paintFrame(Graphics g)
	{
		paintHud(g);
		if(state == 0)
		  paintIntro(g);
		else
		if(state == 2)
		  paintBanner(g);
		else
		if(state == 1)
		{
			if(showCountdown)
			  paintTimer(g);
			if(mode != -1)
			  paintExchange(g);
		}
	}

	/**
	 * Turns the pair toward each other; on equal x, one faces right (+1).
	 */
	public void faceEachOther(Fighter one, Fighter two)
	{
		if(one.position[0] <= two.position[0])
		{
		  one.setFacing((byte)1);
		  two.setFacing((byte)-1);
		} else
		{
		  one.setFacing((byte)-1);
		  two.setFacing((byte)1);
		}
	}

	/**
	 * Draws the lock-up overlay unless a resolution is pending; the clip is reset to the full
	 * screen in both cases.
	 */
	public void paintLockUpMeter(Graphics g)
	{
		actor= fighters[0];
		partner= fighters[1];
		if(!resolvePending)
		{
			game.hudAnim.setVisible(true);
			game.hudAnim.setFrame(2);
			int frameWidth= game.hudAnim.getFrameWidth(game.hudAnim.currentFrame);
			int frameHeight= game.hudAnim.getFrameHeight(game.hudAnim.currentFrame);
			game.hudAnim.setPosition(originX, baseY);
			game.hudAnim.paint(g);
			// remaining exchange time, shrinking over 8 seconds
			byte timeWidth= (byte)((8000L - (FrameTimer.getTicks() - exchangeStart)) * 100L / 8000L * (frameWidth - 6) / 100L);
			g.setColor(0xffffff);
			g.fillRect(originX + 3, baseY + 3, timeWidth, frameHeight - 6);
			int meterY= baseY + frameHeight;
			game.hudAnim.setFrame(0);
			game.hudAnim.setPosition(originX, meterY);
			int meterFrameWidth= game.hudAnim.getFrameWidth(game.hudAnim.currentFrame);
			int meterFrameHeight= game.hudAnim.getFrameHeight(game.hudAnim.currentFrame);
			int border= 2;
			short meterWidth= (short)(meterFrameWidth - 2 * border);
			// Clipping to the meter window lets the repeated zone strip below scroll past it.
			g.clipRect(originX + border, meterY + 2, meterWidth, meterFrameHeight - 4);
			// The strip offset follows the cursor, so the band of the cursor's zone sits
			// mid-window. With a 100-pixel window, weights 15/45/25 and cursor 37, start is 13 and
			// pos is 20, and the second green band covers x 35..80 from originX.
			short start= (short)(meterWidth * (50 - cursor) / 100);
			short pos= (short)(start + midWeight * meterWidth / 200);
			// Drawing three cycles of the 100% layout, starting one window width to the left,
			// covers the window for any cursor offset.
			for(int repeat= 0; repeat < 3; repeat++)
			{
				short width= (short)(meterWidth * midWeight / 100);
				g.setColor(0xffff00);
				g.fillRect((originX + pos) - meterWidth, meterY + 3, width, meterFrameHeight - 4);
				pos= (short)(pos + width);
				width= (short)(meterWidth * leftWeight / 100);
				g.setColor(65280);
				g.fillRect((originX + pos) - meterWidth, meterY + 3, width, meterFrameHeight - 4);
				pos= (short)(pos + width);
				width= (short)(meterWidth * midWeight / 100);
				g.setColor(0xffff00);
				g.fillRect((originX + pos) - meterWidth, meterY + 3, width, meterFrameHeight - 4);
				pos= (short)(pos + width);
				width= (short)(meterWidth * rightWeight / 100);
				g.setColor(0xff0000);
				g.fillRect((originX + pos) - meterWidth, meterY + 3, width, meterFrameHeight - 4);
				pos= (short)(pos + width);
			}

			game.hudAnim.paint(g);
		}
		g.setClip(0, 0, game.screenWidth, game.screenHeight);
	}

	/**
	 * Draws the health and special bars by clipping one HUD image. It is skipped during a
	 * submission, when paintMeters draws grip bars in the same place.
	 */
	public void paintHud(Graphics g)
	{
		Fighter first= fighters[0];
		Fighter second= fighters[1];
		if(mode != 2)
		{
			Image frame = game.images[0];
			Image flash = game.images[1];

			byte gap = (byte)(frame.getWidth() - (short)(2 * barMaxWidth) - 2);
			hudX = game.engine.centerX - (frame.getWidth() >> 1);
			// Health bars grow outward from the centre gap: 50 of 100 health with a bar width of
			// 68 gives 34 pixels, starting at hudX + 1 + 68 - 34.
			byte leftHealth = (byte)((barWidth * first.health) / first.maxHealth);
			int clipWidth = gap + leftHealth + (byte)((barWidth * second.health) / second.maxHealth);
			Image img = game.images[0];
			g.setClip(hudX + 1 + barMaxWidth - leftHealth, hudY, clipWidth, barHeight);
			g.drawImage(img, hudX, hudY, Graphics.TOP | Graphics.LEFT);
			int imgWidth = img.getWidth();
			// Special bars scale 0..250 to the bar length plus a fixed 20 pixels: a special of 125
			// gives 34 + 20 = 54.
			int leftSpecial = (first.special * (barMaxWidth)) / 250;
			leftSpecial += 20;
			int rightSpecial = (second.special * (barMaxWidth)) / 250;
			rightSpecial += 20;
			animFrame++;
			animFrame %= 4;
			g.setClip((hudX + 1) + (barMaxWidth - leftSpecial), hudY + barHeight + barGap, leftSpecial, barThickness);
			// a full special bar blinks
			if(fighters[0].special == 250)
			{
			if(animFrame >= 2)
			  g.drawImage(img, hudX, hudY, Graphics.TOP | Graphics.LEFT);
			else
			  g.drawImage(flash, hudX, hudY, Graphics.TOP | Graphics.LEFT);
			} else
			  g.drawImage(img, hudX, hudY, Graphics.TOP | Graphics.LEFT);

			g.setClip(hudX + imgWidth - barMaxWidth - 1, hudY + barHeight + barGap, rightSpecial, barThickness);
			if(fighters[1].special == 250)
			{
			if(animFrame >= 2)
			  g.drawImage(img, hudX, hudY, Graphics.TOP | Graphics.LEFT);
			else
			  g.drawImage(flash, hudX, hudY, Graphics.TOP | Graphics.LEFT);
			} else
			  g.drawImage(img, hudX, hudY, Graphics.TOP | Graphics.LEFT);
		}
		g.setClip(0, 0, game.screenWidth, game.screenHeight);
	}

	/**
	 * originX is taken from the lock-up's first fighter in every mode, then the overlay for the
	 * mode is drawn.
	 */
	public void paintExchange(Graphics g)
	{
		originX= game.centeredX((short)(fighters[firstIndex].position[0] - 20 + 7));
		if(mode == 0)
		  paintLockUpMeter(g);
		else
		if(mode == 1)
		  paintCounter(g);
		else
		if(mode == 2)
		  paintMeters(g);
	}

	/**
	 * Draws the pin count and also paces the pin. Each call raises ticksInState until it reaches
	 * 14, then sets readyToAct, which updatePin waits for. It draws nothing in sub-steps 1 and 3.
	 */
	public void paintCounter(Graphics g)
	{
		if(subStep == 1 || subStep == 3)
		  return;
		short x= game.centeredX((short)(fighters[pinnedIndex].position[0] - 5));
		short y= game.centeredY((short)(fighters[pinnedIndex].position[1] + 10));
		game.hudAnim.setFrame(2);
		int frameWidth= game.hudAnim.getFrameWidth(game.hudAnim.currentFrame);
		game.hudAnim.getFrameHeight(game.hudAnim.currentFrame);
		long percent;
		if(readyToAct)
		  percent= (int)(((FrameTimer.getTicks() - exchangeStart) * 100L) / kickOutWindow);
		else
		  percent= 100L;
		byte fillWidth= (byte)((percent * (frameWidth - 6)) / 100L);
		game.clearDigits();
		// 48 is the ASCII code of '0', so a single-digit attempt count shows as that digit.
		game.digitBuffer[0]= (byte)(48 + attempts);
		g.setColor(0xffffff);
		g.fillRect((x + 5) - 3, y - 3, 12, 12);
		g.setColor(0xff0000);
		g.fillRect((x + 5) - 2, y - 2, 10, 10);
		game.smallFont.draw(g, game.digitBuffer, (x + 5), y);
		if(ticksInState < 14)
		  ticksInState++;
		else
		  readyToAct= true;
	}

	/**
	 * Centres the banner text for phases 0..3, taken from the engine's script table.
	 */
	public void paintBanner(Graphics g)
	{
		byte text[]= null;
		if(phase == 0)
		  text = game.engine.scriptData[282];
		else
		if(phase == 1)
		  text = game.engine.scriptData[283];
		else
		if(phase == 2)
		  text = game.engine.scriptData[284];
		else
		if(phase == 3)
		  text = game.engine.scriptData[285];
		game.titleFont.draw(g, text, (game.screenWidth >> 1) - (game.titleFont.textWidth(text) >> 1), (game.screenHeight >> 1) - (game.titleFont.height >> 1));
	}

	/**
	 * Slides the intro text from the left edge to the centre, holds it, then slides it off the
	 * right. With screen width 176 and text width 100, the centre is 38. At 100 ticks pos is 15,
	 * at 1000 it is 38, and at 1600 it is 38 + 100*138/250 = 93. From 1750 the text is off-screen
	 * until the 3000-tick switch to fighting.
	 */
	public void paintIntro(Graphics g)
	{
		byte text[]= game.engine.scriptData[795];
		int centre= (game.screenWidth) - game.titleFont.textWidth(text) >> 1;
		long elapsed= FrameTimer.getTicks() - introStart;
		long holdEnd= introMs - (2 * slideMs);
		int pos= 0;
		// slide in, hold, slide out
		if(elapsed <= slideMs)
		  pos = (int)((elapsed * centre) / slideMs);
		else
		if(elapsed <= holdEnd)
		  pos = centre;
		else
		  pos = centre + (int)(((elapsed - holdEnd) * (game.screenWidth - centre)) / slideMs);
		game.titleFont.draw(g, text, pos, (game.screenHeight - (game.titleFont.height << 2)) >> 1);
	}

	/**
	 * Replaces the health bars with grip bars during a submission. The attacker's bar sits on its
	 * own side (fighter 0 left, fighter 1 right) and blinks between two images while exhausted. A
	 * grip of 50% fills 34 of the 68 pixels.
	 */
	public void paintMeters(Graphics g)
	{
		game.centeredX(fighters[attackerIndex].position[0]);
		baseY= (short)(game.centeredY(fighters[attackerIndex].position[1]) - (fighters[attackerIndex].getHeight() + 20));
		Image first = game.images[4];
		Image second = game.images[3];
		Image third = game.images[2];
		byte gap = (byte)(first.getWidth() - (short)(2 * barMaxWidth) - 2);
		hudX = game.engine.centerX - (first.getWidth() >> 1);
		int width = first.getWidth();
		int attackerGrip = (fighters[attackerIndex].getGripPercent((byte)2) * barMaxWidth) / 100;
		int victimGrip = (fighters[victimIndex].getGripPercent((byte)0) * barMaxWidth) / 100;
		animFrame++;
		animFrame %= 4;
		if(attackerIndex == 0)
		{
			g.setClip(hudX + 1 + (barMaxWidth - attackerGrip), hudY, attackerGrip, first.getHeight());
			if(fighters[0].exhausted)
			{
			if(animFrame >= 2)
			  g.drawImage(second, hudX, hudY, Graphics.TOP | Graphics.LEFT);
			else
			  g.drawImage(third, hudX, hudY, Graphics.TOP | Graphics.LEFT);
			} else
			  g.drawImage(first, hudX, hudY, Graphics.TOP | Graphics.LEFT);

			g.setClip((hudX + width) - barMaxWidth - 1, hudY, victimGrip, first.getHeight());
			g.drawImage(first, hudX, hudY, Graphics.TOP | Graphics.LEFT);
		} else
		{
			g.setClip((hudX + 1) + (barMaxWidth - victimGrip), hudY, victimGrip, first.getHeight());
			g.drawImage(first, hudX, hudY, Graphics.TOP | Graphics.LEFT);
			g.setClip(hudX + width - barMaxWidth - 1, hudY, attackerGrip, first.getHeight());
			if(fighters[1].exhausted)
			{
			if(animFrame >= 2)
			  g.drawImage(second, hudX, hudY, Graphics.TOP | Graphics.LEFT);
			else
			  g.drawImage(third, hudX, hudY, Graphics.TOP | Graphics.LEFT);
			} else
			  g.drawImage(first, hudX, hudY, Graphics.TOP | Graphics.LEFT);

		}
		g.setClip(0, 0, game.screenWidth, game.screenHeight);
	}

	/**
	 * Keeps both fighters on screen by moving cameraX by a fighter's speed (doubled while running
	 * in state 1). This happens when a fighter nears a 22-pixel margin, or when the other presses
	 * toward a 44-pixel margin. The partner is handled first, then the actor, using positions
	 * recomputed after the first shift.
	 */
	public void steerCamera()
	{
		actor= fighters[0];
		partner= fighters[1];
		short anchor= 0;
		short target= 0;
		short actorX= game.centeredX(actor.position[0]);
		short actorY= game.centeredY(actor.position[1]);
		short partnerX= game.centeredX(partner.position[0]);
		int screenHeight= game.screenHeight;
		byte actorSpeed= actor.speed;
		byte partnerSpeed= partner.speed;
		if(actor.state == 1)
		  actorSpeed*= 2;
		if(partner.state == 1)
		  partnerSpeed*= 2;
		if(GameLoader.isDown(partner.keys, 4) && actorX < 44)
		{
		  game.cameraX += partnerSpeed;
		} else
		if(GameLoader.isDown(partner.keys, 8) && actorX > game.screenWidth - 44)
		  game.cameraX -= partnerSpeed;
		if(partnerX < 22)
		{
		  game.cameraX += partnerSpeed;
		  if(game.centeredX(actor.position[0]) > game.screenWidth - 22)
			game.cameraX -= partnerSpeed;
		}
		if(partnerX > game.screenWidth - 22)
		{
		  game.cameraX -= partnerSpeed;
		  if(game.centeredX(actor.position[0]) < 22)
			game.cameraX += partnerSpeed;
		}
		short newActorX= game.centeredX(actor.position[0]);
		short newPartnerX= game.centeredX(partner.position[0]);
		if(GameLoader.isDown(actor.keys, 4) && newPartnerX < 44)
		  game.cameraX+= actorSpeed;
		else
		if(GameLoader.isDown(actor.keys, 8) && newPartnerX > game.screenWidth - 44)
		  game.cameraX-= actorSpeed;
		if(newActorX < 22)
		  game.cameraX+= actorSpeed;
		else
		if(newActorX > game.screenWidth - 22)
		  game.cameraX-= actorSpeed;
		// In free play the vertical offset follows fighter 0 toward 40 pixels below mid-screen,
		// with a dead zone of one speed step to avoid jitter.
		if(mode == -1)
		{
			if(Math.abs(actorY - ((screenHeight >> 1) + 40)) > actorSpeed)
			{
				if(actorY < (screenHeight >> 1) + 40)
				  game.cameraOffsetY+= actorSpeed;
				if(actorY > (screenHeight >> 1) + 40)
				  game.cameraOffsetY-= actorSpeed;
			}
		}
		// During an exchange the camera glides 3 pixels per frame toward the anchor. At the start
		// of a lock-up, meterOffset is first drained 3 per frame into the vertical offset: 10
		// takes four frames and adds 12.
		if(mode != -1)
		{
			if(mode == 0)
			{
				anchor= (short)((game.screenWidth >> 1) + (fighters[firstIndex].getWidth() >> 1));
				target= game.centeredX(fighters[secondIndex].position[0]);
			} else
			if(mode == 1)
			{
				anchor= (short)(game.screenWidth >> 1);
				target= game.centeredX(fighters[pinnerIndex].position[0]);
			} else
			if(mode == 2)
			{
				anchor= (short)(game.screenWidth >> 1);
				target= game.centeredX(fighters[victimIndex].position[0]);
			}
			if(mode == 0 && meterOffset > 0)
			{
			  game.cameraOffsetY+= 3;
			  meterOffset -= 3;
			} else
			{
				if(target > anchor && Math.abs(target - anchor) > 3)
				  game.cameraX-= 3;
				if(target < anchor && Math.abs(target - anchor) > 3)
				  game.cameraX+= 3;
			}
			// The vertical offset stays within ±45, except that the lower limit is lifted while
			// the second lock-up fighter is at y 92 or lower on screen.
			if(game.cameraOffsetY > 45)
			  game.cameraOffsetY= 45;
			if(game.cameraOffsetY < -45 && fighters[secondIndex].position[1] < 92)
			  game.cameraOffsetY= -45;
		}
	}

	/**
	 * Applies move slot's hit effect for the fighter at index against otherIndex. Effect 0 acts
	 * only when the same slot fills the last three recentMoves: a stunned partner goes to state
	 * 11, otherwise the partner is stunned, and both move records reset. Effects 5 and 6 knock the
	 * partner down facing the same or the opposite way as the attacker.
	 */
	public void applyMoveEffect(byte index, byte otherIndex, byte slot)
	{
		actor= fighters[index];
		partner= fighters[otherIndex];
		Move move= GameCanvas.getMove(actor.moveIds[slot]);
		if(move.hitEffect == 0)
		{
			// the same move three times in a row
			if(actor.recentMoves[0] == slot && actor.recentMoves[1] == slot && actor.recentMoves[2] == slot)
			if(partner.stunned)
			{
				actor.setLastMove((byte)-1);
				partner.setLastMove((byte)-1);
				partner.setState(11);
			} else
			{
				partner.stun();
				actor.setLastMove((byte)-1);
				partner.setLastMove((byte)-1);
			}
		} else
		if(move.hitEffect == 5)
		{
		  partner.knockedDown= true;
		  partner.setFacing(actor.facing);
		} else
		if(move.hitEffect == 6)
		{
		  partner.knockedDown= true;
		  if(actor.facing == -1)
			partner.setFacing((byte)1);
		  else
		  if(actor.facing == 1)
			partner.setFacing((byte)-1);
		}
	}

	/**
	 * Re-applies a cornered fighter's facing: corners 0 and 1 face +1, corners 2 and 3 face -1,
	 * matching how stepFighter numbers the left and right corners.
	 */
	public void refreshStance(Fighter self, Fighter other)
	{
		if(!self.onCorner)
		  return;
		self.onCorner= false;
		if(self.corner == 0 || self.corner == 1)
		  self.setFacing((byte)1);
		else
		  self.setFacing((byte)-1);
		self.onCorner= true;
	}

	/**
	 * Places the target for a grapple started from state 9 or a special. By default the target is
	 * put 38 units in front of the attacker. Within 50 units of a side rope, with the target
	 * facing the matching way, the pair swap x (for move ids 9 and 24) or the target is put on the
	 * inner side. Outside the ring nothing is moved.
	 */
	public void applyAttack(Fighter attacker, Fighter target, byte slot)
	{
		if(attacker.moveIds[slot] == 9)
		{
			if(!attacker.inRing)
			  return;
			// Example: an attacker at x -60 and y -10 is 14 inside the left bound of -74, so this
			// branch applies if the target faces +1.
			if(attacker.position[0] - leftBound(attacker.position[1], (byte)0) < 50 && target.facing == 1)
			{
				short x= attacker.position[0];
				attacker.setX(target.position[0]);
				target.setX(x);
				faceEachOther(attacker, target);
				target.turnAround();
			} else
			if(rightBound(attacker.position[1], (byte)0) - attacker.position[0] < 50 && target.facing == -1)
			{
				short x= attacker.position[0];
				attacker.setX(target.position[0]);
				target.setX(x);
				faceEachOther(attacker, target);
				target.turnAround();
			} else
				target.setPosition((short)(attacker.position[0] + (attacker.facing != -1 ? 38L : -38L)), attacker.position[1], attacker.position[2]);
		} else
		if(attacker.inRing)
		{
			if(attacker.position[0] - leftBound(attacker.position[1], (byte)0) < 50 && target.facing == -1)
			{
				if(attacker.moveIds[slot] == 24)
				{
					short x= attacker.position[0];
					attacker.setX(target.position[0]);
					target.setX(x);
					faceEachOther(attacker, target);
					target.turnAround();
				} else
				{
				  target.setPosition((short)(attacker.position[0] + 38L), attacker.position[1], attacker.position[2]);
				  faceEachOther(attacker, target);
				}
			} else
			if(rightBound(attacker.position[1], (byte)0) - attacker.position[0] < 50 && target.facing == 1)
			{
				if(attacker.moveIds[slot] == 24)
				{
					short x= attacker.position[0];
					attacker.setX(target.position[0]);
					target.setX(x);
					faceEachOther(attacker, target);
					target.turnAround();
				} else
				{
				  target.setPosition((short)(attacker.position[0] - 38L), attacker.position[1], attacker.position[2]);
				  faceEachOther(attacker, target);
				}
			} else
				target.setPosition((short)(attacker.position[0] + (attacker.facing != -1 ? 38L : -38L)), attacker.position[1], attacker.position[2]);
		}
	}

	/**
	 * Moves mover one step in direction 1 (up, y-), 2 (down), 4 (left, x-) or 8 (right). Vertical
	 * steps are half the speed, at least 1. Each fighter is treated as a box x±18 by y-10..y. If
	 * the new box overlaps the other's and neither is knocked down, the mover is stopped at the
	 * other's edge and slid 7 units sideways instead.
	 */
	public void moveFighter(Fighter mover, Fighter other, int direction)
	{
		int otherLeft = other.position[0] - 18;
		int otherRight = other.position[0] + 18;
		int otherTop = other.position[1] - 10;
		int otherBottom = other.position[1] + 0;
		int x = mover.position[0];
		int y= mover.position[1];
		if(direction == 1)
		{
			int stepY= mover.speed / 2;
			if(stepY < 1)
			  stepY= 1;
			y-= stepY;
		} else
		if(direction == 2)
		{
			int stepY= mover.speed / 2;
			if(stepY < 1)
			  stepY= 1;
			y+= stepY;
		} else
		if(direction == 4)
		{
			x-= mover.speed;
			// While walking in state 14, moving against the facing direction marks the walk as
			// backwards.
			if(mover.state == 14)
			if(mover.facing == 1)
			  mover.setBackwards(false);
			else
			  mover.setBackwards(true);
		} else
		if(direction == 8)
		{
			x+= mover.speed;
			if(mover.state == 14)
			if(mover.facing == -1)
			  mover.setBackwards(false);
			else
			  mover.setBackwards(true);
		}
		boolean leftEdgeInside = false;
		boolean rightEdgeInside = false;
		boolean bottomInside = false;
		boolean topInside = false;
		if(x + 18 >= otherLeft && x + 18 <= otherRight)
		  rightEdgeInside= true;
		if(x - 18 <= otherRight && x - 18 >= otherLeft)
		  leftEdgeInside = true;
		if(y - 10 <= otherBottom && y - 10 >= otherTop)
		  topInside= true;
		if(y + 0 >= otherTop && y + 0 <= otherBottom)
		  bottomInside= true;
		short ringLeft= leftBound(mover.position[1], (byte)0);
		short ringRight= rightBound(mover.position[1], (byte)0);
		short outerLeft= leftBound(mover.position[1], (byte)2);
		short outerRight= rightBound(mover.position[1], (byte)2);
		short apronLeft= leftBound(mover.position[1], (byte)1);
		short apronRight= rightBound(mover.position[1], (byte)1);
		boolean snapLeft = false;
		boolean snapRight = false;
		if(!other.knockedDown && !mover.knockedDown)
		{
			// blocked by the other fighter: slide around instead of walking through
			if(!other.onCorner && other.state != 1 && (topInside || bottomInside) && (leftEdgeInside || rightEdgeInside))
			{
				int slide= 7;
				if(direction == 1)
				{
					mover.setPosition((short)x, (short)(otherBottom + 10 + 1), mover.position[2]);
					if(mover.position[0] > other.position[0])
					  mover.moveX((short)slide);
					else
					  mover.moveX((short)-slide);
					// After a vertical slide, a mover pushed past a ring, outer or footprint edge
					// is snapped to 1 unit beside the other's x instead.
					if(mover.inRing)
					{
						if(mover.position[0] <= ringLeft)
						  snapRight= true;
						else
						if(mover.position[0] >= ringRight)
						  snapLeft= true;
					} else
					{
						if(mover.position[0] <= outerLeft)
						  snapRight= true;
						else
						if(mover.position[0] >= outerRight)
						  snapLeft= true;
						int toApronLeft = Math.abs(mover.position[0] - apronLeft);
						int toApronRight = Math.abs(mover.position[0] - apronRight);
						if(mover.position[1] < 92)
						if(toApronLeft <= toApronRight)
						{
							if(mover.position[0] >= apronLeft)
							  snapLeft = true;
						} else
						if(mover.position[0] <= apronRight)
						  snapRight = true;
					}
				} else
				if(direction == 2)
				{
					mover.setPosition((short)x, (short)((otherTop - 0) - 1), mover.position[2]);
					if(mover.position[0] > other.position[0])
					  mover.moveX((short)slide);
					else
					  mover.moveX((short)-slide);
					if(mover.inRing)
					{
						if(mover.position[0] <= ringLeft)
						  snapRight = true;
						else
						if(mover.position[0] >= ringRight)
						  snapLeft = true;
					} else
					{
						if(mover.position[0] <= outerLeft)
						  snapRight = true;
						else
						if(mover.position[0] >= outerRight)
						  snapLeft = true;
						int toApronLeft = Math.abs(mover.position[0] - apronLeft);
						int toApronRight = Math.abs(mover.position[0] - apronRight);
						if(mover.position[1] < 92)
						if(toApronLeft <= toApronRight)
						{
							if(mover.position[0] >= apronLeft)
							  snapLeft = true;
						} else
						if(mover.position[0] <= apronRight)
						  snapRight = true;
					}
				} else
				if(direction == 4)
				{
					mover.setPosition((short)(otherRight + 18 + 1), (short)y, mover.position[2]);
					if(mover.position[1] > other.position[1])
					  mover.moveY((short)slide);
					else
					  mover.moveY((short)-slide);
				} else
				if(direction == 8)
				{
					mover.setPosition((short)((otherLeft - 18) - 1), (short)y, mover.position[2]);
					if(mover.position[1] > other.position[1])
					  mover.moveY((short)slide);
					else
					  mover.moveY((short)-slide);
				}
			} else
			{
				mover.setPosition((short)x, (short)y, mover.position[2]);
			}
		} else
		{
			mover.setPosition((short)x, (short)y, mover.position[2]);
		}

		if(snapLeft)
		  mover.setX((short)(other.position[0] - 1));
		if(snapRight)
		  mover.setX((short)(other.position[0] + 1));
		// A carried item follows the mover to the final position.
		if(mover.carrying)
		  mover.carriedItem.setPosition(mover.position[0], mover.position[1], mover.position[2]);
	}

	/**
	 * Returns the lowest-indexed marker not yet picked up within squared distance 175 (about 13
	 * units), or -1 if none.
	 */
	public int findMarkerNear(byte index)
	{
		for(int i= 0; i < markerCount; i++)
		{
			if(markers[i] != null)
			{
				int dx= fighters[index].position[0] - markers[i].position[0];
				int dy= fighters[index].position[1] - markers[i].position[1];
				if((dx * dx + dy * dy) <= (5 * 5 * 7) && !markers[i].pickedUp)
				  return i;
			}
		}
		return -1;
	}

	/**
	 * Advances fighter index by one frame. Scripted states play out and then hand over to the next
	 * state, while states 14, 10 and 34 read the keys to walk, attack, grab, climb or leave the
	 * ring. Afterwards a pending special hit is retried, key release is tracked and the position
	 * is clamped.
	 */
	public void stepFighter(byte index)
	{
		byte otherIndex= fighters[index].opponent;
		Fighter self = fighters[index];
		Fighter other= fighters[otherIndex];
		// While the opponent is in state 18 (a pin or submission winner), this fighter is frozen
		// for the frame.
		if(other.state == 18)
		  return;
		if(self.defeated)
		  return;
		byte selfState= self.state;
		byte otherState= other.state;
		// The band is measured once from the positions before this frame's movement.
		byte band= getDistanceBand(index, otherIndex, (byte)0);
		// A human's key history gets a -1 gap only after 400 ticks without input, so two presses
		// of the same direction within that time count as the double tap checked further down.
		if(self.cpuControlled)
		  self.pushKey(-1);
		else
		if(FrameTimer.getTicks() - self.lastKeyTime >= 400L)
		  self.pushKey(-1);
		refreshStance(self, other);
		// The fighter lower on screen gets slot 3 and the higher one slot 2.
		if(self.position[1] > other.position[1])
		  self.slot= 3;
		else
		if(self.position[1] < other.position[1])
		  self.slot= 2;
		if(selfState != 14 && selfState != 10 && selfState != 34)
		{
			// State 1 is a run. Outside the ring it runs at 1.5x speed until it is within 10 units
			// of the outer floor edge or the footprint ahead, where it crashes into state 25 with
			// 50 damage. In the ring it runs at 2x speed and bounces at the ropes up to twice.
			if(selfState == 1)
			{
				if(!self.inRing)
				{
					byte outerBand= 4;
					byte innerBand= 4;
					if(self.facing == -1)
					{
						outerBand= getDistanceBand(index, (byte)-1, (byte)6);
						innerBand= getDistanceBand(index, (byte)-1, (byte)9);
					} else
					if(self.facing == 1)
					{
						outerBand= getDistanceBand(index, (byte)-1, (byte)7);
						innerBand= getDistanceBand(index, (byte)-1, (byte)8);
					}
					if(outerBand != 0 && innerBand != 0)
					{
						if(self.facing == -1)
						  self.moveX((short)-(self.speed * 3 / 2));
						else
						if(self.facing == 1)
						  self.moveX((short)(self.speed * 3 / 2));
					} else
					{
						// ran into the ring apron or the barrier
						self.setState(25);
						self.applyDamage(50, 1);
						game.painter.dirty= true;
					}
				} else
				if(self.bounces <= 2)
				{
					if(self.facing == -1)
					  self.moveX((short)-(self.speed * 2));
					else
					if(self.facing == 1)
					  self.moveX((short)(self.speed * 2));
					if(self.inRing)
					{
						short toRopes= 4;
						if(self.facing == -1)
						  toRopes= (short)(self.position[0] - leftBound(self.position[1], (byte)0));
						else
						if(self.facing == 1)
						  toRopes= (short)(rightBound(self.position[1], (byte)0) - self.position[0]);
						// Within 20 units of the rope ahead, the fighter counts a bounce and
						// enters state 33, which turns it around and resumes the run.
						if(toRopes <= 20)
						{
							self.bounces++;
							self.setState(33);
						}
					}
					if(!self.autoRun && (GameLoader.isDown(self.keys, 1) || GameLoader.isDown(self.keys, 2)))
					  self.setState(10);
					// A running fighter within band 1 of a free target attacks with move slot 2;
					// with autoRun set, this happens only on the second bounce.
					if((!self.autoRun || self.bounces == 2) && band <= 1 && !other.knockedDown && !other.grabbed && !other.busy && !other.onCorner && other.state != 16
							&& other.state != 33)
					  self.startMove((byte)2);
				} else
				{
					self.setState(10);
				}
			} else
			if(selfState == 33)
			{
				if(self.isAnimationDone())
				{
					self.turnAround();
					self.setState(1);
				}
			} else
			if(selfState == 12)
			{
				Move move= self.currentMoveData;
				if(self.isAnimationDone())
				{
					if(targetIndex != -1 && hitterIndex != -1)
					{
						self.setState(9);
						other.hitHandled= false;
						self.hitHandled= false;
					} else
					{
						if(!self.cpuControlled)
						  lastHitTime= FrameTimer.getTicks();
						if(other.state != 35 && self.hitLanded)
						{
							other.applyMoveOffset(self.currentMoveData, false);
							if(otherState == 13 || otherState == 11)
							  other.setState(10);
							// A slot-8 hit after three or more fouls turns the target and puts it
							// in state 11.
							if(self.currentMove == 8 && fouls >= 3)
							{
								other.knockedDown= false;
								other.turnAround();
								other.setState(11);
							}
							self.applyMoveOffset(self.currentMoveData, true);
						}
						other.hitHandled= false;
						self.setState(10);
						self.hitHandled= false;
					}
				} else
				if(other.state != 13 && other.state != 11 && other.state != 35 || !other.isAnimationDone() || move == null)
				{
					if((!other.hitHandled && otherState != 0 || otherState == 0 && move != null && move.hitsEvading != 0) && otherState != 13 && otherState != 11
							&& otherState != 35)
					{
						boolean connects= false;
						if(self.needsRangeCheck)
						{
							if(canAttack(index, self.opponent, (byte)0))
							  connects= true;
							else
							if(self.currentMove == 4)
							{
								// A missed slot-4 move knocks the attacker down with 25 damage.
								self.knockedDown= true;
								self.applyDamage(25, 1);
								game.painter.dirty= true;
							}
						} else
						{
							connects= true;
						}
						if(connects)
						{
							applyHit(self, other, self.currentMoveData);
							if(self.moveIds[self.currentMove] == 16)
							  other.setState(35);
						}
					}
				} else
				{
					other.hitHandled= true;
				}
			} else
			if(selfState == 13)
			{
				if(self.isAnimationDone() && !self.hitHandled)
				{
					if(targetIndex != -1 && hitterIndex != -1)
					{
						self.setState(8);
					} else
					{
						self.setState(10);
						self.hitHandled= true;
						faceEachOther(self, other);
					}
				}
			} else
			if(selfState == 35)
			{
				if(self.isAnimationDone())
				{
					self.setState(10);
					self.knockedDown= false;
					self.turnAround();
					self.knockedDown= true;
					if(self.inRing)
					{
						self.applyDamage(50, 1);
						game.painter.dirty= true;
						// thrown over the ropes
						if(self.position[0] < leftBound(self.position[1], (byte)1) - 3)
						{
							self.inRing= false;
							startCountdown();
							self.setX((short)(leftBound(self.position[1], (byte)1) - 21));
						} else
						if(self.position[0] > rightBound(self.position[1], (byte)1) + 3)
						{
							self.inRing= false;
							startCountdown();
							self.setX((short)(rightBound(self.position[1], (byte)1) + 21));
						}
					} else
					{
						self.applyDamage(100, 1);
						game.painter.dirty= true;
					}
				}
			} else
			if(selfState == 6)
			{
				if(!other.knockedDown && !other.onCorner && !other.busy && !other.grabbed && (otherState == 10 || otherState == 14))
				{
					separateFighters(self, other);
					other.setY(self.position[1]);
					other.setState(5);
					if(!other.stunned)
					{
					  beginExchange((byte)0, index, otherIndex);
					} else
					{
					  beginExchange((byte)0, index, otherIndex);
					  resolvePending= true;
					  hitterIndex= index;
					  targetIndex= self.opponent;
					}
				} else
				if(self.isAnimationDone())
				  self.setState(10);
			} else
			if(selfState == 0)
			{
				if(self.isAnimationDone() && (other.state == 10 || other.state == 14 || other.isAnimationDone()))
				  self.setState(10);
			} else
			if(selfState == 11)
			{
				if(self.isAnimationDone())
				  self.setState(10);
			} else
			if(selfState == 17)
			{
				if(self.isAnimationDone())
				{
				  self.grabbed= false;
				  self.knockedDown= false;
				  self.setState(10);
				}
			} else
			if(selfState == 9)
			{
				if(FrameTimer.getTicks() - lastActionTime > 1000L)
				{
					if(FrameTimer.getTicks() - exchangeStart < 8000L)
					{
						if(GameLoader.isDown(self.keys, 4))
						{
							hitterIndex= -1;
							targetIndex= -1;
							GameCanvas.feedbackState = 0;
							self.setState(31);
							self.hitHandled= false;
							if(self.facing == -1)
							{
							  self.turnAround();
							  short x= self.position[0];
							  self.position[0]= other.position[0];
							  other.position[0]= x;
							}
						} else
						if(GameLoader.isDown(self.keys, 8))
						{
							hitterIndex= -1;
							targetIndex= -1;
							GameCanvas.feedbackState = 0;
							self.setState(31);
							if(self.facing == 1)
							{
							  self.turnAround();
							  other.turnAround();
							  short x= self.position[0];
							  self.position[0]= other.position[0];
							  other.position[0]= x;
							}
						} else
						if(GameLoader.isDown(self.keys, 16))
						{
							// Below three fouls hitter and target stay set, so when the slot-8
							// animation ends, state 12 returns this fighter to the hold for
							// another choice.
							fouls++;
							if(fouls >= 3)
							{
							  hitterIndex= -1;
							  targetIndex= -1;
							}
							self.startMove((byte)8);
							self.needsRangeCheck= false;
						} else
						if(GameLoader.isDown(self.keys, 1))
						{
							hitterIndex= -1;
							targetIndex= -1;
							applyAttack(self, other, (byte)5);
							self.startMove((byte)5);
							self.needsRangeCheck= false;
							if(game.musicEnabled)
							  game.playTrack(3);
						} else
						if(GameLoader.isDown(self.keys, 2))
						{
							hitterIndex= -1;
							targetIndex= -1;
							applyAttack(self, other, (byte)6);
							self.startMove((byte)6);
							self.needsRangeCheck= false;
							if(game.musicEnabled)
							  game.playTrack(3);
						}
					} else
					{
						hitterIndex= -1;
						targetIndex= -1;
						self.setState(10);
						other.setState(10);
						onFighterPair(self, other);
					}
				}
			} else
			if(selfState == 3)
			{
				if(self.isAnimationDone())
				{
					if(self.animationId == 174L)
					{
					  self.playAnimation(195L);
					  self.inRing= true;
					} else
					{
					  self.setState(10);
					  if(other.inRing)
						stopCountdown();
					}
					if(self.carriedItem != null)
					  self.carriedItem.inRing= true;
				}
			} else
			if(selfState == 4)
			{
				if(self.isAnimationDone())
				{
					if(self.animationId == 173L)
					{
					  self.playAnimation(194L);
					  self.inRing= false;
					} else
					{
					  self.setState(10);
					  startCountdown();
					}
					if(self.carriedItem != null)
					  self.carriedItem.inRing= false;
				}
			} else
			if(selfState == 16)
			{
				if(GameLoader.isDown(self.keys, 2) || GameLoader.isDown(self.keys, 1))
				  self.setState(10);
				if(canAttack(index, otherIndex, (byte)0))
				{
				  self.startMove((byte)3);
				  self.needsRangeCheck= false;
				}
			} else
			if(selfState == 18)
			{
				if(index == 0)
				{
				  other.defeated= true;
				  setPhase((byte)0);
				} else
				if(index == 1)
				  setPhase((byte)1);
			} else
			if(selfState == 2)
			{
				if(self.isAnimationDone())
				{
				  self.onCorner= true;
				  self.setState(10);
				}
			} else
			if(selfState == 19)
			{
				if(self.isAnimationDone())
				  self.setState(10);
			} else
			if(selfState == 23)
			{
				if(self.isAnimationDone())
				  self.setState(10);
			} else
			if(selfState == 24)
			{
				if(self.isAnimationDone())
				{
					if(self.corner == 1)
					  self.moveBy((short)107, (short)-1, (short)0);
					else
					if(self.corner == 3)
					  self.moveBy((short)-107, (short)-1, (short)0);
					else
					if(self.corner == 0)
					  self.moveBy((short)107, (short)-2, (short)0);
					else
					if(self.corner == 2)
					  self.moveBy((short)-107, (short)-2, (short)0);
					self.applyDamage(50, other.getAttribute(0));
					game.painter.dirty= true;
					self.knockedDown= true;
					self.setState(10);
				}
			} else
			if(selfState == 25)
			{
				if(self.isAnimationDone())
				  self.setState(10);
			} else
			if(selfState == 26)
			{
				if(self.isAnimationDone())
				{
					self.jumpStartX= self.position[0];
					self.jumpStartY= self.position[1];
					self.jumpStartZ= self.position[2];
					self.setState(27);
					self.jumpStartTime= FrameTimer.getTicks();
				}
			} else
			if(selfState == 27)
			{
				long elapsed= FrameTimer.getTicks() - self.jumpStartTime;
				if(elapsed >= 300L)
				{
					// landed: hit if the target is still close to the landing point
					if((self.targetX - other.position[0]) * (self.targetX - other.position[0]) + (self.targetY - other.position[1]) * (self.targetY - other.position[1]) >= 20)
					{
						self.knockedDown= true;
						self.setState(29);
						if(!other.inRing)
						  self.applyDamage(100, 1);
						else
						  self.applyDamage(50, 1);
						game.painter.dirty= true;
						self.onCorner= false;
					} else
					{
						self.setState(28);
						if(self.currentMove != 14)
						  other.setState(37);
						else
						{
						  other.knockedDown= false;
						  other.onCorner= false;
						  other.turnAround();
						  self.knockedDown= false;
						  self.onCorner= false;
						  self.turnAround();
						  other.setState(11);
						}
						other.applyDamage(50, 1);
						game.painter.dirty= true;
						self.onCorner= false;
					}
					self.setX(self.targetX);
					self.setY(self.targetY);
				} else
				{
					short jumpX= (short)(self.jumpStartX + elapsed * (self.apexX - self.jumpStartX) / 300L);
					short jumpY= (short)(self.jumpStartY + elapsed * (self.apexY - self.jumpStartY) / 300L);
					self.setPosition(jumpX, (short)(jumpY + 0), (short)0);
				}
			} else
			if(selfState == 28)
			{
				if(self.isAnimationDone())
				{
					if(self.currentMove == 14)
					{
						other.knockedDown= false;
						other.onCorner= false;
						other.turnAround();
						self.knockedDown= false;
						self.onCorner= false;
						self.turnAround();
						self.knockedDown= false;
						other.knockedDown= true;
						self.setState(10);
						other.setState(10);
						if(other.inRing)
						{
							beginExchange((byte)1, index, otherIndex);
							subStep= 0;
							GameCanvas.feedbackState= 5;
						}
						self.inRing= other.inRing;
					} else
					{
						self.knockedDown= true;
						self.setState(10);
					}
				}
			} else
			if(selfState == 29)
			{
				if(self.isAnimationDone())
				{
					self.knockedDown= false;
					self.turnAround();
					self.knockedDown= true;
					self.setState(10);
				}
			} else
			if(selfState == 37)
			{
				if(self.isAnimationDone())
				  self.setState(10);
			} else
			if(selfState == 30)
			{
				if(self.isAnimationDone())
				  self.setState(10);
			} else
			if(selfState == 31)
			{
				self.knockedDown= false;
				if(self.isAnimationDone())
				{
					self.hitHandled= true;
					self.playAnimation(197L);
					other.setKnockDirection(self.facing == 1 ? (byte)-1 : (byte)1);
					other.moveX((short)(self.facing * -43));
					self.hitHandled= false;
					self.turnAround();
					self.moveX((short)(self.facing * -28));
					self.setState(10);
				}
			} else
			if(selfState == 34)
			{
				if(self.isAnimationDone())
				  self.setState(10);
			} else
			if(selfState == 20 && self.isAnimationDone())
			{
				self.dropItem();
				self.setState(10);
			}
		} else
		{
			if(!self.knockedDown)
			{
				if(self.position[0] > other.position[0] && self.facing != -1)
				  self.setFacing((byte)-1);
				else
				if(self.position[0] < other.position[0] && self.facing != 1)
				  self.setFacing((byte)1);
			}
			if(!self.onCorner)
			{
				if(!self.stunned)
				{
					// No direction key is held, so the action buttons decide what happens: key 16
					// attacks and key 32 grabs, picks up or climbs.
					if(!GameLoader.isDown(self.keys, 1) && !GameLoader.isDown(self.keys, 2)
							&& !GameLoader.isDown(self.keys, 8) && !GameLoader.isDown(self.keys, 4))
					{
						// With key 16: a knocked-down fighter starts rising; a downed opponent is
						// hit with slot 4 at band 1, or slot 11 at band 0 from above; a cornered
						// opponent is grabbed at band 1 or closer. Otherwise slot 7 is used at or
						// beyond its reach, or slot 9 at exactly its reach or band 0. Slot 1 is
						// used against a running opponent.
						if(GameLoader.isDown(self.keys, 16))
						{
							if(self.knockedDown)
							{
								self.setState(17);
								onFighterPair(self, other);
							} else
							if(other.knockedDown && other.state != 11 && other.state != 17)
							{
								if(band == 1 && !self.carrying)
								  self.startMove((byte)4);
								else
								if(band == 0 && self.position[1] < other.position[1])
								{
									self.startMove((byte)11);
									if(self.carrying)
									  self.carriedItem.sprite.setFrame(0);
								}
							} else
							if(otherState != 1 && otherState != 33 || self.onCorner || self.grabbed)
							{
								if(other.onCorner && !other.grabbed)
								{
									int grabCorner= -1;
									if(band <= 1)
									  grabCorner= 3;
									if(grabCorner != -1)
									{
										if(self.carrying)
										  self.dropItem();
										other.setPosition(self.position[0], self.position[1], (short)0);
										self.setState(23);
										other.onCorner= false;
										other.grabbed= true;
										other.setState(24);
									}
								} else
								if(band >= GameCanvas.getMove(self.moveIds[7]).reach)
								{
									self.startMove((byte)7);
									self.needsRangeCheck= true;
								} else
								if(band == GameCanvas.getMove(self.moveIds[9]).reach || band == 0)
								{
									self.startMove((byte)9);
									self.needsRangeCheck= true;
								}
							} else
							if(band >= GameCanvas.getMove(self.moveIds[1]).reach)
							{
								self.startMove((byte)1);
							}
						} else
						if(GameLoader.isDown(self.keys, 32))
						{
							// Carrying an item with markers enabled, key 32 leaves the ring
							// through the ropes if within 7 units of a side, or climbs in from
							// outside near the footprint. Otherwise the item is dropped through
							// state 20.
							if(advancedMode && self.carrying)
							{
								if(self.inRing)
								{
									if(self.position[0] <= leftBound(self.position[1], (byte)0) + 7)
									{
										self.setFacing((byte)-1);
										self.setState(4);
									} else
									if(self.position[0] >= rightBound(self.position[1], (byte)0) - 7)
									{
										self.setFacing((byte)1);
										self.setState(4);
									} else
									{
										self.setState(20);
									}
								} else
								{
									short x= self.position[0];
									short y= self.position[1];
									boolean climbing= false;
									if(Math.abs(leftBound(y, (byte)1) - x) <= 7 || Math.abs(rightBound(y, (byte)1) - x) <= 7)
									{
										if(x < 0)
										  self.setFacing((byte)1);
										else
										  self.setFacing((byte)-1);
										if(self.position[1] < 92 && self.position[1] > 5)
										{
											self.setState(3);
											if(other.inRing)
											  stopCountdown();
											climbing= true;
										}
									}
									if(!climbing)
									  self.setState(20);
								}
							} else
							{
								boolean handled= false;
								if(band <= 1 && !handled)
								{
									// Next to a downed, free opponent, the side relative to the
									// opponent's facing decides the hold: standing on the side it
									// faces away from gives a submission (ring only), and the
									// other side gives a pin. Pins outside the ring need
									// markerMode.
									if(!self.knockedDown && other.knockedDown && other.state != 11 && other.state != 17 && !other.grabbed && !other.onCorner)
									{
										if(other.facing == 1)
										{
											if(self.position[0] > other.position[0])
											{
												if(self.inRing)
												{
													beginExchange((byte)2, index, otherIndex);
													handled= true;
												}
											} else
											if(advancedMode || self.inRing)
											{
												beginExchange((byte)1, index, otherIndex);
												handled= true;
											}
										} else
										if(self.position[0] < other.position[0])
										{
											if(self.inRing)
											{
												beginExchange((byte)2, index, otherIndex);
												handled= true;
											}
										} else
										if(advancedMode || self.inRing)
										{
											beginExchange((byte)1, index, otherIndex);
											handled= true;
										}
									}
									if(advancedMode && !handled)
									{
										int markerIndex= findMarkerNear(index);
										if(markerIndex != -1 && !self.carrying)
										{
											self.pickUp(markers[markerIndex]);
											handled= true;
										}
									}
									// Failing that, a full special (250) within slot 10's reach
									// fires the special and grabs the opponent; otherwise a
									// standing pair starts a grab attempt (state 6).
									if(other.state != 12 && !self.onCorner && !other.onCorner && !other.grabbed && !handled && !self.knockedDown && !other.knockedDown)
									{
										if(self.special >= 250 && band <= GameCanvas.getMove(self.moveIds[10]).reach)
										{
											other.hitHandled= false;
											self.startMove((byte)10);
											other.setState(10);
											other.grabbed= true;
											applyAttack(self, other, (byte)10);
											if(game.musicEnabled)
											  game.playTrack(4);
										} else
										if(!self.knockedDown && !other.knockedDown && other.state != 12 && other.state != 11 && other.state != 17)
										{
											self.setState(6);
										}
									}
								} else
								if(!handled)
								{
									if(advancedMode && !handled)
									{
										int markerIndex= findMarkerNear(index);
										if(markerIndex != -1 && !self.carrying)
										{
											self.pickUp(markers[markerIndex]);
											handled= true;
										}
									}
									// Far from the opponent, key 32 climbs a corner or leaves or
									// enters the ring. Corners exist only at the clamped depths
									// -10 and 50, within 7 units of a side; a corner the opponent
									// already occupies cannot be climbed.
									if(!handled)
									{
										if(self.inRing && !self.knockedDown)
										{
											int corner= -1;
											if(self.position[1] == -10)
											{
												if(self.position[0] <= leftBound(self.position[1], (byte)0) + 7)
												  corner= 0;
												else
												if(self.position[0] >= rightBound(self.position[1], (byte)0) - 7)
												  corner= 2;
											} else
											if(self.position[1] == 50)
											{
												if(self.position[0] <= leftBound(self.position[1], (byte)0) + 7)
												  corner= 1;
												else
												if(self.position[0] >= rightBound(self.position[1], (byte)0) - 7)
												  corner= 3;
											}
											if(corner != -1)
											{
												if(!other.onCorner || other.corner != corner)
												  self.climbCorner((byte)corner);
											} else
											if(self.position[0] <= leftBound(self.position[1], (byte)0) + 7)
											{
												self.setFacing((byte)-1);
												self.setState(4);
											} else
											if(self.position[0] >= rightBound(self.position[1], (byte)0) - 7)
											{
												self.setFacing((byte)1);
												self.setState(4);
											}
										} else
										if(!self.knockedDown)
										{
											short x= self.position[0];
											short y= self.position[1];
											if(Math.abs(leftBound(y, (byte)1) - x) <= 7 || Math.abs(rightBound(y, (byte)1) - x) <= 7)
											{
												if(x < 0)
												  self.setFacing((byte)1);
												else
												  self.setFacing((byte)-1);
												if(self.position[1] < 92 && self.position[1] > 5)
												  self.setState(3);
											}
										}
									}
								}
							}
						} else
						{
							self.setState(10);
						}
					} else
					{
						if(self.knockedDown)
						  self.setState(34);
						else
						  self.setState(14);
						int key = -1;
						if(GameLoader.isDown(self.keys, 1))
						{
							key = 1;
							moveFighter(self, other, 1);
						} else
						if(GameLoader.isDown(self.keys, 2))
						{
							key = 2;
							moveFighter(self, other, 2);
						} else
						if(GameLoader.isDown(self.keys, 4))
						{
							key = 4;
							if(self.knockedDown)
							{
								self.setState(17);
								onFighterPair(self, other);
							} else
							if(!self.knockedDown && !self.onCorner && !self.grabbed)
							{
								// the opponent runs straight at us
								if(other.state == 1 && self.facing == 1 && other.facing == -1 && Math.abs(other.position[1] - self.position[1]) <= 5 && !self.carrying)
								{
									if(self.inRing && other.inRing || !self.inRing && !other.inRing)
									{
										if(band < 100 && band > 0)
										  self.selectMove((byte)0);
										else
										if(canAttack(index, otherIndex, (byte)0))
										{
											self.startMove((byte)3);
											other.setState(10);
											self.needsRangeCheck = false;
										}
									}
								} else
								  moveFighter(self, other, 4);
							}
						} else
						if(GameLoader.isDown(self.keys, 8))
						{
							key = 8;
							if(self.knockedDown)
							{
								self.setState(17);
								onFighterPair(self, other);
							} else
							if(!self.knockedDown && !self.onCorner && !self.grabbed)
							{
								if(other.state == 1 && self.facing == -1 && other.facing == 1 && Math.abs(other.position[1] - self.position[1]) <= 5 && !self.carrying)
								{
									if(self.inRing && other.inRing || !self.inRing && !other.inRing)
									{
										if(band < 100 && band > 0)
										  self.selectMove((byte)0);
										else
										if(canAttack(index, otherIndex, (byte)0))
										{
											self.startMove((byte)3);
											other.setState(10);
											self.needsRangeCheck = false;
										}
									}
								} else
								{
									moveFighter(self, other, 8);
								}
							}
						}
						self.pushKey(key);
						if(!self.knockedDown)
						{
							// double tap forward or back starts a run
							if(self.keyHistory[1] == self.keyHistory[0] && self.keyHistory[0] == 8)
							{
								self.setFacing((byte)1);
								if(!self.carrying)
								  self.setState(1);
							} else
							if(self.keyHistory[1] == self.keyHistory[0] && self.keyHistory[0] == 4)
							{
								self.setFacing((byte)-1);
								if(!self.carrying)
								  self.setState(1);
							}
						}
					}
					// Holding the key that leads away from an opponent who is attacking (12) or
					// grabbing (6) within band 2 puts this fighter in state 0. State 0 can be
					// struck only by hitsEvading moves, and it waits until both animations finish.
					if(band <= 2 && !self.grabbed && canAttack(index, self.opponent, (byte)0) && (otherState == 12 || otherState == 6)
							&& (GameLoader.isDown(self.keys, 4) && other.facing == -1
							|| GameLoader.isDown(self.keys, 8) && other.facing == 1))
					{
						other.setLastMove((byte)-1);
						self.setState(0);
					}
				} else
				{
					if(GameLoader.isDown(self.keys, 16))
					{
						// mashing the button shortens the stun
						int secondsLeft= (int)((int)(self.stunDuration / 1000L) - (FrameTimer.getTicks() - self.stunStart) / 1000L);
						for(int second= 0; second < secondsLeft; second++)
						{
							byte slot= (byte)((second * (12 / secondsLeft) + game.matchFrames) % 14);
							if(slot == 0 || slot == 1 || slot == 14)
							{
								self.stunDuration-= 1000L;
								break;
							}
						}
					}
					if(FrameTimer.getTicks() - self.stunStart > self.stunDuration)
					{
						self.stunned = false;
						self.setState(10);
					}
				}
			} else
			if(self.onCorner)
			{
				if(!GameLoader.isDown(self.keys, 2) && !GameLoader.isDown(self.keys, 131072))
				{
					if(GameLoader.isDown(self.keys, 16))
					{
						if(!other.knockedDown && other.inRing)
						  self.startMove((byte)14);
						else
						  self.startMove((byte)15);
						int distance= (self.position[0] - other.position[0]) * (self.position[0] - other.position[0])
								+ (self.position[1] - other.position[1]) * (self.position[1] - other.position[1]);
						if(self.position[0] * self.position[0] + self.position[1] * self.position[1] > distance && other.inRing)
						{
							self.targetX= other.position[0];
							self.targetY= other.position[1];
							self.targetZ= other.position[2];
						} else
						{
							self.targetX= 0;
							self.targetY= 0;
							self.targetZ= 0;
						}
						if(!other.knockedDown && other.inRing)
						{
							self.apexX= (short)(self.targetX - (20 * self.facing));
							self.apexY= (short)(self.targetY + 50);
						} else
						{
							self.apexX= (short)(self.targetX - (40 * self.facing));
							self.apexY= (short)(self.targetY + 30);
						}
					}
				} else
				{
					self.leaveCorner();
				}
			}
		}

		// The special (slot 10) is retried every frame, because applyHit waits for the hit frame.
		if(self.currentMove == 10 && !self.hitLanded)
		  applyHit(self, other, self.currentMoveData);
		if(self.keyHistory[1] != -1 && !GameLoader.isDown(self.keys, self.keyHistory[1]))
		  self.keyReleased= true;
		else
		if(self.keyHistory[1] != -1 && GameLoader.isDown(self.keys, self.keyHistory[1]))
		  self.keyReleased= false;
		// Cornered fighters skip clamping so that they stay on the corner post.
		if(!self.onCorner)
		  tickFighter(index);
	}

	/**
	 * Advances the current stage, then the camera. The return value becomes true once the banner
	 * stage has run 5000 ticks.
	 */
	public boolean update()
	{
		if(state == 0)
		{
			checkIntroTimeout();
		}
		else if(state == 1)
		{
			updateFighting();
		} else if(state == 2)
		{
			checkPhaseTimeout();
		}
		if(active)
		  steerCamera();
		return done;
	}

	public void setActive(boolean active)
	{
		this.active= active;
	}

	/**
	 * Advances a lock-up each frame, keeping both fighters standing. It resolves after 8000 ticks
	 * in total or 3000 ticks in one zone: zone 1 makes fighter 0 the winner and zone 3 fighter 1,
	 * while other zones send both to state 10. Without a resolution, it updates the zone and lets
	 * both fighters push the cursor.
	 */
	public void updateLockUp()
	{
		fighters[firstIndex].knockedDown= false;
		fighters[secondIndex].knockedDown= false;
		if(FrameTimer.getTicks() - exchangeStart >= 8000L || holding && FrameTimer.getTicks() - zoneStart >= 3000L)
		{
		  resolvePending= true;
		}
		if(resolvePending)
		{
			if(zone == 3)
			{
			  hitterIndex= 1;
			  targetIndex= 0;
			} else
			if(zone == 1)
			{
			  hitterIndex= 0;
			  targetIndex= 1;
			}
			if(hitterIndex != -1 && hitterIndex != -1)
			{
			  fighters[hitterIndex].setState(9);
			  fighters[targetIndex].setState(8);
			  fighters[targetIndex].setFacing(fighters[hitterIndex].facing);
			  // Restamping here gives the winner's hold (state 9) its own 8000-tick window.
			  exchangeStart= FrameTimer.getTicks();
			} else
			{
			  fighters[0].setState(10);
			  fighters[1].setState(10);
			}
		} else
		{
			// Zone boundaries follow the meter layout. With weights 15/35/35, cursor 0..14 is zone
			// 0, 15..49 zone 1, 50..64 zone 2 and 65..99 zone 3. Because startLockUp sets zone to
			// -1, the first frame always starts a zone timer.
			if(cursor < midWeight)
			{
				if(zone != 0)
				{
					holding = true;
					zone = 0;
					zoneStart = FrameTimer.getTicks();
				}
			} else if(cursor < midWeight + leftWeight)
			{
				if(zone != 1)
				{
					holding = true;
					zone = 1;
					zoneStart = FrameTimer.getTicks();
				}
			} else if(cursor < 2 * midWeight + leftWeight)
			{
				if(zone != 2)
				{
					holding = true;
					zone = 2;
					zoneStart = FrameTimer.getTicks();
				}
			} else if(cursor < 100)
			{
				if(zone != 3)
				{
					holding = true;
					zone = 3;
					zoneStart = FrameTimer.getTicks();
				}
			}

			pushCursor(firstIndex);
			pushCursor(secondIndex);
		}
		if(resolvePending)
		{
			if(hitterIndex != -1)
			{
			  fighters[hitterIndex].setState(9);
			  fighters[targetIndex].setState(8);
			}
			// endExchange runs clearHolding for a lock-up, stamping the 1000-tick delay before the
			// winner's hold takes input.
			endExchange();
		}
	}

	/**
	 * One fight-stage frame. It runs the active exchange or steps both fighters, then combos, then
	 * the once-per-1000-ticks energy decay and the countdown.
	 */
	public void updateFighting()
	{
		fightFrames++;
		// Keeps the frame counter non-negative if it overflows.
		if(fightFrames < 0L)
		  fightFrames= 0L;
		if(mode != -1)
		  updateMode();
		else
		{
			// let the attacker resolve before the victim
			boolean attackerFirst= fighters[0].state == 12 && fighters[1].state == 13;
			if(attackerFirst)
			{
			  if(mode == -1)
				stepFighter((byte)0);
			  if(mode == -1)
				stepFighter((byte)1);
			} else
			{
			  if(mode == -1)
				stepFighter((byte)1);
			  if(mode == -1)
				stepFighter((byte)0);
			}
		}
		if(fighters[0].comboMode)
		  fighters[0].updateCombo();
		if(fighters[1].comboMode)
		  fighters[1].updateCombo();
		if(FrameTimer.getTicks() - lastSecond >= 1000L)
		{
		  energy--;
		  if(energy < 0)
			energy= 0;
		  lastSecond= FrameTimer.getTicks();
		}
		if(showCountdown)
		  tickCountdown();
	}

	public void updateMode()
	{
		if(mode == 0)
		  updateLockUp();
		else if(mode == 1)
		  updatePin();
		else if(mode == 2)
		  updateSubmission();
	}

	/**
	 * Runs the pinned fighter's kick-out attempts. Here actor is the pinned fighter, the reverse
	 * of startPin. While it is not ready, exchangeStart is restamped so that each window opens
	 * only once paintCounter has made the pin ready.
	 */
	public void updatePin()
	{
		actor= fighters[pinnedIndex];
		partner= fighters[pinnerIndex];
		if(subStep != 1 && subStep != 3 || !actor.isAnimationDone())
		{
			if(actor.isAnimationDone() && readyToAct)
			{
				subStep= 0;
				// Three failed attempts end the exchange through subStep 3; finishPin then reads
				// attempts to pick the outcome.
				if(attempts >= 3)
				{
				  GameCanvas.feedbackState= 0;
				  subStep= 3;
				} else
				if(FrameTimer.getTicks() - exchangeStart >= kickOutWindow)
				{
					attempts++;
					ticksInState= 0;
					readyToAct= false;
				} else
				if(GameLoader.isDown(actor.keys, 16))
				{
					int minRoll= -1;
					int maxRoll= -1;
					// Health sets the roll range: 100% gives 4..10, 60% gives 2..6, under 25%
					// gives 0..2.
					byte stamina= fighters[pinnedIndex].getHealthPercent();
					if(stamina >= 100)
					{
						minRoll= 4;
						maxRoll= 10;
					} else
					if(stamina >= 75)
					{
						minRoll= 3;
						maxRoll= 8;
					} else
					if(stamina >= 50)
					{
						minRoll= 2;
						maxRoll= 6;
					} else
					if(stamina >= 25)
					{
						minRoll= 1;
						maxRoll= 4;
					} else
					if(stamina >= 0)
					{
						minRoll= 0;
						maxRoll= 2;
					}
					byte elapsedPercent= (byte)((((FrameTimer.getTicks() - exchangeStart) * 100L) / kickOutWindow));
					// random.nextInt() % n lies within -(n-1)..n-1, so its absolute value picks
					// 0..n-1 before adding minRoll.
					byte roll= (byte)(Math.abs(random.nextInt() % ((maxRoll - minRoll) + 1)) + minRoll);
					// a later press adds more to the roll
					if(elapsedPercent <= 30)
					  roll+= 0;
					else
					if(elapsedPercent <= 55)
					  roll++;
					else
					if(elapsedPercent <= 75)
					  roll+= 2;
					else
					if(elapsedPercent <= 90)
					  roll+= 3;
					else
					if(elapsedPercent <= 100)
					  roll+= 4;
					exchangeStart= FrameTimer.getTicks();
					// A roll of exactly 5 resets the count to 0. A roll of 6 or more escapes, and
					// finishPin then knocks the pinner back. A roll below 5 adds an attempt.
					if(roll == 5)
					{
					  attempts= 0;
					  subStep= 2;
					  ticksInState= 14;
					  GameCanvas.feedbackState= 0;
					} else
					if(roll >= 6)
					{
					  resolvePending= true;
					  subStep= 1;
					  GameCanvas.feedbackState= 0;
					} else
					if(roll < 5)
					{
					  attempts++;
					  ticksInState= 0;
					}
					readyToAct= false;
				}
			} else
			{
				exchangeStart= FrameTimer.getTicks();
			}
		} else
		{
			endExchange();
		}
	}

	public void checkPhaseTimeout()
	{
		if(FrameTimer.getTicks() - phaseStart >= 5000L)
		  markFinished();
	}

	/**
	 * The intro lasts 3000 ticks, although its text animation finishes within introMs.
	 */
	public void checkIntroTimeout()
	{
		if(FrameTimer.getTicks() - introStart >= 3000L)
		  enterFightState();
	}

	/**
	 * Advances a submission. After the opening animation, the hold ends when the victim gets
	 * within 40 units (band 1) of the ring edge it faces. It also ends when the attacker's
	 * squeezes drain the victim's grip to 0. finishSubmission decides between these outcomes from
	 * the grip.
	 */
	public void updateSubmission()
	{
		actor= fighters[attackerIndex];
		partner= fighters[victimIndex];
		if(step == 0)
		{
			if(actor.isAnimationDone())
			  step = 1;
		} else
		{
			byte band= 4;
			// For example, a victim facing +1 at y 50 and x 60 is 36 from the right edge of 96;
			// 1296 is band 1, so the hold breaks. At x 50 the distance is 46, which is band 2.
			if(partner.facing == 1)
			  band = getDistanceBand(victimIndex, (byte)-1, (byte)3);
			else
			if(partner.facing == -1)
			  band = getDistanceBand(victimIndex, (byte)-1, (byte)2);
			if(band <= 1)
			{
				if(step != 4)
				  step= 4;
				else
				if(actor.isAnimationDone())
				  endExchange();
			} else
			{
				// Squeezing needs key 16 and costs the attacker grip; if its grip falls below 0,
				// it is set to 0 and the attacker becomes exhausted, which stops further squeezes.
				if(GameLoader.isDown(actor.keys, 16) && !actor.exhausted)
				{
					actor.squeeze();
					partner.resistSqueeze();
					if(actor.gripPower < 0)
					{
						actor.exhausted= true;
						actor.gripPower = 0;
					}
					if(partner.gripPower <= 0)
					  endExchange();
					step= 2;
					actor.setLooping(true);
					partner.setLooping(true);
					if(!wasSqueezing)
					  GameCanvas.feedbackState= 0;
					wasSqueezing= true;
				} else
				{
					actor.setLooping(false);
					partner.setLooping(false);
					step = 1;
					wasSqueezing = false;
				}
				int escapeKey = 0;
				if(partner.facing == 1)
				  escapeKey = 8;
				else
				if(partner.facing == -1)
				  escapeKey = 4;
				// The victim escapes by holding the key toward the edge it faces, moving 1 unit
				// per frame while the attacker stays on top of it.
				if(GameLoader.isDown(partner.keys, escapeKey))
				{
					partner.animFlags|= 8;
					if(partner.facing == 1)
					  partner.moveX((short)1);
					else
					if(partner.facing == -1)
					  partner.moveX((short)-1);
					actor.setPosition(partner.position[0], partner.position[1], partner.position[2]);
					step= 3;
					actor.setLooping(true);
					partner.setLooping(true);
				} else
				{
					partner.animFlags&= 0xf;
					GameCanvas.feedbackState= 0;
				}
				// Whenever the attacker is not squeezing, grip recovers, and grip level 2 returns
				// once grip reaches the level-2 threshold.
				if(step != 2)
				{
					actor.recoverGrip();
					if(actor.gripPower >= actor.gripThresholds[2])
					  actor.setGripLevel((byte)2);
				}
			}
		}
		game.painter.dirty = true;
	}

	/**
	 * Starts the out-of-ring count from 0; markerMode bouts never count.
	 */
	public void startCountdown()
	{
		if(advancedMode)
		  return;
		showCountdown= true;
		lastTimerTick= FrameTimer.getTicks();
		ticksInState= 0;
		countdown= 0;
	}

	public void stopCountdown()
	{
		if(advancedMode)
		  return;
		showCountdown= false;
	}

	/**
	 * Counts one every 3000 ticks. At 10 the bout ends with phase 3 if both fighters are outside,
	 * else phase 2. setPhase leaves the fight stage, so this does not fire again.
	 */
	public void tickCountdown()
	{
		if(FrameTimer.getTicks() - lastTimerTick > 3000L)
		{
			countdown++;
			ticksInState= 0;
			lastTimerTick= FrameTimer.getTicks();
		}
		if(countdown >= 10)
		{
			if(!fighters[0].inRing && !fighters[1].inRing)
			  setPhase((byte)3);
			else
			  setPhase((byte)2);
		}
	}

	public void paintTimer(Graphics g)
	{
		game.clearDigits();
		game.digitBuffer[0] = (byte)(48 + countdown);
		short x= (short)(game.screenWidth - 10);
		short y= (short)(game.screenHeight - 35);
		g.setColor(0xffffff);
		g.fillRect(x - 3, y - 3, 12, 12);
		g.setColor(0xff0000);
		g.fillRect(x - 2, y - 2, 10, 10);
		game.smallFont.draw(g, game.digitBuffer, x, y);
	}

	/**
	 * On resume, the pause length is added to the count, phase, zone and exchange timestamps and
	 * to each fighter's combo and stun starts, so those timers exclude the pause. introStart,
	 * lastSecond, lastActionTime and jump times are not shifted.
	 */
	public void setPaused(boolean paused)
	{
		this.paused= paused;
		if(paused)
		  pauseStart= FrameTimer.getTicks();
		else
		{
			// shift every running timer by the time spent paused
			long pausedFor= FrameTimer.getTicks() - pauseStart;
			lastTimerTick+= pausedFor;
			phaseStart+= pausedFor;
			zoneStart+= pausedFor;
			exchangeStart+= pausedFor;
			if(fighters != null)
			{
				if(fighters[1] != null)
				{
					if(fighters[1].comboMode)
					  fighters[1].comboStart+= pausedFor;
					if(fighters[1].stunned)
					  fighters[1].stunStart+= pausedFor;
				}
				if(fighters[0] != null)
				{
					if(fighters[0].comboMode)
					  fighters[0].comboStart+= pausedFor;
					if(fighters[0].stunned)
					  fighters[0].stunStart+= pausedFor;
				}
			}
		}
	}

	/**
	 * Shortens the pin kick-out window by 133 ticks per level, up to level 15: level 6 gives 3000
	 * - 798 = 2202, and level 15 or above gives 1005.
	 */
	public void setLevel(byte level)
	{
		this.level= level;
		byte cappedLevel= level;
		if(cappedLevel > 15)
		  cappedLevel = 15;
		kickOutWindow= 3000L - 133L * cappedLevel;
	}

	/**
	 * Replaces the markers with up to four (clamped to 0..4) at random spots. Each marker's kind
	 * comes from markerKinds in index order. Any exception is printed and leaves the markers built
	 * so far.
	 */
	public void spawnMarkers(byte count)
	{
		try
		{
			clearMarkers();
			if(count > 4)
			  count = 4;
			if(count < 0)
			  count = 0;
			markerCount= count;
			markers= new Marker[count];
			for(int i= 0; i < count; i++)
			{
				markers[i]= new Marker();
				markers[i].setKind(GameCanvas.markerKinds[i]);
				int x;
				int y;
				do
				{
					// Java's % keeps the sign of the random value, so x falls in -187..187 and y
					// in -49..49; the loop redraws until y is at least 5.
					x= random.nextInt() % 188;
					y= random.nextInt() % 50;
				} while(y < 5);
				markers[i].setPosition((short)x, (short)y, (short)0);
				// Spots within the widest in-ring span (-96..96) stay in the ring, nudged 10 units
				// inside the edge at their depth; the others are marked outside the ring.
				if(x <= rightBound((short)50, (byte)0) && x >= leftBound((short)50, (byte)0) && y <= 50 && y >= -10)
				{
					short markerX= markers[i].position[0];
					short ringLeft= leftBound(markers[i].position[1], (byte)0);
					short ringRight= rightBound(markers[i].position[1], (byte)0);
					if(markerX < ringLeft)
					  markers[i].position[0]= (short)(ringLeft + 10);
					else
					if(markerX > ringRight)
					  markers[i].position[0]= (short)(ringRight - 10);
				} else
				{
					if(y < 92)
					  y= 107;
					else
					{
						if(x < rightBound((short)92, (byte)1))
						  x += 10;
						if(x > leftBound((short)92, (byte)1))
						  x -= 10;
					}
					markers[i].inRing= false;
					short markerX = markers[i].position[0];
					short apronLeft= leftBound(markers[i].position[1], (byte)1);
					short apronRight= rightBound(markers[i].position[1], (byte)1);
					short toLeft = (short)Math.abs(markerX - apronLeft);
					short toRight = (short)Math.abs(markerX - apronRight);
					short outerLeft = leftBound(markers[i].position[1], (byte)2);
					short outerRight = rightBound(markers[i].position[1], (byte)2);
					if(markerX >= apronLeft && markerX <= apronRight)
					{
						if(toLeft < toRight)
						  markers[i].position[0]= (short)(apronLeft - 10);
						else
						  markers[i].position[0]= (short)(apronRight + 10);
					} else
					if(markerX < outerLeft)
					  markers[i].position[0]= (short)(outerLeft + 10);
					else
					if(markerX > outerRight)
					  markers[i].position[0]= (short)(outerRight - 10);
					markers[i].setPosition((short)x, (short)y, (short)-9);
				}
				markers[i].sprite = new Sprite(game.weaponsData);
				markers[i].sprite.image= game.weaponsSprite.image;
			}
		} catch(Exception exception)
		{
			exception.printStackTrace();
		}
	}

	/**
	 * Lands a move's hit once, on or after its hit frame. prepareHit runs first to set the
	 * target's reaction, then damage, combo, score and stun are applied.
	 */
	public void applyHit(Fighter attacker, Fighter target, Move move)
	{
		if(attacker.hitLanded)
		  return;
		if(attacker.getAnimator().getFrame() < move.hitFrame)
		  return;
		if(attacker.hitLanded)
		  return;
		prepareHit(attacker, target, move);
		if(attacker.currentMove == 10)
		{
			attacker.special= 0;
			// The special move spends the whole special meter and always knocks the target down.
			target.knockedDown= true;
		}
		attacker.hitLanded= true;
		target.applyDamage((short)attacker.getAttackPower(), attacker.getAttribute(0));
		int points= move.points;
		attacker.comboCount++;
		game.painter.dirty= true;
		if(attacker.comboCount >= 99)
		  attacker.comboCount = 99;
		// From the second consecutive hit the combo mode runs, multiplying points by 1 +
		// comboCount/4: a count of 5 doubles them.
		if(attacker.comboCount >= 2)
		  attacker.startComboMode();
		if(attacker.comboMode)
		  points= points * (1 + attacker.comboCount / 4);
		attacker.addScore(points);
		energy+= points;
		if(attacker == fighters[0] && attacker.special >= 250 && game.vibrationEnabled)
		  game.engine.display.vibrate(500);
		if(energy > 1000)
		  energy= 1000;
		game.painter.dirty= true;
		byte stamina= target.getHealthPercent();
		// Stun chance is the move's stunChance percent, plus 10 when the target is at 25% health
		// or less.
		boolean stuns= Math.abs(random.nextInt() % 100) < move.stunChance + (stamina > 25 ? 0 : 10);
		if(!target.stunned && stuns)
		  target.stun();
		if((attacker.moveIds[attacker.currentMove] == 9 || attacker.moveIds[attacker.currentMove] == 8 ||
			attacker.moveIds[attacker.currentMove] == 6 || attacker.moveIds[attacker.currentMove] == 7 ||
			attacker.moveIds[attacker.currentMove] == 16) && game.musicEnabled)
		{
			game.playTrack(5);
		}
	}

	/**
	 * Chooses the target's reaction for a landed hit: a knockdown (state 11) by chance, or state
	 * 13 with the move's target animation. Moves in slot 8 never knock down, and a target already
	 * down always gets 13.
	 */
	public void prepareHit(Fighter attacker, Fighter target, Move move)
	{
		if(attacker.hitLanded)
		  return;
		if(attacker.getAnimator().getFrame() < move.hitFrame)
		  return;
		if(attacker.hitLanded)
		  return;
		if(move.shakesScreen)
		  game.beginShake();
		byte stamina = target.getHealthPercent();
		boolean knocksDown = false;
		if(attacker.currentMove != 8)
		  knocksDown = Math.abs(random.nextInt() % 100) < (move.knockdownChance + (stamina > 25 ? 0 : 25));
		if(!target.knockedDown && knocksDown)
		{
			target.setState(11);
		} else
		{
			target.setState(13);
			target.playAnimation(move.targetAnimation);
		}
		target.resetAction();
		// The opponent fields turn the two fighters back into slot indexes for applyMoveEffect:
		// the attacker's index first, then the target's.
		if(move.appliesEffect)
		  applyMoveEffect(target.opponent, attacker.opponent, attacker.currentMove);
		if(target.carrying)
		  target.dropItem();
	}

	public void markFinished()
	{
		done= true;
	}

	/**
	 * Starts the fight stage; markerMode bouts get two markers, and the canvas start time is
	 * stamped.
	 */
	public void enterFightState()
	{
		state= 1;
		if(advancedMode)
		  spawnMarkers((byte)2);
		game.startTime = FrameTimer.getTicks();
	}

	/**
	 * A victim with no grip left loses: the attacker enters winner state 18. Otherwise the
	 * attacker is knocked down and pushed 30 units back. Both are turned around at the end.
	 */
	public void finishSubmission()
	{
		actor= fighters[attackerIndex];
		partner= fighters[victimIndex];
		if(partner.gripPower <= 0)
		{
			actor.knockedDown= false;
			actor.setState(18);
			partner.knockedDown= true;
			partner.setState(10);
		} else
		{
			actor.knockedDown= true;
			actor.moveBy((short)-30, (short)2, (short)0);
			actor.setState(10);
			partner.setState(10);
		}
		actor.animFlags= 1;
		partner.animFlags= 1;
		actor.turnAround();
		partner.knockedDown= false;
		partner.turnAround();
		partner.knockedDown= true;
	}

	/**
	 * Three failed kick-outs give the pinner winner state 18; an escape knocks the pinner back by
	 * (-7, -13). The count is reset for the next pin.
	 */
	public void finishPin()
	{
		actor= fighters[pinnerIndex];
		partner= fighters[pinnedIndex];
		if(attempts >= 3)
		{
			actor.setState(18);
			partner.setState(10);
		} else
		{
			actor.knockedDown= false;
			actor.moveBy((short)-7, (short)-13, (short)0);
			actor.knockedDown= true;
			actor.setState(10);
			partner.setState(10);
		}
		attempts= 0;
	}
}
