package com.dalnevex.svg;

import com.dalnevex.tiny2d.CharString;
import com.dalnevex.tiny2d.IntKey;
import com.dalnevex.tiny2d.IntRect;
import com.dalnevex.tiny2d.ObjectList;
import com.dalnevex.tiny2d.Paint;
import com.dalnevex.tiny2d.Shader;
import com.dalnevex.tiny2d.ShapeRenderer;
import com.dalnevex.util.SvgPathParser;

/**
 * Turns attribute text into the value object the element's setAttribute takes for that attribute
 * code: lengths 24.8 (the root's x, y, width and height in whole pixels), opacities 0..255, keywords
 * as their ParseUtil.VALUE_TABLE code, paints, paths, transforms, points, viewBox, dash arrays, SMIL
 * times and lists. Anything else stays text.
 */
public final class ValueFactory {

	public SvgPathParser parser = new SvgPathParser();
	/** Size of the document in pixels; percentages of lengths refer to it. */
	private int width, height;

	private static final char[][] COLOR_NAMES = { "black".toCharArray(), "silver".toCharArray(), "gray".toCharArray(),
			"white".toCharArray(), "maroon".toCharArray(), "red".toCharArray(), "purple".toCharArray(),
			"fuchsia".toCharArray(), "green".toCharArray(), "lime".toCharArray(), "olive".toCharArray(),
			"yellow".toCharArray(), "navy".toCharArray(), "blue".toCharArray(), "teal".toCharArray(), "aqua".toCharArray() };
	private static final int[] COLOR_VALUES = { 0x000000, 0xC0C0C0, 0x808080, 0xFFFFFF, 0x800000, 0xFF0000, 0x800080,
			0xFF00FF, 0x008000, 0x00FF00, 0x808000, 0xFFFF00, 0x000080, 0x0000FF, 0x008080, 0x00FFFF };
	private static final CharString URL = new CharString("url(#".toCharArray());
	private static final CharString RGB = new CharString("rgb(".toCharArray());

