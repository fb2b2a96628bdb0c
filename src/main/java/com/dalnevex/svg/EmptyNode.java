/*
 * Node that draws nothing: render is empty, copy returns a fresh instance, and buildPath only sets
 * dirty true.
 */
package com.dalnevex.svg;

/**
 * A node without rendering behaviour.
 *  
 */
public final class EmptyNode extends ElementNode {
    public EmptyNode() {
        kind = 35;
    }

    public final void render(SvgViewer context) {
    }

    public final ElementNode copy() {
        return new EmptyNode();
    }

    public final int buildPath() {
        dirty = true;
        return 0;
    }
}
