/*
 * Checks the SVG pipeline end to end: each test builds a document with svg(), renders it through
 * render() into a zeroed pixel array, then samples pixels with check() and coverage() or inspects
 * the parsed element tree. render() follows the viewer's own order of setup, parse, id
 * registration, layout, invalidate and flush, and leaves the parser's error count in the static
 * errors field for the test to read right after. Coordinates given to check are surface pixels, so
 * each test converts viewBox units through the scale and centring noted beside it.
 */
package com.dalnevex.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dalnevex.app.RunnerHandle;
import com.dalnevex.tiny2d.CharString;
import com.dalnevex.tiny2d.IntImage;
import com.dalnevex.tiny2d.Paint;
import com.dalnevex.tiny2d.Shader;
import com.dalnevex.tiny2d.ShapeRenderer;

import se.norlefen.aclient.MidpHost;
import se.norlefen.epicbrain.RendererSetup;

/**
 * SVG bytes rendered into an IntImage the way ZoomableSvgView does it. No licence key exists, so
 * every shape comes out in the grey of the licence check: the tests look at coverage and position.
 */
public class SvgRenderTest {

	/**
	 * Overwritten by each render call with the parse result; read it before the next render.
	 */
	static int errors;

	@BeforeClass
	public static void licence() {
		// Runs once before any test, so the engine is initialised before the first shape is drawn.
		ShapeRenderer.initSecureState(RendererSetup.engineData);
	}

	/** ZoomableSvgView.setSize and loadSvg. */
	static SvgViewer render(String svg, int w, int h) throws Exception {
		IntImage pixmap = new IntImage();
		pixmap.width = w;
		pixmap.height = h;
		// The array starts at 0, the same as clearColor, so any nonzero pixel means something was
		// drawn.
		pixmap.pixels = new int[w * h];
		SvgViewer viewer = new SvgViewer(pixmap);
		ShapeRenderer engine = viewer.getEngine();
		engine.getState().clearColor = 0;
		engine.getState().smooth = true;
		engine.setRunner(new RunnerHandle(engine));
		Document doc = viewer.createView();
		errors = new SvgParser(new ValueFactory(w, h)).parse(doc, new ByteArrayInputStream(svg.getBytes("UTF-8")));
		// The id table is emptied and filled again from the root; tests later look elements up in
		// it by id.
		doc.elements.clear();
		doc.registerIds(doc.root);
		viewer.setView(doc);
		viewer.layout();
		viewer.invalidate();
		// Flushes so all drawing is done before pixels are read.
		engine.flush();
		return viewer;
	}

	static int pixel(SvgViewer v, int x, int y) {
		IntImage image = v.getEngine().getConfig();
		// Row-major layout: pixel (x, y) sits at y * width + x.
		return image.pixels[y * image.width + x];
	}

	/** Pairs of surface coordinates that must be drawn on (covered) or left empty. */
	static void check(SvgViewer v, boolean covered, int... xy) {
		// Arguments are x,y pairs; an odd count runs past the array and throws.
		for (int i = 0; i < xy.length; i += 2) {
			assertEquals("pixel " + xy[i] + "," + xy[i + 1], covered, pixel(v, xy[i], xy[i + 1]) != 0);
		}
	}

	static int coverage(SvgViewer v) {
		int n = 0;
		int[] pixels = v.getEngine().getConfig().pixels;
		for (int i = 0; i < pixels.length; i++) {
			if (pixels[i] != 0) {
				n++;
			}
		}
		return n;
	}

	static String svg(String viewBox, String body) {
		return "<?xml version=\"1.0\"?>\n<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"" + viewBox + "\">" + body + "</svg>";
	}

