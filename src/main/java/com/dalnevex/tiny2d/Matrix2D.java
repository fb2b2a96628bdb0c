package com.dalnevex.tiny2d;

/**
 * A 2D affine transformation matrix used to translate, rotate, scale,
 * and skew geometry.
 *
 * <p>A transform matrix maps a point (x, y) to a new point (x', y'):</p>
 * <pre>
 * x' = scaleX * x + skewX * y + transX
 * y' = skewY * x + scaleY * y + transY
 * </pre>
 *
 * <p>All numeric values use 16.16 fixed-point representation (65536 is 1.0).
 * The {@link #kind} field records how the matrix was last set up.</p>
 */
public final class Matrix2D {
    /** Maps an X coordinate to the output X coordinate. 16.16 fixed-point. */
    public int scaleX;

    /** Maps a Y coordinate to the output Y coordinate. 16.16 fixed-point. */
    public int scaleY;

    /** Skew contribution of Y to output X. 16.16 fixed-point. */
    public int skewX;

    /** Skew contribution of X to output Y. 16.16 fixed-point. */
    public int skewY;

    /** Translation applied to the output X coordinate. 16.16 fixed-point. */
    public int transX;

    /** Translation applied to the output Y coordinate. 16.16 fixed-point. */
    public int transY;

    /**
     * Transform kind: 1 general, 2 translation, 3 scale, 4 rotation,
     * 5 and 6 skew along a single axis.
     */
    public byte kind;

    /** Rotation or skew angle the matrix was set up with. */
    public int angle;

    /** Rotation center X. */
    public int centerX;

    /** Rotation center Y. */
    public int centerY;

    /** Creates a new identity transform matrix. */
    public Matrix2D() {
        // A new matrix starts as the identity with kind 1, angle 0 and center (0, 0).
        reset();
    }

    /**
     * Creates a copy of the given transform.
     *
     * @param other the transform to copy
     */
    public Matrix2D(Matrix2D other) {
        // Every field is taken from other, including kind, angle and the rotation center; all are
        // ints, so later changes to either matrix do not affect the other.
        copyFrom(other);
    }

    /** Resets this transform to the identity. */
    private void reset() {
        // 65536 is 1.0 in 16.16, so a scale of 65536 with zero skew and zero translation maps each
        // point to itself.
        kind = 1;
        centerX = centerY = angle = 0;
        scaleX = scaleY = 65536;
        transX = transY = skewX = skewY = 0;
    }

    /**
     * Multiplies this transform by another: {@code this = this * other}.
     *
     * <p>The resulting transform applies {@code this} first, then
     * {@code other}.</p>
     *
     * @param other the transform to multiply with
     */
    public final void multiply(Matrix2D other) {
        // The product is always marked general (kind 1), whatever the inputs were; angle and
        // center keep their old values.
        kind = 1;
        // Every new term reads the old fields, so results go to locals and are stored only at the
        // end; writing a field early would feed a half-updated value into later terms.
        int newSkewY = 0;
        int newSkewX = 0;

        // The result applies other after this: x'' = other.scaleX*x' + other.skewX*y' +
        // other.transX, where x' and y' come from this.
        int newScaleX = ShapeRenderer.multiplyFixed(scaleX, other.scaleX);
        int newScaleY = ShapeRenderer.multiplyFixed(scaleY, other.scaleY);

        int newTransX = ShapeRenderer.multiplyFixed(transX, other.scaleX) + other.transX;
        int newTransY = ShapeRenderer.multiplyFixed(transY, other.scaleY) + other.transY;

        // skew terms only matter when either matrix has a skew component
        if (skewY != 0 || skewX != 0 || other.skewY != 0 || other.skewX != 0) {
            // When all four skews are zero these cross terms are zero, so skipping them gives the
            // same result.
            newScaleX += ShapeRenderer.multiplyFixed(skewY, other.skewX);
            newScaleY += ShapeRenderer.multiplyFixed(skewX, other.skewY);

            newSkewY = ShapeRenderer.multiplyFixed(scaleX, other.skewY) + ShapeRenderer.multiplyFixed(skewY, other.scaleY);
            newSkewX = ShapeRenderer.multiplyFixed(skewX, other.scaleX) + ShapeRenderer.multiplyFixed(scaleY, other.skewX);

            newTransX += ShapeRenderer.multiplyFixed(transY, other.skewX);
            newTransY += ShapeRenderer.multiplyFixed(transX, other.skewY);
        }

        scaleX = newScaleX;
        skewY = newSkewY;
        skewX = newSkewX;
        scaleY = newScaleY;
        transX = newTransX;
        transY = newTransY;
    }

