package selmetro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static selmetro.core.MicroEmuTestSupport.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import selmetro.core.GameLoader;

public class SpriteSheetTest {

	@Test
	public void sheetsReadWholeWithATileForEverySelectedCell() throws Exception {
		init();
		GameLoader loader = newMIDlet(GameLoader.class);
		// cells the code selects with setFrame on slots 27 to 30
		int[] used = { 192, 5, 2, 2 };
		for (int id = 27; id <= 30; id++) {
			loader.loadResource(id);
			SpriteSheet sheet = (SpriteSheet) loader.resources[id];
			// cellStarts has one entry more than there are cells, so cell i covers the tiles from
			// cellStarts[i] up to cellStarts[i + 1].
			int cells = sheet.cellStarts.length - 1, tiles = sheet.cellPositions.length;
			// The file must be fully read: 2 header bytes, 2 bytes per cell start and 6 bytes per
			// tile.
			assertEquals(AnimationDataTest.size("/res" + id + ".sheet"), 2 + 2 * (cells + 1) + 6 * tiles);
			// Strictly rising starts mean every cell the code can select has at least one tile.
			for (int i = 0; i < used[id - 27]; i++)
				assertTrue(sheet.cellStarts[i] < sheet.cellStarts[i + 1]);
		}
	}

	/** Issue 15, find 7: a looping range that ends past the last cell plays the cells there are. */
	@Test
	public void loopingRangeEndsAtTheLastCell() throws Exception {
		init();
		SpriteSheet sheet = new SpriteSheet(newMIDlet(GameLoader.class));
		// one cell of three tiles, none of which has a sprite to draw
		sheet.cellStarts = new int[] { 0, 3 };
		sheet.cellData = new short[3];
		sheet.cellPositions = new int[3];
		// With no layer sprites, painting only steps through the cells.
		sheet.setLayerSprites(null, null);
		sheet.looping = true;
		sheet.setFrame(2);
		Image image = Image.createImage(240, 320);
		for (int i = 0; i < 3; i++)
			sheet.paint(image.getGraphics());
		// Frame 2 lies past the only cell, so a looping sheet must come back to cell 0.
		assertEquals(0, sheet.cellIndex);
	}

	static int rgb(Image image, int x, int y) {
		return SpriteLoaderTest.argb(image, x, y) & 0xFFFFFF;
	}

	/**
	 * Counts the pixels of one colour across a 240-pixel row.
	 */
	static int count(Image image, int y, int colour) {
		int n = 0;
		for (int x = 0; x < 240; x++)
			if (rgb(image, x, y) == colour)
				n++;
		return n;
	}

	static Image screen(GameLoader loader) {
		Image image = Image.createImage(240, 320);
		loader.canvas.paint(image.getGraphics());
		return image;
	}

	@Test
	public void languageMenuDrawsItsEntriesAndMarker() throws Exception {
		GameLoader loader = startGame(true);
		try {
			// res28 cell 0: title (text 709) at y 16 over a line at y 30, the five languages
			// (694 to 698) centred on y 104 + 24 i, the bar (ui_stripped cell 0) behind entry 0
			Image screen = screen(loader);
			assertEquals(0xFFFFFF, rgb(screen, 120, 20));
			assertEquals(0x808080, rgb(screen, 61, 30));
			for (int i = 0; i < 5; i++) {
				int width = loader.engine.smallFont.textWidth(loader.scriptData[694 + i]);
				assertTrue(width > 0);
				// Each language row must show exactly as many white pixels as its text is wide.
				assertEquals(width, count(screen, 104 + 24 * i, 0xFFFFFF));
			}
			assertEquals(0x808080, rgb(screen, 61, 104));
			assertEquals(0, rgb(screen, 61, 128));
			// After key -2 the bar must leave entry 0 at y 104 and move behind entry 1 at y 128.
			press(loader, -2);
			screen = screen(loader);
			assertEquals(0, rgb(screen, 61, 104));
			assertEquals(0x808080, rgb(screen, 61, 128));
		} finally {
			// Stops the game even if an assertion failed, so later tests start afresh.
			stopGame(loader);
		}
	}
}
