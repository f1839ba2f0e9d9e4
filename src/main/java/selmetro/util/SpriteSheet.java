package selmetro.util;

import javax.microedition.lcdui.Graphics;

import selmetro.core.GameLoader;

/**
 * Draws one animation cell at a time. A cell is a run of tiles described by two parallel tables:
 * cellData holds 16-bit placement words and cellPositions holds 32-bit position and tile words. Each
 * tile goes to one of two overlays (via loader.scriptData) or one of two layer sprites.
 */
public class SpriteSheet
{
    public GameLoader loader;
    public int[] cellStarts;
    public short[] cellData;
    public int[] cellPositions;
    public Sprite[] layerSprites;
    public Overlay[] overlaySprites;
    public int frameIndex;
    public int pixelX;
    public int pixelY;
    public byte signX;
    public byte signY;
    public byte isOverlay;
    public byte modeBits;
    public byte offsetModeX;
    public byte offsetModeY;
    public byte anchorX;
    public byte anchorY;
    public byte anchorFlags;
    public short tileId;
    public byte slotIndex;
    public int cellIndex;
    public short startCell;
    public short endCell;
    public int extraValue;
    public int packedWord;
    public boolean looping;
    public boolean dirty;
    public boolean visible;
    
    public SpriteSheet(GameLoader loader)
    {
        // -1 means no frame has been selected, and paint draws nothing until setFrame is called.
        this.frameIndex = -1;
        this.visible = false;
        this.loader = loader;
        this.looping = false;
        this.dirty = false;
    }
    
    /**
     * The two-slot array is allocated once and reused. Either argument may be null, and tiles that
     * address a null slot are skipped.
     */
    public void setOverlays(Overlay sprite1, Overlay sprite2)
    {
        if (this.overlaySprites == null)
        {
            this.overlaySprites = new Overlay[2];
        }
        this.overlaySprites[0] = sprite1;
        this.overlaySprites[1] = sprite2;
        this.dirty = true;
    }
    
    public void setLayerSprites(Sprite sprite1, Sprite sprite2)
    {
        if (this.layerSprites == null)
        {
            this.layerSprites = new Sprite[2];
        }
        this.layerSprites[0] = sprite1;
        this.layerSprites[1] = sprite2;
        if (sprite1 != null)
        {
            sprite1.setVisible(false);
        }
        if (sprite2 != null)
        {
            sprite2.setVisible(false);
        }
        this.dirty = true;
    }
    
    /**
     * The high 16 bits are the first cell and the low 16 bits the last, so 0x00030007 plays cells
     * 3 to 7. cellStarts must already be set. Passing the current value keeps the playback position
     * and only marks the sheet dirty.
     */
    public void setFrame(int packedValue) throws IllegalArgumentException
    {
        if (packedValue != this.frameIndex)
        {
            // Extract startCell from upper 16 bits
            this.startCell = (short)((packedValue & 0xFFFF0000) >> 16);
            // Extract endCell from lower 16 bits
            this.endCell = (short)(packedValue & 0x0000FFFF);

            this.cellIndex = this.startCell;
            this.frameIndex = packedValue;
            // Only the end is clamped, to the last cell. A start outside the cells makes paint draw
            // nothing.
            if (this.endCell >= this.cellStarts.length - 1)
            {
                this.endCell = (short)(this.cellStarts.length - 2);
            }
        }

        this.dirty = true;
    }
    
    /**
     * The argument is ignored. Setting menuLoaded while closing is what ends the wait loop in
     * paint.
     */
    public void markMenuLoaded(boolean bReq)
    {
        if (this.loader.engine.closing)
        {
            this.loader.engine.menuLoaded = true;
        }
    }
    
