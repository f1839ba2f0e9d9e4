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
	public int keyLeft;
	public int keyRight;
	public int keyUp;
	public int keyDown;
	public int keySelect;
	public int keyAxisX;
	public int keyAxisY;
	public int keyNum1;
	public int keyNum2;
	public int keyNum3;
	public int keyNum4;
	public int keyNum5;
	public int keyNum6;
	public int keyNum7;
	public int keyNum8;
	public int keyNum9;
	public int keyStar;
	public int keyZero;
	public int keyHash;
	public int keySoftLeft;
	public int keySoftRight;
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
        loader.centerX = loader.screenWidth >> 1;
        loader.centerY = loader.screenHeight >> 1;
        sizeChanged(loader.screenWidth, loader.screenHeight);
        loadKeyCodes();
    }

    public void loadKeyCodes() {
        // The loader's key fields are copied crosswise (up to keyLeft, left to keyUp, and so on),
        // so each canvas name holds the code of a differently named loader key.
        keyLeft = loader.upKey;
        keyRight = loader.downKey;
        keyUp = loader.leftKey;
        keyDown = loader.rightKey;
        keySelect = loader.fireKey;
        keyAxisX = loader.softKey1;
        keyAxisY = loader.softKey2;
        keyNum1 = loader.clearKey;
        keyNum2 = loader.backKey;
        keyNum3 = loader.zeroKey;
        keyNum4 = loader.oneKey;
        keyNum5 = loader.twoKey;
        keyNum6 = loader.threeKey;
        keyNum7 = loader.fourKey;
        keyNum8 = loader.fiveKey;
        keyNum9 = loader.sixKey;
        keyStar = loader.sevenKey;
        keyZero = loader.eightKey;
        keyHash = loader.nineKey;
        keySoftLeft = loader.starKey;
        keySoftRight = loader.poundKey;
    }

    public void hideNotify() {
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
        // An off-screen buffer is created only when the platform does not double-buffer, and is
        // rebuilt only when the size changes.
        if(!isDoubleBuffered() && (buffer == null || sizeX != buffer.getWidth() || sizeY != buffer.getHeight())) {
            buffer = Image.createImage(loader.screenWidth, loader.screenHeight);
            bufferGraphics = buffer.getGraphics();
        }
        if(loader.engine != null)
            loader.engine.sizeChanged(sizeX, sizeY);
    }

    public void keyPressed(int keyCode) {
        // Press sets the bit in loader.flags, but release clears the bit in loader.frameCount, so
        // the two fields are updated asymmetrically.
        loader.flags = addKeyBit(keyCode, loader.flags);
        pressedKeys = addKeyBit(keyCode, pressedKeys);
        // The mask is updated before the null check on loader, so a null loader fails here rather
        // than being skipped.
        if(loader != null && loader.loading)
            loader.onEvent(keyCode);
        else
        if(loader != null && loader.engine != null && loader.engine.active)
            loader.engine.keyPressed(keyCode);
    }

    /**
     * Maps a key code to one bit of a mask: the five directions and select use 1..0x10, the two
     * axis keys 0x20 and 0x40, and the numbered, star, hash and soft keys 0x80..0x100000. Only the
     * first matching key is set, so keys sharing a code resolve to the earliest bit.
     */
    public int addKeyBit(int keyCode, int bits) {
        if(keyCode == keyLeft && (bits & 1) == 0)
            bits |= 1;
        else
        if(keyCode == keyRight && (bits & 2) == 0)
            bits |= 2;
        else
        if(keyCode == keyUp && (bits & 4) == 0)
            bits |= 4;
        else
        if(keyCode == keyDown && (bits & 8) == 0)
            bits |= 8;
        else
        if(keyCode == keySelect && (bits & 0x10) == 0)
            bits |= 0x10;
        else
        if((keyCode == keyAxisX || keyCode == -keyAxisX) && (bits & 0x20) == 0)
            bits |= 0x20;
        else
        if((keyCode == keyAxisY || keyCode == -keyAxisY) && (bits & 0x40) == 0)
            bits |= 0x40;
        else
        if(keyCode == keyNum1 && (bits & 0x80) == 0)
            bits |= 0x80;
        else
        if(keyCode == keyNum2 && (bits & 0x100) == 0)
            bits |= 0x100;
        else
        if(keyCode == keyNum3 && (bits & 0x200) == 0)
            bits |= 0x200;
        else
        if(keyCode == keyNum4 && (bits & 0x400) == 0)
            bits |= 0x400;
        else
        if(keyCode == keyNum5 && (bits & 0x800) == 0)
            bits |= 0x800;
        else
        if(keyCode == keyNum6 && (bits & 0x1000) == 0)
            bits |= 0x1000;
        else
        if(keyCode == keyNum7 && (bits & 0x2000) == 0)
            bits |= 0x2000;
        else
        if(keyCode == keyNum8 && (bits & 0x4000) == 0)
            bits |= 0x4000;
        else
        if(keyCode == keyNum9 && (bits & 0x8000) == 0)
            bits |= 0x8000;
        else
        if(keyCode == keyStar && (bits & 0x10000) == 0)
            bits |= 0x10000;
        else
        if(keyCode == keyZero && (bits & 0x20000) == 0)
            bits |= 0x20000;
        else
        if(keyCode == keyHash && (bits & 0x40000) == 0)
            bits |= 0x40000;
        else
        if(keyCode == keySoftLeft && (bits & 0x80000) == 0)
            bits |= 0x80000;
        else
        if(keyCode == keySoftRight && (bits & 0x100000) == 0)
            bits |= 0x100000;
        return bits;
    }

    public void keyReleased(int keyCode) {
        loader.repaintNeeded = true;
        loader.frameCount = removeKeyBit(keyCode, loader.frameCount);
        pressedKeys = removeKeyBit(keyCode, pressedKeys);
        if(loader != null && loader.loading)
            loader.onEventDone(keyCode);
        else
        if(loader != null && loader.engine != null)
            loader.engine.keyReleased(keyCode);
    }

    public int removeKeyBit(int keyCode, int bits) {
        // XOR only after checking the bit is set, so a release without a matching press leaves the
        // mask unchanged.
        if(keyCode == keyLeft && (bits & 1) > 0)
            bits ^= 1;
        else
        if(keyCode == keyRight && (bits & 2) > 0)
            bits ^= 2;
        else
        if(keyCode == keyUp && (bits & 4) > 0)
            bits ^= 4;
        else
        if(keyCode == keyDown && (bits & 8) > 0)
            bits ^= 8;
        else
        if(keyCode == keySelect && (bits & 0x10) > 0)
            bits ^= 0x10;
        else
        if((keyCode == keyAxisX || keyCode == -keyAxisX) && (bits & 0x20) > 0)
            bits ^= 0x20;
        else
        if((keyCode == keyAxisY || keyCode == -keyAxisY) && (bits & 0x40) > 0)
            bits ^= 0x40;
        else
        if(keyCode == keyNum1 && (bits & 0x80) > 0)
            bits ^= 0x80;
        else
        if(keyCode == keyNum2 && (bits & 0x100) > 0)
            bits ^= 0x100;
        else
        if(keyCode == keyNum3 && (bits & 0x200) > 0)
            bits ^= 0x200;
        else
        if(keyCode == keyNum4 && (bits & 0x400) > 0)
            bits ^= 0x400;
        else
        if(keyCode == keyNum5 && (bits & 0x800) > 0)
            bits ^= 0x800;
        else
        if(keyCode == keyNum6 && (bits & 0x1000) > 0)
            bits ^= 0x1000;
        else
        if(keyCode == keyNum7 && (bits & 0x2000) > 0)
            bits ^= 0x2000;
        else
        if(keyCode == keyNum8 && (bits & 0x4000) > 0)
            bits ^= 0x4000;
        else
        if(keyCode == keyNum9 && (bits & 0x8000) > 0)
            bits ^= 0x8000;
        else
        if(keyCode == keyStar && (bits & 0x10000) > 0)
            bits ^= 0x10000;
        else
        if(keyCode == keyZero && (bits & 0x20000) > 0)
            bits ^= 0x20000;
        else
        if(keyCode == keyHash && (bits & 0x40000) > 0)
            bits ^= 0x40000;
        else
        if(keyCode == keySoftLeft && (bits & 0x80000) > 0)
            bits ^= 0x80000;
        else
        if(keyCode == keySoftRight && (bits & 0x100000) > 0)
            bits ^= 0x100000;
        return bits;
    }

    public synchronized void paint(Graphics g) {
        if(!app.GameCanvas.repaintPending) {
            if(g != null) {
                if(buffer != null) {
                    // The real screen Graphics is kept so the buffered frame can be copied to it
                    // after drawing.
                    screenGraphics = g;
                    g = bufferGraphics;
                }
                // Nothing is drawn until the loader is ready; the loading screen takes priority
                // over the engine.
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
            // Language codes 0 to 4 select the message; any other code leaves the screen black.
            // The x offsets differ so each string sits roughly centred.
            if(app.GameCanvas.difficulty == 0)
                g.drawString("Please Wait...", 48, 90, Graphics.TOP | Graphics.LEFT);
            else if(app.GameCanvas.difficulty == 1)
                g.drawString("Svp attente...", 48, 90, Graphics.TOP | Graphics.LEFT);
            else if(app.GameCanvas.difficulty == 2)
                g.drawString("Prego attesa...", 48, 90, Graphics.TOP | Graphics.LEFT);
            else if(app.GameCanvas.difficulty == 3)
                g.drawString("Bitte Wartezeit...", 43, 90, Graphics.TOP | Graphics.LEFT);
            else if(app.GameCanvas.difficulty == 4)
                g.drawString("Por favor espera...", 40, 90, Graphics.TOP | Graphics.LEFT);
            // The wait message shows for a single paint; the next paint draws normally.
            app.GameCanvas.repaintPending = false;
        }
    }
}
