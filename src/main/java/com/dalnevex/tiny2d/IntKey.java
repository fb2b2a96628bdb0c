package com.dalnevex.tiny2d;

/**
 * Wraps an integer value for use as a hash key.
 */
public final class IntKey {
    /** The wrapped integer value. */
    public int value;

    /**
     * Creates a new IntKey with the given value.
     *
     * @param value the integer value to wrap
     */
    public IntKey(int value) {
        this.value = value;
    }

    /**
     * Returns the integer value as the hash code.
     *
     * @return the raw integer value
     */
    public final int hashCode() {
        // The value itself is the hash, so keys that are equal under equals() always share a hash
        // code.
        return value;
    }

    /**
     * Compares this key with another object for equality.
     *
     * @param obj the object to compare with
     * @return true if the object is an IntKey with the same value
     */
    public final boolean equals(Object obj) {
        // Any object that is not an IntKey, including null, is unequal; only the wrapped values
        // are compared.
        if (obj == null || !(obj instanceof IntKey))
            return false;
        IntKey other = (IntKey) obj;
        return value == other.value;
    }
}
