/*
 * Turns SVG attribute text (path data, transform lists, colors, viewBox, points, value lists and
 * key splines) into tiny2d objects, mostly in fixed point. Every public method points one shared
 * character cursor (input, pos, end, current) at the caller's array with setInput, loads the first
 * character with advance, and then pulls tokens into buffer. parseFloat, parseFixed and
 * parseIntRadix turn those tokens into numbers. Path parsing carries the current point and the
 * last control point from one command to the next, and transform parsing adds one Matrix2D per
 * operation. Errors gather in errorFlags and the static parseError, and because all this state
 * lives in fields, an instance works through one parse at a time.
 */
package com.dalnevex.util;

import com.dalnevex.tiny2d.Matrix2D;
import com.dalnevex.tiny2d.ObjectList;
import com.dalnevex.tiny2d.IntKey;
import com.dalnevex.tiny2d.Paint;
import com.dalnevex.tiny2d.Path;
import com.dalnevex.tiny2d.Point;
import com.dalnevex.tiny2d.IntRect;

/**
 * Parsers for SVG path data, transforms and paint values.
 * Fixed-point coordinate system: 24.8 format (value >> 8 = pixels).
 * Matrix parameters use same format as Matrix2D: m00,m10,m01,m11 = 16.16; m02,m12 = 24.8.
 */
public final class SvgPathParser {

    // ---- Public API ----

    /**
     * Parses an SVG path data string into a Path.
     * Coordinates are in fixed-point 24.8 format (value >> 8 = pixels).
     */
    public final Path parsePath(char[] chars, int length, boolean useIntegerCoords) {
        // Each call starts a new Path and clears the error bits. integerCoords decides, for the
        // whole string, whether readNumber parses plain integers or 24.8 values.
        builder = new Path(20);
        errorFlags = 0;
        integerCoords = useIntegerCoords;

        // setInput loads no character, so the advance() below is what puts the first character
        // into current.
        setInput(chars, length);

        // The current point and the control point start at the origin, so a leading relative 'm'
        // places the first point exactly where an absolute 'M' with the same numbers would.
        curX = 0;
        curY = 0;
        ctrlX = 0;
        ctrlY = 0;

        advance();

        loop:
        while (true) {
            // Each reader leaves current on the first character it did not consume: a command
            // letter, the start of a number, or -1. The loop then dispatches again on that
            // character.
            switch (current) {
                // 'm' falls through into 'l', so coordinate pairs that follow a moveto are read as
                // lineto pairs with the same relativity. "m0 0 5 5" gives moveTo(0,0) and then a
                // relative lineTo(5,5).
                case 'm':
                    readMoveTo('m');
                    // readMoveTo returns without adding a point when a coordinate fails to parse.
                    // Breaking here keeps errorFlags set, which selects the substitute shape
                    // below.
                    if (errorFlags != 0) break loop;
                case 'l':
                    readLineTo('l');
                    if (errorFlags != 0) break loop;
                    break;

                case 'M':
                    readMoveTo('M');
                    if (errorFlags != 0) break loop;
                case 'L':
                    readLineTo('L');
                    if (errorFlags != 0) break loop;
                    break;

                // Every other supported letter goes through readCurveTo, including the h/v line
                // commands. Arc letters 'a'/'A' are not listed and reach the default branch.
                case 'c':
                case 'C':
                case 's':
                case 'S':
                case 'q':
                case 'Q':
                case 't':
                case 'T':
                case 'h':
                case 'H':
                case 'v':
                case 'V':
                    readCurveTo(current);
                    if (errorFlags != 0) break loop;
                    break;

                // The letter is consumed before closing. resetCurrentPoint then moves the current
                // point back to the subpath's start, so the next relative command is measured from
                // there.
                case 'z':
                case 'Z':
                    advance();
                    resetCurrentPoint();
                    break;

                case ' ':
                case '\n':
                case '\r':
                case '\t':
                    // skip whitespace
                    advance();
                    break;

                // advance() stores -1 once the input is used up, and this is the loop's normal
                // exit.
                case -1:
                    break loop;

                // An unknown character sets 0x10 and parsing skips ahead to the next 'm' or 'M'.
                // readMoveTo clears errorFlags when it starts, so a later subpath that parses
                // cleanly leaves the skipped text out without an error. If the end of input comes
                // first, the flag stays set.
                default:
                    errorFlags |= 0x10;
                    skipToCommand();
                    break;
            }
        }

        skipSpaces();
        // Any remaining error discards the partly built path and returns a substitute shape;
        // builder.trimToSize() is skipped.
        if (errorFlags != 0) {
            return com.dalnevex.tiny2d.ShapeRenderer.createRectFromBounds(0, 0, 256, 256);
        }

        // The path is trimmed only on success, because the error branch above returns a different
        // object.
        builder.trimToSize();
        return builder;
    }

    /**
     * Parses an SVG transform attribute string into a list of Matrix2D objects.
     * Matrix components are in mixed format: m00,m10,m01,m11 = 16.16; m02,m12 = 24.8.
     */
    public final ObjectList parseTransform(char[] chars, int length) {
        // The error bits and the result list are fresh for each call, and transforms is the field
        // the read* methods add to.
        errorFlags = 0;
        transforms = new ObjectList(4);

        setInput(chars, length);

        loop:
        while (true) {
            // The advance at the top of each pass steps past the ')' that the previous operation
            // left in current. On the first pass it loads the first character.
            advance();
            switch (current) {
                // Only the first letter is checked here. Each read* method then checks the rest of
                // the keyword one letter at a time.
                case 'm':
                    readMatrixOp();
                    break;
                case 'r':
                    readRotate();
                    break;
                // 's' could start either scale or skew, so the second letter decides. That letter
                // is consumed here, which means readScale and readSkew start checking at the third
                // letter.
                case 's':
                    advance();
                    switch (current) {
                        case 'c': readScale(); break;
                        case 'k': readSkew(); break;
                        default:
                            errorFlags |= 0x10;
                            skipToCloseParen();
                            break;
                    }
                    break;
                case 't':
                    readTranslate();
                    break;
                // Whitespace and commas between operations are skipped one character per pass.
                case ' ':
                case '\n':
                case '\r':
                case '\t':
                case ',':
                    // skip separators
                    break;
                default:
                    // The end of input is the only way out of the loop without an error.
                    if (current == -1) {
                        break loop;
                    }
                    errorFlags |= 0x10;
                    skipToCloseParen();
                    break;
            }
            // Each operation clears errorFlags when it starts, so this test sees only the latest
            // operation. The first failure stops parsing, and matrices already added stay in the
            // list.
            if (errorFlags != 0) break;
        }

        skipSpaces();
        // On error the list keeps the matrices that parsed, followed by one new Matrix2D.
        if (errorFlags != 0) {
            // Append a new default matrix on error
            transforms.add(new Matrix2D());
        }

        return transforms;
    }

