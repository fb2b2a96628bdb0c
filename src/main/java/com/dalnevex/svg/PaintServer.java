package com.dalnevex.svg;

import com.dalnevex.tiny2d.CharString;
import com.dalnevex.tiny2d.Paint;
import com.dalnevex.tiny2d.IntRect;
import com.dalnevex.tiny2d.IntKey;
import com.dalnevex.tiny2d.ShapeRenderer;
import com.dalnevex.tiny2d.ObjectList;
import com.dalnevex.tiny2d.Path;
import com.dalnevex.tiny2d.Point;
import com.dalnevex.tiny2d.Matrix2D;

/**
 * A node whose attributes are set by integer keys and read back through getAttribute. buildPath
 * resolves the target element and precomputes the key values and stop offsets. Both buildPath and
 * buildValues return 0 on success and 2 on failure.
 */
public final class PaintServer extends ElementNode {

    public CharString source;
    public int fillCode;
    public int strokeCode;
    public int opacity2;
    public int spreadMethod;
    public ObjectList stopList;
    public ObjectList stopOffsets;
    public ObjectList pointList;
    public CharString linkPaint;
    public CharString strokePaint2;
    public CharString fillPaint2;
    public SmilTime fillAnimation;
    public SmilTime opacityAnimation;
    public SmilTime strokeAnimation;
    public SmilTime gradientAnimation;
    public SmilTime transformAnimation;
    public int fillRule2;
    public SmilTime clipAnimation;
    public int lineCap2;
    public int strokeWidth;
    public int dashStyle;
    public Path clipShape;
    public ObjectList pathPoints;
    public int visibility2;
    public int interpolation;
    int mode;
    ElementNode target;
    Object resolvedValue;
    int valueType;
    ObjectList keyValues;
    Object fromValue;
    Object toValue;
    Object byValue;

    static {
        // Event name suffixes; not referenced
        char[][] eventSuffixes = {".begin".toCharArray(), ".end".toCharArray(), ".repeat".toCharArray()};
    }

    /**
     * Deep copy: strings, lists, paths and animations are rebuilt so the copy shares no mutable
     * state with the original. The computed fields (mode, target, keyValues and so on) are not
     * copied, so the copy needs its own buildPath call.
     */
    private PaintServer(PaintServer other) {
        super(other);

        if (other.source != null) {
            source = new CharString(other.source.chars);
        }
        fillCode = other.fillCode;
        strokeCode = other.strokeCode;
        opacity2 = other.opacity2;
        spreadMethod = other.spreadMethod;
        if (other.stopList != null) {
            int len = other.stopList.size;
            stopList = new ObjectList(len);
            for (int i = 0; i < len; i++) {
                CharString item = (CharString) other.stopList.items[i];
                stopList.add(item == null ? null : new CharString(item.chars));
            }

        }
        if (other.stopOffsets != null) {
            int len = other.stopOffsets.size;
            stopOffsets = new ObjectList(len);
            for (int i = 0; i < len; i++) {
                IntKey item = new IntKey(((IntKey) other.stopOffsets.items[i]).value);
                stopOffsets.add(item);
            }

        }
        if (other.pointList != null) {
            int len = other.pointList.size;
            pointList = new ObjectList(len);
            for (int i = 0; i < len; i++) {
                Path item = new Path((Path) other.pointList.items[i]);
                pointList.add(item);
            }

        }
        if (other.fillPaint2 != null) {
            fillPaint2 = new CharString(other.fillPaint2.chars);
        }
        if (other.strokePaint2 != null) {
            strokePaint2 = new CharString(other.strokePaint2.chars);
        }
        if (other.linkPaint != null) {
            linkPaint = new CharString(other.linkPaint.chars);
        }
        // fillAnimation, gradientAnimation and transformAnimation are copied without a null check.
        // They must therefore be non-null on the source node, as the public constructor leaves
        // them.
        fillAnimation = new SmilTime(other.fillAnimation);
        if (other.opacityAnimation != null) {
            opacityAnimation = new SmilTime(other.opacityAnimation);
        }
        if (other.strokeAnimation != null) {
            strokeAnimation = new SmilTime(other.strokeAnimation);
        }
        if (other.clipAnimation != null) {
            clipAnimation = new SmilTime(other.clipAnimation);
        }
        gradientAnimation = new SmilTime(other.gradientAnimation);
        transformAnimation = new SmilTime(other.transformAnimation);
        fillRule2 = other.fillRule2;
        lineCap2 = other.lineCap2;
        strokeWidth = other.strokeWidth;
        dashStyle = other.dashStyle;
        if (other.clipShape != null) {
            clipShape = new Path(other.clipShape);
        }
        if (other.pathPoints != null) {
            int len = other.pathPoints.size;
            pathPoints = new ObjectList(len);
            for (int i = 0; i < len; i++) {
                IntKey item = new IntKey(((IntKey) other.pathPoints.items[i]).value);
                pathPoints.add(item);
            }

        }
        visibility2 = other.visibility2;
        interpolation = other.interpolation;
    }

