/*
 * Lays out a text string as a glyph outline held in a child SvgImage. buildPath creates that child
 * once with an invisible placeholder square, resolves a font through the document, normalizes
 * whitespace according to xmlSpace, and turns the text into an outline with
 * ShapeRenderer.createTextPath. It then positions the outline with an aligned transform built from
 * the base point, font size and text anchor. render, getBounds and getScreenBounds call buildPath
 * whenever dirty is false, then delegate to the child image. setText and setAttribute clear dirty,
 * and fontResolved decides whether the outline itself must be regenerated or only the transform.
 */
package com.dalnevex.svg;

import com.dalnevex.tiny2d.CharString;
import com.dalnevex.tiny2d.IntKey;
import com.dalnevex.tiny2d.IntRect;
import com.dalnevex.tiny2d.Matrix2D;
import com.dalnevex.tiny2d.Paint;
import com.dalnevex.tiny2d.Path;
import com.dalnevex.tiny2d.ShapeRenderer;

/**
 * Text element defines rectangle for the text to fill.
 */
public final class TextNode extends ElementNode {

    public int baseX, baseY;
    public CharString text;

    /**
     * Cached font from the last lookup; fontResolved is true once glyphs.path was built from the
     * current text and font; glyphs is the child image that carries the outline.
     */
    GroupNode font;
    boolean fontResolved;
    SvgImage glyphs;

    TextNode() {
        baseX = 0;
        baseY = 0;
        text = null;
        
        font = null;
        fontResolved = false;
        glyphs = null;
    }

    /**
     * The copy's font cache and glyph image are cleared, so the copy builds its own child image
     * and outline.
     */
    private TextNode(TextNode input) {
        super(input);
        this.baseX = input.baseX;
        this.baseY = input.baseY;
        if (input.text != null) {
            this.text = new CharString(input.text.chars);        
        }
        font = null;
        fontResolved = false;
        glyphs = null;

    }

    /**
     * Copies the position and text; font and glyph image are resolved
     * again on the next build.
     */

    public ElementNode copy() {
        return new TextNode(this);
    }

    /**
     * Returns 2 for null chars and leaves the current text unchanged; otherwise clearing
     * fontResolved and dirty forces the outline to be regenerated on the next render.
     */
    public int setText(char[] chars, int offset, int count) {
        int res = 0;

        if (chars == null) {
            return 2;
        }
        text = new CharString(chars, offset, count);
        fontResolved = false;
        dirty = false;
        return res;
    }

    public int setAttribute(int name, Object value) throws Exception {
        // fontResolved is left set, so a change to baseX or baseY only recomputes the transform
        // and reuses the existing outline.
        dirty = false;


        switch (name) {
            default:
                return super.setAttribute(name, value);

            case 109:
                baseX = ((IntKey) value).value;
                break;

            case 123:
                baseY = ((IntKey) value).value;
                break;

        }
        return 0;
    }

    public Object getAttribute(int name) {
        int val = 0;

        switch (name) {
            default:
                return super.getAttribute(name);

            case 109:
                val = baseX;
                break;

            case 123:
                val = baseY;
                break;

        }
        return new IntKey(val);
    }

    public void render(SvgViewer viewer) {
        if (!isDisplayed()) {
            return;
        }
        if (!isVisible()) {
            return;
        }
        if (!dirty) {
            this.buildPath();
        }
        // Nothing is drawn until buildPath has produced a glyph image.
        if (glyphs == null) {
            return;
        }
        glyphs.render(viewer);
    }

    public IntRect getBounds() {
        if (!dirty) {
            this.buildPath();
        }
        if (glyphs == null) {
            return null;
        }
        return glyphs.getBounds();
    }

    public IntRect getScreenBounds(SvgViewer viewer) {
        if (!dirty) {
            this.buildPath();
        }
        if (glyphs == null) {
            return null;
        }
        return glyphs.getScreenBounds(viewer);
    }