    /**
     * Parses an SVG color string (e.g., "255 0 0", "100% 0% 0%").
     * Returns Paint with opaque color (alpha = 255) in ARGB format.
     */
    public final Paint parseColor(char[] chars, int length) {
        // The initial opaque black is always replaced by the argb value assigned below.
        Paint paint = new Paint(0xFF000000);
        // detect % syntax
        boolean percent = false;
        // This loop writes into the caller's array, turning every '%' into a space so the number
        // scanner sees "100 0 0". A single '%' anywhere makes all three components percentages.
        for (int i = 0; i < length; i++) {
            if (chars[i] == '%') {
                percent = true;
                chars[i] = ' '; // remove % for number parsing
            }
        }

        setInput(chars, length);
        advance();
        skipSpaces();

        // read 3 fixed-point values
        int r = readFixed() >> 8; // extract integer part
        skipSeparators();
        int g = readFixed() >> 8;
        skipSeparators();
        int b = readFixed() >> 8;

        // Percentages scale with integer division, so "50%" gives 255 * 50 / 100 = 127.
        if (percent) {
            r = 255 * r / 100;
            g = 255 * g / 100;
            b = 255 * b / 100;
        }

        // The components pack as 0xAARRGGBB with the alpha fixed at 0xFF, so "255 0 0" gives
        // 0xFFFF0000.
        paint.argb = 0xFF000000 + (r << 16) + (g << 8) + b;
        return paint;
    }

    /**
     * Parses an SVG viewBox string (e.g., "0 0 800 600") into an IntRect.
     * Values are in fixed-point 24.8 format (value >> 8 = pixels).
     */
    public final IntRect parseViewBox(char[] chars, int length) {
        errorFlags = 0;
        setInput(chars, length);
        advance();
        skipSpaces();

        // The four tokens are read in order as minX, minY, width and height, all in 24.8. "0 0 800
        // 600" gives maxX 204800 (800 << 8) and maxY 153600.
        IntRect rect = new IntRect();
        rect.minX = readFixed();
        skipSeparators();
        rect.minY = readFixed();
        skipSeparators();
        // Width and height are added to the origin without any check.
        rect.maxX = rect.minX + readFixed();
        skipSeparators();
        rect.maxY = rect.minY + readFixed();

        return rect;
    }

    /**
     * Parses a single point coordinate pair (e.g., "100 200" or "100,200").
     * Returns Point in fixed-point 24.8 format (value >> 8 = pixels).
     */
    public final Point parsePoint(char[] chars, int length) {
        errorFlags = 0;
        setInput(chars, length);
        Point point = new Point();

        advance();
        skipSpaces();
        point.x = readFixed();
        skipSeparators();
        point.y = readFixed();

        return point;
    }

    /**
     * Parses a list of coordinate pairs (e.g., "10,10 100,10 100,100").
     * Coordinates may be separated by whitespace, commas, and/or semicolons.
     * Returns an ObjectList of Point objects in fixed-point 24.8 format.
     */
    public final ObjectList parsePoints(char[] chars, int length) {
        ObjectList points = new ObjectList(11);
        errorFlags = 0;
        setInput(chars, length);
        advance();
        skipSpaces();

        // The first pair is read before any end check, so empty input still yields one Point (0,
        // 0).
        int x = readFixed();
        skipSeparators();
        int y = readFixed();
        points.add(new Point(x, y));

        skipSeparators();
        // Pairs are read until the input ends. With an odd number of values, the last point's y
        // reads the empty end-of-input token and becomes 0.
        while (current != -1) {
            x = readFixed();
            skipSeparators();
            y = readFixed();
            points.add(new Point(x, y));
            skipSeparators();
        }

        return points;
    }

    /**
     * Parses a comma-separated list of fixed-point 24.8 values.
     * Returns null when the input contains no comma.
     */
    public final int[] parseValueArray(char[] chars, int length) {
        errorFlags = 0;
        setInput(chars, length);
        // count commas to size the array
        int count = 0;
        // The commas are counted over the raw array before any parsing, to size the result.
        for (int i = 0; i < length; i++) {
            if (chars[i] == ',') {
                count++;
            }
        }
        // There is one value per comma plus one, so "1,2.5" gives [256, 640]. A lone number with
        // no comma returns null, not a one-element array.
        if (++count == 1) {
            return null;
        }
        int[] values = new int[count];
        advance();
        skipSpaces();
        // Exactly count tokens are read. After a trailing comma, as in "1,2,", the last slot reads
        // the empty end token and holds 0.
        for (int i = 0; i < count; i++) {
            values[i] = readFixed();
            skipSeparators();
        }
        return values;
    }

    // ---- Internal tokenization ----

    private char[] buffer = new char[32];  // token buffer for number parsing
    /**
     * This is also the index where appendChar writes next. scanNumber, scanToken and scanArg reset
     * it to 0 at the start of every token.
     */
    private int length;             // length of current token in buffer
    private char[] input;            // input character array
    private int pos;                 // current read position
    private int end;                 // end of input
    /**
     * current is held as an int so that advance() can store -1 at the end of input, a value that
     * no char can take.
     */
    private int current;             // current character being read
    /**
     * Bit 0x10 is set on an unexpected character, and bit 0x20 when input ends inside an argument
     * list. readNumber, readFloat and readFixedArg OR parseError (1) into it. Several entry points
     * and per-command readers reset it to 0.
     */
    private int errorFlags;          // error flags accumulated during parsing
    private boolean integerCoords;   // whether to parse coordinates as integers (no fixed-point)

    // ---- Path parsing state ----

    private Path builder;
    /**
     * curX and curY hold the current point in path units, the base for every relative command.
     */
    private int curX, curY;
    /**
     * ctrlX and ctrlY hold the last control point, which s/S/t/T reflect about the current point.
     * After moves and lines they are set equal to the current point, so the reflection lands on
     * the current point itself.
     */
    private int ctrlX, ctrlY;
    /**
     * parseError is static, so every instance shares it. Each parseFloat and parseIntRadix call
     * overwrites it, and the readers copy it into errorFlags right after the call.
     */
    public static int parseError;

