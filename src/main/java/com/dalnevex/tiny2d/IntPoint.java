package com.dalnevex.tiny2d;

/**
 * A gradient stop: an ARGB colour and its position.
 */
final class IntPoint {
    /** The ARGB colour. */
    int color;

    /** The position, 0 to 256. */
    int position;
}
