package selmetro.util;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import selmetro.core.FrameTimer;
import selmetro.core.MicroEmuTestSupport;

public class SpriteTest {

	@BeforeClass
	public static void emulator() throws Exception {
		MicroEmuTestSupport.init();
	}

	static Image black() {
		Image image = Image.createImage(240, 320);
		Graphics g = image.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		return image;
	}

	/** "x,y wxh" of the non-black pixels, "none" if all are black. */
	static String box(Image image) {
		int[] rgb = new int[240 * 320];
		image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
		// Minimums start at the image size and maximums at -1, so x1 is still -1 only when every
		// pixel is black.
		int x0 = 240, y0 = 320, x1 = -1, y1 = -1;
		for (int i = 0; i < rgb.length; i++)
			if ((rgb[i] & 0xFFFFFF) != 0) {
				x0 = Math.min(x0, i % 240);
				x1 = Math.max(x1, i % 240);
				y0 = Math.min(y0, i / 240);
				y1 = Math.max(y1, i / 240);
			}
		return x1 < 0 ? "none" : x0 + "," + y0 + " " + (x1 - x0 + 1) + "x" + (y1 - y0 + 1);
	}

	static Sprite sprite(String anim, int slot) throws Exception {
		Sprite sprite = new Sprite(new AnimationData("/" + anim + ".bsv2anim"));
		sprite.image = Image.createImage("/res" + slot + ".png");
		return sprite;
	}

	/** Size of what the sprite draws at 5,5 (ui_stripped: cell 0 120x16, 5 16x16, 6 76x30, 8 112x14, 11 11x11). */
	static String drawn(Sprite sprite) {
		Image image = black();
		sprite.setPosition(5, 5);
		sprite.paint(image.getGraphics());
		return box(image);
	}

	@Test
	public void cellFollowsAnimationFrameAndCellWithOutOfRangeIndicesAtZero() throws Exception {
		Sprite s = sprite("ui_stripped", 18);
		s.setAnimated(false);
		assertEquals("5,5 120x16", drawn(s));
		s.setFrame(6);
		assertEquals("5,5 76x30", drawn(s));
		assertEquals(76, s.getFrameWidth(s.currentFrame));
		// Animation 0 has frames 0 to 11, so frame 12 falls back to 0.
		s.setFrame(12);
		assertEquals(0, s.currentFrame);
		assertEquals("5,5 120x16", drawn(s));
		// SpriteSheet hides its layer sprites before a cell; setCell shows the sprite again
		s.setVisible(false);
		assertEquals("none", drawn(s));
		s.setCell((short) 8);
		assertEquals("5,5 112x14", drawn(s));
		s.setFrame(5);
		assertEquals("5,5 16x16", drawn(s));
		// Cell 300 is out of range and falls back to cell 0, which is 120x16.
		s.setCell((short) 300);
		assertEquals("5,5 120x16", drawn(s));
		s.setAnimation(11);
		assertEquals("5,5 11x11", drawn(s));
		s.setAnimation(12);
		s.setFrame(6);
		assertEquals("5,5 76x30", drawn(s));
		// a quarter turn swaps the cell's sides, the clip included
		s.setCell((short) 6);
		// Mode 5 turns the 76x30 cell to 30x76.
		s.setMode((byte) 5);
		assertEquals("5,5 30x76", drawn(s));
	}

	@Test
	public void paintAdvancesByElapsedTicksAndLoopsOrStops() throws Exception {
		// A fixed base time makes each later increase an exact elapsed time.
		FrameTimer.ticks = 1000;
		Sprite s = sprite("ui_stripped", 18);
		// 10 frames a second: 250 ms are 2 frames; 12 frames on wrap to frame 0, or stop on 11
		s.setSpeed(10);
		FrameTimer.ticks += 250;
		s.paint(black().getGraphics());
		assertEquals(2, s.currentFrame);
		// 2 + 10 = 12 frames, which wraps to frame 0 while looping.
		FrameTimer.ticks += 1000;
		s.paint(black().getGraphics());
		assertEquals(0, s.currentFrame);
		s.setLooping(false);
		// 20 more frames would overrun, so a sprite that does not loop holds its last frame, 11.
		FrameTimer.ticks += 2000;
		s.paint(black().getGraphics());
		assertEquals(11, s.currentFrame);
		assertEquals("5,5 11x11", drawn(s));
	}
}
