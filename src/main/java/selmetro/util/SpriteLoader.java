/*
 * Parses a binary layout resource into tables of tile groups, cells, frame words, color references
 * and ARGB palettes, and keeps a second resource of bit-packed sprite records as raw bytes.
 * renderFrames composites those sprites into a reused ARGB int buffer, blending partly transparent
 * pixels, and returns one canvas image, one image per cell, or the raw buffer. load must run
 * first, since it calls clear and fills the tables. setAnimData and setCustomizations must follow,
 * because rendering reads animData.cellInfo and the tile color map that setCustomizations builds
 * from tileGroups and frameRefs.
 */
package selmetro.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class SpriteLoader
{
    /**
     * Raw bytes of the image resource; each sprite record starts at byte 8 + dataOffset * 8.
     */
    private byte[] imageBytes;
    private String imagePath;
    private String dataPath;
    /**
     * One packed int per tile group, with the variant in the high 16 bits and the color reference
     * in the low 16 bits.
     */
    public int[] customizations;

    /**
     * Set by renderFlipped and cleared only by the constructor and clear, so later renderFrames
     * calls keep flipping until the next load.
     */
    private boolean flipVertical;
    /**
     * For each tile group, the indexes into tileColorMap that setCustomizations writes for that
     * group.
     */
    private short[][] tileGroups;
    /**
     * Reused between renders while the needed size is unchanged; mode 5 hands out this very array,
     * so the next render overwrites what was returned.
     */
    private int[] pixelBuffer;
    private int[][] cellRefs;
    private int[][] frameRefs;
    private short[][] colorRefs;
    /**
     * One short per frameRefs entry: variant in the high byte and color reference index in the low
     * byte.
     */
    private short[] tileColorMap;
    private int[][] palettes;
    private AnimationData animData;

    /**
     * Canvas size from the layout header; mode 2 temporarily replaces tileWidth with each cell's
     * width as the row stride.
     */
    private int tileWidth;
    private int tileHeight;

    /**
     * Milliseconds spent in the last renderFrames call, including both garbage collections.
     */
    public long lastBuildMillis;

    private int pendingFrames;
    private boolean loaded;

    public long totalBuildMillis;

    /**
     * Indexed by bpp - 1: bitMasks holds the low bpp bits set and bitSteps holds 2^bpp, so bpp 4
     * gives mask 0xF and step 16.
     */
    private static final int[] bitMasks;
    private static final int[] bitSteps;

    static
    {
        int[] masks = new int[8];
        int[] steps = new int[8];
        
        for (int i = 0; i < 8; i++)
        {
            masks[i] = (1 << (i + 1)) - 1;
            steps[i] = 1 << (i + 1);
        }

        bitMasks = masks;
        bitSteps = steps;
    }

    public SpriteLoader()
    {
        this.imageBytes = null;
        this.imagePath = null;
        this.dataPath = null;
        this.flipVertical = false;
        this.customizations = null;
        this.tileGroups = (short[][])null;
        this.tileWidth=this.tileHeight = 0;
        this.pixelBuffer = null;
        this.cellRefs = (int[][])null;
        this.frameRefs = (int[][])null;
        this.colorRefs = (short[][])null;
        this.tileColorMap = null;
        this.palettes = (int[][])null;
        this.animData = null;
        this.lastBuildMillis = 0L;
        this.loaded = false;
        this.pendingFrames = 0;
        this.totalBuildMillis = 0L;
    }

    /**
     * The flag stays set after this call, so plain renderFrames calls also flip from now on.
     */
    public Object renderFlipped(byte outputMode) throws Exception
    {
        this.flipVertical = true;
        return this.renderFrames(outputMode);
    }

    /**
     * Mode 1 returns one Image of the whole tile canvas, mode 2 returns an Image per cell with
     * each cell drawn at its own origin, mode 5 returns the int buffer, and any other mode draws
     * and returns null.
     */
    public Object renderFrames(byte mode) throws Exception
    {

        System.gc();
        long startTime = System.currentTimeMillis();
        Image[] frameImages = null;
        // Mode 2 overwrites tileWidth for every cell, and the saved width is restored before mode
        // 1 builds its image.
        int savedTileWidth = this.tileWidth;

        int totalPixelCount;
        if (mode == 2)
        {
            frameImages = new Image[this.cellRefs.length];
            // In mode 2 each cell is drawn into the start of this buffer with cellWidth as the
            // stride.
            totalPixelCount = this.animData.width * this.animData.height;
        }
        else
        {
            totalPixelCount = this.tileWidth * this.tileHeight;
        }

        if (this.pixelBuffer == null || totalPixelCount != this.pixelBuffer.length)
        {
            this.pixelBuffer = new int[totalPixelCount];
        }
        // Zero is fully transparent black, so cleared pixels let the first sprite be copied rather
        // than blended with stale data.
        for (int pixel = 0; pixel < this.pixelBuffer.length; pixel++)
        {
            this.pixelBuffer[pixel] = 0;
        }
        int cellCount = this.cellRefs.length;
        for (int cell = 0; cell < cellCount; cell++)
        {
            // cellInfo packs the X offset in bits 31-23, Y in 22-14, width in 13-7 and height in
            // 6-0.
            int info = this.animData.cellInfo[cell];
            
            int offsetX = (info & 0xFF800000) >> 23;
            // The arithmetic shift sign-extends when bit 31 is set; for example 0x80000000 >> 23
            // is -256, and adding 512 gives 256.
            if (offsetX < 0)
            {
                offsetX += 512;
            }
            int offsetY = (info & 0x007FC000) >> 14;
            if (offsetY < 0)
            {
                offsetY += 512;
            }
            int cellWidth = (info & 0x00003F80) >> 7;
            if (cellWidth < 0)
            {
                cellWidth += 128;
            }
            int cellHeight = info & 0x0000007F;
            if (cellHeight < 0)
            {
                cellHeight += 128;
            }

            int cellOffX = offsetX;
            int cellOffY = offsetY;
            if (mode == 2)
            {
                cellOffX = 0;
                cellOffY = 0;
                this.tileWidth = cellWidth;
            }
            
            // Refs are drawn from last to first, so the first ref is composited last and ends up
            // on top.
            for (int ref = this.cellRefs[cell].length - 1; ref >= 0; ref--)
            {
                int refWord      = this.cellRefs[cell][ref];
                // The group comes from bits 31-20, the X offset from bits 15-10 (0 to 63) and the
                // Y offset from bits 9-0.
                int refGroup     = (refWord & 0xFFF00000) >> 20;
                int refCellOffX  = (refWord & 0x0000FFC0) >> 10;
                int refCellOffY  = refWord & 0x000003FF;

                int mapEntry = this.tileColorMap[refGroup];
                int variant = (mapEntry & 0x0000FF00) >> 8;
                if (variant < 0)
                {
                    variant += 256;
                }
                // colorRefs holds signed bytes, so adding 256 restores 0-255; for example -1
                // becomes palette 255.
                int paletteNumber = this.colorRefs[refGroup][mapEntry & 0x000000FF];
                if (paletteNumber < 0)
                {
                    paletteNumber += 256;
                }
                int[] palette = this.palettes[paletteNumber];
                
                // If frameRefs has no entry for this variant, the exception is printed and
                // mapEntry itself is decoded as the frame word.
                int frameWord = mapEntry;
                try
                {
                    frameWord = this.frameRefs[refGroup][variant];
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                // The frame word packs the record index in bits 31-14, the X offset in 13-7 and Y
                // in 6-0; a negative shift result is lifted by 2^18, so 0x80000000 gives 131072.
                int dataOffset   = (frameWord & 0xFFFFC000) >> 14;
                if (dataOffset < 0)
                {
                    dataOffset = (1 << 18) + dataOffset;
                }

                int spriteOffX   = (frameWord & 0x00003F80) >> 7;
                int spriteOffY   = frameWord & 0x0000007F;

                // Records are 8-byte aligned after an 8-byte file header, so dataOffset 3 starts
                // at byte 32.
                int dataPointer = 8 + dataOffset * 8;
                // The header packs the bpp code in bits 31-28, the width in 27-14 and the height
                // in 13-0.
                int header = readPackedInt(this.imageBytes, dataPointer);
                int bpp = bppFromCode(header >> 28 & 0x0F);
                int spriteWidth     = (header & 0x0FFFC000) >> 14;
                int spriteHeight    = header & 0x00003FFF;
                int spritePixelCount = spriteWidth * spriteHeight;
                // This exclusive right edge is where each pixel row wraps back to the sprite's
                // left X.
                int spriteRightEdge = spriteWidth + cellOffX + refCellOffX + spriteOffX;
                dataPointer += 4;

                // skip the length-prefixed block that precedes the pixel words
                int blockLength = readPackedInt(this.imageBytes, dataPointer);
                dataPointer += 4 + blockLength;

                int curX = cellOffX + refCellOffX + spriteOffX;
                int curY = cellOffY + refCellOffY + spriteOffY;

                // Division gives the number of whole words and the loop also runs one more: for
                // 10x10 at 4 bpp this is 12, and word 12 carries the last 4 pixels.
                int numSourceWords = spriteWidth * spriteHeight / (32 / bpp);
                int pixelsPerWord  = 32 / bpp;

                int pixelCount = 0;
                for (int wordIdx = 0; wordIdx <= numSourceWords; wordIdx++)
                {
                    int packedWord = readPackedInt(this.imageBytes, dataPointer);
                    // Pixels are unpacked from the least significant bits of each word upward.
                    for (int bit = 0; bit < pixelsPerWord; bit++)
                    {
                        int paletteIndex = ((packedWord & (bitMasks[bpp - 1] << bit * bpp)) >> bit * bpp);
                        // The top slot can come out negative after the arithmetic shift; with bpp
                        // 4, slot 7 and word 0xA0000000 the result is -6, and adding 16 gives 10.
                        if (paletteIndex < 0)
                        {
                            paletteIndex += bitSteps[bpp - 1];
                        }
                        int srcColor = palette[paletteIndex];

                        int dstOffset;
                        // Row y lands on row height - 1 - y, where height is cellHeight in mode 2
                        // and tileHeight otherwise; with height 100, row 0 goes to row 99.
                        if (this.flipVertical)
                        {
                            dstOffset = ((mode == 2 ? cellHeight : this.tileHeight) - 1 - curY) * this.tileWidth + curX;
                        }
                        else
                        {
                            dstOffset = curY * this.tileWidth + curX;
                        }
                        int srcAlpha = (srcColor & 0xFF000000) >> 24;
                        if (srcAlpha < 0) srcAlpha += 256;

                        // A source alpha of 0 leaves the destination pixel as it was.
                        if (srcAlpha == 0)
                        {
                            srcColor = this.pixelBuffer[dstOffset];
                            this.pixelBuffer[dstOffset] = srcColor;
                        }
                        else
                        {
                            // Fully opaque source pixels overwrite the destination; partial alpha
                            // is blended below.
                            if (srcAlpha != 255)
                            {
                                int srcR = (srcColor & 0x00FF0000) >> 16;
                                int srcG = (srcColor & 0x0000FF00) >> 8;
                                int srcB = (srcColor & 0x000000FF);

                                int dstColor = this.pixelBuffer[dstOffset];
                                int dstAlpha = (dstColor & 0xFF000000) >> 24;
                                int dstR     = (dstColor & 0x00FF0000) >> 16;
                                int dstG     = (dstColor & 0x0000FF00) >> 8;
                                int dstB     = (dstColor & 0x000000FF);

                                if (dstAlpha < 0) dstAlpha += 256;
                                if (dstR < 0)     dstR += 256;
                                if (dstG < 0)     dstG += 256;
                                if (dstB < 0)     dstB += 256;
                                if (srcAlpha < 0) srcAlpha += 256;
                                if (srcR < 0)     srcR += 256;
                                if (srcG < 0)     srcG += 256;
                                if (srcB < 0)     srcB += 256;

                                // The destination is first scaled by its own alpha, then moved
                                // toward the source by srcAlpha/255. Red 255 at alpha 128 over
                                // opaque black gives red 128, and the alpha 128 + 255 clamps to
                                // 255.
                                int dstScaledR = (dstR * dstAlpha) / 255;
                                int dstScaledG = (dstG * dstAlpha) / 255;
                                int dstScaledB = (dstB * dstAlpha) / 255;

                                int blendR = (srcAlpha * (srcR - dstScaledR)) / 255 + dstScaledR;
                                int blendG = (srcAlpha * (srcG - dstScaledG)) / 255 + dstScaledG;
                                int blendB = (srcAlpha * (srcB - dstScaledB)) / 255 + dstScaledB;

                                int finalA = srcAlpha + dstAlpha;
                                if (finalA > 255) finalA = 255;
                                if (finalA > 255) finalA = 255;
                                if (blendR > 255) blendR = 255;
                                if (blendG > 255) blendG = 255;
                                if (blendB > 255) blendB = 255;

                                srcColor = finalA << 24 | blendR << 16 | blendG << 8 | blendB << 0;
                            }

                            if (this.flipVertical)
                            {
                                this.pixelBuffer[dstOffset] = srcColor;
                            }
                            else
                            {
                                this.pixelBuffer[dstOffset] = srcColor;
                            }
                        }
                        pixelCount++;
                        // Counting pixels stops at exactly width*height, so padding bits in the
                        // last word are never drawn; setting wordIdx also ends the outer loop.
                        if (pixelCount == spritePixelCount)
                        {
                            wordIdx = numSourceWords;
                            break;
                        }
                        curX++;
                        if (curX >= spriteRightEdge)
                        {
                            curX = cellOffX + refCellOffX + spriteOffX;
                            curY++;
                        }
                    }
                    // Each source word is 4 bytes.
                    dataPointer += 4;
                }
            }
            if (mode == 2)
            {
                frameImages[cell] = Image.createRGBImage(this.pixelBuffer, cellWidth, cellHeight, true);
            }
            if (mode == 2)
            {
                // The buffer is cleared so the next cell starts fully transparent.
                int pixelCount = cellWidth * cellHeight;

                for (int p = 0; p < pixelCount; p++)
                {
                    this.pixelBuffer[p] = 0;
                }
            }
        }
        // The width is restored here so that mode 1 and the next render use the canvas width.
        this.tileWidth = savedTileWidth;
        Object result = null;
        if (mode == 1)
        {
            result = Image.createRGBImage(this.pixelBuffer, this.tileWidth, this.tileHeight, true);
        }
        else if (mode == 5)
        {
            // This is the live buffer, not a copy.
            result = this.pixelBuffer;
        }
        else if (mode == 2)
        {
            result = frameImages;
        }
        System.gc();
        this.lastBuildMillis = System.currentTimeMillis() - startTime;

        return result;
    }

    /**
     * The big-endian layout is: group count (byte), width and height (u16). Each group is a byte
     * count plus i16 indexes. Then come a u16 cell count with byte-counted ints, a u16 frame group
     * count with byte-counted ints, a u16 color ref count with byte-counted bytes, and a byte
     * palette count with byte-counted ARGB ints.
     */
    public void load(String dataPath, String imagePath) throws Exception
    {
        // clear also drops animData, customizations and the color map, so setAnimData and
        // setCustomizations must be called again after every load.
        this.clear();
        this.dataPath = dataPath;
        this.imagePath = imagePath;

        int pos = 0;

        // readResource returns null on failure, which makes the first read below throw.
        byte[] dataBytes = this.readResource(dataPath);
        int numTileGroups = this.readUnsignedByte(dataBytes, pos);

        pos++;
        this.tileGroups = new short[numTileGroups][];
        this.tileWidth = this.readUnsignedShort(dataBytes, pos);
        pos += 2;
        this.tileHeight = this.readUnsignedShort(dataBytes, pos);
        pos += 2;

        int groupCount = this.tileGroups.length;

        for (int group = 0; group < groupCount; group++)
        {
            int tileCount = this.readUnsignedByte(dataBytes, pos);
            
            pos++;
            this.tileGroups[group] = new short[tileCount];
            for (int tile = 0; tile < tileCount; tile++)
            {
                this.tileGroups[group][tile] = this.readShort(dataBytes, pos);
                pos += 2;
            }
        }

        int cellCount = this.readUnsignedShort(dataBytes, pos);

        pos += 2;
        this.cellRefs = new int[cellCount][];
        for (int cell = 0; cell < cellCount; cell++)
        {
            int refCount = this.readUnsignedByte(dataBytes, pos);

            pos++;
            this.cellRefs[cell] = new int[refCount];
            for (int ref = 0; ref < refCount; ref++)
            {
                this.cellRefs[cell][ref] = this.readInt(dataBytes, pos);
                pos += 4;
            }
        }

        int frameCount = this.readUnsignedShort(dataBytes, pos);

        pos += 2;
        this.frameRefs = new int[frameCount][];
        for (int frame = 0; frame < frameCount; frame++)
        {
            int frameRefCount = this.readUnsignedByte(dataBytes, pos);

            pos++;
            this.frameRefs[frame] = new int[frameRefCount];
            for (int ref = 0; ref < frameRefCount; ref++)
            {
                this.frameRefs[frame][ref] = this.readInt(dataBytes, pos);
                pos += 4;
            }
        }

        int colorRefCount = this.readUnsignedShort(dataBytes, pos);

        pos += 2;
        this.colorRefs = new short[colorRefCount][];
        for (int i = 0; i < colorRefCount; i++)
        {
            int colorRefLen = this.readUnsignedByte(dataBytes, pos);

            pos++;
            this.colorRefs[i] = new short[colorRefLen];
            for (int j = 0; j < colorRefLen; j++)
            {
                // Stored as signed bytes; renderFrames maps negatives back to 0-255.
                this.colorRefs[i][j] = dataBytes[pos];
                pos++;
            }
        }

        int numPalettes = this.readUnsignedByte(dataBytes, pos);

        pos++;
        this.palettes = new int[numPalettes][];
        for (int i = 0; i < numPalettes; i++)
        {
            int paletteDataLen = this.readUnsignedByte(dataBytes, pos);

            pos++;
            this.palettes[i] = new int[paletteDataLen];
            for (int j = 0; j < paletteDataLen; j++)
            {
                this.palettes[i][j] = this.readInt(dataBytes, pos);
                pos += 4;
            }
        }

        // The layout must be consumed exactly, so a count that is off anywhere surfaces here
        // instead of producing shifted tables.
        if (pos != dataBytes.length)
        {
            throw new IllegalArgumentException("Bytes left after reading. " + pos + " != " + dataBytes.length);
        }

        // The layout bytes are released before the larger image resource is read.
        dataBytes = null;
        System.gc();

        this.imageBytes = this.readResource(this.imagePath); 
        
        System.gc();
    }

    /**
     * For each group index ci, every index listed in tileGroups[ci] receives variant << 8 |
     * colorRef, so 0x00020005 stores 0x0205. custs may not be longer than tileGroups. The map is
     * reused while its size matches, so entries that no group covers keep older values.
     */
    public void setCustomizations(int[] custs)
    {
        if (custs == null)
        {
            throw new IllegalArgumentException("SetCustomizations:NULL argument");
        }
        else
        {
            this.customizations = custs;
            
            if (this.tileColorMap == null || this.tileColorMap.length != this.frameRefs.length)
            {
                this.tileColorMap = new short[this.frameRefs.length];
            }
            
            for (int ci = 0; ci < this.customizations.length; ci++)
            {
                // The variant is taken from the high 16 bits; only its low byte survives in the
                // short, and renderFrames reads it from bits 15-8.
                int variant  = (this.customizations[ci] & 0xFFFF0000) >> 16;
                int colorRef = this.customizations[ci] & 0x0000FFFF;

                for (int tile = 0; tile < this.tileGroups[ci].length; tile++)
                {
                    int tileIndex = this.tileGroups[ci][tile];
                    this.tileColorMap[tileIndex] = (short)(variant << 8 | colorRef << 0);
                }
            }
        }
    }

    /**
     * renderFrames reads cellInfo for every cell, and in mode 2 also width and height.
     */
    public void setAnimData(AnimationData animData) throws IllegalArgumentException
    {
        if (animData == null)
        {
            throw new IllegalArgumentException("SetAnimData:Null argument");
        }
        else
        {
            this.animData = animData;
        }
    }

    /**
     * tileWidth, tileHeight and the timing fields are left unchanged.
     */
    public void clear()
    {
        this.imageBytes = null;
        this.dataPath = null;
        this.imagePath = null;
        this.flipVertical = false;
        this.tileGroups = (short[][])null;
        this.pixelBuffer = null;
        this.cellRefs = (int[][])null;
        this.frameRefs = (int[][])null;
        this.colorRefs = (short[][])null;
        this.tileColorMap = null;
        this.palettes = (int[][])null;
        this.animData = null;
        this.imageBytes = null;
        this.customizations = null;
        Runtime.getRuntime().gc();
    }

    /**
     * Maps codes 0-7 to 1-8 bits per pixel; any other code throws.
     */
    private int bppFromCode(int code) throws IllegalArgumentException
    {
        switch (code)
        {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 4;
            case 4:
                return 5;
            case 5:
                return 6;
            case 6:
                return 7;
            case 7:
                return 8;
        }
        throw new IllegalArgumentException("Unknown BPP Code");
    }

    /**
     * Reads four bytes big-endian, each widened to 0-255, so 0x12 0x34 0x56 0x78 yields
     * 0x12345678.
     */
    private int readPackedInt(byte[] bytes, int offset)
    {
        short high24 = bytes[offset + 0];

        if (high24 < 0)
        {
            high24 = (short)(high24 + 256);
        }

        short mid16 = bytes[offset + 1];

        if (mid16 < 0)
        {
            mid16 = (short)(mid16 + 256);
        }

        short mid8 = bytes[offset + 2];

        if (mid8 < 0)
        {
            mid8 = (short)(mid8 + 256);
        }

        short low = bytes[offset + 3];

        if (low < 0)
        {
            low = (short)(low + 256);
        }
        
        return high24 << 24 | mid16 << 16 | mid8 << 8 | low;
    }

    /**
     * Uses the group's first tile as its color reference index; an empty group throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getPaletteLength(int group)
    {
        int firstTile = this.tileGroups[group][0];

        return this.colorRefs[firstTile].length;
    }

    /**
     * Returns how many variants the group's first tile has in frameRefs.
     */
    public int getFrameLength(int group)
    {
        int firstTile = this.tileGroups[group][0];

        return this.frameRefs[firstTile].length;
    }

    public int readInt(byte[] data, int offset)
    {
        // Masking after each shift removes sign extension, so this equals readPackedInt for the
        // same bytes.
        return data[offset + 0] << 24 & 0xFF000000 | data[offset + 1] << 16 & 0x00FF0000 | data[offset + 2] << 8 & 0x0000FF00 | data[offset + 3] << 0 & 0x000000FF;
    }

    public short readShort(byte[] data, int offset)
    {
        // The result is signed: 0xFF 0xFE gives -2.
        return (short)(data[offset + 0] << 8 & 0x0000FF00 | data[offset + 1] << 0 & 0x000000FF);
    }

    public int readUnsignedShort(byte[] data, int offset)
    {
        // The masks keep the value in 0-65535, so 0xFF 0xFE gives 65534.
        int val = data[offset + 0] << 8 & 0x0000FF00 | data[offset + 1] << 0 & 0x000000FF;

        if (val < 0)
        {
            val += 65536;
        }

        return val;
    }

    public int readUnsignedByte(byte[] data, int offset)
    {
        // Bytes are signed in Java; -1 becomes 255.
        int b = data[offset];

        if (b < 0)
        {
            b += 256;
        }

        return b;
    }

    /**
     * Reads a class-path resource in 2048-byte chunks until read returns 0 or less. Any exception,
     * including the one from a missing resource's null stream, yields null.
     */
    public byte[] readResource(String resourcePath)
    {
        byte[] out;

        try
        {
            byte[] buffer = new byte[2048];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            InputStream istream = this.getClass().getResourceAsStream(resourcePath);

            int count = 0;

            while ((count = istream.read(buffer)) > 0)
            {
                baos.write(buffer, 0, count);
            }

            out = baos.toByteArray();
            try
            {
                baos.reset();    
            } catch (Exception e) {};
            try
            {
                baos.close();
            } catch (Exception e) {};
            try
            {
                istream.close();
            } catch (Exception e) {};  
            baos = null;
            istream = null;
            buffer = null;
        }
        catch (Exception e) {
             out = null;
        }

        // Runs even when reading failed, before null or the bytes are returned.
        Runtime.getRuntime().gc();
        return out;
    }
}