    // ---- Whitespace and separator skipping ----

    private final void skipSpaces() {
        // skipSpaces skips only tab, CR, LF and space, and leaves commas and semicolons in place.
        for (;;) {
            switch (current) {
                case 0x9:
                case 0xD:
                case 0xA:
                case 0x20:
                    advance();
                    continue;
            }
            break;
        }
    }

    /**
     * skipSeparators skips whitespace, then at most one ',' or ';' and the whitespace after it. "
     * , 5" leaves current on '5'. ",," stops on the second comma, which the next scan then takes
     * as the first character of its token.
     */
    private final void skipSeparators() {
        for (;;) {
            switch (current) {
                case 0x9:
                case 0xD:
                case 0xA:
                case 0x20:
                    advance();
                    continue;
            }
            break;
        }

        if (current != ',' && current != ';') {
            return;
        }

        for (;;) {
            advance();
            switch (current) {
                case 0x9:
                case 0xD:
                case 0xA:
                case 0x20:
                    continue;
            }
            break;
        }
    }

    /** Skip to the next 'm' or 'M' command after an error. */
    private final void skipToCommand() {
        // The 'm' or 'M' is left in current, not consumed, so parsePath's switch dispatches on it
        // next.
        while (true) {
            switch (current) {
                case 'm':
                case 'M':
                    return;
            }
            if (current == -1) {
                return;
            }
            advance();
        }
    }

    // ---- Character reading ----

    private final void advance() {
        // Once pos reaches end, pos is no longer incremented, so later calls keep returning -1.
        if (pos == end) {
            current = -1;
        } else {
            current = input[pos++];
        }
    }

    /**
     * setInput loads no character, so callers must call advance() before looking at current. The
     * caller's array is read in place, which is why parseColor's edits to it take effect.
     */
    private final void setInput(char[] data, int dataLength) {
        input = data;
        pos = 0;
        end = dataLength;
    }

    /** Appends the current character to the token buffer, growing it when full. */
    private final void appendChar() {
        if (length >= buffer.length) {
            char[] newArray = new char[buffer.length * 2];
            for (int i = 0; i < length; i++) {
                newArray[i] = buffer[i];
            }
            buffer = newArray;
        }
        buffer[length++] = (char)current;
    }

    // ---- Number reading ----

    private final int readNumber() {
        // The token's parser is chosen by integerCoords. In integer mode, '.' and 'e' are not
        // digits, so "1.5" or "1e3" sets parseError, and parsePath then returns its substitute
        // shape.
        scanNumber();
        int val;
        if (integerCoords) {
            val = parseIntRadix(buffer, 0, length, 10);
        } else {
            val = parseFixed(buffer, 0, length);
        }
        // parseError is merged here, so one bad coordinate makes the calling command reader stop.
        errorFlags |= parseError;
        return val;
    }

    /**
     * The first character is taken unconditionally, so a leading sign stays in the token. A later
     * '-' or '+' ends the token, which splits "10-5" into 10 and -5, unless it follows an exponent's
     * 'e' or 'E', as in "1e-5". Command letters end it too, so "10L20" needs no space. '.', 'e' and
     * 'E' do not end a token.
     */
    private final void scanNumber() {
        length = 0;
        appendChar();

        for (;;) {
            advance();
            switch (current) {
                case 0x9:
                case 0xD:
                case 0xA:
                case 0x20:
                case ',':
                case 'm': case 'M':
                case 'l': case 'L':
                case 'c': case 'C':
                case 'q': case 'Q':
                case 's': case 'S':
                case 'h': case 'H':
                case 'v': case 'V':
                case 'a': case 'A':
                case 'z': case 'Z':
                case 't': case 'T':
                case -1:  // end of input
                    return;
                case '-': case '+':
                    // OR-ing with 0x20 folds 'E' to 'e', so one comparison covers both exponent
                    // markers.
                    if ((buffer[length - 1] | 0x20) != 'e') return;
            }
            appendChar();
        }
    }

    // ---- Command reading ----

    private final void readMoveTo(int cmd) {
        // This consumes the 'm' or 'M' itself, since parsePath calls in with current still on the
        // letter.
        advance();
        skipSpaces();
        // Clearing here also drops any 0x10 set earlier by parsePath's default branch, once
        // parsing reaches a new moveto.
        errorFlags = 0;

        int x = readNumber();
        skipSeparators();
        int y = readNumber();
        // On a bad number no moveTo is added and the current point is left unchanged.
        if (errorFlags != 0) return;

        // A relative move adds to the current point: from (10,10), "m5 5" moves to (15,15). The y
        // sum is assigned inside the call's argument list, before moveTo runs.
        if (cmd == 'm') {
            curX += x;
            builder.moveTo(curX, curY += y);
        } else {
            builder.moveTo(curX = x, curY = y);
        }
        // Collapsing the control point onto the new point makes a following s/S/t/T reflect to the
        // point itself.
        ctrlX = curX;
        ctrlY = curY;

        // This leaves current on the next number or command, which parsePath's fall-through into
        // readLineTo depends on.
        skipSeparators();
    }

    /**
     * Reads as many coordinate pairs as follow. The letter is consumed only when current equals
     * cmd, because on fall-through from a moveto, current already sits on the first number or on
     * the next command.
     */
    private final void readLineTo(int cmd) {
        if (current == cmd) {
            advance();
        }
        skipSpaces();
        errorFlags = 0;

        // The loop goes on while current can start a number. Any other character, a letter or -1,
        // ends it and is left for parsePath to dispatch.
        for (;;) {
            switch (current) {
                case '-':
                case '+':
                case '.':
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    int x = readNumber();
                    skipSeparators();
                    int y = readNumber();
                    if (errorFlags != 0) return;

                    // A relative line adds to the current point: from (10,10), "l5 -5" reaches
                    // (15,5).
                    if (cmd == 'l') {
                        curX += x;
                        curY += y;
                        builder.lineTo(curX, curY);
                    } else {
                        curX = x;
                        curY = y;
                        builder.lineTo(curX, curY);
                    }
                    ctrlX = curX;
                    ctrlY = curY;
                    skipSeparators();
                    continue;
            }
            break;
        }
    }