    public PaintServer() {
        source = null;
        fillCode = 0x7f;
        strokeCode = 0x2e;
        opacity2 = 0x23;
        spreadMethod = 0x1e;
        stopList = null;
        stopOffsets = null;
        pointList = null;
        linkPaint = null;
        strokePaint2 = null;
        fillPaint2 = null;
        fillAnimation = new SmilTime(1);
        opacityAnimation = new SmilTime(0);
        strokeAnimation = null;
        gradientAnimation = new SmilTime(1);
        transformAnimation = new SmilTime(0);
        fillRule2 = 0x9;
        clipAnimation = null;
        lineCap2 = 0x2c;
        strokeWidth = -32001;
        dashStyle = 0x38;
        clipShape = null;
        pathPoints = null;
        visibility2 = 0;
        interpolation = 0x12;
    }

    public final ElementNode copy() {
        return new PaintServer(this);
    }

    /**
     * Stores the passed object by reference; lists and strings are not copied. Each key here must
     * have a matching case in getAttribute. Unknown keys fall through to the superclass.
     */
    public final int setAttribute(int key, Object value1)
            throws Exception {
        dirty = false;
        switch (key) {

            case 0x02:
                dirty = false;
                strokeCode = ((IntKey) value1).value;
                return 0;

            case 0x01:
                dirty = false;
                opacity2 = ((IntKey) value1).value;
                return 0;

            case 0x06:
                dirty = false;
                fillCode = ((IntKey) value1).value;
                return 0;

            case 0x0D:
                dirty = false;
                spreadMethod = ((IntKey) value1).value;
                return 0;

            case 0x67:
                dirty = false;
                stopList = (ObjectList) value1;
                return 0;

            case 0x31:
                dirty = false;
                stopOffsets = (ObjectList) value1;
                return 0;

            case 0x22:
                dirty = false;
                fillPaint2 = (CharString) value1;
                return 0;

            case 0x5D:
                dirty = false;
                strokePaint2 = (CharString) value1;
                return 0;

            case 0x0C:
                dirty = false;
                linkPaint = (CharString) value1;
                return 0;

            case 0x35:
                dirty = false;
                gradientAnimation = (SmilTime) value1;
                return 0;

            case 0x0B:
                dirty = false;
                fillAnimation = (SmilTime) value1;
                return 0;

            case 0x17:
                dirty = false;
                strokeAnimation = (SmilTime) value1;
                return 0;

            case 0x18:
                dirty = false;
                opacityAnimation = (SmilTime) value1;
                return 0;

            case 0x34:
                dirty = false;
                transformAnimation = (SmilTime) value1;
                return 0;

            case 0x46:
                dirty = false;
                fillRule2 = ((IntKey) value1).value;
                return 0;

            case 0x3D:
                dirty = false;
                clipShape = (Path) value1;
                return 0;

            case 0x43:
                dirty = false;
                clipAnimation = (SmilTime) value1;
                return 0;

            case 0x19:
                dirty = false;
                lineCap2 = ((IntKey) value1).value;
                return 0;

            case 0x30:
                dirty = false;
                pointList = (ObjectList) value1;
                return 0;

            case 0x42:
                dirty = false;
                strokeWidth = ((IntKey) value1).value;
                return 0;

            case 0x5F:
                dirty = false;
                dashStyle = ((IntKey) value1).value;
                return 0;

            case 0x73:
                dirty = false;
                source = (CharString) value1;
                return 0;

            case 0x2F:
                dirty = false;
                pathPoints = (ObjectList) value1;
                return 0;

            case 0x47:
                dirty = false;
                visibility2 = ((IntKey) value1).value;
                return 0;

            default:
                return super.setAttribute(key, value1);

        }
    }

