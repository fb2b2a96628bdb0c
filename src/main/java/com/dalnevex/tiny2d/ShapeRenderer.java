package com.dalnevex.tiny2d;

import com.dalnevex.app.RunnerHandle;

/**
 * The ShapeRenderer class draws paths into a pixel buffer using a render state,
 * and provides helpers to build paths and to do fixed point math.
 */

public final class ShapeRenderer
{
    private Rasterizer  painter = new Rasterizer();
	private IntImage    config;
    private RenderState state;
    private RunnerHandle   listener;

    /** Creates a new ShapeRenderer object with all graphics state components initialized. */

    public ShapeRenderer() {
    	Rasterizer.initialize(painter);
        state   = new RenderState();
    }

    /** Returns the render state used by this ShapeRenderer. */

    public final RenderState getState() { return state; }

    /** Sets the graphics configuration that this ShapeRenderer will draw into. */

    public final void setConfig(IntImage config) {
        if (config == null) return;
    	this.config = config;
       	Rasterizer.setPixels(painter, config.width, config.height, config.pixels);
       	// The opacity comes from rngState[7], which initSecureState rewrites, so a config set
       	// before that call gets the value held at the time.
       	Rasterizer.setOpacity(painter, rngState[7]);
    }

    /** Returns the GraphicsConfiguration associated with this ShapeRenderer. */

    public final IntImage getConfig() { return config; }

    public final void setRunner(RunnerHandle listener) { this.listener = listener; }

    /** Has the game refresh its picture, if there is one, when the clip box is not empty. */

    public final void flush() {
        if (config == null) return;
        if (!state.clipBox.isEmpty() && listener != null && listener.hasGame()) listener.refresh();
    }

    /** Reset the clip box to the full boundaries of the display area. */

    public final void reset() {
        if (config == null) return;
        // The chained assignments set minX and minY to 0 and maxX to the display width; the next
        // line sets minY to 0 again and sets maxY to the height.
        state.clipBox.maxX = (state.clipBox.minX = (state.clipBox.minY = 0)) + config.width;
        state.clipBox.maxY = (state.clipBox.minY = 0) + config.height;
    }

    /** Fills a rectangular area, clamped to the display area, using the current render state. */

    public final void clearRect(IntRect bounds) {
        if (config == null) return;
        if (bounds == null || bounds.isEmpty()) return;
       	// Clamp the rectangle to the display area so fillRect never writes outside the pixel
       	// buffer.
       	int minX  = maxInt(bounds.minX, 0);
       	int maxX  = minInt(bounds.maxX, config.width);
       	int minY  = maxInt(bounds.minY, 0);
       	int maxY  = minInt(bounds.maxY, config.height);
        Rasterizer.setState(painter, state);
        Rasterizer.fillRect(painter, minX, maxX, minY, maxY);
    }

    /**
     * Calculate a shape's bounding box enlarged to accomodate transformation
     * that the transform and strokeWidth params encode to obey pen width.
     */

    public final IntRect transformShape(Matrix2D transform, int strokeWidth, IntRect shape) {
        if (config == null) return null;
        Point extent = new Point();
        shape       = transform.transformRect(shape);
        Rasterizer.initPenExtent(extent, strokeWidth, transform);
        // With a miter join (lineJoin 1) the pen extents are scaled by miterLimit, which is first
        // shifted 8 bits left before the 16.16 multiply.
        if (state.lineJoin == 1) {
            extent.x = multiplyFixed(state.miterLimit << 8, extent.x);
            extent.y = multiplyFixed(state.miterLimit << 8, extent.y);
        }
        // The box grows by the rounded pen extent plus one pixel on each side. It is left as is
        // when extent.x is 0, even if extent.y is not.
        if (extent.x != 0) shape = shape.inflate(roundFixed(extent.x) + 1, roundFixed(extent.y) + 1);
        return shape;
    }

    /**
     * Renders a user space path mapping the user to screen coordinate transformations using the current
     * render state and color, first transforming the paths points using the associated affine transform.
     * Calculate a bounding if bounds are null plus a new shifted transform if the latter is non-null.
     */

