/*
 * Keeps integer point pairs in two parallel arrays whose first count entries are valid. allocate
 * must run before append or closeLoop, since append reads xs.length; reset keeps the arrays for
 * reuse while release drops them. closeLoop appends the first point only when isClosed finds the
 * last point differs.
 */
package com.dalnevex.tiny2d;

/**
 * A growable list of integer coordinate pairs stored in two parallel arrays.
 */
final class IntPairList {

    int count;
    int[] xs;
    int[] ys;

    static void reset(IntPairList p) {
        p.count = 0;
    }

    static void copyFrom(IntPairList dst, IntPairList src) {
        dst.count = src.count;
        // The copy gets arrays of exactly count entries, so the next append on dst always grows
        // them.
        dst.xs = new int[dst.count];
        dst.ys = new int[dst.count];
        System.arraycopy(src.xs, 0, dst.xs, 0, dst.count);
        System.arraycopy(src.ys, 0, dst.ys, 0, dst.count);
    }

    static void allocate(IntPairList p, int capacity) {
        p.xs = new int[capacity];
        p.ys = new int[capacity];
        p.count = 0;
    }

    static void release(IntPairList p) {
        p.count = 0;
        p.xs = null;
        p.ys = null;
    }

    static void append(IntPairList p, int x, int y) {
        if (p.count + 1 > p.xs.length) {
            // Capacity grows by a fixed 16, so 4 slots become 20.
            int newCapacity = p.xs.length + 16;
            int[] newXs = new int[newCapacity];
            System.arraycopy(p.xs, 0, newXs, 0, p.count);
            p.xs = newXs;

            int[] newYs = new int[newCapacity];
            System.arraycopy(p.ys, 0, newYs, 0, p.count);
            p.ys = newYs;
        }
        p.xs[p.count] = x;
        p.ys[p.count] = y;
        p.count++;
    }

    static void closeLoop(IntPairList p) {
        // Zero or one point is left unchanged, so a lone point is never doubled.
        if (isClosed(p) || p.count <= 1)
            return;
        append(p, p.xs[0], p.ys[0]);
    }

    static boolean isClosed(IntPairList p) {
        return p.count > 1 && p.xs[p.count - 1] == p.xs[0] && p.ys[p.count - 1] == p.ys[0];
    }
}
