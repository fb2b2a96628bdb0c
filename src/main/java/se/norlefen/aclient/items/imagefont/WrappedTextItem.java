/*
 * Breaks a string into lines that fit the available width and draws them, either all at once or,
 * in interactive mode, as a window onto the lines with a proportional scroll bar. updateLines
 * wraps through wrapText and resets height to the full content height. setSize rewraps only when
 * the width changes; when interactive, it then fixes the height to the offered maximum and derives
 * how many lines fit. paint draws from scrollLine, which scrollUp and scrollDown move by one line;
 * setInteractive takes effect at the next setSize.
 */
package se.norlefen.aclient.items.imagefont;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import se.norlefen.aclient.BitmapFont;
import se.norlefen.aclient.ScreenCanvas;
import se.norlefen.aclient.items.Item;
import se.norlefen.aclient.items.Scrollable;
import se.norlefen.aclient.items.Wrappable;

public final class WrappedTextItem extends Item implements Scrollable, Wrappable {
	private String text = null;	
	private String lines[] = null;
	
	private BitmapFont font = null;
	private int textColor = 1;
	private int backgroundColor = -1;
	
	private int scrollLine = 0;
	private int visibleLines = 1;
	private int contentHeight = 0;
	private boolean scrollable = false;
	private boolean atEnd = false;
	
	/**
	 * Scroll bar metrics are read once at construction, so a current ScreenCanvas must exist when
	 * the item is created.
	 */
	private int scrollBarWidth = ScreenCanvas.getCurrent().getScrollBarWidth();
	private int minThumbHeight = ScreenCanvas.getScrollThumbMinHeight();
	private int thumbColor = ScreenCanvas.getScrollThumbColor();
	private int trackColor = ScreenCanvas.getScrollTrackColor();

	private boolean interactive = false;
	
	private int thumbHeight = 0;
	
	private int minHeight = 0;
	
	private int alignment = 0;
	
	public WrappedTextItem(String text, BitmapFont font, int textColor, int backgroundColor, int alignment) {
		this.text = text;
		this.font = font;
		this.textColor = textColor;
		this.backgroundColor = backgroundColor;
		if(alignment != -1) {
			this.alignment = alignment;
		}
		// The inherited width may still be 0 here, in which case updateLines wraps against the
		// full screen width.
		this.updateLines(width);
	}
	
	public void setSize(int maxWidth, int maxHeight) {
		int previousWidth = width;
		super.setSize(maxWidth, maxHeight);
		if(width != previousWidth) {
			this.updateLines(width);
		}
		if(interactive) {
			this.height = maxHeight;
			// Floor division counts whole lines: height 100 with 12-pixel lines shows 8, and
			// scrolling is enabled only if there are more lines than that.
			this.visibleLines = maxHeight / font.getLineHeight();
			this.scrollable = visibleLines < lines.length;
		}
		else {
			this.visibleLines = lines.length;
		}
	}
	
	public void setText(String text) {
		this.text = text;
		this.scrollLine = 0;
		this.updateLines(this.width);
	}
	
	/** Calculates the lines to display, according to the available width. */
	private void updateLines(int maxWidth) {
		if(maxWidth == 0) {
			 maxWidth = ScreenCanvas.screenWidth;
		}
		else {
			// The wrap width never exceeds the screen width, and room for the scroll bar plus 4
			// pixels is always reserved: 240 pixels with a 6-pixel bar wraps at 230.
			maxWidth = Math.min(maxWidth, ScreenCanvas.screenWidth);
		}
		int usedMaxWidth = maxWidth - scrollBarWidth - 4;
		lines = WrappedTextItem.wrapText(text, usedMaxWidth, font);
		this.contentHeight = font.getLineHeight() * lines.length;
		this.height = contentHeight;
	}
	
	// interface Wrappable
	
	public boolean isWrapping() {
		return interactive;
	}
	
	
	
	/** Sets if the item should have user interaction, such as scrolling. 
	 * If true, the item will adjust its internal scrolling to the available height. 
	 */
	public void setInteractive(boolean interactive) {
		this.interactive = interactive;
	}
	
	public int getMaxChildHeight() {
		return minHeight;
	}
	