	@Test
	public void basicShapesLandWhereTheirCoordinatesSayCentredInAWiderSurface() throws Exception {
		// 100x100 viewBox on 200x100: scale 1, centred, so x + 50
		SvgViewer v = render(svg("0 0 100 100", "<rect x='2' y='2' width='20' height='10'/>"
				+ "<rect x='25' y='2' width='20' height='20' rx='8' ry='8'/><circle cx='60' cy='12' r='10'/>"
				+ "<ellipse cx='85' cy='12' rx='12' ry='5'/>"
				+ "<line x1='2' y1='35' x2='22' y2='35' stroke='black' stroke-width='4'/>"
				+ "<polyline points='30,30 50,30 50,50' fill='none' stroke='black' stroke-width='2'/>"
				+ "<polygon points='60,30 90,30 60,55'/>"), 200, 100);
		assertEquals(0, errors);
		// viewBox x maps to x + 50: the first rect spans 52..72 by 2..12, so (62,7) is inside and
		// (62,16) below; the circle's centre lands on (110,12), and (135,19) lies past the
		// ellipse's ry of 5.
		check(v, true, 62, 7, 85, 12, 110, 12, 110, 4, 135, 12, 125, 12, 62, 34, 62, 36, 90, 30, 100, 40, 115, 35);
		check(v, false, 62, 16, 73, 7, 12, 7, 75, 2, 102, 4, 135, 19, 135, 5, 62, 40, 74, 35, 92, 38, 135, 50, 160, 50);
	}

	@Test
	public void pathCommandsAbsoluteAndRelativeScaledFromTheViewBox() throws Exception {
		// 100x50 viewBox on 200x100: scale 2
		SvgViewer v = render(svg("0 0 100 50", "<path d='M2 2 H22 V22 L2 22 Z'/><path d='m30 2 h20 v20 l-20 0 z'/>"
				+ "<path d='M60 2 C60 22 80 22 80 2 Z'/><path d='M2 35 c0 10 10 10 10 0 s10 -10 10 0 Z'/>"
				+ "<path d='M30 35 C30 45 40 45 40 35 S50 25 50 35 Z'/><path d='M60 35 Q65 45 70 35 T80 35 Z'/>"
				+ "<path d='m82 35 q4 10 8 0 t8 0 z'/>"), 200, 100);
		// At scale 2 the first square covers 4..44, so (24,24) is inside and (24,50) not. The
		// cubic from 60,2 to 80,2 bulges to y 17 at t = 0.5 (2/8 + 22*3/8 + 22*3/8 + 2/8), or 34
		// on the surface, so (140,28) is covered and (140,40) not.
		check(v, true, 24, 24, 80, 24, 140, 28, 14, 80, 34, 60, 70, 80, 90, 60, 130, 76, 150, 64, 172, 76, 188, 64);
		check(v, false, 24, 50, 80, 50, 140, 40, 14, 60, 34, 80, 70, 60, 90, 80, 130, 64, 150, 76, 172, 64, 188, 76);
	}

	@Test
	public void groupsTransformsInheritanceDisplaySwitchAndUse() throws Exception {
		SvgViewer v = render(svg("0 0 100 100",
				"<g transform='translate(50,0) scale(2)' fill='none' stroke='black' stroke-width='2'>"
				+ "<rect x='5' y='5' width='10' height='10'/></g>"
				+ "<rect display='none' x='5' y='5' width='10' height='10'/>"
				+ "<g visibility='hidden'><rect x='20' y='5' width='10' height='10'/>"
				+ "<rect visibility='visible' x='35' y='5' width='10' height='10'/></g>"
				+ "<switch><rect systemLanguage='fr' x='5' y='40' width='10' height='10'/>"
				+ "<rect systemLanguage='en' x='20' y='40' width='10' height='10'/></switch>"
				+ "<defs><rect id='r' x='80' y='60' width='10' height='10'/></defs>"
				+ "<use xlink:href='#r' x='-70' y='10'/>"
				+ "<switch><rect x='40' y='85' width='10' height='10'/><rect x='60' y='85' width='10' height='10'/></switch>"), 100, 100);
		// The scaled group rect runs 60..80 by 10..30 with only its outline drawn, so (60,20) is
		// covered and its centre (70,20) empty. The visible child of the hidden group covers
		// (40,10); the first switch draws the en child at (25,45) but not the fr one; the use
		// moves 80,60 to 10,70 giving (15,75); the last switch draws only its first child,
		// (45,90).
		check(v, true, 60, 20, 40, 10, 25, 45, 15, 75, 45, 90);
		check(v, false, 70, 20, 85, 20, 10, 10, 25, 10, 10, 45, 85, 65, 65, 90);
	}