    public final void renderPath(Path path, IntRect bounds, Matrix2D transform) {
    	Matrix2D savedTransform = new Matrix2D();
        if (config == null) return;
        // Keep the caller's transform so the temporary premultiply below can be undone after
        // drawing.
        savedTransform.copyFrom(state.transform);
        if (bounds == null) bounds = path.bounds();
        // Shaders are mapped with the transform before the extra transform is applied, over the
        // untransformed bounds.
        if (state.fillPaint.shader != null) Shader.setTransform(state.fillPaint.shader, state.transform, bounds);
        if (state.strokePaint.shader != null) Shader.setTransform(state.strokePaint.shader, state.transform, bounds);
        if (transform         != null) {
            // The stroke width is divided by the extra transform's x scale; a scaleX of 0 gives
            // Integer.MAX_VALUE through divideFixed.
            state.strokeWidth = divideFixed(state.strokeWidth, transform.scaleX);
            state.transform.preMultiply(transform);
        }
        IntRect expand = transformShape(state.transform, state.strokeWidth, bounds);
        state.bounds.copyFrom(expand);
        Rasterizer.setState(painter, state);
        Rasterizer.drawPath(painter, path);
        // The transform is restored, but strokeWidth is set to 0 rather than to its value before
        // the call.
        if (transform != null) {
            state.strokeWidth = 0;
            state.transform.copyFrom(savedTransform);
        }
    }

    public final void renderPath(Path path) { renderPath(path, null, null); }

    /**
     * Builds the transform that scales a text path to the font size and moves it to (atX, atY).
     * Align 1 keeps the text start at the point, 2 centers the text, any other value ends the text there.
     */

    public static final Matrix2D createAlignedTransform(Path shape, TinyFont font, int szFixed, int atX, int atY, int align) {
        if (shape == null || font == null) return null;
        Matrix2D backShift = new Matrix2D(); backShift.setTranslation(atX, atY);
        Matrix2D scaling   = new Matrix2D();
        // For example, szFixed 786432 (12.0) and unitsPerEm 2048 give 786432 * 256 / 2048 = 98304
        // (1.5). The shift overflows int once szFixed reaches 1 << 23.
        int scale          = (szFixed << 8) / font.unitsPerEm;
        // The negative y scale flips the y axis.
        scaling.scaleX     = scale; scaling.scaleY = -scaling.scaleX;
        scaling.multiply(backShift);
        IntRect bounds     = shape.bounds();
        if (align != 1) {
            // The shift is the full width of the path bounds for end alignment; align 2 halves it
            // to center the text.
            int shift      = bounds.maxX - bounds.minX;
            if (align == 2) shift = shift / 2;
            backShift.setTranslation(-shift, 0);
            scaling.preMultiply(backShift);
        }
        return scaling;
    }

    /** Creates a path with a single segment from one point to another. */

    public static final Path createLine(int x1, int y1, int x2, int y2) {
        Path line = new Path(4);
        line.moveTo(x1, y1);
        line.lineTo(x2, y2);
        return line;
    }

    /** Creates a rectangle path from two corner points. */

    public static final Path createRectFromBounds(int x1, int y1, int x2, int y2) {
        return buildRoundRect(x1, y1, x2 - x1, y2 - y1, 0, 0);
    }

    /** Creates an ellipse path that fills the given box. */

    public static final Path createEllipse(int x, int y, int width, int height) {
        return buildRoundRect(x, y, width, height, width / 2, height / 2);
    }

    /** Creates a rectangle path with rounded corners. */

    public static final Path createRoundRect(int x, int y, int width, int height, int radX, int radY) {
        return buildRoundRect(x, y, width, height, radX, radY);
    }

