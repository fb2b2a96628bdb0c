package com.dalnevex.tiny2d;

/**
 * A 2D point with integer coordinates.
 */
public final class Point {
    /** The X coordinate. */
    public int x;

    /** The Y coordinate. */
    public int y;

    /** Creates a new point at the origin (0,0). */
    public Point() {
        y = x = 0;
    }

    /**
     * Creates a new point with the given coordinates.
     *
     * @param x the X coordinate
     * @param y the Y coordinate
     */
    public Point(int x, int y) {
        // Values are stored as given, with no fixed-point conversion, so the caller picks the
        // unit.
        this.x = x;
        this.y = y;
    }
}