    /**
     * Handles c C s S q Q t T h H v V. The letter is consumed, then operand groups repeat while a
     * number follows, so "h10 20" draws two horizontal lines, moving x by 10 and then 20.
     */
    private final void readCurveTo(int cmd) {
        advance();
        skipSpaces();
        // Each command starts with clean error bits, so only its own operands can stop it.
        errorFlags = 0;

        for (;;) {
            switch (current) {
                case '-':
                case '+':
                case '.':
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    int num1, num2, num3, num4, num5, num6;

                    switch (cmd) {
                        case 'c':
                            num1 = readNumber();
                            skipSeparators();
                            num2 = readNumber();
                            skipSeparators();
                            num3 = readNumber();
                            skipSeparators();
                            num4 = readNumber();
                            skipSeparators();
                            num5 = readNumber();
                            skipSeparators();
                            num6 = readNumber();
                            if (errorFlags != 0) return;

                            // Java evaluates arguments left to right, so both control points use
                            // the old current point before curX += num5 runs in the last
                            // arguments. From (10,10), "c1 1 2 2 3 3" gives controls (11,11) and
                            // (12,12) and ends at (13,13). The second control point is kept for
                            // reflection.
                            builder.cubicTo(curX + num1, curY + num2,
                                    ctrlX = curX + num3, ctrlY = curY + num4,
                                    curX += num5, curY += num6);
                            break;

                        case 'C':
                            num1 = readNumber();
                            skipSeparators();
                            num2 = readNumber();
                            skipSeparators();
                            num3 = readNumber();
                            skipSeparators();
                            num4 = readNumber();
                            skipSeparators();
                            num5 = readNumber();
                            skipSeparators();
                            num6 = readNumber();
                            if (errorFlags != 0) return;

                            // In the absolute form the second control point is also stored, for a
                            // following s/S.
                            builder.cubicTo(num1, num2, ctrlX = num3, ctrlY = num4,
                                    curX = num5, curY = num6);
                            break;

                        case 's':
                            num1 = readNumber();
                            skipSeparators();
                            num2 = readNumber();
                            skipSeparators();
                            num5 = readNumber();
                            skipSeparators();
                            num6 = readNumber();
                            if (errorFlags != 0) return;

                            // The first control point reflects the previous one about the current
                            // point. It is evaluated before ctrlX is reassigned in the next
                            // argument: current (10,0) with control (5,0) gives (15,0).
                            builder.cubicTo(curX * 2 - ctrlX, curY * 2 - ctrlY,
                                    ctrlX = curX + num1, ctrlY = curY + num2,
                                    curX += num5, curY += num6);
                            break;

                        case 'S':
                            num1 = readNumber();
                            skipSeparators();
                            num2 = readNumber();
                            skipSeparators();
                            num5 = readNumber();
                            skipSeparators();
                            num6 = readNumber();
                            if (errorFlags != 0) return;

                            // The reflection is the same as for 's', but the second control point
                            // and the end point are absolute.
                            builder.cubicTo(curX * 2 - ctrlX, curY * 2 - ctrlY,
                                    ctrlX = num1, ctrlY = num2,
                                    curX = num5, curY = num6);
                            break;

                        case 'q':
                            num1 = readNumber();
                            skipSeparators();
                            num2 = readNumber();
                            skipSeparators();
                            num5 = readNumber();
                            skipSeparators();
                            num6 = readNumber();
                            if (errorFlags != 0) return;

                            // The quadratic control point is stored so that a following t/T can
                            // reflect it.
                            builder.quadTo(ctrlX = curX + num1, ctrlY = curY + num2,
                                    curX += num5, curY += num6);
                            break;

                        case 'Q':
                            num1 = readNumber();
                            skipSeparators();
                            num2 = readNumber();
                            skipSeparators();
                            num5 = readNumber();
                            skipSeparators();
                            num6 = readNumber();
                            if (errorFlags != 0) return;

                            builder.quadTo(ctrlX = num1, ctrlY = num2, curX = num5, curY = num6);
                            break;

                        case 't':
                            num1 = readNumber();
                            skipSeparators();
                            num2 = readNumber();
                            if (errorFlags != 0) return;

                            // The reflected point becomes the new control point, so a chain of t
                            // commands keeps reflecting. The relative end is added to the current
                            // point only after the reflection has used it.
                            builder.quadTo(ctrlX = (curX * 2 - ctrlX),
                                    ctrlY = (curY * 2 - ctrlY),
                                    curX += num1, curY += num2);
                            break;

                        case 'T':
                            num1 = readNumber();
                            skipSeparators();
                            num2 = readNumber();
                            if (errorFlags != 0) return;

                            // The absolute form reflects the same way, then sets the end point
                            // directly.
                            builder.quadTo(ctrlX = curX * 2 - ctrlX,
                                    ctrlY = curY * 2 - ctrlY,
                                    curX = num1, curY = num2);
                            break;

                        case 'h':
                            num1 = readNumber();
                            if (errorFlags != 0) return;
                            // In the chained assignment curX is updated first and ctrlX takes the
                            // new value, so after a line the control point sits on the end point.
                            // The v/V cases below do the same for y.
                            builder.lineTo(ctrlX = curX += num1, ctrlY = curY);
                            break;

                        case 'H':
                            num1 = readNumber();
                            if (errorFlags != 0) return;
                            builder.lineTo(ctrlX = curX = num1, ctrlY = curY);
                            break;

                        case 'v':
                            num1 = readNumber();
                            if (errorFlags != 0) return;
                            builder.lineTo(ctrlX = curX, ctrlY = curY += num1);
                            break;

                        case 'V':
                            num1 = readNumber();
                            if (errorFlags != 0) return;
                            builder.lineTo(ctrlX = curX, ctrlY = curY = num1);
                            break;
                    }
                    // Commas or whitespace between groups are skipped before the next number test.
                    skipSeparators();
                    continue;
            }
            break;
        }
    }

    /**
     * Closes the subpath, then takes the current point from the builder's last moveTo point.
     */
    private final void resetCurrentPoint() {
        builder.close();
        Point last = builder.getLastMove();
        curX = last.x;
        curY = last.y;
    }

    // ---- Public parsing methods ----

