package app.controllers;

import app.Fighter;
import app.GameCanvas;

import selmetro.core.FrameTimer;

import java.util.Random;

/**
 * The CPU opponent. Once per fight frame, after BattleController.update, refresh sets the key
 * input of the fighter it plays (Fighter.keys, the bits a player's keys carry: 1 up, 2 down,
 * 4 left, 8 right, 16 Fire, 32 action), which the next update reads. The level (aiLevel) sets how
 * long it takes to react and how often it makes the right choice.
 */
public final class BattleController2
{
	// What the CPU is doing; refresh prints it while showInfo is set.
	private static final byte WAIT= 0;
	private static final byte WALK= 1;
	private static final byte STRIKE= 2;
	private static final byte GRAB= 3;
	private static final byte DEFEND= 4;
	private static final byte GET_UP= 5;
	private static final byte MASH= 6;
	private static final byte CLIMB_IN= 7;
	private static final byte DIVE= 8;
	private static final byte PUSH= 9;
	private static final byte GRAPPLE= 10;
	private static final byte KICK_OUT= 11;
	private static final byte SQUEEZE= 12;
	private static final byte ESCAPE= 13;

	public boolean showInfo;

	private GameCanvas game;
	private Fighter fighter;
	private Random random;
	private byte level;
	private boolean paused;
	private byte plan;
	private byte shownPlan= -1;
	// ticks before which no new choice is made
	private long nextAction;
	private long lastRefresh;
	private long lastHitSeen;
	private byte lastOtherState= -1;
	private boolean defending;
	// percent of the pin window at which the next kick-out press is made; -1 none chosen yet
	private int pressPercent= -1;
	// chosen well: a press is made at the last frame of the window at the latest
	private boolean pressInTime;
	// the distance band in which a planned strike or hold is pressed
	private byte reach;
	// for a hold on a downed opponent: 1 to stand on its right, -1 on its left
	private int side;

	public BattleController2(GameCanvas game)
	{
		this.game= game;
		random= new Random();
	}

	/**
	 * aiLevel: 1 to 19, from the ladder (ladderAiLevels) or the difficulty menu.
	 */
	public void setLevel(byte level)
	{
		this.level= level;
	}

	/**
	 * The fighter the CPU plays. BattleController clears the direction history of a
	 * cpuControlled fighter every frame and does not count its strikes in lastHitTime.
	 */
	public void setOpponent(Fighter opponent)
	{
		if(fighter != null && fighter != opponent)
		{
			// The fighter given up gets its own control back with no keys left held.
			fighter.cpuControlled= false;
			fighter.keys= 0;
		}
		fighter= opponent;
		fighter.cpuControlled= true;
	}

	/**
	 * Called as the round starts, with the same fighter as setOpponent.
	 */
	public void setTarget(Fighter target)
	{
		setOpponent(target);
		// The first choice waits one full reaction time.
		nextAction= FrameTimer.getTicks() + delay();
	}

	/**
	 * GameCanvas calls it with true as it pauses the match (next to boardController.setPaused(true))
	 * and with false as play goes on: while set, the CPU holds no keys.
	 */
	public void setPaused(boolean pause)
	{
		paused= pause;
		if(paused && fighter != null)
		  fighter.keys= 0;
	}

	public void setInfo(boolean showInfo)
	{
		this.showInfo= showInfo;
		// -1 makes the next refresh print.
		shownPlan= -1;
	}

	/**
	 * A new match: no keys held, nothing planned.
	 */
	public void resetRound()
	{
		if(fighter != null)
		  fighter.keys= 0;
		plan= WAIT;
		shownPlan= -1;
		// 0 lets the first choice be made on the first fight frame.
		nextAction= 0;
		lastRefresh= FrameTimer.getTicks();
		// A strike from before the round does not count as one to answer.
		lastHitSeen= BattleController.lastHitTime;
		lastOtherState= -1;
		defending= false;
		pressPercent= -1;
	}

