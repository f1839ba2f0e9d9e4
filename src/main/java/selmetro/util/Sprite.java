package selmetro.util;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import selmetro.core.FrameTimer;

/**
 * Draws one cell of an AnimationData at a time, either as the cell's rectangle of the atlas image
 * or, once frames is set, as frames[cell], the one-image-per-cell array of
 * SpriteLoader.renderFrames(2). Frame f of the current animation shows cell
 * animations[animation][f]; setCell shows a cell directly until the next setAnimation or
 * setFrame. Animation, frame and cell indices outside the tables fall back to 0.
 */
public class Sprite
{
    public Image image;
    public Image[] frames;
    /**
     * The frame of the current animation, advanced by paint while the sprite is animated.
     */
    public int currentFrame;

    private AnimationData data;
    private int animation;
    // -1 while the sprite follows its animation
    private int cell;
    private int x;
    private int y;
    private int offsetX;
    private int transform;
    private int drawFlags;
    // frames per second of FrameTimer ticks
    private int speed;
    private long lastTicks;
    private boolean visible;
    private boolean animated;
    private boolean looping;
    private boolean clipping;

    public Sprite(AnimationData data)
    {
        this.data = data;
        this.animation = 0;
        this.currentFrame = 0;
        // -1 makes draw follow the animation instead of a fixed cell.
        this.cell = -1;
        this.speed = 10;
        this.visible = true;
        this.animated = true;
        this.looping = true;
        this.clipping = true;
        // Timing starts at construction, so the first paint does not jump ahead by all ticks since
        // start.
        this.lastTicks = FrameTimer.getTicks();
    }

    /**
     * Draws the cell with its top-left corner at the position, then advances the animation by the
     * whole frame periods passed since its last step, so a frame chosen with setFrame is the one
     * drawn. A looping animation wraps to frame 0, any other stops on its last frame.
     */
    public void paint(Graphics g)
    {
        if (this.visible)
        {
            // Drawing comes before the step, so the frame set before this paint is the one on
            // screen.
            this.draw(g);
        }
        if (this.animated)
        {
            long now = FrameTimer.getTicks();
            // Speed 10 gives a period of 100 ticks; speed must be 1 to 1000, as 0 or a zero period
            // divides by zero.
            long period = 1000 / this.speed;
            if (now - this.lastTicks >= period)
            {
                long steps = (now - this.lastTicks) / period;
                // Only whole periods are taken off, so the rest carries over: 250 ticks at period
                // 100 give 2 steps and keep 50.
                this.lastTicks += steps * period;
                // frameCount is at least 1, so the modulo below never divides by zero.
                int count = this.frameCount();
                this.currentFrame += (int)steps;
                if (this.currentFrame >= count)
                {
                    // With 4 frames and currentFrame 5, a looping sprite goes to frame 1, any
                    // other stays on frame 3.
                    this.currentFrame = this.looping ? this.currentFrame % count : count - 1;
                }
            }
        }
    }

    /**
     * Drops the images; the sprite draws nothing until image or frames is set again.
     */
    public void release()
    {
        this.image = null;
        this.frames = null;
    }

    /**
     * Restarts the current animation from frame 0.
     */
    public void reset()
    {
        this.currentFrame = 0;
        this.lastTicks = FrameTimer.getTicks();
    }

    public void setAnimated(boolean animated)
    {
        this.animated = animated;
    }

    /**
     * A different animation starts at frame 0; the animation already playing goes on where it is.
     */
    public void setAnimation(int animation)
    {
        // An animation index outside the table falls back to animation 0.
        if (animation < 0 || animation >= this.data.animations.length)
        {
            animation = 0;
        }
        if (animation != this.animation)
        {
            this.animation = animation;
            this.currentFrame = 0;
            this.lastTicks = FrameTimer.getTicks();
        }
        // Any fixed cell is dropped even when the animation does not change.
        this.cell = -1;
    }

    /**
     * Shows the cell itself, whatever the animation. SpriteSheet hides its layer sprites before
     * each cell and shows the ones its tiles select, so this also makes the sprite visible.
     */
    public void setCell(short cell)
    {
        this.cell = this.checkCell(cell);
        this.visible = true;
    }

    public void setClipping(boolean clipping)
    {
        this.clipping = clipping;
    }

    /**
     * Only kept: the hud sprite gets 6 and is still placed by its top-left corner, as
     * BattleController.paintLockUpMeter fills its inside from that corner, so the flags are not a
     * Graphics anchor.
     */
    public void setDrawFlags(int drawFlags)
    {
        this.drawFlags = drawFlags;
    }

