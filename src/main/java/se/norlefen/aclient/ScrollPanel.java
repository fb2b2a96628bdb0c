/*
 * Stacks child items vertically, keeps track of which child has focus and which child is painted
 * first, and paints from that child downward with an optional border, background and foreground
 * images, and a scrollbar. Children are installed by layoutItems, which gives keys to children
 * that have none, measures the content height, decides whether the panel scrolls, and restores
 * focus from a FormCursor. Key and pointer input go first to the focused child through dispatchKey
 * or its own handler; if unhandled, they fall back to scrollUp/scrollDown. Those move focus among
 * children that have handlers, or advance firstVisible, or page a Paged child that is first on
 * screen. The FormCursor holds the focus key, first-visible key and item index, so setFocused can
 * save focus and later restore it. An active AnimatedItem child is advanced by run() on a separate
 * thread every 100 ms, with a screen refresh after each step.
 */
package se.norlefen.aclient;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import se.norlefen.aclient.items.Activatable;
import se.norlefen.aclient.items.AnimatedItem;
import se.norlefen.aclient.items.Indexed;
import se.norlefen.aclient.items.Item;
import se.norlefen.aclient.items.ItemParent;
import se.norlefen.aclient.items.Paged;
import se.norlefen.aclient.items.Scrollable;
import se.norlefen.aclient.items.Wrappable;

public final class ScrollPanel extends Item implements Runnable, Scrollable, Wrappable, ItemParent {
	/**
	 * Null until setItems or setItemsAndState runs; handleKey, canScroll, scrollUp and several
	 * others index it without a null test, so they need the items to be set first.
	 */
	protected Item[] items = null;
	
	/**
	 * 0xFFFFFFFF is -1 as a Java int, which paint treats as "no fill", so by default no background
	 * is drawn; borderColor has the same value, so no border is drawn either.
	 */
	protected int backColor = 0xFFFFFFFF;
	/**
	 * Set by setSize to the height it is given; it caps child heights in layoutChildren and bounds
	 * the panel's own height when layoutFlags has bit 0x20 or 0x02.
	 */
	protected int maxHeight = 0;
	/**
	 * Lower bound on height under layoutFlags 0x22; also reported to a parent through
	 * getMaxChildHeight.
	 */
	protected int minHeight = 0;
	/**
	 * Sum of all child heights from computeContentHeight; used as the divisor for the scrollbar
	 * thumb size and position in paint.
	 */
	protected int contentHeight = 0;
	/**
	 * Screen y of the scrollbar thumb, written by paint and read by handlePointer; it is only
	 * current after a focused, scrollable paint.
	 */
	protected int thumbY = 0;
	protected int thumbHeight = 0;
	/**
	 * Distance in pixels from the top or bottom edge that a child must keep to be picked as the
	 * next or previous focus; paint also uses it to decide whether an animation runs.
	 */
	protected int focusMargin = 20;
	
	protected int borderColor = 0xFFFFFFFF;
	protected int padding = 0;
	/**
	 * Counts pointer events since a press on the thumb; 0 means no thumb drag is in progress.
	 */
	protected int dragCount = 0;
	protected int dragStartY = 0;
	
	/**
	 * Saved cursor for this panel; layoutItems creates one if none was given.
	 */
	protected FormCursor state = null;
	/**
	 * Index into items of the focused child, or -1 when none has focus.
	 */
	protected int focusIndex = -1;
	/**
	 * Index of the topmost child painted; scrolling line by line changes this value.
	 */
	protected int firstVisible = 0;
	
	/**
	 * True while layoutItems runs, so a paint from another thread does nothing while the layout is
	 * half done.
	 */
	protected boolean layouting = false;
	/**
	 * Whether this panel draws and handles its own scrollbar; autoScroll becomes false once any
	 * child is Scrollable, which keeps it from switching on again.
	 */
	protected boolean scrollable = false;
	protected boolean autoScroll = true;
	/**
	 * True when the children from firstVisible to the end fit in the inner height; findNextFocus
	 * and paint read it.
	 */
	protected boolean atBottom = false;
	protected boolean fitHeight = false;
	
	protected int scrollbarWidth = ScreenCanvas.getCurrent().getScrollBarWidth();
	protected int thumbMinSize = ScreenCanvas.getScrollThumbMinHeight();
	protected int thumbColor = ScreenCanvas.getScrollThumbColor();
	protected int trackColor = ScreenCanvas.getScrollTrackColor();
	
	// 0x20: align to bottom of the available height, 0x02: center vertically
	protected int layoutFlags = 20;
	// 1: reserve scrollbar width, 2: wrap focus, 4/8: center content vertically
	private int styleFlags = 0;
	private AnimatedItem animatingItem = null;
	/**
	 * Identity of the latest animation thread; run() checks it so that older threads stop.
	 */
	private Thread animator = null;
	/**
	 * Drawn after the fill and before the children; with alignment 0 it sits at the left/top edge,
	 * with 2 at the right/bottom edge, and otherwise it is centered.
	 */
	private Image backImage = null;
	// alignment: 0 = left/top, 2 = right/bottom, otherwise centered
	private int backAlignX = 1;
	private int backAlignY = 1;
	/**
	 * Painted just after backImage and still before the children, so the children are drawn over
	 * it.
	 */
	private Image frontImage = null;
	private int frontAlignX = 1;
	private int frontAlignY = 1;
	
	public ScrollPanel() {
		super();
	}
	
