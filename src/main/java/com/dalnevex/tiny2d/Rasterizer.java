/*
 * Scan-converts paths into an int ARGB pixel buffer. drawPath clips the state's bounds to the
 * buffer and has PathStroker flatten the path. It then runs up to two passes, fill and then
 * stroke, and each pass hands an edge list to rasterizeEdges. That routine buckets edges by start
 * row, keeps a sorted active list and closes spans by the even-odd or winding rule. In smooth mode
 * it counts coverage over four subrows in a pooled span list, which flushSpans turns into
 * per-pixel alpha, and every write goes through fillSpan for clipping, opacity and blending.
 * initialize, setState and setPixels must run before drawPath, which reads the state and the edge
 * buckets they set up.
 */
package com.dalnevex.tiny2d;

final class Rasterizer {

    /**
     * Supplies the clip, transform, paints and stroke settings; during a pass drawPath changes its
     * transform, opacity and fillRule and puts each back afterwards.
     */
    private RenderState state;
    private PathStroker engine;

    /**
     * Pixel-space drawing area: the clip box cut to the buffer. fillSpan clamps x to it, and
     * rasterizeEdges takes the first row offset from its minY.
     */
    private IntRect bounds;
    /**
     * Scan-space copy of bounds, four times larger in smooth mode, so its rows are then subrows
     * and its x values quarter pixels.
     */
    private IntRect clipBounds;

    /**
     * Number of bucket slots that rasterizeEdges clears and fills: one per scan row of clipBounds,
     * plus one.
     */
    private int bucketCount;
    /**
     * Heads of per-row edge chains, indexed by y0 minus clipBounds.minY; setPixels sizes it to 4 *
     * height + 1, which covers the largest smooth clip box.
     */
    private Edge[] edgeBuckets;

    private int currentY;

    /**
     * Edges crossing the current scan row, in increasing xInt order; the array grows by 256 and
     * resetEdgePool cuts it back to 512.
     */
    private Edge[] activeEdges;
    private int activeCapacity;

    private Matrix2D subpixelScale;
    /**
     * Holds the state transform from the start of drawPath, so the subpixel scale multiplied in
     * for smooth mode can be undone.
     */
    private Matrix2D savedTransform;
    /**
     * Paint that fillSpan uses for the current pass; setFill always sets it to fallbackFill.
     */
    private Paint brush;
    private Paint fallbackFill;
    /**
     * Running winding sum, or the even-odd flag, for rasterizeEdges; drawPath sets it to 0 before
     * each pass.
     */
    private int winding;
    private int stride;
    private int height;
    private int[] pixels;
    /**
     * Index of the first pixel in the output row being written; it advances by stride once per
     * pixel row.
     */
    private int rowOffset;
    /**
     * Separate from state.opacity; setFill reads this value when it builds the brush.
     */
    private int opacity = 255;

    /**
     * In smooth mode, the span list for the pixel row being built. spanCursor marks where the next
     * extendSpan search begins within the current subrow.
     */
    private IntEntry spanHead;
    private IntEntry spanCursor;
    /**
     * Reusable IntEntry objects; poolUsed counts the entries handed out since the last
     * resetSpanPool.
     */
    private IntEntry[] spanPool;
    private int poolCapacity;
    private int poolUsed;

    /**
     * Builds the stroker, the rectangles, the pools and the subpixel scale, and must run once
     * before drawPath. Both scale entries get the same value, and drawPath multiplies it into the
     * transform in smooth mode while it shifts the clip box left by 2.
     */
    public static final void initialize(Rasterizer self) {
        self.engine = new PathStroker();
        PathStroker.init(self.engine);
        self.fallbackFill = new Paint(0);
        self.activeCapacity = 512;
        self.activeEdges = new Edge[self.activeCapacity];
        self.bounds = new IntRect();
        self.clipBounds = new IntRect();
        self.subpixelScale = new Matrix2D();
        self.subpixelScale.scaleY = 262144;
        self.subpixelScale.scaleX = 262144;
        self.savedTransform = new Matrix2D();
        allocateSpanPool(self);
    }

    public static final void setOpacity(Rasterizer self, int value) {
        self.opacity = value;
    }

    public static final void setState(Rasterizer self, RenderState state) {
        self.state = state;
    }

