/*
 * Renders paths into a 24 by 24 IntImage through ShapeRenderer and checks pixels by their alpha:
 * fill rules, stroke width, caps, joins and dashes, transforms, clipping, clearing, gradient
 * copies and text outlines. setUp builds a fresh image and renderer, and tests that try several
 * settings call it again so each case starts from a cleared image. The tests set fields of the
 * shared RenderState, then call renderPath, and coordinates go in as whole pixels shifted left by
 * 8 into 24.8 fixed point.
 */
package com.dalnevex.tiny2d;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * Drives the renderer as the SVG engine does (config, state, reset, renderPath) and reads the
 * coverage (alpha) of the pixels. No key is set, so every shape is drawn in the licence grey:
 * only coverage and position are checked.
 */
public class ShapeRendererTest {

    private IntImage image;
    /**
     * A new renderer each setUp; state is the object returned by its getState, so writes to state
     * change what the next renderPath draws.
     */
    private ShapeRenderer renderer;
    private RenderState state;

    @Before
    public void setUp() {
        image = new IntImage();
        image.width = 24;
        image.height = 24;
        image.pixels = new int[24 * 24];
        renderer = new ShapeRenderer();
        renderer.setConfig(image);
        state = renderer.getState();
        state.clearColor = 0;
        state.smooth = true;
        // reset runs after config and state are set.
        renderer.reset();
    }

    private int cover(int x, int y) {
        // The unsigned shift gives alpha as 0..255 rather than a negative int for opaque pixels.
        return image.pixels[y * image.width + x] >>> 24;
    }

    private static Path square(Path p, int x0, int y0, int x1, int y1) {
        // Adds a closed subpath to p and returns p, so calls can be chained to nest squares in one
        // path; both squares are wound the same way.
        p.moveTo(x0 << 8, y0 << 8);
        p.lineTo(x1 << 8, y0 << 8);
        p.lineTo(x1 << 8, y1 << 8);
        p.lineTo(x0 << 8, y1 << 8);
        p.close();
        return p;
    }

    private static Path line(int[] xy) {
        Path p = new Path(4);
        p.moveTo(xy[0] << 8, xy[1] << 8);
        // Open polyline: no close, so stroke ends get caps.
        for (int i = 2; i < xy.length; i += 2) p.lineTo(xy[i] << 8, xy[i + 1] << 8);
        return p;
    }

    /** Stroke only, width in pixels. */
    private void pen(int width) {
        state.fillPaint = Paint.NONE;
        state.strokePaint = new Paint(0xff000000);
        state.strokeWidth = width << 8;
    }

    @Test
    public void fillsNestedPathByNonzeroAndEvenOddRule() {
        Path nested = square(square(new Path(10), 2, 2, 22, 22), 8, 8, 16, 16);
        state.fillRule = 1;
        renderer.renderPath(nested);
        // Both squares wind the same way, so nonzero fills the inner square too, and even-odd
        // leaves it as a hole while (20, 20), between the two, stays filled.
        assertEquals(255, cover(4, 12));
        assertEquals(255, cover(12, 12));
        assertEquals(0, cover(1, 12));
        assertEquals(0, cover(22, 12));

        setUp();
        state.fillRule = 2;
        renderer.renderPath(nested);
        assertEquals(255, cover(4, 12));
        assertEquals(0, cover(12, 12));
        assertEquals(255, cover(20, 20));

        // a stroke drawn before keeps the requested rule
        setUp();
        state.fillRule = 2;
        pen(2);
        renderer.renderPath(line(new int[] {0, 0, 24, 0}));
        state.fillPaint = new Paint(0xff000000);
        state.strokePaint = Paint.NONE;
        // Fills the nested path after a stroke with fillRule still 2; an unfilled centre shows
        // that the even-odd rule was used.
        renderer.renderPath(nested);
        assertEquals(0, cover(12, 12));
    }

