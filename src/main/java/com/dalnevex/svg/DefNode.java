/*
 * Holds one glyph's parameters (a code point, an advance and an outline path) in a GlyphParams
 * object and exposes them through integer attribute codes 100, 20 and 42, handing any other code
 * to ElementNode; rendering and path building do nothing here.
 */
package com.dalnevex.svg;

/**
 * Element that stores glyph parameters (unicode, advance and outline path)
 * and draws nothing itself.
 */
public final class DefNode extends ElementNode {
    
    public com.dalnevex.tiny2d.GlyphParams glyph;
    
    DefNode() {
        glyph = new com.dalnevex.tiny2d.GlyphParams();
    }
    
    /**
     * A fresh GlyphParams keeps the copy from sharing the parameter object with the source, but
     * the Path reference is assigned, so both nodes point at the same outline.
     */
    private DefNode(DefNode input) {
        super(input);
        glyph = new com.dalnevex.tiny2d.GlyphParams();
        glyph.unicode = input.glyph.unicode;
        glyph.advance = input.glyph.advance;
        glyph.path = input.glyph.path;
    }
    
    public ElementNode copy() {
        return new DefNode(this);
    }
    
    public int setAttribute(int name, Object value) throws Exception {
        // The dirty flag is cleared for every code, including codes passed on to the superclass.
        dirty = false;
        
        switch (name) {
            default:
                return super.setAttribute(name, value);

            case 100:
                // The value must be an IntKey here and for code 42, or the cast throws
                // ClassCastException.
                glyph.unicode = ((com.dalnevex.tiny2d.IntKey) value).value;
                break;
                
            case 20:
                glyph.path = (com.dalnevex.tiny2d.Path) value;
                break;
                
            case 42:
                glyph.advance = ((com.dalnevex.tiny2d.IntKey) value).value;
                break;
                
        }
        return 0;
    }
    
    public Object getAttribute(int name) {
        com.dalnevex.tiny2d.Path p = null;
        int res = 0;
        
        switch (name) {
            default:
                return super.getAttribute(name);

            case 100:
                res = glyph.unicode;
                break;
                
            case 20:
                p = glyph.path;
                break;
                
            case 42:
                res = glyph.advance;
                break;
                
        }
        
        // Code 20 returns the Path itself, but when no path is set the null falls through to
        // IntKey(0), so callers never get null from this method.
        if (p != null) {
            return p;
        }
        return new com.dalnevex.tiny2d.IntKey(res);
    }
    
    public void render(SvgViewer viewer) {
    }
    
    public int buildPath() {
        return 0;
    }
}
