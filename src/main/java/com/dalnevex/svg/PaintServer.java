/*
 * Stores a node's timing and value attributes under integer keys and turns them into a prepared
 * list of key values and key times. setAttribute and getAttribute give keyed access to the public
 * fields. buildPath does the preparation: it resolves the target element, checks that target.kind
 * and attributeName map to a value code, maps that code to a mode, and parses the values, from, by
 * and to texts through a ValueFactory sized to the document. buildValues then fills keyValues and,
 * when needed, derives keyTimes on a 0..256 scale through buildKeyTimes. The package-private
 * fields target, valueType, mode and keyValues carry state between these steps, and the static
 * distance and add helpers branch on mode.
 */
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
 * resolves the target element and precomputes the key values and key times. Both buildPath and
 * buildValues return 0 on success and 2 on failure.
 */
public final class PaintServer extends ElementNode {

    public CharString href;
    public int attributeName;
    public int additive;
    public int accumulate;
    public int calcMode;
    /**
     * Entries are CharString text and may be null; buildPath casts each non-null entry to
     * CharString.
     */
    public ObjectList values;
    /**
     * Holds IntKey entries; when rebuilt by buildKeyTimes they lie on the 0..256 scale and match
     * keyValues in count.
     */
    public ObjectList keyTimes;
    public ObjectList keySplines;
    public CharString by;
    public CharString to;
    public CharString from;
    public SmilTime begin;
    public SmilTime end;
    public SmilTime dur;
    public SmilTime min;
    public SmilTime max;
    public int restart;
    public SmilTime repeatDur;
    public int fillMode;
    /**
     * Default -32001 comes from the public constructor; only copy and the attribute accessors
     * touch it here.
     */
    public int repeatCount;
    public int type;
    /**
     * An explicit path that loadMotionPath prefers over a path reached through a child reference.
     */
    public Path path;
    public ObjectList keyPoints;
    public int rotate;
    public int interpolation;
    /**
     * Output of mapType, where 0 makes buildPath fail; it selects the branch in blend, distance,
     * createDefault and isInterpolable.
     */
    int mode;
    /**
     * Either the parent or the element found through href; buildPath resets it on every call.
     */
    ElementNode target;
    /**
     * The target's current attribute value converted to valueType; only the to-only case in
     * buildValues reads it.
     */
    Object resolvedValue;
    /**
     * Code from ParseUtil.lookupCode for target.kind and attributeName; 0 rejects the build.
     */
    int valueType;
    /**
     * Parsed values; after buildValues returns 0 it holds at least two entries.
     */
    ObjectList keyValues;
    /**
     * fromValue, toValue and byValue are null whenever their text is null or empty at build time.
     */
    Object fromValue;
    Object toValue;
    Object byValue;

    /**
     * Deep copy. Strings, lists and SmilTime values are rebuilt, and null entries in values stay
     * null. Entries in keyTimes and keyPoints are unwrapped as IntKey, so they must be non-null.
     * The derived fields (mode, target, valueType, keyValues and the parsed from, to and by) are
     * not copied, so a copy needs its own buildPath.
     */
    private PaintServer(PaintServer other) {
        super(other);

        if (other.href != null) {
            href = new CharString(other.href.chars);
        }
        attributeName = other.attributeName;
        additive = other.additive;
        accumulate = other.accumulate;
        calcMode = other.calcMode;
        if (other.values != null) {
            int len = other.values.size;
            values = new ObjectList(len);
            for (int i = 0; i < len; i++) {
                CharString item = (CharString) other.values.items[i];
                values.add(item == null ? null : new CharString(item.chars));
            }

        }
        if (other.keyTimes != null) {
            int len = other.keyTimes.size;
            keyTimes = new ObjectList(len);
            for (int i = 0; i < len; i++) {
                IntKey item = new IntKey(((IntKey) other.keyTimes.items[i]).value);
                keyTimes.add(item);
            }

        }
        if (other.keySplines != null) {
            int len = other.keySplines.size;
            keySplines = new ObjectList(len);
            for (int i = 0; i < len; i++) {
                Path item = new Path((Path) other.keySplines.items[i]);
                keySplines.add(item);
            }

        }
        if (other.from != null) {
            from = new CharString(other.from.chars);
        }
        if (other.to != null) {
            to = new CharString(other.to.chars);
        }
        if (other.by != null) {
            by = new CharString(other.by.chars);
        }
        // begin, min and max are copied without a null check.
        // They must therefore be non-null on the source node, as the public constructor leaves
        // them.
        begin = new SmilTime(other.begin);
        if (other.end != null) {
            end = new SmilTime(other.end);
        }
        if (other.dur != null) {
            dur = new SmilTime(other.dur);
        }
        if (other.repeatDur != null) {
            repeatDur = new SmilTime(other.repeatDur);
        }
        min = new SmilTime(other.min);
        max = new SmilTime(other.max);
        restart = other.restart;
        fillMode = other.fillMode;
        repeatCount = other.repeatCount;
        type = other.type;
        if (other.path != null) {
            path = new Path(other.path);
        }
        if (other.keyPoints != null) {
            int len = other.keyPoints.size;
            keyPoints = new ObjectList(len);
            for (int i = 0; i < len; i++) {
                IntKey item = new IntKey(((IntKey) other.keyPoints.items[i]).value);
                keyPoints.add(item);
            }

        }
        rotate = other.rotate;
        interpolation = other.interpolation;
    }

