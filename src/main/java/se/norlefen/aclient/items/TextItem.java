package se.norlefen.aclient.items;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import se.norlefen.aclient.ImageRegion;
import se.norlefen.aclient.ScreenCanvas;

/**
 * === GUI element: Text row
 * Single text row with background color or tiled background image, optional icon, border and underline.
 */
public final class TextItem extends Item {
	private String text = null;
	/**
	 * -1 disables backColor, borderColor, underlineColor and the focus colors; the focus colors
	 * then fall back to the normal ones.
	 */
	private int backColor = -1, textColor = 0, alignment = 0, padding = 2, borderColor = -1, focusBackColor = -1, focusTextColor = -1, underlineColor = -1;
	private Font font = ScreenCanvas.plainFont;

	private Image backImage = null, iconImage = null;             // Background image and icon image
	private ImageRegion backRegion = null, iconRegion = null;     // Background region and icon region
	private int iconAlignment = 0, iconGap = 2;                   // Icon alignment: 0 left, 1 middle, 2 right

	/**
	 * === Class constructor
	 */
	public TextItem() {
	}

	/**
	 * === Class constructor
	 *
	 * @param s		Text string.
	 * @param bc	Background color when not focused.
	 * @param tc	Text color when not focused.
	 * @param ha	Alignment of text (0 left, 1 center, 2 right), -1 for default.
	 * @param pw	Text padding, -1 for default.
	 * @param bgImg	Background image, tiled horizontally.
	 * @param iconImg	Icon image.
	 * @param ia	Alignment of icon (0 left, 1 middle, 2 right).
	 * @param ig	Icon gap, -1 for default.
	 * @param ul	Underline color.
	 * @param fr	Border color when focused.
	 * @param fb	Background color when focused.
	 * @param ft	Text color when focused.
	 */
	public TextItem(
		String  s,
		int     bc,
		int     tc,
		int     ha,
		int     pw,
		Image   bgImg,
		Image   iconImg,
		int     ia,
		int     ig,
		int     ul,
		int     fr,
		int     fb,
		int     ft)
	{
		text = s;
		backColor = bc;
		textColor = tc;
		if (ha != -1)
			alignment = ha;
		if (pw != -1)
			padding = pw;
		backImage = bgImg;
		iconImage = iconImg;
		iconAlignment = ia;
		if (ig != -1)
			iconGap = ig;
		underlineColor = ul;
		borderColor = fr;
		focusBackColor = fb;
		focusTextColor = ft;

		// Set the default height of element, can be re-adjusted later by layout
		height = font.getHeight() + 2;
		if (bgImg != null)
			height = Math.max(height, bgImg.getHeight());
		if (iconImg != null)
			height = Math.max(height, iconImg.getHeight());
	}

