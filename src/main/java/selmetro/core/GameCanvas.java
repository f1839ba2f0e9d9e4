/*
 * Full-screen canvas that passes device events between the platform and a GameLoader. The
 * constructor publishes the screen size and centre to the loader, creates an off-screen buffer
 * when the platform does not double-buffer, and copies the key codes from the loader. Presses and
 * releases become bit masks through addKeyBit() and removeKeyBit() and are routed to the loader
 * while it is loading, otherwise to the engine. paint() draws through the buffer, or draws a wait
 * message while app.GameCanvas.repaintPending is set.
 */
package selmetro.core;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas {

    public GameLoader loader;
	public Image buffer;
	public Graphics bufferGraphics;
	public Graphics screenGraphics;
	public String label;
	public int upKey;
	public int downKey;
	public int leftKey;
	public int rightKey;
	public int keySelect;
	public int softKey1;
	public int softKey2;
	public int clearKey;
	public int backKey;
	public int zeroKey;
	public int oneKey;
	public int twoKey;
	public int threeKey;
	public int fourKey;
	public int fiveKey;
	public int sixKey;
	public int sevenKey;
	public int eightKey;
	public int nineKey;
	public int starKey;
	public int poundKey;
	/**
	 * Mask of keys held on this canvas, using the same bits as addKeyBit().
	 */
	public int pressedKeys;
	public int viewWidth;
	public int viewHeight;

    public GameCanvas(GameLoader loader) {
        this.loader = null;
        buffer = null;
        bufferGraphics = null;
        screenGraphics = null;
        label = "";
        this.loader = loader;
        setFullScreenMode(true);
        loader.screenWidth = getWidth();
        loader.screenHeight = getHeight();
        // Shifting right by one halves the size, so a width of 176 gives a centre of 88.
        loader.centerX = loader.screenWidth >> 1;
        loader.centerY = loader.screenHeight >> 1;
        // Calling sizeChanged() here creates the off-screen buffer, because buffer is still null.
        sizeChanged(loader.screenWidth, loader.screenHeight);
        // The key codes are copied once here, so after the loader changes them loadKeyCodes() must
        // be called again for the masks to follow.
        loadKeyCodes();
    }

    public void loadKeyCodes() {
        upKey = loader.upKey;
        downKey = loader.downKey;
        leftKey = loader.leftKey;
        rightKey = loader.rightKey;
        keySelect = loader.fireKey;
        softKey1 = loader.softKey1;
        softKey2 = loader.softKey2;
        clearKey = loader.clearKey;
        backKey = loader.backKey;
        zeroKey = loader.zeroKey;
        oneKey = loader.oneKey;
        twoKey = loader.twoKey;
        threeKey = loader.threeKey;
        fourKey = loader.fourKey;
        fiveKey = loader.fiveKey;
        sixKey = loader.sixKey;
        sevenKey = loader.sevenKey;
        eightKey = loader.eightKey;
        nineKey = loader.nineKey;
        starKey = loader.starKey;
        poundKey = loader.poundKey;
    }

    public void hideNotify() {
        // Pausing and resuming happen only while the display's current screen is this canvas.
        if(loader.display.getCurrent() == this)
            loader.pauseApp();
    }

    public void showNotify() {
        if(loader.display.getCurrent() == this)
            loader.startApp();
    }

    public void sizeChanged(int sizeX, int sizeY) {
        loader.screenWidth = sizeX;
        loader.screenHeight = sizeY;
        loader.centerX = sizeX >> 1;
        loader.centerY = sizeY >> 1;
        // A buffer is made only when the platform lacks double buffering, and is rebuilt only when
        // the new size differs from the existing buffer's, so a repeated call with the same size
        // keeps it.
        if(!isDoubleBuffered() && (buffer == null || sizeX != buffer.getWidth() || sizeY != buffer.getHeight())) {
            buffer = Image.createImage(loader.screenWidth, loader.screenHeight);
            bufferGraphics = buffer.getGraphics();
        }
        // The engine may not exist yet during construction, hence the null check.
        if(loader.engine != null)
            loader.engine.sizeChanged(sizeX, sizeY);
    }

    public void keyPressed(int keyCode) {
        // Press sets the bit in loader.flags, but release clears the bit in loader.heldKeys, so
        // the two fields are updated asymmetrically.
        loader.flags = addKeyBit(keyCode, loader.flags);
        pressedKeys = addKeyBit(keyCode, pressedKeys);
        // While the loader is loading it receives the event; otherwise the engine gets it only if
        // it is active.
        if(loader != null && loader.loading)
            loader.onEvent(keyCode);
        else
        if(loader != null && loader.engine != null && loader.engine.active)
            loader.engine.keyPressed(keyCode);
    }

    /**
     * Maps a key code to one bit of a mask: the four directions and fire use 1..0x10, the two soft
     * keys 0x20 and 0x40, and the clear, back, number, star and pound keys 0x80..0x100000. Only
     * the first matching key is set, so keys sharing a code resolve to the earliest bit.
     */
    public int addKeyBit(int keyCode, int bits) {
        // Example: with bits 0, the up key code returns 1; the same code again falls through the
        // chain and leaves 1 unchanged. Soft keys also match their negated code, so a soft key
        // stored as 6 also matches -6.
        if(keyCode == upKey && (bits & 1) == 0)
            bits |= 1;
        else
        if(keyCode == downKey && (bits & 2) == 0)
            bits |= 2;
        else
        if(keyCode == leftKey && (bits & 4) == 0)
            bits |= 4;
        else
        if(keyCode == rightKey && (bits & 8) == 0)
            bits |= 8;
        else
        if(keyCode == keySelect && (bits & 0x10) == 0)
            bits |= 0x10;
        else
        if((keyCode == softKey1 || keyCode == -softKey1) && (bits & 0x20) == 0)
            bits |= 0x20;
        else
        if((keyCode == softKey2 || keyCode == -softKey2) && (bits & 0x40) == 0)
            bits |= 0x40;
        else
        if(keyCode == clearKey && (bits & 0x80) == 0)
            bits |= 0x80;
        else
        if(keyCode == backKey && (bits & 0x100) == 0)
            bits |= 0x100;
        else
        if(keyCode == zeroKey && (bits & 0x200) == 0)
            bits |= 0x200;
        else
        if(keyCode == oneKey && (bits & 0x400) == 0)
            bits |= 0x400;
        else
        if(keyCode == twoKey && (bits & 0x800) == 0)
            bits |= 0x800;
        else
        if(keyCode == threeKey && (bits & 0x1000) == 0)
            bits |= 0x1000;
        else
        if(keyCode == fourKey && (bits & 0x2000) == 0)
            bits |= 0x2000;
        else
        if(keyCode == fiveKey && (bits & 0x4000) == 0)
            bits |= 0x4000;
        else
        if(keyCode == sixKey && (bits & 0x8000) == 0)
            bits |= 0x8000;
        else
        if(keyCode == sevenKey && (bits & 0x10000) == 0)
            bits |= 0x10000;
        else
        if(keyCode == eightKey && (bits & 0x20000) == 0)
            bits |= 0x20000;
        else
        if(keyCode == nineKey && (bits & 0x40000) == 0)
            bits |= 0x40000;
        else
        if(keyCode == starKey && (bits & 0x80000) == 0)
            bits |= 0x80000;
        else
        if(keyCode == poundKey && (bits & 0x100000) == 0)
            bits |= 0x100000;
        return bits;
    }

    public void keyReleased(int keyCode) {
        // Every release requests a repaint, even for a key with no bit.
        loader.repaintNeeded = true;
        loader.heldKeys = removeKeyBit(keyCode, loader.heldKeys);
        pressedKeys = removeKeyBit(keyCode, pressedKeys);
        if(loader != null && loader.loading)
            loader.onEventDone(keyCode);
        else
        if(loader != null && loader.engine != null)
            loader.engine.keyReleased(keyCode);
    }

    public int removeKeyBit(int keyCode, int bits) {
        // XOR clears a bit only after checking it is set, so releasing a key that was never
        // pressed leaves the mask unchanged; e.g. bits 0x21 with softKey1 released gives 0x01.
        if(keyCode == upKey && (bits & 1) > 0)
            bits ^= 1;
        else
        if(keyCode == downKey && (bits & 2) > 0)
            bits ^= 2;
        else
        if(keyCode == leftKey && (bits & 4) > 0)
            bits ^= 4;
        else
        if(keyCode == rightKey && (bits & 8) > 0)
            bits ^= 8;
        else
        if(keyCode == keySelect && (bits & 0x10) > 0)
            bits ^= 0x10;
        else
        if((keyCode == softKey1 || keyCode == -softKey1) && (bits & 0x20) > 0)
            bits ^= 0x20;
        else
        if((keyCode == softKey2 || keyCode == -softKey2) && (bits & 0x40) > 0)
            bits ^= 0x40;
        else
        if(keyCode == clearKey && (bits & 0x80) > 0)
            bits ^= 0x80;
        else
        if(keyCode == backKey && (bits & 0x100) > 0)
            bits ^= 0x100;
        else
        if(keyCode == zeroKey && (bits & 0x200) > 0)
            bits ^= 0x200;
        else
        if(keyCode == oneKey && (bits & 0x400) > 0)
            bits ^= 0x400;
        else
        if(keyCode == twoKey && (bits & 0x800) > 0)
            bits ^= 0x800;
        else
        if(keyCode == threeKey && (bits & 0x1000) > 0)
            bits ^= 0x1000;
        else
        if(keyCode == fourKey && (bits & 0x2000) > 0)
            bits ^= 0x2000;
        else
        if(keyCode == fiveKey && (bits & 0x4000) > 0)
            bits ^= 0x4000;
        else
        if(keyCode == sixKey && (bits & 0x8000) > 0)
            bits ^= 0x8000;
        else
        if(keyCode == sevenKey && (bits & 0x10000) > 0)
            bits ^= 0x10000;
        else
        if(keyCode == eightKey && (bits & 0x20000) > 0)
            bits ^= 0x20000;
        else
        if(keyCode == nineKey && (bits & 0x40000) > 0)
            bits ^= 0x40000;
        else
        if(keyCode == starKey && (bits & 0x80000) > 0)
            bits ^= 0x80000;
        else
        if(keyCode == poundKey && (bits & 0x100000) > 0)
            bits ^= 0x100000;
        return bits;
    }

    public synchronized void paint(Graphics g) {
        // While app.GameCanvas.repaintPending is set, the game frame is replaced by the wait
        // message.
        if(!app.GameCanvas.repaintPending) {
            if(g != null) {
                if(buffer != null) {
                    // With a buffer, the screen's Graphics is kept and all drawing goes to the
                    // buffer, which is copied to the screen at the end in one drawImage call.
                    screenGraphics = g;
                    g = bufferGraphics;
                }
                // Nothing is drawn until the loader is ready; while it is loading or engineReady
                // is set, the loading screen takes precedence over the engine.
                if(loader.ready) {
                    if(loader.loading || loader.engineReady)
                        loader.drawLoading(g);
                    else if(loader.engine != null && loader.engine.active)
                        loader.engine.paint(g);
                }
                if(buffer != null)
                    screenGraphics.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            // Wait message in the selected language
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0xFFFFFF);
            // Languages 0 to 4 pick the string at fixed offsets that do not follow the canvas
            // size; any other value leaves only the black screen.
            if(app.GameCanvas.language == 0)
                g.drawString("Please Wait...", 48, 90, Graphics.TOP | Graphics.LEFT);
            else if(app.GameCanvas.language == 1)
                g.drawString("Svp attente...", 48, 90, Graphics.TOP | Graphics.LEFT);
            else if(app.GameCanvas.language == 2)
                g.drawString("Prego attesa...", 48, 90, Graphics.TOP | Graphics.LEFT);
            else if(app.GameCanvas.language == 3)
                g.drawString("Bitte Wartezeit...", 43, 90, Graphics.TOP | Graphics.LEFT);
            else if(app.GameCanvas.language == 4)
                g.drawString("Por favor espera...", 40, 90, Graphics.TOP | Graphics.LEFT);
            // Clearing the flag means the next paint draws the game again.
            app.GameCanvas.repaintPending = false;
        }
    }
}