	public ValueFactory(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** The value of attribute attr (ParseUtil.ATTR_TABLE code) of an element of the given kind. */
	public Object createValue(int kind, int attr, char[] buf, int off, int len) {
		// Characters up to ' ' are trimmed from both ends; an all-blank value leaves len at 0.
		while (len > 0 && buf[off] <= ' ') {
			off++;
			len--;
		}
		while (len > 0 && buf[off + len - 1] <= ' ') {
			len--;
		}
		CharString text = new CharString(buf, off, len);
		char[] s = text.chars;
		// Animation elements (kinds 1 to 4 and set) read their timing attributes here; all other
		// attributes fall to the general switch.
		if (kind >= 1 && kind <= 4 || kind == 28) {
			switch (attr) {
				case 6:
					return new IntKey(ParseUtil.lookup(ParseUtil.ATTR_TABLE, s, 0, len));
				case 11: case 23: case 24: case 52: case 53: case 67:
					return parseTime(s, len);
				case 1: case 2: case 13: case 25: case 70: case 95:
					return new IntKey(ParseUtil.lookup(ParseUtil.VALUE_TABLE, s, 0, len));
				case 66: case 71:
					int code = ParseUtil.lookup(ParseUtil.VALUE_TABLE, s, 0, len);
					// "indefinite" becomes -32000, auto and auto-reverse keep their codes 10 and
					// 11, and a number is 24.8, so "3" gives 768.
					if (code == 25) {
						return new IntKey(-32000);
					}
					return new IntKey((code == 10 || code == 11) ? code : parseLength(s, len, 256));
				case 103:
				case 48:
					ObjectList list = new ObjectList(4);
					DelimitedTokenizer tokens = new DelimitedTokenizer(text, new CharString(";".toCharArray()), false);
					while (tokens.hasMoreTokens()) {
						CharString item = tokens.nextToken();
						// Items are split at ';'; keySplines items are parsed, and values items
						// stay text.
						list.add((attr == 48) ? (Object) parser.parseKeySpline(item.chars, item.length) : item);
					}
					return list;
				case 47: case 49:
					return parser.parseSemicolonValues(s, len);
				case 61:
					return parser.parsePath(s, len, false);
				case 12: case 34: case 93: case 115:
					return text;
			}
		}
		switch (attr) {
			case 15: case 25: case 78: case 82:
				return parsePaint(text);
			case 18: case 19: case 29: case 41: case 65: case 72: case 73: case 84: case 87: case 89: case 107: case 109:
			case 111: case 112: case 123: case 124: case 125:
				// Percentages are taken of 256 for gradients, of the height for cy, height, ry, y,
				// y1 and y2, and of the width otherwise: x="50%" at width 240 gives 12800 * 61440
				// / 25600 = 30720, which is 120 px.
				int v = parseLength(s, len, (kind == 19 || kind == 26) ? 256 : (attr == 19 || attr == 41 || attr == 73
						|| attr == 123 || attr == 124 || attr == 125) ? height << 8 : width << 8);
				// The root svg element (kind 30) keeps whole pixels.
				return new IntKey((kind == 30) ? v >> 8 : v);
			case 26: case 56: case 79: case 88:
				// A 24.8 opacity is scaled to 0..255 and clamped, so "0.5" gives 128 * 255 >> 8 =
				// 127.
				return new IntKey(ShapeRenderer.maxInt(0, ShapeRenderer.minInt(255, parseLength(s, len, 256) * 255 >> 8)));
			case 55:
				// An offset of 256 is the gradient's end; "50%" and "0.5" both give 128.
				return new IntKey(ShapeRenderer.maxInt(0, ShapeRenderer.minInt(256, parseLength(s, len, 256))));
			case 22: case 27: case 39: case 64: case 75: case 85: case 86: case 92: case 95: case 106: case 122: case 126:
				return new IntKey(ParseUtil.lookup(ParseUtil.VALUE_TABLE, s, 0, len));
			case 20:
				// Glyph outlines are in whole font units.
				return parser.parsePath(s, len, kind == 15 || kind == 21);
			case 38: case 94:
				return ShapeRenderer.sumTransforms(parser.parseTransform(s, len));
			case 63:
				return parser.parsePoints(s, len);
			case 105:
				IntRect box = parser.parseViewBox(s, len);
				Rect viewBox = new Rect();
				viewBox.x = box.minX;
				viewBox.y = box.minY;
				viewBox.width = box.maxX - box.minX;
				viewBox.height = box.maxY - box.minY;
				return viewBox;
			case 83:
				return parser.parseValueArray(s, len);
			case 100:
				return new IntKey((len > 0) ? s[0] : 0);
			case 42: case 102:
				// horiz-adv-x and units-per-em are whole font units, with the fraction dropped.
				return new IntKey(parseLength(s, len, 256) >> 8);
		}
		return text;
	}

	/** "none", "currentColor", "inherit", url(#id), #rgb, #rrggbb, rgb(r, g, b) or a colour name. */
	private Paint parsePaint(CharString text) {
		char[] s = text.chars;
		int len = text.length;
		if (len > 1 && s[0] == '#') {
			int rgb = SvgPathParser.parseIntRadix(s, 1, len, 16);
			if (len == 4) {
				// #rgb doubles each digit, so "#abc" gives 0xAABBCC.
				rgb = (rgb & 0xf00) * 0x1100 | (rgb & 0xf0) * 0x110 | (rgb & 0xf) * 0x11;
			}
			return new Paint(0xFF000000 | rgb);
		}
		if (startsWith(text, URL, 0)) {
			Shader ref = new Shader(5);
			// refId runs from after "url(#" to the first ')', or to the end when there is none.
			ref.refId = substring(text, URL.length, text.indexOf(')', 0) < 0 ? len : text.indexOf(')', 0));
			return new Paint(ref);
		}
		if (startsWith(text, RGB, 0)) {
			// The last character is taken as ')' and dropped.
			return parser.parseColor(substring(text, RGB.length, len - 1).chars, len - 1 - RGB.length);
		}
		switch (ParseUtil.lookup(ParseUtil.VALUE_TABLE, s, 0, len)) {
			case 35:
				return Paint.NONE;
			case 17:
				return Paint.CURRENT_COLOR;
			case 26:
				return Paint.INHERIT;
		}
		int named = ParseUtil.lookup(COLOR_NAMES, s, 0, len);
		// An unknown colour name gives INHERIT rather than null.
		return (named < COLOR_NAMES.length) ? new Paint(0xFF000000 | COLOR_VALUES[named]) : Paint.INHERIT;
	}

	/** A number in 24.8, any unit but '%' ignored; a percentage is taken of hundred (24.8) of base. */
	private static int parseLength(char[] s, int len, int base) {
		int end = numberEnd(s, 0, len);
		if (end == 0) {
			return 0;
		}
		int v = SvgPathParser.parseFixed(s, 0, end);
		if (end < len && s[end] == '%') {
			// The long keeps v * base from overflowing: 200% at width 1000 is 51200 * 256000.
			v = (int) ((long) v * base / (100 << 8));
		}
		return v;
	}

	/** End of the number that starts at start: digits, sign, point and exponent. */
	private static int numberEnd(char[] s, int start, int len) {
		int i = start;
		while (i < len) {
			char c = s[i];
			// 'e' counts only before a digit or '-', so a unit such as "em" ends the number, and
			// "2em" ends at index 1.
			boolean exponent = (c == 'e' || c == 'E') && i + 1 < len && (s[i + 1] == '-' || s[i + 1] >= '0' && s[i + 1] <= '9');
			if (!(c >= '0' && c <= '9' || c == '.' || c == '-' || c == '+' || exponent)) {
				break;
			}
			i++;
		}
		return i;
	}

	/**
	 * A SMIL time: "indefinite", a clock value ("2s", "500ms", "1.5min", "1h"; seconds without a unit)
	 * or an event ("id.click+1s"), offsets in milliseconds. Of a ';' list only the first is taken.
	 */
	private static SmilTime parseTime(char[] s, int len) {
		int end = 0;
		while (end < len && s[end] != ';') {
			end++;
		}
		if (ParseUtil.lookup(ParseUtil.VALUE_TABLE, s, 0, end) == 25) {
			return new SmilTime(0);
		}
		SmilTime time;
		int i = 0;
		// A value whose first character cannot start a number is an event, and its name runs to
		// the first '+' or '-'.
		if (end > 0 && numberEnd(s, 0, 1) == 0) {
			while (i < end && s[i] != '+' && s[i] != '-') {
				i++;
			}
			time = new SmilTime(2);
			time.eventName = new CharString(s, 0, i);
			// '+' and blanks are skipped, but '-' is left as the sign of the offset.
			while (i < end && (s[i] == '+' || s[i] <= ' ')) {
				i++;
			}
		} else {
			time = new SmilTime(1);
		}
		int unit = numberEnd(s, i, end);
		if (unit == i) {
			return time;
		}
		int value = SvgPathParser.parseFixed(s, i, unit);
		int scale = 1000;
		if (unit < end) {
			switch (s[unit]) {
				case 'h':
					scale = 3600000;
					break;
				case 'm':
					// "ms" means milliseconds and "m" alone (min) means minutes; any other unit,
					// or none, means seconds.
					scale = (unit + 1 < end && s[unit + 1] == 's') ? 1 : 60000;
					break;
			}
		}
		// value is 24.8, so "1.5min" gives 384 * 60000 >> 8 = 90000 ms.
		time.offset = (int) ((long) value * scale >> 8);
		return time;
	}

	/** The text of s from index from to its end. */
	public static CharString slice(CharString s, int from) {
		return substring(s, from, s.length);
	}

	public static boolean startsWith(CharString s, CharString prefix, int off) {
		return s.length - off >= prefix.length
				&& CharString.compareChars(s.chars, off, prefix.length, prefix.chars, 0, prefix.length) == 0;
	}

	/** The text of s from start up to (not including) end. */
	public static CharString substring(CharString s, int start, int end) {
		return new CharString(s.chars, start, end - start);
	}
}
