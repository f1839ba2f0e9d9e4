/*
 * Parses each shipped animation file with AnimationData and checks three things: the parsed parts
 * account for every byte, cell indices and packed cell rectangles stay in bounds, and any named
 * atlas image is at least the file's width and height.
 */
package selmetro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class AnimationDataTest {

	static int size(String path) throws Exception {
		InputStream in = AnimationDataTest.class.getResourceAsStream(path);
		int n = 0;
		while (in.read() >= 0)
			n++;
		in.close();
		return n;
	}

	@Test
	public void shippedFilesReadWholeWithCellsInsideTheirAtlas() throws Exception {
		SpriteTest.emulator();
		// name, atlas image slot (-1: frames come from SpriteLoader), cells and animations the code needs
		Object[][] files = { { "smallFont", 11, 256, 0 }, { "titleFont", 13, 256, 0 }, { "weapons", 19, 19, 1 },
				{ "ui_main", 14, 1, 12 }, { "ui_stripped", 18, 1, 1 }, { "hud", 6, 3, 1 },
				{ "wrestlers", -1, 1, 198 }, { "wrestlersCustom", -1, 1, 198 } };
		for (Object[] f : files) {
			String path = "/" + f[0] + ".bsv2anim";
			AnimationData d = new AnimationData(path);
			// 8 fixed bytes and 4 per cell, then per animation 1 byte plus 2 per cell index: 3
			// cells and one 2-cell animation give 8+12+5 = 25.
			int bytes = 8 + 4 * d.cellInfo.length;
			for (short[] animation : d.animations) {
				bytes += 1 + 2 * animation.length;
				for (short cell : animation)
					assertTrue(path, cell >= 0 && cell < d.cellInfo.length);
			}
			assertEquals(path, size(path), bytes);
			assertTrue(path, d.cellInfo.length >= (Integer) f[2] && d.animations.length >= (Integer) f[3]);
			for (int info : d.cellInfo) {
				// Packed from the top bit down as 9 bits x, 9 bits y, 7 bits width and 7 bits
				// height.
				int x = info >>> 23, y = info >> 14 & 0x1FF, w = info >> 7 & 0x7F, h = info & 0x7F;
				assertTrue(path, w > 0 && h > 0 && x + w <= d.width && y + h <= d.height);
			}
			if ((Integer) f[1] >= 0) {
				Image atlas = Image.createImage("/res" + f[1] + ".png");
				assertTrue(path, atlas.getWidth() >= d.width && atlas.getHeight() >= d.height);
			}
		}
		// title font glyphs: Overlay.height 12
		assertEquals(12, new AnimationData("/titleFont.bsv2anim").cellInfo['A'] & 0x7F);
	}
}
