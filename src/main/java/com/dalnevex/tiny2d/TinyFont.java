package com.dalnevex.tiny2d;

/**
 * Font data holder: missing glyph, units per em, default advance and
 * glyphs.
 */
public final class TinyFont {
    /** The glyph drawn for characters the font has no glyph for. */
    public GlyphParams missingGlyph;

    /** Number of font units per em. */
    public int unitsPerEm;

    /** Advance of a glyph with none of its own, in font units. */
    public int defaultAdvance;

    /** Glyphs keyed by IntKey(unicode). */
    public ObjectMap glyphs;

    /**
     * Creates a new TinyFont instance with default sizes.
     */
    public TinyFont() {
        unitsPerEm = 2048;
        defaultAdvance = 1024;
        // missingGlyph is never set here and stays null until a caller assigns it.
        glyphs = new ObjectMap(256);
    }
}
