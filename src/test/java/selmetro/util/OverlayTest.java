/*
 * Checks that the overlay font measures text from glyph widths and spacing, skips zero bytes, and
 * draws exactly the measured box.
 */
package selmetro.util;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class OverlayTest {

	@Test
	public void widthCountsDrawnGlyphsWithSpacingAndSkipsZeroBytes() throws Exception {
		SpriteTest.emulator();
		// the small font as the game sets it up (loadSmallFont): 6x8 glyphs, spacing -1
		Sprite glyphs = SpriteTest.sprite("smallFont", 11);
		glyphs.setAnimated(false);
		glyphs.setClipping(false);
		Overlay font = new Overlay(glyphs);
		font.setSpacing(-1);
		assertEquals(8, font.height);
		byte[] text = { 0, '5', ':', '0', '0' };
		// Four 6-wide glyphs with three gaps of -1 give 24 - 3 = 21 pixels.
		assertEquals(4 * 5 + 1, font.textWidth(text));
		assertEquals(0, font.textWidth(new byte[] { 0, 0 }));
		Image image = SpriteTest.black();
		font.draw(image.getGraphics(), text, 10, 20);
		// The drawn box matches the measured width and the glyph height.
		assertEquals("10,20 21x8", SpriteTest.box(image));
	}
}
