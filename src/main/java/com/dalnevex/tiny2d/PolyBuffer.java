package com.dalnevex.tiny2d;

/**
 * Shared polygon storage, designed to minimize heap allocations during drawing.
 *
 * <p>
 * {@code PolyBuffer} packs multiple polygon (sub-path) outlines into two large
 * parallel integer arrays ({@link #xs} and {@link #ys}), with a secondary array
 * of start offsets ({@link #starts}) and lengths ({@link #lengths}).
 * </p>
 *
 * <p>
 * The arrays grow when additional capacity is needed. On reset, the point
 * arrays fall back to their initial 1024 entries when they have grown by more
 * than 64 entries.
 * </p>
 */
final class PolyBuffer {
    /** The X coordinates of all subpath points packed into a single array. */
    int[] xs;
    /** The Y coordinates of all subpath points packed into a single array. */
    int[] ys;
    /** The number of points currently stored across all subpaths. */
    int pointCount;
    /** Per-subpath start offsets into {@link #xs} and {@link #ys}. */
    int[] starts;
    /** Per-subpath point counts (lengths). */
    int[] lengths;
    /** The number of subpaths currently stored. */
    int subpathCount;

    /**
     * Allocates the initial buffer storage: 1024 points and 128 subpaths.
     *
     * @param sb the PolyBuffer to initialize
     */
    static void initBuffers(PolyBuffer sb) {
        sb.xs = new int[1024];
        sb.ys = new int[1024];
        sb.starts = new int[128];
        sb.lengths = new int[128];
        sb.pointCount = 0;
        sb.subpathCount = 0;
    }

    /**
     * Releases all buffer arrays.
     *
     * @param sb the PolyBuffer to release
     */
    static void releaseBuffers(PolyBuffer sb) {
        // The counts are left as they were, so initBuffers must run again before any append.
        sb.xs = null;
        sb.ys = null;
        sb.starts = null;
        sb.lengths = null;
    }

    /**
     * Resets the buffer. The point arrays are reallocated at their initial size
     * when they exceed it by more than 64 entries; the subpath arrays are
     * reallocated when the point array length exceeds 128 by more than 16.
     *
     * @param sb the PolyBuffer to reset
     */
    static void resetBuffers(PolyBuffer sb) {
        // Point arrays up to 1088 entries are kept to avoid reallocating; larger ones drop back to
        // 1024.
        if ((sb.xs.length - 1024) > 64) {
            sb.xs = new int[1024];
            sb.ys = new int[1024];
        }
        if ((sb.xs.length - 128) > 16) {
            sb.starts = new int[128];
            sb.lengths = new int[128];
        }
        sb.pointCount = 0;
        sb.subpathCount = 0;
    }

    /**
     * Checks whether the given subpath ends with a duplicate point (first point ==
     * last point), which indicates a closed subpath.
     *
     * @param sb           the source PolyBuffer
     * @param subpathIndex the subpath index to check
     * @return true if the subpath is closed (first vertex == last vertex)
     */
    static boolean endsWithDuplicate(PolyBuffer sb, int subpathIndex) {
        // A subpath of zero or one point never counts as closed.
        if (sb.lengths[subpathIndex] > 1
                && (sb.xs[sb.starts[subpathIndex] + sb.lengths[subpathIndex] - 1] == sb.xs[sb.starts[subpathIndex]])
                && (sb.ys[sb.starts[subpathIndex] + sb.lengths[subpathIndex] - 1] == sb.ys[sb.starts[subpathIndex]])
                        ? true
                        : false) {
            return true;
        } else
            return false;
    }

    /**
     * Appends a new subpath by copying the given point arrays. Grows the buffer
     * arrays as needed.
     *
     * @param sb     the PolyBuffer to append to
     * @param newXs  the X coordinates of the new subpath
     * @param newYs  the Y coordinates of the new subpath
     * @param pCount the number of points in the new subpath
     */
    static void append(PolyBuffer sb, final int[] newXs, final int[] newYs, final int pCount) {
        int idx = sb.subpathCount;
        // This runs before idx is written, since idx may equal the current length of the subpath
        // arrays.
        ensureSubpathCapacity(sb, 1);
        sb.starts[idx] = sb.pointCount;
        sb.lengths[idx] = pCount;
        sb.subpathCount++;
        // This must run while pointCount still holds the old total, because it copies that many
        // entries and sizes the new arrays from it.
        ensurePointCapacity(sb, pCount);
        sb.pointCount += pCount;
        // starts[idx] is the old pointCount, so the new points land right after the previous
        // subpath; a pCount of 0 still records an empty subpath.
        System.arraycopy(newXs, 0, sb.xs, sb.starts[idx], sb.lengths[idx]);
        System.arraycopy(newYs, 0, sb.ys, sb.starts[idx], sb.lengths[idx]);
    }

    /**
     * Grows the point arrays if the remaining capacity is less than {@code needed}.
     */
    private final static void ensurePointCapacity(PolyBuffer sb, int needed) {
        int growBy = 0;
        if ((sb.pointCount + needed) > sb.xs.length) {
            // The arrays grow to pointCount plus at least 64: with 1000 points, length 1024 and 40
            // needed, the new length is 1064.
            growBy = ShapeRenderer.maxInt(needed, 64);

            int[] tmpXs = new int[sb.pointCount + growBy];
            System.arraycopy(sb.xs, 0, tmpXs, 0, sb.pointCount);
            sb.xs = tmpXs;

            int[] tmpYs = new int[sb.pointCount + growBy];
            System.arraycopy(sb.ys, 0, tmpYs, 0, sb.pointCount);
            sb.ys = tmpYs;
        }
    }

    /**
     * Grows the subpath arrays if the remaining capacity is less than
     * {@code needed}.
     */
    private final static void ensureSubpathCapacity(PolyBuffer sb, int needed) {
        int growBy = 0;
        if ((sb.subpathCount + needed) > sb.starts.length) {
            // The arrays grow to subpathCount plus at least 16, so 128 full entries become 144.
            growBy = ShapeRenderer.maxInt(needed, 16);

            int[] tmpStarts = new int[sb.subpathCount + growBy];
            System.arraycopy(sb.starts, 0, tmpStarts, 0, sb.subpathCount);
            sb.starts = tmpStarts;

            int[] tmpLengths = new int[sb.subpathCount + growBy];
            System.arraycopy(sb.lengths, 0, tmpLengths, 0, sb.subpathCount);
            sb.lengths = tmpLengths;
        }
    }

}
