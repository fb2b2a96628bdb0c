/*
 * Converts a Path into edges for filling and for stroking. flattenPath transforms each point by
 * the matrix and splits quadratic and cubic curves by midpoint subdivision into integer polylines
 * in pathPolys. emitEdges turns those polylines into non-horizontal edges on the edges list.
 * buildStroke takes the same polylines, optionally cuts them into dashes, and builds one closed
 * polygon per segment, with join wedges, square extensions or a placed circle for round caps and
 * joins, in outlinePolys; those polygons become edges on strokeEdges. Every Edge comes from a
 * growable pool that trimEdgePool rewinds, and init must run first because it creates the buffers
 * and the pool.
 */
package com.dalnevex.tiny2d;

/**
 * Flattens paths into integer polylines and turns them into edges: edges for the path itself,
 * strokeEdges for stroke outlines with caps, joins and dashes. Edge objects come from a pool held
 * by this instance.
 */
final class PathStroker {

    /**
     * Head of the fill edge list built by emitEdges; addEdge prepends, so edges sit in reverse
     * order of creation.
     */
    Edge edges;
    /**
     * Head of the stroke edge list built by buildStroke, also prepended one edge at a time.
     */
    Edge strokeEdges;

    /**
     * Miter limit in 16.16; buildStroke raises any value up to 1.0 to exactly 1.0.
     */
    int miterLimit;
    /**
     * joinStyle 1 mitres, 2 rounds, and any other value bevels; capStyle 2 adds a circle, 3
     * extends the ends by the offset, and any other value ends flush at the endpoint.
     */
    int joinStyle, capStyle;
    /**
     * Derived by buildStroke from miterLimit and compared with the dot product of adjacent unit
     * directions.
     */
    int miterDotLimit;
    /**
     * Alternating drawn and gap lengths in 16.16, starting with a drawn piece; hasDash decides
     * whether dashing applies.
     */
    int[] dashPattern;
    /**
     * Distance in 16.16 into the pattern at which each subpath starts.
     */
    int dashPhase;

    /**
     * Shared scratch polyline: flattenPath, buildRoundCap, addDash and strokeSubpath all reset or
     * replace it, so its contents never survive from one of them to the next.
     */
    IntPairList workPath;
    /**
     * Scratch polyline holding one dash piece while addDash traces it.
     */
    IntPairList workOutline;

    /**
     * Flattened circle around the origin, built by buildRoundCap for round caps and joins.
     */
    IntPairList circle;
    /**
     * Output of reverseOffset, overwritten on every call.
     */
    IntPairList placedCircle;

    /**
     * Flattened, transformed subpaths filled by flattenPath; input to emitEdges and to
     * buildStroke.
     */
    PolyBuffer pathPolys;
    /**
     * Closed polygons built by strokeSubpath, whose consecutive points become stroke edges.
     */
    PolyBuffer outlinePolys;
    /**
     * Dash pieces built by addDash.
     */
    PolyBuffer dashPolys;
    /**
     * Points at pathPolys or dashPolys during buildStroke and is not released separately.
     */
    PolyBuffer strokePolys;
    /**
     * Half stroke width in 16.16, per axis: x scales the y direction and y scales the x direction
     * when offsets are computed.
     */
    Point strokeOffset;

    /**
     * Pool of reusable Edge objects; entries below edgePoolCount are in use, the rest are ready.
     */
    Edge[] edgePool;
    int edgePoolSize;
    int edgePoolCount;

    static {
        int[] values = {21593, 0, 20037};
    }

    /**
     * Creates the scratch lists with room for 128 points, the three owned polygon buffers and 512
     * pooled edges; strokePolys stays null until buildStroke sets it.
     */
    public static void init(PathStroker stroker) {
        stroker.workPath = new IntPairList();
        IntPairList.allocate(stroker.workPath, 128);
        stroker.workOutline = new IntPairList();
        IntPairList.allocate(stroker.workOutline, 128);
        stroker.pathPolys = new PolyBuffer();
        PolyBuffer.initBuffers(stroker.pathPolys);
        stroker.outlinePolys = new PolyBuffer();
        PolyBuffer.initBuffers(stroker.outlinePolys);
        stroker.dashPolys = new PolyBuffer();
        PolyBuffer.initBuffers(stroker.dashPolys);
        stroker.strokePolys = null;
        stroker.strokeOffset = new Point();
        initEdgePool(stroker);
    }

    /**
     * Releases the owned buffers and the pool; strokePolys is only nulled because it aliases
     * pathPolys or dashPolys, which are released here already.
     */
    public static void release(PathStroker stroker) {
        IntPairList.release(stroker.workPath);
        stroker.workPath = null;
        IntPairList.release(stroker.workOutline);
        stroker.workOutline = null;
        PolyBuffer.releaseBuffers(stroker.pathPolys);
        stroker.pathPolys = null;
        PolyBuffer.releaseBuffers(stroker.outlinePolys);
        stroker.outlinePolys = null;
        PolyBuffer.releaseBuffers(stroker.dashPolys);
        stroker.dashPolys = null;
        stroker.strokePolys = null;
        stroker.strokeOffset = null;
        releaseEdgePool(stroker);
    }

