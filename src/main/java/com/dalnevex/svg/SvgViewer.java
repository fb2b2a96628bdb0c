package com.dalnevex.svg;

import com.dalnevex.tiny2d.IntImage;
import com.dalnevex.tiny2d.IntRect;
import com.dalnevex.tiny2d.ShapeRenderer;

/**
 * The SVG viewer holds the SVG Document to be rendered and displays it on the graphics engine's surface.
 */
public final class SvgViewer {

    /** The view. */
    public Document  view;

    /** The root. */
    public ElementNode          root;

    /** The bounding rectangle of the svg document after layout. */
    public IntRect documentBounds;

    /** The frame rectangle. */
    public Rect         frame;

    /** The saved frame. */
    public Rect         savedFrame;

    /* graphics engine */
    private ShapeRenderer      engine = new ShapeRenderer();

    /**
     * The Constructor.
     * @param size the size of viewer
     */
    public SvgViewer(IntImage size) {

        engine.setConfig(size);
        // The root lays its picture out to the surface.
        Rect.defaultWidth = size.width;
        Rect.defaultHeight = size.height;
        // documentBounds is in whole pixels, before and after layout.
        documentBounds = new IntRect(0, 0, size.width, size.height);

        view = createView();
        root = view.root;
        view.width = size.width;
        view.height = size.height;

        /* Initialize the frame to the whole surface. */
        frame = new Rect();
        frame.y = frame.x = 0;
        // The frame is kept in 8.8 fixed point, like element coordinates.
        frame.width = size.width << 8;
        frame.height = size.height << 8;
        // savedFrame keeps the starting frame. layout computes its scale as savedFrame size
        // divided by frame size.
        savedFrame = new Rect(frame);
    }

    /**
     * Sets the SVG Document.
     * @param document the svg document to be assigned
     */
    public final void setView(Document document) {

        // A null document is ignored and the current view stays in place.
        if (document != null) {
            view = document;
            root = view.root;
        }
    }

    /**
     * Creates an empty view.
     * @return new svg document 
     */
    public final Document createView() {
        /* Create empty SVG Document with the surface size */
        Document doc = new Document();
        IntImage size = engine.getConfig();
        doc.width = size.width;
        doc.height = size.height;

        // layout casts root to LayoutGroup, so the root created here must be that type.
        doc.root = doc.createElement(30);
        return doc;
    }

    /**
     * Gets the engine.
     * @return Returns the engine.
     */
    public final ShapeRenderer getEngine() {
        return engine;
    }

    /**
     * Layout the SVG elements. - Scales svg so that the viewers's frame fits the svg document's bounding box and places the
     * scaled svg at the center of frame. - Transforms svg elements.
     */
    public final void layout() {
        LayoutGroup group;
        int s;
        int x0, y0, x1, y1;
        int dx, dy;

        // The smaller ratio keeps the aspect ratio. For example, a frame half the size of
        // savedFrame on both axes gives a scale of 2.0.
        s = ShapeRenderer.minInt(ShapeRenderer.divideFixed(savedFrame.width, frame.width),
                ShapeRenderer.divideFixed(savedFrame.height, frame.height));

        x0 = frame.x + (frame.width / 2); // center of frame
        x1 = savedFrame.x + savedFrame.width / 2; // center of saved frame
        y0 = frame.y + (frame.height / 2); // center of frame
        y1 = savedFrame.y + savedFrame.height / 2; // center of saved frame
        x0 = ShapeRenderer.multiplyFixed(x0, s); // scaled center of frame
        y0 = ShapeRenderer.multiplyFixed(y0, s); // scaled center of frame
        // These offsets move the scaled frame center onto the center of savedFrame.
        dx = x1 - x0; // translation in x
        dy = y1 - y0; // translation in y

        // The engine state is cleared before the root transform is updated.
        engine.reset();

        if (root != null) {
            group = (LayoutGroup) root;
            group.setScale(s);
            group.setTranslate(dx, dy);
            group.computeTransform();
            // The viewBox (24.8) mapped to the surface; transformRect gives whole pixels.
            documentBounds = group.transform.transformRect(new IntRect(group.viewBox.x, group.viewBox.y, group.viewBox.x + group.viewBox.width, group.viewBox.y + group.viewBox.height));
        }
    }

    /**
     * Repaints the view.
     */
    public final void invalidate() {
        repaint(true);
    }

    /**
     * Renders the root unless the engine's dirty area is empty.
     *
     * @param partial when true, the dirty area is first set as the engine's clip
     */
    private final void repaint(boolean partial) {

        // There is nothing to redraw when no area is marked dirty.
        if (engine.getState().clipBox.isEmpty()) {
            return;
        }

        if (partial)
            engine.clearRect(engine.getState().clipBox);
        if (root != null)
            root.render(this);
    }
}
