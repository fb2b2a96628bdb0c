package com.dalnevex.tiny2d;

/**
 * Rendering parameters for a glyph: its outline path together with an
 * offset and a scale.
 */
public final class GlyphParams {
    /** The outline path for the glyph. */
    public Path path;

    /** Offset applied to the glyph. */
    public int offset;

    /** Scale factor, 1024 by default. */
    public int scale;

    /** Creates a new glyph rendering parameters object with default values. */
    public GlyphParams() {
        // path stays null until assigned; scale starts at 1024 and offset at 0.
        offset = 0;
        scale = 1024;
    }
}
