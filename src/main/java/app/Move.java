package app;

/**
 * One entry of the move table GameCanvas.roster, filled by initSlots and looked up with
 * GameCanvas.getRosterSlot. A fighter's moves hold roster indexes. BattleController reads some
 * fields for their role, noted below; the rest only come from initSlots.
 */
public final class Move {
	public byte type;
	/** Distance band (BattleController.distanceBand, 0..4) that the move reaches. */
	public byte dir;
	public short damage;
	/** Percent chance that a hit stuns the target. */
	public byte accuracy;
	/** Percent chance that a hit knocks the target down. */
	public byte speed;
	/** Points a hit scores. */
	public byte cost;
	/** Non-zero: the hit also lands on a fighter in state 0 (evading). */
	public byte priority;
	/** The hit applies the effect in hitStun. */
	public boolean canCombo;
	/**
	 * Effect of a hit: 0 stuns after the same move three times in a row, 5 knocks the target down
	 * facing the attacker's way, 6 facing the other way, -1 none.
	 */
	public byte hitStun;
	/** First and last animation frame in which a strike can connect. */
	public byte hold;
	public byte recovery;
	public short startFrame;
	/** Animation the target plays when a hit does not knock it down. */
	public short endFrame;
	public boolean cancelable;
	/** Animation frame from which the hit takes effect. */
	public byte step;
	public boolean counterable;
	/** The hit shakes the screen. */
	public boolean canRun;
	public boolean invincible;
	public byte offsetX;
	public byte offsetY;
	public byte tick;
	public byte knockback;
	public byte knockDir;
	public byte delay;
}