	/**
	 * With fitHeight false, layoutItems sets the height to the content height and turns scrolling
	 * off.
	 */
	public ScrollPanel(boolean fitHeight) {
		super();
		this.fitHeight = fitHeight;
	}
	
	public ScrollPanel(int backColor, int scrollbarWidth,
			int thumbMinSize, int trackColor, int thumbColor) {
		super();
		this.backColor = backColor;
		this.scrollbarWidth = scrollbarWidth;
		this.thumbMinSize = thumbMinSize;
		this.trackColor = trackColor;
		this.thumbColor = thumbColor;
	}
	
	/**
	 * Bit 8 is recomputed from bit 4 on each layoutItems call, so setting bit 8 here is
	 * overwritten at the next layout.
	 */
	public final void setFlags(int flags) {
		styleFlags = flags;
	}
	
	/**
	 * Sums the heights the children report now. Scrolling is switched on, never off, when the sum
	 * is more than the inner height and autoScroll holds. Example: height 100, padding 5, children
	 * 40 and 70 give 110 > 90, so the panel scrolls.
	 */
	private int computeContentHeight() {
		int totalHeight = 0;
		for(int i = 0; i < items.length; i++) {
			totalHeight += items[i].getHeight();
		}
		if(totalHeight > height - padding * 2 && autoScroll && !scrollable) {
			scrollable = true;
		}
		return totalHeight;
	}
	
	/**
	 * Adds this panel's cursor before those of direct ScrollPanel children, so the vector is in
	 * depth-first order; the cursor may be null if no layout has run yet.
	 */
	public final void collectCursors(Vector cursors) {
		cursors.addElement(state);
		for(int i = 0; i < this.items.length; i++) {
			Item item;
			if((item = this.items[i]) instanceof ScrollPanel) {
				((ScrollPanel)item).collectCursors(cursors);
			}
		}
	}
	
	/**
	 * With deep set, nested parents are replaced by their own flattened items; otherwise the live
	 * array is returned, not a copy.
	 */
	public final Item[] flatten(boolean deep) {
		if(items == null)
			return null;
		
		Item[] ret = items;
		if(deep) {
			Vector v = new Vector();
			for(int i = 0; i < items.length; i++) {
				Item item;
				if((item = items[i]) instanceof ItemParent) {
					Item[] itemRet;
					itemRet = ((ItemParent)item).flatten(true);
					for(int j = 0; j < itemRet.length; j++) {
						v.addElement(itemRet[j]);
					}
				}
				else {
					v.addElement(item);
				}
			}
			ret = ScreenCanvas.toItemArray(v);
		}
		return ret;
	}
	
	/**
	 * Key -1 makes navigate leave every child unfocused; the position is reset and the saved
	 * cursor values are kept.
	 */
	public final void setItems(Item[] items) {
		layoutItems(items, -1);
	}
	
	/**
	 * Restores focus to the cursor's saved key when it has one; otherwise key -2 focuses the first
	 * child that has a handler.
	 */
	public final void setItemsAndState(Item[] items,
			FormCursor state) {
		this.state = state;
		if(state != null && state.focusKey != 0) {
			layoutItems(items, state.focusKey);
		}
		else {
			layoutItems(items, -2);
		}
	}
	
	/**
	 * Auto keys start at -7, or below the lowest negative key
	 * already present, and drop by one per item, so they never collide with the navigation codes
	 * -1..-6 or with existing keys.
	 */
	private void layoutItems(Item[] items, int key) {
		// Example: keys [0, -9, 0] give autoKey min(-7, -10) = -10. The second loop hands out -10
		// and -12, because autoKey also drops for the child that keeps -9.
		int autoKey = -7;
		
		// Key -4 keeps the current focus and view position, but a new cursor has nothing to
		// restore, so it becomes -2 (first handler).
		if(state == null) {
			state = new FormCursor(this);
			if(key == -4)
				key = -2;
		}
		layouting = true;
		resetLayout(key != -4, false);
		this.items = items;
		
		for(int i = 0; i < items.length; i++) {
			Item item;
			if((item = items[i]).getKey() < 0) {
				autoKey = Math.min(autoKey, item.getKey() - 1);
			}
		}
		// Bit 8 (vertical centering) follows bit 4 here, then any wrapping Wrappable child clears
		// it again.
		if((styleFlags & 4) == 0) {
			styleFlags &= ~8;
		}
		else {
			styleFlags |= 8;
		}
		animatingItem = null;
		for(int i = 0; i < items.length; i++) {
			Item item;
			if((item = items[i]).getKey() == 0) {
				item.setKey(autoKey);
			}
			// A child that scrolls on its own takes over scrolling, so this panel turns off its
			// own bar rather than drawing two.
			if(item instanceof Scrollable) {
				autoScroll = false;
				if(((Scrollable)item).canScroll(true)) {
					scrollable = false;
				}
			}
			// Only the last AnimatedItem in the array decides; a later inactive one clears an
			// earlier active one.
			if(item instanceof AnimatedItem) {
				if(((AnimatedItem)item).isActive()) {
					animatingItem = (AnimatedItem)item;
				}
				else {
					animatingItem = null;
				}
			}
			if(item instanceof Wrappable && ((Wrappable)item).isWrapping()) {
				styleFlags &= ~8;
			}
			autoKey--;
		}
		// Each layout with an active animated item starts a new animation thread; run() ends once
		// the item stops or a newer thread takes over.
		if(animatingItem != null) {
			(animator = new Thread(this)).start();
		}
		// Without fitHeight, the panel takes the full content height and never scrolls itself; the
		// 0x22 block below can still override this.
		contentHeight = computeContentHeight();
		if(!fitHeight) {
			height = contentHeight;
			scrollable = false;
		}
		// Example: maxHeight 200, content 120, padding 4 give height 128; with bit 0x20 the panel
		// moves to y = 200 - 128 = 72, so it sits at the bottom, and with bit 0x02 it moves down
		// by half of that.
		if((layoutFlags & 0x22) != 0) {
			height = Math.min(maxHeight, contentHeight + padding * 2);
			if(minHeight > 0) {
				height = Math.max(minHeight, height);
			}
			if((layoutFlags & 0x20) != 0) {
				setPosition(posX, maxHeight - height);
			}
			else {
				setPosition(posX, posY + (maxHeight - height) / 2);
			}
			scrollable = false;
			if(contentHeight > height - padding * 2 && autoScroll) {
				scrollable = true;
			}
		}
		// The saved first-visible key is restored only when focus landed on the requested key; if
		// that key is no longer present, indexOfKey gives -1 and the clamp falls back to 0.
		if(key != -4) {
			navigate(key);
			if(state != null && state.focusKey == key &&
			   state.firstVisibleKey != 0) {
				firstVisible = Math.max(0, indexOfKey(state.firstVisibleKey));
			}
			// Paged children below the first visible one are set back to their start, so each
			// shows from the top when it scrolls into view.
			for(int i = firstVisible + 1; i < items.length; i++) {
				Item item;
				if((item = items[i]) instanceof Paged) {
					((Paged)item).resetScroll();
				}
			}
		}
		layouting = false;
	}
	
