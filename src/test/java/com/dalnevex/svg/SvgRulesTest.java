/*
 * Checks how SVG text becomes values and codes: name tables map names to numeric codes,
 * ValueFactory turns attribute text into typed values, path data becomes absolute commands, the
 * root's viewBox decides where content lands on a rendered surface, and ids resolve to elements.
 * Most cases go through a few helpers that build each value from a string in one call. The last
 * two tests render or parse whole documents through SvgRenderTest, SvgViewer and SvgParser.
 */
package com.dalnevex.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;

import org.junit.Test;

import com.dalnevex.tiny2d.CharString;
import com.dalnevex.tiny2d.IntKey;
import com.dalnevex.tiny2d.Matrix2D;
import com.dalnevex.tiny2d.ObjectList;
import com.dalnevex.tiny2d.Paint;
import com.dalnevex.tiny2d.Path;
import com.dalnevex.tiny2d.Point;

/** The rules the rendering rests on: name tables, attribute values, path commands, viewBox fitting, ids. */
public class SvgRulesTest {

	static Object value(int kind, int attr, String text) {
		// The text is padded with a space on each side, so every parse must skip blanks at both
		// ends and still read the whole range.
		char[] chars = (" " + text + " ").toCharArray();
		// The factory is sized 200 by 100, and percentages below are taken against these two
		// sizes.
		return new ValueFactory(200, 100).createValue(kind, attr, chars, 0, chars.length);
	}

	/**
	 * For values that come back as an IntKey; the cast fails on any other type.
	 */
	static int number(int kind, int attr, String text) {
		return ((IntKey) value(kind, attr, text)).value;
	}

	static int code(char[][] table, String name) {
		return ParseUtil.lookup(table, name.toCharArray(), 0, name.length());
	}

	@Test
	public void namesLookUpToTheirCodes() {
		assertEquals(19, code(ParseUtil.ELEMENT_TABLE, "linearGradient"));
		assertEquals(34, code(ParseUtil.ELEMENT_TABLE, "use"));
		assertEquals(35, code(ParseUtil.ELEMENT_TABLE, "blink"));
		assertEquals(89, code(ParseUtil.ATTR_TABLE, "stroke-width"));
		assertEquals(115, code(ParseUtil.ATTR_TABLE, "xlink:href"));
		// An unknown name gives 127 here.
		assertEquals(127, code(ParseUtil.ATTR_TABLE, "bogus"));
		assertEquals(56, code(ParseUtil.VALUE_TABLE, "translate"));
	}