    /**
     * Walks the command bytes of path, where each point has its own entry and a curve command uses
     * the previous entry as its start point. Curve points are shifted left by 8 so subdivision
     * works with 8 fractional bits, and the flattened points come back in whole units.
     */
    public static void flattenPath(PathStroker stroker, Path path, Matrix2D ctm) {
        IntPairList sub = null;

        Point p = new Point(0, 0);
        Point p1 = new Point(0, 0);
        Point p2 = new Point(0, 0);
        Point p3 = new Point(0, 0);
        Point pLast = new Point(0, 0);

        PolyBuffer.resetBuffers(stroker.pathPolys);

        int i = 0;
        int nCmds = path.count;
        byte[] cmds = path.commands;

        while (i < nCmds) {
            switch (cmds[i]) {
            case 1: 
            {
                // Flushes the previous subpath before the reset below, since that subpath still
                // lives in workPath and would otherwise be lost.
                if (isDrawable(sub)) {
                    PolyBuffer.append(stroker.pathPolys, sub.xs, sub.ys, sub.count);
                }

                IntPairList.reset(stroker.workPath);
                sub = stroker.workPath;

                p.x = path.xs[i];
                p.y = path.ys[i];
                ctm.transformPointTo(p, p1);
                IntPairList.append(sub, p1.x, p1.y);
                i++;
            }
            break;

            case 2: 
            {
                // A line with no preceding move starts a subpath at its own end point.
                if (sub == null) {
                    IntPairList.reset(stroker.workPath);
                    sub = stroker.workPath;
                }

                p.x = path.xs[i];
                p.y = path.ys[i];
                ctm.transformPointTo(p, p1);
                IntPairList.append(sub, p1.x, p1.y);
                i++;
            }
            break;

            case 3: 
            {
                if (sub == null) {
                    IntPairList.reset(stroker.workPath);
                    sub = stroker.workPath;
                }

                p.x = path.xs[i - 1];
                p.y = path.ys[i - 1];
                ctm.transformPointTo(p, p1);

                p.x = path.xs[i];
                p.y = path.ys[i];
                ctm.transformPointTo(p, p2);

                p.x = path.xs[i + 1];
                p.y = path.ys[i + 1];
                ctm.transformPointTo(p, p3);

                int ptsBefore = sub.count;
                // Subdivision can drop pieces whose rounded y does not change, so a flat curve may
                // add nothing; the endpoints are appended then so the subpath still reaches the
                // curve end.
                flattenQuad(sub, p1.x << 8, p1.y << 8, p2.x << 8, p2.y << 8, p3.x << 8, p3.y << 8);
                if (ptsBefore == sub.count) {
                    IntPairList.append(sub, p1.x, p1.y);
                    IntPairList.append(sub, p3.x, p3.y);
                }

                // A quadratic occupies this entry (control point) and the next (end point).
                i += 2;
            }
            break;

            case 4: 
            {
                if (sub == null) {
                    IntPairList.reset(stroker.workPath);
                    sub = stroker.workPath;
                }

                p.x = path.xs[i - 1];
                p.y = path.ys[i - 1];
                ctm.transformPointTo(p, p1);

                p.x = path.xs[i];
                p.y = path.ys[i];
                ctm.transformPointTo(p, p2);

                p.x = path.xs[i + 1];
                p.y = path.ys[i + 1];
                ctm.transformPointTo(p, p3);

                p.x = path.xs[i + 2];
                p.y = path.ys[i + 2];
                ctm.transformPointTo(p, pLast);

                int ptsBefore = sub.count;
                flattenCubic(sub, p1.x << 8, p1.y << 8,
                             p2.x << 8, p2.y << 8,
                             p3.x << 8, p3.y << 8,
                             pLast.x << 8, pLast.y << 8);
                if (ptsBefore == sub.count) {
                    IntPairList.append(sub, p1.x, p1.y);
                    IntPairList.append(sub, pLast.x, pLast.y);
                }

                // A cubic occupies three entries: two control points and the end point.
                i += 3;
            }
            break;

            case 5: 
            {
                if (sub != null) {
                    // The loop is closed before the drawable test, so a closed subpath needs at
                    // least three points.
                    IntPairList.closeLoop(sub);
                }

                if (isDrawable(sub)) {
                    PolyBuffer.append(stroker.pathPolys, sub.xs, sub.ys, sub.count);
                }

                // With sub null, the next line or curve command starts a fresh subpath.
                sub = null;
                i++;
            }
            break;

            default:
                // Unknown command bytes are skipped one entry at a time.
                i++;
                break;
            }
        } 
        // Flushes a trailing subpath that was never closed.
        if (isDrawable(sub)) {
            PolyBuffer.append(stroker.pathPolys, sub.xs, sub.ys, sub.count);
        }
    }

    /**
     * Produces fill edges from pathPolys, so flattenPath must run first. Each subpath gets one
     * edge per consecutive pair plus a closing edge from the last point back to the first, unless
     * endsWithDuplicate reports that the subpath already ends where it began.
     */
    public static void emitEdges(PathStroker stroker) {
        PolyBuffer s = stroker.pathPolys;

        for (int i = 0; i < s.subpathCount; i++) {
            int start = s.starts[i];
            int end = start + s.lengths[i];

            for (int j = start; j < end - 1; j++) {
                addEdge(stroker, s.xs[j], s.ys[j], s.xs[j + 1], s.ys[j + 1], false);
            }

            if (!PolyBuffer.endsWithDuplicate(s, i)) {
                addEdge(stroker, s.xs[end - 1], s.ys[end - 1],
                        s.xs[start], s.ys[start],
                        false);
            }
        }
    }

