package se.norlefen.epicbrain;

import javax.microedition.lcdui.Graphics;

import se.norlefen.aclient.items.Item;

/**
 * Item that draws a simple bitmap.
 *
 */
public final class BitmapItem extends Item {
    private PixelSprite m_pixels;
    private int m_offset;

    /**
     * Creates a new bitmap item.
     * 
     * @param pixels The bitmap to use for drawing.
     */
    public BitmapItem(PixelSprite pixels) {
        // Shows the middle 80% of the sprite height. For a 50-pixel sprite: height 40, drawn 5
        // pixels higher, so the 5 lines at each end fall outside the item box.
        m_pixels = pixels;
        width = pixels.getWidth();
        height = pixels.getHeight() * 8 / 10;
        m_offset = pixels.getHeight() / 10;
        // Sets flag 0x10000 for the item.
        flags |= 0x10000;
    }

    public final void paint(Graphics g) {
        // Draws the full bitmap with alpha; the row stride equals the sprite width.
        g.drawRGB(m_pixels.pixels, 0, m_pixels.getWidth(), posX, posY - m_offset,
                m_pixels.getWidth(), m_pixels.getHeight(), true);
    }
}