    public int buildPath() {
        if (glyphs == null) {
            // Placeholder square with corners shifted left by 8, so 100 becomes 25600; fill and
            // stroke are NONE, so it stays invisible until real glyphs replace it.
            glyphs = (SvgImage) document.createElement(23);
            glyphs.path = new Path(6);
            Path image = glyphs.path;
            image.moveTo(0 << 8, 0 << 8);
            image.lineTo(100 << 8, 0 << 8);
            image.lineTo(100 << 8, 100 << 8);
            image.lineTo(0 << 8, 100 << 8);
            image.close();
            glyphs.bounds = glyphs.path.bounds();
            glyphs.dirty = true;
            glyphs.fillRule = 22;
            glyphs.fill = Paint.NONE;
            glyphs.stroke = Paint.NONE;
        }

        // The indexOf check adds the image as a child only once across repeated builds.
        if (children.indexOf(glyphs, 0) == -1) {
            addChild(glyphs, -1);
        }

        // Empty text returns before dirty is set, so every render calls buildPath again and the
        // placeholder or previous outline stays in place.
        if (text == null || text.length == 0) {
            return 0;
        }
        int startX, startY;
        startX = baseX;
        startY = baseY;

        CharString fontFamily = resolveFontFamily();
        GroupNode font = null;

        if (this.font != null) {
            font = this.font;
        }
        // Looks up the font again when none is cached or its family differs from the resolved
        // font family. It falls back to Document.defaultFont and returns 2 if that is also null.
        // Clearing fontResolved rebuilds the glyphs with the new font.
        if ((this.font == null) || (font == null)
                || font.fontFace == null || !fontFamily.equals(font.fontFace.family)) {
            fontResolved = false;

            this.font = Document.findFont(document, fontFamily);
            if (this.font == null) {
                this.font = Document.defaultFont;
            }
            if (this.font == null) {
                // On this failure dirty stays false and no outline is built.
                return 2;
            }
            font = this.font;
        }

        // build path for the text
        if (!fontResolved && glyphs.path != null) {
            // The old outline is cleared and the image's dirty flag reset before the new outline
            // is built.
            glyphs.path.clear();
            glyphs.dirty = false;

            int len = text.length;
            // This local array shadows the text field; it is sized to the raw length because
            // normalization never lengthens the text. begin and end mark the range that is used.
            char[] text = new char[this.text.length];
            char[] chars = this.text.chars;
            int begin = 0;
            int end = 0;
            // normalize spaces
            if (this.xmlSpace == 18) {
                // Tabs become spaces, CR and LF are dropped, and runs of spaces collapse to one.
                // For example, "  a\t\n b" becomes " a b" with j = 4, and trimming then gives
                // begin = 1 and end = 4, which is "a b".
                char last = 0xffff;
                int j = 0;
                for (int i = 0; i < len;) {
                    char c = chars[i++];
                    if (c == '\t') {
                        c = ' ';
                    }
                    if ((c == '\r') || (c == '\n')) {
                        continue;
                    }
                    if ((last == ' ') && (c == ' ')) {
                        last = c;
                        continue;
                    }

                    text[j++] = c;
                    last = c;
                }
                end = j;

                // trim leading and trailing spaces
                begin = 0;
                end = j;
                
                // Any char at or below ' ' is trimmed, including control characters left after the
                // loop above.
                for (int i = begin; (i < end && text[i] <= ' '); i++) {
                    begin++;
                }

                // The i > begin bound stops at begin; all-blank text collapses to " ", begin moves
                // to 1, and the range 1..1 is empty.
                for (int i = end - 1; (i > begin && text[i] <= ' '); i--) {
                    end--;
                }

            } else {
                // Outside mode 18 only CR is dropped, tabs and LF become spaces, and nothing is
                // collapsed or trimmed, so "a\r\nb" becomes "a b" with begin 0 and end 3.
                int j = 0;
                for (int i = 0; i < len;) {
                    char c = chars[i++];
                    if (c == '\r') {
                        continue;
                    }
                    if (c == '\t') {
                        c = ' ';
                    }
                    if (c == '\n') {
                        c = ' ';
                    }
                    text[j++] = c;
                }
                end = j;
            }

            glyphs.path = ShapeRenderer.createTextPath(font.tinyFont, text, begin,
                    end, 0);

            glyphs.fillRule = 22;
            glyphs.buildPath();
            // Later builds reuse this outline until setText or a font change clears fontResolved.
            fontResolved = true;
        }

        // Font size, anchor, stroke width and transform are recomputed on every build, so they
        // follow attribute changes even when the outline is reused.
        int fontSize = this.resolveFontSize();

        int anchor = resolveTextAnchor();
        // Anchor codes 21 and 32 map to 3 and 2, and any other value maps to 1. The result is
        // passed as the last argument of createAlignedTransform.
        if (anchor == 21) {
            anchor = 3;
        } else if (anchor == 32) {
            anchor = 2;
        } else {
            anchor = 1;
        }

        Matrix2D transform = ShapeRenderer.createAlignedTransform(
                glyphs.path, font.tinyFont, fontSize, startX, startY, anchor);
        
        // These replace the NONE paints set on the placeholder, so the outline becomes visible
        // only after a full build.
        glyphs.fill = Paint.SHADED;
        glyphs.stroke = Paint.SHADED;
        glyphs.strokeWidth = resolveStrokeWidth();
        
        glyphs.transform = transform;
        // Marks the text as built; render and the bounds methods then skip buildPath until dirty
        // is cleared again.
        dirty = true;
        return 0;
    }
}