    public static void buildStroke(PathStroker stroker) {
        // With both offsets below 1.0 in 16.16, no outline is built and strokeEdges is left
        // untouched.
        if (stroker.strokeOffset.x < 0x10000 && stroker.strokeOffset.y < 0x10000) {
            return;
        }

        stroker.strokePolys = stroker.pathPolys;

        // threshold on the dot product of adjacent directions for miter joins
        if (stroker.miterLimit <= 0x10000) {
            // Miter limits up to 1.0 are raised to 1.0 in the field itself. A limit of 1.0 admits a
            // miter only when the dot product reaches 1.0.
            stroker.miterLimit = 0x00010000;
            stroker.miterDotLimit = 0x00010000;
        } else {
            // Example: miterLimit 2.0 gives 2 / 4 − 1 = −0.5, so a miter is kept while the
            // directions are at most 120 degrees apart.
            stroker.miterDotLimit = ShapeRenderer.divideFixed(0x00020000,
                                                   ShapeRenderer.multiplyFixed(stroker.miterLimit, stroker.miterLimit)) -
                         0x00010000;
        }

        // reverseOffset depends on circle and placedCircle, so both are built whenever any round
        // cap or join can occur.
        if (stroker.capStyle == 2 ||
                stroker.joinStyle == 2) {
            buildRoundCap(stroker);
        }

        // Dashing splits each subpath into pieces in dashPolys, and those pieces replace
        // pathPolys as the input to stroking.
        if (hasDash(stroker)) {
            // Pieces from an earlier call are cleared before addDash appends new ones.
            PolyBuffer.resetBuffers(stroker.dashPolys);

            int subcount = stroker.strokePolys.subpathCount;
            PolyBuffer.resetBuffers(stroker.outlinePolys);

            for (int i = 0; i < subcount; i++) {
                addDash(stroker, i);
            }

            stroker.strokePolys = stroker.dashPolys;
        }

        // Read after the possible switch to dashPolys, so it counts dash pieces when dashing is
        // active.
        int subcount = stroker.strokePolys.subpathCount;
        PolyBuffer s = stroker.outlinePolys;

        PolyBuffer.resetBuffers(s);

        for (int i = 0; i < subcount; i++) {
            strokeSubpath(stroker, i);
        }

        // No closing edge is added: each segment polygon from strokeSubpath ends on its own first
        // point.
        for (int i = 0; i < s.subpathCount; i++) {
            int start = s.starts[i];
            int end = start + s.lengths[i];

            for (int j = start; j < end - 1; j++) {
                addEdge(stroker, s.xs[j], s.ys[j], s.xs[j + 1], s.ys[j + 1], true);
            }
        }
    }

    /**
     * Dashing is off when there is no pattern, any entry is negative, or all entries sum to zero;
     * for example {0, 0} returns false.
     */
    private static boolean hasDash(PathStroker stroker) {
        int sum = 0;

        if (stroker.dashPattern == null) {
            return false;
        }

        for (int i = 0; i < stroker.dashPattern.length; i++) {
            if (stroker.dashPattern[i] < 0) {
                return false;
            }

            sum += stroker.dashPattern[i];
        }

        return (sum > 0) ? true : false;
    }

    private static boolean isDrawable(IntPairList sub) {
        // A subpath is drawable only if it exists, has at least two points and, when isClosed
        // reports it closed, has at least three.
        if ((sub == null)                       ||
                (sub.count < 2)                     ||
                (IntPairList.isClosed(sub) && (sub.count < 3))) {
            return false;
        }

        return true;
    }

    private static void addDash(PathStroker stroker, int pathIndex) {
        // Copies the subpath into fresh arrays one longer than the subpath, replacing workPath's
        // own arrays.
        int span = stroker.strokePolys.lengths[pathIndex];
        IntPairList workPath = stroker.workPath;
        int dashIndex = 0;
        int dashCount = stroker.dashPattern.length;
        boolean draw = true;

        workPath.xs = new int[span + 1];
        workPath.ys = new int[span + 1];
        System.arraycopy(stroker.strokePolys.xs, stroker.strokePolys.starts[pathIndex],
                         workPath.xs, 0, span);
        System.arraycopy(stroker.strokePolys.ys, stroker.strokePolys.starts[pathIndex],
                         workPath.ys, 0, span);
        workPath.count = span;

        int phaseCount = 0;

        // skip the dash segments consumed by the dash phase
        while ((phaseCount != stroker.dashPhase) &&
                (phaseCount + stroker.dashPattern[dashIndex] <= stroker.dashPhase)) {
            phaseCount += stroker.dashPattern[dashIndex];
            dashIndex++;

            if (dashIndex == dashCount) {
                dashIndex = 0;
            }

            draw = !draw;
        }

        // Example: pattern {4.0, 2.0} and phase 5.0: the first entry is consumed (phaseCount 4.0,
        // draw false), the second is not since 4.0 + 2.0 > 5.0, so the trace starts inside the gap
        // with 4.0 + 2.0 − 5.0 = 1.0 left.
        int remaining = phaseCount + stroker.dashPattern[dashIndex] - stroker.dashPhase;

        // A subpath of one point or none cannot be measured and is kept whole if the phase lands
        // on a drawn entry.
        if (workPath.count > 1) {
            int ptIndex = 0;
            int curY, curX;

            curX = workPath.xs[ptIndex];
            curY = workPath.ys[ptIndex];

            ptIndex++;

            // Each pass traces one piece starting at the current position, drawn or gap, until the
            // pattern entry is used up or the points run out.
            while (ptIndex < workPath.count) {
                IntPairList.reset(stroker.workOutline);
                IntPairList.append(stroker.workOutline, curX, curY);

                while (remaining > 0 && ptIndex < workPath.count) {
                    int nextx = workPath.xs[ptIndex];
                    int nexty = workPath.ys[ptIndex];
                    int vx = nextx - curX;
                    int vy = nexty - curY;
                    // Segment length in 16.16, in the same units as remaining.
                    int flen = ShapeRenderer.fixedDistance(vx << 16, vy << 16);
                    int t;

                    // A zero-length segment would divide by zero below; 2 is a tiny 16.16 length
                    // that lets the walk pass over repeated points.
                    if (flen == 0) {
                        flen = 2;
                    }

                    // The whole segment fits: the piece reaches the next point and the entry
                    // shrinks by the segment length.
                    if (flen <= remaining) {
                        curX = nextx;
                        curY = nexty;

                        IntPairList.append(stroker.workOutline, curX, curY);

                        remaining -= flen;
                        ptIndex++;
                    } else {
                        // The entry ends inside the segment: t is the fraction of the segment
                        // covered, e.g. 1.0 left of a 4.0 segment gives t 0.25 and a point a
                        // quarter of the way along.
                        t = ShapeRenderer.divideFixed(remaining, flen);

                        curX += ShapeRenderer.roundFixed(ShapeRenderer.multiplyFixed(vx << 16, t));
                        curY += ShapeRenderer.roundFixed(ShapeRenderer.multiplyFixed(vy << 16, t));

                        IntPairList.append(stroker.workOutline, curX, curY);

                        remaining = 0;
                    }
                }

                // a single-point dash gets a short segment along the path direction
                if (stroker.capStyle != 2 && stroker.workOutline.count == 1) {
                    int edx, edy;

                    // The step heads toward the next unreached point, or back toward the previous
                    // distinct point when the walk ended at the last one.
                    if (ptIndex < workPath.count) {
                        edx = workPath.xs[ptIndex];
                        edy = workPath.ys[ptIndex];
                    } else {
                        edx = workPath.xs[ptIndex - 1];
                        edy = workPath.ys[ptIndex - 1];

                        if ((curX == edx) && (curY == edy) && (ptIndex > 1)) {
                            edx = workPath.xs[ptIndex - 2];
                            edy = workPath.ys[ptIndex - 2];
                        }
                    }

                    int dx = edx - curX;
                    int dy = edy - curY;
                    int len = 0;

                    if ((dx != 0) || (dy != 0)) {
                        len = ShapeRenderer.maxInt(ShapeRenderer.absFixed(dx),
                                                   ShapeRenderer.absFixed(dy));

                        // The larger component scales to ±1.0 and the other into −1..1, so after
                        // roundFixed the added point is at most one unit away on each axis.
                        dx = ShapeRenderer.divideFixed(dx, len);
                        dy = ShapeRenderer.divideFixed(dy, len);

                        edx = curX + ShapeRenderer.roundFixed(dx);
                        edy = curY + ShapeRenderer.roundFixed(dy);

                        IntPairList.append(stroker.workOutline, edx, edy);
                    }
                }

                // Gap pieces are still traced so the position advances; only drawn pieces reach
                // dashPolys.
                if (draw) {
                    PolyBuffer.append(stroker.dashPolys, stroker.workOutline.xs, stroker.workOutline.ys, stroker.workOutline.count);
                }

                // The pattern wraps cyclically, and each entry flips between drawn and gap.
                if (++dashIndex == dashCount) {
                    dashIndex = 0;
                }

                remaining = stroker.dashPattern[dashIndex];
                draw = !draw;
            }
        } else if (draw) {
            PolyBuffer.append(stroker.dashPolys, workPath.xs, workPath.ys, workPath.count);
        }
    }

