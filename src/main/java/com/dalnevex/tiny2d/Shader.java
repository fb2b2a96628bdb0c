/*
 * Describes a paint source and samples its color at a point. For gradients, a stop list is turned
 * by computeLut into a 257-entry color table. setTransform then fixes the gradient geometry and
 * the inverse matrix, and sampleShader maps a point either to a table index through applyTileMode
 * or to a bitmap pixel. The calls run in this order: add stops, updateLut, setTransform, then
 * sample.
 */
package com.dalnevex.tiny2d;

/**
 * Paint source. Types 1 and 2 use stops and a 257-entry lookup table; types 3 and 4 sample bitmap.
 * Type 5 only stores refId, and sampleShader returns 0 for it.
 */
public final class Shader {

    public int type;
    public IntImage bitmap;
    public CharString refId;
    public Matrix2D transform;
    /**
     * Set only by setTransform; maps device points back into shader space.
     */
    Matrix2D inverseTransform;

    public int x1;
    public int y1;
    public int x2;
    public int y2;
    public int r;
    public ObjectList stops;
    public int tileMode;
    public int objectBoundingBox;

    /**
     * Gradient geometry picked by setTransform: the raw x1 to r values, or those values times 256
     * when objectBoundingBox is set.
     */
    private int originX;
    private int originY;
    private int targetX;
    private int targetY;
    private int radius;
    private int deltaX;
    private int deltaY;
    private int gradientLength;
    /**
     * Indexed by a position from 0 to 256 inclusive, which is why it holds 257 entries.
     */
    private int[] lut;

    public Shader(int type) {
        setType(this, type);
    }

    /**
     * Resets transform, refId and bitmap; only the gradient types get a stop list and a table.
     */
    private static void setType(Shader self, int type) {
        self.type = type;
        self.transform = new Matrix2D();
        self.refId = null;
        self.bitmap = null;

        if (self.type == 1 || self.type == 2) {
            self.stops = new ObjectList(4);
            self.lut = new int[257];
        }
    }

    /**
     * Stops are deep-copied, while bitmap and refId are shared. inverseTransform is not
     * copied, so setTransform must run on the target before sampling.
     */
    public static void copyFrom(Shader target, Shader source) {
        target.type = source.type;
        target.transform.copyFrom(source.transform);

        switch (target.type) {
            case 5:
                target.refId = source.refId;
                break;
            case 3:
            case 4:
                target.bitmap = source.bitmap;
                break;
            case 1:
            case 2:
                target.x1 = source.x1;
                target.y1 = source.y1;
                target.x2 = source.x2;
                target.y2 = source.y2;
                target.r = source.r;
                target.tileMode = source.tileMode;
                target.objectBoundingBox = source.objectBoundingBox;
                int count = source.stops.size;
                target.stops = new ObjectList(count);

                for (int i = 0; i < count; i++) {
                    IntPoint stop = (IntPoint) source.stops.items[i];
                    IntPoint clone = new IntPoint();
                    clone.color = stop.color;
                    clone.position = stop.position;
                    target.stops.add(clone);
                }

                // The target may have been created as another type, in which case it has no table
                // yet.
                if (target.lut == null) {
                    target.lut = new int[257];
                }

                target.updateLut();
                break;
            default:
                break;
        }
    }

    /**
     * The position is on the 0 to 256 scale. Stops must be added in increasing position, and
     * updateLut must run afterwards. Shaders of other types ignore this call.
     */
    public final void addStop(int color, int position) {
        if (this.type != 1 && this.type != 2) {
            return;
        }

        IntPoint stop;
        (stop = new IntPoint()).color = color;
        stop.position = position;
        this.stops.add(stop);
    }

    public final void updateLut() {
        computeLut(this);
    }