    /**
     * The buffer is row-major with stride ints per row. The bucket array is rebuilt on every call
     * because its size depends on h.
     */
    public static final void setPixels(Rasterizer self, int stride, int h, int[] pixels) {
        self.stride = stride;
        self.height = h;
        self.pixels = pixels;
        self.edgeBuckets = new Edge[4 * self.height + 1];
    }

    /**
     * Writes state.clearColor unchanged as the pixel value, with no clipping. The caller must keep
     * x0..x1 within stride and y0..y1 within the buffer height. A width or height of zero or less
     * writes nothing.
     */
    public static final void fillRect(Rasterizer self, int x0, int x1, int y0, int y1) {
        int[] px;
        // No buffer has been set yet, so there is nothing to clear.
        if ((px = self.pixels) == null) return;

        int argb = self.state.clearColor;
        int w = x1 - x0;
        int h = y1 - y0;
        int offset = y0 * self.stride;

        while (h-- > 0) {
            int index = x0 + offset;
            int count = w;
            while (count-- > 0) {
                px[index++] = argb;
            }
            offset += self.stride;
        }
    }

    /**
     * Does nothing while state.opacity is 0; fillSpan scales every alpha by opacity / 255. Fill and
     * stroke are separate passes over the same stroked path.
     */
    public static final void drawPath(Rasterizer self, Path path) {
        RenderState s;
        if ((s = self.state).opacity != 0) {
            if (self.pixels == null) return;
            // Nothing is drawn when the shape's bounds miss the clip box.
            if (!s.bounds.overlaps(s.clipBox)) return;

            self.savedTransform.copyFrom(s.transform);
            self.bounds = s.clipBox.intersection(s.bounds);
            // Clamps to the buffer so fillSpan indices stay inside it; for example, minX -5 and
            // maxX 900 on a stride of 640 become 0 and 640.
            self.bounds.minX = ShapeRenderer.maxInt(self.bounds.minX, 0);
            self.bounds.maxX = ShapeRenderer.minInt(self.bounds.maxX, self.stride);
            self.bounds.minY = ShapeRenderer.maxInt(self.bounds.minY, 0);
            self.bounds.maxY = ShapeRenderer.minInt(self.bounds.maxY, self.height);

            // Smooth mode rasterizes on a grid four times finer each way: the clip box is shifted
            // left by 2 and the transform is scaled for this draw.
            if (s.smooth) {
                self.clipBounds.minX = self.bounds.minX << 2;
                self.clipBounds.maxX = self.bounds.maxX << 2;
                self.clipBounds.minY = self.bounds.minY << 2;
                self.clipBounds.maxY = self.bounds.maxY << 2;
                s.transform.multiply(self.subpixelScale);
            } else {
                self.clipBounds.minX = self.bounds.minX;
                self.clipBounds.maxX = self.bounds.maxX;
                self.clipBounds.minY = self.bounds.minY;
                self.clipBounds.maxY = self.bounds.maxY;
            }

            // One extra slot lets an edge that starts exactly at clipBounds.maxY still be
            // bucketed; smooth pixel rows 0 to 100 give 401 slots.
            self.bucketCount = self.clipBounds.maxY - self.clipBounds.minY + 1;
            // The edge pool is trimmed and the path flattened once, with the possibly scaled
            // transform, before either pass runs.
            PathStroker.trimEdgePool(self.engine);
            PathStroker.flattenPath(self.engine, path, s.transform);

            if (s.fillPaint != Paint.NONE && s.fillOpacity != 0) {
                setFill(self, s.fillPaint);
                self.winding = 0;
                int savedOpacity = s.opacity;
                // Temporarily folds the fill opacity into opacity. For example, opacity 200 and fill
                // opacity 128 give 100; the old value is restored right after rasterizing.
                s.opacity = s.opacity * s.fillOpacity / 255;
                // The fill edges are emitted and drawn while the combined opacity is in place, so
                // fillSpan sees it.
                PathStroker.emitEdges(self.engine);
                rasterizeEdges(self, self.engine.edges);
                s.opacity = savedOpacity;
                resetEdgePool(self);
                PathStroker.trimEdgePool(self.engine);
                // Clears the fill edge list after it has been drawn.
                self.engine.edges = null;
            }

            if (s.strokePaint != Paint.NONE && s.strokeOpacity != 0) {
                initPenExtent(self.engine.strokeOffset, s.strokeWidth, s.transform);
                self.engine.capStyle = s.lineCap;
                self.engine.joinStyle = s.lineJoin;
                // The miter limit is shifted left by 8 to match the other stroke lengths set here.
                self.engine.miterLimit = s.miterLimit << 8;
                self.engine.dashPattern = buildDashPattern(self);
                self.engine.dashPhase = computeDashPhase(self);
                // Any value other than 2 makes rasterizeEdges use the nonzero winding rule, which
                // the stroke outline needs. The requested fill rule is put back after the pass.
                int rule = s.fillRule;
                s.fillRule = 1;
                setFill(self, s.strokePaint);
                self.winding = 0;
                int savedOpacity = s.opacity;
                s.opacity = s.opacity * s.strokeOpacity / 255;
                PathStroker.buildStroke(self.engine);
                rasterizeEdges(self, self.engine.strokeEdges);
                s.opacity = savedOpacity;
                s.fillRule = rule;
                resetEdgePool(self);
                PathStroker.trimEdgePool(self.engine);
                self.engine.strokeEdges = null;
            }

            // Restores the transform saved at the start, which undoes the subpixel scale added in
            // smooth mode.
            s.transform.copyFrom(self.savedTransform);
        }
    }