    /**
     * Builds the stroke polygons for one subpath of strokePolys into outlinePolys: one closed
     * quadrilateral per segment, or seven points when a bevel or mitre wedge is folded in, plus
     * circles for round caps and joins.
     */
    private static void strokeSubpath(PathStroker stroker, int pathIndex) {
        int end, closed = 0, style = 0;

        int[] ox = new int[7];
        int[] oy = new int[7];
        int[] jx = new int[2];
        int[] jy = new int[2];
        int inn, lastx, lasty;
        int outn;

        int subpathlen = stroker.strokePolys.lengths[pathIndex];
        stroker.workPath.xs = new int[subpathlen + 1];
        stroker.workPath.ys = new int[subpathlen + 1];

        int[] xs = stroker.workPath.xs;
        int[] ys = stroker.workPath.ys;

        System.arraycopy(stroker.strokePolys.xs, stroker.strokePolys.starts[pathIndex],
                         xs, 0, subpathlen);
        System.arraycopy(stroker.strokePolys.ys, stroker.strokePolys.starts[pathIndex],
                         ys, 0, subpathlen);

        inn = 0;

        // drop consecutive duplicate points
        for (int i = 1; i < subpathlen; i++) {
            if ((xs[inn] != xs[i]) || (ys[inn] != ys[i])) {
                // inn always advances for a distinct point; the copy is skipped only while nothing
                // has been dropped yet. Example: A A B B C becomes A B C with inn 2.
                if (i != ++inn) {
                    xs[inn] = xs[i];
                    ys[inn] = ys[i];
                }
            }
        }

        // A subpath that ends on its first point is closed. The second point is copied past the
        // end so the last segment can compute the join at the start point: for A B C A the
        // segments are A-B, B-C, C-A, and the final join uses B.
        if ((inn > 0) && (xs[inn] == xs[0]) && (ys[inn] == ys[0])) {
            closed = 1;

            xs[inn + 1] = xs[1];
            ys[inn + 1] = ys[1];
        }

        // end counts the kept points.
        end = inn + 1;

        if (end == 0) {
            return;
        }

        // A single point draws only a round cap, as a circle around that point.
        if (end == 1) {
            if (stroker.capStyle == 2) {
                reverseOffset(stroker, xs[0], ys[0]);
                PolyBuffer.append(stroker.outlinePolys, stroker.placedCircle.xs, stroker.placedCircle.ys, stroker.placedCircle.count);
            }

            return;
        }

        int curx = xs[0];
        int cury = ys[0];
        int nxtx = xs[1];
        int nxty = ys[1];

        int ddx = nxtx - curx;
        int ddy = nxty - cury;
        int sdx = ddx << 16;
        int sdy = ddy << 16;
        int dlen = ShapeRenderer.fixedDistance(sdx, sdy);
        int dirx, diry;
        int normx, normy;

        // Guards the division below against a zero length.
        if (dlen == 0) {
            dlen = 2;
        }

        // Unit direction in 16.16.
        dirx = ShapeRenderer.divideFixed(sdx, dlen);
        diry = ShapeRenderer.divideFixed(sdy, dlen);

        // Perpendicular offset in whole units. Example: offset 2.0 and direction (1, 0) give normx
        // 0 and normy 2.
        normx = ShapeRenderer.roundFixed(ShapeRenderer.multiplyFixed(stroker.strokeOffset.x, diry));
        normy = ShapeRenderer.roundFixed(ShapeRenderer.multiplyFixed(stroker.strokeOffset.y, dirx));

        // Caps apply only to open subpaths; a closed one gets a join at its start instead.
        if (closed == 0) {
            switch (stroker.capStyle) {
            case 2:
                reverseOffset(stroker, curx, cury);
                PolyBuffer.append(stroker.outlinePolys, stroker.placedCircle.xs, stroker.placedCircle.ys, stroker.placedCircle.count);

                break;

            case 3:
                // A square cap moves the start back along the direction by the offset.
                curx -= ShapeRenderer.roundFixed(ShapeRenderer.multiplyFixed(stroker.strokeOffset.x, dirx));
                cury -= ShapeRenderer.roundFixed(ShapeRenderer.multiplyFixed(stroker.strokeOffset.y, diry));

                break;

            default:
                break;
            }
        }

        for (int i = 1; i < end; i++) {
            // The last segment of an open subpath takes the end cap; the square cap moves the end
            // forward.
            if ((i == end - 1) && (closed == 0)) {
                switch (stroker.capStyle) {
                case 2:
                    reverseOffset(stroker, nxtx, nxty);

                    PolyBuffer.append(stroker.outlinePolys, stroker.placedCircle.xs,
                                      stroker.placedCircle.ys, stroker.placedCircle.count);

                    break;

                case 3:
                    nxtx += ShapeRenderer.roundFixed(ShapeRenderer.multiplyFixed(stroker.strokeOffset.x, dirx));
                    nxty += ShapeRenderer.roundFixed(ShapeRenderer.multiplyFixed(stroker.strokeOffset.y, diry));

                    break;

                default:
                    break;
                }
            }

            // Corners run start, end, end, start on alternate sides and repeat the first. Example:
            // (0, 0) to (10, 0) with offset 2.0 gives (0, 2), (10, 2), (10, −2), (0, −2), (0, 2).
            ox[0] = ox[4] = curx    - normx;
            oy[0] = oy[4] = cury    + normy;
            ox[1] = nxtx - normx;
            oy[1] = nxty + normy;
            ox[2] = nxtx + normx;
            oy[2] = nxty - normy;
            ox[3] = curx    + normx;
            oy[3] = cury    - normy;
            outn = 5;

            // A join is needed at every interior point, and at the wrapped point of a closed
            // subpath.
            if ((i < end - 1) || (closed != 0)) {
                lastx = xs[i + 1];
                lasty = ys[i + 1];
                int ndx = lastx - nxtx;
                int ndy = lasty - nxty;
                int nsdx = ndx << 16;
                int nsdy = ndy << 16;
                int nlen = ShapeRenderer.fixedDistance(nsdx, nsdy);
                int nextdirx, nextdiry;
                int nextnormx, nextnormy;

                if (nlen == 0) {
                    nlen = 2;
                }

                nextdirx = ShapeRenderer.divideFixed(nsdx, nlen);
                nextdiry = ShapeRenderer.divideFixed(nsdy, nlen);

                nextnormx = ShapeRenderer.roundFixed(ShapeRenderer.multiplyFixed(stroker.strokeOffset.x, nextdiry));
                nextnormy = ShapeRenderer.roundFixed(ShapeRenderer.multiplyFixed(stroker.strokeOffset.y, nextdirx));

                // a round join leaves the segment quad unchanged
                join:
                if ((nextdirx != dirx) || (nextdiry != diry)) {
                    // The sign of the cross product of the two directions picks the side that gets
                    // the wedge: negative gives style 1 (the side of ox[1]), otherwise style 2
                    // (the side of ox[2]).
                    style = (ShapeRenderer.multiplyFixed(nextdiry, dirx) -
                             ShapeRenderer.multiplyFixed(nextdirx, diry) < 0x0000)   ?
                            1 : 2;

                    switch (stroker.joinStyle) {
                    case 1:
                        // The join is mitred only while the dot product of the unit directions is
                        // at least miterDotLimit.
                        if ((ShapeRenderer.multiplyFixed(nextdirx, dirx) +
                                ShapeRenderer.multiplyFixed(nextdiry, diry)) >= stroker.miterDotLimit) {
                            // Sum of the two unit directions; the larger component is the divisor,
                            // and zero components become 2 to avoid a division by zero.
                            int vx = nextdirx + dirx;
                            int vy = nextdiry + diry;
                            int den;

                            if (vx == 0) {
                                vx = 2;
                            }

                            if (vy == 0) {
                                vy = 2;
                            }

                            if (style == 1) {
                                jx[0] = nxtx - nextnormx;
                                jy[0] = nxty + nextnormy;
                                jx[1] = nxtx;
                                jy[1] = nxty;

                                if (ShapeRenderer.absFixed(vx) >= ShapeRenderer.absFixed(vy)) {
                                    den = ShapeRenderer.divideFixed((jx[0] - ox[1]) << 16, vx);
                                } else {
                                    den = ShapeRenderer.divideFixed((jy[0] - oy[1]) << 16, vy);
                                }

                                // The corner on this side is pushed forward along the current
                                // direction by den, toward the line of the next segment's offset
                                // edge.
                                ox[1] += ShapeRenderer.roundFixed(ShapeRenderer.multiplyFixed(den, dirx));
                                oy[1] += ShapeRenderer.roundFixed(ShapeRenderer.multiplyFixed(den, diry));
                            } else {
                                jx[0] = nxtx;
                                jy[0] = nxty;
                                jx[1] = nxtx + nextnormx;
                                jy[1] = nxty - nextnormy;

                                if (ShapeRenderer.absFixed(vx) >= ShapeRenderer.absFixed(vy)) {
                                    // Example: direction (1, 0) to (0, 1) at (10, 0) with offset
                                    // 2.0 gives style 2, j1 (12, 0), v (1.0, 1.0) and den 2.0, so
                                    // ox[2] moves from (10, −2) to the mitre point (12, −2).
                                    den = ShapeRenderer.divideFixed((jx[1] - ox[2]) << 16, vx);
                                } else {
                                    den = ShapeRenderer.divideFixed((jy[1] - oy[2]) << 16, vy);
                                }

                                ox[2] += ShapeRenderer.roundFixed(ShapeRenderer.multiplyFixed(den, dirx));
                                oy[2] += ShapeRenderer.roundFixed(ShapeRenderer.multiplyFixed(den, diry));
                            }

                            break;
                        }

                    // No break above: when the dot product is below miterDotLimit, case 1 falls
                    // through here and the corner is bevelled instead of mitred.
                    default:
                        // Bevel: the wedge goes from this segment's end corner through the next
                        // segment's start corner and the centre point.
                        if (style == 1) {
                            jx[0] = nxtx - nextnormx;
                            jy[0] = nxty + nextnormy;
                            jx[1] = nxtx;
                            jy[1] = nxty;
                        } else {
                            jx[0] = nxtx;
                            jy[0] = nxty;
                            jx[1] = nxtx + nextnormx;
                            jy[1] = nxty - nextnormy;
                        }

                        break;

                    case 2:
                        // A round join adds a circle at the corner and leaves the quadrilateral
                        // unchanged; break join skips the reordering below but not the advance.
                        reverseOffset(stroker, nxtx, nxty);
                        PolyBuffer.append(stroker.outlinePolys, stroker.placedCircle.xs,
                                          stroker.placedCircle.ys, stroker.placedCircle.count);

                        break join;
                    }

                    // Inserts the two wedge points after ox[1], giving ox[0], ox[1], j0, j1, old
                    // ox[2], old ox[3], ox[0], still closed on its first point.
                    ox[6] = ox[4];
                    oy[6] = oy[4];
                    ox[5] = ox[3];
                    oy[5] = oy[3];
                    ox[4] = ox[2];
                    oy[4] = oy[2];
                    ox[2] = jx[0];
                    oy[2] = jy[0];
                    ox[3] = jx[1];
                    oy[3] = jy[1];
                    outn = 7;
                }

                // Moves the window one point on, reusing the direction and offset just computed
                // for the next segment.
                curx = nxtx;
                cury = nxty;
                nxtx = lastx;
                nxty = lasty;
                dirx = nextdirx;
                diry = nextdiry;
                normx = nextnormx;
                normy = nextnormy;
            }

            PolyBuffer.append(stroker.outlinePolys, ox, oy, outn);
        } 
    }

