/*
 * Checks WrappedTextItem's line wrapping, its painting with the bitmap font and its scrolling when
 * interactive. It also checks that ToggleItem values flipped by FIRE come back through command
 * -14. The red helper matches 0xFF0000, the colour font row 1 draws, so a true result marks a
 * pixel of a row-1 glyph.
 */
package se.norlefen.aclient.items.imagefont;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

import se.norlefen.aclient.BitmapFont;
import se.norlefen.aclient.ImageRegion;
import se.norlefen.aclient.MidpHost;
import se.norlefen.aclient.FrameworkApp;
import se.norlefen.aclient.items.Item;

public class ImageFontItemsTest {

	@After
	public void tearDown() {
		MidpHost.destroy();
	}

	private static boolean red(Image img, int x, int y) {
		return MidpHost.rgb(img, x, y) == 0xFF0000;
	}

	@Test
	public void wrappedTextPaintsItsLinesAndScrollsWhenInteractive() throws Exception {
		final WrappedTextItem[] t = new WrappedTextItem[2];
		FrameworkApp.start((page, req) -> {
			BitmapFont font = FrameworkApp.font();
			// Two lines of the 5-px font give the item a height of 10.
			t[0] = new WrappedTextItem("x\nxxxxx", font, 1, -1, 0);
			StringBuffer s = new StringBuffer();
			for (int i = 0; i < 50; i++)
				s.append(i % 2 == 0 ? "x\n" : "xxxxx\n");
			// Fifty lines alternating "x" and "xxxxx". Set interactive, the item fills the rest of
			// the screen and scrolls.
			t[1] = new WrappedTextItem(s.toString(), font, 1, -1, 0);
			t[1].setInteractive(true);
			page.elements.addElement(t[0]);
			page.elements.addElement(t[1]);
		});
		Image img = MidpHost.paint();
		// Two pixels in from the item's left lands inside the first glyph of each line.
		int x = t[0].getX() + 2, y = t[0].getY();
		assertEquals(10, t[0].getHeight());
		// "x" is 3 px wide, "xxxxx" 19: a pixel at x + 18 is lit only on the second line
		assertTrue(red(img, x, y) && !red(img, x + 18, y) && red(img, x + 18, y + 5));
		assertEquals(y + 10, t[1].getY());
		// t[1] starts right under t[0]. Its first line "x" leaves y + 10 dark at x + 18, and its
		// second line "xxxxx" lights y + 15.
		assertTrue(!red(img, x + 18, y + 10) && red(img, x + 18, y + 15));
		assertEquals(img.getHeight(), y + 10 + t[1].getHeight());

		// One DOWN scrolls t[1] by a line, so "xxxxx" is now on top and the row below holds "x".
		// UP brings "x" back to the top.
		MidpHost.key(MidpHost.DOWN);
		img = MidpHost.paint();
		assertTrue(red(img, x + 18, y + 10) && !red(img, x + 18, y + 15));
		MidpHost.key(MidpHost.UP);
		img = MidpHost.paint();
		assertTrue(!red(img, x + 18, y + 10));
	}

	@Test
	public void wrapTextRules() throws Exception {
		FrameworkApp.start(FrameworkApp.menu(0));
		BitmapFont font = FrameworkApp.font();
		// glyphs 3 px, space 2, 1 px between: "ab cd" is 18 wide
		assertArrayEquals(new String[] {"ab cd", "ef"}, WrappedTextItem.wrapText("ab cd ef", 18, font));
		// Two newlines in a row leave an empty string for the blank line.
		assertArrayEquals(new String[] {"ab", "", "cd"}, WrappedTextItem.wrapText("ab\n\ncd", 100, font));
		// a word wider than the line stays whole on its own line
		assertArrayEquals(new String[] {"ab", "abcdefgh", "cd"}, WrappedTextItem.wrapText("ab abcdefgh cd", 18, font));
		// Empty text gives no lines at all.
		assertEquals(0, WrappedTextItem.wrapText("", 18, font).length);
	}

	@Test
	public void togglesFlipOnFireAndTheirValuesComeBackThroughCommand14() throws Exception {
		final ToggleItem[] t = new ToggleItem[4];
		FrameworkApp.start((page, req) -> {
			BitmapFont font = FrameworkApp.font();
			for (int i = 0; i < 4; i++) {
				// Only t1 is built with its true flag set; the others start false.
				t[i] = new ToggleItem("t" + i, font, 1, font, 2, -1, 0, -1, (ImageRegion) null, (ImageRegion) null,
						(ImageRegion) null, (ImageRegion) null, new Integer(0), new Integer(1), i == 1, -1, -1, -1);
				page.elements.addElement(t[i]);
			}
			t[3].setFlags(1);
		});
		Image img = MidpHost.paint();
		// the focused toggle is written in the second (blue) row of the font, the others in the first
		assertEquals(0x0000FF, MidpHost.rgb(img, t[0].getX() + 2, t[0].getY() + 4));
		assertEquals(0xFF0000, MidpHost.rgb(img, t[1].getX() + 2, t[1].getY() + 4));

		// These keys leave t0 at 1 and t1 and t2 at 0, as the dispatched values below show.
		MidpHost.key(MidpHost.FIRE);
		MidpHost.key(MidpHost.DOWN);
		MidpHost.key(MidpHost.FIRE);
		MidpHost.key(MidpHost.DOWN);
		MidpHost.key(MidpHost.DOWN);
		MidpHost.key(MidpHost.FIRE);
		Item[] items = FrameworkApp.items();
		// flag bit 1 keeps t3 out; a stop item ends the list after its own value
		FrameworkApp.command(-14, new Integer(95), items);
		assertEquals("dispatch 95 [1, 0, 0]", FrameworkApp.log.lastElement());
		// Passing t1 as the stop item ends the list after t1's value, giving [1, 0].
		FrameworkApp.command(-14, new Integer(96), items, t[1]);
		assertEquals("dispatch 96 [1, 0]", FrameworkApp.log.lastElement());
	}
}