    /**
     * Lists a path's points using a stroker of its own and an identity transform, so no Rasterizer
     * state is touched. Coordinates come out shifted left by 8.
     */
    public static void flattenPath(Path path, ObjectList out) {
        PathStroker s = new PathStroker();
        PathStroker.init(s);

        PathStroker.flattenPath(s, path, new Matrix2D());

        PolyBuffer pb;
        int n = (pb = s.pathPolys).pointCount;
        // When PolyBuffer.endsWithDuplicate is true, the last point is not listed.
        if (PolyBuffer.endsWithDuplicate(pb, 0)) {
            n--;
        }

        int step;
        // A two-point result keeps both points; otherwise every second point is taken, so n = 7
        // gives indices 0, 2, 4 and 6.
        if (n == 2) {
            step = 1;
        } else {
            step = 2;
        }

        for (int i = 0; i < n; i += step) {
            out.add(new Point(pb.xs[i] << 8, pb.ys[i] << 8));
        }

        PathStroker.release(s);
    }

    /**
     * Sets both coordinates to the transformed length of width << 7, for example width 2 gives 256.
     * When width is 0 the result is (0, 0) and the matrix is not consulted.
     */
    public static final void initPenExtent(Point out, int width, Matrix2D matrix) {
        out.x = 0;
        out.y = 0;

        int len;
        if ((len = width << 7) == 0) return;

        int t = matrix.computeWidth(len);
        out.x = t;
        out.y = t;
    }

    private static final int computeDashPhase(Rasterizer self) {
        RenderState s;
        int v;
        // Scales the dash offset by the transform in the same way as the dash lengths. A result of
        // 0 stays 0, positive results under 65536 are raised to 65536, and negative results pass
        // through.
        if ((v = (s = self.state).dashOffset << 8) == 0) {
            return v;
        }
        v = s.transform.computeWidth(v);
        return v > 0 && v < 65536 ? 65536 : v;
    }

    /**
     * Works on a copy, so the state's dash array is never rescaled. Zero entries skip computeWidth
     * and stay 0, and small positive lengths get the same 65536 minimum as computeDashPhase.
     */
    private static final int[] buildDashPattern(Rasterizer self) {
        RenderState s;

        if ((s = self.state).dashes == null) {
            return null;
        }

        int[] out = new int[s.dashes.length];
        System.arraycopy(s.dashes, 0, out, 0, s.dashes.length);

        for (int i = 0; i < out.length; i++) {
            int v;
            if ((v = out[i] << 8) != 0) {
                v = s.transform.computeWidth(v);
            }

            out[i] = v > 0 && v < 65536 ? 65536 : v;
        }

        return out;
    }