	/**
	 * Render.
	 *
	 * @param graphics	A Graphics instance.
	 */
	public final void paint(Graphics graphics) {
		int fc = 0, y = 0, x = 0, rowY = 0, textStart = 0;

		// Get text color
		fc = (focused && focusTextColor != -1 ? focusTextColor : textColor);
		graphics.setFont(font);

		// Tile background image if present, else background region, else fill with background color
		if (backImage != null) {
			int iw = backImage.getWidth();
			y = posY + (height - backImage.getHeight())/2;
			// The last tile is cropped to the remaining width so the background never runs past
			// the item's right edge.
			for (int n = posX; n < posX + width; n += iw) {
				if (n + iw <= posX + width)
					graphics.drawImage(backImage, n, y, Graphics.TOP | Graphics.LEFT);
				else
					ImageRegion.drawRegion(graphics, backImage, 0, 0, (posX + width) - n, backImage.getHeight(), n, y);
			}
		} else if (backRegion != null) {
			// Tile region
			int iw = backRegion.width;
			y = posY + (height - backRegion.height)/2;
			for (int n = posX; n < posX + width; n += iw) {
				if (n + iw <= posX + width)
					backRegion.draw(graphics, n, y);
				else
					backRegion.drawPart(graphics, n, y, (posX + width) - n, backRegion.height);
			}
		} else {
			int bc;
			// The color fill is used only when neither background image nor region is set.
			if ((bc = focused && focusBackColor != -1 ? focusBackColor : backColor) != -1) {
				graphics.setColor(bc);
				graphics.fillRect(posX, posY, width, height);
			}
		}

		// Draw icon, textStart is the start of left-aligned text
		x = textStart = posX;
		if (iconImage != null) {
			y = posY + (height - iconImage.getHeight())/2;

			switch (iconAlignment) {
			case 0:

				// Icon at the left edge, text follows it
				x += iconGap;
				graphics.drawImage(iconImage, x, y, Graphics.TOP | Graphics.LEFT);
				x += iconImage.getWidth();
				textStart = x;
				break;
			case 1:

				if (alignment == 1) {
					// Icon just left of the centered text
					x = posX + (width - (padding + font.stringWidth(text)))/2;
					x -= iconImage.getWidth();
					graphics.drawImage(iconImage, x, y, Graphics.TOP | Graphics.LEFT);
				} else {
					// Icon in the center of the row
					x = posX + width/2;
					graphics.drawImage(iconImage, x, y, Graphics.TOP | Graphics.HCENTER);
				}
				textStart = posX;
				break;
			case 2:

				// Icon at the right edge
				x += width - iconGap;
				graphics.drawImage(iconImage, x, y, Graphics.TOP | Graphics.RIGHT);
				// A right icon does not shift left-aligned text; the right-aligned case subtracts
				// the icon width separately below.
				x = posX;
				break;
			}
		} else if (iconRegion != null) {
			y = posY + (height - iconRegion.height)/2;

			// Same as for image, but with region drawing
			switch (iconAlignment) {
			case 0:

				x += iconGap;
				iconRegion.draw(graphics, x, y);
				x += iconRegion.width;
				textStart = x;
				break;
			case 1:

				if (alignment == 1) {
					x = posX + (width - (padding + font.stringWidth(text)))/2;
					x -= iconRegion.width;
					iconRegion.draw(graphics, x, y);
				} else {
					x = posX + width/2 - iconRegion.width/2;
					iconRegion.draw(graphics, x, y);
				}
				textStart = posX;
				break;
			case 2:

				x += width - iconGap - iconRegion.width;
				iconRegion.draw(graphics, x, y);
				x = posX;
				break;
			}
		}

		// Draw text with alignment taken into account
		graphics.setColor(fc);
		switch (alignment) {
		// Center, placed right of a middle icon
		case 1:

			if (iconImage != null && iconAlignment == 1) {
				fc = Graphics.TOP | Graphics.LEFT;
				// Must match the icon position above: the text starts padding pixels after the
				// centered block's left edge, just right of the icon.
				x = posX + (width - (padding + font.stringWidth(text)))/2 + padding;
			} else if (iconRegion != null && iconAlignment == 1) {
				fc = Graphics.TOP | Graphics.LEFT;
				x = posX + (width - (padding + font.stringWidth(text)))/2 + padding;
			} else {
				fc = Graphics.TOP | Graphics.HCENTER;
				x = posX + width/2;
			}
			break;
		// Right align
		case 2:

			fc = Graphics.TOP | Graphics.RIGHT;
			x = posX + width - padding;
			// Draw text left of a right-aligned icon
			if (iconImage != null && iconAlignment == 2)
				x -= iconImage.getWidth() + iconGap;
			else if (iconRegion != null && iconAlignment == 2)
				x -= iconRegion.width + iconGap;
			break;
		// Left align
		default:

			fc = Graphics.TOP | Graphics.LEFT;
			x = textStart + padding;
			break;
		}
		rowY = posY + (height - font.getHeight())/2;
		// ScrollText.getTextY turns the centered row top into the y that drawString uses.
		graphics.drawString(text, x, ScrollText.getTextY(font, rowY), fc);

		// Add underline if defined
		if (underlineColor != -1) {
			// Draw double border above the underline
			if (focused && borderColor != -1) {
				graphics.setColor(borderColor);
				// With an underline the border is one pixel shorter so it does not cover the
				// underline on the bottom row.
				graphics.drawRect(posX, posY, width - 1, height - 2);
				graphics.drawRect(posX + 1, posY + 1, width - 3, height - 4);
			}
			// Underline
			graphics.setColor(underlineColor);
			graphics.drawLine(posX, posY + height - 1, posX + width - 1, posY + height - 1);
		} else if (focused && borderColor != -1) {
			// Draw double border
			graphics.setColor(borderColor);
			graphics.drawRect(posX, posY, width - 1, height - 1);
			// The inner rectangle is inset by one pixel on each side, giving a 2-pixel border
			// inside the item bounds.
			graphics.drawRect(posX + 1, posY + 1, width - 3, height - 3);
		}
	}
}