	/**
	 * Linear search for the first child with this key; returns -1 when none matches.
	 */
	private int indexOfKey(int key) {
		int itemIx = -1;
		
		for(int i = 0; i < items.length; i++) {
			if(items[i].getKey() == key) {
				itemIx = i;
				break;
			}
		}
		return itemIx;
	}
	
	/**
	 * A parent's layoutChildren uses this as the minimum height when it shares space among
	 * wrapping children.
	 */
	public final int getMaxChildHeight() {
		return minHeight;
	}
	
	/**
	 * Whether the panel scrolls is decided again from the stored contentHeight, so a resize alone
	 * can switch the scrollbar on or off without a new layout.
	 */
	public final void setSize(int width, int height) {
		super.setSize(width, height);
		
		maxHeight = height;
		scrollable = false;
		
		if(contentHeight > height - padding * 2 && autoScroll) {
			scrollable = true;
		}
	}
	
	public final boolean isWrapping() {
		return fitHeight;
	}
	
	public final void setFitHeight(boolean fitHeight) {
		this.fitHeight = fitHeight;
	}
	
	/**
	 * First sizes the non-wrapping children (capped at maxHeight) and subtracts their heights;
	 * then it splits what is left evenly among the wrapping children, each raised to its
	 * getMaxChildHeight. Example: inner 300 with fixed 100 and 60 leaves 140, and two wrappers get
	 * 70 each; integer division drops any remainder. Exceptions from setSize are swallowed.
	 */
	private void layoutChildren(int width, int height) {
		int nonWrp;
		
		if(items == null)
			return;
		
		nonWrp = height - padding * 2;
		int wrpCount = 0;
		for(int i = 0; i < items.length; i++) {
			Item item;
			if((item = items[i]) instanceof Wrappable && ((Wrappable)item).isWrapping()) {
				wrpCount++;
			}
			else {
				try {
					item.setSize(width, Math.min(maxHeight, item.getHeight()));
				}                                             catch(Exception e) {}
				nonWrp -= item.getHeight();
			}
		}
		if(wrpCount > 0) {
			height = nonWrp / wrpCount;
			for(int i = 0; i < items.length; i++) {
				Item item;
				Wrappable wrp;
				if((item = items[i]) instanceof Wrappable && (wrp = (Wrappable)item).isWrapping()) {
					try {
						item.setSize(width, Math.max(height, wrp.getMaxChildHeight()));
					}                                                     catch(Exception e) {}
				}
			}
		}
	}
	