    /**
     * An object-valued field that is null is not returned as null. It falls through to the final
     * return, so the caller gets IntKey(0) instead.
     */
    public final Object getAttribute(int key) {
        int intVal = 0;
        Object objVal = null;
        switch (key) {

            case 0x02:
                intVal = strokeCode;
                break;

            case 0x01:
                intVal = opacity2;
                break;

            case 0x06:
                intVal = fillCode;
                break;

            case 0x0D:
                intVal = spreadMethod;
                break;

            case 0x67:
                objVal = stopList;
                break;

            case 0x31:
                objVal = stopOffsets;
                break;

            case 0x22:
                objVal = fillPaint2;
                break;

            case 0x5D:
                objVal = strokePaint2;
                break;

            case 0x0C:
                objVal = linkPaint;
                break;

            case 0x35:
                objVal = gradientAnimation;
                break;

            case 0x0B:
                objVal = fillAnimation;
                break;

            case 0x17:
                objVal = strokeAnimation;
                break;

            case 0x18:
                objVal = opacityAnimation;
                break;

            case 0x34:
                objVal = transformAnimation;
                break;

            case 0x46:
                intVal = fillRule2;
                break;

            case 0x3D:
                objVal = clipShape;
                break;

            case 0x43:
                objVal = clipAnimation;
                break;

            case 0x19:
                intVal = lineCap2;
                break;

            case 0x30:
                objVal = pointList;
                break;

            case 0x42:
                intVal = strokeWidth;
                break;

            case 0x5F:
                intVal = dashStyle;
                break;

            case 0x73:
                objVal = source;
                break;

            case 0x2F:
                objVal = pathPoints;
                break;

            case 0x47:
                intVal = visibility2;
                break;

            default:
                return super.getAttribute(key);

        }
        if (objVal != null) {
            return objVal;
        }
        return new IntKey(intVal);
    }

    public final void render(SvgViewer output) {
    }

    public final IntRect getImage() {
        return null;
    }

    /**
     * Order matters. target must be resolved before fillCode is checked against target.kind, and
     * mode must be known before the text values are parsed. Any failure leaves the node marked
     * dirty and returns 2.
     */
    public final int buildPath() {
        dirty = true;
        target = null;

        // With no usable reference (no source, or no document id map), the parent element becomes
        // the target.
        if (source == null || source.length <= 0 || document == null || document.elements == null) {
            target = parent;
        } else {
            // Only the part after the first '#' is used as the id. A source with no '#' leaves
            // target null, and the method fails.
            int hash = source.indexOf('#', 0);
            if (hash != -1) {
                CharString id = ValueFactory.slice(source, hash + 1);
                target = lookup(document, id);
            }
        }
        if (target == null) {
            return 2;
        }
        // For these two kinds the attribute code is fixed, overriding any value set through
        // setAttribute.
        if (kind == 0x3 || kind == 0x4) {
            fillCode = 94;
        }

        if (fillCode == 0x7f) {
            return 2;
        }
        if (!ParseUtil.isSupported(target.kind)) {
            return 2;
        }

        valueType = ParseUtil.lookupCode(target.kind, fillCode);
        if (valueType == 0) {
            return 2;
        }

        mode = mapType(kind, valueType);
        if (mode == 0) {
            return 2;
        }
        ValueFactory factory = new ValueFactory(document.width, document.height);
        keyValues = null;
        // Null entries in stopList are skipped, so keyValues can end up shorter than stopList.
        // stopOffsets is later checked against keyValues.size, not against stopList.
        if (stopList != null && stopList.size > 0) {
            keyValues = new ObjectList(stopList.size);
            for (int i = 0; i < stopList.size; i++) {
                CharString text;
                text = (CharString) stopList.items[i];
                if (text != null) {
                    Object parsed = resolveText(factory, text.chars, text.length);
                    keyValues.add(parsed);
                }
            }

        }
        fromValue = null;
        if (fillPaint2 != null && fillPaint2.length > 0) {
            fromValue = resolveText(factory, fillPaint2.chars, fillPaint2.length);
        }

        byValue = null;
        if (linkPaint != null && linkPaint.length > 0) {
            byValue = resolveText(factory, linkPaint.chars, linkPaint.length);
        }

        toValue = null;
        if (strokePaint2 != null && strokePaint2.length > 0) {
            toValue = resolveText(factory, strokePaint2.chars, strokePaint2.length);
        }

        if (kind == 0x3) {
            loadClipPath();
        }

        // Forcing this spread method makes buildStops use the evenly divided layout that does not
        // pin the last offset to 256.
        if (mode == 3) {
            spreadMethod = 0x14;
        }

        return buildValues();
    }