    public final void copyFrom(Matrix2D other) {
        kind = other.kind;
        angle = other.angle;
        centerX = other.centerX;
        centerY = other.centerY;
        scaleX = other.scaleX;
        skewY = other.skewY;
        skewX = other.skewX;
        scaleY = other.scaleY;
        transX = other.transX;
        transY = other.transY;
    }

    /**
     * Multiplies another transform by this one: {@code this = other * this}.
     *
     * @param other the transform to apply before this one
     */
    public final void preMultiply(Matrix2D other) {
        // This is the same product as multiply with the operands swapped, so this is applied after
        // other.
        kind = 1;
        int newSkewY = 0;
        int newSkewX = 0;

        int newScaleX = ShapeRenderer.multiplyFixed(other.scaleX, scaleX);
        int newScaleY = ShapeRenderer.multiplyFixed(other.scaleY, scaleY);

        int newTransX = ShapeRenderer.multiplyFixed(other.transX, scaleX) + transX;
        int newTransY = ShapeRenderer.multiplyFixed(other.transY, scaleY) + transY;

        if (other.skewY != 0 || other.skewX != 0 || skewY != 0 || skewX != 0) {
            newScaleX += ShapeRenderer.multiplyFixed(other.skewY, skewX);
            newScaleY += ShapeRenderer.multiplyFixed(other.skewX, skewY);

            newSkewY = ShapeRenderer.multiplyFixed(other.scaleX, skewY) + ShapeRenderer.multiplyFixed(other.skewY, scaleY);
            newSkewX = ShapeRenderer.multiplyFixed(other.skewX, scaleX) + ShapeRenderer.multiplyFixed(other.scaleY, skewX);

            newTransX += ShapeRenderer.multiplyFixed(other.transY, skewX);
            newTransY += ShapeRenderer.multiplyFixed(other.transX, skewY);
        }

        scaleX = newScaleX;
        skewY = newSkewY;
        skewX = newSkewX;
        scaleY = newScaleY;
        transX = newTransX;
        transY = newTransY;
    }

    /**
     * Returns the inverse of this transform.
     *
     * @return the inverse matrix, or identity if the matrix is singular
     */
    public final Matrix2D invert() {
        boolean withSkew = true;

        // Inverting sets this matrix's kind to 1 but leaves its coefficients unchanged.
        kind = 1;
        // The result starts as the identity, so a matrix whose determinant is zero returns the
        // identity.
        Matrix2D result = new Matrix2D();

        if (skewX == 0 && skewY == 0) {
            withSkew = false;
            // Without skew the inverse works per axis: x = (x' - transX) / scaleX. For example,
            // scaleX 131072 (2.0) with transX 65536 gives a scale of 32768 (0.5) and a translation
            // of -32768.
            result.scaleX = ShapeRenderer.divideFixed(65536, scaleX);
            result.scaleY = ShapeRenderer.divideFixed(65536, scaleY);
            result.transX = -ShapeRenderer.multiplyFixed(result.scaleX, transX);
            result.transY = -ShapeRenderer.multiplyFixed(result.scaleY, transY);
        }

        if (withSkew) {
            int nsx, nsy, nkx, det;

            nsx = ShapeRenderer.divideFixed(scaleX, 65536);
            nsy = ShapeRenderer.divideFixed(skewY, 65536);
            nkx = ShapeRenderer.divideFixed(skewX, 65536);
            // This is the determinant scaleX*scaleY - skewY*skewX of the 2x2 linear part.
            det = ShapeRenderer.multiplyFixed(nsx, ShapeRenderer.divideFixed(scaleY, 65536)) - ShapeRenderer.multiplyFixed(nsy, nkx);
            if (det != 0) {
                Point p = new Point();
                // The inverse of the linear part is [scaleY, -skewX; -skewY, scaleX] / det.
                result.scaleX = ShapeRenderer.divideFixed(scaleY, det);
                result.skewY = -ShapeRenderer.divideFixed(skewY, det);
                result.skewX = -ShapeRenderer.divideFixed(skewX, det);
                result.scaleY = ShapeRenderer.divideFixed(scaleX, det);
                // The inverse translation is minus the inverse linear part applied to (transX,
                // transY); transformInPlace ignores translation, so the result's zero trans does
                // not leak in.
                p.x = transX;
                p.y = transY;
                result.transformInPlace(p);
                result.transX = -p.x;
                result.transY = -p.y;
            }
        }
        return result;
    }