	@Test(timeout = 10000)
	public void anSvgElementInsideAnotherElementAddsItsContentThere() throws Exception {
		SvgViewer v = render(svg("0 0 100 100", "<g><svg><rect x='0' y='0' width='10' height='10'/></svg>"
				+ "<rect x='20' y='0' width='10' height='10'/></g><rect x='40' y='0' width='10' height='10'/>"), 100, 100);
		assertEquals(0, errors);
		check(v, true, 5, 5, 25, 5, 45, 5);
		// The root holds only the group and the last rect: the inner svg's content went into the
		// group.
		assertEquals(2, v.view.root.children.size);
	}

	@Test
	public void linearAndRadialGradientsByUrl() throws Exception {
		SvgViewer v = render(svg("0 0 100 100", "<defs><linearGradient id='lg' spreadMethod='reflect'>"
				+ "<stop offset='0' stop-color='red'/><stop offset='1' stop-color='blue'/></linearGradient>"
				+ "<radialGradient id='rg'><stop offset='0%' stop-color='#fff'/><stop offset='50%' stop-color='#000'/>"
				+ "<stop offset='100%' stop-color='#0f0' stop-opacity='0.5'/></radialGradient></defs>"
				+ "<rect x='5' y='5' width='40' height='40' fill='url(#lg)'/><circle cx='70' cy='25' r='20' fill='url(#rg)'/>"
				+ "<line x1='5' y1='70' x2='95' y2='70' stroke='url(#rg)' stroke-width='4'/>"), 100, 100);
		// (47,25) lies just right of the 5..45 rect and (50,80) below the 4-wide line at y 70.
		check(v, true, 25, 25, 70, 25, 50, 70);
		check(v, false, 47, 25, 50, 80);
		Shader linear = ((SvgStyle) v.view.elements.get(new CharString("lg".toCharArray()))).paint.shader;
		Shader radial = ((SvgStyle) v.view.elements.get(new CharString("rg".toCharArray()))).paint.shader;
		// Type 1 is linear and 2 radial; tileMode 1 follows from spreadMethod reflect.
		assertEquals(1, linear.type);
		assertEquals(2, linear.stops.size);
		assertEquals(1, linear.tileMode);
		// x2 defaults to 100% and r to 50%, shown in these fixed-point units as 256 and 128.
		assertEquals(256, linear.x2);
		assertEquals(2, radial.type);
		assertEquals(3, radial.stops.size);
		assertEquals(128, radial.r);
		assertEquals(1, radial.objectBoundingBox);
	}

