/*
 * Keeps two integer endpoints, x1, y1 and x2, y2, set and read through numeric attribute ids;
 * other ids are passed to the SvgImage superclass. setAttribute clears dirty and stores the IntKey
 * value, and getAttribute returns the field wrapped in a new IntKey. buildPath joins the two
 * points with ShapeRenderer.createLine before the superclass step.
 */
package com.dalnevex.svg;

import com.dalnevex.tiny2d.IntKey;
import com.dalnevex.tiny2d.Paint;
import com.dalnevex.tiny2d.ShapeRenderer;

/**
 * Rectangle shape node.
 */
public final class RectNode2 extends SvgImage {
    public int x1, y1, x2, y2;

    RectNode2() {
        super();
    }

    /**
     * Copies the four endpoint fields after the superclass has copied its own state.
     */
    private RectNode2(RectNode2 other) {
        super(other);
        x1 = other.x1;
        y1 = other.y1;
        x2 = other.x2;
        y2 = other.y2;
    }

    public final ElementNode copy() {
        return new RectNode2(this);
    }

    /**
     * Any id other than the four endpoint ids is handed on unchanged, and the superclass result is
     * returned.
     */
    public final int setAttribute(int name, Object value) throws Exception {
        dirty = false;
        switch (name) {
            
        case 111:
            x1 = ((IntKey)value).value;
            break;
            
        case 124:
            y1 = ((IntKey)value).value;
            break;
            
        case 112:
            x2 = ((IntKey)value).value;
            break;
            
        case 125:
            y2 = ((IntKey)value).value;
            break;
            
        default:
            return super.setAttribute(name, value);
        }
        return 0;
    }

    public final Object getAttribute(int name) {
        int value = 0;
        switch (name) {
        case 111:
            value = this.x1;
            break;
        case 124:
            value = y1;
            break;
        case 112:
            value = x2;
            break;
        case 125:
            value = y2;
            break;
        default:
            return super.getAttribute(name);
        }
        return new IntKey(value);
    }

    public final int buildPath() {
        // The path runs from the first point to the second: x1 0, y1 0, x2 10, y2 5 gives a
        // segment ending at 10, 5.
        path = ShapeRenderer.createLine(x1, y1, x2, y2);
        // Fill is reset to Paint.NONE on every rebuild, replacing any fill set before, ahead
        // of the superclass step.
        fill = Paint.NONE;
        return super.buildPath();
    }
}
