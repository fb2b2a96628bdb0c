/*
 * A two-state item that draws one line of bitmap-font text, optionally preceded by an icon, and
 * flips between checked and unchecked on the FIRE game action or on a pointer press inside it.
 * paint picks the font, text colour and icon from the focus and checked flags. getData returns
 * whichever of the two stored values matches the current state. Position, size and focus come from
 * inherited Item fields.
 */
package se.norlefen.aclient.items.imagefont;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import se.norlefen.aclient.BitmapFont;
import se.norlefen.aclient.ImageRegion;
import se.norlefen.aclient.ScreenCanvas;
import se.norlefen.aclient.items.DataItem;
import se.norlefen.aclient.items.Item;

public final class ToggleItem extends Item implements DataItem {
	private String text;
	
	private BitmapFont font;
	private int textColor = 1;
	private BitmapFont focusFont;
	private int focusTextColor = 1;
	/**
	 * A value of -1 here, and in the border and focus colour fields below, means nothing is drawn
	 * for it; for the focus background it means the normal background stays in use.
	 */
	private int backgroundColor = -1;
	
	private int alignment = 0;
	private int padding = 2;
	
	private ImageRegion checkedIcon = null;
	private ImageRegion uncheckedIcon = null;
	private ImageRegion focusCheckedIcon = null;
	private ImageRegion focusUncheckedIcon = null;
	
	private Object checkedValue = null;
	private Object uncheckedValue = null;
	
	private int borderColor = -1;
	private int focusBorderColor = -1;
	private int focusBackgroundColor = -1;
	
	private boolean checked = false;
		
	public ToggleItem(String text,
					  BitmapFont font, 
					  int textColor, 
					  BitmapFont focusFont, 
					  int focusTextColor,
					  int backgroundColor,
					  int alignment,
					  int padding,
					  ImageRegion uncheckedIcon,
					  ImageRegion checkedIcon,
					  ImageRegion focusUncheckedIcon,
					  ImageRegion focusCheckedIcon,
					  Object uncheckedValue,
					  Object checkedValue,
					  boolean checked,
					  int borderColor,
					  int focusBorderColor,
					  int focusBackgroundColor) {
		this.text = text;
		
		this.font = font;
		this.textColor = textColor;
		this.focusFont = focusFont;
		this.focusTextColor = focusTextColor;
		this.backgroundColor = backgroundColor;
		
		// Passing -1 for alignment or padding keeps the defaults of 0 and 2.
		if(alignment != -1) {
			this.alignment = alignment;
		}
		if(padding != -1) {
			this.padding = padding;
		}
		
		this.checkedIcon = checkedIcon;
		this.uncheckedIcon = uncheckedIcon;
		this.focusCheckedIcon = focusCheckedIcon;
		this.focusUncheckedIcon = focusUncheckedIcon;
		
		this.checkedValue = checkedValue;
		this.uncheckedValue = uncheckedValue;

		this.checked = checked;
		
		this.borderColor = borderColor;
		this.focusBorderColor = focusBorderColor;
		this.focusBackgroundColor = focusBackgroundColor;
		
		// The row is sized for the taller of the two fonts plus 8, so switching fonts on focus
		// never changes the height; line heights 12 and 14 give 22. Both fonts must be non-null.
		this.height = Math.max(font.getLineHeight(), focusFont.getLineHeight()) + 8; 
	}
	
	
	// interface DataItem
	
	public Object getData() {
		// Either stored value is null if none was passed in.
		if(checked) {
			return checkedValue;
		}
		return uncheckedValue;
	}
	
	
	// rendering

	public void paint(Graphics graphics) {		
		int cx, cy;
		
		int usedBackgroundColor = backgroundColor;
		// focusBackgroundColor replaces the background only while focused.
		if(focused && this.focusBackgroundColor != -1) {
			usedBackgroundColor = this.focusBackgroundColor;
		}
		
		// draw background
		if(usedBackgroundColor != -1) {
			graphics.setColor(usedBackgroundColor);
			graphics.fillRect(posX, posY, width, height);
		}
		
		BitmapFont usedFont;
		int usedTextColor;
		ImageRegion usedIcon;
		// Each focus state has its own icon pair.
		if(focused) {
			usedFont = this.focusFont;
			usedTextColor = this.focusTextColor;
			if(checked) {
				usedIcon = this.focusCheckedIcon;
			}
			else {
				usedIcon = this.focusUncheckedIcon;
			}
		}
		else {
			usedFont = this.font;
			usedTextColor = this.textColor;	
			if(checked) {
				usedIcon = this.checkedIcon;
			}
			else {
				usedIcon = this.uncheckedIcon;
			}
		}

		// print the text
		cx = usedFont.alignedX(text, this.posX, this.padding, this.width, this.alignment);
		if(usedIcon != null) {
			// Integer division centres the icon, rounding down: height 22 and icon height 16 give
			// an offset of 3.
			int iconY = this.posY + (this.height - usedIcon.height) / 2;
			usedIcon.draw(graphics, cx, iconY);
			cx += usedIcon.width + padding;
		}
		cy = this.posY + (this.height - usedFont.getLineHeight()) / 2;

		usedFont.drawString(graphics, text, cx, cy, usedTextColor);
		
		// With a border colour set, the two-pixel focus frame stops one row short of the bottom so
		// the separator line drawn next in borderColor owns the last row.
		if(this.borderColor != -1) {
			if(this.focused && this.focusBorderColor != -1) {
				graphics.setColor(this.focusBorderColor);
				graphics.drawRect(this.posX, this.posY, this.width-1, this.height-2);
				graphics.drawRect(this.posX+1, this.posY+1, this.width-3, this.height-4);
				
			}
			graphics.setColor(this.borderColor);
			graphics.drawLine(this.posX, this.posY + this.height-1, 
							  this.posX + this.width-1, this.posY + this.height-1);
		}
		else if(this.focused && this.focusBorderColor != -1) {
			graphics.setColor(this.focusBorderColor);
			graphics.drawRect(this.posX, this.posY, this.width-1, this.height-1);
			graphics.drawRect(this.posX+1, this.posY+1, this.width-3, this.height-3);
		}
	}
	
	
	// Input
	
	public boolean hasHandler() {
		return true;
	}

	/**
	 * Only the game action is examined; keyCode is ignored. A consumed key also marks the item
	 * selected through the inherited setSelected.
	 */
	public boolean handleKey(int keyCode, int gameAction, ScreenCanvas screen) {
		boolean result = false;
		switch(gameAction) {
		// FIRE toggles the value; other keys are not consumed.
		case Canvas.FIRE:
			this.checked = !this.checked;
			result = true;
			break;			
		}
		if(result) {
			setSelected(true);
		}
		return result;
	}
	
	public boolean handlePointer(int x, int y, int action, ScreenCanvas screen) {
		// Only a press (action 0) toggles. The hit test includes the right and bottom edges.
		if(action != 0) {
			return false;
		}
		if(x >= this.posX && x <= this.posX + this.width && y >= this.posY && y <= this.posY + this.height) {
			this.checked = !this.checked;
			setSelected(true);
			return true;
		}
		return false;
	}	
}