	@Test
	public void attributeValuesByType() {
		// lengths 24.8, percentages of the document size, the root's size in pixels, gradient units of 256
		assertEquals(2560, number(27, 109, "10"));
		// In 24.8 fixed point, 10 is 10 << 8 = 2560 and 10.5 is 2560 + 128 = 2688; the px unit
		// adds no scaling.
		assertEquals(2688, number(27, 107, "10.5px"));
		// 25% of the factory's 200 is 50, and against its 100 it is 25.
		assertEquals(50 << 8, number(27, 107, "25%"));
		assertEquals(25 << 8, number(27, 41, "25%"));
		assertEquals(50, number(30, 107, "50"));
		// 50% of a gradient unit of 256 is 128.
		assertEquals(128, number(19, 112, "50%"));
		// opacities 0..255, stop offsets 0..256, keywords as codes, unicode as its char
		assertEquals(127, number(27, 26, "0.5"));
		assertEquals(255, number(27, 56, "2"));
		assertEquals(0, number(27, 88, "-1"));
		assertEquals(128, number(29, 55, "50%"));
		assertEquals(35, number(27, 22, "none"));
		assertEquals(48, number(27, 85, "round"));
		assertEquals(22, number(27, 27, "evenodd"));
		assertEquals(65, number(15, 100, "A"));
		// paints
		assertEquals(0xFFFF0000, ((Paint) value(27, 25, "#f00")).argb);
		assertEquals(0xFF00FF00, ((Paint) value(27, 82, "#00ff00")).argb);
		assertEquals(0xFF0000FF, ((Paint) value(27, 25, "rgb(0, 0, 255)")).argb);
		assertEquals(0xFF808000, ((Paint) value(27, 25, "olive")).argb);
		assertSame(Paint.NONE, value(27, 25, "none"));
		assertSame(Paint.CURRENT_COLOR, value(27, 82, "currentColor"));
		assertSame(Paint.INHERIT, value(27, 25, "inherit"));
		Paint url = (Paint) value(27, 25, "url(#grad)");
		assertEquals(5, url.shader.type);
		assertEquals(new CharString("grad".toCharArray()), url.shader.refId);
		// transform: scale first, then translate
		Point p = new Point();
		((Matrix2D) value(27, 94, "translate(10,20) scale(2)")).transformPointTo(new Point(256, 256), p);
		// The point (256, 256) is (1, 1); scaling by 2 gives (2, 2) and translating gives (12,
		// 22), so x and y are read back in whole units.
		assertEquals(12, p.x);
		assertEquals(22, p.y);
		Rect viewBox = (Rect) value(30, 105, "0 0 800 600");
		assertEquals(800 << 8, viewBox.width);
		assertEquals(600 << 8, viewBox.height);
		assertEquals(2, ((ObjectList) value(24, 63, "1,2 3,4")).size);
		int[] dashes = (int[]) value(27, 83, "4,2");
		// 4 and 2 become 4 << 8 and 2 << 8.
		assertEquals(1024, dashes[0]);
		assertEquals(512, dashes[1]);
		assertEquals(new CharString("Box".toCharArray()), value(10, 28, "Box"));
	}

	@Test
	public void animationValues() {
		SmilTime t = (SmilTime) value(1, 23, "2s");
		assertEquals(1, t.type);
		assertEquals(2000, t.offset);
		assertEquals(500, ((SmilTime) value(1, 11, "500ms")).offset);
		// 1.5 minutes is 1.5 * 60000 = 90000 ms.
		assertEquals(90000, ((SmilTime) value(1, 11, "1.5min")).offset);
		assertEquals(0, ((SmilTime) value(28, 24, "indefinite")).type);
		// The event name keeps its dot, and the part after '+' becomes the offset in ms.
		t = (SmilTime) value(28, 11, "r.click+1s");
		assertEquals(2, t.type);
		assertEquals(new CharString("r.click".toCharArray()), t.eventName);
		assertEquals(1000, t.offset);
		assertEquals(109, number(1, 6, "x"));
		assertEquals(23, number(1, 25, "freeze"));
		assertEquals(47, number(4, 95, "rotate"));
		assertEquals(-32000, number(1, 66, "indefinite"));
		ObjectList keyTimes = (ObjectList) value(1, 49, "0; 0.5; 1");
		assertEquals(3, keyTimes.size);
		// 0.5 on a 256 scale is 128.
		assertEquals(128, ((IntKey) keyTimes.items[1]).value);
		ObjectList values = (ObjectList) value(2, 103, "red;blue");
		assertEquals(new CharString("blue".toCharArray()), values.items[1]);
		assertEquals(2, ((ObjectList) value(1, 48, "0 0 1 1;0.5 0 0.5 1")).size);
	}

