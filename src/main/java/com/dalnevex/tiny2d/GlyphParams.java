package com.dalnevex.tiny2d;

/**
 * Rendering parameters for a glyph: its outline path together with its
 * unicode character and its advance.
 */
public final class GlyphParams {
    /** The outline path for the glyph. */
    public Path path;

    /** The character the glyph stands for. */
    public int unicode;

    /** Horizontal advance in font units, 1024 by default. */
    public int advance;

    /** Creates a new glyph rendering parameters object with default values. */
    public GlyphParams() {
        // path stays null until assigned; advance starts at 1024 and unicode at 0.
        unicode = 0;
        advance = 1024;
    }
}
