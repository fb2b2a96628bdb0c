package se.norlefen.aclient.items;

import javax.microedition.lcdui.Graphics;

/**
 * === GUI element: Colored cell
 */
public final class ColorItem extends Item {
	/**
	 * -1 means the cell is left transparent.
	 */
	private int color = -1;

	/**
	 * === Class constructor
	 */
	public ColorItem() {
	}

	/**
	 * === Class constructor
	 *
	 * @param h Height of cell.
	 * @param c Filling color.
	 */
	public ColorItem(int h, int c) {
		height = h;
		color = c;
	}

	/**
	 * Render.
	 *
	 * @param graphics	A Graphics instance.
	 */
	public final void paint(Graphics graphics) {
		if (color != -1) {
			graphics.setColor(color);
			graphics.fillRect(posX, posY, width, height);
		}
	}
}
