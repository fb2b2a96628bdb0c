/*
 * Stores the family and units per em of a font-face element, set and read by attribute code
 * through setAttribute and getAttribute. Any other code is passed on to ElementNode. A copy gets
 * its own CharString built from the original's chars. Nothing is drawn, and buildPath only marks
 * the node as built.
 */
package com.dalnevex.svg;

import com.dalnevex.tiny2d.CharString;
import com.dalnevex.tiny2d.IntKey;

/**
 * SVG font <code>font-face</code> element: the font family the font is found by and its units per em.
 */
public final class StyleNode extends ElementNode {
	public CharString family;
	public int unitsPerEm;

	StyleNode() {
		// This value stays in place when units-per-em (code 102) is never set.
		unitsPerEm = 2048;
	}

	StyleNode(StyleNode other) {
		super(other);
		if (other.family != null) {
			family = new CharString(other.family.chars);
		}
		unitsPerEm = other.unitsPerEm;
	}

	public final ElementNode copy() {
		return new StyleNode(this);
	}

	public final int setAttribute(int name, Object value) throws Exception {
		dirty = false;
		switch (name) {
			case 28:
				family = (CharString) value;
				return 0;
			case 102:
				// ValueFactory has already shifted this value out of 24.8, so it is held in whole
				// font units.
				unitsPerEm = ((IntKey) value).value;
				return 0;
			default:
				return super.setAttribute(name, value);
		}
	}

	public final Object getAttribute(int name) {
		switch (name) {
			case 28:
				return family;
			case 102:
				return new IntKey(unitsPerEm);
			default:
				return super.getAttribute(name);
		}
	}

	public final void render(SvgViewer viewer) {
	}

	public final int buildPath() {
		dirty = true;
		return 0;
	}
}
