package se.norlefen.aclient;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import se.norlefen.aclient.items.Activatable;
import se.norlefen.aclient.items.AnimatedItem;
import se.norlefen.aclient.items.DataItem;
import se.norlefen.aclient.items.Item;
import se.norlefen.aclient.items.ScrollText;
import se.norlefen.aclient.items.TextItem;

/**
 * Base class for all canvas screens.
 * Derived classes must implement abstract methods.
 * <br/>
 * This class handles the following groups of requests:
 * <ul>
 * <li>UI issues, such as repaint, key events, scroll etc.</li>
 * <li>UI commands (negative request codes) and screen-specific commands.</li>
 * <li>Navigation between pages, including the history of visited pages.</li>
 * </ul>
 * Requests with positive codes are handled by a {@link RequestDispatcher} subclass.
 */

public abstract class ScreenCanvas extends Canvas {
	/**
	 * Establish a canvas, make it the current handler and determine whether the screen is double-buffered.
	 */
	public ScreenCanvas() {
		current = this;
		// Buffering is the inverse of the platform flag: the canvas paints through its own back
		// buffer only when the platform does not double-buffer.
		buffered = !isDoubleBuffered();
		this.setFullScreenMode(true);
	}

	/**
	 * Called by {@link #reload()} before the size is recalculated.
	 */
	public abstract void relayout();
	/**
	 * Perform an implementation-specific command.
	 * @param code command code
	 * @param params command parameters
	 * @return true if the overlay should be shown afterwards
	 */
	public abstract boolean dispatch(int code, Vector params);

	protected abstract boolean showPage(Menu page);
	protected abstract Item[] buildItems(Menu page);
	protected abstract boolean acceptsAction(int action);
	protected abstract void goBack();

	/** The most recently created canvas */
	private static ScreenCanvas current = null;

	/** Handles requests for session and data */
	public RequestDispatcher dispatcher = null;

	/** Cached frame buffer to eliminate flickering (set only if buffered is set) */
	protected Image backBuffer = null;
	/** Shown on top of the form when visible */
	protected ActiveItem overlay = null;
	/** Pages viewed; primarily used when going back */
	protected Stack history = new Stack();
	protected Hashtable cache = null;
	/** Internal data used for navigation */
	protected Menu currentPage = null, pendingPage = null;
	/** Form that currently receives key and pointer events */
	protected ScrollPanel activeForm = null;
	/** Item that had the focus when the overlay was shown */
	protected Item focusedItem = null;

	/** Soft key codes */
	protected int leftSoftKey = -6,
	rightSoftKey = -7;
	/** True if the canvas paints through {@link #backBuffer} */
	protected boolean buffered = false;
	/** Fixed pixel height overriding the Canvas height when positive */
	protected int fixedHeight = 0;
	/** Top panel covering the whole screen */
	protected ScrollPanel root = null;

	private Object lock = new Object();

