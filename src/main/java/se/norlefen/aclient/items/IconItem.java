/*
 * Paints a cell made of a background, an icon and an optional focus border. The background is one
 * of three, in priority order: a tiled Image, a tiled ImageRegion sprite, or a plain fill color,
 * where 0xFFFFFFFF means no fill. The icon is likewise either an Image or an ImageRegion overlay.
 * It is placed by the align code and centered vertically only when a tiled background of the same
 * kind is present. Each constructor sizes the item from its icon and raises the height to the
 * tile's height, so at least one full row of tiles fits.
 */
package se.norlefen.aclient.items;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import se.norlefen.aclient.ImageRegion;

public final class IconItem extends Item {

    private Image icon = null;
    /**
     * Sprite-region alternative to icon; the ImageRegion constructor sets this and leaves icon
     * null, and paint draws it only when icon is null.
     */
    private ImageRegion overlay = null;

    private int align = 1; // 1: centered, 2: right, other: left
    /**
     * 0xFFFFFFFF means no color, here and in the two fields below.
     */
    private int color = 0xFFFFFFFF;
    private int selectedColor = 0xFFFFFFFF;
    private int borderColor = 0xFFFFFFFF;
    private Image tile = null;
    private ImageRegion tileSprite = null;

    /**
     * Leaves everything unset: with no icon, overlay, tile or color, paint draws at most the focus
     * border, and width and height stay 0 until setSize.
     */
    public IconItem() {
    }

    public IconItem(Image icon,
            int align,
            int color,
            int selectedColor,
            int borderColor,
            Image tile) {
        this.icon = icon;
        this.align = align;
        this.color = color;
        this.selectedColor = selectedColor;
        this.borderColor = borderColor;
        this.tile = tile;
        // The width follows the icon alone, and the tile only raises the height; for example, a
        // 20x16 icon over a 10x24 tile gives a 20x24 item.
        width = icon.getWidth();
        height = icon.getHeight();
        if (tile != null) {
            height = Math.max(height, tile.getHeight());
        }
    }

    public IconItem(ImageRegion overlay,
            int align,
            int color,
            int selectedColor,
            int borderColor,
            ImageRegion tileSprite) {
        this.overlay = overlay;
        this.align = align;
        this.color = color;
        this.selectedColor = selectedColor;
        this.borderColor = borderColor;
        this.tileSprite = tileSprite;
        width = overlay.width;
        height = overlay.height;
        if (tileSprite != null) {
            height = Math.max(height, tileSprite.height);
        }
    }

    public final void paint(Graphics g) {
        // The selected color replaces the normal one while focused, unless it is the 0xFFFFFFFF
        // 'none' value.
        final int color = focused && selectedColor != 0xFFFFFFFF ?
                selectedColor : this.color;
        if (tile != null) {
            // Tile the icon background
            final int tileWidth = tile.getWidth();
            final int tileHeight = tile.getHeight();
            // Tiles in rows and columns from the top-left corner; tiles that reach past the right
            // or bottom edge are cut with drawRegion to the remaining width or height. For
            // example, width 50 with 16-pixel tiles draws three whole tiles and a last one 2
            // pixels wide at x+48.
            for (int y = posY; y < posY + height; y += tileHeight) {
                for (int x = posX; x < posX + width; x += tileWidth) {
                    if ((x + tileWidth <= posX + width)) {
                        if ((y + tileHeight <= posY + height)) {
                            g.drawImage(tile, x, y, Graphics.LEFT | Graphics.TOP);
                        } else {
                            ImageRegion.drawRegion(g, tile, 0, 0, tileWidth, posY + height - y, x, y);
                        }
                    } else {
                        if ((y + tileHeight <= posY + height)) {
                            ImageRegion.drawRegion(g, tile, 0, 0, posX + width - x, tileHeight, x, y);
                        } else {
                            ImageRegion.drawRegion(g, tile, 0, 0, posX + width - x, posY + height - y, x, y);
                        }
                    }
                }
            }
        } else if (tileSprite != null) {
            // Tile the icon background
            final int tileWidth = tileSprite.width;
            final int tileHeight = tileSprite.height;
            // Same tiling for a sprite region, with drawPartAt cutting the edge tiles.
            for (int y = posY; y < posY + height; y += tileHeight) {
                for (int x = posX; x < posX + width; x += tileWidth) {
                    if ((x + tileWidth <= posX + width)) {
                        if ((y + tileHeight <= posY + height)) {
                            tileSprite.draw(g, x, y);
                        } else {
                            tileSprite.drawPartAt(g, x, y, 0, 0, tileWidth, posY + height - y);
                        }
                    } else {
                        if ((y + tileHeight <= posY + height)) {
                            tileSprite.drawPartAt(g, x, y, 0, 0, posX + width - x, tileHeight);
                        } else {
                            tileSprite.drawPartAt(g, x, y, 0, 0, posX + width - x, posY + height - y);
                        }
                    }
                }
            }
        } else if (color != 0xFFFFFFFF) {
            // Paint background color
            g.setColor(color);
            g.fillRect(posX, posY, width, height);
        }
        if (icon != null) {
            int iconX = posX;
            int iconAlign;
            // The anchor and x are chosen together. Centered uses the midpoint with an HCENTER
            // anchor, right uses the right edge with a RIGHT anchor, and any other value moves the
            // left edge in by 2 pixels.
            mode:
            switch (align) {
                case 1:
                    iconAlign = Graphics.HCENTER | Graphics.TOP;
                    iconX += getWidth() / 2;
                    break mode;
                case 2:
                    iconAlign = Graphics.RIGHT | Graphics.TOP;
                    iconX += getWidth();
                    break mode;
                default:
                    iconAlign = Graphics.LEFT | Graphics.TOP;
                    iconX += 2;
                    break mode;
            }
            // Center the icon vertically over a tiled background
            if (tile != null) {
                g.drawImage(icon, iconX, posY + (height - icon.getHeight()) / 2, iconAlign);
            } else {
                // Without a tile, the icon is drawn at the top of the box.
                g.drawImage(icon, iconX, posY, iconAlign);
            }
        } else if (overlay != null) {
            // The overlay works out its own x from posX, the box width and the same align code.
            int iconX = overlay.alignX(posX, 2, width, align);
            if (tileSprite != null) {
                overlay.draw(g, iconX, posY + (height - overlay.height) / 2);
            } else {
                overlay.draw(g, iconX, posY);
            }
        }
        // Drawn last so that the 2-pixel border sits on top of the background and the icon.
        if (focused && borderColor != 0xFFFFFFFF) {
            g.setColor(borderColor);
            g.drawRect(posX, posY, width - 1, height - 1);
            g.drawRect(posX + 1, posY + 1, width - 3, height - 3);
        }
    }
}