    /**
     * Returns a list of semicolon-separated values from the input.
     * Each value is represented as an IntKey.
     */
    public final ObjectList parseSemicolonValues(char[] chars, int length) {
        // This list is what comes back when the input has no semicolon.
        ObjectList values = new ObjectList(4);
        // count semicolons to size the list
        int semicolons = 0;
        for (int i = 0; i < length; i++) {
            if (chars[i] == ';') {
                semicolons++;
            }
        }
        // "0;0.5;1" gives three IntKeys holding 0, 128 and 256. A single value without a semicolon
        // gives an empty list.
        if (++semicolons == 1) {
            return values;
        }
        values = new ObjectList(semicolons);
        setInput(chars, length);
        advance();
        skipSpaces();
        int i = 0;
        for (; i < semicolons; ++i) {
            // scanToken stops at ';' and skipSeparators consumes it. readFixed does not merge
            // parseError, so a malformed entry is kept as whatever parseFixed returned.
            values.add(new IntKey(readFixed()));
            skipSeparators();
        }

        return values;
    }

    /**
     * Reads four fixed-point values (each shifted left by 8) and builds
     * a path holding a single cubic segment that starts at (0, 0).
     */
    public final Path parseKeySpline(char[] chars, int length) {
        Path path = new Path(6);
        setInput(chars, length);
        advance();
        skipSpaces();

        // The shift widens 24.8 to 16.16: "0.5" reads as 128 and becomes 32768.
        int x1 = readFixed() << 8;
        skipSeparators();
        int y1 = readFixed() << 8;
        skipSeparators();
        int x2 = readFixed() << 8;
        skipSeparators();
        int y2 = readFixed() << 8;
        path.moveTo(0, 0);
        path.cubicTo(256, 256, x1, y1, x2, y2);
        return path;
    }

    /** Parses a single fixed point number from the current position. */
    private final int readFixed() {
        // Unlike readNumber and readFixedArg, this does not merge parseError into errorFlags. A
        // malformed token therefore comes back as parseFloat's value divided by 256: 0, or
        // Integer.MIN_VALUE / 256.
        scanToken();
        return parseFixed(buffer, 0, length);
    }

    /**
     * Scans a token (numeric value or identifier)
     * and stores it in the buffer.
     */
    private final void scanToken() {
        // Unlike scanNumber, signs and letters do not end the token, so "10-5" is one token, and
        // parseFloat stops at the '-' and returns 10.
        length = 0;
        appendChar();

        for (;;) {
            advance();
            switch (current) {
                case 0x9:
                case 0xD:
                case 0xA:
                case 0x20:
                case ',':
                case ';':
                    return;
            }
            // At end of input the token ends and current stays -1.
            if (current == -1) {
                break;
            }
            appendChar();
        }
    }

    /**
     * The advance comes before the test, so the character in current at the call is never matched.
     * The method stops with current on ')' or -1, and parseTransform's next advance steps past the
     * ')'.
     */
    private final void skipToCloseParen() {
        do {
            advance();
            switch (current) {
                case ')':
                    return;
            }
        } while (current != -1);
    }

    // ---- ParseFixed: numeric string to 24.8 fixed-point conversion ----

    public static final int parseFixed(char[] chars, int start, int end) {
        // Dividing 16.16 by 256 gives 24.8, truncating toward zero: "2.5" is 163840 and becomes
        // 640, and -65 becomes 0, not -1.
        return parseFloat(chars, start, end) / 256;
    }

    // ---- Transform reading ----

    /**
     * Reads a matrix(a,b,c,d,e,f) operation and appends to list.
     * Components in mixed format: m00,m10,m01,m11 = 16.16; m02,m12 = 24.8.
     */
    private final void readMatrixOp() {
        // Entered with current on 'm', so the first advance moves to the 'a' of "matrix".
        advance();
        errorFlags = 0;
        if (current != 'a') {
            errorFlags |= 0x10;
            skipToCloseParen();
            return;
        }
        advance();
        if (current != 't') {
            errorFlags |= 0x10;
            skipToCloseParen();
            return;
        }
        advance();
        if (current != 'r') {
            errorFlags |= 0x10;
            skipToCloseParen();
            return;
        }
        advance();
        if (current != 'i') {
            errorFlags |= 0x10;
            skipToCloseParen();
            return;
        }
        advance();
        if (current != 'x') {
            errorFlags |= 0x10;
            skipToCloseParen();
            return;
        }
        advance();
        // Whitespace is allowed between the keyword and '(', as in "matrix (".
        skipSpaces();
        if (current != '(') {
            errorFlags |= 0x10;
            skipToCloseParen();
            return;
        }
        advance();
        skipSpaces();
        Matrix2D mat = new Matrix2D();
        // The first four arguments fill scaleX, skewY, skewX and scaleY in that order, as 16.16
        // values from readFloat, so "matrix(1,0,0,1,0,0)" gives 65536 in both scale fields.
        mat.scaleX = readFloat();
        skipSeparators();
        mat.skewY = readFloat();
        skipSeparators();
        mat.skewX = readFloat();
        skipSeparators();
        mat.scaleY = readFloat();
        skipSeparators();
        // translation components in 24.8 format
        mat.transX = readFixedArg();
        skipSeparators();
        mat.transY = readFixedArg();
        // A bad number, or input ending before ')', leaves errorFlags set, and this matrix is
        // dropped.
        if (errorFlags != 0) return;
        skipSpaces();
        // Exactly six arguments must come before ')'. A seventh value makes this test fail with
        // 0x10.
        if (current != ')') {
            errorFlags |= 0x10;
            skipToCloseParen();
            return;
        }
        transforms.add(mat);
    }