	/**
	 * Paint order: clip, then border and fill, then back and front images, then children from
	 * firstVisible, then any animated child, then the scrollbar. The clip is restored only on
	 * paths where it was narrowed.
	 */
	public final void paint(Graphics g) {
		boolean drawScroll;
		
		if(items == null)
			return;
		
		if(layouting)
			return;
		
		drawScroll = scrollable;
		int savedX = g.getClipX();
		int savedY = g.getClipY();
		int savedW = g.getClipWidth();
		int savedH = g.getClipHeight();
		
		if(drawScroll) {
			g.clipRect(posX, posY, width, height);
		}
		int actHeight;
		
		int actWidth;
		// Width is taken for the scrollbar when it is actually shown, or always when style bit 1
		// asks for it and autoScroll holds.
		if((drawScroll && focused) || (autoScroll && (styleFlags & 1) != 0)) {
			actWidth = width - scrollbarWidth;
		}
		else {
			actWidth = width;
		}
		actWidth -= padding * 2;
		// With distinct colors, the border color fills the whole rectangle and the background
		// fills the inside, leaving a border as wide as the padding.
		if(borderColor != backColor) {
			g.setColor(borderColor);
			g.fillRect(posX, posY, width, height);
			if(backColor != -1) {
				g.setColor(backColor);
				g.fillRect(posX + padding, posY + padding, width - padding * 2, height - padding * 2);
			}
		}
		else {
			if(backColor != -1) {
				g.setColor(backColor);
				g.fillRect(posX, posY, width, height);
			}
		}
		if(backImage != null) {
			int imgX;
			switch(backAlignX) {
			case 0:
				imgX = posX;
				break;
			case 2:
				imgX = posX + width - backImage.getWidth();
				break;
			default:
				imgX = posX + (width - backImage.getWidth()) / 2;
				break;
			}
			int imgY;
			switch(backAlignY) {
			case 0:
				imgY = posY;
				break;
			case 2:
				imgY = posY + height - backImage.getHeight();
				break;
			default:
				imgY = posY + (height - backImage.getHeight()) / 2;
				break;
			}
			g.drawImage(backImage, imgX, imgY, Graphics.TOP | Graphics.LEFT);
		}
		if(frontImage != null) {
			int imgX;
			switch(frontAlignX) {
			case 0:
				imgX = posX;
				break;
			case 2:
				imgX = posX + width - frontImage.getWidth();
				break;
			default:
				imgX = posX + (width - frontImage.getWidth()) / 2;
				break;
			}
			int imgY;
			switch(frontAlignY) {
			case 0:
				imgY = posY;
				break;
			case 2:
				imgY = posY + height - frontImage.getHeight();
				break;
			default:
				imgY = posY + (height - frontImage.getHeight()) / 2;
				break;
			}
			g.drawImage(frontImage, imgX, imgY, Graphics.TOP | Graphics.LEFT);
		}
		if(items.length == 0) {
			if(drawScroll) {
				g.setClip(savedX, savedY, savedW, savedH);
			}
			return;
		}
		actHeight = height;
		
		// Children are resized on each paint, because available height can change between layouts.
		layoutChildren(actWidth, actHeight);
		
		int scrollY = 0;
		
		// scrollY is the content height hidden above the view. Example: children of 30 and 40,
		// then a Paged first-visible child 90 tall showing 50, give 70 + 40 = 110.
		for(int i = 0; i <= firstVisible; i++) {
			Item item = items[i];
			if(i == firstVisible) {
				if(item instanceof Paged) {
					scrollY += item.getHeight() - ((Paged)item).getHeight(false);
				}
			}
			else {
				scrollY += item.getHeight();
			}
		}
		int contentEnd;
		contentEnd = height - padding * 2;
		
		int curY;
		curY = padding;
		// Centering replaces the top padding and is skipped once the view has reached the bottom.
		if(!atBottom && (styleFlags & 8) != 0) {
			curY = (height - contentHeight) / 2;
		}
		for(int i = firstVisible; i < items.length; i++) {
			Item item = items[i];
			int itemHeight;
			boolean paintItem = true;
			if(item instanceof Paged) {
				itemHeight = ((Paged)item).getHeight(false);
			}
			else {
				itemHeight = item.getHeight();
			}
			// An animated child whose slot begins above maxHeight - focusMargin is cancelled and
			// painted normally; otherwise it gets its start and target once and is painted after
			// the loop, over the other children.
			if(item == animatingItem) {
				if(curY < maxHeight - focusMargin) {
					animatingItem.cancel();
					animatingItem = null;
				}
				else {
					if(!animatingItem.hasTarget()) {
						animatingItem.initialize(posX + padding, posY + padding, posY + curY);
					}
					paintItem = false;
				}
			}
			if(paintItem) {
				// flag 0x10000: center the item horizontally
				if((item.getFlags() & 0x10000) == 0) {
					item.setPosition(posX + padding, posY + curY);
				}
				else {
					item.setPosition(posX + (width - item.getWidth()) / 2, posY + curY);
				}
				try {
					item.paint(g);
				}                     catch(Exception e) {}
			}
			curY += itemHeight;
			// Painting stops past the inner bottom, unless an animated child further down still
			// needs its target set.
			if(curY >= contentEnd && (animatingItem == null || animatingItem.hasTarget()))
				break;
		}
		if(animatingItem != null) {
			animatingItem.paint(g);
		}
		if(drawScroll && focused) {
			g.setColor(trackColor);
			g.fillRect(posX + width - scrollbarWidth, posY, scrollbarWidth, height);
			
			// Example: height 100 and content 400 give a thumb of 25 (at least thumbMinSize);
			// scrollY 200 places it at 50, clamped between padding and height - thumbHeight.
			thumbHeight = (height * height / contentHeight);
			thumbHeight = Math.max(thumbMinSize, thumbHeight);
			int thumbY;
			if(atBottom) {
				thumbY = height - thumbHeight;
			}
			else {
				thumbY = height * scrollY / contentHeight;
				thumbY = Math.max(padding, Math.min(thumbY, height - thumbHeight));
			}
			// Stored in screen coordinates for the track hit test in handlePointer.
			this.thumbY = posY + thumbY;
			g.setColor(thumbColor);
			g.fillRect(posX + width - scrollbarWidth, posY + thumbY,
					scrollbarWidth, thumbHeight);
		}
		if(drawScroll) {
			g.setClip(savedX, savedY, savedW, savedH);
		}
	}
	
	/**
	 * Without its own listener, the panel reports the listener of the deepest focused leaf.
	 */
	public final ScreenRequest getListener() {
		if(listener != null)
			return listener;
		else {
			Item leaf;
			if((leaf = getSelectedLeaf(true)) != null) {
				return leaf.getListener();
			}
			else
				return null;
		}
	}
	