	public void refresh()
	{
		long now= FrameTimer.getTicks();
		// the keys set now are read by the next update, about one frame later
		long frameTicks= now - lastRefresh;
		// Updated before the early returns, so frameTicks after a pause is one frame, not the
		// whole pause.
		lastRefresh= now;
		if(fighter == null)
		  return;
		if(paused)
		{
			fighter.keys= 0;
			return;
		}
		BattleController board= game.boardController;
		Fighter other= board.fighters[fighter.opponent];
		// index is the CPU's own fighter in board.fighters.
		byte index= other.opponent;
		int keys= 0;
		if(board.mode == 0)
		{
			keys= pushCursor(board, index, now);
		} else
		if(board.mode == 1)
		{
			// only the pinned fighter has a key to press
			plan= WAIT;
			if(board.pinnedIndex == index)
			  keys= kickOut(board, now, frameTicks);
		} else
		if(board.mode == 2)
		{
			if(board.attackerIndex == index)
			{
				plan= SQUEEZE;
				// An exhausted attacker presses nothing; otherwise Fire as often as chance allows.
				if(!fighter.exhausted && chance())
				  keys= 16;
			} else
			{
				// the ropes are the way the victim faces
				plan= ESCAPE;
				if(chance())
				  keys= fighter.facing == 1 ? 8 : 4;
			}
		} else
		{
			keys= fight(board, other, index, now);
		}
		// fighter.keys still holds the previous frame's keys here, so a line is printed only on a
		// change.
		if(showInfo && (plan != shownPlan || keys != fighter.keys))
		{
			shownPlan= plan;
			System.out.println(new StringBuffer().append("cpu level=").append(level).append(" plan=").append(plan).append(" keys=").append(keys)
					.append(" state=").append(fighter.state).append(" mode=").append(board.mode).toString());
		}
		fighter.keys= keys;
	}

	/**
	 * Keys for a frame outside the exchanges.
	 */
	private int fight(BattleController board, Fighter other, byte index, long now)
	{
		// the opponent starts a strike, a lock-up or a run: decide once whether to hold back
		if(other.state != lastOtherState)
		{
			lastOtherState= other.state;
			// Decided once per change of the opponent's state, at 2 percent per level: 20 percent
			// at level 10.
			defending= (other.state == 12 || other.state == 6 || other.state == 1) && Math.abs(random.nextInt() % 100) < 2 * skill();
		}
		// the player's strike just ended: answer it at once
		if(BattleController.lastHitTime != lastHitSeen)
		{
			// With the chance passed, nextAction becomes now, so decide runs in this same frame.
			lastHitSeen= BattleController.lastHitTime;
			if(chance())
			  nextAction= now;
		}
		if(fighter.state == 9)
		  return grapple(board, now);
		// Only in states 10, 14 and 34 does the CPU choose; in any other state but 9 it holds
		// nothing.
		if(fighter.state != 10 && fighter.state != 14 && fighter.state != 34)
		  return 0;
		if(fighter.onCorner)
		{
			plan= DIVE;
			return act(now) ? 16 : 0;
		}
		if(fighter.stunned)
		{
			// held Fire counts on every frame, as mashing
			plan= MASH;
			return chance() ? 16 : 0;
		}
		if(fighter.knockedDown)
		{
			plan= GET_UP;
			return act(now) ? 16 : 0;
		}
		byte band= board.getDistanceBand(index, fighter.opponent, (byte)0);
		// The key away from the way the CPU faces.
		int back= fighter.facing == 1 ? 4 : 8;
		if(defending && fighter.inRing == other.inRing)
		{
			// held back against a strike or a lock-up it evades (state 0); against a run at it,
			// it reverses the run
			if((other.state == 12 || other.state == 6) && band <= 2
					|| other.state == 1 && other.facing == -fighter.facing && Math.abs(other.position[1] - fighter.position[1]) <= 5)
			{
				plan= DEFEND;
				return back;
			}
		}
		// Climbs in when the opponent is in the ring, or is outside but not close.
		if(!fighter.inRing && (other.inRing || band > 1))
		  return climbIn(now);
		int keys;
		if(now >= nextAction)
		  decide(other, band, now);
		if(plan == STRIKE || plan == GRAB)
		{
			// pressed once in reach (at a distance the action key would take the CPU to the ropes
			// or a corner); a downed opponent is first walked round to the chosen side
			if(band <= reach && (!other.knockedDown || (fighter.position[0] - other.position[0]) * side > 0))
			{
				// side 1 needs the CPU right of the opponent, side -1 left of it.
				keys= plan == STRIKE ? 16 : 32;
				// Back to WALK, so the key is held for one frame only.
				plan= WALK;
				return keys;
			}
		}
		if(plan != WAIT)
		  return approach(other);
		return 0;
	}