    /**
     * Flattens an ellipse centred at the origin, without any transform, into workPath and keeps
     * the result as circle. It runs before dashing and stroking, which reuse workPath.
     */
    private static void buildRoundCap(PathStroker stroker) {
        IntPairList sub = null;
        int r;
        Point p = new Point(0, 0);

        // Radius is the larger offset rounded to whole units: offset 2.5 (0x28000) plus 0x8000
        // gives 0x30000, radius 3.
        r = ShapeRenderer.maxInt(stroker.strokeOffset.x + 0x00008000 >> 16, stroker.strokeOffset.y + 0x00008000 >> 16);

        Path ellipse = ShapeRenderer.createEllipse(0 - r, 0 - r, 2 * r, 2 * r);
        int i = 0, nCmds = ellipse.size();
        byte[] cmds = ellipse.commands;

        while (i < nCmds) {
            switch (cmds[i]) {
            case 1: 
            {
                IntPairList.reset(stroker.workPath);
                sub = stroker.workPath;

                p.x = ellipse.xs[i];
                p.y = ellipse.ys[i];
                IntPairList.append(sub, p.x, p.y);
                i++;
            }
            break;

            case 2: 
            {
                p.x = ellipse.xs[i];
                p.y = ellipse.ys[i];
                IntPairList.append(sub, p.x, p.y);
                i++;
            }
            break;

            case 4: 
            {
                // Control points are shifted left by 8 like path curves, so the circle uses the
                // same fixed-point flattening.
                flattenCubic(sub,
                             ellipse.xs[i - 1] << 8, ellipse.ys[i - 1] << 8,
                             ellipse.xs[i] << 8, ellipse.ys[i] << 8,
                             ellipse.xs[i + 1] << 8, ellipse.ys[i + 1] << 8,
                             ellipse.xs[i + 2] << 8, ellipse.ys[i + 2] << 8);
                i += 3;
            }
            break;

            case 5: 
            {
                IntPairList.closeLoop(sub);
                i++;
            }
            break;

            default:
                i++;
                break;
            }
        }

        IntPairList.closeLoop(sub);

        stroker.circle = new IntPairList();
        IntPairList.copyFrom(stroker.circle, stroker.workPath);

        stroker.placedCircle  = new IntPairList();
        // placedCircle gets room for exactly as many points as circle, which reverseOffset fills
        // every time.
        IntPairList.allocate(stroker.placedCircle, stroker.workPath.count);
    }

