package selmetro.util;

import javax.microedition.lcdui.Graphics;

/**
 * A bitmap font over a glyph Sprite: byte b of a text is drawn as cell b (unsigned) of the
 * sprite. Byte 0 draws nothing and takes no room, since texts carry zero bytes in places that
 * must still show what follows. Glyphs are the size of the sprite's first frame, and each
 * advances the pen by that width plus the spacing.
 */
public class Overlay
{
    public int height;
    /**
     * Added by SpriteSheet to the x of every text it draws; setOriginX sets it.
     */
    public int originX;

    private Sprite glyphs;
    private int glyphWidth;
    private int spacing;

    public Overlay(Sprite glyphs)
    {
        this.glyphs = glyphs;
        // Every glyph is taken to be as wide as frame 0, so the pen advance is fixed whatever cell
        // is drawn.
        this.glyphWidth = glyphs.getFrameWidth(0);
        this.height = glyphs.getFrameHeight(0);
    }

    /**
     * Draws the text with its top-left corner at x, y.
     */
    public void draw(Graphics g, byte[] text, int x, int y)
    {
        for (int i = 0; i < text.length; i++)
        {
            // The mask keeps bytes 128 to 255 as cells 128 to 255 instead of negative indices.
            int glyph = text[i] & 0xFF;
            if (glyph == 0)
            {
                continue;
            }
            // setCell also makes the glyph sprite visible; a byte beyond the sprite's cells draws
            // cell 0.
            this.glyphs.setCell((short)glyph);
            this.glyphs.setPosition(x, y);
            this.glyphs.paint(g);
            x += this.glyphWidth + this.spacing;
        }
    }

    /**
     * The width in pixels that draw covers: the glyphs plus the spacing between them, 0 for a
     * text with no drawn glyph.
     */
    public int textWidth(byte[] text)
    {
        int count = 0;
        for (int i = 0; i < text.length; i++)
        {
            // Counts exactly the bytes draw does not skip, so the width matches what draw covers.
            if (text[i] != 0)
            {
                count++;
            }
        }
        if (count == 0)
        {
            return 0;
        }
        // No spacing after the last glyph: 3 glyphs 8 wide with spacing 1 give 3 * 9 - 1 = 26.
        return count * (this.glyphWidth + this.spacing) - this.spacing;
    }

    /**
     * Pixels added between glyphs; -1 lets neighbouring glyphs share a column.
     */
    public void setSpacing(int spacing)
    {
        this.spacing = spacing;
    }

    /**
     * -1 or 1, the shift in pixels of every text SpriteSheet draws with this font.
     */
    public void setOriginX(int state)
    {
        this.originX = state;
    }
}
