/*
 * Covers ItemList used as a row of cells, and ScrollText's line wrapping and its sizing with and
 * without scrolling. Pages are built by lambdas passed to FrameworkApp.start. The lambdas fill
 * final arrays so the test keeps references to the items it later checks for position, focus and
 * colour.
 */
package se.norlefen.aclient.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

import se.norlefen.aclient.ImageRegion;
import se.norlefen.aclient.MidpHost;
import se.norlefen.aclient.ScreenCanvas;
import se.norlefen.aclient.FrameworkApp;

public class ItemListTest {

	@After
	public void tearDown() {
		MidpHost.destroy();
	}

	@Test
	public void rowPaintsCellsSideBySideAndLeftRightSkipToChildrenWithHandlers() throws Exception {
		final Item[] cells = new Item[4];
		// Page 13 is the target of the fourth cell, which FIRE opens at the end.
		FrameworkApp.pages.put(new Integer(13), FrameworkApp.menu(1));
		FrameworkApp.start((page, req) -> {
			ItemList row = new ItemList(-1, -1);
			row.addItem(cells[0] = FrameworkApp.entry("a", 11));
			row.addItem(cells[1] = new IconItem(FrameworkApp.sprite("caf\u00e9"), 1, -1, -1, -1, (ImageRegion) null));
			row.addItem(cells[2] = new ColorItem(4, 0xFF00FF));
			row.addItem(cells[3] = FrameworkApp.entry("d", 13));
			page.elements.addElement(row);
		});
		assertSame(cells[0], FrameworkApp.focused());
		Image img = MidpHost.paint();
		// All cells share one width, each starting cw to the right of the one before; the third
		// cell, for example, begins at the first cell's x plus 2 * cw.
		int cw = cells[0].getWidth();
		for (int i = 1; i < 4; i++)
			assertEquals(cells[0].getX() + i * cw, cells[i].getX());
		// the icon's region centred at the top of its cell; the colour cell filled
		assertEquals(0xFFFF00, MidpHost.rgb(img, cells[1].getX() + cw / 2 + 1, cells[1].getY() + 1));
		// The left edge of the icon's cell stays 0x000000, because the region sits centred rather
		// than at the left.
		assertEquals(0x000000, MidpHost.rgb(img, cells[1].getX() + 1, cells[1].getY() + 1));
		assertEquals(0xFF00FF, MidpHost.rgb(img, cells[2].getX() + 1, cells[2].getY() + 3));
		// The colour cell starts lower than the text cell in the same row.
		assertTrue(cells[2].getY() > cells[0].getY());

		// RIGHT from the first cell passes over the icon and colour cells, which have no handler,
		// and lands on the fourth. Another RIGHT there keeps focus on the fourth, and LEFT goes
		// straight back to the first.
		MidpHost.key(MidpHost.RIGHT);
		assertSame(cells[3], FrameworkApp.focused());
		MidpHost.key(MidpHost.RIGHT);
		assertSame(cells[3], FrameworkApp.focused());
		MidpHost.key(MidpHost.LEFT);
		assertSame(cells[0], FrameworkApp.focused());
		MidpHost.key(MidpHost.RIGHT);
		// The highlight follows focus: the fourth cell now reads 0x00FF00 and the first 0x000000.
		img = MidpHost.paint();
		assertEquals(0x00FF00, MidpHost.rgb(img, cells[3].getX() + 1, cells[3].getY() + 1));
		assertEquals(0x000000, MidpHost.rgb(img, cells[0].getX() + 1, cells[0].getY() + 1));
		MidpHost.key(MidpHost.FIRE);
		FrameworkApp.waitPage(13);
	}

	@Test
	public void scrollTextKeepsAWordWiderThanTheLineWhole() throws Exception {
		FrameworkApp.start(FrameworkApp.menu(0));
		// A single word far wider than any line, used to force a break.
		String wide = "WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW";
		int h = ScreenCanvas.plainFont.getHeight();
		// a first word wider than the line, and one after a newline: each on its own line
		assertEquals(2 * h, new ScrollText(wide + " c", -1, 0, false, -1, -1, -1, -1).getHeight());
		assertEquals(3 * h, new ScrollText("a b\n" + wide + " c", -1, 0, false, -1, -1, -1, -1).getHeight());
	}

	@Test
	public void scrollTextWithoutTextTakesAWidth() throws Exception {
		FrameworkApp.start(FrameworkApp.menu(0));
		ScrollText t = new ScrollText();
		// Given a size but no text, the item measures zero lines.
		t.setSize(100, 50);
		assertEquals(0, t.getHeight());
	}

	@Test
	public void scrollableScrollTextKeepsTheHeightItIsGiven() throws Exception {
		final Item[] it = new Item[2];
		final StringBuffer s = new StringBuffer();
		// Forty lines, so the text overflows the box it is given and shows a scroll bar.
		for (int i = 0; i < 40; i++)
			s.append("line\n");
		FrameworkApp.start((page, req) -> {
			page.elements.addElement(it[0] = new ScrollText(s.toString(), -1, 0, true, 6, 4, 0x0000FF, 0xFF0000));
			page.elements.addElement(it[1] = FrameworkApp.entry("e", 2));
		});
		// on the page the entry comes right below the text's box, at the foot of the screen
		Image img = MidpHost.paint();
		assertEquals(img.getHeight(), it[1].getY() + it[1].getHeight());
		assertEquals(it[1].getY(), it[0].getY() + it[0].getHeight());
		// given a new width, the text keeps the height given: its track shows below the thumb, nothing below the box
		ScrollText t = new ScrollText(s.toString(), -1, 0, true, 6, 4, 0x0000FF, 0xFF0000);
		// The text is sized to 100 by 50 and painted into a 60-high image. The track colour
		// 0x0000FF reaches y 49 at the right edge, and y 50 stays white.
		t.setSize(100, 50);
		img = Image.createImage(100, 60);
		t.paint(img.getGraphics());
		assertEquals(0x0000FF, MidpHost.rgb(img, 99, 49));
		assertEquals(0xFFFFFF, MidpHost.rgb(img, 99, 50));
	}
}
