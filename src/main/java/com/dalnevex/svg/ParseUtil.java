package com.dalnevex.svg;

import com.dalnevex.tiny2d.CharString;
import com.dalnevex.tiny2d.IntKey;
import com.dalnevex.tiny2d.Matrix2D;
import com.dalnevex.tiny2d.ObjectList;
import com.dalnevex.tiny2d.Paint;
import com.dalnevex.tiny2d.Path;
import com.dalnevex.tiny2d.Point;

/**
 * Name tables of elements, attributes and attribute values (a name's index is its code), the
 * shared default values, and the helpers that tell animations which attributes they can change.
 */
final class ParseUtil {

	/** Element names; an unknown name gets code 35. */
	static final char[][] ELEMENT_TABLE = toChars(new String[] {
			"a", "animate", "animateColor", "animateMotion", "animateTransform", "circle", "defs", "desc", "ellipse", "font",
			"font-face", "font-face-name", "font-face-src", "foreignObject", "g", "glyph", "hkern", "image", "line",
			"linearGradient", "metadata", "missing-glyph", "mpath", "path", "polygon", "polyline", "radialGradient", "rect",
			"set", "stop", "svg", "switch", "text", "title", "use" });

	/** Attribute names; an unknown name gets code 127. Codes without a known name hold null. */
	static final char[][] ATTR_TABLE = toChars(new String[] {
			"accent-height", "accumulate", "additive", "alphabetic", "arabic-form", "ascent", "attributeName",
			"attributeType", "baseProfile", "bbox", null, "begin", "by", "calcMode", "cap-height", "color",
			"color-rendering", "contentScriptType", "cx", "cy", "d", "descent", "display", "dur", "end", "fill",
			"fill-opacity", "fill-rule", "font-family", "font-size", "font-stretch", "font-style", "font-variant",
			"font-weight", "from", "g1", "g2", "glyph-name", "gradientTransform", "gradientUnits", "hanging", "height",
			"horiz-adv-x", "horiz-origin-x", "id", "ideographic", "k", "keyPoints", "keySplines", "keyTimes", "lang",
			"mathematical", "max", "min", "name", "offset", "opacity", "origin", "overline-position",
			"overline-thickness", "panose-1", "path", "pathLength", "points", "preserveAspectRatio", "r", "repeatCount",
			"repeatDur", "requiredExtensions", "requiredFeatures", "restart", "rotate", "rx", "ry", "slope",
			"spreadMethod", "stemh", "stemv", "stop-color", "stop-opacity", "strikethrough-position",
			"strikethrough-thickness", "stroke", "stroke-dasharray", "stroke-dashoffset", "stroke-linecap",
			"stroke-linejoin", "stroke-miterlimit", "stroke-opacity", "stroke-width", "systemLanguage", "target",
			"text-anchor", "to", "transform", "type", "u1", "u2", "underline-position", "underline-thickness",
			"unicode", "unicode-range", "units-per-em", "values", "version", "viewBox", "visibility", "width",
			"widths", "x", "x-height", "x1", "x2", "xlink:actuate", "xlink:arcrole", "xlink:href", "xlink:role",
			"xlink:show", "xlink:title", "xlink:type", "xml:base", "xml:lang", "xml:space", "y", "y1", "y2",
			"zoomAndPan" });

	/** Attribute value keywords; also the transform type names of animateTransform. */
	static final char[][] VALUE_TABLE = toChars(new String[] {
			"100", "200", "300", "400", "500", "600", "700", "800", "900", "always", "auto", "auto-reverse", "bevel",
			"bold", "bolder", "butt", "CSS", "currentColor", "default", "disable", "discrete", "end", "evenodd",
			"freeze", "hidden", "indefinite", "inherit", "inline", "italic", "lighter", "linear", "magnify", "middle",
			"miter", "never", "none", "nonzero", "normal", "objectBoundingBox", "oblique", "paced", "pad", "preserve",
			"reflect", "remove", "repeat", "replace", "rotate", "round", "scale", "skewX", "skewY", "spline", "square",
			"start", "sum", "translate", "userSpaceOnUse", "visible", "whenNotActive", "xMidYMid", "XML" });

	/** Unset dash array marker, compared by identity. */
	static final int[] EMPTY_DASHES = new int[0];
	/** The root's dash array: no dashes, compared by identity. */
	static final int[] DEFAULT_DASH_ARRAY = new int[0];
	/** The root's font family. */
	static final CharString DEFAULT_FONT_FAMILY = new CharString("serif".toCharArray());

