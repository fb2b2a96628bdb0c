package com.dalnevex.tiny2d;

/**
 * Rendering state: fill, stroke, clipping and transformation settings.
 *
 * <p>Initialized with default values: black stroke color, a 2-unit line
 * width and no dash pattern.</p>
 */
public final class RenderState {
    // --- Rendering flags ---

    /** Whether anti-aliasing is currently enabled. */
    public boolean smooth;

    // --- Color components ---

    /** Red component, 255 by default. */
    public int red;

    /** Green component, 255 by default. */
    public int green;

    /** Blue component, 255 by default. */
    public int blue;

    /** The current paint. */
    public Paint paint;

    // --- Clipping ---

    /** The clip rectangle. */
    public IntRect clipBox;

    // --- Transform ---

    /** The current coordinate transform matrix. */
    public Matrix2D transform;

    // --- Internal buffers ---

    /** Bounding box. */
    public IntRect bounds;

    // --- Stroke attributes ---

    /** Line width. */
    public int lineWidth;

    /** Line stroke color. */
    public Paint color;

    /** Dash pattern lengths, or null for a solid stroke. */
    public int[] dashes;

    /** Offset into the dash pattern. */
    public int dashOffset;

    // --- Quality settings ---

    /** Sub-pixel precision multiplier. */
    public int pixelScale;

    /** Gamma numerator. */
    public int gammaNum;

    /** Gamma denominator. */
    public int gammaDen;

    /** Bezier curve flattening tolerance. */
    public int flatness;

    /** Last used index, -1 when none. */
    public int lastIndex;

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
        // -1 marks that no index has been used yet.
        lastIndex = -1;
        smooth = true;
        // Each state gets its own identity matrix and rectangles, so changing them in one state
        // does not alter another.
        transform = new Matrix2D();
        clipBox = new IntRect();
        bounds = new IntRect();
        lineWidth = 2;
        // Packed ARGB 0xff000000 is fully opaque black.
        color = new Paint(0xff000000);
        // NONE is a shared constant, and Paint.copy hands it back unchanged rather than copying
        // it.
        paint = Paint.NONE;
        dashes = null;
        dashOffset = 0;
        pixelScale = 256;
        gammaNum = 1;
        gammaDen = 1;
        flatness = 1024;
        red = 255;
        green = 255;
        blue = 255;
    }
}