    @Test
    public void strokesWithWidthAndCaps() {
        int[] pts = {6, 12, 18, 12};
        int[] corner = new int[4];
        for (int cap = 1; cap <= 3; cap++) {
            setUp();
            pen(4);
            state.lineCap = cap;
            renderer.renderPath(line(pts));
            // A 4 px pen centred on y 12 covers rows 10..13.
            assertEquals(255, cover(12, 10));
            assertEquals(255, cover(12, 13));
            assertEquals(0, cover(12, 9));
            assertEquals(0, cover(12, 14));
            // (5, 10) lies 1 px before the start: butt leaves it empty, a round cap covers part of
            // it, and a square cap reaching 2 px out covers it fully.
            corner[cap] = cover(5, 10);
        }
        assertEquals("butt", 0, corner[1]);
        assertTrue("round", corner[2] > 0 && corner[2] < 255);
        assertEquals("square", 255, corner[3]);
    }

    @Test
    public void strokesJoinsMiterRoundBevel() {
        int[] pts = {4, 18, 12, 6, 20, 18};
        int[] tip = new int[4];
        int[] below = new int[4];
        for (int join = 1; join <= 3; join++) {
            setUp();
            pen(4);
            state.lineJoin = join;
            renderer.renderPath(line(pts));
            // The apex is at (12, 6); (11, 3) lies only inside a miter's point, and (11, 4) also
            // lies inside a round join.
            tip[join] = cover(11, 3);
            below[join] = cover(11, 4);
        }
        assertTrue("miter", tip[1] > 0 && below[1] > 0);
        assertTrue("round", tip[2] == 0 && below[2] > 0);
        assertTrue("bevel", tip[3] == 0 && below[3] == 0);
    }

    @Test
    public void strokesDashesFromTheirOffset() {
        int[] pts = {0, 3, 24, 3};
        pen(2);
        renderer.renderPath(line(pts));
        assertEquals(255, cover(4, 3));

        setUp();
        pen(2);
        state.dashes = new int[] {4 << 8, 2 << 8};
        renderer.renderPath(line(pts));
        // 4 on and 2 off from x 0: pixels 0..3 are drawn, 4..5 are gaps, and 6 starts the next
        // dash.
        assertEquals(255, cover(1, 3));
        assertEquals(0, cover(4, 3));
        assertEquals(0, cover(5, 3));
        assertEquals(255, cover(6, 3));

        setUp();
        pen(2);
        state.dashes = new int[] {4 << 8, 2 << 8};
        state.dashOffset = 4 << 8;
        renderer.renderPath(line(pts));
        // An offset of 4 starts the pattern in its gap, so pixels 0..1 are empty and 2..5 are
        // drawn.
        assertEquals(0, cover(0, 3));
        assertEquals(255, cover(2, 3));

        // zero-length dashes with square caps are squares of the pen's width
        setUp();
        pen(2);
        state.lineCap = 3;
        state.dashes = new int[] {0, 6 << 8};
        renderer.renderPath(line(pts));
        // A dash every 6 px; with square caps the one at x 6 covers a 2 by 2 block, x 5..6 and y
        // 2..3.
        assertEquals(255, cover(6, 3));
        assertEquals(0, cover(8, 3));
        assertEquals(0, cover(10, 3));
        assertEquals(255, cover(12, 2));
    }

    @Test
    public void fillsUnderTransformAndExtraTransform() {
        // Scale factors are 16.16, so 2 << 16 is 2.0.
        state.transform.setScale(2 << 16, 1 << 16);
        Matrix2D extra = new Matrix2D();
        extra.setTranslation(3 << 8, 1 << 8);
        // The extra translation by (3, 1) applies before the state's scale.
        renderer.renderPath(square(new Path(5), 0, 0, 4, 4), null, extra);
        // (0..4 + 3) * 2 across, 0..4 + 1 down
        assertEquals(255, cover(6, 1));
        assertEquals(255, cover(13, 4));
        assertEquals(0, cover(5, 1));
        assertEquals(0, cover(14, 1));
        assertEquals(0, cover(6, 0));
        assertEquals(0, cover(6, 5));
        // renderPath leaves state.transform without the extra translation.
        assertEquals(0, state.transform.transX);
    }