	static String points(String d) {
		Path path = (Path) value(23, 20, d);
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < path.size(); i++) {
			// Each command is written as command:x,y, with coordinates shifted from 24.8 down to
			// whole units.
			s.append(path.getCommand(i)).append(':').append(path.getX(i) >> 8).append(',').append(path.getY(i) >> 8).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void pathCommandsAbsoluteRelativeAndReflected() {
		// 1 move, 2 line, 3 quadratic points, 4 cubic points, 5 close; relative commands from the current point
		assertEquals("1:10,20 2:15,20 2:15,25 2:10,25 5:0,0 1:12,22 2:20,20", points("M10 20 h5 v5 l-5 0 z m2 2 L20 20"));
		// s reflects the last control point (4, 5) about the end point (6, 7) to get (8, 9); t
		// reflects (9, 10) about (10, 9) to get (11, 8).
		assertEquals("1:1,1 4:2,3 4:4,5 4:6,7 4:8,9 4:7,8 4:8,9 3:9,10 3:10,9 3:11,8 3:12,9",
				points("m1 1 c1 2 3 4 5 6 s1 1 2 2 q1 1 2 0 t2 0"));
		assertEquals("1:0,0 4:0,10 4:10,10 4:10,0 4:10,-10 4:20,-10 4:20,0 3:25,10 3:30,0 3:35,-10 3:40,0",
				points("M0 0 C0 10 10 10 10 0 S20 -10 20 0 Q25 10 30 0 T40 0"));
		// extra pairs after a move are lines; glyph outlines stay in whole font units
		assertEquals("1:1,1 2:2,2 1:3,2 2:4,3", points("M1 1 2 2 m1 0 1 1"));
		// The outline keeps 1000 as it is, not 1000 << 8.
		assertEquals(1000, ((Path) value(15, 20, "M0 0 L1000 0")).getX(1));
		// an exponent may carry a sign
		assertEquals("1:10,0 2:15,2", points("M1e+1 0 L1.5E+1 25e-1"));
	}

	@Test
	public void viewBoxFitsTheSurfaceKeepingItsAspectRatioUnlessNone() throws Exception {
		String rect = "<rect x='0' y='0' width='100' height='100'/>";
		// The scale is min(100/50, 100/100) = 1, so the 50-wide viewBox is centred at x 25..75;
		// each pair of checks probes just inside and just outside that band.
		SvgViewer v = SvgRenderTest.render("<svg viewBox='0 0 50 100'>" + rect + "</svg>", 100, 100);
		SvgRenderTest.check(v, true, 26, 50, 73, 50);
		SvgRenderTest.check(v, false, 23, 50, 76, 50);
		v = SvgRenderTest.render("<svg viewBox='0 0 100 50'>" + rect + "</svg>", 100, 100);
		SvgRenderTest.check(v, true, 50, 26, 50, 73);
		SvgRenderTest.check(v, false, 50, 23, 50, 76);
		v = SvgRenderTest.render("<svg viewBox='0 0 50 100' preserveAspectRatio='none'>" + rect + "</svg>", 100, 100);
		// With 'none' the x scale is 2 and the y scale is 1, so the rect covers the whole width.
		SvgRenderTest.check(v, true, 1, 50, 98, 50);
		// without a viewBox, width and height in pixels are the user space
		v = SvgRenderTest.render("<svg width='200' height='100'><rect x='0' y='0' width='100' height='50'/></svg>", 100, 100);
		// A 100 by 50 rect in 200 by 100 pixel user space covers the surface's top half only.
		SvgRenderTest.check(v, true, 48, 48);
		SvgRenderTest.check(v, false, 48, 76);
	}

	@Test
	public void idsResolveOnlyAfterRegistration() throws Exception {
		SvgViewer viewer = SvgRenderTest.render("<svg/>", 10, 10);
		Document doc = viewer.createView();
		String svg = "<svg><g id='a'><rect id='b'/><g><circle id='c'/></g></g><defs><linearGradient id='d'/></defs></svg>";
		new SvgParser(new ValueFactory(10, 10)).parse(doc, new ByteArrayInputStream(svg.getBytes()));
		CharString c = new CharString("c".toCharArray());
		// Before registerIds, lookup finds no id.
		assertNull(ElementNode.lookup(doc, c));
		doc.registerIds(doc.root);
		// An id nested two groups deep resolves once the tree is registered.
		assertEquals(5, ElementNode.lookup(doc, c).kind);
		assertEquals(14, ElementNode.lookup(doc, new CharString("a".toCharArray())).kind);
		assertEquals(19, ElementNode.lookup(doc, new CharString("d".toCharArray())).kind);
		assertNull(ElementNode.lookup(doc, new CharString("zz".toCharArray())));
		assertNull(ElementNode.lookup(null, c));
	}
}
