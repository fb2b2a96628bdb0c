package com.dalnevex.svg;

public class SvgImage extends ElementNode
{
	public com.dalnevex.tiny2d.Path image;

	/** Avoid instantiating this class directly. */
	SvgImage() { super(); }
	/** Copy constructor to deep clone the graph. */
	public SvgImage(SvgImage im) { super(im); if(im.image != null) image = new com.dalnevex.tiny2d.Path(im.image); }
	/** Make the deep copy. */
	public ElementNode copy() { return new SvgImage(this); }
	/** Actual drawing code. */
	public final void render(SvgViewer v)
	{
		if(isDisplayed() && isVisible())
		{
			com.dalnevex.tiny2d.IntRect clip = new com.dalnevex.tiny2d.IntRect();
			// Rebuild only when an attribute write has cleared dirty. If buildPath() finds no path,
			// the null check below skips drawing.
			if(dirty == false) buildPath();
			if(image == null) return;
			com.dalnevex.tiny2d.ShapeRenderer dg = v.getEngine();
			com.dalnevex.tiny2d.RenderState atr = dg.getState();
			com.dalnevex.tiny2d.Matrix2D xform = null;
			if(parent.kind == 32)
			{
				atr.transform = parent.collectTransforms();
				xform = new com.dalnevex.tiny2d.Matrix2D(this.transform);
			}
			else
			{
				atr.transform = collectTransforms();
			}
			atr.fillRule = (resolveFillRule() == 36) ? 1 : 2;
			atr.fillPaint = resolveFill();
			atr.fillOpacity = resolveFillOpacity();
			atr.strokePaint = resolveStroke();
			atr.strokeOpacity = resolveStrokeOpacity();

			int[] dasha = resolveStrokeDashArray();
			// The shared default array ParseUtil.DEFAULT_DASH_ARRAY is matched by identity and passed
			// on as null.
			atr.dashes = (dasha != ParseUtil.DEFAULT_DASH_ARRAY) ? dasha : null;
			atr.dashOffset = resolveStrokeDashOffset();
			atr.strokeWidth = resolveStrokeWidth();

			int op = resolveStrokeLineCap();
			if(op == 48)
			{
				atr.lineCap = 2;
			}
			else if(op == 53)
			{
				atr.lineCap = 3;
			}
			else atr.lineCap = 1;
			int stw = resolveStrokeLineJoin();
			if(stw == 48)
				atr.lineJoin = 2;
			else if(stw == 12)
				atr.lineJoin = 3;
			else atr.lineJoin = 1;
			atr.miterLimit = resolveStrokeMiterLimit();
			atr.opacity = resolveOpacity();
			// Keep a copy of the current clip in clip before replacing it with the one derived
			// from v.raw. The copy is put back after drawing.
			com.dalnevex.tiny2d.IntRect origClip = atr.clipBox.intersection(v.raw);
			clip.copyFrom(atr.clipBox);
			atr.clipBox.copyFrom(origClip);
			dg.renderPath(image, this.getImage(), xform);
			// Restore the clip.
			atr.clipBox.copyFrom(clip);
		}
	}

	public int buildPath()
	{
		// With no path, this returns 2 and leaves dirty false, so the next draw tries again.
		if(this.image == null) return 2;
		this.bounds = this.image.bounds();
		this.dirty = true;
		return 0;
	}

	public int setAttribute(int aid, Object value) throws Exception
	{
		this.dirty = false;
		switch(aid)
		{
			case 20: this.image = (com.dalnevex.tiny2d.Path)value; return 0;
			default: return super.setAttribute(aid, value);
		}
	}

	public Object getAttribute(int aid)
	{
		switch(aid)
		{
			case 20: return this.image;
			default: return super.getAttribute(aid);
		}
	}
}