    /**
     * Reads a rotate(angle, cx, cy) operation.
     * Angle in 24.8 fixed point (degrees). cx, cy in 24.8 fixed point.
     */
    private final void readRotate() {
        // The angle and center are 24.8, so "rotate(90)" passes 23040 as the angle.
        int angle = 0, cx = 0, cy = 0;
        advance();
        errorFlags = 0;
        if (current != 'o') {
            errorFlags |= 0x10;
            skipToCloseParen();
            return;
        }
        advance();
        if (current != 't') {
            errorFlags |= 0x10;
            skipToCloseParen();
            return;
        }
        advance();
        if (current != 'a') {
            errorFlags |= 0x10;
            skipToCloseParen();
            return;
        }
        advance();
        if (current != 't') {
            errorFlags |= 0x10;
            skipToCloseParen();
            return;
        }
        advance();
        if (current != 'e') {
            errorFlags |= 0x10;
            skipToCloseParen();
            return;
        }
        advance();
        skipSpaces();
        if (current != '(') {
            errorFlags |= 0x10;
            skipToCloseParen();
            return;
        }
        advance();
        skipSpaces();
        angle = readFixedArg();
        if (errorFlags != 0) return;
        skipSpaces();
        // After the angle, ')' means no center was given, a ',' is consumed, and anything else is
        // taken as the start of cx.
        switch (current) {
            case ')':
                // rotate(angle) — no center (0, 0)
                lastTransform = new Matrix2D();
                lastTransform.setRotation(angle, 0, 0);
                transforms.add(lastTransform);
                return;
            case ',':
                advance();
                skipSpaces();
                break;
            default:
                // space as separator
                break;
        }
        // The center takes two more 24.8 values, separated by a comma or whitespace.
        cx = readFixedArg();
        skipSeparators();
        cy = readFixedArg();
        if (errorFlags != 0) return;
        skipSpaces();
        if (current != ')') {
            errorFlags |= 0x10;
            skipToCloseParen();
            return;
        }
        lastTransform = new Matrix2D();
        lastTransform.setRotation(angle, cx, cy);
        transforms.add(lastTransform);
    }

    /**
     * Reads a translate(tx, ty) operation.
     * Values in 24.8 fixed point.
     */
    private final void readTranslate() {
        // Both offsets are 24.8: "translate(10,20)" gives tx 2560 and ty 5120.
        int tx = 0, ty = 0;
        advance();
        errorFlags = 0;
        if (current != 'r') {
            errorFlags |= 0x10;
            skipToCloseParen();
            return;
        }
        advance();
        if (current != 'a') {
            errorFlags |= 0x10;
            skipToCloseParen();
            return;
        }
        advance();
        if (current != 'n') {
            errorFlags |= 0x10;
            skipToCloseParen();
            return;
        }
        advance();
        if (current != 's') {
            errorFlags |= 0x10;
            skipToCloseParen();
            return;
        }
        advance();
        if (current != 'l') {
            errorFlags |= 0x10;
            skipToCloseParen();
            return;
        }
        advance();
        if (current != 'a') {
            errorFlags |= 0x10;
            skipToCloseParen();
            return;
        }
        advance();
        if (current != 't') {
            errorFlags |= 0x10;
            skipToCloseParen();
            return;
        }
        advance();
        if (current != 'e') {
            errorFlags |= 0x10;
            skipToCloseParen();
            return;
        }
        advance();
        skipSpaces();
        if (current != '(') {
            errorFlags |= 0x10;
            skipToCloseParen();
            return;
        }
        advance();
        skipSpaces();
        tx = readFixedArg();
        if (errorFlags != 0) return;
        skipSpaces();
        // A single argument followed by ')' translates along x only.
        switch (current) {
            case ')':
                // translate(tx) — ty defaults to 0
                lastTransform = new Matrix2D();
                lastTransform.setTranslation(tx, 0);
                transforms.add(lastTransform);
                return;
            case ',':
                advance();
                skipSpaces();
                break;
            default:
                // space as separator
                break;
        }
        ty = readFixedArg();
        if (errorFlags != 0) return;
        skipSpaces();
        if (current != ')') {
            errorFlags |= 0x10;
            skipToCloseParen();
            return;
        }
        lastTransform = new Matrix2D();
        lastTransform.setTranslation(tx, ty);
        transforms.add(lastTransform);
    }

    /**
     * Reads a scale(sx, sy) operation.
     * Values in 16.16 fixed point.
     */
    private final void readScale() {
        int sx = 0, sy = 0;
        advance();
        errorFlags = 0;
        if (current != 'a') {
            errorFlags |= 0x10;
            skipToCloseParen();
            return;
        }
        advance();
        if (current != 'l') {
            errorFlags |= 0x10;
            skipToCloseParen();
            return;
        }
        advance();
        if (current != 'e') {
            errorFlags |= 0x10;
            skipToCloseParen();
            return;
        }
        advance();
        skipSpaces();
        if (current != '(') {
            errorFlags |= 0x10;
            skipToCloseParen();
            return;
        }
        advance();
        skipSpaces();
        // Scale factors are 16.16 from readFloat, unlike translate's 24.8: "scale(2)" gives
        // 131072, applied to both axes when sy is omitted.
        sx = readFloat();
        if (errorFlags != 0) return;
        skipSpaces();
        switch (current) {
            case ')':
                // scale(sx) — sy defaults to sx
                lastTransform = new Matrix2D();
                lastTransform.setScale(sx, sx);
                transforms.add(lastTransform);
                return;
            case ',':
                advance();
                skipSpaces();
                break;
            default:
                // space as separator
                break;
        }
        sy = readFloat();
        if (errorFlags != 0) return;
        skipSpaces();
        if (current != ')') {
            errorFlags |= 0x10;
            skipToCloseParen();
            return;
        }
        lastTransform = new Matrix2D();
        lastTransform.setScale(sx, sy);
        transforms.add(lastTransform);
    }

    /**
     * Reads a skewX(angle) or skewY(angle) operation.
     * Angle in 24.8 fixed point (degrees).
     */
    private final void readSkew() {
        int angle = 0;
        boolean skewX = false;
        advance();
        errorFlags = 0;
        if (current != 'e') {
            errorFlags |= 0x10;
            skipToCloseParen();
            return;
        }
        advance();
        if (current != 'w') {
            errorFlags |= 0x10;
            skipToCloseParen();
            return;
        }
        advance();
        // 'X' sets the flag and falls into the 'Y' case's break. Only uppercase X or Y is
        // accepted.
        switch(current) {
            case 'X':
                skewX = true;
            case 'Y':
                break;
            default:
                errorFlags |= 0x10;
                skipToCloseParen();
                return;
        }
        advance();
        skipSpaces();
        if (current != '(') {
            errorFlags |= 0x10;
            skipToCloseParen();
            return;
        }
        advance();
        skipSpaces();
        angle = readFixedArg();
        if (errorFlags != 0) return;
        skipSpaces();
        if (current != ')') {
            errorFlags |= 0x10;
            skipToCloseParen();
            return;
        }
        // skewX passes the angle in setSkew's first argument and skewY in its second, with the
        // other set to 0.
        if (skewX) {
            lastTransform = new Matrix2D();
            lastTransform.setSkew(angle, 0);
            transforms.add(lastTransform);
        } else {
            lastTransform = new Matrix2D();
            lastTransform.setSkew(0, angle);
            transforms.add(lastTransform);
        }
    }

