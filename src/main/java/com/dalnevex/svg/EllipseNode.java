/*
 * Holds an ellipse as integer centre and radii, set and read through numeric attribute ids. Any id
 * not handled here is passed on to the SvgImage superclass. setAttribute clears dirty before
 * dispatching, and getAttribute wraps the chosen field in a new IntKey. buildPath turns the four
 * fields into a path, then runs the superclass step.
 */
package com.dalnevex.svg;

import com.dalnevex.tiny2d.IntKey;
import com.dalnevex.tiny2d.ShapeRenderer;

/**
 * Ellipse shape with the geometry attributes <code>cx</code>, <code>cy</code>, <code>rx</code>, <code>ry</code>; setting
 * <code>r</code> sets both radii.
 *
 */
public final class EllipseNode extends SvgImage {

    public int cx, cy, rx, ry;

    EllipseNode() {
        super();
    }

    private EllipseNode(EllipseNode other) {
        super(other);
        cx = other.cx;
        cy = other.cy;
        rx = other.rx;
        ry = other.ry;
    }

    /**
     * Copies through the private constructor, so all four geometry fields come along with the
     * superclass state.
     */
    public final ElementNode copy() {
        return new EllipseNode(this);
    }

    public final int setAttribute(int name, Object value) throws Exception {
        dirty = false;
        switch (name) {
            case 18:
                cx = ((IntKey)value).value;
                break;
            case 19:
                cy = ((IntKey)value).value;
                break;
            case 65:
                // One value sets both radii, so the ellipse becomes a circle.
                rx = ry = ((IntKey)value).value;
                break;
            case 72:
                rx = ((IntKey)value).value;
                break;
            case 73:
                ry = ((IntKey)value).value;
                break;
            default:
                return super.setAttribute(name, value);
        }
        return 0;
    }

    public final Object getAttribute(int name) {
        int i = 0;
        switch (name) {
            case 18:
                i = cx;
                break;
            case 19:
                i = cy;
                break;
            case 72:
                i = rx;
                break;
            // Reading id 65 returns only rx, whatever ry holds.
            case 65:
                i = rx;
                break;

            case 73:
                i = ry;
                break;
            
            default:
                return super.getAttribute(name);
        }
        return new IntKey(i);
    }

    public final int buildPath() {
        // The box is given by its top-left corner and size: cx 10, cy 20, rx 4, ry 3 gives 6, 17,
        // 8, 6.
        path = ShapeRenderer.createEllipse(cx - rx, cy - ry, 2 * rx, 2 * ry);
        // fillRule is forced to 2 on every rebuild, overriding any earlier value.
        fillRule = 2;
        return super.buildPath();
    }
}
