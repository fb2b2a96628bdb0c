package se.norlefen.aclient.items;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import se.norlefen.aclient.ScreenCanvas;
import se.norlefen.aclient.ScreenRequest;
import se.norlefen.aclient.ScrollPanel;

/**
 * === GUI element: Horizontal list of elements
 */
public final class ItemList extends Item implements Indexed, Wrappable, Paged, ItemParent {
	/**
	 * A value of -1 for either color means no fill; with focusColor -1 the focused list falls back
	 * to backColor.
	 */
	private int backColor = -1, focusColor = -1;
	private boolean wrapping = false;
	private int maxChildHeight = 0;
	private int selectedIndex = 0;
	private Font font = ScreenCanvas.plainFont;
	private int scrollOffset = 0, rowCount = 0;

	private Vector children = new Vector();

	/**
	 * === Class constructor
	 *
	 * @param bc	Background color when not focused
	 * @param fc	Background color when in focus
	 */
	public ItemList(int bc, int fc) {
		backColor = bc;
		focusColor = fc;
	}

	/**
	 * === Interface ItemParent
	 *
	 * Get a flat array of the children.
	 *
	 * @param deep	Descend into nested containers
	 * @return The items.
	 */
	public final Item[] flatten(boolean deep) {
		Vector vec = new Vector();
		Item item = null;
		// Null children are skipped here, but other methods cast and call elements without a null
		// check, so null must not be added.
		for (int i = 0; i < children.size(); i++) {
			if ((item = (Item)children.elementAt(i)) != null)
				if (deep) {
					if (item instanceof ItemParent) {
						// Nested containers are replaced by their own flattened leaves, so the
						// parent itself is not in the deep result.
						Item[] itx = ((ItemParent)item).flatten(true);
						for (int j = 0; j < itx.length; j++)
							vec.addElement(itx[j]);
					} else
						vec.addElement(item);
				} else
					vec.addElement(item);
		}
		return ScreenCanvas.toItemArray(vec);
	}

	/**
	 * === Interface ItemParent
	 *
	 * Get the currently selected leaf in a sequence of parents
	 *
	 * @param deep	Passed on to nested containers
	 * @return The selected leaf.
	 */
	public final Item getSelectedLeaf(boolean deep) {
		Item item = null;
		// Throws on an empty list, since selectedIndex is 0 and elementAt(0) has no element.
		if ((item = (Item)children.elementAt(selectedIndex)) instanceof ItemParent)
			item = ((ItemParent)item).getSelectedLeaf(deep);
		return item;
	}

	/**
	 * === Interface Indexed
	 *
	 * Get index of selected child.
	 *
	 * @return The index.
	 */
	public final int getIndex() {
		return selectedIndex;
	}

	/**
	 * === Interface Indexed
	 *
	 * Set index of selected child (clamped to the valid range).
	 *
	 * @param i	The index.
	 */
	public final void setIndex(int i) {
		// Out-of-range indexes are clamped: above the end goes to the last child, negative (or any
		// index on an empty list) goes to 0.
		if (i >= 0 && i < children.size())
			selectedIndex = i;
		else if (children.size() > 0 && i >= children.size())
			selectedIndex = children.size() - 1;
		else
			selectedIndex = 0;
	}

	/**
	 * === Interface Indexed
	 *
	 * Select the nearest child with a handler to the left of the selected one.
	 *
	 * @return True if such a child was found.
	 */
	public final boolean selectPrevious() {
		boolean ret = false;
		// The selection is unchanged when none is found.
		int i = selectedIndex - 1;
		while (i >= 0 && !ret) {
			if (((Item)children.elementAt(i)).hasHandler())
				ret = true;
			else
				i--;
		}
		if (i >= 0) {
			selectedIndex = i;
			// Refocusing runs navigate(-4), which has no matching key in most cases and so falls
			// back to the new selectedIndex child.
			setFocused(true);
			setSelected(true);
		}
		return ret;
	}