    // ---- Float/fixed argument reading ----

    /** Reads a float argument (raw 16.16 from parseFloat). */
    private final int readFloat() {
        // The raw 16.16 value is returned, for the matrix's linear part and for scale factors.
        scanArg();
        int val = parseFloat(buffer, 0, length);
        errorFlags |= parseError;
        return val;
    }

    /** Reads a fixed-point argument in 24.8 format. */
    private final int readFixedArg() {
        scanArg();
        int val = parseFixed(buffer, 0, length);
        errorFlags |= parseError;
        return val;
    }

    /**
     * Scans a token (numeric value or identifier) up to a separator
     * or closing parenthesis and stores it in the buffer.
     */
    private final void scanArg() {
        // The token ends at whitespace, ',' or ')', and ')' stays in current for the caller's
        // closing test.
        length = 0;
        appendChar();
        for (;;) {
            advance();
            switch (current) {
                case 0x9:
                case 0xD:
                case 0xA:
                case 0x20:
                case ',':
                case ')':
                    return;
            }
            // Input that ends before ')' sets 0x20. The skip then just returns, since current is
            // already -1.
            if (current == -1) {
                errorFlags |= 0x20;
                skipToCloseParen();
                return;
            }
            appendChar();
        }
    }

    /**
     * Converts characters to a 16.16 fixed-point number.
     * Sets parseError to 1 on malformed input.
     * @param chars the characters to convert
     * @param start the start index
     * @param end the end index
     * @return the fixed-point number represented by the characters
     */
    private static int parseFloat(char[] chars, int start, int end) {

        // parseError is cleared on each call, so it reports only this token.
        parseError = 0;

        // decimalValue holds up to nine significant digits as an integer, and paraExp counts the
        // decimal places it must be shifted by.
        int i = start;
        int decimalValue = 0;
        int mantissaDigits = 0;
        boolean mantissaPositive = true;
        int decimalDigits = 0;
        int exponentValue = 0;
        int exponentDigits = 0;
        int paraExp = 0;
        boolean exponentPositive = true;
        // chars[start] is read before end is compared, so callers must pass at least one
        // character, which every scanner does.
        int c = chars[i++];

        // '-' records the sign and falls into the '+' case to step past the sign character.
        switch (c) {
            case '-':
                mantissaPositive = false;
            case '+':
                if (i == end) {
                    c = -1;
                } else {
                    c = chars[i++];
                }
                break;
            default:
                break;
        }

        // integer part
        integerPart:
        {
            firstDigit:
            switch (c) {
                // A leading '.' skips the integer part and leaves decimalDigits at 0. The fraction
                // and exponent checks below test for that.
                case '.':
                    break integerPart;
                // Leading zeros are skipped: "007" continues at '7', and "0.5" goes on to the
                // fraction. "0" alone, or "0" followed by a character that cannot continue a
                // number, returns 0 without setting parseError.
                case '0':
                    decimalDigits = 1;
                    // skip leading zeroes
                    while (true) {
                        if (i == end) {
                            c = -1;
                        } else {
                            c = chars[i++];
                        }
                        switch (c) {
                            case '.':
                            case 'E':
                            case 'e':
                                break integerPart;
                            case '0':
                                continue;
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':
                                break firstDigit;
                            default:
                                return 0;
                        }
                    }
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    break;
                default:
                    parseError = 1;
                    return 0;
            }
            decimalDigits = 1;
            while (true) {
                // keep at most 9 significant digits, count the rest in the exponent
                if (mantissaDigits < 9) {
                    mantissaDigits++;
                    // Digits past the ninth only raise paraExp: "12345678901" keeps 123456789 with
                    // paraExp 2.
                    decimalValue = decimalValue * 10 + (c - '0');
                } else {
                    paraExp++;
                }
                if (i == end) {
                    c = -1;
                } else {
                    c = chars[i++];
                }

                switch (c) {
                    case '0':
                    case '1':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7':
                    case '8':
                    case '9':
                        continue;
                    default:
                        break;
                }
                break;
            }
        }

        // fractional part
        fractionPart:
        {
            if (c == '.') {
                if (i == end) {
                    c = -1;
                } else {
                    c = chars[i++];
                }
                fractionStart:
                switch (c) {
                    case '0':
                        // With no mantissa digits yet, zeros after the point lower paraExp and add
                        // no digits. For "0.05", the loop reads '5' with paraExp -1, and the loop
                        // below adds it with paraExp -2.
                        if (mantissaDigits == 0) {
                            // zeroes right after the point only shift the exponent
                            while (true) {
                                if (i == end) {
                                    c = -1;
                                } else {
                                    c = chars[i++];
                                }
                                paraExp--;
                                switch (c) {
                                    case '0':
                                        continue;
                                    case '1':
                                    case '2':
                                    case '3':
                                    case '4':
                                    case '5':
                                    case '6':
                                    case '7':
                                    case '8':
                                    case '9':
                                        break fractionStart;
                                    default:
                                        // Only zeros after the point: ".0" returns 0 at once,
                                        // while "0.0" goes on and yields 0 because decimalValue
                                        // stays 0.
                                        if (decimalDigits == 0) {
                                            return 0;
                                        }
                                        break fractionPart;
                                }
                            }
                        }
                        break;
                    case '1':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7':
                    case '8':
                    case '9':
                        break;
                    // ".e5" has no digits at all and is rejected, while "1.e5" goes on to the
                    // exponent.
                    case 'E':
                    case 'e':
                        if (decimalDigits == 0) {
                            parseError = 1;
                            return Integer.MIN_VALUE;
                        }
                        break fractionPart;
                    default:
                        break fractionPart;
                }
                while (true) {
                    // Fraction digits past the ninth are dropped without changing paraExp, since
                    // they add nothing at that precision.
                    if (mantissaDigits < 9) {
                        mantissaDigits++;
                        decimalValue = decimalValue * 10 + (c - '0');
                        paraExp--;
                    }
                    if (i == end) {
                        c = -1;
                    } else {
                        c = chars[i++];
                    }

                    switch (c) {
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                            continue;
                        default:
                            break;
                    }
                    break;
                }
            }
        }

        // exponent part
        exponent:
        switch (c) {
            case 'E':
            case 'e': {
                if (i == end) {
                    c = -1;
                } else {
                    c = chars[i++];
                }
                switch (c) {
                    // '-' records the exponent sign and falls into '+' to read the first digit.
                    case '-':
                        exponentPositive = false;
                    case '+':
                        if (i == end) {
                            c = -1;
                        } else {
                            c = chars[i++];
                        }
                        switch (c) {
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':
                                break;
                            default:
                                // A sign with no digit after it, as in "1e-", returns
                                // Integer.MIN_VALUE with parseError set.
                                parseError = 1;
                                return Integer.MIN_VALUE;
                        }
                        break;
                    case '0':
                    case '1':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7':
                    case '8':
                    case '9':
                        break;
                    // 'e' followed by neither a sign nor a digit sets parseError and yields 0.
                    default:
                        parseError = 1;
                        return 0;
                }
                exponentStart:
                switch (c) {
                    // Leading zeros of the exponent are skipped. "1e0" ends here with the exponent
                    // still 0.
                    case '0':
                        while (true) {
                            if (i == end) {
                                c = -1;
                            } else {
                                c = chars[i++];
                            }

                            switch (c) {
                                case '0':
                                    continue;
                                case '1':
                                case '2':
                                case '3':
                                case '4':
                                case '5':
                                case '6':
                                case '7':
                                case '8':
                                case '9':
                                    break exponentStart;
                                default:
                                    break exponent;
                            }
                        }
                    case '1':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7':
                    case '8':
                    case '9':
                        break;
                    default:
                        break exponent;
                }
                while (true) {
                    // Only the first three exponent digits count. Later digits are read but
                    // ignored.
                    if (exponentDigits < 3) {
                        exponentDigits++;
                        exponentValue = exponentValue * 10 + (c - '0');
                    }
                    if (i == end) {
                        c = -1;
                    } else {
                        c = chars[i++];
                    }

                    switch (c) {
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                            continue;
                        default:
                            break exponent;
                    }
                }
            }
            default:
                break;
        }
        if (!exponentPositive) {
            exponentValue = -exponentValue;
        }
        // The written exponent and the digit shift add up: "2.5e1" has decimalValue 25, paraExp -1
        // and exponent 1, for a total of 0.
        exponentValue += paraExp;
        if (!mantissaPositive) {
            decimalValue = -decimalValue;
        }
        long mantissa;
        // The long keeps the 16.16 product of up to nine digits from overflowing before decimal
        // scaling.
        mantissa = (decimalValue * 65536L);
        // Zero digits, or a shift below -125, give 0.
        if ((exponentValue < -125) ||
            (decimalValue == 0))
            return 0;

        // Shifts above 128 saturate to the int limit with the number's sign.
        if (exponentValue > 128) {

            if (decimalValue > 0) {
                return Integer.MAX_VALUE;
            } else {
                return Integer.MIN_VALUE;
            }
        }

        if (exponentValue == 0) {
            return (int)mantissa;
        }

        if ((mantissa) >= 0x4000000)
            mantissa++;

        // A positive shift multiplies and a negative one divides: "1e2" gives 65536 * 100 =
        // 6553600, and "2.5" gives 1638400 / 10 = 163840. Shifts beyond 10 use table index 10.
        if (exponentValue > 0) {
            if (exponentValue > 10) {
                exponentValue = 10;
            }
            return (int)(mantissa * powersOfTen[exponentValue]);
        } else {
            exponentValue = -exponentValue;
            if (exponentValue > 10) {
                exponentValue = 10;
            }
            return (int)(mantissa / powersOfTen[exponentValue]);
        }
    }