	/**
	 * A scrollable panel counts as having a handler even with no interactive children, so it can
	 * still take focus and scroll.
	 */
	public final boolean hasHandler() {
		boolean has = false;
		if(items == null)
			return false;
		for(int i = 0; i < items.length; i++) {
			if(items[i].hasHandler()) {
				has = true;
				break;
			}
		}
		if(!has) {
			has = scrollable;
		}
		return has;
	}
	
	public final boolean canScroll(boolean deep) {
		boolean can = false;
		
		if(scrollable)
			return true;
		if(deep) {
			for(int i = 0; i < items.length; i++) {
				Item item;
				if((item = items[i]) instanceof Scrollable) {
					if(((Scrollable)item).canScroll(deep)) {
						can = true;
						break;
					}
				}
			}
		}
		return can;
	}
	
	/**
	 * Delegates to a focused nested ScrollPanel. With wrap bit 2, scrollUp at the top would jump
	 * to the last handler, so the loop stops at the first handler's index instead of running until
	 * scrollUp fails. The result comes from the first step only.
	 */
	public final boolean moveToTop() {
		boolean handled = false;
		
		if(focusIndex >= 0 && focusIndex < items.length &&
		   items[focusIndex] instanceof ScrollPanel) {
			handled = ((ScrollPanel)items[focusIndex]).moveToTop();
		}
		else {
			if((styleFlags & 2) != 0) {
				int wrapIx = items.length - 1;
				for(int i = 0; i < items.length; i++) {
					if(items[i].hasHandler()) {
						wrapIx = i;
						break;
					}
				}
				if(focusIndex > wrapIx) {
					handled = scrollUp(false);
					while(focusIndex > wrapIx && scrollUp(false)) {
						;
					}
				}
			}
			else {
				handled = scrollUp(false);
				while(scrollUp(false)) {
					;
				}
			}
		}
		return handled;
	}
	
	/**
	 * Mirror of moveToTop: with wrap bit 2, it stops at the last child that has a handler.
	 */
	public final boolean moveToBottom() {
		boolean handled = false;
		
		if(focusIndex >= 0 && focusIndex < items.length &&
		   items[focusIndex] instanceof ScrollPanel) {
			handled = ((ScrollPanel)items[focusIndex]).moveToBottom();
		}
		else {
			if((styleFlags & 2) != 0) {
				int wrapIx = -1;
				for(int i = items.length - 1; i >= 0; i--) {
					if(items[i].hasHandler()) {
						wrapIx = i;
						break;
					}
				}
				if(focusIndex < wrapIx) {
					handled = scrollDown(false);
					while(focusIndex < wrapIx && scrollDown(false)) {
						;
					}
				}
			}
			else {
				handled = scrollDown(false);
				while(scrollDown(false)) {
					;
				}
			}
		}
		return handled;
	}
	
	/**
	 * At the top only when firstVisible is 0 and, for a Paged first child, its two getHeight
	 * results are equal.
	 */
	private boolean isAtTop() {
		boolean atTop;
		atTop = firstVisible == 0;
		if(atTop && items[firstVisible] instanceof Paged) {
			atTop = ((Paged)items[firstVisible]).
			getHeight(true) == ((Paged)items[firstVisible]).getHeight(false);
		}
		return atTop;
	}
	
	/**
	 * Adds visible heights from firstVisible and returns false as soon as they exceed the inner
	 * height.
	 */
	private boolean isLastPageVisible() {
		boolean atBottom;
		int pageHeight;
		
		atBottom = true;
		pageHeight = 0;
		for(int i = firstVisible; i < items.length; i++) {
			if(items[i] instanceof Paged) {
				pageHeight += ((Paged)items[i]).getHeight(false);
			}
			else {
				pageHeight += items[i].getHeight();
			}
			if(pageHeight > height - padding * 2) {
				atBottom = false;
				break;
			}
		}
		return atBottom;
	}
	
	/**
	 * Returns the handler child nearest above focusIndex inside the view, or -1. Unless the view
	 * is at the top, a child must start at least focusMargin below firstVisible. Example: margin
	 * 20 and heights 15, 15 reject the children starting at 0 and 15 and accept the one at 30.
	 */
	private int findPreviousFocus() {
		int focusIx = -1;
		
		if(focusIndex <= 0)
			return -1;
		int itemHeight;
		int pageHeight;
		int prevHeight;
		
		pageHeight = 0;
		prevHeight = 0;
		boolean atTop = isAtTop();
		for(int i = firstVisible; i < focusIndex; i++) {
			if(items[i] instanceof Paged) {
				itemHeight = ((Paged)items[i]).getHeight(false);
			}
			else {
				itemHeight = items[i].getHeight();
			}
			pageHeight += itemHeight;
			// only items that start at least focusMargin below the top qualify
			if(atTop || pageHeight - itemHeight >= focusMargin) {
				if(items[i].hasHandler()) {
					focusIx = i;
				}
			}
		}
		return focusIx;
	}
	
