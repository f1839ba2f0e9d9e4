package app;

import selmetro.util.Sprite;

/**
 * An item on the mat (BattleController.markers) or a fighter's action indicator
 * (GameCanvas.actionTable). row and frame pick the sprite frame from GameCanvas.cellTable.
 */
public final class Marker {
	/** x, y and height, in ring units. */
	public short[] position = new short[3];
	public byte row;
	public byte frame;
	public byte shift;
	/** spawnMarkers clears this only for items it places outside the ring. */
	public boolean inRing = true;
	public boolean pickedUp;
	public boolean hidden;
	public boolean flipped;
	public Sprite sprite;

	public void setKind(byte kind) {
		// Only row changes; frame, shift and position are kept.
		row = kind;
	}

	/**
	 * Height 0 is the mat, where Fighter.dropItem sets it.
	 */
	public void setPosition(short x, short y, short z) {
		position[0] = x;
		position[1] = y;
		position[2] = z;
	}
}
