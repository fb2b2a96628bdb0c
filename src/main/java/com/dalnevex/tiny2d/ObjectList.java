package com.dalnevex.tiny2d;

/**
 * A small, growable Vector-like container.
 *
 */
public final class ObjectList
{
    /**
     * The backing array.
     */
    public Object[] items;
    /**
     * The number of elements currently in the vector.
     */
    public int size;

    /**
     * Finds @c obj at or above @c index.
     * @return the index of the element, or -1 if not found
     */
    public final int indexOf(Object obj, int index)
    {
        // A null argument never matches, even though add and insertAt accept null elements.
        if (obj == null)
            return -1;
        for (int i = index; i < size; i++) {
            // obj's own equals decides the match, tried against each stored item from index up to
            // the count.
            if (obj.equals(items[i]))
                return i;
        }
        return -1;
    }

    /**
     * Inserts @c elem at @c index, growing the backing array if needed.
     * @return 0 on success, -1 if index is past the end
     */
    public final int insertAt(Object elem, int index)
    {
        // An index equal to the count is accepted and appends; a negative index is not checked
        // here.
        if (index >= size + 1)
            return -1;

        // Growth is requested before the shift so arraycopy never writes past the backing array.
        if (size + 1 > items.length)    ensureCapacity(size + 1);

        // Shifts the tail up by one; when index equals the count the length is zero and nothing
        // moves.
        System.arraycopy(items, index, items, index + 1, size - index);
        items[index] = elem;
        size++;

        return 0;
    }

    /**
     *
     *	Constructs an array vector with an initial capacity of
     *	"size".  If "size" is not positive, then a default capacity of 10 is used instead.
     */
    public ObjectList(int size)
    {
        if (size <= 0)  size = 10;
        items = new Object[size];
        this.size = 0;
    }

    /**
     * Removes the value at index.
     * @return 0 on success, -1 if index invalid
     */
    public final int removeAt(int index)
    {
        if (index >= size || index < 0)
            return -1;
        // Number of elements after the removed slot, e.g. count 5, index 1 gives 3 to shift down.
        int remaining = size - index - 1;
        // Removing the last element skips the copy, since nothing follows it.
        if (remaining > 0)
            System.arraycopy(items, index + 1, items, index, remaining);
        size--;
        // Clears the vacated last slot so the array does not keep the reference alive.
        items[size] = null; // GC
        return 0;
    }

    private void ensureCapacity(int minCapacity)
    {
        int oldCapacity = items.length;
        Object oldData[] = items;
        // Doubling keeps repeated appends cheap, e.g. capacity 10 becomes 20 when the 11th element
        // arrives.
        int newCapacity = oldCapacity * 2;

        // A zero-length array doubles to zero, so the minimum is enforced here.
        if (newCapacity < minCapacity) newCapacity = minCapacity;
        items = new Object[newCapacity];
        // Only the first size entries are carried over; the rest of the new array starts out null.
        System.arraycopy(oldData, 0, items, 0, size);
    }

	/**
	 * adds elem at end
	 */
    public final void add(Object elem)
    {
        // Same growth rule as insertAt: one slot more than the count is the minimum, and doubling
        // usually gives more.
        if ((size + 1) > items.length)
            ensureCapacity(size + 1);
        items[size++] = elem;
    }
}