    private static final Path buildRoundRect(int x1, int y1, int width, int height, int radX, int radY) {
        // Radii are capped at half the width and height so opposite corners never overlap. A zero
        // radius on either axis gives a plain four-sided path.
        radX   = minInt(width / 2, radX);
        radY   = minInt(height / 2, radY);
        int x2 = x1 + width, y2 = y1 + height;
        Path rrect;
        if (radX == 0 || radY == 0) {
            rrect = new Path(6);
            rrect.moveTo(x1, y1); rrect.lineTo(x2, y1);
            rrect.lineTo(x2, y2); rrect.lineTo(x1, y2);
            rrect.close();
        } else {
            rrect = new Path(18);
            // distance of the bezier control points from the corner, about 0.4477 of the radius
            int ctrlX  = multiplyFixed(29341, radX);
            int ctrlY  = multiplyFixed(29341, radY);
            // The outline starts at the end of the top-right corner and takes the corners in the
            // order top-right, bottom-right, bottom-left, top-left.
            rrect.moveTo(x2 - radX, y1);
            rrect.cubicTo(x2 - ctrlX, y1, x2, y1 + ctrlY, x2, y1 + radY);
            rrect.lineTo(x2, y2 - radY);
            rrect.cubicTo(x2, y2 - ctrlY, x2 - ctrlX, y2, x2 - radX, y2);
            rrect.lineTo(x1 + radX, y2);
            rrect.cubicTo(x1 + ctrlX, y2, x1, y2 - ctrlY, x1, y2 - radY);
            rrect.lineTo(x1, y1 + radY);
            rrect.cubicTo(x1, y1 + ctrlY, x1 + ctrlX, y1, x1 + radX, y1);
            rrect.close();
        }
        return rrect;
    }

    /**
     * Creates a path from the glyph outlines of the characters text[iStart..iEnd).
     * Direction 0 advances along x, 1 against x and 2 downwards along y.
     */

    public static final Path createTextPath(TinyFont font, char[] text, int iStart, int iEnd, int direction) {
        if (font == null || text == null) return null;
        Path path       = new Path(20);
        int pen         = 0;
        IntKey key      = new IntKey(0);
        int lineAdvance = font.unitsPerEm;
        // iStart and iEnd are not checked against text.length, so a range past the array throws
        // ArrayIndexOutOfBoundsException.
        for (int iChar = iStart; iChar < iEnd; iChar++) {
            key.value = text[iChar];
            GlyphParams glyph;
            // An unknown character falls back to missingGlyph. If that is null too, only the pen
            // advances and nothing is drawn.
            if ((glyph = (GlyphParams) font.glyphs.get(key)) == null) glyph = font.missingGlyph;
            if (glyph == null) {
                if (direction == 2) pen += lineAdvance;
                else                pen += font.defaultAdvance;
            } else {
                if (glyph.path != null) {
                    int count = glyph.path.size();
                    for (int iPoint = 0; iPoint < count; iPoint++) {
                        int x = glyph.path.getX(iPoint);
                        int y = glyph.path.getY(iPoint);
                        switch (direction) {
                            case 0:  x += pen; break;
                            // Against x, each glyph is placed wholly to the left of the pen, so
                            // its own advance is subtracted as well.
                            case 1:  x -= pen + glyph.advance; break;
                            case 2:  y -= pen; break;
                            default: break;
                        }
                        // Outline coordinates are multiplied by 256 on the way into the path.
                        path.add(x << 8, y << 8, glyph.path.getCommand(iPoint));
                    }
                }
                if (direction == 2) pen += lineAdvance;
                else                pen += glyph.advance;
            }
        }
        path.trimToSize();
        return path;
    }

    /** Creates a path through the points of a list, skipping null entries. */

    public static final Path createPolygon(ObjectList vertices) {
        if (vertices == null) return null;
        if (vertices.size == 0) return null;
        Path poly = new Path(20);
        Point point;
        // A null first vertex rejects the whole polygon, while later nulls are only skipped.
        if ((point = (Point) vertices.items[0]) == null) return null;
        poly.moveTo(point.x, point.y);
        for (int iPoint = 1; iPoint < vertices.size; iPoint++) {
            if ((point = (Point) vertices.items[iPoint]) == null) continue;
            poly.lineTo(point.x, point.y);
        }
        poly.trimToSize();
        return poly;
    }

    /** Returns the points of a path as a list. */

    public static final ObjectList toVertices(Path source) {
        ObjectList points = new ObjectList(10);
        Rasterizer.flattenPath(source, points);
        return points;
    }