    /**
     * attributeName 0x7f is the value buildPath treats as unset and rejects. calcMode 0x1e is the
     * mode buildKeyTimes falls back to.
     */
    public PaintServer() {
        href = null;
        attributeName = 0x7f;
        additive = 0x2e;
        accumulate = 0x23;
        calcMode = 0x1e;
        values = null;
        keyTimes = null;
        keySplines = null;
        by = null;
        to = null;
        from = null;
        begin = new SmilTime(1);
        end = new SmilTime(0);
        dur = null;
        min = new SmilTime(1);
        max = new SmilTime(0);
        restart = 0x9;
        repeatDur = null;
        fillMode = 0x2c;
        repeatCount = -32001;
        type = 0x38;
        path = null;
        keyPoints = null;
        rotate = 0;
        interpolation = 0x12;
    }

    /**
     * Returns a deep copy through the private constructor; derived build state does not carry
     * over.
     */
    public final ElementNode copy() {
        return new PaintServer(this);
    }

    /**
     * Clears dirty for every key, including keys passed on to the superclass. Integer fields
     * expect an IntKey and keep its value. Object fields keep the passed reference, so later
     * changes to that list or string show through on this node. A value of the wrong class throws
     * ClassCastException.
     */
    public final int setAttribute(int key, Object value)
            throws Exception {
        dirty = false;
        switch (key) {

            case 0x02:
                additive = ((IntKey) value).value;
                return 0;

            case 0x01:
                accumulate = ((IntKey) value).value;
                return 0;

            case 0x06:
                attributeName = ((IntKey) value).value;
                return 0;

            case 0x0D:
                calcMode = ((IntKey) value).value;
                return 0;

            // Stored as given; buildPath later expects CharString or null entries.
            case 0x67:
                values = (ObjectList) value;
                return 0;

            case 0x31:
                keyTimes = (ObjectList) value;
                return 0;

            case 0x22:
                from = (CharString) value;
                return 0;

            case 0x5D:
                to = (CharString) value;
                return 0;

            case 0x0C:
                by = (CharString) value;
                return 0;

            case 0x35:
                min = (SmilTime) value;
                return 0;

            case 0x0B:
                begin = (SmilTime) value;
                return 0;

            case 0x17:
                dur = (SmilTime) value;
                return 0;

            case 0x18:
                end = (SmilTime) value;
                return 0;

            case 0x34:
                max = (SmilTime) value;
                return 0;

            case 0x46:
                restart = ((IntKey) value).value;
                return 0;

            case 0x3D:
                path = (Path) value;
                return 0;

            case 0x43:
                repeatDur = (SmilTime) value;
                return 0;

            case 0x19:
                fillMode = ((IntKey) value).value;
                return 0;

            case 0x30:
                keySplines = (ObjectList) value;
                return 0;

            case 0x42:
                repeatCount = ((IntKey) value).value;
                return 0;

            case 0x5F:
                type = ((IntKey) value).value;
                return 0;

            case 0x73:
                href = (CharString) value;
                return 0;

            case 0x2F:
                keyPoints = (ObjectList) value;
                return 0;

            case 0x47:
                rotate = ((IntKey) value).value;
                return 0;

            default:
                return super.setAttribute(key, value);

        }
    }

