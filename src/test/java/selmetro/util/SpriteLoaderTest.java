package selmetro.util;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class SpriteLoaderTest {

	/**
	 * Returns one pixel as ARGB, so callers can test the alpha byte separately from the colour.
	 */
	static int argb(Image image, int x, int y) {
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, x, y, 1, 1);
		return pixel[0];
	}

	@Test
	public void wrestlerFramesFollowTheirCellsAndCustomisation() throws Exception {
		SpriteTest.emulator();
		for (String name : new String[] { "/wrestlers", "/wrestlersCustom" }) {
			// in the order LoadController drives it: open, source, customisations, decode(2)
			SpriteLoader loader = new SpriteLoader();
			loader.load(name + ".bsv2config", name + ".bsv2piece");
			loader.setAnimData(new AnimationData(name + ".bsv2anim"));
			// An all-zero array of 23 entries gives every group its default shape and colour.
			int[] custom = new int[23];
			loader.setCustomizations(custom);
			Image[] frames = (Image[]) loader.renderFrames((byte) 2);
			assertEquals(name, 2, frames.length);
			assertEquals(name, 48, frames[0].getWidth());
			assertEquals(name, 58, frames[0].getHeight());
			// part 0 is the top band (rows 0-2) of cell 0, and 2 rows lower in cell 1
			assertEquals(name, 0xFFC08040, argb(frames[0], 1, 1));
			// A zero alpha here means transparent: in cell 1, part 0 starts two rows lower.
			assertEquals(name, 0, argb(frames[1], 1, 1) >>> 24);
			assertEquals(name, 0xFFC08040, argb(frames[1], 1, 3));
			// a wrestler Sprite draws frames[cell]: animation 0 shows cell 0 up to frame 5, then cell 1
			Sprite sprite = new Sprite(new AnimationData(name + ".bsv2anim"));
			sprite.frames = frames;
			assertEquals(name, "5,5 48x56", SpriteTest.drawn(sprite));
			sprite.setFrame(6);
			assertEquals(name, "5,7 48x56", SpriteTest.drawn(sprite));
			// group 0: shape 1 (40 wide, centred) in colour 2; part 1 below keeps shape and colour 0
			custom[0] = 1 << 16 | 2;
			loader.setCustomizations(custom);
			frames = (Image[]) loader.renderFrames((byte) 2);
			// The narrower centred shape leaves column 1 transparent while column 4 takes colour
			// 2.
			assertEquals(name, 0, argb(frames[0], 1, 1) >>> 24);
			assertEquals(name, 0xFFC03030, argb(frames[0], 4, 1));
			assertEquals(name, 0xFFC08040, argb(frames[0], 1, 4));
		}
	}
}
