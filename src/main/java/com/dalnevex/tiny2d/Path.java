package com.dalnevex.tiny2d;

/**
 * Stores a vector path as a sequence of commands and coordinates.
 *
 * <p>Paths are built via {@link #moveTo(int, int)}, {@link #lineTo(int, int)},
 * {@link #quadTo(int, int, int, int)}, {@link #cubicTo(int, int, int, int, int, int)},
 * and {@link #close()}.</p>
 *
 * <p>Internally stores parallel {@code int[]} arrays for X coordinates,
 * Y coordinates, and {@code byte[]} for command types.</p>
 */
public final class Path {
    /** X coordinates for each command point. */
    int[] xs;
    /** Y coordinates for each command point. */
    int[] ys;
    /** Command byte array: 1 move to, 2 line to, 3 quad to, 4 cubic to, 5 close. */
    byte[] commands;
    /** Current number of stored items. */
    int count;

    /**
     * Creates an empty path with the given initial capacity.
     *
     * @param capacity the initial number of points to allocate
     */
    public Path(int capacity) {
        // A capacity of 0 is allowed; the first add grows the arrays to 16.
        xs = new int[capacity];
        ys = new int[capacity];
        commands = new byte[capacity];
        count = 0;
    }

    /**
     * Creates an independent deep copy of another Path.
     *
     * @param src the Path to copy
     */
    public Path(final Path src) {
        // The arrays are sized to exactly count, so the first add after copying grows them by 16.
        count = src.count;
        xs = new int[count];
        ys = new int[count];
        commands = new byte[count];
        System.arraycopy(src.xs, 0, xs, 0, count);
        System.arraycopy(src.ys, 0, ys, 0, count);
        System.arraycopy(src.commands, 0, commands, 0, count);
    }

    /**
     * Trims excess capacity to match the current item count.
     */
    public final void trimToSize() {
        // Trimming happens only when more than 16 slots are spare and the path is not empty;
        // afterwards the length equals count, so the next add grows the arrays again.
        if ((commands.length - count) > 16 && count != 0) {
            // backup items
            int[] tmpXs = new int[count];
            int[] tmpYs = new int[count];
            byte[] tmpCommands = new byte[count];
            System.arraycopy(xs, 0, tmpXs, 0, count);
            System.arraycopy(ys, 0, tmpYs, 0, count);
            System.arraycopy(commands, 0, tmpCommands, 0, count);
            // reassign pointers
            xs = tmpXs;
            ys = tmpYs;
            commands = tmpCommands;
        }
    }

    /**
     * line to command
     *
     * @param x the x coordinate
     * @param y the y coordinate
     */
    public final void lineTo(int x, int y) {
        add(x, y, (byte) 2);
    }

    /**
     * move to command
     *
     * @param x the x coordinate
     * @param y the y coordinate
     */
    public final void moveTo(int x, int y) {
        add(x, y, (byte) 1);
    }

    /**
     * poly size
     *
     * @return the number of items
     */
    public final int size() {
        return count;
    }

    /**
     * clear the poly
     */
    public final void clear() {
        // The arrays and their old entries are kept and only the count is reset, so the capacity
        // is reused.
        count = 0;
    }

    /**
     * close poly
     */
    public final void close() {
        // A trailing close is not repeated: a path whose last command is already 5 is left
        // unchanged.
        if (count > 0 && commands[count - 1] == 5) {
            return;
        }
        // Close stores placeholder (0, 0) coordinates; bounds() skips command 5, so they never
        // widen the box.
        add(0, 0, (byte) 5);
    }

    /**
     * quadratic curve to command
     *
     * @param x1 the x coordinate first point
     * @param y1 the y coordinate first point
     * @param x2 the x coordinate second point
     * @param y2 the y coordinate second point
     */
    public final void quadTo(int x1, int y1, int x2, int y2) {
        // Each control point and end point is a separate entry tagged 3 (4 for cubics), so count
        // counts points, not commands.
        add(x1, y1, (byte) 3);
        add(x2, y2, (byte) 3);
    }

    /**
     * bezier curve to command
     *
     * @param x1 the x coordinate first point
     * @param y1 the y coordinate first point
     * @param x2 the x coordinate second point
     * @param y2 the y coordinate second point
     * @param x3 the x coordinate third point
     * @param y3 the y coordinate third point
     */
    public final void cubicTo(int x1, int y1, int x2, int y2, int x3, int y3) {
        add(x1, y1, (byte) 4);
        add(x2, y2, (byte) 4);
        add(x3, y3, (byte) 4);
    }

    /**
     * Returns the bounding rectangle of all coordinates in this path.
     * Only move-to, line-to, quad-to, and cubic-to commands are considered.
     *
     * @return the bounding box
     */
    public final IntRect bounds() {
        // A path with no coordinate entries keeps these extremes, which gives a box whose min
        // exceeds its max.
        int minX = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;

        for (int k = 0; k < count; k++) {
            switch (commands[k]) {
                case 1:
                case 2:
                case 3:
                case 4:
                    if (xs[k] < minX)
                        minX = xs[k];
                    if (xs[k] > maxX)
                        maxX = xs[k];
                    if (ys[k] < minY)
                        minY = ys[k];
                    if (ys[k] > maxY)
                        maxY = ys[k];
                    break;
                default:
                    break;
            }
        }
        return new IntRect(minX, minY, maxX, maxY);
    }

    /**
     * adds an item to the poly
     *
     * @param x    the x coordinate
     * @param y    the y coordinate
     * @param type the command type
     */
    public final void add(final int x, final int y, final byte type) {
        // The arrays grow by 16 once only one free slot remains; all three grow together so their
        // indices stay aligned.
        if (count >= commands.length - 1) {
            // backup items
            int[] tmpXs = new int[commands.length + 16];
            int[] tmpYs = new int[commands.length + 16];
            byte[] tmpCommands = new byte[commands.length + 16];
            System.arraycopy(xs, 0, tmpXs, 0, count);
            System.arraycopy(ys, 0, tmpYs, 0, count);
            System.arraycopy(commands, 0, tmpCommands, 0, count);
            // reassign pointers
            xs = tmpXs;
            ys = tmpYs;
            commands = tmpCommands;
        }
        // assign the given obj to the specified position
        xs[count] = x;
        ys[count] = y;
        commands[count] = type;
        count++;
    }

    /**
     * Returns the last {@code MoveTo} position in the path.
     *
     * @return a Point with the last {@code MoveTo} coordinates
     */
    public final Point getLastMove() {
        // construct new Point object
        Point last = new Point();
        // iterate through all items
        for (int i = count - 1; i >= 0; --i) {
            // The scan runs backward so the most recent move wins; with no move the point stays at
            // (0, 0).
            if (commands[i] == 1) {
                last.x = xs[i];
                last.y = ys[i];
                break;
            }
        }
        return last;
    }

    /**
     * Returns the X coordinate at the given index.
     *
     * @param index the index of the point
     * @return the X coordinate
     */
    public final int getX(int index) {
        // The index must be below the array length; entries at or past size() may hold stale data
        // after clear().
        return xs[index];
    }

    /**
     * Returns the Y coordinate at the given index.
     *
     * @param index the index of the point
     * @return the Y coordinate
     */
    public final int getY(int index) {
        return ys[index];
    }

    /**
     * Returns the command byte at the given index.
     *
     * @param index the index of the command
     * @return the command byte
     */
    public final byte getCommand(int index) {
        return commands[index];
    }

}