	/**
	 * === Interface Indexed
	 *
	 * Select the nearest child with a handler to the right of the selected one.
	 *
	 * @return True if such a child was found.
	 */
	public final boolean selectNext() {
		boolean ret = false;
		// Mirrors selectPrevious().
		int i = selectedIndex + 1;
		while (i < children.size() && !ret) {
			if (((Item)children.elementAt(i)).hasHandler())
				ret = true;
			else
				i++;
		}
		if (i < children.size()) {
			selectedIndex = i;
			setFocused(true);
			setSelected(true);
		}
		return ret;
	}

	/**
	 * === Interface Wrappable
	 *
	 * Check for wrapping flag.
	 *
	 * @return The wrapping flag.
	 */
	public final boolean isWrapping() {
		return wrapping;
	}

	/**
	 * === Interface Wrappable
	 *
	 * Get height of highest child.
	 *
	 * @return The height of the highest child.
	 */
	public final int getMaxChildHeight() {
		return maxChildHeight;
	}

	/**
	 * Add a child item and update child height information.
	 *
	 * @param itm The child item.
	 */
	public final void addItem(Item itm) {
		children.addElement(itm);
		// maxChildHeight and height only grow; later size changes of a child are not reflected
		// until another item is added.
		maxChildHeight = Math.max(maxChildHeight, itm.getHeight());
		height = Math.max(maxChildHeight, height);
	}

	/**
	 * Set focused state of object and navigate the children accordingly.
	 *
	 * @param focus	True if focused.
	 */
	public final void setFocused(boolean focus) {
		super.setFocused(focus);
		// -4 has no special case, so it is looked up as a key and usually falls back to the
		// selected child; -1 focuses no child, which unfocuses them all.
		if (focus)
			navigate(-4);
		else
			navigate(-1);
	}

	/**
	 * === Interface ItemParent
	 *
	 * Navigate to a child.
	 *
	 * @param key	The key of the child to navigate to, or a special negative value.
	 */
	public final void navigate(int key) {
		Item item = null;

		// These two requests give the list focus
		if (key == -6 || key == -5) {
			super.setFocused(true);
		}

		// Find item to focus
		if (focused) {
			int i = 0;
			switch (key) {
			// No child is chosen for these requests
			case -6:
			case -5:
			case -1:
				break; // NOP
			case -2:

				// First child with a handler
				for (i = 0; i < children.size(); i++) {
					Item itm;
					if ((itm = (Item) children.elementAt(i)).hasHandler()) {
						item = itm;
						break;
					}
				}
				break;
			case -3:

				// Last child with a handler
				for (i = children.size() - 1; i >= 0; i--) {
					Item itm;
					if ((itm = (Item) children.elementAt(i)).hasHandler()) {
						item = itm;
						break;
					}
				}
				break;
			// <default> Find the item with the given key
			default:

				// No break: when several children share the key, the last one wins.
				for (i = 0; i < children.size(); i++) {
					Item itm;
					if ((itm = (Item) children.elementAt(i)).getKey() == key)
						item = itm;
				}
				// Fallback to currently selected item if no other item could be found
				if (item == null)
					item = (Item)children.elementAt(selectedIndex);
				break;
			}
		}

		// Focus the found item and unfocus all other children with a handler
		for (int i = 0; i < children.size(); i++) {
			Item itm;
			// Children without a handler are never focused or unfocused here, and selectedIndex
			// only lands on children with a handler.
			if ((itm = (Item)children.elementAt(i)).hasHandler()) {
				if (itm == item) {
					selectedIndex = i;
					if (itm instanceof ItemParent)
						((ItemParent)itm).navigate(key);
					else
						itm.setFocused(true);
				} else
					itm.setFocused(false);
			}
		}
	}