    /**
     * Indexes 0 to 9 hold the powers of ten, and index 10 holds Integer.MAX_VALUE for clamped
     * shifts.
     */
    private static final int[] powersOfTen =
    { 1, 10, 100, 1000, 10000, 100000,
    1000000, 10000000, 100000000, 1000000000, Integer.MAX_VALUE };

    /**
     * Parses characters as a signed integer in the given radix.
     * The first character may be a minus sign. Sets parseError to 1
     * on malformed input or overflow.
     * @param chars the characters to convert.
     * @param i the start index.
     * @param end the end index.
     * @param radix the radix.
     * @return the integer represented by the characters.
     */
    public static int parseIntRadix(char[] chars, int i, int end, int radix)  {

    // Each call starts with parseError cleared, and every rejection path below sets it to 1.
    parseError = 0;

    // As in Integer.parseInt, the value is built as a negative number, so Integer.MIN_VALUE
    // ("-2147483648") fits without overflow.
    int result = 0;
    boolean negative = false;
    // Only end is tested here, not end minus the start index. An empty token fails at once.
    if (end > 0) {
        int limit;
        int multmin;
        int digit;

        // Only '-' is taken as a sign. '+' is not a digit, so "+5" is rejected.
        if (chars[i] == '-') {
            negative = true;
            limit = Integer.MIN_VALUE;
            i++;
        } else {
            limit = -Integer.MAX_VALUE;
        }
        // A result below multmin would overflow when multiplied by the radix, which the check in
        // the loop catches first.
        multmin = limit / radix;
        if (i < end) {
            if ((digit = Character.digit(chars[i++],radix)) < 0) {
                parseError = 1;
                return 0;
            } else {
                result = -digit;
            }
        }
        while (i < end) {
            if ((digit = Character.digit(chars[i++],radix)) < 0) {
                parseError = 1;
                return 0;
            }
            if (result < multmin) {
                parseError = 1;
                return 0;
            }
            result *= radix;
            // After multiplying, this checks that subtracting the digit stays within the limit:
            // "2147483648" fails here, while "2147483647" passes.
            if (result < limit + digit) {
                parseError = 1;
                return 0;
            }
            result -= digit;
        }
    } else {
        parseError = 1;
        return 0;
    }
    if (negative) {
        // i > 1 means a digit followed the '-', given the start index 0 that readNumber passes. A
        // lone "-" is rejected.
        if (i > 1) {
            return result;
        } else {	/* only a minus sign */
            parseError = 1;
            return 0;
        }
    } else {
        // Negating the negative result gives the positive value, which cannot overflow because the
        // limit was -Integer.MAX_VALUE.
        return -result;
    }
    }

    /**
     * lastTransform holds the most recent matrix built by rotate, translate, scale or skew.
     * readMatrixOp uses a local matrix instead.
     */
    private Matrix2D lastTransform;
    /**
     * transforms is replaced by each parseTransform call, and the read* methods add their matrices
     * to it.
     */
    private ObjectList transforms;
}
