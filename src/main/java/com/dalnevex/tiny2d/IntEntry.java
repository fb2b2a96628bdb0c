package com.dalnevex.tiny2d;

/**
 * A coverage span in a list of spans along one pixel row.
 */
final class IntEntry {
    /** Start x of the span, inclusive, in quarter pixels. */
    int start;

    /** End x of the span, exclusive, in quarter pixels. */
    int end;

    /** Number of subrows covering the span. */
    int coverage;

    /** The next span in the list. */
    IntEntry next;
}