    /**
     * An object-valued field that is null is not returned as null. It falls through to the final
     * return, so the caller gets IntKey(0) instead.
     */
    public final Object getAttribute(int key) {
        // Integer fields come back wrapped in a new IntKey on each call; for example, key 0x42 on
        // a fresh node yields IntKey(-32001).
        int intVal = 0;
        Object objVal = null;
        switch (key) {

            case 0x02:
                intVal = additive;
                break;

            case 0x01:
                intVal = accumulate;
                break;

            case 0x06:
                intVal = attributeName;
                break;

            case 0x0D:
                intVal = calcMode;
                break;

            case 0x67:
                objVal = values;
                break;

            case 0x31:
                objVal = keyTimes;
                break;

            case 0x22:
                objVal = from;
                break;

            case 0x5D:
                objVal = to;
                break;

            case 0x0C:
                objVal = by;
                break;

            case 0x35:
                objVal = min;
                break;

            case 0x0B:
                objVal = begin;
                break;

            case 0x17:
                objVal = dur;
                break;

            case 0x18:
                objVal = end;
                break;

            case 0x34:
                objVal = max;
                break;

            case 0x46:
                intVal = restart;
                break;

            case 0x3D:
                objVal = path;
                break;

            case 0x43:
                objVal = repeatDur;
                break;

            case 0x19:
                intVal = fillMode;
                break;

            case 0x30:
                objVal = keySplines;
                break;

            case 0x42:
                intVal = repeatCount;
                break;

            case 0x5F:
                intVal = type;
                break;

            case 0x73:
                objVal = href;
                break;

            case 0x2F:
                objVal = keyPoints;
                break;

            case 0x47:
                intVal = rotate;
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

    /**
     * Null is returned on every call, and render above draws nothing.
     */
    public final IntRect getBounds() {
        return null;
    }

    /**
     * Order matters. target must be resolved before attributeName is checked against target.kind, and
     * mode must be known before the text values are parsed. Any failure leaves the node marked
     * dirty and returns 2.
     */
    public final int buildPath() {
        // target is cleared first so that a failed resolve cannot leave the target from an earlier
        // call in place.
        dirty = true;
        target = null;

        // With no usable reference (no href, or no document id map), the parent element becomes
        // the target.
        if (href == null || href.length <= 0 || document == null || document.elements == null) {
            target = parent;
        } else {
            // Only the part after the first '#' is used as the id. An href with no '#' leaves
            // target null, and the method fails.
            int hash = href.indexOf('#', 0);
            if (hash != -1) {
                // For an href of "doc.svg#shape" the id becomes "shape"; the text before the '#'
                // is ignored.
                CharString id = ValueFactory.slice(href, hash + 1);
                target = lookup(document, id);
            }
        }
        if (target == null) {
            return 2;
        }
        // For these two node kinds, any attributeName set earlier is overwritten with 94, so the
        // unset check below never rejects them.
        if (kind == 0x3 || kind == 0x4) {
            attributeName = 94;
        }

        // 0x7f is the constructor default, meaning no attribute name was ever set.
        if (attributeName == 0x7f) {
            return 2;
        }
        if (!ParseUtil.isSupported(target.kind)) {
            return 2;
        }

        // The value code depends on the target's kind, not on this node's kind.
        valueType = ParseUtil.lookupCode(target.kind, attributeName);
        if (valueType == 0) {
            return 2;
        }

        // mapType receives this node's kind; for value code 11 it gives mode 0x7 when kind is 0x3
        // and 0x4 otherwise.
        mode = mapType(kind, valueType);
        if (mode == 0) {
            return 2;
        }
        // One factory is built per call from the document size and is shared by every resolveText
        // call below.
        ValueFactory factory = new ValueFactory(document.width, document.height);
        keyValues = null;
        // Null entries in values are skipped, so keyValues can end up shorter than values.
        // keyTimes is later checked against keyValues.size, not against values.
        if (values != null && values.size > 0) {
            keyValues = new ObjectList(values.size);
            for (int i = 0; i < values.size; i++) {
                CharString text;
                text = (CharString) values.items[i];
                if (text != null) {
                    Object parsed = resolveText(factory, text.chars, text.length);
                    keyValues.add(parsed);
                }
            }

        }
        // Each parsed value is reset before parsing, so a value from an earlier build does not
        // survive once its text is null or empty.
        fromValue = null;
        if (from != null && from.length > 0) {
            fromValue = resolveText(factory, from.chars, from.length);
        }

        byValue = null;
        if (by != null && by.length > 0) {
            byValue = resolveText(factory, by.chars, by.length);
        }

        toValue = null;
        if (to != null && to.length > 0) {
            toValue = resolveText(factory, to.chars, to.length);
        }

        // For kind 0x3, loadMotionPath can replace the keyValues parsed from values with path
        // vertices.
        if (kind == 0x3) {
            loadMotionPath();
        }

        // Forcing this calc mode makes buildKeyTimes use the evenly divided layout that does not
        // pin the last offset to 256.
        if (mode == 3) {
            calcMode = 0x14;
        }

        return buildValues();
    }

    private int buildValues() {
        // Read fresh on every build from the target's current attribute.
        resolvedValue = ParseUtil.convert(target.getAttribute(attributeName), valueType);
        if (keyValues == null) {
            if (fromValue != null) {
                // With from set, the pair is [from, to] or [from, from + by]; from alone gives no
                // second value and fails.
                keyValues = new ObjectList(2);
                keyValues.items[0] = fromValue;
                if (toValue != null) {
                    keyValues.items[1] = toValue;
                } else if (byValue != null) {
                    // In mode 2, from IntKey(10) and by IntKey(5) give the pair [IntKey(10),
                    // IntKey(15)].
                    keyValues.items[1] = blend(mode, fromValue, byValue);
                } else {
                    return 2;
                }
            } else if (toValue != null) {
                keyValues = new ObjectList(2);
                // If the target has no current value, or the calc mode is 0x14, the animation
                // starts at the to value instead.
                keyValues.items[0] = resolvedValue;
                if (resolvedValue == null || calcMode == 0x14) {
                    keyValues.items[0] = toValue;
                }

                keyValues.items[1] = toValue;
                // accumulate returns to 0x23, the constructor default, for the to-only form.
                accumulate = 0x23;
            } else if (byValue != null) {
                // The by-only form forces additive to 0x37 and starts from the mode's zero value;
                // in mode 2, by IntKey(5) gives [IntKey(0), IntKey(5)].
                additive = 0x37;
                keyValues = new ObjectList(2);
                keyValues.items[0] = createDefault(mode, byValue);
                keyValues.items[1] = blend(mode, keyValues.items[0], byValue);
            } else {
                return 2;
            }

            // The items were written by index, so size is set by hand to count both slots.
            keyValues.size = 2;
        }

        if (keyValues != null && keyValues.size > 0) {
            // A single value is duplicated so there are always at least two entries. buildKeyTimes
            // divides by cnt - 1 and would divide by zero with one entry.
            if (keyValues.size == 1) {
                keyValues.add(keyValues.items[0]);
                keyValues.size = 2;
                accumulate = 0x23;
            }

            // Supplied key times that do not match the value count are dropped and rebuilt; for
            // example, 3 values with 2 key times gives 3 new key times.
            if (keyTimes != null && keyTimes.size != keyValues.size) {
                keyTimes = null;
            }
            if (keyTimes == null) {
                buildKeyTimes();
            }

            return 0;
        }
        // Reached when keyValues exists but is empty, as when every entry of values was null.
        return 2;
    }

    /**
     * The branch depends on this node's kind. Kind 3 parses a point. Kind 4 builds a transform
     * call from the type's prefix. Any other kind goes through the factory with the target's kind
     * and attribute name.
     */
    private Object resolveText(ValueFactory factory, char[] text, int len) {
        // The 32 extra chars hold the prefix plus two parentheses, so a prefix longer than 30
        // chars does not fit.
        char[] buffer = new char[len + 32];
        Object parsed = null;
        switch (kind) {

            case 3:
                parsed = factory.parser.parsePoint(text, len);
                break;

            case 4: {
                // With prefix P and text "45", the buffer holds "P(45)".
                char[] prefix = ParseUtil.VALUE_TABLE[type];
                int i = 0;
                for (int j2 = prefix.length, j = 0; j2-- > 0;) {
                    buffer[i++] = prefix[j++];
                }

                buffer[i++] = '(';
                for (int j2 = len, j = 0; j2-- > 0;) {
                    buffer[i++] = text[j++];
                }

                buffer[i++] = ')';
                // Parses only the first i chars of the buffer and keeps only the first transform
                // in the result.
                ObjectList list = factory.parser.parseTransform(buffer, i);
                parsed = list.items[0];
            }
            break;

            default:
                parsed = factory.createValue(target.kind, attributeName, text, 0, len);
                break;

        }
        return parsed;
    }

    /**
     * An explicit path takes priority. Otherwise the first child of kind 0x16 must hold a
     * '#id' reference to an element carrying a path. If any link in that chain is missing,
     * keyValues stays unchanged.
     */
    private void loadMotionPath() {
        if (path != null) {
            keyValues = ShapeRenderer.toVertices(path);
            return;
        }
        // Only the first child of kind 0x16 is used; any later ones are ignored.
        int cnt = children.size;
        SvgText mpath = null;
        for (int i = 0; i < cnt; i++) {
            ElementNode item = (ElementNode) children.items[i];
            if (item != null && item.kind == 0x16) {
                mpath = (SvgText) item;
                break;
            }
        }
        if (mpath == null || mpath.href == null) {
            return;
        }

        int hash = mpath.href.indexOf('#', 0);
        if (hash == -1) {
            return;
        }
        CharString id = ValueFactory.slice(mpath.href, hash + 1);
        // The looked-up element is cast to SvgImage, so the referenced id must name that type.
        SvgImage image = (SvgImage) lookup(document, id);
        if (image == null || image.path == null) {
            return;
        }
        keyValues = ShapeRenderer.toVertices(image.path);
    }

    /**
     * Value codes not listed give 0, which buildPath rejects.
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
     * Builds one key time per value. calcMode 0x28 spaces times by cumulative distance, 0x14 by
     * equal steps that stop short of 256, and any other mode by equal steps ending at 256. For
     * example, in mode 2 with distances 10 and 30, times are [0, 10, 40] and the keys come out as
     * [0, 64, 256].
     */
    private void buildKeyTimes() {
        int cnt = keyValues.size;
        keyTimes = new ObjectList(cnt);
        // Distance spacing needs a mode that distance can measure; other modes fall back to 0x1e.
        if (calcMode == 0x28 && !isInterpolable(mode)) {
            calcMode = 0x1e;
        }

        if (calcMode == 0x28) {
            int[] times = new int[cnt];
            times[0] = 0;
            int i = 1;
            // Runs cnt - 1 times, adding the distance from each value to the next into a running
            // total.
            for (int i2 = cnt - 1; i2-- > 0; i++) {
                times[i] = times[i - 1] + distance(mode, keyValues.items[i - 1], keyValues.items[i]);
            }

            int sum = times[cnt - 1];
            // A zero total, as when all values are equal, switches to 0x1e; nothing has been added
            // yet, so the even layout below fills keyTimes.
            if (sum == 0) {
                calcMode = 0x1e;
            } else {
                keyTimes.add(new IntKey(0));
                i = 1;
                // Runs cnt - 2 times for the inner values; the first and last keys are fixed at 0
                // and 256.
                for (int i2 = cnt - 2; i2-- > 0; i++) {
                    int fraction = interpolate(times[i], sum);
                    keyTimes.add(new IntKey(fraction));
                }

                keyTimes.add(new IntKey(256));
            }
        }

        if (calcMode == 0x14) {
            int i = 0;
            // Divides into cnt steps in 16.16 form, then shifts down 8 bits; cnt 4 gives step
            // 16384 and keys 0, 64, 128, 192.
            int step = 0x10000 / cnt;
            for (int j2 = cnt; j2-- > 0;) {
                keyTimes.add(new IntKey(i >> 8));
                i += step;
            }

        } else if (calcMode != 0x28) {
            int i = 0;
            // Divides into cnt - 1 steps; cnt 3 gives 0, 128, 256, while cnt 4 gives 0, 85, 170,
            // 255 after truncation.
            int step = 0x10000 / (cnt - 1);
            for (int j2 = cnt; j2-- > 0;) {
                keyTimes.add(new IntKey(i >> 8));
                i += step;
            }

        }

        if (calcMode != 0x14) {
            // Pins the last key to 256, which turns the 255 from the cnt 4 case into 256.
            keyTimes.items[keyTimes.size - 1] = new IntKey(256);
        }

    }

    /**
     * Returns time / sum on the 0..256 scale. ShapeRenderer.divideFixed produces a 16.16 result,
     * and the shift drops 8 bits of it.
     */
    private static int interpolate(int time, int sum) {
        return ShapeRenderer.divideFixed(time, sum) >> 8;
    }

    /**
     * These are exactly the modes that distance measures, matching its four cases.
     */
    private static boolean isInterpolable(int mode) {
        boolean result;
        switch (mode) {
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
     * Gives the starting value for the by-only form: Paint(0), IntKey(0), a new Matrix2D or a new
     * Point for modes 1, 2, 4 and 7. Modes 3 and any unlisted mode give null.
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

            // Builds a list of default Points with the same count as the given list; a null list
            // gives null.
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

            // Mode 5 copies the given path instead of building an empty one.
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
     * Returns 0 for null inputs and for modes with no measure. A zero total makes buildKeyTimes fall
     * back to even spacing.
     */
    private static int distance(int mode, Object begin, Object end) {
        // Modes other than 1, 2, 4 and 7 leave dist at 0.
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
                dist = transformDistance(begin, end);
                break;

            case 7:
                dist = pointDistance(begin, end);
                break;

        }
        return dist;
    }

    /**
     * Adds absFixed of each of the four 8-bit channel differences, with each channel taken from
     * argb by shift and mask 0xff.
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
     * Only matrices of the same kind are compared. Kind 2 uses translation, kind 3 uses scale, and
     * kinds 4 to 6 use angle; any other kind gives 0.
     */
    private static int transformDistance(Object begin, Object end) {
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
     * Mode 3 and unknown modes return left unchanged.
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
                result = addTransforms(left, right);
                break;
            case 5:
                result = addPaths(left, right);
                break;
            case 6:
                result = addPoints(left, right);
                break;
            case 7:
                result = addPositions(left, right);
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
        // The result is always a new IntKey, never one of the inputs.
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

    private static Object addColors(Object addValue, Object valueByKind) {
        // A null operand returns addValue itself, not the new Paint.
        Paint sum = new Paint(0xff000000);
        if (addValue == null || valueByKind == null) {
            return addValue;
        }

        Paint result;
        result = (Paint) addValue;
        Paint delta = (Paint) valueByKind;
        if (result != null && delta != null) {
            // Each channel is added modulo 256 with no carry into the next; red 0xf0 plus 0x20
            // gives 0x10.
            sum.argb = (((result.argb >> 24 & 0xff) + (delta.argb >> 24 & 0xff) & 0xff) << 24) + (((result.argb >> 16 & 0xff) + (delta.argb >> 16 & 0xff) & 0xff) << 16) + (((result.argb >> 8 & 0xff) + (delta.argb >> 8 & 0xff) & 0xff) << 8) + (((result.argb & 0xff) + (delta.argb & 0xff) & 0xff) << 0);
        }
        return sum;
    }

    private static Object addTransforms(Object addValue, Object valueByKind) {
        Matrix2D from, by, sum;
        from = (Matrix2D) addValue;
        by = (Matrix2D) valueByKind;
        Object result = null;
        if (from == null || by == null) {
            return result;
        }
        if (from.kind != by.kind) {
            return result;
        }

        // The sum starts as a copy of from, so neither operand is changed.
        sum = new Matrix2D(from);
        switch (from.kind) {
            // Any kind other than 3 to 6 is summed as a translation.
            default:
                sum.transX += by.transX;
                sum.transY += by.transY;
                break;

            case 3:
                sum.scaleX += by.scaleX;
                sum.scaleY += by.scaleY;
                break;

            // Angle kinds add the angles and then rebuild the matrix through setRotation or
            // setSkew from the summed angle.
            case 4:
                sum.angle += by.angle;
                sum.setRotation(sum.angle, 0, 0);
                break;
            case 5:
                sum.angle += by.angle;
                sum.setSkew(sum.angle, 0);
                break;
            case 6:
                sum.angle += by.angle;
                sum.setSkew(0, sum.angle);
                break;
        }
        result = sum;
        return result;
    }

    private static Object addPositions(Object addValue, Object valueByKind) {

        Point from = null, by = null;
        from = (Point) addValue;
        by = (Point) valueByKind;
        // A null operand gives a new default Point rather than null.
        Point result = new Point();
        if (from == null || by == null) {
            return result;
        }

        result.x += from.x + by.x;
        result.y += from.y + by.y;

        return result;
    }

    private static Object addPoints(Object addValue, Object valueByKind) {
        ObjectList resultList;
        Object result = null;
        resultList = (ObjectList) addValue;
        ObjectList deltaList = (ObjectList) valueByKind;

        if (resultList == null || deltaList == null) {
            return result;
        }

        // Lists of different sizes give null; each entry of both lists must be a non-null Point.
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
        // Coordinates are summed point by point, and each command is taken from the from path.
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