	/** Element kinds an animation may target: a, circle, defs, ellipse, g, image, line, the gradients, path,
	 * polygon, polyline, rect, stop, svg, switch, text, use. */
	private static final long ANIMATABLE = 1L << 0 | 1L << 5 | 1L << 6 | 1L << 8 | 1L << 14 | 1L << 17 | 1L << 18
			| 1L << 19 | 1L << 23 | 1L << 24 | 1L << 25 | 1L << 26 | 1L << 27 | 1L << 29 | 1L << 30 | 1L << 31 | 1L << 32
			| 1L << 34;

	private static char[][] toChars(String[] names) {
		char[][] table = new char[names.length][];
		for (int i = 0; i < names.length; i++) {
			// Null entries stay null so that every later name keeps its index as its code.
			table[i] = (names[i] != null) ? names[i].toCharArray() : null;
		}
		return table;
	}

	/** Returns the index of buf[start..end) in table, or table.length when it is not there. */
	static int lookup(char[][] table, char[] buf, int start, int end) {
		// Null entries never match; returning table.length gives unknown names the codes 35, 127
		// and 62.
		for (int i = 0; i < table.length; i++) {
			char[] name = table[i];
			if (name != null && CharString.compareChars(name, 0, name.length, buf, start, end - start) == 0) {
				return i;
			}
		}
		return table.length;
	}

	/**
	 * Java takes a long shift distance modulo 64, so without the range check kind 64 would read
	 * bit 0.
	 */
	static boolean isSupported(int kind) {
		return kind >= 0 && kind < 64 && (ANIMATABLE >> kind & 1) != 0;
	}

	/**
	 * Value type of an attribute an animation changes: 1 colour, 4 number, 6 path, 8 points, 11
	 * transform; 2 keyword, 3 text, 9 dash array and 14 viewBox only change in steps; 0 cannot be
	 * animated. Every animatable element takes the same attributes.
	 */
	static int lookupCode(int targetKind, int attr) {
		// By ATTR_TABLE, colour is color, fill, stop-color and stroke; path is d; transform is
		// gradientTransform and transform.
		switch (attr) {
			case 15: case 25: case 78: case 82:
				return 1;
			case 18: case 19: case 26: case 29: case 41: case 55: case 56: case 65: case 72: case 73: case 79: case 84:
			case 87: case 88: case 89: case 107: case 109: case 111: case 112: case 123: case 124: case 125:
				return 4;
			// These keyword attributes are display, fill-rule, gradientUnits, spreadMethod,
			// stroke-linecap, stroke-linejoin, text-anchor and visibility.
			case 22: case 27: case 39: case 75: case 85: case 86: case 92: case 106:
				return 2;
			case 28: case 115:
				return 3;
			case 20:
				return 6;
			case 63:
				return 8;
			case 83:
				return 9;
			case 38: case 94:
				return 11;
			case 105:
				return 14;
		}
		return 0;
	}

	/**
	 * Copies an element's current attribute value into the form an animation works with. Returns
	 * null when the element holds no value of that type.
	 */
	static Object convert(Object value, int valueType) {
		switch (valueType) {
			case 1:
				return (value instanceof Paint) ? Paint.copy((Paint) value) : null;
			// Number, path and transform values are built as new objects, and colour goes through
			// Paint.copy.
			case 4:
				return (value instanceof IntKey) ? new IntKey(((IntKey) value).value) : null;
			case 6:
				return (value instanceof Path) ? new Path((Path) value) : null;
			case 8:
				if (!(value instanceof ObjectList)) {
					return null;
				}
				ObjectList points = (ObjectList) value;
				// The list and each Point are new, so moving a point in the result leaves the
				// element's list as it was.
				ObjectList copy = new ObjectList(points.size);
				for (int i = 0; i < points.size; i++) {
					Point p = (Point) points.items[i];
					copy.add(new Point(p.x, p.y));
				}
				return copy;
			case 11:
				return (value instanceof Matrix2D) ? new Matrix2D((Matrix2D) value) : null;
			// Keyword, text, dash array and viewBox values are handed back as the same object, not
			// a copy.
			case 2: case 3: case 9: case 14:
				return value;
		}
		// Type 0 and any other unknown type give null.
		return null;
	}
}