    public void paint(Graphics g) throws IllegalArgumentException
    {
        // menuLoaded is cleared before the menu load starts, so the wait below ends only once it
        // is set again and a foreground exists. The calling thread is blocked meanwhile, polling
        // every 400 ms.
        if (this.loader.engine != null && this.loader.engine.closing)
        {
            this.loader.engine.menuLoaded = false;
            
            // load the menu in the background and wait until it is ready
            new Thread(new Runnable() {
                private final SpriteSheet owner;

                {
                    owner = SpriteSheet.this;
                }

                @Override
                public void run() 
                {
                    owner.loader.engine.loadStripMenu();
                }
            }).start();
            while (!this.loader.engine.menuLoaded || this.loader.engine.foreground == null)
            {
                try
                {
                    Thread.sleep(400L);
                }
                catch (InterruptedException e)
                {
                }
            }
            this.loader.engine.closing = false;
            return;
        }
        else if (this.frameIndex == -1)
        {
            return;
        }
        else if (this.cellPositions == null)
        {
            return;
        }
        else if (this.cellIndex < 0 || this.cellIndex >= this.cellStarts.length - 1)
        {
            return;
        }
        Overlay lastOverlay = null;
        byte lastOverlayIdx = -1;
        Sprite lastSprite = null;
        byte lastSpriteIdx = -1;
        if (this.layerSprites != null)
        {
            if (this.layerSprites[0] != null)
            {
                this.layerSprites[0].setVisible(false);
            }
            if (this.layerSprites[1] != null)
            {
                this.layerSprites[1].setVisible(false);
            }
        }
        // Loop through tiles in cell
        int start = this.cellStarts[this.cellIndex];
        int count = this.cellStarts[this.cellIndex + 1] - start;
        for (int tile = 0; tile < count; tile++)
        {
            this.packedWord = this.cellData[start + tile];

            // The cellData word holds these fields: bit 15 is the overlay flag, 14-12 the sprite
            // mode, 11-10 and 9-8 the X and Y offset modes, 7-6 and 5-4 the X and Y anchors, and
            // 3-0 the anchor flags.
            this.isOverlay    = (byte)((this.packedWord & 0x8000) >> 15);
            this.modeBits     = (byte)((this.packedWord & 0x7000) >> 12);
            this.offsetModeX  = (byte)((this.packedWord & 0x0C00) >> 10);
            this.offsetModeY  = (byte)((this.packedWord & 0x0300) >> 8);
            this.anchorX      = (byte)((this.packedWord & 0x00C0) >> 6);
            this.anchorY      = (byte)((this.packedWord & 0x0030) >> 4);
            this.anchorFlags  = (byte)(this.packedWord & 0x000F);

            this.packedWord = this.cellPositions[start + tile];

            // The cellPositions word holds the X magnitude in bits 30-22 and the Y magnitude in 20-12,
            // each 0-511. Their sign bits are 31 and 21, the tile id is in bits 10-1 and the slot
            // in bit 0. A clear sign bit negates, so 0x00400000 gives X = -1 and 0x80400000 gives
            // X = 1.
            this.pixelX       = (this.packedWord & 0x7FC00000) >> 22;
            this.signX      = (byte)((this.packedWord & 0x80000000) >> 31);
            if (this.signX == 0)
            {
                this.pixelX = -this.pixelX;
            }
            this.pixelY       = (this.packedWord & 0x001FF800) >> 12;
            this.signY      = (byte)((this.packedWord & 0x00200000) >> 21);
            if (this.signY == 0)
            {
                this.pixelY = -this.pixelY;
            }
            this.tileId       = (short)(((this.packedWord & 0x07FE) >> 1));
            this.slotIndex    = (byte)(this.packedWord & 0x0001);

            // Offset mode 2 measures from the screen centre and mode 3 from the right or bottom
            // edge.
            if (this.offsetModeX == 2)
            {
                this.pixelX += this.loader.centerX;
            }
            if (this.offsetModeX == 3)
            {
                this.pixelX += this.loader.screenWidth;
            }
            if (this.offsetModeY == 2)
            {
                this.pixelY += this.loader.centerY;
            }
            if (this.offsetModeY == 3)
            {
                this.pixelY += this.loader.screenHeight;
            }
        
            if (this.isOverlay == 1)
            {
                if (this.overlaySprites != null && this.loader.scriptData != null)
                {
                    if (lastOverlayIdx != this.slotIndex)
                    {
                        lastOverlay = this.overlaySprites[this.slotIndex];
                        lastOverlayIdx = this.slotIndex;
                    }
                    if (lastOverlay != null)
                    {
                        // Anchor 2 centres the tile on the point, and anchor 3 aligns its right or
                        // bottom edge to it.
                        if (this.anchorX == 2)
                        {
                            this.pixelX -= lastOverlay.textWidth(this.loader.scriptData[this.tileId]) >> 1;
                        }
                        else if (this.anchorX == 3)
                        {
                            this.pixelX -= lastOverlay.textWidth(this.loader.scriptData[this.tileId]);
                        }
                        if (this.anchorY == 2)
                        {
                            this.pixelY -= lastOverlay.height >> 1;
                        }
                        else if (this.anchorY == 3)
                        {
                            this.pixelY -= lastOverlay.height;
                        }
                        // These flags replace the position outright. Bit 0 centres the tile on the
                        // screen horizontally, and bit 1 puts its bottom edge on the centre line.
                        // They must follow the anchor step to override it.
                        if ((this.anchorFlags & 1) > 0)
                        {
                            this.pixelX = this.loader.centerX - lastOverlay.textWidth(this.loader.scriptData[this.tileId]) / 2;
                        }
                        if ((this.anchorFlags & 2) > 0)
                        {
                            this.pixelY = this.loader.centerY - lastOverlay.height;
                        }
                        // Fixed per-tile vertical nudges, applied only in these engine states
                        // after anchoring.
                        if (this.loader.engine.currentPhase == 1 && this.loader.engine.subState == 0)
                        {
                            if (this.tileId == 656)
                            {
                                this.pixelY -= 8;
                            }
                            else if (this.tileId == 657)
                            {
                                this.pixelY += 8;
                            }
                        }

                        if (this.loader.engine.currentPhase == 0 && this.loader.engine.subState == 0)
                        {
                            if (this.tileId == 790 || this.tileId == 789)
                            {
                                this.pixelY -= 3;
                            }
                            else if (this.tileId == 258 || this.tileId == 259 || this.tileId == 260 ||
                                     this.tileId == 261 || this.tileId == 262)
                            {
                                this.pixelY -= 3;
                            }
                        }
                        lastOverlay.draw(g, this.loader.scriptData[this.tileId],
                                     this.pixelX + lastOverlay.originX,
                                     this.pixelY);
                    }
                }
            }
            else if (this.isOverlay == 0)
            {
                // layerSprites must be set whenever a tile has the overlay bit clear.
                if (lastSpriteIdx != this.slotIndex)
                {
                    lastSprite = this.layerSprites[this.slotIndex];
                    lastSpriteIdx = this.slotIndex;
                }
                if (lastSprite != null)
                {
                    lastSprite.setCell(this.tileId);
                    lastSprite.setMode(this.modeBits);
                    lastSprite.setPosition(this.pixelX, this.pixelY);
                    lastSprite.paint(g);
                }
            }
        }

        // The cell advances after drawing. Without looping, the same cell repaints. A range of 2
        // to 4 plays 2, 3, 4, 2, ...
        if (this.looping)
        {
            this.cellIndex++;
            if (this.cellIndex > this.endCell)
            {
                this.cellIndex = this.startCell;
            }
        }
        this.dirty = false;
    }
}
