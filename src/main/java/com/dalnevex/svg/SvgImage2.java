package com.dalnevex.svg;

import com.dalnevex.tiny2d.IntImage;
import com.dalnevex.tiny2d.CharString;
import com.dalnevex.tiny2d.IntRect;
import com.dalnevex.tiny2d.IntKey;
import com.dalnevex.tiny2d.Matrix2D;
import com.dalnevex.tiny2d.Paint;
import com.dalnevex.tiny2d.Path;
import com.dalnevex.tiny2d.ShapeRenderer;
import com.dalnevex.tiny2d.Shader;

/**
 * Class representing svg <image> element.
 */
public final class SvgImage2 extends ElementNode {

    /** The x attribute. */
    public int              x;

    /** The y attribute. */
    public int              y;

    /** The width attribute. */
    public int              width;

    /** The height attribute. */
    public int              height;

    /** The href attribute. */
    public CharString href;

    /* internal data */
    private SvgImage        image;
    /**
     * A copy receives this same bitmap object rather than decoding it again.
     */
    private IntImage        bitmap;

    /* copy of last (parsed) href to detect changes */
    private CharString cachedHref;

    /**
     * This decoder is shared by every image element.
     */
    private static ImageDecoder imageDecoder = new ImageDecoder();

    private static CharString jpgPrefix  = new CharString(
            "data:image/jpg;base64,".toCharArray()); //$NON-NLS-1$
    private static CharString jpegPrefix = new CharString(
            "data:image/jpeg;base64,".toCharArray()); //$NON-NLS-1$
    private static CharString pngPrefix  = new CharString(
            "data:image/png;base64,".toCharArray()); //$NON-NLS-1$

    /* Base64 encoding characters */
    private static final char[] base64Alphabet    = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/" //$NON-NLS-1$
                                                            .toCharArray();
    /**
     * This table covers character codes 0 to 255 only. reverse() maps every higher code to -1, so
     * the lookup never goes out of bounds.
     */
    private static final int[]  base64Reverse     = new int[256];

    static {
        /* initialize Base64 decoder table */
        for (int i = 0; i < 256; ++i)
            base64Reverse[i] = -1;
        for (int i = 0; i < 64; ++i)
            base64Reverse[base64Alphabet[i]] = i;
        // Padding maps to 0, so '=' counts as a valid character and adds zero bits. The same '='
        // is also counted in equalSigns, which trims the output length.
        base64Reverse['='] = 0;
    }

    /**
     * Default constructor.
     */
    SvgImage2() {
        x = 0;
        y = 0;
        width = 0;
        height = 0;
        href = null;

        image = null;
        bitmap = null;
        cachedHref = new CharString(
                "".toCharArray()); //$NON-NLS-1$
    }

    /* private copy constructor */
    private SvgImage2(SvgImage2 other) {
        super(other);

        x = other.x;
        y = other.y;
        width = other.width;
        height = other.height;
        if (other.href != null)
            href = new CharString(other.href.chars);

        image = null;
        // The copy shares the bitmap but starts with no image and an empty cachedHref. Its first
        // buildPath with a non-empty href therefore decodes again.
        bitmap = other.bitmap;
        cachedHref = new CharString(
                "".toCharArray()); //$NON-NLS-1$
    }

    /**
     * Duplicates node along with its content.
     * @return new SvgImage object
     */
    public final ElementNode copy() {
        return new SvgImage2(this);
    }

    /**
     * Sets attribute.
     * 
     * @param attr The attribute name code.
     * @param value The attribute value(s).
     * @return 0 on success.
     * @throws Exception the exception
     */
    public final int setAttribute(int attr, Object value)
            throws Exception {
        // Clearing dirty makes the next render call rebuild the path from the new attribute
        // values.
        dirty = false;

        switch (attr) {
            case 109: // x
                x = ((IntKey) value).value;
                return 0;
            case 123: // y
                y = ((IntKey) value).value;
                return 0;
            case 107: // width
                width = ((IntKey) value).value;
                return 0;
            case 41: // height
                height = ((IntKey) value).value;
                return 0;
            case 115: // href
                href = (CharString) value;
                return 0;
        }
        return super.setAttribute(attr, value);
    }

    /**
     * Retrieves attribute value.
     * 
     * @param attr The attribute name code.
     * @return Attribute value(s)
     */
    public final Object getAttribute(int attr) {

        int i = 0;
        CharString str = null;

        switch (attr) {
            case 109: // x
                i = x;
                break;
            case 123: // y
                i = y;
                break;
            case 107: // width
                i = width;
                break;
            case 41: // height
                i = height;
                break;
            case 115: // href
                str = href;
                break;
            default:
                return super.getAttribute(attr);
        }
        if (str != null)
            return str;
        else
            return new IntKey(i);
    }

    /**
     * Renders only the node - not its children.
     * 
     * @param viewer the viewer
     */
    public final void render(SvgViewer viewer) {

        if (isDisplayed() == false || isVisible() == false)
            return;

        // buildPath sets dirty to true only on success. A failed build is retried on every render.
        if (dirty == false)
            buildPath();

        // buildPath creates image before any early return, so image is non-null here.
        image.render(viewer);
    }

    /**
     * Gets the bounds.
     * @return Returns the bounds.
     */
    public final IntRect getBounds() {
        if (image == null)
            return null;
        else
            return image.getBounds();
    }

    /**
     * Gets the bounds on the screen.
     *
     * @param viewer the viewer
     * @return the rectangle
     */
    public final IntRect getScreenBounds(SvgViewer viewer) {
        if (image == null)
            return null;
        else
            return image.getScreenBounds(viewer);
    }

