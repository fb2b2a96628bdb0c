package com.dalnevex.svg;

/**
 * Rectangle given by origin and size: the viewer frame and the viewBox in 24.8 fixed point, the
 * root viewport in whole pixels.
 */
public final class Rect {
	public int x, y, width, height;

	/** Viewport size in pixels that the root element lays out to. */
	public static int defaultWidth, defaultHeight;

	public Rect() {
	}

	/**
	 * Copies all four fields; the static default viewport size is shared and not part of an
	 * instance.
	 */
	public Rect(Rect other) {
		x = other.x;
		y = other.y;
		width = other.width;
		height = other.height;
	}
}