    /**
     * Shows frame f of the current animation and makes the sprite visible; the frame timing goes
     * on, so setFrame(currentFrame) on every paint keeps the animation running.
     */
    public void setFrame(int frame)
    {
        if (frame < 0 || frame >= this.frameCount())
        {
            frame = 0;
        }
        this.currentFrame = frame;
        this.cell = -1;
        this.visible = true;
    }

    public void setLooping(boolean looping)
    {
        this.looping = looping;
    }

    public void setMirrored(boolean mirrored)
    {
        // Mirroring replaces any transform set by setMode or setTransform.
        this.transform = mirrored ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR : javax.microedition.lcdui.game.Sprite.TRANS_NONE;
    }

    /**
     * The 3-bit mode of a SpriteSheet tile, one of the eight MIDP transforms.
     */
    public void setMode(byte mode)
    {
        this.transform = mode;
    }

    public void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    /**
     * Frames per second of FrameTimer ticks.
     */
    public void setSpeed(int speed)
    {
        this.speed = speed;
    }

    /**
     * One of the MIDP transforms: 0 draws the cell as it is, 2 mirrors it.
     */
    public void setTransform(int transform)
    {
        this.transform = transform;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    /**
     * Added to the x position when drawing.
     */
    public void setOffsetX(int offsetX)
    {
        this.offsetX = offsetX;
    }

    /**
     * The width of the cell that frame f of the current animation shows.
     */
    public int getFrameWidth(int frame)
    {
        // Bits 13-7 of the cell word; cellAt brings frame and cell indices outside the tables to
        // 0.
        return (this.data.cellInfo[this.cellAt(frame)] >> 7) & 0x7F;
    }

    public int getFrameHeight(int frame)
    {
        return this.data.cellInfo[this.cellAt(frame)] & 0x7F;
    }

    /**
     * With clipping on, the clip is set to the drawn rectangle for the draw and restored
     * afterwards, so the sprite draws whole whatever clip the caller has set.
     */
    private void draw(Graphics g)
    {
        // A cell set by setCell wins over the animation's frame.
        int shown = this.cell >= 0 ? this.cell : this.cellAt(this.currentFrame);
        int info = this.data.cellInfo[shown];
        Image source = this.image;
        int sourceX = (info >> 23) & 0x1FF;
        int sourceY = (info >> 14) & 0x1FF;
        int width = (info >> 7) & 0x7F;
        int height = info & 0x7F;
        if (this.frames != null)
        {
            // A frames array shorter than the cell table shows its first image for the missing
            // cells.
            source = this.frames[shown < this.frames.length ? shown : 0];
            sourceX = 0;
            sourceY = 0;
        }
        // After release, or before any image is set, nothing is drawn but the animation still
        // advances in paint.
        if (source == null)
        {
            return;
        }

        int drawX = this.x + this.offsetX;
        if (this.clipping)
        {
            // The caller's clip is saved so it can be restored once the sprite is drawn.
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            // Transforms 4 to 7 turn the cell by 90 degrees, which swaps its width and height.
            if (this.transform >= 4)
            {
                g.setClip(drawX, this.y, height, width);
            }
            else
            {
                g.setClip(drawX, this.y, width, height);
            }
            g.drawRegion(source, sourceX, sourceY, width, height, this.transform, drawX, this.y, Graphics.TOP | Graphics.LEFT);
            // Restores the caller's clip, so sprites and texts drawn later are not cut to this
            // cell.
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
        else
        {
            g.drawRegion(source, sourceX, sourceY, width, height, this.transform, drawX, this.y, Graphics.TOP | Graphics.LEFT);
        }
    }

    private int frameCount()
    {
        int count = 0;
        // An animation with no frames counts as one, keeping setFrame's bound and paint's modulo
        // valid.
        if (this.animation < this.data.animations.length)
        {
            count = this.data.animations[this.animation].length;
        }
        return count > 0 ? count : 1;
    }

    private int cellAt(int frame)
    {
        int shown = 0;
        if (this.animation < this.data.animations.length && this.data.animations[this.animation].length > 0)
        {
            short[] cells = this.data.animations[this.animation];
            // A frame outside the animation shows its first cell.
            shown = cells[frame >= 0 && frame < cells.length ? frame : 0];
        }
        // Negative indices from the short table and indices past cellInfo both become cell 0.
        return this.checkCell(shown);
    }

    private int checkCell(int cell)
    {
        return cell >= 0 && cell < this.data.cellInfo.length ? cell : 0;
    }
}