	/** Small plain font */
	public static Font plainFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL),
			/** Small bold font */
			boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
					Font.SIZE_SMALL),
					/** Small italic font */
					italicFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC,
							Font.SIZE_SMALL);
	/** Width passed to the last size change */
	public static int screenWidth = 0;

	/**
	 * @return the most recently created canvas
	 */
	public static ScreenCanvas getCurrent() {
		return current;
	}

	/**
	 * Scroll bar width passed to ScrollText; depends on whether pointer events are supported.
	 */
	public int getScrollBarWidth() {
		return (hasPointerEvents()) ? 7 : 5;
	}
	/**
	 * @return minimum scroll thumb height passed to ScrollText
	 */
	public static int getScrollThumbMinHeight() {
		return 20;
	}
	/** Scroll thumb color passed to ScrollText */
	public static int getScrollThumbColor() {
		return 0xAAAAAA;
	}
	/** Scroll track color passed to ScrollText */
	public static int getScrollTrackColor() {
		return 0;
	}

	/**
	 * A positive fixedHeight set through setHeight replaces the platform height everywhere
	 * getHeight is used, including reload.
	 */
	public int getHeight() {
		return (fixedHeight > 0) ? fixedHeight : super.getHeight();
	}

	/** Relayouts and recalculates the screen size */
	public final void reload() {
		// Subclasses relayout first so that sizeChanged sizes the root and overlay with the new
		// layout.
		relayout();
		sizeChanged(getWidth(), getHeight());
	}
	/** Sets a fixed screen height and the text offset used by ScrollText */
	public final void setHeight(int height, int offset) {
		this.fixedHeight = height;
		ScrollText.setTextOffset(offset);
	}
	/** Releases all references held by the canvas */
	public final void clearState() {
		this.dispatcher = null;
		if(this.history != null) this.history.removeAllElements();
		if(this.cache != null) this.cache.clear();
		this.root = null;
		this.overlay = null;
		this.focusedItem = null;
		this.backBuffer = null;
		this.currentPage = this.pendingPage = null;
		this.activeForm = null;
		// The fonts are static, so clearing them here affects every canvas; they stay null until
		// something reassigns them.
		this.plainFont = this.boldFont = this.italicFont = null;
	}
	/**
	 * Shows or hides the overlay, moving the focus between it and the selected item of the root panel.
	 * @param enable true to show the overlay
	 */
	protected final void showOverlay(boolean enable) {
		// Acts only on a real state change, so a repeated call cannot overwrite the saved
		// focusedItem.
		if(null != overlay && overlay.isVisible() != enable) {
			// Remembers the root's selected leaf before the overlay takes the focus.
			if(enable) focusedItem = root.getSelectedLeaf(true);
			overlay.setVisible(enable);
			overlay.setFocused(enable);
			if(null != focusedItem && enable) focusedItem.setFocused(false);
		}
	}

	/**
	 * Parses an internal "int:" link into a request.
	 * @param request link of the form int:method=..&numberofparams=..&paramtypeN=..&paramvalueN=..
	 * @return request with the method code and the parameter values
	 */
	protected static ScreenRequest parseRequest(String request) {
		Vector v = new Vector();
		// The trailing "&" makes the last value end with "&", so every indexOf("&", ...) below
		// finds a terminator.
		request += "&";
		String intmethod = "int:method=";
		String numberofparams = "&numberofparams=";
		int index = request.indexOf(numberofparams);
		// Assumes the link starts with "int:method=" and contains "&numberofparams=", otherwise
		// indexOf gives -1 and substring throws.
		String tmpstr = request.substring(intmethod.length(), index);
		int method = Integer.parseInt(tmpstr);
		index += numberofparams.length();
		// Example: "int:method=4&numberofparams=2&..." gives method 4 and n 2.
		tmpstr = request.substring(index, Math.min(request.indexOf("&", index), request.length()));
		int n = Integer.parseInt(tmpstr);
		for(int i = 0; i < n; i++) {
			String paramtype = "paramtype";
			paramtype += (i + 1);
			paramtype += "=";
			// Only the values are collected; the type position is computed but never used.
			int indexparamtype = request.indexOf(paramtype) + paramtype.length();
			indexparamtype = request.indexOf("&", indexparamtype);
			String paramvalue = "paramvalue";
			paramvalue += (i + 1);
			paramvalue += "=";
			int indexparamvalue = request.indexOf(paramvalue) + paramvalue.length();
			// Parameters are read by name, not position, so paramvalue1..N may appear in any
			// order.
			tmpstr = request.substring(indexparamvalue, request.indexOf("&", indexparamvalue));
			v.addElement(tmpstr);
		}
		return new ScreenRequest(method, v);
	}

	/**
	 * Handles a UI command.
	 * @param action negative command code
	 * @param params command parameters
	 */
	public final void onCommand(int action, Vector params) {
		String str = null;

		switch(action) {
		case -3:
			// Passes the parameters on to the dispatcher as command -15.
			dispatcher.post(new ScreenRequest(-15, params));
			break;

		case -7:
			if(null != currentPage) showPage(currentPage);
			if(activeForm != root) showForm(root);
			break;
		case -6: dispatcher.post(new ScreenRequest(-11));
		break;

		case -16:
			// Only a TextBox in the first slot is shown; the method returns so nothing else runs.
			if(params.size() > 0 && params.elementAt(0) instanceof TextBox) {
				Display.getDisplay(MainMidlet.getInstance()).setCurrent((TextBox)params.elementAt(0));
				return;
			}
			break;

		case -18:
			Item item;
			// A FIRE press is simulated on the selected leaf of the active form.
			if(null != (item = activeForm.getSelectedLeaf(true)))
				item.handleKey(getKeyCode(FIRE),
						FIRE, this);
			break;

		case -10:
		case -9:
			if(params.size() <= 0) break;
			else if(!(params.elementAt(0) instanceof Activatable)) break;

			dispatchRequest(0, new ScreenRequest(-7));
			break;

		case -8:
		case -2:
			if(params.size() <= 0) break;
			else if(!(params.elementAt(0) instanceof Activatable)) break;

			dispatchRequest(0, new ScreenRequest(-7));
			break;

		case -15:
			if(params.size() <= 0) break;
			else if(params.size() > 2) {
				// With three or more parameters the first two are built as a TextItem and ScrollText,
				// then the third is handled as the link.
				TextItem ti = (params.elementAt(0) instanceof TextItem) ?
						(TextItem)params.elementAt(0) : new TextItem(params.elementAt(0).toString(), 0, 0x00ffffff, 1, -1,
								null, null, -1, -1, -1, -1,
								-1, -1);
				ScrollText st = (params.elementAt(1) instanceof ScrollText) ?
						(ScrollText)params.elementAt(1) : new ScrollText(params.elementAt(1).toString(), 0x00ffffff, 0,
								true, getScrollBarWidth(), getScrollThumbMinHeight(), getScrollTrackColor(), getScrollThumbColor());
				// Links starting with "int:" are parsed and handled on the canvas; all others are
				// opened as URLs.
				if((str = params.elementAt(2).toString()).startsWith("int:"))
					dispatchRequest(0, parseRequest(str));
				else MainMidlet.openUrl(str);
				return;
			}
			str = params.elementAt(0).toString();
			if(str.startsWith("int:"))
				dispatchRequest(0, parseRequest(str));
			else MainMidlet.openUrl(str);
			break;

		case -14:
			// Needs an Integer action id and an Item array; anything else is ignored.
			if(params.size() <= 1 || !(params.elementAt(0) instanceof Integer)
					|| !(params.elementAt(1) instanceof Item[])) break;
			int action_id = Integer.parseInt(params.elementAt(0).toString());
			Vector parameters = new Vector();
			Item[] formItems = (Item[])params.elementAt(1);
			Item last = null;

			if(params.size() > 2 && params.elementAt(2) instanceof Item)
				last = (Item)params.elementAt(2);
			// collect data of writable items up to and including last
			for(int i = 0; i < formItems.length; i++) {
				// Flag bit 1 marks an item as not contributing data; only items with it clear are
				// sent.
				if((formItems[i] instanceof DataItem)
						&& ((((DataItem)formItems[i]).getFlags()
								& 1) == 0)) {
					parameters.addElement(((DataItem)formItems[i]).getData());
				}
				// The last item's own data is included before the loop stops; with no last item, all
				// items are scanned.
				if(formItems[i] == last) break;
			}
			dispatch(action_id, parameters);
			break;

		case -11: goBack(); break;

		case -5:
			if(params.size() <= 0) break;
			boolean repaint = false;
			for(int i = 0; i < params.size(); i++) {
				item = (Item)params.elementAt(i);
				// Only visible animated items advance, and the screen is repainted once at most
				// for the whole list.
				if(item.isVisible() && (item instanceof AnimatedItem)) {
					if(((AnimatedItem)item).advanceFrame())
						repaint = true;
				}
			}
			if(repaint) refreshScreen();
			break;
		}
	}
	/**
	 * Makes a panel the active form.
	 * @param item the panel to show
	 */
	protected final void showForm(ScrollPanel item) {
		setActiveForm(item);
	}
	/**
	 * Sets the active form, focuses it and repaints.
	 * @param item the new active form, or {@code null}
	 */
	protected final void setActiveForm(ScrollPanel item) {
		activeForm = item;
		if(activeForm != null) {
			activeForm.setFocused(true);
			refreshScreen();
		}
	}
	/**
	 * Clears the selection state of the active form and repaints the screen.
	 */
	public final void refreshScreen() {
		// Selection is cleared before every repaint, so each repaint ends the selected state.
		if(null != activeForm) activeForm.setSelected(false);
		repaint();
		serviceRepaints();
	}
	/** Hides the animated items listed on a menu and clears the list. */
	protected static void clearPage(Menu p) {
		if(null != p.listeners) {
			for(int i = 0; i < p.listeners.size(); i++) {
				if(p.listeners.elementAt(i) instanceof AnimatedItem)
					((AnimatedItem)p.listeners.elementAt(i)).setVisible(false);
			}
			p.listeners.removeAllElements();
		}
		p.visible = false;
	}
	/**
	 * Shows a page on the root panel and records it in the history stack.
	 * @param page the page to show
	 * @param silent if true, the page is not put on the screen
	 */
	protected final void navigateTo(Menu page, boolean silent) {
		// A page that is still visible is cleared first so its animated listeners stop.
		if(page.visible) clearPage(page);
		// A changed page is not shown; the flag is reset so the next navigation proceeds.
		if(page.changed) {
			page.changed = false;
			return;
		}
		try {
			synchronized(lock) {
				// Only the page the user last asked for is built; late results for older pages are
				// dropped.
				if(showPage(page) && !silent
						&& page == pendingPage) {
					if(null != currentPage && currentPage != page) {
						// Saves the current page's items into its entries before the root is
						// refilled.
						currentPage.entries.removeAllElements();
						root.collectCursors(currentPage.entries);
					} showOverlay(false);
					Item[] items = buildItems(page);
					root.setItemsAndState(items, page.findEntry(root));
					setActiveForm(root);
					if(page != currentPage)
						synchronized(history) {
							Menu top;
							// Pops history entries whose level is at least the new
							// page's, so the stack keeps ascending levels, then pushes the page.
							if(0 <= page.level
									&& !history.empty()) do {
										top = (Menu)history.peek();
										if(null != top && top.level >= page.level) {
											// removes upper entries on page action
											history.pop();
											if(!history.empty())
												top = (Menu)history.peek();
											else top = null;
										}
										else top = null;
									} while(null != top);
									history.push(page);
									currentPage = page;
						}
				}
			}
		} catch(Exception e) {
			// With no canvas left on the midlet the application quits; otherwise the root is
			// restored and the pending page reset.
			if(null == MainMidlet.getInstance().canvas) {
				MainMidlet.getInstance().quit();
				return;
			}
			else {
				showOverlay(false);
				showForm(root);
				pendingPage = currentPage;
			}
		}
	}
	/**
	 * Handles one request and optionally sets focus.
	 * @param req full request
	 * @return true if a request with a positive type was posted
	 */
	public final boolean handleRequest(ScreenRequest req) {
		// Returns true only for positive types, which go to the dispatcher thread; the result
		// arrives later.
		boolean delayed = true;
		if(null == req) return false;
		if(req.type > 0) {
			if(!req.silent) {
				// A non-silent positive request shows the overlay until its result arrives.
				showOverlay(true);
				pendingPage = req.page;
			}
			dispatcher.post(req);
		} else {
			if(req.type < 0) {
				dispatchRequest(0, req);
			} else {
				dispatcher.post(req);
			} delayed = false;
		}
		return delayed;
	}

	/**
	 * Handles a request on the canvas: navigates to its page, runs a UI command or dispatches it.
	 * @param action result code
	 * @param req specification of requested action and its parameters
	 */
	public final void dispatchRequest(int action, ScreenRequest req) {
		if(null == req) return;
		// Silent requests and requests for changed pages are handled whatever the result code.
		if(req.silent || (null != req.page && req.page.changed)
				|| acceptsAction(action)) {
			if(null != req.page) {
				if(!req.silent && !req.page.changed
						&& pendingPage != req.page)
					pendingPage = req.page;
				navigateTo(req.page, req.silent);
			}
			else if(req.type < 0) onCommand(req.type, req.params);
			else if(dispatch(req.type, req.params)) showOverlay(true);
		} else if(null == pendingPage || pendingPage == req.page)
			pendingPage = currentPage;
	}

	/**
	 * Recreates the back buffer if needed and lays out the root panel and the overlay.
	 * @param w screen width
	 * @param h screen height
	 */
	protected void sizeChanged(int w, int h) {
		super.sizeChanged(w, h);
		// A buffer of the wrong size is dropped so a new one matches the screen.
		if(null != backBuffer) {
			if(w != backBuffer.getWidth() || h != backBuffer.getHeight())
				backBuffer = null;
		}
		if(backBuffer == null && buffered) {
			try {
				backBuffer = Image.createImage(w, h);
			} catch (Exception e) {
				// If the image cannot be created, painting falls back to direct drawing.
				buffered = false;
			}
		}
		if(null != root) {
			this.root.setPosition(0, 0);
			this.root.setSize(w, h);
		} if(null != overlay) this.overlay.setPosition((w - overlay.getWidth()) / 2, h /2);
		screenWidth = w;
		refreshScreen();
	}

	protected void showNotify() {}
	protected void hideNotify() {}

	/**
	 * Paints the root panel and, if visible, the overlay.
	 */
	protected void paint(Graphics g) {
		if(this.root == null) return;
		// Painting goes to the back buffer when buffered, then is copied in one step to avoid
		// flicker.
		Graphics bg = (buffered) ? backBuffer.getGraphics() : g;
		root.paint(bg);
		if(overlay != null && overlay.isVisible()) overlay.paint(bg);
		if(buffered)
			g.drawImage(backBuffer, 0, 0,
					Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Passes a key to the active form or scrolls it.
	 */
	protected void keyPressed(int keyCode) {
		boolean refresh = false;
		// While the overlay is visible, keys do not reach the active form.
		boolean handled = (null != overlay && overlay.isVisible());
		int game = 0;
		switch(keyCode) {
		// Star and pound jump to top and bottom; with the overlay shown they do nothing.
		case KEY_STAR: refresh = (!handled) ? activeForm.moveToTop() : (handled = false); break;
		case KEY_POUND: refresh = (!handled) ? activeForm.moveToBottom() : (handled = false); break;
		default:
			boolean fired = false;
			try { game = getGameAction(keyCode); } catch(Exception e) {}
			if(!handled)
				if(fired = activeForm.handleKey(keyCode, game, this))
					refresh = activeForm.isSelected();
			// UP and DOWN scroll only if the form did not consume the key.
			if(!fired) switch(game) {
			case UP: refresh = handled ? false : activeForm.scrollUp(false); break;
			case DOWN: refresh = handled ? false : activeForm.scrollDown(false); break;
			} break;
		} if(refresh) refreshScreen();
	}

	/**
	 * Passes a repeated key to the active form or scrolls it.
	 */
	protected void keyRepeated(int keyCode) {
		int game = 0;
		boolean fired = false, refresh = false;
		boolean handled = (null != overlay && overlay.isVisible());
		try { game = getGameAction(keyCode); } catch(Exception e) {}
		if(!handled)
			if(fired = activeForm.handleKeyRepeat(keyCode, game, this))
				refresh = activeForm.isSelected();
		if(!fired) switch(game) {
		case UP: refresh = handled ? false : activeForm.scrollUp(true); break;
		case DOWN: refresh = handled ? false : activeForm.scrollDown(true); break;
		} if(refresh) refreshScreen();
	}

	/**
	 * Passes a pointer event to the active form unless the overlay is visible.
	 * @param action 0 pressed, 1 dragged, 2 released
	 */
	protected final void handlePointer(int x, int y, int action) {
		boolean refresh = false;
		boolean handled = (null != overlay && overlay.isVisible());
		if(!handled)
			if(handled = activeForm.handlePointer(x, y, action, this))
				refresh = activeForm.isSelected();
		if(refresh) refreshScreen();
	}

	protected void pointerPressed(int x, int y) {
		handlePointer(x, y, 0);
	}

	protected void pointerReleased(int x, int y) {
		handlePointer(x, y, 2);
	}

	protected void pointerDragged(int x, int y) {
		handlePointer(x, y, 1);
	}

	/**
	 * Utility for converting vectors.
	 */
	public static Item[] toItemArray(Vector v) {
		// Assumes every element is an Item; copyInto throws otherwise.
		Item[] a = new Item[v.size()];
		v.copyInto(a);
		return a;
	}

}
