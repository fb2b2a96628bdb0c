package com.dalnevex.tiny2d;

/**
 * Font data holder: em size, glyph limit, glyph cache and glyph
 * rendering parameters.
 */
public final class TinyFont {
    /** Glyph rendering parameters. */
    public GlyphParams glyphData;

    /** Glyph limit. */
    public int glyphLimit;

    /** Number of font units per em. */
    public int emSize;

    /** Cache of glyphs. */
    public ObjectMap glyphCache;

    /**
     * Creates a new TinyFont instance with default sizes.
     */
    public TinyFont() {
        glyphLimit = 2048;
        emSize = 1024;
        // glyphData is never set here and stays null until a caller assigns it.
        glyphCache = new ObjectMap(256);
    }
}
