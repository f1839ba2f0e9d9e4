package app;

import javax.microedition.lcdui.Graphics;

import selmetro.core.FrameTimer;
import selmetro.util.Sprite;

/**
 * A wrestler: the roster data set up by setUpChannels and the editor, and the state
 * BattleController runs a match on. Positions are in ring units (x across, y in depth, z up).
 * The animation is the fighter's own: it advances one frame per draw and is shown through the
 * sprite, so isAnimationDone and getAnimator().getFrame() follow what is painted.
 */
public final class Fighter
{
	/**
	 * The frame counter of the fighter's animation and where it is drawn. GameCanvas.animateHits
	 * sets frames itself and restarts its shared counter when the first fighter's animation is
	 * past its last frame and looping.
	 */
	public static final class Animator
	{
		/** Screen x and y of the fighter's feet, from setPosition(short, short). */
		public int screenX;
		public int screenY;
		/** Last frame of the animation. */
		public int max;
		/**
		 * Set while the fighter is paused: the animation starts over after its last frame.
		 * Cleared, it plays once and stays past the end, so isAnimationDone stays true.
		 */
		public boolean looping;
		int frame;

		/**
		 * The frame reached, which goes past max once the animation has played through.
		 */
		public int getFrame()
		{
			return frame;
		}

		/**
		 * Number of frames of the animation.
		 */
		public int duration()
		{
			return max + 1;
		}
	}

	/** x, y and z; y grows towards the viewer. */
	public short[] position= new short[3];
	/** 1 faces right, -1 left. */
	public byte facing= 1;
	public byte state;
	/** Draw slot: the one nearer the viewer gets 3 and is drawn over the one with 2. */
	public byte slot;
	/** Index of the other fighter in BattleController.fighters. */
	public byte opponent;
	/** Units per step when walking. */
	public byte speed;
	/** Held keys, with the key bits of selmetro.core.GameCanvas.pressedKeys. */
	public int keys;
	/** The two latest direction keys, [1] the newest; -1 for none. */
	public byte[] keyHistory= { -1, -1 };
	/** Set once keyHistory[1] is no longer held. */
	public boolean keyReleased;
	public long lastKeyTime;
	public boolean cpuControlled;

	public boolean inRing= true;
	public boolean knockedDown;
	public boolean grabbed;
	public boolean busy;
	public boolean onCorner;
	/** Turnbuckle 0 to 3: 0 and 1 on the left at y -10 and 50, 2 and 3 on the right. */
	public byte corner;
	public boolean defeated;
	/** Runs on its own, as after a whip, until the run ends. */
	public boolean autoRun;
	/** Times a run has bounced off the ropes. */
	public byte bounces;
	public boolean invulnerable;
	/** GameCanvas clears it while it turns the fighter. */
	public boolean movable= true;

	public int health;
	public int maxHealth;
	/** Special bar, 0 to 250; full, it allows the finisher. */
	public int special;
	public int comboCount;
	public boolean comboMode;
	public long comboStart;
	public boolean stunned;
	public long stunStart;
	public long stunDuration;
	/** Grip in a submission, measured against gripThresholds[level]. */
	public int gripPower;
	public int[] gripThresholds= new int[3];
	public boolean exhausted;
	public int[] cooldowns= new int[5];

	/** The move slot being performed, or -1. */
	public byte currentMove= -1;
	public Move currentMoveData;
	public boolean hitLanded;
	public boolean hitHandled;
	public boolean needsRangeCheck;
	/** The latest move slots, [0] the newest. */
	public byte[] recentMoves= { -1, -1, -1 };

	public boolean carrying;
	public Marker carriedItem;

	public long animationId;
	public byte animFlags;
	public long jumpStartTime;
	public short jumpStartX;
	public short jumpStartY;
	public short jumpStartZ;
	public short apexX;
	public short apexY;
	public short targetX;
	public short targetY;
	public short targetZ;

	/** Name as text bytes. */
	public byte[] name;
	/** Brand side, 0 or 1. */
	public byte group;
	/**
	 * The five attributes: 0 power, 1 defence, 2 speed, 3 grip, 4 stamina.
	 */
	public byte[] stats= new byte[5];
	/** Move table index of the move in each slot; BattleController uses slots 0 to 15. */
	public byte[] moveIds= new byte[16];
	/** Appearance: per part group the frame variant in the high 16 bits, the colour in the low. */
	public int[] traits= new int[23];

	private Sprite sprite;
	private Animator animator= new Animator();
	// cleared while the frame is set from outside (setAnimated), or at the end of a match
	private boolean animated= true;
	private boolean ended;
	private boolean backwards;

