package com.dalnevex.tiny2d;

/**
 * A lightweight image backed directly by an integer array.
 */
public final class IntImage {
    /** The width of the image in pixels. */
    public int width;

    /** The height of the image in pixels. */
    public int height;

    /**
     * The pixel data.
     */
    public int[] pixels;

}