    /**
     * Only the first bucketCount buckets are cleared, so buckets left over from a taller earlier
     * draw are never read. Edges are chained through nextInBucket.
     */
    private static final void rasterizeEdges(Rasterizer self, Edge edges) {
        RenderState s = self.state;
        int slot = self.bucketCount;

        while (--slot >= 0) {
            if (self.edgeBuckets[slot] != null) {
                self.edgeBuckets[slot] = null;
            }
        }

        int activeCount = 0;
        Paint activeFill = null;
        int activeStart = 0;

        // Buckets each edge by its first row. Edges starting after maxY, or ending at or above
        // minY, are skipped, and an edge starting above the box goes to slot 0 so it joins on the
        // first row.
        for (; edges != null; edges = edges.next) {
            if (edges.y0 <= self.clipBounds.maxY) {
                if (edges.y1 <= self.clipBounds.minY) {
                    continue;
                }

                slot = edges.y0 - self.clipBounds.minY;
                if (slot < 0) {
                    slot = 0;
                }

                edges.nextInBucket = self.edgeBuckets[slot];
                self.edgeBuckets[slot] = edges;
            }
        }

        // bounds.minY is the pixel row that corresponds to clipBounds.minY in either mode.
        self.rowOffset = self.stride * self.bounds.minY;

        self.currentY = self.clipBounds.minY;
        while (self.currentY < self.clipBounds.maxY) {
            // Edges that start on this row are set up for currentY and placed by insertion sort on
            // xInt; the array grows by 256 when it is full.
            Edge currentEdge = self.edgeBuckets[self.currentY - self.clipBounds.minY];
            while (currentEdge != null) {
                Edge.setupForY(currentEdge, self.currentY);
                if (activeCount == self.activeCapacity) {
                    self.activeCapacity += 256;
                    Edge[] grown = new Edge[self.activeCapacity];
                    System.arraycopy(self.activeEdges, 0, grown, 0, activeCount);
                    self.activeEdges = grown;
                }

                slot = activeCount;

                while (true) {
                    if (slot == 0) {
                        break;
                    }

                    if (self.activeEdges[slot - 1].xInt < currentEdge.xInt) {
                        break;
                    }

                    self.activeEdges[slot] = self.activeEdges[slot - 1];
                    slot--;
                }

                self.activeEdges[slot] = currentEdge;
                activeCount++;
                currentEdge = currentEdge.nextInBucket;
            }

            // Stepping can make edges cross, so a bubble sort with an early exit restores xInt
            // order; it finishes in one sweep when the order did not change.
            slot = activeCount;

            boolean swapped;
            while (--slot >= 0) {
                swapped = false;

                for (int i = 0; i < slot; i++) {
                    if (self.activeEdges[i].xInt > self.activeEdges[i + 1].xInt) {
                        Edge tmp = self.activeEdges[i];
                        self.activeEdges[i] = self.activeEdges[i + 1];
                        self.activeEdges[i + 1] = tmp;
                        swapped = true;
                    }
                }

                if (!swapped) {
                    break;
                }
            }

            // Each pixel row begins with a single zero-coverage entry across the whole clip width.
            // The cursor returns to the head on every subrow because the edges are visited left to
            // right again.
            if (s.smooth) {
                if (self.spanHead == null) {
                    self.spanHead = obtainSpan(self);
                    self.spanHead.start = self.clipBounds.minX;
                    self.spanHead.end = self.clipBounds.maxX;
                }

                self.spanCursor = self.spanHead;
            }

            // Edges that still reach the next row are compacted to the front of the array in their
            // current order; the others are dropped.
            int liveCount = 0;

            for (int i = 0; i < activeCount; i++) {
                Edge ae = self.activeEdges[i];
                // fillRule 2 selects even-odd: each edge toggles inside and outside. Otherwise
                // winding sums edge directions and a span closes when it returns to 0.
                if (s.fillRule == 2) {
                    if (self.winding != 0) {
                        self.winding = 0;
                        // brush does not change during a pass, so whenever a span is open
                        // activeFill equals brush and this test passes.
                        if (self.brush == activeFill) {
                            if (s.smooth) {
                                extendSpan(self, activeStart, ae.xInt);
                            } else {
                                fillSpan(self, 255, activeStart, ae.xInt, self.currentY);
                            }

                            activeFill = null;
                            activeStart = ae.xInt;
                        }
                    } else {
                        self.winding = 1;
                        if (activeFill == null) {
                            activeFill = self.brush;
                            activeStart = ae.xInt;
                        }
                    }
                } else {

                    if (self.winding == 0) {
                        self.winding += ae.direction;
                        if (activeFill == null) {
                            activeFill = self.brush;
                            activeStart = ae.xInt;
                        }
                    } else {
                        self.winding += ae.direction;

                        if (self.winding == 0 && self.brush == activeFill) {
                            if (s.smooth) {
                                extendSpan(self, activeStart, ae.xInt);
                            } else {
                                fillSpan(self, 255, activeStart, ae.xInt, self.currentY);
                            }

                            activeFill = null;
                            activeStart = ae.xInt;
                        }
                    }
                }

                // An edge is kept only while its end row lies beyond the next row; for example, y1
                // = 10 on row 9 drops it.
                if (ae.y1 > self.currentY + 1) {
                    Edge.stepX(ae);
                    self.activeEdges[liveCount++] = ae;
                }
            }

            activeCount = liveCount;
            if (s.smooth) {
                // In smooth mode clipBounds.minY is a multiple of 4, so subrow 3 closes a pixel
                // row. Its coverage is flushed to row currentY >> 2 and the pool is reused.
                if ((self.currentY & 3) == 3) {
                    flushSpans(self, self.currentY >> 2);
                    resetSpanPool(self);
                    self.rowOffset += self.stride;
                }
            } else {
                self.rowOffset += self.stride;
            }

            self.currentY++;
        }
    }