	@Test
	public void strokeWidthCapsJoinsAndDashes() throws Exception {
		SvgViewer v = render(svg("0 0 100 100", "<g stroke='black' fill='none'>"
				+ "<line x1='10' y1='8' x2='40' y2='8' stroke-width='10'/><line x1='10' y1='20' x2='40' y2='20' stroke-width='2'/>"
				+ "<line x1='10' y1='32' x2='90' y2='32' stroke-width='4' stroke-dasharray='10,10'/>"
				+ "<g stroke-width='10'><line x1='10' y1='50' x2='30' y2='50'/>"
				+ "<line x1='40' y1='50' x2='60' y2='50' stroke-linecap='square'/>"
				+ "<line x1='70' y1='50' x2='90' y2='50' stroke-linecap='round'/>"
				+ "<polyline points='10,80 30,80 30,95'/><polyline points='50,80 70,80 70,95' stroke-linejoin='bevel'/></g>"
				+ "<defs><line id='l' x1='85' y1='65' x2='85' y2='95'/></defs>"
				+ "<g stroke-width='4' stroke-dasharray='5,5'><use xlink:href='#l'/></g></g>"),
				100, 100);
		// Width 10 at y 8 covers 3..13, so (25,11) is hit but (25,23) misses the width-2 line.
		// Dashes 10,10 from x 10 draw 10..20 and 30..40, leaving (25,32) empty. The butt line ends
		// at 30, the square cap reaches 65 (covering the corner (64,45)) and the round cap reaches
		// 95 but not the corner (94,45). The miter corner reaches (35,75) while the bevel cuts off
		// (73,76); the inherited 5,5 dash on the used line draws 65..70 and 75..80.
		check(v, true, 25, 11, 25, 20, 15, 32, 35, 32, 62, 50, 64, 45, 92, 50, 33, 76, 85, 67, 85, 77);
		check(v, false, 25, 23, 25, 32, 32, 50, 94, 45, 73, 76, 85, 72, 85, 82);
	}

	@Test
	public void opacities() throws Exception {
		SvgViewer v = render(svg("0 0 100 100", "<rect x='0' y='0' width='20' height='20' fill-opacity='0'/>"
				+ "<rect x='30' y='0' width='20' height='20' opacity='0'/>"
				+ "<g opacity='0'><rect x='60' y='0' width='20' height='20'/></g>"
				+ "<rect x='0' y='40' width='20' height='20' fill='none' stroke='black' stroke-width='4' stroke-opacity='0'/>"
				+ "<rect x='30' y='40' width='20' height='20' fill-opacity='0.5'/>"), 100, 100);
		check(v, false, 10, 10, 40, 10, 70, 10, 0, 50);
		// The unsigned shift takes the alpha byte without sign; half fill-opacity gives about 128.
		int alpha = pixel(v, 40, 50) >>> 24;
		assertTrue(alpha > 100 && alpha < 160);
	}

	@Test
	public void textInAnSvgFontOfTheSameDocument() throws Exception {
		SvgViewer v = render(svg("0 0 100 100", "<defs><font horiz-adv-x='1000'><font-face font-family='Box' units-per-em='1000'/>"
				+ "<missing-glyph d='M0 0 L500 0 L500 100 L0 100 Z'/>"
				+ "<glyph unicode='A' d='M0 0 L1000 0 L1000 1000 L0 1000 Z'/></font><linearGradient id='g'/></defs>"
				+ "<text x='10' y='50' font-family='Box' font-size='20'>A A</text>"), 100, 100);
		// the font is registered though an element follows it; glyph boxes 20px high standing on
		// y = 50, the space falls back to the missing glyph
		check(v, true, 20, 40, 20, 32, 60, 40, 32, 49);
		// Each glyph is 20 px: A covers 10..30 by 30..50, the space's missing glyph covers 30..40
		// by 48..50, and the second A 50..70, so (40,40) falls in the gap and (75,40) past the
		// end.
		check(v, false, 20, 55, 20, 27, 40, 40, 75, 40);
	}

