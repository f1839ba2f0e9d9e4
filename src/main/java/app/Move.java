package app;

/**
 * One entry of the move table GameCanvas.moveTable, filled by initMoveTable and looked up with
 * GameCanvas.getMove. A fighter's moves hold move table indexes. BattleController reads some
 * fields for their role, noted below; the rest only come from initMoveTable.
 */
public final class Move {
	public byte type;
	/** Distance band (BattleController.distanceBand, 0..4) that the move reaches. */
	public byte reach;
	/**
	 * Returned by Fighter.getAttackPower.
	 */
	public short damage;
	/** Percent chance that a hit stuns the target. */
	public byte stunChance;
	/** Percent chance that a hit knocks the target down. */
	public byte knockdownChance;
	/** Points a hit scores. */
	public byte points;
	/** Non-zero: the hit also lands on a fighter in state 0 (evading). */
	public byte hitsEvading;
	/** The hit applies the effect in hitEffect. */
	public boolean appliesEffect;
	/**
	 * Effect of a hit: 0 stuns after the same move three times in a row, 5 knocks the target down
	 * facing the attacker's way, 6 facing the other way, -1 none.
	 */
	public byte hitEffect;
	/** First and last animation frame in which a strike can connect. */
	public byte firstStrikeFrame;
	public byte lastStrikeFrame;
	/**
	 * Played by Fighter.startMove after the state is set, so it replaces the state's animation.
	 */
	public short animation;
	/** Animation the target plays when a hit does not knock it down. */
	public short targetAnimation;
	public boolean cancelable;
	/** Animation frame from which the hit takes effect. */
	public byte hitFrame;
	public boolean counterable;
	/** The hit shakes the screen. */
	public boolean shakesScreen;
	public boolean invincible;
	/**
	 * Fighter.applyMoveOffset moves the attacker by these: offsetX mirrored by facing, offsetY
	 * not.
	 */
	public byte offsetX;
	public byte offsetY;
	public byte tick;
	/**
	 * The same for the fighter hit: knockback mirrored by its facing, knockbackY not.
	 */
	public byte knockback;
	public byte knockbackY;
	public byte delay;
}
