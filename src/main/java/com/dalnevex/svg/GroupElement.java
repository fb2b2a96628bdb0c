package com.dalnevex.svg;

import com.dalnevex.tiny2d.CharString;
import com.dalnevex.tiny2d.IntKey;
import com.dalnevex.tiny2d.IntRect;
import com.dalnevex.tiny2d.Matrix2D;
import com.dalnevex.tiny2d.Paint;
import com.dalnevex.tiny2d.Path;
import com.dalnevex.tiny2d.RenderState;
import com.dalnevex.tiny2d.ShapeRenderer;

/**
 * Container element that renders its children; as a switch element it
 * selects the first child whose language test matches.
 */
public class GroupElement extends ElementNode {

    public CharString href;
    public boolean isolated;
    GroupElement() {
    }

    public GroupElement(GroupElement input) { 
        super(input);
        // The copy holds a new CharString built from the source's chars rather than the source
        // object itself.
        if (input.href != null) {
            this.href = new CharString(input.href.chars);
        }
        this.isolated = input.isolated;
    }

    public ElementNode copy() {
        return new GroupElement(this);
    }

    public int setAttribute(int name, Object value) throws Exception {
        dirty = false;
        switch (name) {
            default:
                return super.setAttribute(name, value);

            case 115:
                href = (CharString) value;
                break;
        }
        return 0;
    }

    public Object getAttribute(int name) {
        switch (name) {
            default:
                return super.getAttribute(name);

            case 115:
                if (href != null) {
                    return href;
                }
                // Without an href an IntKey(0) is returned, so callers never get null for this
                // code.
                return new IntKey(0);
        }
    }


    /**
    * For a switch element, marks the first child whose language test
    * matches as visible; otherwise rebuilds every displayed child.
    */
    public int buildPath() {
        int len;

        len = children.size;
        // For kind 31, every child is reset to visibility 24 and only the first language match is
        // set to 58. No child path is rebuilt in this branch.
        if (this.kind == 31) {
            boolean found = false;
            for (int i = 0; i < len; i++) {
                ElementNode child;
                
                child = (ElementNode) children.items[ i ];
                if (child == null) {
                    continue;
                }
                
                child.visibility = 24;
                if (!found && child.isLanguageMatch()) {
                    child.visibility = 58;
                    found = true;
                }
            }           
        } else {
            for (int i = 0; i < len; i++) {
                ElementNode child;
                
                child = (ElementNode) children.items[ i ];
                
                if (child == null) {
                    continue;
                }
                
                if (!child.isDisplayed()) {
                    continue;
                }

                child.buildPath();
            }
        }
        // Marks the group as built, so render skips buildPath until an attribute write clears
        // dirty again.
        dirty = true;
        return 0;
    }

    public final void render(SvgViewer viewer) {
        if (!dirty) {
            this.buildPath();
        }
        int len = children.size;
        // An empty group returns before the display check and never draws the isolated overlay.
        if (len == 0) return;

        if (!isDisplayed()) {
            return;
        }
        
        for (int i = 0; i < len; i++) {
            ElementNode node;
            
            node = (ElementNode) children.items[ i ];
            if (node == null) {
                continue;
            }
            
            node.render(viewer);
        }
        // The overlay is drawn after the children so it lies on top. It applies only to kind 0.
        if (isolated && kind == 0) {
            renderIsolated(viewer);
        }
    }

    public final IntRect getScreenBounds(SvgViewer viewer) {
        int len = children.size;
        IntRect bounds = new IntRect();

        // Children that report null bounds are skipped. With no contributing child, a fresh
        // IntRect is returned.
        for (int i = 0; i < len; i++) {
            ElementNode child;
            
            child = (ElementNode) children.items[ i ];
            if (child == null) {
                continue;
            }
            
            IntRect childBounds = child.getScreenBounds(viewer);
            if (childBounds == null) {
                continue;
            }
            bounds.union(childBounds);
        }
        return bounds;
    }

    /** Draws a translucent rectangle over the combined bounds of the children. */
    private void renderIsolated(SvgViewer viewer) {
        IntRect bounds = getScreenBounds(viewer);
        // Nothing is drawn when the children cover no area.
        if ((bounds == null) || bounds.isEmpty()) return;

        // Bounds are shifted left by 8 to match the path coordinate scale, e.g. 10 becomes 2560,
        // the same scale as the 100 << 8 placeholder in TextNode.
        Path p = ShapeRenderer.createRectFromBounds(bounds.minX << 8, bounds.minY << 8, 
                bounds.maxX << 8, bounds.maxY << 8);

        ShapeRenderer r = viewer.getEngine();
        RenderState s = r.getState();
        s.fillRule = 2;
        s.fillPaint = Paint.NONE;
        s.strokePaint = new Paint(0xa40000ff);
        s.strokeWidth = 1 << 9;
        s.transform = new Matrix2D();
        s.bounds = getScreenBounds(viewer);
        r.renderPath(p);
    }
}
