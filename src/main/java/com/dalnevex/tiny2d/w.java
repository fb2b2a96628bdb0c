package com.dalnevex.tiny2d;

public final class w
{
    /**
     * Integer.MIN_VALUE in the left edge marks an empty rectangle; see a().
     */
    public int a_2 = Integer.MIN_VALUE;
    public int c = Integer.MIN_VALUE;
    public int b = Integer.MIN_VALUE;
    public int d = Integer.MIN_VALUE;

    public final void a(w nox)
    {
        a_2 = nox.a_2;
        c = nox.c;
        b = nox.b;
        d = nox.d;
    }

    public w() {}

    /**
     * Edges are swapped as needed so the left is never above the right and the top never above the
     * bottom, whatever order they are passed in.
     */
    public w(int l, int t, int r, int b)
    {
        if (l < r) {
            a_2 = l;
            c = r;
        } else {
            a_2 = r;
            c = l;
        }
        if (t < b) {
            this.b = t;
            d = b;
        } else {
            this.b = b;
            d = t;
        }
    }

    public final w a(int w, int h)
    {
        // Grows the rectangle by w on each side horizontally and h vertically, e.g. 0..10 with w 2
        // becomes -2..12.
        return new w(a_2 - w, b - h, c + w, d + h);
    }

    public final void b(w nox)
    {
        // Merging with null or an empty rectangle leaves this one unchanged.
        if (nox == null || nox.a())
            return;

        // An empty rectangle takes the other's bounds outright instead of mixing in the marker
        // value.
        if (a()) {
            a_2 = nox.a_2;
            c = nox.c;
            b = nox.b;
            d = nox.d;
        } else {
            a_2 = a.b(a_2, nox.a_2);
            c = a.a(c, nox.c);
            b = a.b(b, nox.b);
            d = a.a(d, nox.d);
        }
    }

    /**
     * The edges are passed through the reordering constructor, so disjoint inputs yield a swapped,
     * non-empty rectangle rather than an empty one.
     */
    public final w c(w nox)
    {
        int left = a.a(a_2, nox.a_2);
        int right = a.b(c, nox.c);
        int top = a.a(b, nox.b);
        int bottom = a.b(d, nox.d);
        return new w(left, top, right, bottom);
    }

    public final void a(g point)
    {
        // The first point added to an empty rectangle sets all four edges.
        if (a()) {
            a_2 = c = point.a;
            b = d = point.b;
            return;
        }
        // The else is sound because left never exceeds right once the rectangle is non-empty.
        if (point.a < a_2)
            a_2 = point.a;
        else if (point.a > c)
            c = point.a;

        if (point.b < b)
            b = point.b;
        else if (point.b > d)
            d = point.b;
    }

    public final boolean a()
    {
        return a_2 == Integer.MIN_VALUE;
    }

	public final boolean d(w world)
	{
		// The bounds are inclusive, so rectangles that only share an edge count as overlapping.
		return a_2 <= world.c && world.a_2 <= c &&
			  b <= world.d && world.b <= d;
	}
}