	/**
	 * Returns the first handler child after focusIndex whose bottom stays above the inner height
	 * minus focusMargin; at the bottom the whole list qualifies. Example: height 200, padding 0
	 * and margin 20 end the scan once the running total reaches 180.
	 */
	private int findNextFocus() {
		int focusIx = -1;
		
		if(focusIndex >= items.length - 1)
			return -1;
		int pageHeight = 0;
		for(int i = firstVisible; i < items.length; i++) {
			if(items[i] instanceof Paged) {
				pageHeight += ((Paged)items[i]).getHeight(false);
			}
			else {
				pageHeight += items[i].getHeight();
			}
			if(!atBottom && pageHeight >= height - padding * 2 - focusMargin)
				break;
			if(i > focusIndex && items[i].hasHandler()) {
				focusIx = i;
				break;
			}
		}
		return focusIx;
	}
	
	/**
	 * Order of attempts: let the focused Scrollable child scroll; focus an earlier child in view;
	 * page back a Paged first child; reveal the child above. After any move, focus is pulled into
	 * the new view. If nothing moves, wrap bit 2 jumps to the last handler.
	 */
	public final boolean scrollUp(boolean allowExtra) {
		boolean moved;
		
		moved = false;
		if(items == null)
			return false;
		if(focusIndex >= 0 && focusIndex < items.length) {
			Item focused;
			if((focused = items[focusIndex]) instanceof Scrollable) {
				if(((Scrollable)focused).scrollUp(allowExtra))
					return true;
			}
			int prevIx;
			if((prevIx = findPreviousFocus()) >= 0) {
				focusItem(items[prevIx], -5);
				return true;
			}
		}
		Item first;
		if((first = items[firstVisible]) instanceof Paged &&
		   ((Paged)first).getRowCount() > 1) {
			// allowExtra comes from pointer drags; otherwise a Paged child pages only if it
			// reports itself scrollable, and is reset when it does not.
			if(allowExtra || ((Paged)first).isScrollable()) {
				if(((Paged)first).scrollUp()) {
					moved = true;
				}
			}
			else {
				((Paged)first).resetScroll();
			}
		}
		if(!moved && firstVisible > 0) {
			firstVisible--;
			// The first-visible key is saved in the cursor so a later layout or refocus can
			// restore the view.
			state.firstVisibleKey = items[firstVisible].getKey();
			moved = true;
		}
		if(moved) {
			int prevIx;
			if(focusIndex >= 0 && (prevIx = findPreviousFocus()) >= 0) {
				focusItem(items[prevIx], -5);
			}
			atBottom = isLastPageVisible();
		}
		else if((styleFlags & 2) != 0) {
			navigate(-5);
			moved = true;
		}
		return moved;
	}
	
	/**
	 * Same order as scrollUp, but atBottom is refreshed first, and once the last page shows only
	 * the wrap bit can move focus, back to the first handler.
	 */
	public final boolean scrollDown(boolean allowExtra) {
		boolean moved = false;
		
		if(items == null)
			return false;
		atBottom = isLastPageVisible();
		if(focusIndex >= 0 && focusIndex < items.length) {
			Item focused;
			if((focused = items[focusIndex]) instanceof Scrollable) {
				if(((Scrollable)focused).scrollDown(allowExtra))
					return true;
			}
			int nextIx;
			if((nextIx = findNextFocus()) >= 0) {
				focusItem(items[nextIx], -6);
				return true;
			}
		}
		if(atBottom) {
			if((styleFlags & 2) != 0) {
				navigate(-6);
				moved = true;
			}
			return moved;
		}
		Item first;
		if((first = items[firstVisible]) instanceof Paged &&
		   ((Paged)first).getRowCount() > 1) {
			if(allowExtra || ((Paged)first).isScrollable()) {
				if(((Paged)first).scrollDown()) {
					moved = true;
				}
			}
			else {
				((Paged)first).resetScroll();
			}
		}
		if(!moved && firstVisible < items.length - 1) {
			firstVisible++;
			state.firstVisibleKey = items[firstVisible].getKey();
			moved = true;
		}
		if(moved) {
			int nextIx;
			if(focusIndex >= 0 && (nextIx = findNextFocus()) >= 0) {
				focusItem(items[nextIx], -6);
			}
			atBottom = isLastPageVisible();
		}
		return moved;
	}
	
	/**
	 * With deep set, follows focused ItemParent children down to a leaf; returns null when nothing
	 * is focused.
	 */
	public final Item getSelectedLeaf(boolean deep) {
		if(focusIndex >= 0 && focusIndex < items.length) {
			if(!deep)
				return items[focusIndex];
			else {
				Item item;
				if((item = items[focusIndex]) instanceof ItemParent) {
					item = ((ItemParent)item).getSelectedLeaf(deep);
				}
				return item;
			}
		}
		else
			return null;
	}
	
	/**
	 * Gaining focus restores the saved key, first-visible child and Indexed index, in that order;
	 * losing focus saves them and then unfocuses all children through navigate(-1).
	 */
	public final void setFocused(boolean focused) {
		if(items == null) {
			super.setFocused(focused);
			return;
		}
		if(focused) {
			int firstIx;
			if(state == null) {
				navigate(-2);
			}
			else {
				if(state.focusKey != 0)
					navigate(state.focusKey);
				else
					navigate(-2);
				if(state.firstVisibleKey != 0) {
					if((firstIx = indexOfKey(state.firstVisibleKey)) >= 0) {
						firstVisible = firstIx;
					}
				}
				if(state.itemIndex > 0 && focusIndex >= 0 &&
				   focusIndex < items.length &&
				   items[focusIndex] instanceof Indexed) {
					((Indexed)items[focusIndex]).setIndex(state.itemIndex);
				}
			}
		}
		else {
			if(focusIndex >= 0 && focusIndex < items.length) {
				state.focusKey = items[focusIndex].getKey();
				if(items[focusIndex] instanceof Indexed) {
					state.itemIndex = ((Indexed)items[focusIndex]).getIndex();
				}
			}
			if(firstVisible >= 0 && firstVisible < items.length) {
				state.firstVisibleKey = items[firstVisible].getKey();
			}
			navigate(-1);
		}
	}
	