	/**
	 * A new choice, made when the reaction time has passed. The right one comes with the level's
	 * chance; otherwise the CPU hesitates.
	 */
	private void decide(Fighter other, byte band, long now)
	{
		// Level 10: delay 550 plus 0 to 275 ticks, so 550 to 825.
		nextAction= now + delay() + Math.abs(random.nextInt() % (delay() / 2 + 1));
		if(!chance())
		{
			plan= WAIT;
			return;
		}
		plan= WALK;
		reach= 1;
		// By default a hold is taken from the side the CPU already stands on.
		side= fighter.position[0] < other.position[0] ? -1 : 1;
		if(other.knockedDown)
		{
			if(other.state != 11 && other.state != 17 && !other.grabbed && !other.onCorner)
			{
				// Behind the way the downed fighter faces the action key pins, in front of it it
				// applies a submission, which turns the victim round to face the ropes behind it;
				// reaching them breaks the hold. A tired opponent is pinned, a fresh one held far
				// from those ropes or hit on the ground.
				short y= other.position[1];
				int ropes= other.facing == 1 ? other.position[0] - BattleController.leftBound(y, (byte)0)
						: BattleController.rightBound(y, (byte)0) - other.position[0];
				plan= GRAB;
				if(!fighter.inRing)
				  plan= STRIKE;
				else
				if(other.getHealthPercent() < 60)
				  side= -other.facing;
				else
				if(ropes >= 80)
				  side= other.facing;
				else
				  plan= STRIKE;
			}
		} else
		if(band <= 1)
		{
			// on the turnbuckle only Fire reaches the opponent; a full special bar makes the
			// action key the finisher
			if(!other.onCorner && (fighter.special >= 250 || Math.abs(random.nextInt() % 3) == 0))
			  plan= GRAB;
			else
			  plan= STRIKE;
		} else
		if(band == GameCanvas.getMove(fighter.moveIds[7]).reach && random.nextInt() % 2 == 0)
		{
			// the reach of the strike Fire gives at a distance (move slot 7)
			plan= STRIKE;
			reach= band;
		}
	}

	/**
	 * Walks next to the opponent: first level with it in depth, then along the ring. A fighter
	 * on its feet is walked into: moveFighter stops the CPU 37 units off, in reach, and slides it
	 * 7 units in depth, which the next steps take back. One who is down is stood over, 20 units
	 * off on the side chosen for a hold.
	 */
	private int approach(Fighter other)
	{
		// Half the walking speed, at least 1: speed 5 steps 2 in depth. Within one step it counts
		// as level, so the CPU does not sway up and down.
		int stepY= fighter.speed / 2;
		if(stepY < 1)
		  stepY= 1;
		int dy= other.position[1] - fighter.position[1];
		// y grows towards the viewer, so 2 (down) closes a positive gap.
		if(dy >= stepY)
		  return 2;
		if(dy <= -stepY)
		  return 1;
		int dx= other.position[0] - fighter.position[0];
		if(other.knockedDown)
		{
			// After a press the plan is WALK, and side is picked again from where the CPU now
			// stands.
			if(plan == WALK)
			  side= dx > 0 ? -1 : 1;
			dx= other.position[0] + side * 20 - fighter.position[0];
			// Within one step of the spot it stops, so it does not step past and back.
			if(Math.abs(dx) < fighter.speed)
			  return 0;
		} else
		if(Math.abs(dx) <= 37)
		  return 0;
		return dx > 0 ? 8 : 4;
	}

	/**
	 * Outside the ring: along the apron to a side of the ring, where the action key climbs back
	 * in (y between 5 and 92, within 7 units of the apron edge).
	 */
	private int climbIn(long now)
	{
		plan= CLIMB_IN;
		short x= fighter.position[0];
		short y= fighter.position[1];
		// Deep on the near side it first walks up to 80 or less.
		if(y > 80)
		  return 1;
		short edge= x < 0 ? BattleController.leftBound(y, (byte)1) : BattleController.rightBound(y, (byte)1);
		if(Math.abs(edge - x) > 7)
		  return x < 0 ? 8 : 4;
		return act(now) ? 32 : 0;
	}