	/**
	 * Check if this item or any of its children is selected.
	 *
	 * @return True if selected.
	 */
	public final boolean isSelected() {
		boolean ret = false;

		if (super.isSelected())
			return true;

		// Check for any selected children
		for (int i = 0; i < children.size(); i++) {
			if (((Item)children.elementAt(i)).isSelected()) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * Set selected state of this item and all children.
	 *
	 * @param select True if selected.
	 */
	public final void setSelected(boolean select) {
		super.setSelected(select);
		for (int i = 0; i < children.size(); i++) {
			((Item)children.elementAt(i)).setSelected(select);
		}
	}

	/**
	 * Pass key press event to selected child.
	 *
	 * @param k		The keycode.
	 * @param type	The key type.
	 * @param scr	The parent screen.
	 * @return True if the event was handled.
	 */
	public final boolean handleKey(int k, int type, ScreenCanvas scr) {
		boolean handled = false;
		if (selectedIndex >= 0 && selectedIndex < children.size()) {
			// The list mirrors the selected child's selection state only when the child consumed
			// the event.
			if ((handled = ScrollPanel.dispatchKey(k, type, scr, (Item)children.elementAt(selectedIndex), null)))
				setSelected(((Item)children.elementAt(selectedIndex)).isSelected());
		}
		return handled;
	}

	/**
	 * Pass repeated key event to the selected child.
	 *
	 * @param k		The keycode.
	 * @param type	The key type.
	 * @param scr	The parent screen.
	 * @return True if the event was handled.
	 */
	public final boolean handleKeyRepeat(int k, int type, ScreenCanvas scr) {
		boolean handled = false;
		if (selectedIndex >= 0 && selectedIndex < children.size()) {
			if ((handled = ((Item)children.elementAt(selectedIndex)).handleKeyRepeat(k, type, scr)))
				setSelected(((Item)children.elementAt(selectedIndex)).isSelected());
		}
		return handled;
	}

	/**
	 * Pass a pointer event to the child under the pixel location of the pointer.
	 *
	 * @param x		The horizontal pixel location of the pointer.
	 * @param y		The vertical pixel location of the pointer.
	 * @param type	The event type.
	 * @param scr	The parent screen.
	 * @return True if the event was handled.
	 */
	public final boolean handlePointer(int x, int y, int type, ScreenCanvas scr) {
		boolean handled = false, sel = false;
		Item item;
		for (int i = 0; i < children.size(); i++) {
			// Edges are inclusive, so a point on the shared border of two adjacent cells hits the
			// earlier child.
			if ((item = (Item)children.elementAt(i)) != null
				&& y >= item.getY()
				&& y <= item.getY() + item.getHeight()
				&& x >= item.getX()
				&& x <= item.getX() + item.getWidth())
			{
				if (item.hasHandler())
					if (i == selectedIndex) {
						if (!(handled = item.handlePointer(x, y, type, scr))) {
							// Type 0 on the already selected child counts as activation: an
							// Activatable without a listener gets a synthetic FIRE key press.
							if (type == 0) {
								if (item instanceof Activatable) {
									if (item.getListener() == null) {
										sel = handleKey(ScreenCanvas.getCurrent().getKeyCode(Canvas.FIRE), Canvas.FIRE, scr); // Treat as a fire key press
									}
								}
							}
						}
						if (handled)
							sel = item.isSelected();
					} else {
						// Tapping another child only moves the focus there; it does not activate
						// it.
						switch (type) {
						case 0:

							if (selectedIndex >= 0 && selectedIndex < children.size())
								((Item)children.elementAt(selectedIndex)).setFocused(false);
							selectedIndex = i;
							item.setFocused(true);
							handled = true;
							sel = true;
							break;
						}
					}
				// Stop at the first child under the pointer, even if it has no handler.
				break;
			}
		}
		if (handled)
			setSelected(sel);
		return handled;
	}

	/**
	 * Set dimensions of item and all children (equal distribution).
	 *
	 * @param w The horizontal size.
	 * @param h The vertical size.
	 */
	public final void setSize(int w, int h) {
		// Integer division drops the remainder; e.g. w=100 with 3 children gives cw=33, leaving 1
		// pixel unused at the right.
		int cw = children.size() > 0 ? w/children.size() : 0; // Width of each child

		// Height is at least that of the tallest child
		super.setSize(w, Math.max(h, maxChildHeight));

		// Adjust size of each child
		for (int i = 0; i < children.size(); i++) {
			Item item;
			if ((item = (Item)children.elementAt(i)) instanceof Wrappable
				&& ((Wrappable)item).isWrapping())
					item.setSize(cw, h); // Wrapping children get the full height
			else
				item.setSize(cw, item.getHeight()); // Others keep their own height
		}

		// Calculate number of visible rows
		rowCount = h / font.getHeight();
		if ((h % font.getHeight()) > (font.getHeight()/2))
			rowCount++;
	}

	/**
	 * Set position of item and place the children side by side, centered in their cells.
	 *
	 * @param x The horizontal position.
	 * @param y The vertical position.
	 */
	public final void setPosition(int x, int y) {
		int x0 = x, y0;
		int cw = children.size() > 0 ? width/children.size() : 0, ch = getHeight(false);

		// Shift children up by the scrolled-away part
		y0 = y - (height - ch);

		// Set position of this element
		super.setPosition(x, y);

		// Set positions for children (this includes vertical alignment)
		for (int i = 0; i < children.size(); i++) {
			Item item;
			(item = (Item)children.elementAt(i)).setPosition(
				x0 + (cw - item.getWidth())/2,
				y0 + (height - item.getHeight())/2);
			x0 += cw;
		}
	}

	/**
	 * Check if there are any handlers defined in any children.
	 *
	 * @return True if there is a defined handler.
	 */
	public final boolean hasHandler() {
		boolean ret = false;
		for (int i = 0; i < children.size(); i++) {
			if (((Item)children.elementAt(i)).hasHandler()) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * === Interface Paged
	 *
	 * The list is always scrollable.
	 *
	 * @return True.
	 */
	public final boolean isScrollable() {
		return true;
	}

	/**
	 * === Interface Paged
	 *
	 * Get height which is the total height of the item minus the scrolled rows.
	 *
	 * @param full	Return the full height regardless of scrolling.
	 * @return The height in pixels.
	 */
	public final int getHeight(boolean full) {
		if (full || scrollOffset == 0)
			return height;
		// E.g. height 60, font height 16 and scrollOffset 2 give 28 visible pixels; this goes
		// negative if scrolled past the height.
		return height - (scrollOffset * font.getHeight());
	}

	/**
	 * === Interface Paged
	 *
	 * Get number of rows that fit in the height.
	 *
	 * @return Number of rows.
	 */
	public final int getRowCount() {
		return rowCount;
	}

	/**
	 * === Interface Paged
	 *
	 * Reset scrolling.
	 */
	public final void resetScroll() {
		scrollOffset = 0;
	}

	/**
	 * === Interface Paged
	 *
	 * Scroll down one step (if possible).
	 *
	 * @return True if scrolled.
	 */
	public final boolean scrollDown() {
		// The offset stops one below rowCount, so at least one row stays visible.
		if (scrollOffset < rowCount - 1) {
			scrollOffset++;
			return true;
		}
		return false;
	}

	/**
	 * === Interface Paged
	 *
	 * Scroll up one step (if possible).
	 *
	 * @return True if scrolled.
	 */
	public final boolean scrollUp() {
		if (scrollOffset > 0) {
			scrollOffset--;
			return true;
		}
		return false;
	}

	/**
	 * Get listener of currently selected item.
	 *
	 * @return The listener if available.
	 */
	public final ScreenRequest getListener() {
		if (selectedIndex >= 0 && selectedIndex < children.size())
			return ((Item)children.elementAt(selectedIndex)).getListener();
		return null;
	}

	/**
	 * Render.
	 *
	 * @param graphics	A Graphics instance.
	 */
	public final void paint(Graphics graphics) {
		int cx = 0, cy = 0, cw = 0, ch = 0, h = this.height;
		// Only a scrolled list needs clipping to its shortened height; the caller's clip is saved
		// so it can be restored after painting.
		if (scrollOffset > 0) {
			h = getHeight(false);
			cx = graphics.getClipX();
			cy = graphics.getClipY();
			cw = graphics.getClipWidth();
			ch = graphics.getClipHeight();
			// clipRect intersects with the existing clip, so drawing never widens the caller's
			// area.
			graphics.clipRect(posX, posY, width, h);
		}
		int c;
		// The focused color applies only when it is set; -1 for the chosen color means no
		// background is drawn.
		if ((c = focused && focusColor != -1 ? focusColor : backColor) != -1) {
			graphics.setColor(c);
			graphics.fillRect(posX, posY, width, h);
		}
		for (int i = 0; i < children.size(); i++) {
			((Item)children.elementAt(i)).paint(graphics);
		}
		if (scrollOffset > 0)
			graphics.setClip(cx, cy, cw, ch);
	}
}
