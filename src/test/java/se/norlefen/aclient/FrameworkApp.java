package se.norlefen.aclient;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;

import se.norlefen.aclient.items.Item;
import se.norlefen.aclient.items.TextItem;

/**
 * A MIDlet, a model and a screen joined as the game joins them (startWithSplash, setModel/setView, dispatch -> handleRequest,
 * model.process fills the page, showPage/buildItems), for framework tests. Pages come from {@link #pages}.
 */
public class FrameworkApp extends MainMidlet {
	/** Fills a page for a request: page.elements, page.level. */
	public interface Page {
		void build(Menu page, ScreenRequest req);
	}

	/**
	 * Keyed by Integer request type. Nothing here removes entries, so a page put by one test stays
	 * for later tests in the same JVM unless another test replaces it.
	 */
	public static final Hashtable pages = new Hashtable();
	/** "dispatch id params", "show id", "back", in order */
	public static final Vector log = new Vector();

	protected void startApp() {
		initApp();
		// Only after the splash finishes does onFinished build page 1, which start() waits for.
		startWithSplash(Display.getDisplay(this), new StatusCanvas(), 0);
	}

	protected void onPrepare() {
	}

	/**
	 * Runs twice. With starting true it installs the model and screen. Otherwise it dispatches
	 * request 1 with no params, and that builds page 1.
	 */
	protected void onFinished(boolean starting) {
		if (starting) {
			setModel(new Model());
			setView(new Screen());
		} else
			view.dispatch(1, new Vector());
	}

	public static class Model extends RequestDispatcher {
		protected int process(ScreenRequest req) {
			// A type with no registered Page returns 1 and builds nothing; a registered one
			// returns 0.
			Page p = (Page) pages.get(new Integer(req.type));
			if (p == null)
				return 1;
			// The page id is the request type, so waitPage, the "show" log entry and the history
			// ids all name the request.
			req.page.id = req.type;
			// a listener's request keeps its page between uses (so focus comes back): refill it
			req.page.elements.removeAllElements();
			p.build(req.page, req);
			return 0;
		}
	}

	public static class Screen extends ScreenCanvas {
		public void relayout() {
			// The track and thumb colours are what downScrollsLongPageAndUpReturns reads back at
			// the right edge.
			root = new ScrollPanel(0, getScrollBarWidth(), getScrollThumbMinHeight(), 0xAAAAAA, 0x12310);
			root.setFitHeight(true);
			root.setFlags(1);
			root.setSize(getWidth(), getHeight());
		}

		public boolean dispatch(int code, Vector params) {
			log.addElement("dispatch " + code + " " + params);
			return handleRequest(new ScreenRequest(code, params));
		}

		protected boolean showPage(Menu page) {
			log.addElement("show " + page.id);
			// The splash stays up until the first page is shown.
			MainMidlet.getInstance().dismissSplash();
			return true;
		}

		protected Item[] buildItems(Menu page) {
			return toItemArray(page.elements);
		}

		protected boolean acceptsAction(int action) {
			return action == 0;
		}

		protected void goBack() {
			// Only logs, so tests check "back" as the last log entry.
			log.addElement("back");
		}
	}

	/** Starts the app with page 1 (and any other pages already put in {@link #pages}); waits for page 1. */
	public static Screen start(Page first) throws Exception {
		// The log is cleared on each start, but pages is not.
		log.removeAllElements();
		pages.put(new Integer(1), first);
		MidpHost.start(FrameworkApp.class);
		// screen() is null until setView, so waitPage could only spin before this.
		MidpHost.waitFor(Screen.class, 5000);
		waitPage(1);
		return screen();
	}

	public static Screen screen() {
		return (Screen) ((MainMidlet) MidpHost.midlet).view;
	}

	public static Menu page() {
		return screen().currentPage;
	}

	public static RequestDispatcher model() {
		return ((MainMidlet) MidpHost.midlet).model;
	}

	/** Items on the root panel */
	public static Item[] items() {
		return screen().root.flatten(false);
	}

	public static Item focused() {
		return screen().root.getSelectedLeaf(true);
	}

	public static Vector history() {
		return screen().history;
	}

	/** Waits until page id is on screen (built and current). */
	public static void waitPage(int id) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		Screen s;
		// pendingPage == currentPage is the "built and current" test; a page that is current but
		// still pending keeps waiting.
		while ((s = screen()) == null || s.currentPage == null || s.currentPage.id != id || s.pendingPage != s.currentPage) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("page " + id + " not shown; log " + log);
			Thread.sleep(10);
		}
		// Lets event-thread work queued around the page finish before the caller inspects it.
		MidpHost.sync();
	}

	/** Runs the UI command on the device's event thread, as key handlers do. */
	public static void command(final int code, final Object... params) throws Exception {
		final Vector v = new Vector();
		for (int i = 0; i < params.length; i++)
			v.addElement(params[i]);
		// onCommand runs on the event thread. sync then waits for it and for anything queued ahead
		// of it.
		MidpHost.display().callSerially(new Runnable() {
			public void run() {
				screen().onCommand(code, v);
			}
		});
		MidpHost.sync();
	}

	/** Test font: 2 rows (1 red, 2 blue) of 5 px; space 2 px wide, other glyphs 3 px, 1 px apart */
	public static BitmapFont font() {
		return new BitmapFont(MainMidlet.loadImage("/se/norlefen/aclient/font.png"), "/se/norlefen/aclient/font.txt");
	}

	/** Test sheet: sprite "a" green 4x4 at 0,0; "caf\u00e9" yellow 4x3 at 4,1 */
	public static ImageRegion sprite(String name) {
		ResourceLoader.getInstance().loadSheet("/se/norlefen/aclient/sheet.png", "/se/norlefen/aclient/sheet.txt");
		return ResourceLoader.getInstance().getSprite(name);
	}

	/** A menu entry: black, green when focused, FIRE sends request id. */
	public static TextItem entry(String text, int id) {
		TextItem t = new TextItem(text, 0x000000, 0xFFFFFF, -1, -1, null, null, 0, -1, -1, -1, 0x00FF00, -1);
		t.setListener(new ScreenRequest(id));
		return t;
	}

	/** A page of entries at history level `level`; entry i sends request ids[i]. */
	public static Page menu(final int level, final int... ids) {
		return new Page() {
			public void build(Menu page, ScreenRequest req) {
				page.level = level;
				// Entry i is labelled "item <id>" after the request it sends.
				for (int i = 0; i < ids.length; i++)
					page.elements.addElement(entry("item " + ids[i], ids[i]));
			}
		};
	}
}
