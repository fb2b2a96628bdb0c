package com.dalnevex.tiny2d;

/**
 * Carries the state of a brush or fill pattern.
 *
 * <p>Combines a solid color with an optional shader.</p>
 *
 * @see Shader
 */
public final class Paint {
    /** Shared constant paint. */
    public static final Paint NONE = new Paint(0);
    /** Shared constant paint. */
    public static final Paint SOLID = new Paint(0);
    /** Shared constant paint. */
    public static final Paint SHADED = new Paint(0);
    /** SVG "inherit" and "currentColor": the same objects as SHADED and SOLID. */
    public static final Paint INHERIT = SHADED, CURRENT_COLOR = SOLID;

    /** The solid color as packed 0xAARRGGBB. */
    public int argb;

    /** Optional shader, null for solid fill. */
    public Shader shader;

    /**
     * Creates a Paint from a packed ARGB color value.
     *
     * @param color the color in 0xAARRGGBB format
     */
    public Paint(int color) {
        // shader stays null, so this is a plain solid-color paint.
        this.argb = color;
    }

    /**
     * Creates a Paint backed by a shader.
     *
     * @param shader the shader to use for filling
     */
    public Paint(final Shader shader) {
        // argb stays 0 when the paint is built from a shader.
        this.shader = shader;
    }

    /**
     * Creates an independent deep copy of another Paint.
     *
     * <p>If the source is one of the shared constant paints
     * ({@link #NONE}, {@link #SOLID}, {@link #SHADED}), that same
     * instance is returned directly.</p>
     *
     * <p>For other paints, the returned object is a fresh
     * instance whose shader has also been copied via
     * {@link Shader#copyFrom(Shader, Shader)}.
     *
     * @param src the source Paint to copy
     * @return the same constant if {@code src} is one of the
     *         constants, or a new independent copy otherwise
     */
    public static Paint copy(final Paint src) {
        // The three constants all hold argb 0 and no shader, so they can only be told apart by
        // identity; returning them as-is keeps == checks working.
        if (src == NONE || src == SOLID || src == SHADED)
            return src;

        Paint result = new Paint(src.argb);

        if (src.shader != null) {
            // The copy gets its own Shader of the same type, filled by Shader.copyFrom, instead of
            // pointing at src's shader object.
            result.shader = new Shader(src.shader.type);
            Shader.copyFrom(result.shader, src.shader);
        }
        return result;
    }
}
