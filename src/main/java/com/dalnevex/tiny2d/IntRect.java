/*
 * Axis-aligned integer rectangle with inclusive edges, used as a bounding box: it starts empty,
 * grows through union and includePoint, and is tested or cut by overlaps and intersection.
 * Emptiness lives only in minX, so each growing method checks isEmpty first and copies the other
 * box or point instead of comparing against the MIN_VALUE edges.
 */
package com.dalnevex.tiny2d;

public final class IntRect
{
    /**
     * Integer.MIN_VALUE in the left edge marks an empty rectangle; see isEmpty().
     */
    public int minX = Integer.MIN_VALUE;
    public int maxX = Integer.MIN_VALUE;
    public int minY = Integer.MIN_VALUE;
    public int maxY = Integer.MIN_VALUE;

    public final void copyFrom(IntRect other)
    {
        minX = other.minX;
        maxX = other.maxX;
        minY = other.minY;
        maxY = other.maxY;
    }

    public IntRect() {}

    /**
     * Sorts each pair of edges, so corners may come in either order: (10, 5, 3, 1) gives minX 3,
     * maxX 10, minY 1, maxY 5.
     */
    public IntRect(int l, int t, int r, int b)
    {
        if (l < r) {
            minX = l;
            maxX = r;
        } else {
            minX = r;
            maxX = l;
        }
        if (t < b) {
            this.minY = t;
            maxY = b;
        } else {
            this.minY = b;
            maxY = t;
        }
    }

    public final IntRect inflate(int w, int h)
    {
        return new IntRect(minX - w, minY - h, maxX + w, maxY + h);
    }

    public final void union(IntRect other)
    {
        if (other == null || other.isEmpty())
            return;

        // An empty receiver must not enter the min/max below: its MIN_VALUE minX and minY would
        // win every minimum and the result would stretch to the far left and top.
        if (isEmpty()) {
            minX = other.minX;
            maxX = other.maxX;
            minY = other.minY;
            maxY = other.maxY;
        } else {
            minX = ShapeRenderer.minInt(minX, other.minX);
            maxX = ShapeRenderer.maxInt(maxX, other.maxX);
            minY = ShapeRenderer.minInt(minY, other.minY);
            maxY = ShapeRenderer.maxInt(maxY, other.maxY);
        }
    }

    /**
     * Disjoint inputs, or an empty one, yield an empty rectangle. Rectangles that only share an
     * edge give that edge, as in overlaps().
     */
    public final IntRect intersection(IntRect other)
    {
        int left = ShapeRenderer.maxInt(minX, other.minX);
        int right = ShapeRenderer.minInt(maxX, other.maxX);
        int top = ShapeRenderer.maxInt(minY, other.minY);
        int bottom = ShapeRenderer.minInt(maxY, other.maxY);
        // Crossed edges mean no common area: [0,10] against [20,30] gives left 20 and right 10.
        if (left > right || top > bottom) return new IntRect();
        return new IntRect(left, top, right, bottom);
    }

    public final void includePoint(Point point)
    {
        if (isEmpty()) {
            minX = maxX = point.x;
            minY = maxY = point.y;
            return;
        }
        // The else is enough because minX <= maxX holds here, so a point left of minX cannot also
        // lie right of maxX.
        if (point.x < minX)
            minX = point.x;
        else if (point.x > maxX)
            maxX = point.x;

        if (point.y < minY)
            minY = point.y;
        else if (point.y > maxY)
            maxY = point.y;
    }

    public final boolean isEmpty()
    {
        return minX == Integer.MIN_VALUE;
    }

	public final boolean overlaps(IntRect other)
	{
		// Edges count as inside: [0,10] and [10,20] overlap, which is why intersection keeps a
		// shared edge.
		return minX <= other.maxX && other.minX <= maxX &&
			  minY <= other.maxY && other.minY <= maxY;
	}
}