    /**
     * Fills every entry from 0 to 256 by blending each channel between the stops on either side by
     * distance. For a black stop at 0 and a white stop at 256, both opaque, entry 128 gets red
     * (255 * 128) / 256 = 127.
     */
    private static void computeLut(Shader self) {
        if (self.type != 1 && self.type != 2) {
            return;
        }

        // With fewer than two stops, the table is left as it was.
        if (self.stops.size < 2) {
            return;
        }

        IntPoint stop;
        int lastPos;
        int lastColor;
        int pos;
        lastPos = 0;
        int nextPos = (stop = (IntPoint) self.stops.items[0]).position;
        int nextColor;
        lastColor = nextColor = stop.color;
        int stopIndex = 1;
        pos = 0;

        do {
            // Moves to the next stop once pos passes it; the loop advances at most one stop per
            // position.
            if (pos > nextPos) {
                lastPos = nextPos;
                lastColor = nextColor;
                if (stopIndex < self.stops.size) {
                    IntPoint nextStop;
                    nextPos = (nextStop = (IntPoint) self.stops.items[stopIndex]).position;
                    nextColor = nextStop.color;
                    stopIndex++;
                } else {
                    // Past the last stop, nextColor keeps the last color, so the rest of the table
                    // stays flat.
                    nextPos = 256;
                }
            }

            int distanceToNext = nextPos - pos;
            int distanceToCur = pos - lastPos;
            int total;
            // A total of 0 happens only when pos sits exactly on both ends, as at pos 0 with a
            // first stop at 0.
            if ((total = distanceToNext + distanceToCur) > 0) {
                int lastAlpha = ((lastColor >> 24) & 255);
                int nextAlpha = ((nextColor >> 24) & 255);
                int lastRed = ((lastColor >> 16) & 255);
                int nextRed = ((nextColor >> 16) & 255);
                int lastGreen = ((lastColor >> 8) & 255);
                int nextGreen = ((nextColor >> 8) & 255);
                int lastBlue = ((lastColor & 255));
                int nextBlue = ((nextColor & 255));
                int blendAlpha = (nextAlpha * distanceToCur + lastAlpha * distanceToNext) / total;
                int blendRed = (nextRed * distanceToCur + lastRed * distanceToNext) / total;
                int blendGreen = (nextGreen * distanceToCur + lastGreen * distanceToNext) / total;
                int blendBlue = (nextBlue * distanceToCur + lastBlue * distanceToNext) / total;

                self.lut[pos] = (blendAlpha << 24) | (blendRed << 16) | (blendGreen << 8) | blendBlue;
            } else {
                self.lut[pos] = lastColor;
            }
        } while (++pos <= 256);

    }

    /**
     * Maps t onto the 0 to 256 table range. Mode 2 wraps (300 becomes 44), mode 1 mirrors about
     * 256 (300 becomes 212) and mode 0 clamps. fromEnd above 256 marks a point beyond the start
     * side and is handled first. The final clamps keep the index valid in every mode.
     */
    private static final int applyTileMode(Shader self, int t, int fromEnd) {
        if (ShapeRenderer.absFixed(t) > 512 && self.tileMode != 0) {
            t &= 255;
        }

        if (fromEnd > 256) {
            if (self.tileMode == 2) {
                if ((t += 256) < 0) {
                    t += 256;
                }
            } else if (self.tileMode == 1) {
                t = -t;
            } else {
                t = 0;
            }
        }

        if (t > 256) {
            if (self.tileMode == 2) {
                t -= 256;
            } else if (self.tileMode == 1) {
                t = 512 - t;
            } else {
                t = 256;
            }
        }

        if (t < 0) {
            t = 0;
        }

        if (t > 256) {
            t = 256;
        }

        return t;
    }

