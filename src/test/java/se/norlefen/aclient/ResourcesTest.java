/*
 * Checks BitmapFont drawing and metrics and sprite-sheet regions against the bundled resources.
 * One MIDlet serves every test in the class; it is started once before them and destroyed once
 * after.
 */
package se.norlefen.aclient;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ResourcesTest {

	@BeforeClass
	public static void device() throws Exception {
		// Image.createImage(name) finds resources through the running MIDlet
		FrameworkApp.start(FrameworkApp.menu(0));
	}

	@AfterClass
	public static void end() {
		MidpHost.destroy();
	}

	/**
	 * Fills the canvas opaque white, so any pixel a glyph or region draws reads as something other
	 * than 0xFFFFFF.
	 */
	private static Image white(int w, int h) {
		Image img = Image.createImage(w, h);
		Graphics g = img.getGraphics();
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, w, h);
		return img;
	}

	@Test
	public void fontDrawsGlyphsOfItsRowAndMeasuresThem() {
		BitmapFont font = FrameworkApp.font();
		assertEquals(5, font.getLineHeight());
		Image img = white(20, 12);
		// The last argument picks the font row: row 2 paints 0x0000FF here, and row 1 paints
		// 0xFF0000 below. In "A B", A covers x 0 to 2, the gap is x 3 and the space is x 4 to 5.
		// After a second gap at x 6, B covers x 7 to 9, so x 10 stays white.
		font.drawString(img.getGraphics(), "A B", 0, 0, 2);
		assertEquals(0x0000FF, MidpHost.rgb(img, 0, 0));
		assertEquals(0x0000FF, MidpHost.rgb(img, 2, 4));
		assertEquals(0xFFFFFF, MidpHost.rgb(img, 3, 0));
		assertEquals(0xFFFFFF, MidpHost.rgb(img, 5, 0));
		assertEquals(0x0000FF, MidpHost.rgb(img, 7, 0));
		assertEquals(0x0000FF, MidpHost.rgb(img, 9, 4));
		assertEquals(0xFFFFFF, MidpHost.rgb(img, 10, 0));
		assertEquals(0xFFFFFF, MidpHost.rgb(img, 0, 5));
		font.drawString(img.getGraphics(), "A", 0, 6, 1);
		assertEquals(0xFF0000, MidpHost.rgb(img, 1, 8));
		// The width adds A 3, gap 1, space 2, gap 1 and B 3, giving 10, with no spacing after the
		// last character.
		assertEquals(3 + 1 + 2 + 1 + 3, font.getStringWidth("A B"));
	}

	@Test
	public void fontMetricsRules() {
		BitmapFont font = FrameworkApp.font();
		// spacing only between characters; characters outside 32..127 take the space glyph
		assertEquals(-1, font.getStringWidth(""));
		// Both characters fall back to the 2-wide space glyph, with one pixel between them, giving
		// 5.
		assertEquals(2 + 1 + 2, font.getStringWidth("\u00e9\n"));
		// "AB" is 7 wide: left (x + padding), centre, right in a box of 40
		assertEquals(12, font.alignedX("AB", 10, 2, 40, 0));
		// The centred case works out to 10 + 2 + 33 / 2 = 28, and the right-aligned case to 10 +
		// 40 - 2 - 7 = 41.
		assertEquals(10 + 2 + (40 - 7) / 2, font.alignedX("AB", 10, 2, 40, 1));
		assertEquals(10 + 40 - 2 - 7, font.alignedX("AB", 10, 2, 40, 2));
	}

	@Test
	public void sheetRegistersRegionsByLatin1NameAndDrawsThem() {
		ImageRegion a = FrameworkApp.sprite("a");
		// The region is looked up by a name containing a Latin-1 é.
		ImageRegion c = ResourceLoader.getInstance().getSprite("caf\u00e9");
		assertEquals("0 0 4 4", a.x + " " + a.y + " " + a.width + " " + a.height);
		assertEquals("4 1 4 3", c.x + " " + c.y + " " + c.width + " " + c.height);
		Image img = white(10, 10);
		// The 4x3 region drawn at (2, 2) covers x 2 to 5 and y 2 to 4. Its last pixel is (5, 4),
		// while (6, 2) and (2, 5) stay white.
		c.draw(img.getGraphics(), 2, 2);
		assertEquals(0xFFFF00, MidpHost.rgb(img, 2, 2));
		assertEquals(0xFFFF00, MidpHost.rgb(img, 5, 4));
		assertEquals(0xFFFFFF, MidpHost.rgb(img, 6, 2));
		assertEquals(0xFFFFFF, MidpHost.rgb(img, 2, 5));
	}
}