    /**
     * When no explicit list was given, this builds a two-entry keyValues from the from/to/by
     * values. Precedence is from+to, then from+by (blended), then to alone, then by alone added to
     * a default. A from value with neither to nor by is a failure.
     */
    private int buildValues() {
        resolvedValue = ParseUtil.convert(target.getAttribute(fillCode), valueType);
        if (keyValues == null) {
            if (fromValue != null) {
                keyValues = new ObjectList(2);
                keyValues.items[0] = fromValue;
                if (toValue != null) {
                    keyValues.items[1] = toValue;
                } else if (byValue != null) {
                    keyValues.items[1] = blend(mode, fromValue, byValue);
                } else {
                    return 2;
                }
            } else if (toValue != null) {
                keyValues = new ObjectList(2);
                // If the target has no current value, or the spread method is 0x14, the animation
                // starts at the to value instead.
                keyValues.items[0] = resolvedValue;
                if (resolvedValue == null || spreadMethod == 0x14) {
                    keyValues.items[0] = toValue;
                }

                keyValues.items[1] = toValue;
                opacity2 = 0x23;
            } else if (byValue != null) {
                strokeCode = 0x37;
                keyValues = new ObjectList(2);
                keyValues.items[0] = createDefault(mode, byValue);
                keyValues.items[1] = blend(mode, keyValues.items[0], byValue);
            } else {
                return 2;
            }

            // Entries were written straight into items, bypassing add, so the count has to be set
            // by hand.
            keyValues.size = 2;
        }

        if (keyValues != null && keyValues.size > 0) {
            // A single value is duplicated so there are always at least two entries. buildStops
            // divides by cnt - 1 and would divide by zero with one entry.
            if (keyValues.size == 1) {
                keyValues.add(keyValues.items[0]);
                keyValues.size = 2;
                opacity2 = 0x23;
            }

            // Offsets supplied by the caller are kept only if there is exactly one per key value.
            // Otherwise they are rebuilt.
            if (stopOffsets != null && stopOffsets.size != keyValues.size) {
                stopOffsets = null;
            }
            if (stopOffsets == null) {
                buildStops();
            }

            if (opacity2 == 0x37) {
            }

            return 0;
        }
        return 2;
    }

    private Object resolveText(ValueFactory factory, char[] text, int len) {
        // The buffer holds the text plus 32 chars. For kind 4, the prefix plus both parentheses
        // must fit in those 32 extra chars.
        char[] buffer = new char[len + 32];
        Object parsed = null;
        switch (kind) {

            case 3:
                parsed = factory.parser.parsePoint(text, len);
                break;

            // For kind 4 the text is wrapped as prefix(text), parsed as a list, and only the first
            // parsed item is kept.
            case 4: {
                char[] prefix = ParseUtil.prefixes[dashStyle];
                int i = 0;
                for (int j2 = prefix.length, j = 0; j2-- > 0;) {
                    buffer[i++] = prefix[j++];
                }

                buffer[i++] = '(';
                for (int j2 = len, j = 0; j2-- > 0;) {
                    buffer[i++] = text[j++];
                }

                buffer[i++] = ')';
                ObjectList list = factory.parser.parseTransform(buffer, i);
                parsed = list.items[0];
            }
            break;

            default:
                parsed = factory.createValue(target.kind, fillCode, text, 0, len);
                break;

        }
        return parsed;
    }

    /**
     * An explicit clipShape takes priority. Otherwise the first child of kind 0x16 must hold a
     * '#id' reference to an element carrying an image. If any link in that chain is missing,
     * keyValues stays unchanged.
     */
    private void loadClipPath() {
        if (clipShape != null) {
            keyValues = ShapeRenderer.toVertices(clipShape);
            return;
        }
        int cnt = children.size;
        SvgText text = null;
        for (int i = 0; i < cnt; i++) {
            ElementNode item = (ElementNode) children.items[i];
            if (item != null && item.kind == 0x16) {
                text = (SvgText) item;
                break;
            }
        }
        if (text == null || text.text == null) {
            return;
        }

        int hash = text.text.indexOf('#', 0);
        if (hash == -1) {
            return;
        }
        CharString id = ValueFactory.slice(text.text, hash + 1);
        SvgImage image = (SvgImage) lookup(document, id);
        if (image == null || image.image == null) {
            return;
        }
        keyValues = ShapeRenderer.toVertices(image.image);
    }