    /**
     * Builds the image rectangle and its bitmap paint.
     * @return 0 on success, 2 when no bitmap is available
     */
    public final int buildPath() {

        if (image == null) {
            image = (SvgImage) document.createElement(23);
            image.path = new Path(6);

            /* construct rectangle */
            image.path.moveTo(0, 0);
            // Coordinates are 8.8 fixed point, so 25600 is 100 << 8. This draws a 100 by 100
            // placeholder square until a bitmap is available.
            image.path.lineTo(25600, 0);
            image.path.lineTo(25600, 25600);
            image.path.lineTo(0, 25600);
            image.path.close();
            image.bounds = image.path.bounds();
            image.dirty = true;
            image.fillRule = 22;
            image.fill = Paint.NONE;
            image.stroke = Paint.NONE;
        }
        // The image is added as a child again if it was removed, and is never added twice.
        if (children.indexOf(image, 0) == -1)
            addChild(image, -1);

        if (imageDecoder != null && href != null) {
            // The bitmap is decoded again only when there is none yet or href differs from the
            // last href that was decoded successfully.
            if (bitmap == null || CharString.compareChars(href.chars, 0, href.length, cachedHref.chars, 0, cachedHref.length) != 0) {
                bitmap = null;

                byte[] rawData = null;
                // The jpg and png prefixes are both 22 characters long, so pngPrefix.length gives
                // the right offset for either one.
                if (ValueFactory.startsWith(href, jpgPrefix, 0) || ValueFactory.startsWith(href, pngPrefix, 0))
                    rawData = decodeBase64(new CharString(href.chars, pngPrefix.length, href.length - pngPrefix.length).chars); // PNG/JPG data
                else if (ValueFactory.startsWith(href, jpegPrefix, 0))
                    rawData = decodeBase64(new CharString(href.chars, jpegPrefix.length, href.length - jpegPrefix.length).chars); // JPEG data
                // decodeBase64 returns null when the valid characters are not a multiple of 4. The
                // decoder's fallback bitmap is used in that case.
                if (rawData != null)
                    bitmap = imageDecoder.decodedBitmap(rawData);
                else
                    bitmap = imageDecoder.fallbackBitmap();
                if (bitmap == null || bitmap.height <= 0 || bitmap.width <= 0)
                    return 2;

                // href is cached only after a usable bitmap was obtained, so a failed href is
                // tried again on the next call.
                cachedHref = new CharString(href.chars);
            }

            /* construct rectangle */
            image.path.clear();
            image.path.moveTo(0, 0);
            // Bitmap sizes are converted to fixed point. For example, 64 pixels becomes 16384.
            image.path.lineTo(bitmap.width << 8, 0);
            image.path.lineTo(bitmap.width << 8, bitmap.height << 8);
            image.path.lineTo(0, bitmap.height << 8);
            image.path.close();
            image.bounds = image.path.bounds();
            image.dirty = true;
            image.fillRule = 22;

            Shader texture = new Shader(3);
            texture.bitmap = bitmap;
            Paint paint = new Paint(texture);
            image.fill = paint;

            /* one scale factor for both axes, derived from width and height, then move to x, y */
            Matrix2D matrix = new Matrix2D();
            // Taking the smaller ratio keeps the bitmap's aspect ratio and fits it inside both
            // width and height.
            int scale = ShapeRenderer.minInt(ShapeRenderer.divideFixed(width, bitmap.width << 8), ShapeRenderer.divideFixed(height,
                    bitmap.height << 8));
            matrix.setScale(scale, scale);
            Matrix2D offset = new Matrix2D();
            offset.setTranslation(this.x, y);
            // The scale is applied first and the move to x, y after it, so x and y themselves are
            // not scaled.
            matrix.multiply(offset);
            image.transform = matrix;
            dirty = true;
            return 0;
        } else
            return 2;
    }

    /**
     * Decode base64.
     * @param data the data
     * @return the byte[], or null when the number of valid characters is not a multiple of 4
     */
    private static byte[] decodeBase64(char[] data) {

        if (data == null || data.length == 0)
            return new byte[0];

        /* first count number of invalid characters and '='s */
        int count = data.length;
        int invalid = 0;
        int equalSigns = 0;

        for (int i = 0; i < count; ++i) {
            char c = data[i];
            if (c == '=')
                ++equalSigns;
            if (reverse(c) < 0) // invalid
                ++invalid;
        }

        /* length of valid characters must be multiple of 4 */
        count = count - invalid;
        // For example, "QUJD" followed by one invalid character still counts as 4 valid characters
        // and is accepted.
        if (count % 4 != 0)
            return null;

        /* every 4 characters encode 3 bytes */
        int length = (count * 6 >> 3) - equalSigns;
        byte[] output = new byte[length];

        for (int index = 0, i = 0; index < length;) {

            /* pack 4 characters into one 24-bit integer */
            int x = 0;
            for (int n = 0; n < 4; ++n) {
                // Characters outside the alphabet are skipped. Decrementing n makes the loop read
                // another character for the same slot.
                int m = reverse(data[i++]);
                if (m >= 0)
                    x |= (m << (18 - n * 6));
                else
                    --n;
            }

            /* then split 24-bit integral number into bytes 8-bits each */
            output[index++] = (byte) (x >> 16);
            // Stopping at length drops the zero bytes that come from padding.
            if (index < length) {
                output[index++] = (byte) (x >> 8);
                if (index < length)
                    output[index++] = (byte) x;
            }
        }
        return output;
    }

    /**
     * Looks up the Base64 value of a character.
     * @param c the character
     * @return the 6-bit value, or -1 for a character outside the alphabet
     */
    private static int reverse(char c) {
        // Characters at or above 256 are treated as invalid instead of indexing past the end of
        // the table.
        return c < base64Reverse.length ? base64Reverse[c] : -1;
    }
}