    @Test
    public void drawsOnlyInsideTheClipBox() {
        // The box's max edges are exclusive: columns 4..7 and rows 4..11 are drawn.
        state.clipBox = new IntRect(4, 4, 8, 12);
        renderer.renderPath(square(new Path(5), 0, 0, 24, 24));
        assertEquals(255, cover(4, 4));
        assertEquals(255, cover(7, 11));
        assertEquals(0, cover(3, 4));
        assertEquals(0, cover(8, 4));
        assertEquals(0, cover(4, 3));
        assertEquals(0, cover(4, 12));

        // a clip cut down to an area it does not overlap, as SvgImage does, draws nothing
        setUp();
        // Two boxes that don't overlap.
        state.clipBox = new IntRect(0, 0, 8, 24).intersection(new IntRect(16, 0, 24, 24));
        renderer.renderPath(square(new Path(5), 0, 0, 24, 24));
        assertEquals(0, cover(12, 4));
    }

    @Test
    public void clearRectClearsTheClampedAreaToTheClearColour() {
        renderer.renderPath(square(new Path(5), 0, 0, 24, 24));
        int drawn = image.pixels[0];
        state.clearColor = 0x12345678;
        // The rect is clamped to the image: (-5, -5) becomes (0, 0), and with max edges exclusive,
        // columns 0..5 and rows 0..3 are cleared.
        renderer.clearRect(new IntRect(-5, -5, 6, 4));
        assertEquals(0x12345678, image.pixels[0]);
        assertEquals(0x12345678, image.pixels[3 * 24 + 5]);
        assertEquals(drawn, image.pixels[3 * 24 + 6]);
        assertEquals(drawn, image.pixels[4 * 24 + 5]);
    }

    @Test
    public void copiedGradientKeepsItsStops() {
        Shader gradient = new Shader(1);
        gradient.x2 = 10 << 8;
        gradient.addStop(0xffff0000, 0);
        gradient.addStop(0xff0000ff, 256);
        // The lookup table is built after the stops are added.
        gradient.updateLut();
        Shader copy = Paint.copy(new Paint(gradient)).shader;
        IntRect box = new IntRect(0, 0, 10 << 8, 10 << 8);
        Shader.setTransform(gradient, new Matrix2D(), box);
        Shader.setTransform(copy, new Matrix2D(), box);
        for (int x = 0; x <= 10; x += 5) {
            // Samples at x 0, 5 and 10 must be non-zero and match between the gradient and its
            // copy.
            assertNotEquals(0, Shader.sampleShader(gradient, x << 8, 0));
            assertEquals(Shader.sampleShader(gradient, x << 8, 0), Shader.sampleShader(copy, x << 8, 0));
        }
    }

    @Test
    public void textPathPlacesGlyphsByAdvanceAndMissingCharsByDefaultAdvance() {
        TinyFont font = new TinyFont();
        GlyphParams a = new GlyphParams();
        a.path = new Path(4);
        a.path.moveTo(0, 0);
        a.path.lineTo(100, 0);
        a.path.lineTo(100, 100);
        a.path.close();
        a.advance = 500;
        font.glyphs.put(new IntKey('A'), a);
        // 'x' has no glyph, so it advances by the default advance.
        Path text = ShapeRenderer.createTextPath(font, "AxA".toCharArray(), 0, 3, 0);
        IntRect bounds = text.bounds();
        assertEquals(0, bounds.minX);
        // A's advance 500 plus the default 1024 puts the second A at 1524; its outline ends 100
        // further, and the result is in 24.8.
        assertEquals((500 + 1024 + 100) << 8, bounds.maxX);
        assertEquals(100 << 8, bounds.maxY);
    }
}
