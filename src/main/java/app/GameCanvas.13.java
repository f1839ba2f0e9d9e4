package app;

import selmetro.core.GameLoader;
import selmetro.util.AnimationData;
import selmetro.util.Overlay;
import selmetro.util.Sprite;
import selmetro.util.SpriteSheet;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameCanvas {

    public int columnCount = 14;
    public byte phase = 0;
    public GameLoader engine;

    public AnimationData loadListener;
    public AnimationData customWrestlerData;
    public boolean dirty = false;

    // Arena tile layers
    public TiledLayer arenaLayer;
    public TiledLayer middleLayer;
    public TiledLayer crowdLayer;
    public TiledLayer floorLayer;
    private RecordStore recordStore;
    public Image crowdImage;
    public Image ringImage;
    public Image logoImage;
    public Image menuImage;

    public Sprite background2;
    public Overlay altRect;

    public SpriteSheet backBuffer;
    public SpriteSheet centerPanel;
    public SpriteSheet bottomPanel;
    public Image background;
    public Sprite cursorAnim;
    public Overlay animationSet;
    public Fighter playerSprite;
    public Fighter[] pieces;
    public Player[] musicPlayers;
    public boolean paused = false;
    public boolean ready;
    public boolean active2;

    public int decision = -1;
    public byte[] digitBuffer = new byte[5];

    // ===============================================================
    // Screen Release And Initialization
    // ===============================================================

    public void loadUiAnimation() {
        // Slot 18 is loaded on every call, even when cursorAnim already exists.
        engine.loadResource(18);
        if (cursorAnim == null) {
            try {
                AnimationData ad = new AnimationData("/ui_stripped.bsv2anim");
                cursorAnim = new Sprite(ad);
                cursorAnim.image = (Image) engine.resources[18];
                cursorAnim.setMirrored(false);
                cursorAnim.setLooping(false);
            } catch (Throwable e) {
                // ignored
            }
        }
    }

    public void releaseScreens() {
        // Clears the same slots that initPanels fills; slot 29 is left in place.
        engine.resources[30] = null;
        engine.resources[28] = null;
        backBuffer = null;
        bottomPanel = null;
        unloadCursor();
        dirty = true;
    }

    public void initPanels() {
        engine.loadResource(30);
        backBuffer = (SpriteSheet) engine.resources[30];
        engine.loadResource(28);
        bottomPanel = (SpriteSheet) engine.resources[28];
        loadUiAnimation();
        loadTitleFont();
        loadSmallFont();
        initPanelLayout();
        // cursorAnim stays null if loadUiAnimation failed, since its errors are swallowed.
        backBuffer.setLayerSprites(cursorAnim, null);
        backBuffer.setOverlays(animationSet, animationSet);
        bottomPanel.setLayerSprites(cursorAnim, null);
        bottomPanel.setOverlays(animationSet, animationSet);
    }

    public void initPanelLayout() {
        engine.loadResource(29);
        centerPanel = (SpriteSheet) engine.resources[29];
        if (active2) {
            loadFonts();
            centerPanel.setLayerSprites(background2, null);
            centerPanel.setOverlays(altRect, animationSet);
        } else {
            loadUiAnimation();
            loadSmallFont();
            centerPanel.setLayerSprites(cursorAnim, null);
            centerPanel.setOverlays(animationSet, animationSet);
        }
    }

    public void releaseTiles() {
        engine.resources[2] = null;
        engine.resources[0] = null;
        engine.resources[3] = null;
        engine.resources[4] = null;
        engine.resources[5] = null;
        engine.resources[9] = null;
        engine.resources[10] = null;
        crowdImage = null;
        ringImage = null;
        logoImage = null;
        menuImage = null;
        arenaLayer = null;
        middleLayer = null;
        crowdLayer = null;
        floorLayer = null;
        // Asks for collection once every reference to the tile images has been dropped.
        System.gc();
    }

    public void loadTileLayers() {
        try {
            // Builds only when all four layers are null, which holds at first use and after
            // releaseTiles; an exception leaves any layers already assigned, so later calls skip
            // the rebuild until releaseTiles runs.
            if (arenaLayer == null && middleLayer == null && crowdLayer == null && floorLayer == null) {
                engine.loadResource(2);
                engine.loadResource(0);
                engine.loadResource(3);
                // decision 0 selects slots 4 and 9; any other value, including the initial -1,
                // selects 5 and 10. Lines 146–147 must use the same test.
                if (decision == 0) {
                    engine.loadResource(4);
                    engine.loadResource(9);
                } else {
                    engine.loadResource(5);
                    engine.loadResource(10);
                }
                crowdImage = (Image) engine.resources[0];
                ringImage = (Image) engine.resources[3];
                logoImage = (Image) engine.resources[(decision == 0) ? 4 : 5];
                menuImage = (Image) engine.resources[(decision == 0) ? 9 : 10];

                // Arguments are columns, rows, image, tile width and tile height: 10 tiles of 44
                // px make a 440 px strip.
                arenaLayer = new TiledLayer(10, 1, crowdImage, 44, 54);
                middleLayer = new TiledLayer(9, 1, ringImage, 51, 51);
                // 0x14 is 20 columns of 11 px, so 220 by 48 px.
                crowdLayer = new TiledLayer(0x14, 4, logoImage, 11, 12);
                floorLayer = new TiledLayer(5, 2, menuImage, 48, 65);

                int col;
                for (col = 0; col < 10; col++) arenaLayer.setCell(col, 0, 1);
                // col % 2 + 1 alternates tiles 1, 2, 1, 2… across the nine 51 px columns.
                for (col = 0; col < 9; col++) middleLayer.setCell(col, 0, (col % 2) + 1);

                // Columns 0 and 19 hold the edge tiles, and lines 166–167 fill columns 1 to 18
                // between them.
                crowdLayer.setCell(0, 0, 1);
                crowdLayer.setCell(0, 1, 4);
                crowdLayer.setCell(0, 2, 4);
                crowdLayer.setCell(0, 3, 5);
                crowdLayer.setCell(19, 0, 3);
                crowdLayer.setCell(19, 1, 6);
                crowdLayer.setCell(19, 2, 6);
                crowdLayer.setCell(19, 3, 7);
                crowdLayer.fillCells(1, 0, 18, 3, 2);
                // Tile index 0 leaves the bottom row's inner cells empty.
                crowdLayer.fillCells(1, 3, 18, 1, 0);

                // Left edge, three repeated middle tiles and right edge per row: 5 × 48 = 240 px
                // wide.
                floorLayer.setCell(0, 0, 1);
                floorLayer.setCell(1, 0, 2);
                floorLayer.setCell(2, 0, 2);
                floorLayer.setCell(3, 0, 2);
                floorLayer.setCell(4, 0, 3);
                floorLayer.setCell(0, 1, 4);
                floorLayer.setCell(1, 1, 5);
                floorLayer.setCell(2, 1, 5);
                floorLayer.setCell(3, 1, 5);
                floorLayer.setCell(4, 1, 6);
            }
        } catch (Exception e) {
        }
    }

    public void loadWrestlerData() {
        // A failed load leaves the field null, so the next call tries again.
        if (loadListener == null) {
            try {
                loadListener = new AnimationData("/wrestlers.bsv2anim");
            } catch (Throwable t) {
            }
        }
    }

    public void unloadWrestlerData() {
        loadListener = null;
        releaseWrestlerAnimations();
        dirty = true;
    }

    public void loadCustomWrestlerData() {
        if (customWrestlerData == null) {
            try {
                customWrestlerData = new AnimationData("/wrestlersCustom.bsv2anim");
            } catch (Throwable t) {
            }
        }
    }

    public void unloadCustomWrestlers() {
        customWrestlerData = null;
        if (playerSprite != null && playerSprite.getAnimation() != null) {
            playerSprite.getAnimation().release();
        }
        // Only the first entry of pieces has its animation released.
        if (pieces != null && pieces[0] != null
                && pieces[0].getAnimation() != null) {
            pieces[0].getAnimation().release();
        }
        dirty = true;
    }

    public void loadMusicPlayer() {
        // Requires musicPlayers to be allocated; a loop count of -1 repeats playback indefinitely.
        if (musicPlayers[0] == null) {
            engine.loadResource(26);
            musicPlayers[0] = (Player) engine.resources[26];
            musicPlayers[0].setLoopCount(-1);
        }
    }

    public void clearSaveSlots() {
        for (int i = 0; i < 5; i++) digitBuffer[i] = 0;
    }
}
