/*
 * Shape whose path comes from a list of Point objects, which attribute id 63 replaces as a whole;
 * other ids go to the SvgImage superclass. buildPath makes the path from the points, closes it
 * only for one node kind, then runs the superclass step.
 */
package com.dalnevex.svg;

import com.dalnevex.tiny2d.ObjectList;
import com.dalnevex.tiny2d.ShapeRenderer;

/**
 * Shape defined by a list of points.
 * 
 */
public final class PolygonNode extends SvgImage {
	public ObjectList points;

    PolygonNode() {
        points = new ObjectList(4);
    }

    /**
     * Each point is rebuilt as a new Point, so a copy and its original can change their points
     * independently.
     */
    private PolygonNode(PolygonNode other) {
        super(other);
        int size = other.points.size;
        points = new ObjectList(size);
        for (int i = 0; i < size; i++) {
            com.dalnevex.tiny2d.Point p = (com.dalnevex.tiny2d.Point)other.points.items[i];
            p = new com.dalnevex.tiny2d.Point(p.x, p.y);
            points.add(p);
        }
    }

    public final ElementNode copy() {
        return new PolygonNode(this);
    }

    public final int setAttribute(int name, Object value) throws Exception {
        dirty = false;
        switch (name) {
            case 63:
                // The given list is stored itself, not copied, so later changes to it show up in
                // this node.
                points = (ObjectList)value;
                break;
            default:
                return super.setAttribute(name, value);
        }
        return 0;
    }

    public final Object getAttribute(int name) {
        switch (name) {
            case 63:
                return points;
            default:
                return super.getAttribute(name);
        }
    }

    public final int buildPath() {
        path = ShapeRenderer.createPolygon(points);
        if (kind == 24)
            path.close();
        return super.buildPath();
    }
}