	/**
	 * Won the lock-up (state 9): a slam (up or down) is the right choice; otherwise a whip or a
	 * foul. The choices open 1 second after the lock-up.
	 */
	private int grapple(BattleController board, long now)
	{
		plan= GRAPPLE;
		// No choice within 1000 ticks of board.lastActionTime, nor before the reaction time.
		if(now - board.lastActionTime <= 1000L || now < nextAction)
		  return 0;
		nextAction= now + delay();
		if(chance())
		  return random.nextInt() % 2 == 0 ? 1 : 2;
		int choice= Math.abs(random.nextInt() % 3);
		if(choice == 0)
		  return 16;
		return choice == 1 ? 4 : 8;
	}

	/**
	 * Lock-up: pushes the cursor towards the middle of the zone that makes this fighter the
	 * hitter (zone 1 for fighter 0, zone 3 for fighter 1); the cursor wraps at 0 and 100.
	 */
	private int pushCursor(BattleController board, byte index, long now)
	{
		plan= PUSH;
		if(now - board.exchangeStart < delay())
		  return 0;
		int centre;
		// midWeight 30, leftWeight 20: fighter 0 aims at 40, fighter 1 at 90.
		if(index == 0)
		  centre= board.midWeight + board.leftWeight / 2;
		else
		  centre= (2 * board.midWeight + board.leftWeight + 100) / 2;
		int diff= centre - board.cursor;
		// Takes the short way round: centre 90, cursor 10 gives 80, made -20, so the cursor is
		// pushed down across 0.
		if(diff > 50)
		  diff-= 100;
		else
		if(diff < -50)
		  diff+= 100;
		// Within the fighter's power attribute of the centre it lets go: power 6 stops 6 off.
		if(Math.abs(diff) <= fighter.getAttribute(0) || !chance())
		  return 0;
		return diff > 0 ? 8 : 4;
	}

	/**
	 * Pinned: a press late in the window rolls higher, a press after it is a lost count. The
	 * level picks how late it dares to press.
	 */
	private int kickOut(BattleController board, long now, long frameTicks)
	{
		plan= KICK_OUT;
		if(!board.readyToAct || !fighter.isAnimationDone())
		{
			// Not ready yet, so the next pin window picks a new press point.
			pressPercent= -1;
			return 0;
		}
		if(pressPercent < 0)
		{
			pressInTime= chance();
			// Level 10 picks 76 to 83, level 19 94 to 101; past 99 it relies on the last-update
			// press below. A bad pick lands anywhere from 0 to 109, and at 100 or more nothing is
			// pressed in the window.
			if(pressInTime)
			  pressPercent= 56 + 2 * skill() + Math.abs(random.nextInt() % 8);
			else
			  pressPercent= Math.abs(random.nextInt() % 110);
		}
		// percent of the window at the next update, and at the one after
		long next= (now + frameTicks - board.exchangeStart) * 100L / board.kickOutWindow;
		// Window 3000, 2900 ticks in, 40 per frame: next is 98, after is 99.
		long after= (now + 2 * frameTicks - board.exchangeStart) * 100L / board.kickOutWindow;
		// The next update would be past the window, so nothing is pressed.
		if(next >= 100L)
		  return 0;
		// A well-chosen press is made at the last update inside the window if its percent has not
		// been reached by then.
		if(next >= pressPercent || pressInTime && after >= 100L)
		  return 16;
		return 0;
	}

	/**
	 * true once the reaction time has passed; then the next one starts.
	 */
	private boolean act(long now)
	{
		if(now < nextAction)
		  return false;
		nextAction= now + delay() + Math.abs(random.nextInt() % (delay() / 2 + 1));
		return true;
	}

	private int skill()
	{
		// Levels outside the range are clamped to 0 to 19.
		if(level < 0)
		  return 0;
		return level > 19 ? 19 : level;
	}

	/**
	 * Reaction time in ticks: 1000 at level 0 down to 145 at level 19.
	 */
	private int delay()
	{
		return 1000 - 45 * skill();
	}

	/**
	 * The right choice: 20 percent at level 0, 4 more per level, 96 at level 19.
	 */
	private boolean chance()
	{
		return Math.abs(random.nextInt() % 100) < 20 + 4 * skill();
	}
}