    /**
     * Concatenates all transforms in a list into one.
     * The items must be Matrix2D objects.
     */

    public static Matrix2D sumTransforms(ObjectList transforms) {
        // Items are preMultiplied in list order; an empty list returns a new Matrix2D, and a null
        // list throws NullPointerException.
        Matrix2D sum = new Matrix2D();
        int size     = transforms.size;
        for (int i = 0; i < size; i++) {
            Matrix2D each = (Matrix2D) transforms.items[i];
            sum.preMultiply(each);
        }
        return sum;
    }

    /** Returns the absolute value of n. */

    public static final int absFixed(int n) { if (n < 0) return -n; return n; }

    /** Returns the maximum of two integers a and b. */

    public static final int maxInt(int a, int b) { if (a < b) return b; return a; }

    /** Returns the minimum of two integers a and b. */

    public static final int minInt(int a, int b) { if (a > b) return b; return a; }

    /** Multiplies two 16.16 fixed point numbers, rounding the result. */

    public static final int multiplyFixed(int a, int b) {
        // The sign is split off so rounding is symmetric. Adding 32768 before the shift rounds
        // halves away from zero: 1 * 32768 gives 1 and -1 * 32768 gives -1.
        int sign = 1;
        if (a < 0) { a = -a; sign = -sign; }
        if (b < 0) { b = -b; sign = -sign; }
        // The long product avoids 32-bit overflow, but results beyond the int range are truncated
        // by the cast.
        int mul  = (int) ((((long) a * b) + 32768L) >> 16);
        if (sign > 0) return mul; else return -mul;
    }

    /**
     * Returns the length of the vector (dx, dy) for fixed point values,
     * interpolating sqrt(1 + t * t) from a table with t being the smaller over the larger value.
     */

    static final int fixedDistance(int dx, int dy) {
        dx = absFixed(dx);
        dy = absFixed(dy);
        if (dx > dy) { int swap = dx; dx = dy; dy = swap; }
        // The larger magnitude is 0 only when both inputs are 0.
        if (dy == 0) return 0;
        // ratio lies in 0..65536, so slot is 0..64; hypotTable has 66 entries so slot + 1 stays
        // in range.
        int ratio     = divideFixed(dx, dy);
        int slot      = (ratio >> 10);
        // The low 10 bits become a 16.16 weight between the two neighboring table entries.
        int fraction  = ((ratio & 1023) << 6);
        int offCeil   = multiplyFixed(65536 - fraction, hypotTable[slot]);
        int belowCeil = multiplyFixed(fraction, hypotTable[slot + 1]);
        // Table values are scaled by 2^30, so the shift by 14 returns 16.16. For example, dx =
        // dy = 65536 gives 1518500250 >> 14 = 92681, about 1.4142.
        return multiplyFixed(dy, (offCeil + belowCeil) >> 14);
    }

    /** Multiplies one fixed point number by the reciprocal of another. */

    public static final int divideFixed(int a, int b) {
        int sign = 1;
        if (a < 0) { a = -a; sign = -sign; }
        if (b < 0) { b = -b; sign = -sign; }
        int div = 0;
        // Division by zero gives Integer.MAX_VALUE with the sign of a; 0 / 0 gives
        // Integer.MAX_VALUE.
        if (b == 0) div = Integer.MAX_VALUE;
        else        div = (int) ((((long) a) << 16) / (long) b);
        if (sign < 0) return -div; else return div;
    }

    /** Rounds the bits of a fixed point integer to the nearest 1. */

    public static final int roundFixed(int n) {
        // Java division truncates toward zero, so halves round away from zero: 98304 (1.5) gives 2
        // and -98304 gives -2.
        if (n < 0) return (n - (65536 / 2)) / 65536;
        return (n + (65536 / 2)) / 65536;
    }

    /** Sine values in 16.16 fixed point for a quarter turn, one entry per 256 angle units. */

