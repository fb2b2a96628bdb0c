package com.dalnevex.tiny2d;

/**
 * A small, growable Vector-like container.
 *
 */
public final class v
{
    /**
     * The backing array.
     */
    public Object[] a;
    /**
     * The number of elements currently in the vector.
     */
    public int b;

    /**
     * Finds @c obj at or above @c index.
     * @return the index of the element, or -1 if not found
     */
    public final int a(Object obj, int index)
    {
        if (obj == null)
            return -1;
        for (int i = index; i < b; i++) {
            if (obj.equals(a[i]))
                return i;
        }
        return -1;
    }

    /**
     * Inserts @c elem at @c index, growing the backing array if needed.
     * @return 0 on success, -1 if index is past the end
     */
    public final int b(Object elem, int index)
    {
        // An index equal to the count is accepted and appends; a negative index is not checked
        // here.
        if (index >= b + 1)
            return -1;

        // Growth is requested before the shift so arraycopy never writes past the backing array.
        if (b + 1 > a.length)    b(b + 1);

        // Shifts the tail up by one; when index equals the count the length is zero and nothing
        // moves.
        System.arraycopy(a, index, a, index + 1, b - index);
        a[index] = elem;
        b++;

        return 0;
    }

    /**
     *
     *	Constructs an array vector with an initial capacity of
     *	"size".  If "size" is not positive, then a default capacity of 10 is used instead.
     */
    public v(int size)
    {
        if (size <= 0)  size = 10;
        a = new Object[size];
        b = 0;
    }

    /**
     * Removes the value at index.
     * @return 0 on success, -1 if index invalid
     */
    public final int a(int index)
    {
        if (index >= b || index < 0)
            return -1;
        // Number of elements after the removed slot, e.g. count 5, index 1 gives 3 to shift down.
        int remaining = b - index - 1;
        if (remaining > 0)
            System.arraycopy(a, index + 1, a, index, remaining);
        b--;
        // Clears the vacated last slot so the array does not keep the reference alive.
        a[b] = null; // GC
        return 0;
    }

    private void b(int minCapacity)
    {
        int oldCapacity = a.length;
        Object oldData[] = a;
        // Doubling keeps repeated appends cheap, e.g. capacity 10 becomes 20 when the 11th element
        // arrives.
        int newCapacity = oldCapacity * 2;

        // A zero-length array doubles to zero, so the minimum is enforced here.
        if (newCapacity < minCapacity) newCapacity = minCapacity;
        a = new Object[newCapacity];
        System.arraycopy(oldData, 0, a, 0, b);
    }

	/**
	 * adds elem at end
	 */
    public final void a(Object elem)
    {
        if ((b + 1) > a.length)
            b(b + 1);
        a[b++] = elem;
    }
}