    /**
     * Entries hold [start, end) in quarter pixels, and coverage is the number of subrows covered (0
     * to 4). A full pixel is 4 columns * 4 rows * 16711680 = 255 << 20, so accum >> 20 is an alpha
     * from 0 to 255. For example, 2 columns over 3 rows give 95.
     */
    private static final void flushSpans(Rasterizer self, int y) {
        int accum = 0;
        // runStart starts at 134217728 (67108864 << 1), so the first partial pixel opens a new
        // run; accum is 0 at that point, so nothing is written for the old run.
        int runStart = 67108864 << 1;
        IntEntry entry = self.spanHead;

        while (true) {
            if (entry.coverage > 0) {
                if (entry.coverage == 4) {
                    // Neighbouring fully covered entries are merged so the whole run is written by
                    // one fillSpan call.
                    while (entry.next != null && entry.next.coverage >= 4) {
                        entry.end = entry.next.end;
                        entry.next = entry.next.next;
                    }
                }

                int x0 = entry.start >> 2;
                int f0 = entry.start & 3;
                int x1 = entry.end >> 2;
                int f1 = entry.end & 3;
                int weight = entry.coverage * 16711680;

                // The span lies inside one pixel, so only its covered fraction is added to that
                // pixel's accumulator.
                if (x0 == x1) {
                    if (runStart != x0) {
                        if (accum > 0) {
                            fillSpan(self, accum >> 20 & 255, runStart, runStart + 1, y);
                            accum = 0;
                        }

                        runStart = x0;
                    }

                    accum += (f1 - f0) * weight;
                } else {
                    // For example, start 5, end 14 and coverage 4 give pixel 1 three columns
                    // (alpha 191), pixel 2 a solid fill, and pixel 3 two columns (alpha 127).
                    if (f0 > 0) {
                        if (runStart != x0) {
                            if (accum > 0) {
                                fillSpan(self, accum >> 20 & 255, runStart, runStart + 1, y);
                                accum = 0;
                            }

                            runStart = x0;
                        }

                        accum += (4 - f0) * weight;
                        x0++;
                    }

                    if (x0 < x1) {
                        if (entry.coverage == 4) {
                            fillSpan(self, 255, x0, x1, y);
                        } else {
                            // Whole pixels partly covered vertically: weight >> 18 is coverage *
                            // 255 / 4, for example coverage 2 gives 127.
                            fillSpan(self, weight >> 18 & 255, x0, x1, y);
                        }
                    }

                    if (f1 > 0) {
                        if (runStart != x1) {
                            if (accum > 0) {
                                fillSpan(self, accum >> 20 & 255, runStart, runStart + 1, y);
                                accum = 0;
                            }

                            runStart = x1;
                        }

                        accum += f1 * weight;
                    }
                }
            }

            if (entry.next == null) {
                self.spanHead = null;
                // At the end of the list the row's span list is released and the last pending
                // partial pixel is written.
                if (accum > 0) {
                    fillSpan(self, accum >> 20 & 255, runStart, runStart + 1, y);
                }

                return;
            }

            entry = entry.next;
        }
    }