    /**
     * Returns 0 for any value type not listed, which makes buildPath fail. Type 11 depends on
     * kind.
     */
    private static int mapType(int kind, int valueType) {
        int type = 0;
        switch (valueType) {

            case 8:
                type = 0x6;
                break;

            case 1:
                type = 1;
                break;

            case 4:
                type = 0x2;
                break;

            case 6:
                type = 0x5;
                break;

            case 11:
                if (kind == 0x3) {
                    type = 0x7;
                } else {
                    type = 0x4;
                }
                break;

            case 9:
            case 2:
            case 3:
            case 14:
                type = 0x3;
                break;

        }
        return type;
    }

    /**
     * Offsets are fixed point on a 0..256 scale. The running position uses 16.16 and is shifted
     * right by 8. Example: cnt = 3 with the default method gives step 0x10000 / 2 = 32768, so the
     * offsets are 0, 128 and 256.
     */
    private void buildStops() {
        int cnt = keyValues.size;
        stopOffsets = new ObjectList(cnt);
        // Distance-paced spacing (0x28) is only possible for modes that distance() can measure.
        // Other modes fall back to 0x1e.
        if (spreadMethod == 0x28 && !isInterpolable(mode)) {
            spreadMethod = 0x1e;
        }

        // Times are cumulative distances between consecutive values. Example: int values 0, 10, 30
        // give times 0, 10, 30, so the middle offset is 10/30 of 256, about 85.
        if (spreadMethod == 0x28) {
            int[] times = new int[cnt];
            times[0] = 0;
            int i = 1;
            for (int i2 = cnt - 1; i2-- > 0; i++) {
                times[i] = times[i - 1] + distance(mode, keyValues.items[i - 1], keyValues.items[i]);
            }

            int sum = times[cnt - 1];
            // All values being equal gives a zero total. Changing to 0x1e here sends control into
            // the evenly spaced branch below instead of dividing by zero.
            if (sum == 0) {
                spreadMethod = 0x1e;
            } else {
                stopOffsets.add(new IntKey(0));
                i = 1;
                for (int i2 = cnt - 2; i2-- > 0; i++) {
                    int fraction = interpolate(times[i], sum);
                    stopOffsets.add(new IntKey(fraction));
                }

                stopOffsets.add(new IntKey(256));
            }
        }

        // This layout divides by cnt, so the last entry stays below 256. Example: cnt = 4 gives 0,
        // 64, 128, 192.
        if (spreadMethod == 0x14) {
            int i = 0;
            int step = 0x10000 / cnt;
            for (int j2 = cnt; j2-- > 0;) {
                stopOffsets.add(new IntKey(i >> 8));
                i += step;
            }

        } else if (spreadMethod != 0x28) {
            int i = 0;
            int step = 0x10000 / (cnt - 1);
            for (int j2 = cnt; j2-- > 0;) {
                stopOffsets.add(new IntKey(i >> 8));
                i += step;
            }

        }

        // Pins the final offset to exactly 256, absorbing rounding from the integer step.
        if (spreadMethod != 0x14) {
            stopOffsets.items[stopOffsets.size - 1] = new IntKey(256);
        }

    }

    /**
     * Returns time / sum on the 0..256 scale. ShapeRenderer.divideFixed produces a 16.16 result,
     * and the shift drops 8 bits of it.
     */
    private static int interpolate(int time, int sum) {
        return ShapeRenderer.divideFixed(time, sum) >> 8;
    }

