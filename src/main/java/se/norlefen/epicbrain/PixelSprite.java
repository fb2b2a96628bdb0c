package se.norlefen.epicbrain;

import javax.microedition.lcdui.Graphics;

import se.norlefen.aclient.items.Item;

/**
 * Sprite item which uses per-pixel alpha (RGB color vectors).
 */
public final class PixelSprite extends Item {

	/** The pixel data */
    public int[] pixels;

    public int frame = 0;

    /**
     * Bit 16 of flags is set on every PixelSprite; the meaning of that bit is defined by Item.
     */
    public PixelSprite(int width, int height) {
    	this.width = width;
    	this.height = height;
        flags |= 1 << 16;
	}

    public final void paint(Graphics g) {
        // pixels must hold at least width*height ARGB values, with rows width apart; alpha is
        // honoured because processAlpha is true.
        g.drawRGB(pixels, 0, width, posX, posY, width, height, true);
    }
}
