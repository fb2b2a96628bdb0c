package com.dalnevex.tiny2d;

/**
 * A mutable 2D integer point.
 */
final class IntPoint {
    /** The X coordinate. */
    int x;

    /** The Y coordinate. */
    int y;
}
