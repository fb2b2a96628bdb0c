package com.dalnevex.tiny2d;

/**
 * A hash chain entry holding an object key and an object value.
 */
final class ObjectEntry {
    /** The hash value used for bucket index computation. */
    int hash;

    /** The key. */
    Object key;

    /** The value. */
    Object value;

    /**
     * The next entry in the hash chain.
     */
    ObjectEntry next;
}