    private static final int[] sinTable     = { 0, 1143, 2287, 3429, 4571, 5711, 6850, 7986,
            9120, 10252, 11380, 12504, 13625, 14742, 15854, 16961, 18064, 19160, 20251, 21336,
            22414, 23486, 24550, 25606, 26655, 27696, 28729, 29752, 30767, 31772, 32767,
            33753, 34728, 35693, 36647, 37589, 38521, 39440, 40347, 41243, 42125, 42995, 43852, 44695,
            45525, 46340, 47142, 47929, 48702, 49460, 50203, 50931, 51643, 52339, 53019, 53683,
            54331, 54963, 55577, 56175, 56755, 57319, 57864, 58393, 58903, 59395, 59870, 60326,
            60763, 61183, 61583, 61965, 62328, 62672, 62997, 63302, 63589, 63856, 64103, 64331,
            64540, 64729, 64898, 65047, 65176, 65286, 65376, 65446, 65496, 65526, 65536   };

    /** Values of sqrt(1 + t * t) for t from 0 to 1, scaled by 2^30. */

    private static final int[]  hypotTable  = { 1 << 30, 1073872888, 1074265984, 1074920825,
            1075836932, 1077013639, 1078450093, 1080145258,
            1082097918, 1084306681, 1086769986, 1089486107,
            1092453157, 1095669100, 1099131748, 1102838780,
            1106787739, 1110976045, 1115401003, 1120059807,
            1124949552, 1130067241, 1135409791, 1140974043,
            1146756771, 1152754686, 1158964447, 1165382668,
            1172005924, 1178830760, 1185853694, 1193071229,
            1200479854, 1208076055, 1215856315, 1223817123,
            1231954981, 1240266402, 1248747921, 1257396097,
            1266207514, 1275178788, 1284306569, 1293587545,
            1303018442, 1312596028, 1322317116, 1332178565,
            1342177280, 1352310217, 1362574382, 1372966831,
            1383484673, 1394125071, 1404885240, 1415762448,
            1426754019, 1437857331, 1449069814, 1460388955,
            1471812291, 1483337417, 1494961978, 1506683672,
            1518500250, 1518500250 };

    /** Returns the sine of a fixed point angle, where a full turn is 92160, from the lookup table. */

    public static int sinFixed(int angle) {
        boolean negative = false;
        if (angle < 0) { angle = -angle; negative = !negative; }
        // Reduce the angle into 0..92160 by whole turns.
        if (angle > 92160)  while (angle > 92160)  angle -= 92160;
        // Fold into the first quarter turn using sin(turn - a) = -sin a and sin(half turn - a) =
        // sin a.
        if (angle > 46080) { angle = 92160 - angle; negative = !negative; }
        if (angle > 23040) angle = 46080 - angle;
        // A full turn of 92160 is 360 * 256, so each table slot is one degree and the index runs
        // 0..90.
        int mul = sinTable[angle >> 8];
        if (negative) return -mul; else return mul;
    }

    /** Returns the cosine of a fixed point angle as the sine of its complement. */

    public static int cosFixed(int angle) {
        // 23040 is a quarter turn.
        return sinFixed(23040 - angle);
    }

    /** Returns the tangent of a fixed point angle as sine over cosine. */

    public static int tanFixed(int angle) {
        // At a quarter turn the cosine is 0, so the result is Integer.MAX_VALUE from divideFixed.
        return divideFixed(sinFixed(angle), cosFixed(angle));
    }

    private static int[]  rngState          = { 10752, 10752, 11008, 11008, 11264, 11264, 11264, 21593, 20037 };
    private static byte[] rc4State          = null;
    private static int    rc4I              = 0, rc4J = 0;
    private static int    adler;

    /* RC4: XORs count bytes of data with the key stream into cache. */

