/*
 * Shows a block of text wrapped to the item's width, with lines that begin with '\b' or '\f' drawn
 * in bold or italic. When made scrollable, the item becomes a fixed-height box with a scroll bar.
 * The constructor and setSize run layout, which calls wrapText to split the text into lines and
 * totals their height; setSize then fixes the box height and how many lines fit. paint draws from
 * scrollOffset down and places the thumb, storing its position for handlePointer, which turns
 * presses and drags on the bar into scrollUp and scrollDown steps. textOffset is static, so one
 * setTextOffset call shifts the text in every instance.
 */
package se.norlefen.aclient.items;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import se.norlefen.aclient.ScreenCanvas;

public final class ScrollText extends Item
        implements Scrollable, Wrappable {

    /**
     * Source text: '\n' forces a line break, and '\b' or '\f' start a styled line.
     */
    private String text = "";
    /**
     * Wrapped lines from wrapText; a styled line keeps its marker as its first character.
     */
    private String[] lines = null;
    private int textColor = 0;
    private int backgroundColor = 0xFFFFFFFF;
    private Font regularFont = ScreenCanvas.plainFont;
    private Font boldFont = ScreenCanvas.boldFont;
    private Font italicFont = ScreenCanvas.italicFont;
    /**
     * Index of the first drawn line; scrollDown stops at lines.length - visibleLines.
     */
    private int scrollOffset = 0;
    /**
     * Number of lines that fit in the box, set only in setSize and only for scrollable items.
     */
    private int visibleLines = 1;
    private int contentHeight = 0;
    /**
     * True when not all lines fit. Only setSize sets it, so a non-scrollable item never shows a
     * scroll bar.
     */
    private boolean overflowing = false;
    private boolean atEnd = false;
    private int scrollBarWidth = ScreenCanvas.getCurrent().getScrollBarWidth();
    private int scrollThumbMinHeight = ScreenCanvas.getScrollThumbMinHeight();
    private int scrollThumbColor = ScreenCanvas.getScrollThumbColor();
    private int scrollTrackColor = ScreenCanvas.getScrollTrackColor();
    private boolean scrollable = false;
    private int thumbY = 0;
    private int thumbHeight = 0;
    private static int textOffset = 0;

    public ScrollText() {
    }

    public ScrollText(String text,
            int backgroundColor,
            int textColor,
            boolean scrollable,
            int scrollBarWidth,
            int scrollThumbMinHeight,
            int scrollTrackColor,
            int scrollThumbColor) {
        this.text = text;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.scrollable = scrollable;
        // Passing -1 keeps the canvas default for each scroll bar setting.
        if (scrollBarWidth != -1) {
            this.scrollBarWidth = scrollBarWidth;
        }
        if (scrollThumbMinHeight != -1) {
            this.scrollThumbMinHeight = scrollThumbMinHeight;
        }
        if (scrollTrackColor != -1) {
            this.scrollTrackColor = scrollTrackColor;
        }
        if (scrollThumbColor != -1) {
            this.scrollThumbColor = scrollThumbColor;
        }
        // width is still 0 here, so the first wrap uses the full screen width.
        layout(width);
    }

    public static void setTextOffset(int textOffset) {
        ScrollText.textOffset = textOffset;
    }

    /**
     * previousWidth is read before super.setSize, which may keep the width when flag 0x10000 is
     * set; only a real width change rewraps the text.
     */
    public final void setSize(int width, int height) {
        final int previousWidth = this.width;
        super.setSize(width, height);
        if (this.width != previousWidth) {
            layout(this.width);
        }
        if (scrollable) {
            // A scrollable item keeps the given height as its box, also after a rewrap.
            this.height = height;
            // For example, a 100-pixel box with 16-pixel lines fits 6 lines; with 9 wrapped lines,
            // overflowing is true and scrolling goes up to offset 3.
            visibleLines = height / regularFont.getHeight();
            overflowing = visibleLines < lines.length;
        }
    }

    /**
     * The wrap width leaves room for the scroll bar and a 4-pixel margin; for example, a 240-pixel
     * screen and a 6-pixel bar give 230 pixels. height is reset to the content height, which
     * setSize then overrides for scrollable items.
     */
    private void layout(int width) {
        final int maxWidth;
        if (width == 0) {
            maxWidth = ScreenCanvas.screenWidth;
        } else {
            maxWidth = Math.min(width, ScreenCanvas.screenWidth);
        }
        lines = wrapText(regularFont, boldFont, italicFont, text, maxWidth - scrollBarWidth - 4);
        contentHeight = regularFont.getHeight() * lines.length;
        height = contentHeight;
    }

    public final boolean isWrapping() {
        return scrollable;
    }

    private int minHeight = 0;

    public final int getMaxChildHeight() {
        return minHeight;
    }

    public final void paint(Graphics g) {
        // Clipping is narrowed to the box only when lines overflow, and the saved clip is restored
        // at the end.
        final boolean overflow = overflowing;
        final int clipX = g.getClipX();
        final int clipY = g.getClipY();
        final int clipWidth = g.getClipWidth();
        final int clipHeight = g.getClipHeight();
        if (overflow) {
            g.clipRect(posX, posY, width, height);
        }
        Font currentFont = null;
        boolean update = false;
        int lineY = posY;
        if (backgroundColor != 0xFFFFFFFF) {
            g.setColor(backgroundColor);
            g.fillRect(posX, posY, width, height);
        }
        // atEnd pins the thumb to the bottom of the track once the last line is shown.
        atEnd = scrollOffset >= lines.length - visibleLines;
        g.setColor(textColor);
        // Font markers are read on every line, including those above scrollOffset, so the first
        // drawn line gets the right font. A marker toggles its style against the current font and
        // is not drawn; a nonempty line without a marker returns to the regular font. For example,
        // lines "a", "\bbold" and "\bc" draw a in regular, bold in bold, then c in regular again,
        // because the second marker finds bold already set.
        for (int i = 0; i < lines.length; i++) {
            final String line = lines[i];
            boolean marker = false;
            if (line.length() > 0) {
                bold: switch (line.charAt(0)) {
                    case '\b':
                        if (currentFont != boldFont) {
                            currentFont = boldFont;
                        } else {
                            currentFont = regularFont;
                        }
                        update = marker = true;
                        break bold;
                    case '\f':
                        if (currentFont != italicFont) {
                            currentFont = italicFont;
                        } else {
                            currentFont = regularFont;
                        }
                        update = marker = true;
                        break;
                    default:
                        if (currentFont != regularFont) {
                            currentFont = regularFont;
                            update = true;
                        }
                }
                if (update) {
                    g.setFont(currentFont);
                }
            }
            // Lines above scrollOffset draw nothing and take no space; each drawn line moves down
            // by the regular font's height, whatever font it uses.
            if (i >= scrollOffset) {
                if (marker) {
                    g.drawString(line.length() > 1 ? line.substring(1) : "", posX + 2, getTextY(regularFont, lineY), Graphics.LEFT | Graphics.TOP);
                } else {
                    g.drawString(line, posX + 2, getTextY(regularFont, lineY), Graphics.LEFT | Graphics.TOP);
                }
                lineY += regularFont.getHeight();
            }
        }
        if (overflowing) {
            // Draw scrollbar
            g.setColor(scrollTrackColor);
            g.fillRect(posX + width - scrollBarWidth, posY, scrollBarWidth, height);
            // The thumb is as tall as the visible share of the content, but at least
            // scrollThumbMinHeight. For example, a 96-pixel box over 192 pixels of text gives a
            // 48-pixel thumb, and scrollOffset 3 with 16-pixel lines puts it 24 pixels down.
            thumbHeight = height * height / contentHeight;
            thumbHeight = Math.max(scrollThumbMinHeight, thumbHeight);
            int thumbY;
            if (atEnd) {
                thumbY = height - thumbHeight;
            } else {
                thumbY = Math.max(0, Math.min(height * (scrollOffset * regularFont.getHeight()) / contentHeight, height - thumbHeight));
            }
            // The absolute thumb position is kept for hit tests in handlePointer.
            this.thumbY = posY + thumbY;
            g.setColor(scrollThumbColor);
            g.fillRect(posX + width - scrollBarWidth, posY + thumbY, scrollBarWidth, thumbHeight);
        }
        if (overflow) {
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    /**
     * A scrollable item reports its box height; any other item reports the full wrapped height.
     */
    public final int getHeight() {
        return scrollable ? height : contentHeight;
    }

    public final boolean hasHandler() {
        // A scrollable item counts as handling input even with no listener or tag.
        if (canScroll(true)) {
            return true;
        }
        return super.hasHandler();
    }

    /**
     * Scrolling depends only on the constructor's scrollable argument.
     */
    public final boolean canScroll(boolean deep) {
        return scrollable;
    }

    public final boolean scrollUp(boolean allowExtra) {
        if (!canScroll(true)) {
            return false;
        }
        if (scrollOffset > 0) {
            scrollOffset--;
            return true;
        }
        return false;
    }

    public final boolean scrollDown(boolean allowExtra) {
        if (!canScroll(true)) {
            return false;
        }
        // Stops once the last line is in view; for example, 9 lines with 6 visible allow offsets 0
        // to 3. allowExtra is not used.
        if (scrollOffset < lines.length - visibleLines) {
            scrollOffset++;
            return true;
        }
        return false;
    }

    /**
     * 0 when no thumb drag is under way; otherwise it counts the drag events since the press on
     * the thumb.
     */
    private int dragState = 0;
    private int dragStartY = 0;

    public final boolean handlePointer(int x, int y, int action, ScreenCanvas canvas) {
        boolean handled = false;
        boolean selected = false;
        // Any action other than 1 (drag) resets the drag state
        if (action != 1) {
            dragState = 0;
            dragStartY = 0;
        }
        // Pointer input is taken only when the item is focused and its lines overflow.
        if (overflowing && focused) {
            if (dragState == 0) {
                // With no drag under way, any event inside the scroll bar column steps one line:
                // up if it is above the thumb's midpoint, down otherwise. A press on the thumb
                // also starts a drag from that y.
                if (x >= posX + width - scrollBarWidth && x <= posX + width) {
                    if (y >= thumbY && y <= thumbY + thumbHeight) {
                        dragState = 1;
                        dragStartY = y;
                    }
                    if (y < thumbY + thumbHeight / 2) {
                        // Scroll up
                        selected = scrollUp(false);
                    } else {
                        // Scroll down
                        selected = scrollDown(false);
                    }
                    handled = true;
                }
            } else {
                // During a drag, only every fourth event scrolls, one line at a time, and the
                // direction is measured against the press point, not the previous event. Because
                // dragState starts at 1, the first step comes on the fourth drag event.
                if (action == 1 && dragState % 4 == 0) {
                    if (y < dragStartY) {
                        // Scroll up
                        selected = scrollUp(true);
                    } else {
                        // Scroll down
                        selected = scrollDown(true);
                    }
                }
                handled = true;
                dragState++;
            }
        }
        // selected records whether this pointer event actually moved the text.
        if (handled) {
            setSelected(selected);
        }
        return handled;
    }

    /**
     * For example, a font 16 pixels high with its baseline at 13 gives y + textOffset + 1.
     */
    public static int getTextY(Font font, int y) {
        return y + textOffset + (font.getHeight() - font.getBaselinePosition() - 1) / 2;
    }

    // This method provides word wrapping for all display items that
    // contain text. It returns an array containing substrings of the
    // input argument. Lines starting with '\b' or '\f' toggle the
    // bold or italic font.
    private static String[] wrapText(Font regular, Font bold, Font italic, String text, int width) {
        int line_start = 0;
        int word_end = -1;
        char chr;
        final Vector lines = new Vector();
        final int length = text.length();
        Font currentFont = regular;

        // Only spaces, newlines, markers and the last character are break points; other characters
        // just extend the current word.
        for (int i = 0; i < length; i++) {
            if ((chr = text.charAt(i)) == ' '
                    || chr == '\n'
                    || i == length - 1
                    || chr == '\b'
                    || chr == '\f') {
                final int substringEnd;
                // At the last character the end is inclusive, so the final character is kept; at
                // other break points the break character itself is left out.
                if (i == length - 1) {
                    substringEnd = i + 1;
                } else {
                    substringEnd = i;
                }
                // Break at the last space of the line when the text no longer fits; a word wider
                // than the line with no space before it in the line stays whole
                if (currentFont.stringWidth(text.substring(line_start, substringEnd).trim()) > width
                        && word_end > line_start) {
                    // The space at word_end is dropped. word_end is not reset, so a stale value at
                    // or before line_start fails the word_end > line_start test.
                    lines.addElement(text.substring(line_start, word_end));
                    line_start = word_end + 1;
                }
                // A newline ends the line there and is not kept; the end of the text flushes
                // whatever remains.
                if (chr == '\n' || i == length - 1) {
                    lines.addElement(text.substring(line_start, substringEnd));
                    line_start = i + 1;
                } else if (chr == '\b' || chr == '\f') {
                    if (substringEnd > line_start) {
                        // Add the current text before applying the formatting
                        lines.addElement(text.substring(line_start, substringEnd));
                    }
                    // Any marker ends a styled run: '\f' inside bold text returns to regular, not
                    // to italic.
                    if (currentFont != regular) {
                        currentFont = regular;
                    } else if (chr == '\b') {
                        currentFont = bold;
                    } else { // chr == '\f'
                        currentFont = italic;
                    }
                    // The marker becomes the first character of the next line, which is how paint
                    // knows to switch fonts; for example, "a\bbold\bc" gives "a", "\bbold" and
                    // "\bc".
                    line_start = i;
                } else if (chr == ' ') {
                    word_end = i;
                }
            }
        }

        // Remove lone formatting markers directly followed by another formatting line
        for (int i = 0; i < lines.size();) {
            String line;
            String nextLine;
            boolean inc = true;
            if ((line = lines.elementAt(i).toString()).length() == 1
                    && (line.charAt(0) == '\b' || line.charAt(0) == '\f')
                    && lines.size() > (i + 1)
                    && (nextLine = lines.elementAt(i + 1).toString()).length() >= 1
                    && (nextLine.charAt(0) == '\b' || nextLine.charAt(0) == '\f')) {
                lines.removeElementAt(i);
                // i is not advanced after a removal, so the element that moves into index i is
                // checked too, and a run of lone markers is cleared.
                inc = false;
            }
            if (inc) {
                i++;
            }
        }

        final String[] array = new String[lines.size()];
        lines.copyInto(array);
        return array;
    }
}