    /**
     * Adds one subrow of coverage over [startX, endX) in quarter pixels, splitting entries at both
     * ends so coverage changes only inside the range. The cursor is left at the first entry not
     * yet passed, and later spans on the same subrow arrive in increasing x, so they search from
     * there. Nothing happens when the cursor is null or already starts at or past endX.
     */
    private static final void extendSpan(Rasterizer self, int startX, int endX) {
        IntEntry span;

        if ((span = self.spanCursor) != null && span.start < endX) {

            while (span.end < startX) {
                if ((span = span.next) == null) {
                    self.spanCursor = null;
                    return;
                }
            }

            if (span.start < startX) {
                span = splitSpan(self, span, startX);
            }

            while (span != null && span.start < endX) {
                if (span.end > endX) {
                    self.spanCursor = splitSpan(self, span, endX);
                    span.coverage++;
                    return;
                }

                span.coverage++;
                span = span.next;
            }

            self.spanCursor = span;
        }
    }

    /**
     * Cuts span at x: span keeps [start, x), and the returned entry takes [x, end) with the same
     * coverage.
     */
    private static final IntEntry splitSpan(Rasterizer self, IntEntry span, int x) {
        IntEntry newSpan;
        (newSpan = obtainSpan(self)).start = x;
        newSpan.end = span.end;
        newSpan.coverage = span.coverage;
        newSpan.next = span.next;
        span.end = x;
        span.next = newSpan;
        return newSpan;
    }

    /**
     * Clamps x to bounds, then scales alpha by state.opacity and by the color's own alpha. For
     * example, alpha 255 with state opacity 128 and color alpha 128 gives 128 and then 64.
     */
    private static final void fillSpan(Rasterizer self, int alpha, int x0, int x1, int y) {
        Point uv = new Point();
        if (x0 < self.bounds.minX) {
            x0 = self.bounds.minX;
        }

        if (x1 > self.bounds.maxX) {
            x1 = self.bounds.maxX;
        }

        if (self.state.opacity != 255) {
            alpha = alpha * self.state.opacity / 255;
        }

        int[] pixels = self.pixels;
        int remaining = x1 - x0;
        int offset = x0 + self.rowOffset;
        int argb;
        int colorAlpha;
        int src;
        int dst;
        if (self.brush.shader == null) {
            if ((colorAlpha = (argb = self.brush.argb) >>> 24 & 255) != 255) {
                alpha = alpha * colorAlpha / 255;
            }

            // At full alpha the color is stored directly, with no read of the destination.
            if (alpha == 255) {
                while (remaining-- > 0) {
                    pixels[offset++] = argb;
                }
                return;
            }

            if (alpha != 0) {
                int index = offset;

                while (remaining > 0) {
                    // A zero destination receives the color with alpha in its top byte. Any other
                    // pixel is blended per channel with rounding, and the sum sets alpha to 255;
                    // red 0 blended toward 255 at alpha 128 gives 128.
                    if ((dst = pixels[index]) == 0) {
                        pixels[index] = (alpha << 24) + (argb & 16777215);
                    } else {
                        int dstRed = dst >> 16 & 255;
                        int dstGreen = dst >> 8 & 255;
                        int dstBlue = dst & 255;
                        pixels[index] = -16777216 + (dstRed + (((argb >> 16 & 255) - dstRed) * alpha + 128 >> 8) << 16)
                                + (dstGreen + (((argb >> 8 & 255) - dstGreen) * alpha + 128 >> 8) << 8) + (dstBlue + (((argb & 255) - dstBlue) * alpha + 128 >> 8));
                    }

                    index++;
                    remaining--;
                }
            }

            return;
        }

        // Each pixel position, shifted left by 8, is mapped through the shader's inverse transform
        // before sampling, and the sample's alpha scales the span alpha.
        uv.y = 0;
        uv.x = 0;
        int column = 0;
        int baseAlpha = alpha;
        Matrix2D matrix = self.brush.shader.inverseTransform;

        for (; remaining > 0; offset++) {
            uv.x = x0 + column << 8;
            uv.y = y << 8;
            matrix.transformPoint(uv);
            alpha = (src = sampleFill(self.brush, uv.x, uv.y)) >>> 24 & 255;
            int product = baseAlpha;
            if (alpha != 255) {
                product = baseAlpha * alpha / 255;
            }

            if (product == 255) {
                pixels[offset] = src;
            } else if (product != 0) {
                if ((dst = pixels[offset]) == 0) {
                    pixels[offset] = (product << 24) + (src & 16777215);
                } else {
                    int dstRed = dst >> 16 & 255;
                    int dstGreen = dst >> 8 & 255;
                    int dstBlue = dst & 255;
                    pixels[offset] = -16777216 + (dstRed + (((src >> 16 & 255) - dstRed) * product + 128 >> 8) << 16)
                            + (dstGreen + (((src >> 8 & 255) - dstGreen) * product + 128 >> 8) << 8) + (dstBlue + (((src & 255) - dstBlue) * product + 128 >> 8));
                }
            }

            column++;
            remaining--;
        }

    }

