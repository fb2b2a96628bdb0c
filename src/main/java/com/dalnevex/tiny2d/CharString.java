package com.dalnevex.tiny2d;

/**
 * A character sequence backed by a char array, with value-based
 * {@link #equals(Object)} and {@link #hashCode()}.
 */
public final class CharString {
    /** The backing character array. */
    public char[] chars;

    /** The number of valid characters in the array. */
    public int length;

    /**
     * Creates a new CharString from the given character array.
     *
     * @param chars the characters to copy
     */
    public CharString(char[] chars) {
        // The array is copied, so later changes to the argument do not show through.
        length = chars.length;
        this.chars = new char[length];
        System.arraycopy(chars, 0, this.chars, 0, length);
    }

    /**
     * Creates a new CharString from a subset of an existing character array.
     *
     * @param chars  the source character array
     * @param offset the starting index in {@code chars}
     * @param length the number of characters to copy
     */
    public CharString(char[] chars, int offset, int length) {
        // offset + length must fit inside chars, otherwise System.arraycopy throws
        // IndexOutOfBoundsException.
        this.length = length;
        this.chars = new char[this.length];
        System.arraycopy(chars, offset, this.chars, 0, this.length);
    }

    /**
     * Returns the index of the first occurrence of the given character,
     * searching forward from {@code fromIndex}.
     *
     * @param c         the character to search for
     * @param fromIndex the starting index (inclusive)
     * @return the index of the first occurrence, or -1
     */
    public final int indexOf(int c, int fromIndex) {
        // A fromIndex at or past length yields -1, because the loop never runs.
        if (fromIndex < 0)
            return -1;
        for (int i = fromIndex; i < length; i++) {
            if (c == chars[i])
                return i;
        }
        return -1;
    }

    /**
     * Returns the last index of the given character, searching
     * backward from {@code fromIndex}.
     *
     * @param c         the character to search for
     * @param fromIndex the starting index (inclusive)
     * @return the index of the last occurrence, or -1
     */
    public final int lastIndexOf(int c, int fromIndex) {
        // A fromIndex at or past length yields -1 instead of searching from the end.
        if (fromIndex < 0 || fromIndex >= length)
            return -1;
        for (int i = fromIndex; i >= 0; i--) {
            if (c == chars[i])
                return i;
        }
        return -1;
    }

    /**
     * Returns true if this CharString is equal to another by
     * character content.
     *
     * @param obj the object to compare with
     * @return true if both contain the same characters
     */
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj instanceof CharString) {
            CharString other = (CharString) obj;
            // Both content and length must match, since compareChars returns 0 only then.
            return (compareChars(this.chars, 0, this.length, other.chars, 0, other.length) == 0);
        }
        return false;
    }

    /**
     * Returns the hash code based on the character content.
     *
     * @return the hash code
     */
    public final int hashCode() {
        int val = 0;
        int off = 0;
        // This is the same formula as String.hashCode: "ab" gives 97*31 + 98 = 3105 and an empty
        // string gives 0, so equal content gives equal hashes.
        for (int i = 0; i < length; i++)
            val = 31 * val + chars[off++];
        return val;
    }

    /**
     * Compares character arrays lexicographically (same logic as
     * String.compareTo but works on raw char arrays).
     */
    public static int compareChars(char[] v1, int off1, int len1,
                                   char[] v2, int off2, int len2) {
        int n = (len1 <= len2 ? len1 : len2);
        while (n-- != 0) {
            char c1 = v1[off1++];
            char c2 = v2[off2++];
            if (c1 != c2) {
                // The result is the difference of the first mismatching chars, or the length
                // difference when one is a prefix of the other; for example "ab" against "abc"
                // gives -1.
                return c1 - c2;
            }
        }
        return len1 - len2;
    }
}
