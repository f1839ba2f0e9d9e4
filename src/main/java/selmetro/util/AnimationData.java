package selmetro.util;

import java.io.DataInputStream;

/**
 * The cells and animations of a ".bsv2anim" resource. The layout is big-endian, in order: u16
 * width and u16 height of the atlas, a u16 cell count and that many int32 cellInfo words, then a
 * u16 animation count, each animation a u8 frame count and that many u16 cell indices.
 */
public class AnimationData
{
    public int width;
    public int height;
    /**
     * One word per cell: X in bits 31-23, Y in 22-14, width in 13-7 and height in 6-0, the cell's
     * rectangle in the atlas.
     */
    public int[] cellInfo;
    /**
     * animations[a][f] is the cell shown by frame f of animation a.
     */
    public short[][] animations;

    public AnimationData(String path) throws Exception
    {
        // getResourceAsStream gives null for a missing path, so the first read below then throws
        // instead of returning an empty resource.
        DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(path));

        this.width = in.readUnsignedShort();
        this.height = in.readUnsignedShort();

        int cellCount = in.readUnsignedShort();
        this.cellInfo = new int[cellCount];
        for (int cell = 0; cell < cellCount; cell++)
        {
            this.cellInfo[cell] = in.readInt();
        }

        int animationCount = in.readUnsignedShort();
        this.animations = new short[animationCount][];
        for (int animation = 0; animation < animationCount; animation++)
        {
            // The frame count is one unsigned byte, so an animation has at most 255 frames; a
            // count of 0 leaves an empty array, which Sprite plays as a single frame of cell 0.
            int frameCount = in.readUnsignedByte();
            this.animations[animation] = new short[frameCount];
            for (int frame = 0; frame < frameCount; frame++)
            {
                // Indices of 32768 and above turn negative in the short, and Sprite.checkCell then
                // shows cell 0 for them.
                this.animations[animation][frame] = (short)in.readUnsignedShort();
            }
        }
        in.close();
    }
}