	public Fighter(GameCanvas game)
	{
		// nothing of the game is kept: moves come from the static GameCanvas.getMove
	}

	public Sprite getSprite()
	{
		return sprite;
	}

	public void setSprite(Sprite sprite)
	{
		this.sprite= sprite;
		// max follows the new sprite's frames for the current animation.
		refresh();
	}

	public Animator getAnimator()
	{
		return animator;
	}

	/**
	 * Takes the frame count of the current animation from the sprite again.
	 */
	public void refresh()
	{
		// With no sprite the animation counts as a single frame (duration 1).
		animator.max= 0;
		if(sprite != null)
		{
			// The sprite keeps only frames inside the animation and falls back to 0 for others.
			sprite.setAnimation((int)animationId);
			sprite.setFrame(1);
			// Asks for one frame more until the sprite falls back. For six frames, setFrame(6)
			// gives 0 and max ends at 5. An animation whose frame 1 is refused keeps max 0.
			while(sprite.currentFrame == animator.max + 1)
			{
				animator.max++;
				sprite.setFrame(animator.max + 1);
			}
		}
	}

	/**
	 * Draws the current frame with the feet at the screen position, mirrored when facing left,
	 * then moves on one frame. While paused a running animation starts over after its last
	 * frame; a frame set from outside is kept.
	 */
	public void draw(Graphics g)
	{
		// The restart happens only here. So isAnimationDone reads true from the draw of the last
		// frame until the next draw, even while looping.
		if(animator.frame > animator.max && animator.looping && animated)
		  animator.frame= 0;
		// Played through and not looping, the last frame stays on screen.
		int shown= animator.frame > animator.max ? animator.max : animator.frame;
		// Counts from the end: with max 7, frame 2 shows 5.
		if(backwards)
		  shown= animator.max - shown;
		sprite.setAnimated(false);
		sprite.setAnimation((int)animationId);
		sprite.setFrame(shown);
		sprite.setTransform(facing == -1 ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR : javax.microedition.lcdui.game.Sprite.TRANS_NONE);
		// Centred on screenX, bottom on screenY: a frame 40 wide at screenX 100 is drawn from x
		// 80.
		sprite.setPosition(animator.screenX - (sprite.getFrameWidth(shown) >> 1), animator.screenY - sprite.getFrameHeight(shown));
		sprite.paint(g);
		// Stepping after the paint makes the first draw of an animation show frame 0.
		if(animated && !ended)
		  animator.frame++;
	}

	/**
	 * Screen position for the next draw.
	 */
	public void setPosition(short x, short y)
	{
		animator.screenX= x;
		animator.screenY= y;
	}

	public void setPosition(short x, short y, short z)
	{
		position[0]= x;
		position[1]= y;
		position[2]= z;
	}

	public void setX(short x)
	{
		position[0]= x;
	}

	public void setY(short y)
	{
		position[1]= y;
	}

	public void moveX(short dx)
	{
		position[0]+= dx;
	}

	public void moveY(short dy)
	{
		position[1]+= dy;
	}

	public void moveBy(short dx, short dy, short dz)
	{
		position[0]+= dx;
		position[1]+= dy;
		position[2]+= dz;
	}

	public void setFacing(byte facing)
	{
		this.facing= facing;
	}

	/**
	 * A new state plays its own animation; climbing in and out of the ring start with 174 and
	 * 173, which BattleController follows with 195 and 194.
	 */
	public void setState(int newState)
	{
		// A run keeps its bounce count and autoRun through the bounces off the ropes (state 33).
		if(newState == 1 && state != 33)
		  bounces= 0;
		if(newState != 1 && newState != 33)
		  autoRun= false;
		// Setting the state it already has keeps the running animation; only a pause from
		// setAnimated(false) is lifted below.
		if(newState != state)
		{
			state= (byte)newState;
			if(state == 3)
			  playAnimation(174L);
			else
			if(state == 4)
			  playAnimation(173L);
			else
			  playAnimation(state);
		}
		animated= true;
	}

	/**
	 * Another animation starts at its first frame; the one already playing goes on.
	 */
	public void playAnimation(long id)
	{
		if(id != animationId)
		{
			animationId= id;
			animator.frame= 0;
			// max is recounted for the new id after the frame goes back to 0.
			refresh();
		}
		animated= true;
	}

	public boolean isAnimationDone()
	{
		// A one-frame animation (max 0) is done after a single draw.
		return animator.frame > animator.max;
	}

	public void setFrame(short frame)
	{
		animator.frame= frame;
	}

	/**
	 * false keeps the frame given by setFrame for the draws that follow; true lets the animation
	 * run again.
	 */
	public void setAnimated(boolean animated)
	{
		this.animated= animated;
	}