	/**
	 * Unfocuses stray focused children, then the current one, carrying its Indexed index to the
	 * new child. Example: leaving an Indexed child at 3 gives the new Indexed child index 3;
	 * leaving a non-Indexed one gives it state.itemIndex. A nested ItemParent navigates with the
	 * same direction code, so -5 focuses its last handler and -6 its first.
	 */
	private void focusItem(Item item, int navigation) {
		Item focused = null;
		int index = -1;
		
		super.setFocused(item != null);
		for(int i = 0; i < items.length; i++) {
			Item other;
			if((other = items[i]) != item && other.isFocused() &&
			   i != focusIndex) {
				other.setFocused(false);
			}
		}
		if(focusIndex >= 0 && focusIndex < items.length) {
			Item cur;
			if((cur = items[focusIndex]) instanceof Indexed) {
				index = ((Indexed)cur).getIndex();
			}
			cur.setFocused(false);
		}
		if(item != null) {
			focusIndex = indexOfKey(item.getKey());
			state.focusKey = item.getKey();
			if(item instanceof Indexed) {
				if(index >= 0) {
					state.itemIndex = index;
				}
				else {
					index = state.itemIndex;
				}
				((Indexed)item).setIndex(index);
			}
			if(item instanceof ItemParent) {
				((ItemParent)item).navigate(navigation);
			}
			else {
				item.setFocused(true);
			}
		}
		else
			focusIndex = -1;
	}
	
	/**
	 * Codes: -1 clears focus, -2 and -6 pick the first handler, -3 and -5 the last; any other
	 * value is an item key, and a missing or handler-less key falls back to the first handler.
	 */
	public final void navigate(int key) {
		Item next = null;
		
		super.setFocused(key != -1);
		if(items == null)
			return;
		switch(key) {
		case -3:
		case -5:
			for(int i = items.length - 1; i >= 0; i--) {
				Item item;
				if((item = items[i]).hasHandler()) {
					next = item;
					break;
				}
			}
			break;
		case -2:
		case -6:
			for(int i = 0; i < items.length; i++) {
				Item item;
				if((item = items[i]).hasHandler()) {
					next = item;
					break;
				}
			}
			break;
		case -1:
			break;
		default:
			for(int i = 0; i < items.length; i++) {
				Item item;
				if((item = items[i]).getKey() == key) {
					if(item.hasHandler()) {
						next = item;
					}
					break;
				}
			}
			if(next == null) {
				for(int i = 0; i < items.length; i++) {
					Item item;
					if((item = items[i]).hasHandler()) {
						next = item;
						break;
					}
				}
			}
		}
		// Codes -1 to -6 pass on to focusItem; an item key is passed on as -2, so a nested parent
		// starts at its first handler.
		if(key < 0 && key > -7) {
			focusItem(next, key);
		}
		else
			focusItem(next, -2);
	}

	/**
	 * Caches a child's selection in selected, so later calls return true without scanning.
	 */
	public final boolean isSelected() {
		if(selected)
			return true;
		else {
			for(int i = 0; i < items.length; i++) {
				if(items[i].isSelected()) {
					selected = true;
					break;
				}
			}
			return selected;
		}
	}

	/**
	 * Only clearing goes down to the children; setting true marks this panel alone.
	 */
	public final void setSelected(boolean selected) {
		super.setSelected(selected);
		if(!selected && items != null) {
			for(int i = 0; i < items.length; i++) {
				items[i].setSelected(selected);
			}
		}
	}
	
	/**
	 * Tries the item itself first. An Indexed item then moves its selection on LEFT and RIGHT,
	 * and saves its index when it moved. A cancelable Activatable may dispatch request -7.
	 */
	public static boolean dispatchKey(int keyCode, int gameAction, ScreenCanvas canvas, Item focusedItem, FormCursor state) {
		boolean handled;
		
		if(focusedItem == null)
			return false;
		if((handled = focusedItem.handleKey(keyCode, gameAction, canvas))) {
			return true;
		}
		if(focusedItem instanceof Indexed) {
			Indexed indexedItem = (Indexed)focusedItem;
			switch(gameAction) {
			case Canvas.LEFT:
				handled = indexedItem.selectPrevious();
				break;
			case Canvas.RIGHT:
				handled = indexedItem.selectNext();
				break;
			}
			if(handled) {
				if(state != null) {
					state.itemIndex = indexedItem.getIndex();
				}
				return true;
			}
		}
		// A cancelable Activatable sends request -7 on LEFT when it is activatable, on RIGHT when
		// it is not, and on FIRE when it has no listener.
		if(focusedItem instanceof Activatable) {
			Activatable itemActive;
			if((itemActive = (Activatable)focusedItem).isCancelable()) {
				switch(gameAction) {
				case Canvas.LEFT:
					if(itemActive.isActivatable()) {
						canvas.dispatchRequest(0, new ScreenRequest(-7));
						handled = true;
					}
					break;
				case Canvas.RIGHT:
					if(!itemActive.isActivatable()) {
						canvas.dispatchRequest(0, new ScreenRequest(-7));
						handled = true;
					}
					break;
				case Canvas.FIRE:
					if(focusedItem.getListener() == null) {
						canvas.dispatchRequest(0, new ScreenRequest(-7));
						handled = true;
					}
				}
			}
		}
		return handled;
	}
	
