/*
 * Drives the framework end to end through FrameworkApp and MidpHost. Each test registers request
 * handlers in FrameworkApp.pages, starts a first page, then sends keys, pointer events and
 * commands, and checks focus, painted colours, the event log and the page history. Key and pointer
 * calls return once the device's event thread has handled them. Requests that load a new page
 * finish later, so the tests wait for them with FrameworkApp.waitPage. tearDown destroys the
 * MIDlet after each test so the next start begins anew.
 */
package se.norlefen.aclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Test;

import se.norlefen.aclient.items.ColorItem;
import se.norlefen.aclient.items.Item;

public class FrameworkTest {

	@After
	public void tearDown() {
		MidpHost.destroy();
	}

	/**
	 * Lists the Menu ids in FrameworkApp's history in stored order, in Vector.toString form such
	 * as "[1, 2, 3]", so a whole history is checked with one assertEquals.
	 */
	private static String historyIds() {
		Vector v = new Vector();
		for (int i = 0; i < FrameworkApp.history().size(); i++)
			v.addElement(new Integer(((Menu) FrameworkApp.history().elementAt(i)).id));
		return v.toString();
	}

	@Test
	public void requestBuildsPageKeysMoveFocusAndFireListenersLevelsPopHistory() throws Exception {
		// Pages 2 and 3 are registered before start so requests fired later find a handler. FIRE
		// on page 2's item reaches page 3, and FIRE on page 3's item returns to page 1.
		FrameworkApp.pages.put(new Integer(2), FrameworkApp.menu(1, 3));
		FrameworkApp.pages.put(new Integer(3), FrameworkApp.menu(2, 1));
		FrameworkApp.start(FrameworkApp.menu(0, 2, 3));
		Item[] items = FrameworkApp.items();
		assertEquals(2, items.length);
		assertSame(items[0], FrameworkApp.focused());
		// The focused first item reads 0x00FF00 one pixel inside its row, and the unfocused second
		// reads 0x000000.
		Image img = MidpHost.paint();
		assertEquals(0x00FF00, MidpHost.rgb(img, 1, items[0].getY() + 1));
		assertEquals(0x000000, MidpHost.rgb(img, 1, items[1].getY() + 1));
		// Items stack with no gap: the second starts exactly where the first ends.
		assertEquals(items[0].getY() + items[0].getHeight(), items[1].getY());

		MidpHost.key(MidpHost.DOWN);
		assertSame(items[1], FrameworkApp.focused());
		MidpHost.key(MidpHost.UP);
		assertSame(items[0], FrameworkApp.focused());
		MidpHost.key(MidpHost.FIRE);
		FrameworkApp.waitPage(2);
		// The log records the request number followed by its parameter list, which is empty here.
		assertTrue(FrameworkApp.log.contains("dispatch 2 []"));
		MidpHost.key(MidpHost.FIRE);
		FrameworkApp.waitPage(3);
		// Each page opened is appended, so after pages 1, 2 and 3 the history holds all three in
		// that order.
		assertEquals("[1, 2, 3]", historyIds());
		// page 1 has level 0: every page of level >= 0 leaves the history
		MidpHost.key(MidpHost.FIRE);
		// Only page 1 is left, and the shown page again has its two items.
		FrameworkApp.waitPage(1);
		assertEquals("[1]", historyIds());
		assertEquals(2, FrameworkApp.items().length);
	}

	@Test
	public void downScrollsLongPageAndUpReturns() throws Exception {
		// With twenty items the page is taller than the screen, as the next assertion requires.
		FrameworkApp.start(FrameworkApp.menu(0, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29));
		Item[] items = FrameworkApp.items();
		int h = FrameworkApp.screen().getHeight();
		assertTrue(items.length * items[0].getHeight() > h);
		// Reaching the last of 20 items from the first takes 19 DOWN presses. The twentieth press
		// keeps focus on the last item, so focus does not wrap here.
		for (int i = 0; i < items.length; i++)
			MidpHost.key(MidpHost.DOWN);
		assertSame(items[items.length - 1], FrameworkApp.focused());
		Image img = MidpHost.paint();
		Item last = items[items.length - 1];
		// After scrolling, the last item lies wholly inside the screen height.
		assertTrue(last.getY() + last.getHeight() <= h);
		assertEquals(0x00FF00, MidpHost.rgb(img, 1, last.getY() + 1));
		// scroll bar on the right: track at the top, thumb at the bottom
		assertEquals(0xAAAAAA, MidpHost.rgb(img, img.getWidth() - 1, 0));
		assertEquals(0x012310, MidpHost.rgb(img, img.getWidth() - 1, h - 1));

		// Twenty UP presses return focus to the first item, and the next paint scrolls it back to
		// y 0.
		for (int i = 0; i < items.length; i++)
			MidpHost.key(MidpHost.UP);
		assertSame(items[0], FrameworkApp.focused());
		MidpHost.paint();
		assertEquals(0, items[0].getY());
	}