    static int sampleShader(Shader self, int x, int y) {
        int fromStartY;
        int fromStartX;
        int toEndX;
        int d;
        int dot;
        int t;
        int v;

        switch (self.type) {
            // Projects the point onto the gradient axis from the origin (t) and from the target
            // (v); v tells applyTileMode when the point lies beyond the origin side.
            case 1:
                fromStartX = x - self.originX;
                fromStartY = y - self.originY;
                toEndX = self.targetX - x;
                d = self.targetY - y;
                dot = ShapeRenderer.multiplyFixed(fromStartX, self.deltaX) + ShapeRenderer.multiplyFixed(fromStartY, self.deltaY);
                t = ShapeRenderer.divideFixed(dot, self.gradientLength);
                dot = ShapeRenderer.multiplyFixed(toEndX, self.deltaX) + ShapeRenderer.multiplyFixed(d, self.deltaY);
                v = ShapeRenderer.divideFixed(dot, self.gradientLength);
                v = applyTileMode(self, ShapeRenderer.divideFixed(t, self.gradientLength) >> 8, ShapeRenderer.divideFixed(v, self.gradientLength) >> 8);
                return self.lut[v];
            case 2:
                // Radial: the distance from the origin divided by the radius gives the table
                // position.
                d = ShapeRenderer.fixedDistance(x - self.originX, y - self.originY);
                v = applyTileMode(self, ShapeRenderer.divideFixed(d, self.radius) >> 8, 0);
                return self.lut[v];
            case 3:
                // Bitmap types drop the low 8 bits to get pixel coordinates; 3 clamps at the far
                // edge and 4 wraps.
                return sampleBitmap(self, x >> 8, y >> 8, true);
            case 4:
                return sampleBitmap(self, x >> 8, y >> 8, false);
            default:
                break;
        }

        return 0;
    }

    /**
     * Must run before sampleShader, because inverseTransform is null until then. When objectBoundingBox
     * is non-zero, gradient points are scaled by 256 and mapped onto rect through a box matrix.
     * The deltas are computed after the points are chosen.
     */
    static void setTransform(Shader self, Matrix2D m, IntRect rect) {
        // The inverse starts from m, picks up the bounding-box mapping if needed, and then
        // combines with the shader's own transform before it is inverted.
        self.inverseTransform = new Matrix2D(m);

        if (self.type == 1 || self.type == 2) {
            if (self.objectBoundingBox == 0) {
                self.originX = self.x1;
                self.originY = self.y1;
                self.targetX = self.x2;
                self.targetY = self.y2;
                self.radius = self.r;
            } else {
                Matrix2D bbox;
                (bbox = new Matrix2D()).scaleX = rect.maxX - rect.minX;
                bbox.scaleY = rect.maxY - rect.minY;
                bbox.transX = rect.minX;
                bbox.transY = rect.minY;
                self.originX = self.x1 * 256;
                self.originY = self.y1 * 256;
                self.targetX = self.x2 * 256;
                self.targetY = self.y2 * 256;
                self.radius = self.r * 256;
                self.inverseTransform.preMultiply(bbox);
            }

            self.deltaX = self.targetX - self.originX;
            self.deltaY = self.targetY - self.originY;
            self.gradientLength = ShapeRenderer.fixedDistance(self.deltaX, self.deltaY);
        }

        // The combined matrix is inverted, so sampling takes device points back into gradient or
        // bitmap space.
        self.inverseTransform.multiply(self.transform);
        self.inverseTransform = self.inverseTransform.invert();
    }

    /**
     * Negative coordinates clamp to 0. Past the far edge, clamp keeps the last row or column,
     * and otherwise the coordinate wraps with %. Without pixels a fixed color is returned.
     */
    private static int sampleBitmap(Shader self, int x, int y, boolean clamp) {
        if (self.bitmap != null && self.bitmap.pixels != null) {
            int height = self.bitmap.height;
            int width = self.bitmap.width;
            int[] pixels = self.bitmap.pixels;
            if (x < 0) {
                x = 0;
            }

            if (y < 0) {
                y = 0;
            }

            if (y >= height) {
                if (clamp) {
                    y = height - 1;
                } else {
                    y %= height;
                }
            }

            if (x >= width) {
                if (clamp) {
                    x = width - 1;
                } else {
                    x %= width;
                }
            }

            // Row-major lookup; after the adjustments above, x and y lie within the bitmap.
            return pixels[y * width + x];
        }

        return -8684686;
    }
}
