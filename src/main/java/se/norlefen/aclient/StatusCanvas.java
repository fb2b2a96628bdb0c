/*
 * Splash and status screen that fills a background colour, centres an optional image, writes
 * optional status text at the bottom left and draws a row of animated dots at the bottom right.
 * run animates the dots every 200 ms on its own thread until stop is called, then releases the
 * image.
 */
package se.norlefen.aclient;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StatusCanvas extends Canvas implements Runnable
{
    protected Image background;

    protected boolean done = false;
    protected int bgColor = 0x000000;
    protected int dotColor = 0x000000;
    protected int dotCount = 0;
    protected int maxDots = 5;
    protected int textColor = 0xffffff;

    protected String statusText = null;
    protected Font font = ScreenCanvas.plainFont;

    public void paint(Graphics g)
    {
        int cx = getWidth(), cy = getHeight();
        int height;
        g.setColor(bgColor);
        g.fillRect(0, 0, cx, cy);
        if (background != null)
            g.drawImage(background, cx / 2, cy / 2, Graphics.HCENTER | Graphics.VCENTER);

        if (statusText != null) {
            height = font.getHeight();
            g.setFont(font);
            g.setColor(textColor);
            g.drawString(statusText, 2, cy - height - 2,
                         Graphics.TOP | Graphics.LEFT);
        }

        g.setColor(dotColor);
        // Room is kept for maxDots squares at a 6-pixel pitch (5-pixel square plus a 1-pixel gap):
        // width 240 with 5 dots starts at 210.
        int dotX = cx - maxDots*6;
        int dotY = cy - 6;
        for (int i = 0; i < dotCount; i++) {
            g.fillRect(dotX, dotY, 5, 5);
            dotX += 6;
        }
    }

    public void stop()
    {
        if (!done) done = true;
    }

    public void run()
    {
        while (!done) {
            dotCount++;
            // The count climbs from 0 to maxDots and then wraps to 0, so the row grows and then
            // clears.
            if (dotCount > maxDots) dotCount = 0;
            repaint();
            serviceRepaints();
            try { Thread.sleep(200); } catch (InterruptedException ignored) { }
        }
        background = null;
    }
}