    /**
     * Writes circle, translated by (x, y) and in reverse vertex order, into the single shared
     * placedCircle, which the next call overwrites.
     */
    private static IntPairList reverseOffset(PathStroker stroker, int x, int y) {
        // Only called when capStyle or joinStyle is 2, so buildRoundCap has already built both
        // circle lists.
        stroker.placedCircle.count = stroker.circle.count;

        int i, j;

        j = stroker.placedCircle.count - 1;

        for (i = 0; i < stroker.placedCircle.count; i++) {
            stroker.placedCircle.xs[i] = stroker.circle.xs[j] + x;
            stroker.placedCircle.ys[i] = stroker.circle.ys[j] + y;
            j--;
        }

        return stroker.placedCircle;
    }

    /**
     * Picks a subdivision depth from how far the control point pulls the curve, with coordinates
     * in 8-bit fixed point.
     */
    private static final void flattenQuad(IntPairList subPath,
                                   int x0, int y0, int cx, int cy, int x2, int y2) {
        int adx = (x0 + x2 - cx) << 1;
        int ady = (y0 + y2 - cy) << 1;
        int dlen;

        if (adx < 0) {
            adx = -adx;
        }

        if (ady < 0) {
            ady = -ady;
        }

        // The larger axis deviation, quartered and shifted to whole units, sets the depth.
        dlen = (adx < ady) ? ady : adx;
        dlen = dlen / 4;

        // Each extra level needs four times the deviation. Example: 20 units gives level 2, then 5
        // gives level 3, then 1 gives level 4, then 0 stops.
        int level = 1;
        dlen >>= 8;

        while (dlen > 0) {
            level++;
            dlen >>= 2;
        }

        subdivideQuad(subPath, x0, y0, cx, cy, x2, y2, level);
    }

