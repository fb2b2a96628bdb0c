package com.dalnevex.svg;

public class SvgImage extends ElementNode
{
	public com.dalnevex.tiny2d.Path path;

	/** Avoid instantiating this class directly. */
	SvgImage() { super(); }
	/** Copy constructor to deep clone the graph. */
	public SvgImage(SvgImage im) { super(im); if(im.path != null) path = new com.dalnevex.tiny2d.Path(im.path); }
	/** Make the deep copy. */
	public ElementNode copy() { return new SvgImage(this); }
	/** Actual drawing code. */
	public final void render(SvgViewer v)
	{
		// Draws the path element (kind 23); nothing is drawn while it is hidden or not displayed.
		if(isDisplayed() && isVisible())
		{
			com.dalnevex.tiny2d.IntRect savedClip = new com.dalnevex.tiny2d.IntRect();
			// Rebuild only when an attribute write has cleared dirty. If buildPath() finds no path,
			// the null check below skips drawing.
			if(dirty == false) buildPath();
			if(path == null) return;
			com.dalnevex.tiny2d.ShapeRenderer engine = v.getEngine();
			com.dalnevex.tiny2d.RenderState state = engine.getState();
			com.dalnevex.tiny2d.Matrix2D xform = null;
			// Inside text (kind 32) the parent's transforms go to the state, and this element's
			// own transform is passed to renderPath separately.
			if(parent.kind == 32)
			{
				state.transform = parent.collectTransforms();
				xform = new com.dalnevex.tiny2d.Matrix2D(this.transform);
			}
			else
			{
				state.transform = collectTransforms();
			}
			// nonzero (36) maps to 1; evenodd and any other keyword map to 2.
			state.fillRule = (resolveFillRule() == 36) ? 1 : 2;
			state.fillPaint = resolveFill();
			state.fillOpacity = resolveFillOpacity();
			state.strokePaint = resolveStroke();
			state.strokeOpacity = resolveStrokeOpacity();

			int[] dashes = resolveStrokeDashArray();
			// The shared default array ParseUtil.DEFAULT_DASH_ARRAY is matched by identity and passed
			// on as null.
			state.dashes = (dashes != ParseUtil.DEFAULT_DASH_ARRAY) ? dashes : null;
			state.dashOffset = resolveStrokeDashOffset();
			state.strokeWidth = resolveStrokeWidth();

			int lineCap = resolveStrokeLineCap();
			// round (48) gives 2, square (53) gives 3, and butt or anything else gives 1.
			if(lineCap == 48)
			{
				state.lineCap = 2;
			}
			else if(lineCap == 53)
			{
				state.lineCap = 3;
			}
			else state.lineCap = 1;
			int lineJoin = resolveStrokeLineJoin();
			// round (48) gives 2, bevel (12) gives 3, and miter or anything else gives 1.
			if(lineJoin == 48)
				state.lineJoin = 2;
			else if(lineJoin == 12)
				state.lineJoin = 3;
			else state.lineJoin = 1;
			state.miterLimit = resolveStrokeMiterLimit();
			state.opacity = resolveOpacity();
			// Keep a copy of the current clip in savedClip before replacing it with the one derived
			// from v.documentBounds. The copy is put back after drawing.
			com.dalnevex.tiny2d.IntRect shapeClip = state.clipBox.intersection(v.documentBounds);
			savedClip.copyFrom(state.clipBox);
			state.clipBox.copyFrom(shapeClip);
			engine.renderPath(path, this.getBounds(), xform);
			// Restore the clip.
			state.clipBox.copyFrom(savedClip);
		}
	}

	public int buildPath()
	{
		// With no path, this returns 2 and leaves dirty false, so the next draw tries again.
		if(this.path == null) return 2;
		// bounds follow the current path, so a new d value takes effect at the next build.
		this.bounds = this.path.bounds();
		this.dirty = true;
		return 0;
	}

	public int setAttribute(int aid, Object value) throws Exception
	{
		this.dirty = false;
		switch(aid)
		{
			case 20: this.path = (com.dalnevex.tiny2d.Path)value; return 0;
			default: return super.setAttribute(aid, value);
		}
	}

	public Object getAttribute(int aid)
	{
		switch(aid)
		{
			case 20: return this.path;
			default: return super.getAttribute(aid);
		}
	}
}
