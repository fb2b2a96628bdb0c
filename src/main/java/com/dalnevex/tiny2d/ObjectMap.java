package com.dalnevex.tiny2d;

/**
 * This class implements a hashtable, which maps keys to values. Any non-null object can be used as a key and as a value.
 * To successfully store and retrieve objects from a hashtable, the key objects must implement the hashCode method and the equals method.
 */

public final class ObjectMap
{
    private ObjectEntry[] buckets; /* Hashtable data. */
    private int   threshold;       /* Rehash when count reaches this threshold. */
    private int   size;            /* Number of entries in this hashtable. */

    /**
     * Constructs a new, empty hashtable with the specified initial capacity; a capacity of zero or less gives 11.
     * @param capacity An integer specifying the initial capacity of the hashtable.
     */

    public ObjectMap(int capacity) {

        // A capacity of zero or less becomes 11.
        if (capacity < 0 || capacity == 0) { capacity = 11; }
        buckets   = new ObjectEntry[capacity];
        // For example, a capacity of 11 gives a threshold of 8.
        threshold = (capacity * 75) / 100;
    }

    /**
     * Returns the value to which the specified key is mapped in this hashtable.
     * Returns null if the key is not mapped to any value in this hashtable.
     */

    public final Object get(Object key) {

        if (key == null) return null;
        ObjectEntry[] tab;
        ObjectEntry e;
        int i;
        int hash;

        tab = buckets;
        hash = key.hashCode();
        // Masking the sign bit keeps the index non-negative for negative hash codes.
        i = (hash & 0x7FFFFFFF) % tab.length;
        for (e = tab[i] ; e != null ; e = e.next) {
            if ((e.hash == hash) && e.key.equals(key)) {
                return e.value;
            }
        }
        return null;
    }

    /**
     * Maps the specified key to the specified value in this hashtable.
     * (A hashtable cannot contain nulls as keys or values).
     */

    public final int put(Object key, Object value) {

        // Make sure the value and key are not null.
        if ((value == null) || (key == null)) return -1;

        // Makes sure the key is not already in the hashtable.
        ObjectEntry [] tab;
        ObjectEntry e;
        int hash;
        int index;
        tab = buckets;
        hash = key.hashCode();
        index = (hash & 0x7FFFFFFF) % tab.length;

        // An existing key has its value replaced and size unchanged.
        for (e = tab[index] ; e != null ; e = e.next) {
            if ((e.hash == hash) && e.key.equals(key)) {
                e.value = value;
                return 0;
            }
        }
        // The table grows only when adding a new key. The recursive put recomputes the index
        // against the new bucket array.
        if (size >= threshold) {
            // Rehash the table if the threshold is exceeded.
            rehash();
            return put(key, value);
        }
        e = new ObjectEntry();
        e.hash  = hash;
        e.key   = key;
        e.value = value;
        // A new entry goes at the head of its chain.
        e.next  = tab[index];
        tab[index] = e;
        size++;
        return 0;
    }

    /** Clears this hashtable so that it contains no keys. */

    public final void clear() {

        ObjectEntry [] tab;
        int index;
        tab = buckets;
        index = tab.length;
        // The bucket array keeps its capacity.
        while (--index >= 0) { tab[index] = null; }
        size = 0;
    }

    /** Rehashes the contents of the hashtable into a hashtable with a larger capacity. */

    private void rehash() {

        int oldCapacity = buckets.length;
        ObjectEntry[] oldBuckets = buckets;
        // For example, 11 grows to 23 with a threshold of 17.
        int newCapacity = (oldCapacity * 2) + 1;
        ObjectEntry[] newBuckets = new ObjectEntry[newCapacity];
        threshold = (newCapacity * 75) / 100;
        buckets = newBuckets;
        for (int i = oldCapacity ; i-- > 0 ;) {
            for (ObjectEntry old = oldBuckets[i] ; old != null ; ) {
                ObjectEntry e = old;
                old = old.next;
                // Chains are rebuilt head-first, reversing the relative order of entries that
                // share a bucket.
                int index = (e.hash & 0x7FFFFFFF) % newCapacity;
                e.next = newBuckets[index];
                newBuckets[index] = e;
            }
        }
    }
}
