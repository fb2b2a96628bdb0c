/*
 * Holds the state shared by all items derived from it: position, size, focus, selection,
 * visibility, a key, a request listener, a tag and a flag word. Painting is left to subclasses.
 * Input goes through handlePointer, which turns a press into a FIRE key, and handleKey, which
 * hands the listener's request to the canvas. Subclasses override the non-final methods, such as
 * setSize, getHeight and hasHandler, to change layout and input behaviour.
 */
package se.norlefen.aclient.items;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import se.norlefen.aclient.ScreenCanvas;
import se.norlefen.aclient.ScreenRequest;

public abstract class Item {

    /**
     * Identifier set through setKey; Item itself only returns it.
     */
    protected int key = 0;

    protected int posX = 0;
    protected int posY = 0;

    protected int width = 0;
    protected int height = 0;

    protected boolean focused = false;
    protected boolean selected = false;

    protected boolean visible = true;
    protected ScreenRequest listener = null;

    /**
     * Counts alongside the listener in hasHandler; nothing else here reads it.
     */
    protected Object tag = null;

    /**
     * Bit field shared with subclasses: 0x10000 pins the width in setSize, and AnimatedItem uses
     * the low two bits.
     */
    protected int flags = 0;

    public abstract void paint(Graphics g);

    public final void setKey(int key) {
        this.key = key;
    }

    public final int getKey() {
        return key;
    }

    public void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    public void setSize(int width, int height) {
        this.height = height;
        // Once the width is nonzero, the 0x10000 flag makes later calls change only the height;
        // for example, width 100 followed by setSize(80, 20) keeps 100.
        if ((flags & 0x10000) != 0 && this.width > 0) {
            // Keep the current width
        } else {
            this.width = width;
        }
    }

    public final int getX() {
        return posX;
    }

    public final int getY() {
        return posY;
    }

    public final int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * True when either a listener or a tag is set.
     */
    public boolean hasHandler() {
        if (listener != null || tag != null) {
            return true;
        }
        return false;
    }

    public void setFocused(boolean focus) {
        focused = focus;
    }

    public final boolean isFocused() {
        return focused;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final boolean isVisible() {
        return visible;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final void setListener(ScreenRequest listener) {
        this.listener = listener;
    }

    public ScreenRequest getListener() {
        return listener;
    }

    public final int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Only the game action FIRE is acted on, and only when a listener exists to dispatch.
     */
    public boolean handleKey(int keyCode, int gameAction, ScreenCanvas canvas) {
        boolean handled = false;
        final ScreenRequest request = getListener();
        switch (gameAction) {
            case Canvas.FIRE:
                if (request != null) {
                    // Hands the request to the canvas; handled tells the caller that the key was
                    // consumed.
                    canvas.dispatchRequest(0, request);
                    handled = true;
                }
                break;
        }
        return handled;
    }

    /**
     * Repeats are ignored by default; subclasses override this to act on held keys.
     */
    public boolean handleKeyRepeat(int keyCode, int gameAction, ScreenCanvas canvas) {
        return false;
    }

    public boolean handlePointer(int x, int y, int action, ScreenCanvas canvas) {
        if (action == 0) {
            // A press (action 0) acts like FIRE, using the current canvas's key code for it.
            return handleKey(ScreenCanvas.getCurrent().getKeyCode(Canvas.FIRE), Canvas.FIRE, canvas);
        }
        return false;
    }

}