	public void paint(Graphics graphics) {
		int gx = 0;
		int gy = 0;
		int gw = 0;
		int gh = 0;
		// The previous clip is saved and restored at the end; only scrollable content is clipped
		// to the item bounds.
		boolean clipped = scrollable;
		if(clipped) {
			gx = graphics.getClipX();
			gy = graphics.getClipY();
			gw = graphics.getClipWidth();
			gh = graphics.getClipHeight();
			graphics.clipRect(posX, posY, width, height);
		}
				
		if(backgroundColor != -1) {
			graphics.setColor(backgroundColor);
			graphics.fillRect(posX, posY, width, height);
		}
		
		// With 20 lines and 8 visible, atEnd becomes true from scrollLine 12 on.
		this.atEnd = scrollLine >= lines.length - visibleLines;
		int cy = posY;
		for(int line = scrollLine; line < Math.min(lines.length, scrollLine+visibleLines); line++) {
			String text = lines[line];
			int cx = font.alignedX(text, posX, 2, width, alignment);
			font.drawString(graphics, text, cx, cy, textColor);
			cy += font.getLineHeight();
		}
	
		if(this.scrollable) {
			graphics.setColor(trackColor);
			graphics.fillRect(posX + width - scrollBarWidth, posY, scrollBarWidth, height);
			// The thumb covers the visible share of the content: height 96 over content 240 gives
			// 38, raised to the minimum thumb height if smaller.
			this.thumbHeight = (height * height) / contentHeight;
			thumbHeight = Math.max(minThumbHeight, thumbHeight);
			int thumbY = 0;
			if(atEnd) {
				// At the end the thumb is pinned to the bottom so rounding and the minimum height
				// cannot leave a gap below it.
				thumbY = height - thumbHeight;
			}
			else {
				// The first visible line's pixel offset is scaled to the track: scrollLine 4 with
				// 12-pixel lines, height 96 and content 240 gives 19, then clamped to keep the
				// thumb inside the track.
				int scaledY = (scrollLine * font.getLineHeight()) * height / contentHeight;
				thumbY = Math.max(0, Math.min(scaledY, height - thumbHeight));
			}
			graphics.setColor(thumbColor);
			graphics.fillRect(posX + width - scrollBarWidth, posY + thumbY, scrollBarWidth, thumbHeight);
		}
		
		if(clipped) {
			graphics.setClip(gx, gy, gw, gh);
		}		
	}

	public int getHeight() {
		return interactive ? height : contentHeight;
	}

	
	// interface Scrollable
	
	public boolean hasHandler() {
		if(canScroll(true)) {
			return true;
		}
		return super.hasHandler();
	}
	
	/**
	 * The deep flag is ignored; scrolling is offered whenever the item is interactive, even if all
	 * lines fit, and scrollDown then returns false.
	 */
	public boolean canScroll(boolean deep) {
		return interactive;
	}

	public boolean scrollUp(boolean allowExtra) {
		if(!canScroll(true)) {
			return false;
		}
		if(scrollLine > 0) {
			scrollLine--;
			return true;
		}
		return false;
	}

	public boolean scrollDown(boolean allowExtra) {
		if(!canScroll(true)) {
			return false;
		}
		// Scrolling down stops once the last line sits at the bottom of the window; allowExtra is
		// not used.
		if(scrollLine < lines.length - visibleLines) {
			scrollLine++;
			return true;
		}
		return false;
	}
	

	
	
	
	/** Splits a string into lines that fit into a defined width.
	 * 
	 * @param text - String to text word wrap.
	 * @param maxWidth - Width to break at.
	 * @param font - Font for calculating string widths.
	 * @return Array of strings with the text wrapped within the width
	 * specified by maxWidth.
	 */
	public static String[] wrapText(String text, int maxWidth, BitmapFont font) {
		// Text must be non-null. Each space, newline or final character is a candidate break: the
		// trimmed text since strbegin is measured and, if too wide, cut at the last space after
		// strbegin; a newline or the end flushes the rest. For "aa bb cc" where only "aa bb" fits,
		// the last character cuts at index 5, giving "aa bb" and "cc". A word wider than maxWidth
		// stays whole; empty text yields an empty array.
		int strbegin = 0;
		int lastspace = -1;
		Vector lines = new Vector();
		char ch;
		int strlen = text.length();
		for (int i=0; i < strlen; i++) {
			if ((ch = text.charAt(i)) == ' ' || ch == '\n' || i == strlen-1) {
				int endAt = (i == strlen-1) ? (i+1) : i;
				int lineLen = font.getStringWidth(text.substring(strbegin,endAt).trim());
				if (lineLen > maxWidth && lastspace > strbegin) {
					lines.addElement(text.substring(strbegin, lastspace).trim());
					strbegin = lastspace + 1;
				}
				if (ch == '\n' || i == strlen-1) {
					lines.addElement(text.substring(strbegin, endAt).trim());
					strbegin = i + 1;
				}
				else if (ch == ' ') {
					lastspace = i;
				}
			}
		}
	 
		String[] arrLines = new String[lines.size()];
		lines.copyInto(arrLines);
		return arrLines;
	}



}