	@Test
	public void textWhitespacePreservedWithCrLfAndCollapsedInACopy() throws Exception {
		String font = "<defs><font horiz-adv-x='1000'><font-face font-family='Box' units-per-em='1000'/>"
				+ "<missing-glyph d='M0 0 L500 0 L500 100 L0 100 Z'/><glyph unicode='A' d='M0 0 L1000 0 L1000 1000 L0 1000 Z'/></font>";
		// A, space, A: 60 px from x = 10, nothing after them
		SvgViewer v = render(svg("0 0 100 100", font + "</defs>"
				+ "<text x='10' y='50' font-family='Box' font-size='20' xml:space='preserve'>A\r\nA</text>"), 100, 100);
		check(v, true, 20, 40, 60, 40, 32, 49);
		// If CR and LF each became a space, the second A would start at 70 and cover (75,49).
		check(v, false, 75, 49);
		// the copy made for the use trims the leading spaces as the text itself does
		v = render(svg("0 0 100 100", font + "<text id='t' x='10' y='50' font-family='Box' font-size='20'>  A</text></defs>"
				+ "<use xlink:href='#t'/>"), 100, 100);
		check(v, true, 20, 40);
		check(v, false, 60, 40);
	}

	/**
	 * An empty MIDlet whose only use is giving MidpHost something to start.
	 */
	public static final class Host extends MIDlet {
		protected void startApp() {
		}

		protected void pauseApp() {
		}

		protected void destroyApp(boolean unconditional) {
		}
	}

	@Test
	public void imageFromADataUri() throws Exception {
		// The host runs for this test only and is destroyed in finally, even when an assertion
		// fails.
		MidpHost.start(Host.class);
		try {
			java.awt.image.BufferedImage png = new java.awt.image.BufferedImage(4, 2, java.awt.image.BufferedImage.TYPE_INT_RGB);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			javax.imageio.ImageIO.write(png, "png", out);
			// PNG bytes written by ImageIO and Base64-encoded with the JDK encoder for the data
			// URI.
			String data = java.util.Base64.getEncoder().encodeToString(out.toByteArray());
			// 4x2 bitmap fitted into 40x40 at (10, 10): scale 10, 40x20
			SvgViewer v = render(svg("0 0 100 100", "<image x='10' y='10' width='40' height='40' xlink:href='data:image/png;base64,"
					+ data + "'/><image x='60' y='10' width='40' height='40' xlink:href='data:image/png;base64,AAAA'/>"), 100, 100);
			check(v, true, 12, 12, 48, 28);
			// The picture covers 10..50 by 10..30, so (30,32) stays empty, and the second image's
			// data is not a valid PNG, so (70,20) stays empty.
			check(v, false, 30, 32, 70, 20);
		} finally {
			MidpHost.destroy();
		}
	}

	@Test
	public void animationElementsParseAndBuildTheirValues() throws Exception {
		SvgViewer v = render(svg("0 0 100 100", "<g id='g'><rect id='r' x='0' y='0' width='20' height='20'>"
				+ "<animate attributeName='x' from='0' to='10' dur='2s' begin='1s' fill='freeze'/>"
				+ "<animate attributeName='width' by='5' dur='1s'/>"
				+ "<set attributeName='visibility' to='hidden' begin='r.click'/>"
				+ "<animateColor attributeName='fill' values='red;#00f;rgb(0,255,0)' keyTimes='0;0.5;1' dur='1s'/>"
				+ "<animateTransform attributeName='transform' type='rotate' from='0' to='90' dur='1s' repeatCount='indefinite'/>"
				+ "<animateMotion path='M0 0 L10 10 L20 0' dur='1s' rotate='auto'/>"
				+ "<animateMotion from='0,0' to='10,10' dur='1s' calcMode='paced'/></rect></g>"), 100, 100);
		assertEquals(0, errors);
		check(v, true, 10, 10);
		ElementNode rect = (ElementNode) v.view.elements.get(new CharString("r".toCharArray()));
		assertEquals(7, rect.children.size);
		for (int i = 0; i < rect.children.size; i++) {
			PaintServer animation = (PaintServer) rect.children.items[i];
			// buildPath returns 0 on success and 2 on failure, as the second document shows.
			assertEquals("animation " + i, 0, animation.buildPath());
			assertTrue(animation.keyValues.size >= 2);
			assertEquals(animation.keyValues.size, animation.keyTimes.size);
		}
		// begin='1s' is stored as 1000 milliseconds.
		assertEquals(1000, ((PaintServer) rect.children.items[0]).begin.offset);
		// The animateColor's values list has three entries.
		assertEquals(3, ((PaintServer) rect.children.items[3]).keyValues.size);
		// a from value alone fails; a by colour alone runs from zero to the by colour
		v = render(svg("0 0 100 100", "<rect id='r' x='0' y='0' width='20' height='20'>"
				+ "<animate attributeName='x' from='5' dur='1s'/><animateColor attributeName='fill' by='#0000ff' dur='1s'/></rect>"), 100, 100);
		rect = (ElementNode) v.view.elements.get(new CharString("r".toCharArray()));
		assertEquals(2, ((PaintServer) rect.children.items[0]).buildPath());
		PaintServer by = (PaintServer) rect.children.items[1];
		assertEquals(0, by.buildPath());
		assertEquals(0, ((Paint) by.keyValues.items[0]).argb);
		assertEquals(0xFF0000FF, ((Paint) by.keyValues.items[1]).argb);
	}