    /**
     * Configures this matrix as a pure translation.
     *
     * @param tx translation in X, 16.16 fixed-point
     * @param ty translation in Y, 16.16 fixed-point
     */
    public final void setTranslation(int tx, int ty) {
        kind = 2;
        centerX = centerY = angle = 0;
        scaleX = scaleY = 65536;
        skewX = skewY = 0;
        transX = tx;
        transY = ty;
    }

    /**
     * Configures this matrix as a pure scaling transform.
     *
     * @param sx scale factor in X, 16.16 fixed-point
     * @param sy scale factor in Y, 16.16 fixed-point
     */
    public final void setScale(int sx, int sy) {
        kind = 3;
        centerX = centerY = angle = 0;
        scaleX = sx;
        scaleY = sy;
        skewX = skewY = transX = transY = 0;
    }

    /**
     * Configures this matrix as a rotation around a point.
     *
     * @param deg rotation angle
     * @param cx  X center of rotation, 16.16 fixed-point
     * @param cy  Y center of rotation, 16.16 fixed-point
     */
    public final void setRotation(int deg, int cx, int cy) {
        kind = 4;
        angle = deg;
        centerX = cx;
        centerY = cy;
        // This rotates about (cx, cy): x' = cos*(x-cx) - sin*(y-cy) + cx, expanded into the trans
        // terms below.
        scaleX = ShapeRenderer.cosFixed(deg);
        skewY = ShapeRenderer.sinFixed(deg);
        skewX = -skewY;
        scaleY = scaleX;
        // With cos 65536 and sin 0 both translations come out as zero, so the center only matters
        // for a real rotation.
        transX = cx - ShapeRenderer.multiplyFixed(scaleX, cx) + ShapeRenderer.multiplyFixed(skewY, cy);
        transY = cy - ShapeRenderer.multiplyFixed(skewY, cx) - ShapeRenderer.multiplyFixed(scaleX, cy);
    }

    /**
     * Configures this matrix as a skew (shear) transform.
     *
     * @param skewXAngle skew angle on the X axis
     * @param skewYAngle skew angle on the Y axis
     */
    public final void setSkew(int skewXAngle, int skewYAngle) {
        kind = 3;
        centerX = centerY = 0;
        // Kind 6 is chosen when only the Y angle is set and kind 5 when only X is set; both zero
        // also takes this branch as kind 6 with angle 0. Two nonzero angles give kind 1 and angle
        // 0.
        if (skewXAngle == 0) {
            kind = 6;
            angle = skewYAngle;
        } else if (skewYAngle == 0) {
            kind = 5;
            angle = skewXAngle;
        } else {
            kind = 1;
            angle = 0;
        }
        scaleX = scaleY = 65536;
        transX = transY = 0;
        skewY = ShapeRenderer.tanFixed(skewYAngle);
        skewX = ShapeRenderer.tanFixed(skewXAngle);
    }

