package com.dalnevex.tiny2d;

/**
 * Rendering state: fill, stroke, clipping and transformation settings.
 *
 * <p>Initialized with default values: black fill paint, no stroke paint,
 * the even-odd fill rule and no dash pattern.</p>
 */
public final class RenderState {
    // --- Rendering flags ---

    /** Whether anti-aliasing is currently enabled. */
    public boolean smooth;

    // --- Opacities and stroke paint ---

    /** Overall opacity, 0 to 255, 255 by default. */
    public int opacity;

    /** Stroke opacity, 0 to 255, 255 by default. */
    public int strokeOpacity;

    /** Fill opacity, 0 to 255, 255 by default. */
    public int fillOpacity;

    /** The stroke paint. */
    public Paint strokePaint;

    // --- Clipping ---

    /** The clip rectangle. */
    public IntRect clipBox;

    // --- Transform ---

    /** The current coordinate transform matrix. */
    public Matrix2D transform;

    // --- Internal buffers ---

    /** Bounding box. */
    public IntRect bounds;

    // --- Fill and dash attributes ---

    /** Fill rule: 1 nonzero, 2 even-odd. */
    public int fillRule;

    /** The fill paint. */
    public Paint fillPaint;

    /** Dash pattern lengths, or null for a solid stroke. */
    public int[] dashes;

    /** Offset into the dash pattern. */
    public int dashOffset;

    // --- Stroke settings and clear colour ---

    /** Stroke width, 24.8 fixed-point. */
    public int strokeWidth;

    /** Line cap: 1 butt, 2 round, 3 square. */
    public int lineCap;

    /** Line join: 1 miter, 2 round, 3 bevel. */
    public int lineJoin;

    /** Miter limit, 24.8 fixed-point. */
    public int miterLimit;

    /** ARGB colour that clearRect clears to. */
    public int clearColor;

    /**
     * Creates a new render state with default values.
     */
    public RenderState() {
        initDefaults();
    }

    /**
     * Initializes all fields to their default values.
     */
    private void initDefaults() {
        // -1 is opaque white.
        clearColor = -1;
        smooth = true;
        // Each state gets its own identity matrix and rectangles, so changing them in one state
        // does not alter another.
        transform = new Matrix2D();
        clipBox = new IntRect();
        bounds = new IntRect();
        fillRule = 2;
        // Packed ARGB 0xff000000 is fully opaque black.
        fillPaint = new Paint(0xff000000);
        // NONE is a shared constant, and Paint.copy hands it back unchanged rather than copying
        // it.
        strokePaint = Paint.NONE;
        dashes = null;
        dashOffset = 0;
        strokeWidth = 256;
        lineCap = 1;
        lineJoin = 1;
        miterLimit = 1024;
        opacity = 255;
        strokeOpacity = 255;
        fillOpacity = 255;
    }
}
