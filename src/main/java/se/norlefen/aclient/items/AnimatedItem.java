/*
 * Draws one frame at a time from a filmstrip image, with frames either stacked top to bottom or
 * laid side by side, and steps through the frames on a countdown of calls. paint cuts the current
 * frame out of the strip with ImageRegion.drawRegion, skips the lines scrolled past at its top,
 * and aligns the frame in the item's box. advanceFrame moves the frame index, while scrollUp and
 * scrollDown move scrollLine, which paint and getHeight both read. initialize, advanceScroll,
 * cancel and isActive share targetY and the low two bits of flags to slide the item down toward a
 * target y.
 */
package se.norlefen.aclient.items;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import se.norlefen.aclient.ImageRegion;
import se.norlefen.aclient.ScreenCanvas;

public class AnimatedItem extends Item
        implements Paged {

    private Image image = null;
    /**
     * Number of frames in the strip; paint divides the image's width or height by it, so it must
     * not be zero.
     */
    private int frameCount = 1;
    /**
     * Calls to advanceFrame between frame changes; a value of 0 or 1 changes the frame on every
     * call.
     */
    private int frameDelay = 0;
    private int align = 1; // 1: centered, 2: right, other: left
    protected int currentFrame = 0;
    /**
     * Countdown that is reloaded from frameDelay; because it starts at 0, the first advanceFrame
     * call changes the frame at once.
     */
    private int frameCounter = 0;
    /**
     * true means frames are stacked top to bottom; false means frames sit side by side and each is
     * taken as square.
     */
    private boolean vertical = true;
    /**
     * 0xFFFFFFFF is the 'none' value for this field and for focusColor, and it turns off the
     * border or the focus fill.
     */
    private int borderColor = 0xFFFFFFFF;
    private int focusColor = 0xFFFFFFFF;
    private Font font = ScreenCanvas.plainFont;

    public final void paint(Graphics g) {
        int x = posX;
        if (image == null) {
            return;
        }
        // The focus fill goes first so that the frame is painted over it.
        if (focused && focusColor != 0xFFFFFFFF) {
            g.setColor(focusColor);
            g.fillRect(posX, posY, width, height);
        }
        int frameWidth;
        int frameHeight;
        // Example: a 32x128 vertical strip with frameCount 4 gives 32x32 frames; a 128x32
        // horizontal strip gives frameWidth 32 and, because frames are square, frameHeight 32.
        if (vertical) {
            frameWidth = image.getWidth();
            frameHeight = image.getHeight() / frameCount;
        } else {
            frameWidth = image.getWidth() / frameCount;
            frameHeight = frameWidth;
        }
        switch (align) {
            case 2: // right
                x = posX + width - frameWidth;
                break;
            case 1: // centered
                x = posX + width / 2 - frameWidth / 2;
                break;
            default:
                x += 2;
        }
        // Pixels scrolled past: each scrolled line hides one font height from the top of the
        // frame.
        int lineY = scrollLine * font.getHeight();
        if (vertical) {
            // Source y is the frame's top plus the scrolled pixels, and the height shrinks by the
            // same amount. For example, frame 2 of 32-pixel frames with lineY 12 takes rows 76 to
            // 95 (height 20). The frame is centered vertically in the box.
            ImageRegion.drawRegion(g, image, 0, lineY + frameHeight * currentFrame, image.getWidth(), frameHeight - lineY, x, posY + (height - frameHeight) / 2);
        } else {
            ImageRegion.drawRegion(g, image, frameWidth * currentFrame, lineY, frameWidth, image.getHeight() - lineY, x, posY + (height - image.getHeight()) / 2);
        }
        // Two nested one-pixel rectangles make a 2-pixel border inside the box; drawRect covers
        // width+1 pixels, hence the -1 and -3.
        if (focused && borderColor != 0xFFFFFFFF) {
            g.setColor(borderColor);
            g.drawRect(posX, posY, width - 1, height - 1);
            g.drawRect(posX + 1, posY + 1, width - 3, height - 3);
        }
    }

    /**
     * Returns true only when the frame index changed, so the caller knows a repaint is needed; an
     * item with no image or that is not visible never ticks.
     */
    public final boolean advanceFrame() {
        boolean moved = false;
        if (image == null) {
            return false;
        }
        if (!isVisible()) {
            return false;
        }
        frameCounter--;
        if (frameCounter <= 0) {
            currentFrame++;
            // Wraps to the first frame after the last one, so the animation loops.
            if (currentFrame >= frameCount) {
                currentFrame = 0;
            }
            frameCounter = frameDelay;
            moved = true;
        }
        return moved;
    }

    private int scrollLine = 0;
    private int lineCount = 0;

    public final boolean isScrollable() {
        return true;
    }

    public final int getHeight(boolean full) {
        if (full || scrollLine == 0) {
            return super.getHeight();
        }
        // Otherwise, when scrolled, the height shrinks by the lines scrolled past.
        return height - scrollLine * font.getHeight();
    }

    public final int getRowCount() {
        return lineCount;
    }

    public final void resetScroll() {
        scrollLine = 0;
    }

    public final boolean scrollDown() {
        // The last line can't be scrolled past, so scrollLine stays within 0..lineCount-1; with
        // lineCount 0 or 1 this never scrolls.
        if (scrollLine < lineCount - 1) {
            scrollLine++;
            return true;
        }
        return false;
    }

    public final boolean scrollUp() {
        if (scrollLine > 0) {
            scrollLine--;
            return true;
        }
        return false;
    }

    private int targetY = 0;

    /**
     * A targetY of 0 or below means there is no slide target.
     */
    public final boolean hasTarget() {
        if (targetY > 0) {
            return true;
        }
        return false;
    }

    /**
     * Sets the start position and the target for the slide that advanceScroll then performs, and
     * marks the item active again even if it had been cancelled.
     */
    public final void initialize(int x, int y, int targetY) {
        posX = x;
        posY = y;
        this.targetY = targetY;
        // Mark as started and clear the cancelled bit
        flags = flags | 1;
        flags = flags & ~2;
    }

    public final boolean advanceScroll() {
        // Moves 10 pixels a step toward targetY and stops there. It returns false only once
        // that target is reached; a cancelled or targetless item always returns true.
        if ((targetY > 0) && ((flags & 2) == 0)) {
            // The step is clamped so that posY lands exactly on targetY; for example, posY 95 with
            // target 100 moves to 100 and returns false.
            posY = Math.min(posY + 10, targetY);
            if (posY < targetY) {
                return true;
            }
            return false;
        }
        return true;
    }

    public final void cancel() {
        flags = flags | 2;
    }

    public final boolean isActive() {
        // Started and not cancelled
        if ((flags & 3) == 1) {
            return true;
        }
        return false;
    }
}
