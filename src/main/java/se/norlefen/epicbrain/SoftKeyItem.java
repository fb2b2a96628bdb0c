package se.norlefen.epicbrain;

import javax.microedition.lcdui.Graphics;

import se.norlefen.aclient.ScreenRequest;
import se.norlefen.aclient.items.Item;

/**
 * Soft-key label (GameScreen.m_leftItem / m_rightItem). GameScreen fires its listener on the soft
 * key, its digit key or a tap on its row; the item itself never takes focus.
 */
public final class SoftKeyItem extends Item {
    private String text;
    private int align;

    public SoftKeyItem(String text, int align, ScreenRequest request) {
        this.text = text;
        this.align = align;
        listener = request;
        // The extra 4 pixels give 2 above the text, matching the posY + 2 in paint, and 2 below.
        height = EpicBrainClient.regularFont.getLineHeight() + 4;
    }

    public final boolean hasHandler() {
        return false;
    }

    public final void paint(Graphics g) {
        // align is passed straight through; softKeys uses 0 for the left key and 2 for the right.
        EpicBrainClient.regularFont.drawString(g, text,
                EpicBrainClient.regularFont.alignedX(text, posX, 2, width, align), posY + 2, 2);
    }
}