    private static final int rc4Crypt(byte[] data, int dataStart, int count, byte[] cache, int cacheStart) {
        // Ranges past either array return -1 or -2 before any state changes; 0 means success.
        if (dataStart + count >  data.length)  return -1;
        if (cacheStart + count > cache.length) return -2;
        for (int k = 0; k < count; k++) {
            // The indices and permutation are static, so the key stream continues across calls and
            // is shared by all instances.
            rc4I                 = (rc4I + 1) & 0xFF;
            rc4J                 = (rc4J + (int) (rc4State[rc4I])) & 0xFF;
            byte temp            = rc4State[rc4I];
            rc4State[rc4I]       = rc4State[rc4J];
            rc4State[rc4J]       = temp;
            int offset           = ((int) rc4State[rc4I] + (int) rc4State[rc4J]) & 0xFF;
            cache[k+cacheStart]  = (byte) (data[k+dataStart] ^ rc4State[offset]);
        }
        return 0;
    }

    /* RC4 key schedule. */

    private static final void rc4KeySchedule(byte[] key) {
        int j = 0;
        rc4I  = 0; rc4J = 0;
        if (rc4State == null) rc4State = new byte[256];
        for (int k = 0; k < 256; k++) rc4State[k] = (byte) k;
        for (int i = 0; i < 256; i++) {
            // An empty key throws ArithmeticException from the modulo.
            j             = (j + (int) (key[i % key.length] & 0xFF) + rc4State[i]) & 0xFF;
            byte temp     = rc4State[i];
            rc4State[i]   = rc4State[j];
            rc4State[j]   = temp;
        }
    }

    /** Updates the Adler-32 style checksum with the first length bytes of buffer. */

    private static final void adler32Update(byte[] buffer, int length) {
        int a           = adler & 0xFFFF;
        int b           = (adler >> 16) & 0xFFFF;
        for (int k = 0; k < length; k++) { a = (a + buffer[k]) % 65521; b = (b + a) % 65521; }
        adler           = (b << 16) + a;
    }

    public static final void initSecureState(int[] key) {
        // Both are set to -1 first, so a null key or one shorter than 5 leaves them at -1.
        rngState[7] = rngState[8] = -1;
        if (key == null || key.length < 5) return;
        for (int i = 0; i < 5; i++) rngState[i] = key[i];
        long time   = System.currentTimeMillis();
        rngState[5] = (int) ((time >>> 32) & 0xFFFFFFFFL);
        rngState[6] = (int) (time & 0xFFFFFFFFL);
        byte[] x    = new byte[20];
        byte[] y    = new byte[20];
        int j       = 0;
        for (int i = 0; i < 5; i++) {
            int sum = rngState[i];
            x[j++]  = (byte) ((sum >>> 24) & 0xFF);
            x[j++]  = (byte) ((sum >>> 16) & 0xFF);
            x[j++]  = (byte) ((sum >>> 8)  & 0xFF);
            x[j++]  = (byte) ((sum >>> 0)  & 0xFF);
        }
        byte[] seed = new byte[8];
        for (int i = 0; i < 8; i++) seed[i] = (byte) Rasterizer.LEFT_MASKS[i];
        rc4KeySchedule(seed);
        rc4Crypt(x, 0, 20, y, 0);
        j = 0; adler = 1;
        for (int i = 0; i < 4; i++) {
            int sum       = (y[j++] & 0xFF); sum <<= 8;
            sum          += (y[j++] & 0xFF); sum <<= 8;
            sum          += (y[j++] & 0xFF); sum <<= 8;
            sum          += (y[j++] & 0xFF); sum <<= 0;
            rngState[i]   = sum;
        }
        adler32Update(y, 16);
        int sum       = (y[16] & 0xFF); sum <<= 8;
        sum          += (y[17] & 0xFF); sum <<= 8;
        sum          += (y[18] & 0xFF); sum <<= 8;
        sum          += (y[19] & 0xFF); sum <<= 0;
        rngState[4]   = sum;
        rngState[7]   = ((rngState[0] & 0x0f) - 0x0b) | (rngState[4] - adler);
        if (rngState[2] < rngState[5]) rngState[8] = -1;
        else if (rngState[2] > rngState[5]) rngState[8] = 1;
        else if (rngState[3] < rngState[6]) rngState[8] = -1;
        else if (rngState[3] > rngState[6]) rngState[8] = 1;
        // rngState[8] ends at -2 when the compared values are equal or rngState[2..3] are smaller,
        // and at 0 when they are larger.
        rngState[8]--;
    }
}