	@Test
	public void poundWithWrappingFocusEndsWhenOnlyTheFirstItemOrNoItemHasAHandler() throws Exception {
		// Page 2 holds a single ColorItem, so no item on it has a handler.
		FrameworkApp.pages.put(new Integer(2), (FrameworkApp.Page) (page, req) -> page.elements.addElement(new ColorItem(4, 0xFF00FF)));
		FrameworkApp.start((page, req) -> {
			FrameworkApp.screen().root.setFlags(3);
			// Only the first of the three items requests a page; the two ColorItems have none.
			page.elements.addElement(FrameworkApp.entry("a", 2));
			page.elements.addElement(new ColorItem(4, 0xFF00FF));
			page.elements.addElement(new ColorItem(4, 0xFF00FF));
		});
		// POUND followed by command -11 must leave "back" as the last log entry, with focus
		// unchanged. This is checked once on a page where only the first item has a handler and
		// once on page 2, where no item has one.
		MidpHost.key(Canvas.KEY_POUND);
		FrameworkApp.command(-11);
		assertEquals("back", FrameworkApp.log.lastElement());
		assertSame(FrameworkApp.items()[0], FrameworkApp.focused());
		MidpHost.key(MidpHost.FIRE);
		FrameworkApp.waitPage(2);
		MidpHost.key(Canvas.KEY_POUND);
		FrameworkApp.command(-11);
		assertEquals("back", FrameworkApp.log.lastElement());
	}

	@Test
	public void pointerMovesFocusThenFires() throws Exception {
		FrameworkApp.pages.put(new Integer(3), FrameworkApp.menu(1));
		FrameworkApp.start(FrameworkApp.menu(0, 2, 3));
		MidpHost.paint();
		Item second = FrameworkApp.items()[1];
		// A press and release on the second item moves focus there without firing it. The next
		// press on the now focused item opens page 3.
		MidpHost.pointer(0, 5, second.getY() + 2);
		MidpHost.pointer(2, 5, second.getY() + 2);
		assertSame(second, FrameworkApp.focused());
		MidpHost.pointer(0, 5, second.getY() + 2);
		FrameworkApp.waitPage(3);
	}

	@Test
	public void commands() throws Exception {
		FrameworkApp.pages.put(new Integer(2), FrameworkApp.menu(1, 3));
		FrameworkApp.start(FrameworkApp.menu(0, 5));
		// Each command is checked through the log. -7 logs "show 1" and -11 logs "back". -18
		// dispatches request 5, the id given to the start menu.
		FrameworkApp.command(-7);
		assertEquals("show 1", FrameworkApp.log.lastElement());
		FrameworkApp.command(-11);
		assertEquals("back", FrameworkApp.log.lastElement());
		FrameworkApp.command(-18);
		assertTrue(FrameworkApp.log.contains("dispatch 5 []"));
		// The int: link names method 2 with one string parameter, so page 2 is dispatched with
		// [x].
		FrameworkApp.command(-15, "int:method=2&numberofparams=1&paramtype1=string&paramvalue1=x");
		FrameworkApp.waitPage(2);
		assertTrue(FrameworkApp.log.contains("dispatch 2 [x]"));
		TextBox box = new TextBox("t", "", 20, TextField.ANY);
		// Command -16 with a TextBox must make that TextBox the current Displayable within five
		// seconds.
		FrameworkApp.command(-16, box);
		MidpHost.waitFor(TextBox.class, 5000);
	}

	@Test
	public void otherLinkOpensUrlAndQuitsWhichStopsTheModel() throws Exception {
		FrameworkApp.start(FrameworkApp.menu(0));
		RequestDispatcher model = FrameworkApp.model();
		// An http URL goes to MIDlet.platformRequest, which MidpHost records, and the app then
		// quits. The checks that follow find no screen, no ticker and an empty queue.
		FrameworkApp.command(-15, "http://localhost/x");
		assertEquals("[http://localhost/x]", MidpHost.platformRequests.toString());
		assertNull(FrameworkApp.screen());
		assertNull(model.ticker);
		assertTrue(model.queue.isEmpty());
		// java.util.Timer throws IllegalStateException when scheduling after cancel, so reaching
		// fail means the model's timer was still live.
		try {
			model.timer.schedule(new TimerTask() {
				public void run() {
				}
			}, 1);
			fail("timer still running");
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void internalLinksCarryMethodAndValuesByName() {
		// Parameters are placed by the index in their names, not by their order in the string:
		// paramvalue2 comes first, yet params read [a, b].
		ScreenRequest r = ScreenCanvas.parseRequest(
				"int:method=4&numberofparams=2&paramtype2=s&paramvalue2=b&paramtype1=s&paramvalue1=a");
		assertEquals(4, r.type);
		assertEquals("[a, b]", r.params.toString());
		// With numberofparams=0 the request has its type and an empty parameter list.
		r = ScreenCanvas.parseRequest("int:method=12&numberofparams=0");
		assertEquals(12, r.type);
		assertTrue(r.params.isEmpty());
	}
}