    private static final void flattenCubic(IntPairList subPath,
                                    int x0, int y0, int cx0, int cy0, int cx1, int cy1,
                                    int x3, int y3) {
        // Deviation measured at the first control point, then at the second below; the largest of
        // the four axis values is kept.
        int adx = (x0 + cx1 - cx0) << 1;
        int ady = (y0 + cy1 - cy0) << 1;
        int dlen;

        if (adx < 0) {
            adx = -adx;
        }

        if (ady < 0) {
            ady = -ady;
        }

        dlen = (adx < ady) ? ady : adx;

        adx = (x3 + cx0 - cx1) << 1;
        ady = (y3 + cy0 - cy1) << 1;

        if (adx < 0) {
            adx = -adx;
        }

        if (ady < 0) {
            ady = -ady;
        }

        if (dlen < adx) {
            dlen = adx;
        }

        if (dlen < ady) {
            dlen = ady;
        }

        // Three quarters of the largest deviation, in whole units, drives the same level loop as
        // flattenQuad.
        dlen = 3 * dlen / 4;
        dlen >>= 8;

        int level = 1;

        while (dlen > 0) {
            level++;
            dlen >>= 2;
        }

        subdivideCubic(subPath, x0, y0, cx0, cy0, cx1, cy1, x3, y3, level);
    }

    /**
     * Splits the curve at its midpoint until level reaches 1 or the piece is short enough,
     * appending each accepted piece as its two endpoints, so consecutive duplicate points are
     * normal in the output. x is shifted down to whole units and y rounded.
     */
    private static final void subdivideQuad(IntPairList subPath, int x0, int y0,
                                     int cx, int cy, int x2, int y2, int level) {
        int py0 = (y0 + 0x0080) / 0x0100;
        int py2 = (y2 + 0x0080) / 0x0100;
        int pdy = py2 - py0;

        // At the last level the piece becomes one line regardless of size.
        if (level == 1) {
            IntPairList.append(subPath, x0 >> 8, py0);
            IntPairList.append(subPath, x2 >> 8, py2);

            return;
        }

        boolean sub = false;

        // A piece spanning at most 8 rows is accepted, unless it is wider than 8 units (2048 in
        // 8-bit fixed point), in which case it is split once more in the narrower mode below.
        if (ShapeRenderer.absFixed(pdy) <= 8) {
            if (ShapeRenderer.absFixed(x0 - x2) > 2048) {
                sub = true;
            } else {
                // A piece whose rounded y does not change is dropped entirely.
                if (pdy != 0) {
                    IntPairList.append(subPath, x0 >> 8, py0);
                    IntPairList.append(subPath, x2 >> 8, py2);
                }

                return;
            }
        }

        // Midpoint split: cx0 and cx1 are the midpoints of the two control legs and cx2 the point
        // on the curve at t 0.5.
        int cx1 = (cx + x2) / 2;
        int cy1 = (cy + y2) / 2;
        int cx0 = (x0 + cx) / 2;
        int cy0 = (y0 + cy) / 2;
        int cx2 = (cx1 + cx0) / 2;
        int cy2 = (cy1 + cy0) / 2;

        // Narrow mode recurses into a half only when its y changes, and falls back to one line for
        // the whole piece when neither half does.
        if (sub) {
            int pyMid = (cy2 + 0x0080) / 0x0100;
            int dy = pyMid - py0;
            int dyb;

            if (dy != 0) {
                subdivideQuad(subPath, x0, y0, cx0, cy0, cx2, cy2, level - 1);
            }

            dyb = y2 - cy2;

            if (dyb != 0) {
                subdivideQuad(subPath, cx2, cy2, cx1, cy1, x2, y2, level - 1);
            }

            if ((dy == 0) && (dyb == 0)) {
                IntPairList.append(subPath, x0 >> 8, py0);
                IntPairList.append(subPath, x2 >> 8, py2);
            }

            return;
        }

        // Otherwise both halves are refined one level deeper.
        subdivideQuad(subPath, x0, y0, cx0, cy0, cx2, cy2, level - 1);
        subdivideQuad(subPath, cx2, cy2, cx1, cy1, x2, y2, level - 1);
    }