    /**
     * Transforms a point by this matrix in place.
     *
     * @param p the point to transform (modified in place)
     */
    public final void transformPoint(Point p) {
        int newX = ShapeRenderer.multiplyFixed(scaleX, p.x) + transX;
        // The skew multiply is skipped when the skew is zero, which gives the same sum as adding
        // zero.
        if (skewX != 0)
            newX += ShapeRenderer.multiplyFixed(skewX, p.y);
        int newY = ShapeRenderer.multiplyFixed(scaleY, p.y) + transY;
        if (skewY != 0)
            newY += ShapeRenderer.multiplyFixed(skewY, p.x);
        p.x = newX;
        p.y = newY;
    }

    /**
     * Transforms a point by this matrix and writes to an output point.
     * The result is shifted right by 8 bits with rounding.
     *
     * @param src input point
     * @param dst output point
     */
    public final void transformPointTo(Point src, Point dst) {
        int newX, newY;
        newX = ShapeRenderer.multiplyFixed(scaleX, src.x) + transX;
        if (skewX != 0)
            newX += ShapeRenderer.multiplyFixed(skewX, src.y);
        newY = ShapeRenderer.multiplyFixed(scaleY, src.y) + transY;
        if (skewY != 0)
            newY += ShapeRenderer.multiplyFixed(skewY, src.x);
        // Half of 256 is added toward the value's sign before the division drops 8 fractional
        // bits toward zero, so 65536 (1.0) becomes 256, 384 becomes 2 and -256 becomes -1.
        newX += (newX < 0 ? -128 : 128);
        newY += (newY < 0 ? -128 : 128);
        dst.x = newX / 256;
        dst.y = newY / 256;
    }

    /**
     * Transforms the corners of a rectangle and returns their bounding box.
     *
     * @param srcRect the source rectangle
     * @return the bounding box of the transformed corners
     */
    public final IntRect transformRect(final IntRect srcRect) {
        // An empty source returns a freshly constructed IntRect and transforms nothing.
        IntRect bounds = new IntRect();
        Point s = new Point();
        Point d = new Point();
        if (srcRect.isEmpty())
            return bounds;

        // Corners are visited as min/min, max/min, max/max, min/max, changing one coordinate per
        // step so s can be reused; the results are in the shifted units of transformPointTo.
        s.x = srcRect.minX;
        s.y = srcRect.minY;

        d.x = d.y = 0;
        transformPointTo(s, d);
        bounds.includePoint(d);
        s.x = srcRect.maxX;
        transformPointTo(s, d);
        bounds.includePoint(d);

        s.y = srcRect.maxY;
        transformPointTo(s, d);
        bounds.includePoint(d);
        s.x = srcRect.minX;
        transformPointTo(s, d);
        bounds.includePoint(d);
        return bounds;
    }

    /**
     * Computes the transformed size of a given width, ignoring translation.
     *
     * @param width the width to transform
     * @return the larger of the transformed X and Y axis lengths
     */
    final int computeWidth(int width) {
        Point p1 = new Point();
        Point p2 = new Point();
        Point p3 = new Point();
        // transformInPlace drops translation, so p1 stays at the origin and the two distances are
        // the transformed lengths of X and Y vectors of length width.
        p1.y = p1.x = 0;
        transformInPlace(p1);
        p2.x = width;
        p2.y = 0;
        transformInPlace(p2);
        p3.x = 0;
        p3.y = width;
        transformInPlace(p3);
        // For example, a scale of (2.0, 3.0) with width 10 gives max(20, 30) = 30.
        return ShapeRenderer.maxInt(distance(p1, p2), distance(p1, p3));
    }

    /**
     * Only the linear part is applied and translation is never added; invert and computeWidth rely
     * on this.
     */
    private final void transformInPlace(Point p) {
        int newX = ShapeRenderer.multiplyFixed(scaleX, p.x);
        if (skewX != 0)
            newX += ShapeRenderer.multiplyFixed(skewX, p.y);
        int newY = ShapeRenderer.multiplyFixed(scaleY, p.y);
        if (skewY != 0)
            newY += ShapeRenderer.multiplyFixed(skewY, p.x);
        p.x = newX;
        p.y = newY;
    }

    private static int distance(final Point p1, final Point p2) {
        return ShapeRenderer.fixedDistance(p2.x - p1.x, p2.y - p1.y);
    }
}
