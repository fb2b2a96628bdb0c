package se.norlefen.aclient;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Convenience class for rendering selected image regions.
 */
public final class ImageRegion {
	/** Resource containing multiple image regions */
	public Image image = null;
	/** Region within the image */
	public int x, y, width, height;


	/**
	 * Initialize the region.
	 */
	public ImageRegion(Image image, int x, int y, int w, int h) {
		this.image = image;
		this.x = x;
		this.y = y;
		this.width = w;
		this.height = h;
	}
	/**
	 * Draw the image region at a specific location in graphics object.
	 * @param g target graphics to draw the region in
	 * @param rx horizontal coordinate (top left)
	 * @param ry vertical coordinate (top left)
	 */
	public final void draw(Graphics g, int rx, int ry) {
		drawRegion(g, image, x, y, width, height, rx, ry);
	}
	/** Draws the region with the given width and height */
	public final void drawPart(Graphics g, int rx, int ry, int w, int h) {
		drawRegion(g, image, x, y, w, h, rx, ry);
	}
	/** Draws a part of the image offset from the region's origin */
	public final void drawPartAt(Graphics g,
			int rx, int ry, int offsetX, int offsetY, int w, int h) {
		// The offsets shift the source rectangle inside the image, not the destination.
		drawRegion(g, image, x + offsetX,
				y + offsetY, w, h, rx, ry);
	}
	/** Align an item given its width: 1 centered, 2 right, otherwise left */
	public final int alignX(int x, int offset, int width, int halign) {
		switch(halign) {
		// Example: x 10, offset 0, width 100, region width 40 gives 10 + 30 = 40.
		case 1: return x + offset + (width - this.width) / 2;
		case 2: return x + width - offset - this.width;
		default: return x + offset;
		}
	}
	/** Align an item given its height: 0 top, 2 bottom, otherwise centered */
	public final int alignY(int y, int offset, int height, int valign) {
		switch(valign) {
		case 0: return y + offset;
		// Bottom alignment ignores offset, unlike the other cases.
		case 2: return y + height - this.height;
		default: return y + offset + (height - this.height) / 2;
		}
	}
	/** Draws an image region on specified graphics object. */
	public static void drawRegion(Graphics g, Image image,
			int x, int y, int width, int height, int rx, int ry) {
		// Draws untransformed, anchored at its top-left corner.
		g.drawRegion(image, x, y, width, height, Sprite.TRANS_NONE, rx, ry, Graphics.TOP | Graphics.LEFT);
	}
}