	@Test
	public void zoomChangesTheFrameAboutItsCentreAndRerenders() throws Exception {
		SvgViewer v = render(svg("0 0 100 100", "<rect x='40' y='40' width='20' height='20'/>"), 100, 100);
		int before = coverage(v);
		// With int arguments this uses the double overload with delta 40: a 20x20 rect is 400
		// pixels, give or take its antialiased edges.
		assertEquals(400, before, 40);
		Rect frame = v.frame;
		// ZoomableSvgView.zoom(true): 4/5 of the frame about its centre
		int cx = frame.x + frame.width / 2, cy = frame.y + frame.height / 2;
		// A 4/5 frame shows the content at 5/4: the rect becomes 25 px wide, 625 pixels, spanning
		// 37.5..62.5, so (38,38) is covered.
		frame.width = frame.width * 8 / 10;
		frame.height = frame.height * 8 / 10;
		frame.x = cx - frame.width / 2;
		frame.y = cy - frame.height / 2;
		v.layout();
		v.invalidate();
		v.getEngine().flush();
		assertEquals(625, coverage(v), 60);
		check(v, true, 50, 50, 38, 38);
		// 0.8 × 1.25 × 1.25 leaves the frame at 1.25 of the start, so the rect shrinks to 16 px
		// (256 pixels) spanning 42..58, leaving (41,41) empty.
		frame.width = frame.width * 10 / 8 * 10 / 8;
		frame.height = frame.height * 10 / 8 * 10 / 8;
		frame.x = cx - frame.width / 2;
		frame.y = cy - frame.height / 2;
		v.layout();
		v.invalidate();
		assertEquals(256, coverage(v), 40);
		check(v, false, 41, 41);
	}

	@Test
	public void brokenInputDoesNotThrowOutOfTheParser() throws Exception {
		// The unclosed tag raises errors, yet the rect before it is still drawn.
		SvgViewer v = render(svg("0 0 100 100", "<rect x='0' y='0' width='10' height='10'/><rect x='20' y='0' width='10' height='10' </svg"), 100, 100);
		assertNotEquals(0, errors);
		check(v, true, 5, 5);
		v = render(svg("0 0 100 100", "<foo><rect x='0' y='0' width='10' height='10'/></foo>"
				+ "<use xlink:href='#nowhere'/><rect x='20' y='0' width='10' height='10' fill='url(#nowhere)'/>"
				+ "<path d='M0 50 A 10 10 0 0 1 20 50'/>"), 100, 100);
		// Content of the unknown element is not drawn, while the rect with an unresolved fill url
		// is still drawn at (25,5).
		check(v, false, 5, 5);
		check(v, true, 25, 5);
		// A truncated document also ends with a nonzero error count instead of an exception.
		render("<svg><rect/></sv", 10, 10);
		assertNotEquals(0, errors);
	}
}