    private static boolean isInterpolable(int method) {
        boolean result;
        switch (method) {
            case 1:
            case 2:
            case 4:
            case 7:
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Builds the zero value that a by-only animation starts from. For list and path modes, the by
     * value supplies the shape (point count or path copy). Mode 3 yields null.
     */
    private static Object createDefault(int mode, Object valueByKind) {
        Object addValue = null;
        switch (mode) {

            case 1:
                addValue = new Paint(0);
                break;

            case 2:
                addValue = new IntKey(0);
                break;

            case 4:
                addValue = new Matrix2D();
                break;

            case 6: {
                ObjectList list = (ObjectList) valueByKind;
                if (list != null) {
                    ObjectList newlist = new ObjectList(list.size);
                    for (int i = 0; i < list.size; i++) {
                        newlist.items[i] = new Point();
                    }

                    addValue = newlist;
                }
            }
            break;

            case 7:
                addValue = new Point();
                break;

            case 5: {
                Path content = (Path) valueByKind;
                if (content != null) {
                    addValue = new Path(content);
                }
            }
            break;
            case 3:
                addValue = null;
                break;
        }

        return addValue;
    }

    /**
     * Returns 0 for null inputs and for modes with no measure. A zero total makes buildStops fall
     * back to even spacing.
     */
    private static int distance(int mode, Object begin, Object end) {
        int dist = 0;
        if (begin == null || end == null) {
            return 0;
        }
        switch (mode) {

            case 2:
                dist = valueDistance(begin, end);
                break;

            case 1:
                dist = colorDistance(begin, end);
                break;

            case 4:
                dist = segmentDistance(begin, end);
                break;

            case 7:
                dist = pointDistance(begin, end);
                break;

        }
        return dist;
    }

    /**
     * Sum of absolute per-channel differences over all four bytes. Example: 0xFF000000 to
     * 0xFF0A0005 gives 10 + 5 = 15.
     */
    private static int colorDistance(Object begin, Object end) {
        int dist = 0;
        Paint from, to;
        from = (Paint) begin;
        to = (Paint) end;
        if (from != null && to != null) {
            dist = ShapeRenderer.absFixed((to.argb >> 24 & 0xff) - (from.argb >> 24 & 0xff)) + ShapeRenderer.absFixed((to.argb >> 16 & 0xff) - (from.argb >> 16 & 0xff)) + ShapeRenderer.absFixed((to.argb >> 8 & 0xff) - (from.argb >> 8 & 0xff)) + ShapeRenderer.absFixed((to.argb & 0xff) - (from.argb & 0xff));
        }
        return dist;
    }

    private static int valueDistance(Object begin, Object end) {
        int dist = 0;
        IntKey from, to;
        from = (IntKey) begin;
        to = (IntKey) end;
        if (from != null && to != null) {
            dist = ShapeRenderer.absFixed(to.value - from.value);
        }
        return dist;
    }

    private static int pointDistance(Object begin, Object end) {
        int dist = 0;
        Point from, to;
        from = (Point) begin;
        to = (Point) end;
        if (from != null && to != null) {
            dist = ShapeRenderer.absFixed(to.x - from.x) + ShapeRenderer.absFixed((to.y - from.y));
        }
        return dist;
    }

    /**
     * Transforms of different types count as zero distance. For types 4 to 6 only the angle is
     * compared.
     */
    private static int segmentDistance(Object begin, Object end) {
        Matrix2D from, to;
        from = (Matrix2D) begin;
        to = (Matrix2D) end;
        int dist = 0;
        if (from == null || to == null) {
            return 0;
        }
        if (from.kind != to.kind) {
            return 0;
        }
        switch (from.kind) {
            case 2:
                dist = ShapeRenderer.absFixed(to.transX - from.transX) + ShapeRenderer.absFixed(to.transY - from.transY);
                break;

            case 3:
                dist = ShapeRenderer.absFixed(to.scaleX - from.scaleX) + ShapeRenderer.absFixed(to.scaleY - from.scaleY);
                break;

            case 4:
            case 5:
            case 6:
                dist = ShapeRenderer.absFixed(to.angle - from.angle);
                break;
        }
        return dist;
    }

    /**
     * An unknown type returns left unchanged.
     */
    private static Object blend(int type, Object left, Object right) {
        Object result;
        switch (type) {
            case 1:
                result = addColors(left, right);
                break;
            case 2:
                result = addValues(left, right);
                break;
            case 4:
                result = addCurves(left, right);
                break;
            case 5:
                result = addPaths(left, right);
                break;
            case 6:
                result = addPoints(left, right);
                break;
            case 7:
                result = addTransforms(left, right);
                break;
            default:
                result = left;
                break;
        }
        return result;
    }

    /**
     * A null operand yields IntKey(0), not null.
     */
    private static Object addValues(Object addValue, Object valueByKind) {
        IntKey sum = new IntKey(0);
        if (addValue == null || valueByKind == null) {
            return sum;
        }

        IntKey result;
        result = (IntKey) addValue;
        IntKey delta = (IntKey) valueByKind;
        if (result != null && delta != null) {
            sum.value = result.value + delta.value;
        }
        return sum;
    }

    /**
     * Unlike the other adders, a null operand returns addValue itself. Each channel wraps modulo
     * 256 rather than saturating: 0xF0 + 0x20 gives 0x10.
     */
    private static Object addColors(Object addValue, Object valueByKind) {
        Paint sum = new Paint(0xff000000);
        if (addValue == null || valueByKind == null) {
            return addValue;
        }

        Paint result;
        result = (Paint) addValue;
        Paint delta = (Paint) valueByKind;
        if (result != null && delta != null) {
            sum.argb = (((result.argb >> 24 & 0xff) + (delta.argb >> 24 & 0xff) & 0xff) << 24) + (((result.argb >> 16 & 0xff) + (delta.argb >> 16 & 0xff) & 0xff) << 16) + (((result.argb >> 8 & 0xff) + (delta.argb >> 8 & 0xff) & 0xff) << 8) + (((result.argb & 0xff) + (delta.argb & 0xff) & 0xff) << 0);
        }
        return sum;
    }

    /**
     * Returns null when the types differ. Types without a case, including unlisted ones, add the
     * translation. For rotate and skew the summed angle is applied again so the matrix matches it.
     */
    private static Object addCurves(Object addValue, Object valueByKind) {
        Matrix2D startC, rateC, factor;
        startC = (Matrix2D) addValue;
        rateC = (Matrix2D) valueByKind;
        Object result = null;
        if (startC == null || rateC == null) {
            return result;
        }
        if (startC.kind != rateC.kind) {
            return result;
        }

        factor = new Matrix2D(startC);
        switch (startC.kind) {
            default:
                factor.transX += rateC.transX;
                factor.transY += rateC.transY;
                break;

            case 3:
                factor.scaleX += rateC.scaleX;
                factor.scaleY += rateC.scaleY;
                break;

            case 4:
                factor.angle += rateC.angle;
                factor.setRotation(factor.angle, 0, 0);
                break;
            case 5:
                factor.angle += rateC.angle;
                factor.setSkew(factor.angle, 0);
                break;
            case 6:
                factor.angle += rateC.angle;
                factor.setSkew(0, factor.angle);
                break;
        }
        result = factor;
        return result;
    }

    private static Object addTransforms(Object addValue, Object valueByKind) {

        Point aAdd = null, bAdd = null;
        aAdd = (Point) addValue;
        bAdd = (Point) valueByKind;
        Point result = new Point();
        if (aAdd == null || bAdd == null) {
            return result;
        }

        result.x += aAdd.x + bAdd.x;
        result.y += aAdd.y + bAdd.y;

        return result;
    }

    /**
     * Returns null when the lists differ in length. Points are added pairwise by index.
     */
    private static Object addPoints(Object addValue, Object valueByKind) {
        ObjectList resultList;
        Object result = null;
        resultList = (ObjectList) addValue;
        ObjectList deltaList = (ObjectList) valueByKind;

        if (resultList == null || deltaList == null) {
            return result;
        }

        int count = resultList.size;
        if (count != deltaList.size) {
            return result;
        }
        ObjectList resultend = new ObjectList(count);
        for (int i = 0; i < count; i++) {
            Point fromPoint = (Point) resultList.items[i];
            Point byPoint = (Point) deltaList.items[i];
            Point sum = new Point(fromPoint.x + byPoint.x, fromPoint.y + byPoint.y);
            resultend.add(sum);
        }

        result = resultend;
        return result;
    }

    /**
     * Paths must have the same point count. Coordinates are added pointwise and segment types are
     * taken from the first path.
     */
    private static Object addPaths(Object addValue, Object valueByKind) {
        Object result = null;
        Path from;
        from = (Path) addValue;
        Path by = (Path) valueByKind;
        if (from == null || by == null) {
            return result;
        }

        int cnt = from.size();
        if (from.size() != by.size()) {
            return result;
        }
        Path resultend = new Path(cnt);

        for (int i = 0; i < cnt; i++) {
            int x = from.getX(i) + by.getX(i);
            int y = from.getY(i) + by.getY(i);
            byte type = from.getCommand(i);
            resultend.add(x, y, type);
        }

        result = resultend;
        return result;
    }

}