	/**
	 * BattleController pauses the fighters where it does not wait for their animations (the
	 * lock-up, a squeeze): the animation then loops. Unpaused, it plays through and stays done.
	 */
	public void setLooping(boolean paused)
	{
		animator.looping= paused;
	}

	/**
	 * Ended, the animation no longer moves on.
	 */
	public void setEnded(boolean ended)
	{
		this.ended= ended;
	}

	/**
	 * Plays the walk backwards while stepping away from the way the fighter faces.
	 */
	public void setBackwards(boolean backwards)
	{
		this.backwards= backwards;
	}

	/**
	 * Turns the fighter round, as after a bounce off the ropes. A fighter who is down keeps its
	 * facing; BattleController clears knockedDown around the call to turn one.
	 */
	public void turnAround()
	{
		if(!knockedDown)
		  facing= (byte)-facing;
	}

	public void release()
	{
		if(sprite != null)
		  sprite.release();
		// Until setSprite is called again, draw and the size getters have no sprite to use.
		sprite= null;
	}

	/**
	 * Ready for a new match: full health, empty bars, nothing carried, in the ring.
	 */
	public void reset()
	{
		// Derived from the stats: stamina 5 gives 500 health, speed 7 gives 3 units per step.
		maxHealth= stats[4] * 100;
		health= maxHealth;
		speed= (byte)(stats[2] / 2);
		// Indexed by grip level: 0 from defence, 1 from grip, 2 from power, ten per point.
		gripThresholds[0]= stats[1] * 10;
		gripThresholds[1]= stats[3] * 10;
		gripThresholds[2]= stats[0] * 10;
		special= 0;
		comboCount= 0;
		comboMode= false;
		stunned= false;
		exhausted= false;
		knockedDown= false;
		grabbed= false;
		onCorner= false;
		defeated= false;
		autoRun= false;
		bounces= 0;
		inRing= true;
		carrying= false;
		carriedItem= null;
		// Only the height is reset; x and y are left for the caller to place.
		position[2]= 0;
		keyHistory[0]= -1;
		keyHistory[1]= -1;
		for(int i= 0; i < recentMoves.length; i++)
		  recentMoves[i]= -1;
		resetAction();
		animator.looping= false;
		animated= true;
		ended= false;
		backwards= false;
	}

	/**
	 * Drops the move being performed and any combo, as when the fighter is hit.
	 */
	public void resetAction()
	{
		currentMove= -1;
		currentMoveData= null;
		hitLanded= false;
		comboCount= 0;
		comboMode= false;
	}

	/**
	 * Performs the move in the slot: from the turnbuckle as a jump (state 26), otherwise as an
	 * attack (state 12).
	 */
	public void startMove(byte slot)
	{
		currentMove= slot;
		// slot indexes moveIds, so it must lie in 0 to 15.
		currentMoveData= GameCanvas.getMove(moveIds[slot]);
		hitLanded= false;
		setLastMove(slot);
		// The state first, then the move. setState plays the state's own animation, which
		// playAnimation then replaces from frame 0; the other order would leave the state's
		// animation showing.
		setState(onCorner ? 26 : 12);
		playAnimation(currentMoveData.animation);
	}

	/**
	 * Waits with the move in the slot ready (state 16) until the opponent comes in range.
	 */
	public void selectMove(byte slot)
	{
		currentMove= slot;
		currentMoveData= GameCanvas.getMove(moveIds[slot]);
		setState(16);
	}

	public void setLastMove(byte slot)
	{
		// Shifted from the oldest end, so no entry is overwritten before it is copied.
		recentMoves[2]= recentMoves[1];
		recentMoves[1]= recentMoves[0];
		recentMoves[0]= slot;
	}

	/**
	 * Records a direction key, or -1 for none. Holding a key records it once; it counts again
	 * after a release, so a double tap leaves the same key twice in keyHistory.
	 */
	public void pushKey(int key)
	{
		// -1 is always recorded. A key is recorded when it differs from the newest or comes after
		// a release: tap right, release, tap right, and keyHistory holds right twice.
		if(key == -1 || key != keyHistory[1] || keyReleased)
		{
			keyHistory[0]= keyHistory[1];
			keyHistory[1]= (byte)key;
			keyReleased= false;
			// Recording none leaves lastKeyTime at the last real press.
			if(key != -1)
			  lastKeyTime= FrameTimer.getTicks();
		}
	}

	public byte getAttribute(int index)
	{
		return stats[index];
	}

	public int getAttackPower()
	{
		return currentMoveData.damage;
	}

