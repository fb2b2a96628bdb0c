/*
 * Draws an optional background bar, a fill region clipped to a percentage, and a line of text
 * centred on the item. If the start and target values differ, the first paint starts a worker
 * thread that adds 2 every 20 ms and refreshes the current screen after each step. With a target
 * of 100, the worker then swaps in the final text and sets progress past 100, which paint treats
 * as done. Both threads read and write progress and text.
 */
package se.norlefen.epicbrain;

import javax.microedition.lcdui.Graphics;

import se.norlefen.aclient.BitmapFont;
import se.norlefen.aclient.ImageRegion;
import se.norlefen.aclient.ScreenCanvas;

public final class ProgressBarItem extends se.norlefen.aclient.items.Item implements Runnable {
    private String finalText;

    private BitmapFont font;

    private int textAlign = 1;

    private ImageRegion backBar = null;

    private ImageRegion fillBar = null;

    /**
     * Set only by the constructor and cleared by the first paint, so each item starts at most one
     * worker thread.
     */
    private boolean pendingAnimation = false;

    private int progress = 0;

    private int targetProgress = 0;

    private String text;

    public ProgressBarItem(String text, String finalText, BitmapFont font, int textAlign, ImageRegion backBar, ImageRegion fillBar, int progress, int targetProgress) {
        this.finalText = finalText;
        this.font = font;
        this.textAlign = textAlign;
        this.backBar = backBar;
        this.fillBar = fillBar;
        this.progress = progress;
        this.targetProgress = targetProgress;
        this.text = text;
        pendingAnimation = progress != targetProgress;
        height = font.getLineHeight();
        if (backBar != null) {
            height = Math.max(height, backBar.height);
        }
        if (fillBar != null) {
            height = Math.max(height, fillBar.height);
        }
    }

    public final void paint(Graphics g) {
        int y = posY;
        if (backBar != null) {
            y = backBar.alignY(posY, 0, height, 1);
            int x = backBar.alignX(posX, 0, width, 1);
            backBar.draw(g, x, y);
            // Values above 100 draw no fill; run() sets 102 to mark completion. Read once, as
            // run() may change it meanwhile.
            int shown = progress;
            if (fillBar != null && shown <= 100) {
                if (shown == 100) {
                    fillBar.draw(g, x + fillBar.x, y);
                } else {
                    // The fill width scales linearly with integer division: an 80-pixel fill at
                    // progress 37 draws 80*37/100 = 29 pixels.
                    fillBar.drawPartAt(g, x + fillBar.x, y, 0, 0, (fillBar.width * shown) / 100, fillBar.height);
                }
            }
        }
        if (text != null) {
            int x = font.alignedX(text, posX, 0, width, 1);
            // Centres the text vertically, then adds one pixel. Height 20 with line height 14 puts
            // it 4 pixels below y. Without a background bar, y stays posY.
            int txty = y + (height - font.getLineHeight()) / 2 + 1;
            font.drawString(g, text, x, txty, textAlign);
        }
        if (pendingAnimation) {
            pendingAnimation = false;
            new Thread(this).start();
        }
    }

    /**
     * Thread routine that modifies the value of the progress bar.
     * 
     * Updates to a new progress state are made over time and with repaints
     * in between.
     */
    public final void run() {
        while (progress < targetProgress) {
            progress += 2;
            // A step of 2 can overshoot an odd gap, so the value is clamped: from 10 toward 15 it
            // goes 12, 14, 15.
            if (progress > targetProgress)
                progress = targetProgress;
            ScreenCanvas.getCurrent().refreshScreen();
            try {
                Thread.sleep(20);
            } catch (Exception e) {
            }
        }
        // Runs even when the loop did not step. Any other target keeps the original text.
        if (targetProgress == 100) {
            text = finalText;
            progress = targetProgress + 2;
            ScreenCanvas.getCurrent().refreshScreen();
        }
    }
}
