/*
 * Draws text from an image that holds glyph strips, using per-character widths read from a metrics
 * resource. The constructor fills the width, offset and spacing tables through loadMetrics and
 * takes the line height as the image height divided by the row count that file gives. drawString
 * and getStringWidth map each character to an index of its code minus 32, and alignedX uses the
 * measured width to place text inside a box.
 */
package se.norlefen.aclient;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{
    private Image image;
    private int lineHeight;
    private int[] charWidths;
    private int[] charOffsets;
    private int spacing;

    public BitmapFont(Image img, String dataResource)
    {
        image = img;
        charWidths = new int[96];
        charOffsets = new int[96];
        spacing = 0;
        // loadMetrics must run before the division below, since it supplies both the row count and
        // spacing.
        int rowCount = loadMetrics(dataResource);
        // The image holds rowCount stacked rows of glyphs, each one line tall; a metrics file
        // without a height field gives zero and this division throws.
        lineHeight = img.getHeight() / rowCount;
    }

    public final int getLineHeight()
    {
        return lineHeight;
    }

    /**
     * Each glyph is copied from the image at its cumulative x offset, and x advances by the glyph
     * width plus spacing.
     */
    public final void drawString(Graphics g, String text, int x, int y, int row)
    {
        // row is one-based and picks which row of the image to draw from.
        int offset = (row - 1) * lineHeight;
        for (int i = 0; i < text.length(); i++) {
            // Codes 32..127 map to slots 0..95; any other character is drawn with slot 0, the
            // glyph for code 32.
            int charIndex = text.charAt(i) - 32;
            if (charIndex < 0 || charIndex > 95) {
                charIndex = 0;
            }
            int charWidth = charWidths[charIndex];
            ImageRegion.drawRegion(g, image, charOffsets[charIndex], offset,
                                   charWidth, lineHeight, x, y);
            x += charWidth + spacing;
        }
    }

    public final int getStringWidth(String text)
    {
        int totalWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            int charIndex = text.charAt(i) - 32;
            if (charIndex < 0 || charIndex > 95) {
                charIndex = 0;
            }
            totalWidth += charWidths[charIndex];
        }
        // Spacing is added only between characters, so n characters get n-1 gaps: widths 5 and 6
        // with spacing 1 give 12, and an empty string gives -spacing.
        return totalWidth + (text.length() - 1) * spacing;
    }

    public final int alignedX(String text, int targetX, int padding, int boxWidth, int align)
    {
        int textWidth = getStringWidth(text);
        int px;
        // Align 1 centres, 2 right-aligns and anything else left-aligns; for example targetX 10,
        // padding 4, box 100 and text 20 centred give 10+4+40=54.
        switch (align) {
        case 1:
            px = targetX + padding + (boxWidth - textWidth) / 2;
            break;
        case 2:
            px = targetX + boxWidth - padding - textWidth;
            break;
        default:
            px = targetX + padding;
        }
        return px;
    }

    /**
     * Reads integers, each ended by a marker: ':' sets the row count, ';' sets spacing and ','
     * stores the next glyph width in order. Text after the last marker is ignored.
     */
    private int loadMetrics(String resource)
    {
        StringBuffer buf = ResourceLoader.getInstance().readResource(resource);
        String s = buf.toString();
        int pos = 0, start = 0;
        int rows = 0;
        for (int i = 0; i < s.length(); i++) {
            switch (buf.charAt(i)) {
            case ':':
                rows = Integer.parseInt(s.substring(start, i));
                start = i + 1;
                break;
            case ';':
                spacing = Integer.parseInt(s.substring(start, i));
                start = i + 1;
                break;
            case ',':
                int w = Integer.parseInt(s.substring(start, i));
                charWidths[pos] = w;
                if (pos > 0) {
                    // Glyphs sit side by side, so each offset is the sum of earlier widths: widths
                    // 4 and 6 put the third glyph at 10.
                    charOffsets[pos] = charOffsets[pos - 1] + charWidths[pos - 1];
                } else {
                    charOffsets[pos] = 0;
                }
                start = i + 1;
                pos++;
                break;
            default:
                break;
            }
        }
        return rows;
    }
}
