package com.dalnevex.tiny2d;

/**
 * An edge record in a scanline rasterizer's edge list.
 *
 * <p>Each edge tracks its current X position using fixed-point arithmetic
 * (16.16 notation). The slope increment ({@link #slope}) allows stepping
 * the X position by exactly one scanline at a time.</p>
 */
final class Edge {
    /** The endpoint coordinates. */
    int x0, y0, x1, y1;

    /** The current X position in 16.16 fixed-point notation. */
    int xFixed;

    /** The fixed-point increment in X per scanline step (16.16). */
    int slope;

    /** The current X position rounded to an integer. */
    int xInt;

    /** The winding direction. */
    int direction;

    /** The next edge in the same row bucket of the rasterizer. */
    Edge nextInBucket;

    /** Forward-link in the edge list. */
    Edge next;

    /**
     * Sets up the fixed-point {@link #slope} and initial X position
     * for scanline {@code y}.
     *
     * <p>Computes the slope in 16.16 fixed-point notation (or
     * {@code Integer.MAX_VALUE} for a horizontal edge), positions
     * the edge's X at the crossing point for the given scanline,
     * and computes the initial integer X with rounding.</p>
     *
     * @param e  the edge to set up
     * @param y the Y-scanline to prepare
     */
    static final void setupForY(final Edge e, final int y) {
        int dy = e.y1 - e.y0;
        // The slope is dx per scanline in 16.16, for example 163840 (2.5) for (10,0) to (20,4); a
        // horizontal edge gets Integer.MAX_VALUE as a marker, since a dy of zero cannot divide.
        if (dy != 0)
            e.slope = ((e.x1 - e.x0) << 16) / dy;
        else
            e.slope = Integer.MAX_VALUE;
        // x0 << 16 keeps its sign only while |x0| is below 32768.
        e.xFixed = e.x0 << 16;

        int dySlope = y - e.y0;
        if (dySlope != 0) {
            e.xFixed += e.slope * dySlope;
        }
        // Half of 65536 is added before the shift to round, so for the edge above at y 1, xFixed
        // 819200 (12.5) gives xInt 13.
        e.xInt = (e.xFixed + 32768) >> 16;
    }

    /**
     * Steps the edge X position to the next scanline.
     *
     * @param e the edge to advance
     */
    static final void stepX(final Edge e) {
        e.xFixed += e.slope;
        e.xInt = (e.xFixed + 32768) >> 16;
    }
}