	/**
	 * The damage grows with the attacker's power and shrinks with this fighter's defence.
	 */
	public void applyDamage(int amount, int power)
	{
		// Multiplied before dividing, so little is lost to truncation: amount 20, power 6, defence
		// 4 take 30 health.
		health-= amount * power / getAttribute(1);
		if(health < 0)
		  health= 0;
	}

	/**
	 * Health left, in percent.
	 */
	public byte getHealthPercent()
	{
		// 350 health of 500 gives 70.
		return (byte)(health * 100 / maxHealth);
	}

	/**
	 * Size of the frame on show.
	 */
	public short getWidth()
	{
		// The frame last set on the sprite, by draw or refresh.
		return (short)sprite.getFrameWidth(sprite.currentFrame);
	}

	public int getHeight()
	{
		return sprite.getFrameHeight(sprite.currentFrame);
	}

	/**
	 * x of the side the fighter faces; the fighter spans getWidth() centred on its position.
	 */
	public int getEdgeX()
	{
		// Position 100, width 40, facing -1 gives 80.
		return position[0] + facing * (getWidth() >> 1);
	}

	/**
	 * Points from a hit fill the special bar.
	 */
	public void addScore(int points)
	{
		special+= points;
		if(special > 250)
		  special= 250;
	}

	public void startComboMode()
	{
		comboMode= true;
		comboStart= FrameTimer.getTicks();
	}

	/**
	 * The combo ends 2000 ticks after its last hit.
	 */
	public void updateCombo()
	{
		// Measured from comboStart, which only startComboMode sets.
		if(FrameTimer.getTicks() - comboStart >= 2000L)
		{
			comboMode= false;
			comboCount= 0;
		}
	}

	/**
	 * Stunned for 10 seconds of ticks, which mashing Fire shortens.
	 */
	public void stun()
	{
		stunned= true;
		stunStart= FrameTimer.getTicks();
		stunDuration= 10000L;
	}

	/**
	 * Level 0 holds a submission, 1 is the lock-up, 2 applies a submission; each starts full and
	 * rested.
	 */
	public void setGripLevel(byte level)
	{
		// Starting at the threshold makes getGripPercent read 100.
		gripPower= gripThresholds[level];
		exhausted= false;
	}

	public int getGripPercent(byte level)
	{
		// A threshold of 90 with 45 grip gives 50.
		return gripPower * 100 / gripThresholds[level];
	}

	public void squeeze()
	{
		gripPower--;
	}

	public void resistSqueeze()
	{
		gripPower--;
	}

	public void recoverGrip()
	{
		gripPower++;
	}

	public void pickUp(Marker item)
	{
		carriedItem= item;
		carrying= true;
		item.pickedUp= true;
		// Placed at the fighter's position, height included.
		item.setPosition(position[0], position[1], position[2]);
	}

	/**
	 * The item is left on the mat where the fighter stands.
	 */
	public void dropItem()
	{
		if(carriedItem != null)
		{
			carriedItem.pickedUp= false;
			// The item stays on the side of the ropes the fighter is on.
			carriedItem.inRing= inRing;
			carriedItem.setPosition(position[0], position[1], (short)0);
		}
		carrying= false;
		carriedItem= null;
	}

	/**
	 * Climbs the turnbuckle (state 2); BattleController sets onCorner when the climb is done.
	 */
	public void climbCorner(byte corner)
	{
		this.corner= corner;
		setState(2);
	}

	public void leaveCorner()
	{
		onCorner= false;
		setState(10);
	}

	/**
	 * Sent running the given way by a whip: the run goes on by itself (autoRun).
	 */
	public void setKnockDirection(byte direction)
	{
		facing= direction;
		autoRun= true;
		// autoRun is set first because setState(1) keeps it. setState(1) also resets bounces
		// unless the fighter is bouncing (state 33).
		setState(1);
	}

	/**
	 * Where a landed move leaves the two fighters: the attacker moves by the move's offset, the
	 * one hit by its knockback, both along the way they face.
	 */
	public void applyMoveOffset(Move move, boolean attacker)
	{
		// The offsets along x are mirrored by facing; those in depth are not.
		if(attacker)
		  moveBy((short)(move.offsetX * facing), move.offsetY, (short)0);
		else
		  moveBy((short)(move.knockback * facing), move.knockbackY, (short)0);
	}

	/**
	 * Sets the appearance of part group index: frame variant high, colour low.
	 */
	public void setTrait(int index, int high, int low)
	{
		// low must fit in 16 bits or it spills into the variant: high 2, low 5 store 0x20005.
		traits[index]= high << 16 | low;
	}
}
