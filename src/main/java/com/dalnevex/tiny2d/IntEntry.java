package com.dalnevex.tiny2d;

/**
 * A hash chain entry holding an integer key and an integer value.
 */
final class IntEntry {
    /** The hash value used for bucket index computation. */
    int hash;

    /** The key. */
    int key;

    /** The value. */
    int value;

    /** The next entry in the hash chain. */
    IntEntry next;
}