    private static final void allocateSpanPool(Rasterizer self) {
        self.poolCapacity = 512;
        self.spanPool = new IntEntry[self.poolCapacity];
        for (int i = 0; i < self.poolCapacity; i++) {
            self.spanPool[i] = new IntEntry();
        }

        self.poolUsed = 0;
    }

    /**
     * When the pool is used up it grows by 128 fresh entries. A returned entry has coverage 0 and
     * no next, but its start and end are left for the caller to set.
     */
    private static final IntEntry obtainSpan(Rasterizer self) {
        if (self.poolUsed == self.poolCapacity) {
            self.poolCapacity += 128;
            IntEntry[] grown = new IntEntry[self.poolCapacity];
            System.arraycopy(self.spanPool, 0, grown, 0, self.poolUsed);
            self.spanPool = grown;
            for (int i = self.poolUsed; i < self.poolCapacity; i++) {
                self.spanPool[i] = new IntEntry();
            }
        }

        IntEntry span;
        (span = self.spanPool[self.poolUsed++]).coverage = 0;
        span.next = null;
        return span;
    }

    /**
     * Called only after flushSpans has released the row's list. A pool capacity above 640 is cut
     * back to its first 512 entries.
     */
    private static final void resetSpanPool(Rasterizer self) {
        if (self.poolCapacity - 512 > 128) {
            self.poolCapacity = 512;
            IntEntry[] trimmed = new IntEntry[self.poolCapacity];
            System.arraycopy(self.spanPool, 0, trimmed, 0, self.poolCapacity);
            self.spanPool = trimmed;
        }

        self.poolUsed = 0;
    }

    private static final void resetEdgePool(Rasterizer self) {
        // Shrinks the active array to 512 once it has grown past 768; rasterizeEdges has already
        // returned, so no active edge is lost.
        if (self.activeCapacity - 512 > 256) {
            self.activeCapacity = 512;
            self.activeEdges = new Edge[self.activeCapacity];
        }
    }

    /**
     * Copies the color and shader into the reused fallbackFill, so the state's Paint objects are
     * not written.
     */
    private static final void setFill(Rasterizer self, Paint source) {
        Paint fill;
        (fill = self.fallbackFill).argb = source.argb;
        fill.shader = source.shader;
        if (self.opacity != 0) {
            fill.argb = -8684686;
            fill.shader = null;
        } else if (fill.shader == null) {
            fill.argb = sampleFill(fill, 0, 0);
        }

        self.brush = fill;
    }

    private static int sampleFill(Paint self, int x, int y) {
        if (self.shader != null) {
            return Shader.sampleShader(self.shader, x, y);
        }

        return self.argb;
    }

    final static int[] LEFT_MASKS = new int[]{
            0x80, 0xC0, 0xE0, 0xF0, 0xF8, 0xFC, 0xFE, 0xFF
    };

    static final int[] RIGHT_MASKS = new int[]{
            0xFF, 0x7F, 0x3F, 0x1F, 0x0F, 0x07, 0x03, 0x01
    };

    static final int[] LOOKUP_TABLE = new int[]{
            0, 1, 12, 13, 255, 2, 3, 10, 11, 255, 4, 5, 8, 9, 255, 1, 6, 7, 255, 1, 4, 5, 8, 9, 255, 2, 10, 11,
            255, 2, 12, 13, 255, 3, 255, 3, 255, 255, 21593, 20037
    };
}