    /**
     * Same scheme as subdivideQuad for a cubic, with the same acceptance rules for short and wide
     * pieces.
     */
    private static final void subdivideCubic(IntPairList subPath, int x0, int y0,
                                      int cx0, int cy0, int cx1, int cy1, int x3, int y3, int level) {
        int py0 = (y0 + 0x0080) / 0x0100;
        int py3 = (y3 + 0x0080) / 0x0100;
        int pdy = py3 - py0;
        boolean sub = false;

        if (level == 1) {
            IntPairList.append(subPath, x0 >> 8, py0);
            IntPairList.append(subPath, x3 >> 8, py3);

            return;
        }

        if (ShapeRenderer.absFixed(pdy) <= 8) {
            if (ShapeRenderer.absFixed(x0 - x3) > 2048) {
                sub = true;
            } else {
                if (pdy != 0) {
                    IntPairList.append(subPath, x0 >> 8, py0);
                    IntPairList.append(subPath, x3 >> 8, py3);
                }

                return;
            }
        }

        // Midpoint split: dax, cxb and cxc halve the three legs, cxa and cxd halve those, and cx3
        // is the curve point at t 0.5.
        int cxb = (cx0 + cx1) / 2;
        int cyb = (cy0 + cy1) / 2;
        int cxc = (cx1 + x3) / 2;
        int cyc = (cy1 + y3) / 2;
        int dax = (x0 + cx0) / 2;
        int day = (y0 + cy0) / 2;
        int cxa = (dax + cxb) / 2;
        int cya = (day + cyb) / 2;
        int cxd = (cxb + cxc) / 2;
        int cyd = (cyb + cyc) / 2;
        int cx3 = (cxa + cxd) / 2;
        int cy3 = (cya + cyd) / 2;

        // Narrow mode recurses into a half only when its y changes, else emits the whole piece as
        // one line.
        if (sub) {
            int pyMid = (cy3 + 0x0080) / 0x0100;
            int dy = pyMid - py0;
            int dyb;

            if (dy != 0) {
                subdivideCubic(subPath, x0, y0, dax, day, cxa, cya, cx3, cy3, level - 1);
            }

            dyb = y3 - cy3;

            if (dyb != 0) {
                subdivideCubic(subPath, cx3, cy3, cxd, cyd, cxc, cyc, x3, y3, level - 1);
            }

            if ((dy == 0) && (dyb == 0)) {
                IntPairList.append(subPath, x0 >> 8, py0);
                IntPairList.append(subPath, x3 >> 8, py3);
            }

            return;
        }

        subdivideCubic(subPath, x0, y0, dax, day, cxa, cya, cx3, cy3, level - 1);
        subdivideCubic(subPath, cx3, cy3, cxd, cyd, cxc, cyc, x3, y3, level - 1);
    }

    /**
     * Adds one edge from the pool to the fill or the stroke list.
     */
    private static void addEdge(PathStroker stroker, int x0, int y0, int x1, int y1, boolean stroke) {
        Edge e;

        // Horizontal segments give no edge.
        if (y0 == y1) {
            return;
        }

        e = obtainEdge(stroker);

        // Edges are stored top to bottom; direction is 1 when the segment ran toward larger y and
        // −1 when it was flipped.
        if (y0 <= y1) {
            e.x0 = x0;
            e.y0 = y0;
            e.x1 = x1;
            e.y1 = y1;
            e.direction = 1;
        } else {
            e.x0 = x1;
            e.y0 = y1;
            e.x1 = x0;
            e.y1 = y0;
            e.direction = -1;
        }

        // stroke sends the edge to strokeEdges, the list buildStroke fills, instead of edges.
        if (stroke) {
            e.next = stroker.strokeEdges;
            stroker.strokeEdges = e;
            return;
        }

        // Without stroke the edge goes to edges, the list emitEdges fills.
        e.next = stroker.edges;
        stroker.edges = e;
    }

    private static void initEdgePool(PathStroker stroker) {
        // The pool starts with 512 ready edges.
        stroker.edgePoolSize = 512;
        stroker.edgePool = new Edge[stroker.edgePoolSize];

        for (int i = 0; i < stroker.edgePoolSize; i++) {
            stroker.edgePool[i] = new Edge();
        }

        stroker.edgePoolCount = 0;
    }

    private static void releaseEdgePool(PathStroker stroker) {
        stroker.edgePool = null;
        stroker.edgePoolSize = 0;
        stroker.edgePoolCount = 0;
    }

    private static Edge obtainEdge(PathStroker stroker) {
        // A full pool grows by 128 slots, keeping the edges already handed out and filling only
        // the new slots.
        if (stroker.edgePoolCount == stroker.edgePoolSize) {
            stroker.edgePoolSize += 128;

            Edge[] oldPool = stroker.edgePool;
            stroker.edgePool = new Edge[stroker.edgePoolSize];
            System.arraycopy(oldPool, 0, stroker.edgePool, 0, stroker.edgePoolCount);

            for (int i = stroker.edgePoolCount; i < stroker.edgePoolSize; i++) {
                stroker.edgePool[i] = new Edge();
            }
        }

        // Returns the next pooled edge; its fields still hold whatever an earlier use left until
        // addEdge overwrites them.
        return stroker.edgePool[stroker.edgePoolCount++];
    }

    /**
     * Rewinds the pool so the same Edge objects are handed out again, which overwrites edges still
     * linked from earlier lists.
     */
    static void trimEdgePool(PathStroker stroker) {
        // Shrinks only when the pool exceeds 640 slots: 768 is cut back to 512, while 640 stays.
        if (stroker.edgePoolSize - 512 > 128) {
            stroker.edgePoolSize = 512;

            Edge[] trimmed = new Edge[stroker.edgePoolSize];
            System.arraycopy(stroker.edgePool, 0, trimmed, 0, stroker.edgePoolSize);
            stroker.edgePool = trimmed;
        }

        stroker.edgePoolCount = 0;
    }
}