	/**
	 * The focused child gets the key first, and the panel's selection follows that child; UP/DOWN
	 * scrolling is the fallback, and a successful scroll marks the panel selected.
	 */
	public final boolean handleKey(int keyCode, int gameAction, ScreenCanvas canvas) {
		boolean handled = false;
		
		if(focusIndex >= 0 && focusIndex < items.length) {
			Item focusedItem = items[focusIndex];
			if(handled = dispatchKey(keyCode, gameAction, canvas,
					focusedItem, state)) {
				setSelected(focusedItem.isSelected());
			}
		}
		if(!handled) {
			switch(gameAction) {
			case Canvas.UP:
				handled = scrollUp(false);
				break;
			case Canvas.DOWN:
				handled = scrollDown(false);
				break;
			}
			if(handled)
				setSelected(true);
		}
		return handled;
	}

	/**
	 * Repeats go only to the focused child; there is no scrolling fallback here.
	 */
	public final boolean handleKeyRepeat(int keyCode, int gameAction, ScreenCanvas canvas) {
		boolean handled = false;
		
		if(focusIndex >= 0 && focusIndex < items.length) {
			if((handled = items[focusIndex].handleKeyRepeat(keyCode, gameAction, canvas))) {
				setSelected(items[focusIndex].isSelected());
			}
		}
		return handled;
	}
	
	/**
	 * When focused and scrollable, a press on the scrollbar column scrolls one step, up when above
	 * the thumb's middle; a press on the thumb starts a drag. dragCount is 1 after the press, so
	 * the 4th, 8th and later drag events scroll with allowExtra, in a direction set by the y of
	 * the press.
	 */
	public final boolean handlePointer(int x, int y, int action, ScreenCanvas canvas) {
		boolean handled;
		
		handled = false;
		boolean selected = false;
		
		// action 0: press, 1: drag
		if(action != 1) {
			dragCount = 0;
			dragStartY = 0;
		}
		if(scrollable && focused) {
			if(dragCount == 0) {
				if(x >= posX + width - scrollbarWidth && x <= posX + width) {
					if(y >= thumbY && y <= thumbY + thumbHeight) {
						dragCount = 1;
						dragStartY = y;
					}
					if(y < thumbY + thumbHeight / 2) {
						selected = scrollUp(false);
					}
					else {
						selected = scrollDown(false);
					}
					handled = true;
				}
			}
			else {
				if(action == 1 && dragCount % 4 == 0) {
					if(y < dragStartY) {
						selected = scrollUp(true);
					}
					else {
						selected = scrollDown(true);
					}
				}
				handled = true;
				dragCount++;
			}
		}
		if(handled) {
			setSelected(selected);
			return true;
		}
		// The first child whose box holds the point gets the event. For the focused child, an
		// unhandled press on an Activatable without a listener becomes FIRE. For another child, a
		// press moves focus directly rather than through focusItem, so no Indexed index carries
		// over.
		for(int i = 0; i < items.length; i++) {
			Item item;
			int itemHeight;
			if((item = items[i]) instanceof Paged) {
				itemHeight = ((Paged)item).getHeight(false);
			}
			else {
				itemHeight = item.getHeight();
			}
			if(y >= item.getY() && y <= item.getY() + itemHeight &&
			   x >= item.getX() && x <= item.getX() + item.getWidth()) {
				if(item.hasHandler()) {
					if(i == focusIndex) {
						if(!(handled = item.handlePointer(x, y, action, canvas)) && action == 0 &&
						   item instanceof Activatable && item.getListener() == null) {
							handled = handleKey(ScreenCanvas.getCurrent().getKeyCode(Canvas.FIRE), Canvas.FIRE,
									canvas);
						}
						if(handled) {
							selected = item.isSelected();
						}
					}
					else {
						if(action == 0) {
							if(focusIndex >= 0 && focusIndex < items.length) {
								items[focusIndex].setFocused(false);
							}
							focusIndex = i;
							state.focusKey = items[i].getKey();
							items[i].setFocused(true);
							handled = true;
							selected = true;
						}
					}
				}
				break;
			}
		}
		if(handled) {
			setSelected(selected);
		}
		return handled;
	}
	
	/**
	 * position resets the focus and view position; cursor clears the saved cursor values.
	 */
	private void resetLayout(boolean position, boolean cursor) {
		if(position) {
			focusIndex = -1;
			firstVisible = 0;
		}
		if(cursor && this.state != null) {
			this.state.focusKey = 0;
			this.state.firstVisibleKey = 0;
			this.state.itemIndex = 0;
		}
		autoScroll = true;
		scrollable = false;
		atBottom = false;
	}

	/**
	 * The loop ends when this thread is no longer the latest animator, the item stops being
	 * active, or advanceScroll returns false. Each pass requests a repaint and then sleeps 100 ms.
	 */
	public final void run() {
		AnimatedItem item;
		while(animator == Thread.currentThread() && (item = animatingItem) != null && item.isActive()) {
			if(!item.advanceScroll()) {
				item.cancel();
				animatingItem = null;
			}
			ScreenCanvas.getCurrent().refreshScreen();
			try {
				Thread.sleep(100);
			}                     catch(Exception e) {}
		}
	}
}
