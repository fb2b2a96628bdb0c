package com.dalnevex.svg;

public final class SvgStyle extends ElementNode
{
	public com.dalnevex.tiny2d.Paint state;
	public com.dalnevex.tiny2d.Matrix2D gradientTransform;
	public int spreadMethod;
	public int gradientUnits;
	public com.dalnevex.tiny2d.CharString href;

	SvgStyle()
	{
		super();
		this.state = new com.dalnevex.tiny2d.Paint(new com.dalnevex.tiny2d.Shader(1));
		this.gradientTransform = new com.dalnevex.tiny2d.Matrix2D();
	}

	public final void initDefaults()
	{
		com.dalnevex.tiny2d.Shader atr = this.state.shader;
		this.spreadMethod = 41;
		this.gradientUnits = 38;
		// Defaults depend on kind: the 19 case sets y2, y1, x1 and x2, and the other case sets r,
		// y1 and x1.
		if(kind == 19)
		{
			atr.y2 = 0;
			atr.y1 = 0;
			atr.x1 = 0;
			atr.x2 = 256;
		}
		else
		{
			atr.r = 128;
			atr.y1 = 128;
			atr.x1 = 128;
		}
	}

	/** Copy constructor to deep clone the graph. */
	private SvgStyle(SvgStyle s)
	{
		super(s);
		state = com.dalnevex.tiny2d.Paint.copy(s.state);
		gradientTransform = new com.dalnevex.tiny2d.Matrix2D(s.gradientTransform);
		spreadMethod = s.spreadMethod;
		gradientUnits = s.gradientUnits;
		if(s.href != null) href = new com.dalnevex.tiny2d.CharString(s.href.chars);
	}

	/** Make the deep copy. */
	public final ElementNode copy() { return new SvgStyle(this); }

	/** Attributes. */
	public final int setAttribute(int aid, Object value) throws Exception
	{
		com.dalnevex.tiny2d.Shader atr = this.state.shader;
		this.dirty = false;
		switch(aid)
		{
			case 38:
				this.gradientTransform = (com.dalnevex.tiny2d.Matrix2D)value;
				return 0;

			case 65: atr.r = ((com.dalnevex.tiny2d.IntKey)value).value; return 0;
			case 19:
			// Each of these pairs of ids maps onto the same field, so the last write wins.
			case 124: atr.y1 = ((com.dalnevex.tiny2d.IntKey)value).value; return 0;
			case 18:
			case 111: atr.x1 = ((com.dalnevex.tiny2d.IntKey)value).value; return 0;
			case 125: atr.y2 = ((com.dalnevex.tiny2d.IntKey)value).value; return 0;
			case 112: atr.x2 = ((com.dalnevex.tiny2d.IntKey)value).value; return 0;
			case 75: this.spreadMethod = ((com.dalnevex.tiny2d.IntKey)value).value; return 0;
			case 39: this.gradientUnits = ((com.dalnevex.tiny2d.IntKey)value).value; return 0;
			case 115: this.href = (com.dalnevex.tiny2d.CharString)value; return 0;

			default: return super.setAttribute(aid, value);
		}
	}

	public final Object getAttribute(int aid)
	{
		int ival = 0;
		Object ref = null;
		com.dalnevex.tiny2d.Shader atr = this.state.shader;
		switch(aid)
		{
			case 38: ref = this.gradientTransform; break;
			case 65: ival = atr.r; break;
			case 19: case 124: ival = atr.y1; break;
			case 18: case 111: ival = atr.x1; break;
			case 125: ival = atr.y2; break;
			case 112: ival = atr.x2; break;
			case 75: ival = this.spreadMethod; break;
			case 39: ival = this.gradientUnits; break;
			case 115: ref = this.href; break;

			default: return super.getAttribute(aid);
		}
		// For 38 and 115 the stored reference is returned. If it is null, an integer wrapper
		// holding 0 is returned instead.
		return (ref != null) ? ref : new com.dalnevex.tiny2d.IntKey(ival);
	}

	public final void render(SvgViewer v)
	{

	}

	public final int buildPath()
	{
		int res = 0;
		com.dalnevex.tiny2d.Shader atr = this.state.shader;
		if(this.kind == 19)
			atr.type = 1;
		else
			atr.type = 2;
		switch(this.spreadMethod)
		{
			case 43: atr.tileMode = 1; break;
			case 45: atr.tileMode = 2; break;
			default: atr.tileMode = 0; break;
		}

		atr.objectBoundingBox = (this.gradientUnits == 38) ? 1 : 0;
		atr.transform = this.gradientTransform;
		int sz = children.size;
		// Reset the stop count so that stops are collected again from scratch on every build, in
		// child order.
		atr.stops.size = 0;
		for(int i = 0; i < sz; i++)
		{
			ElementNode n;
			// Only non-null children whose kind is 29 are taken as stops and cast to StopNode.
			if((n = (ElementNode)children.items[i]) != null && n.kind == 29)
			{
				StopNode s = (StopNode)n;
				// The top 8 bits hold the stop opacity and the low 24 bits the stop colour. For
				// example, 255 and 0x123456 give 0xFF123456.
				atr.addStop((s.resolveStopOpacity() << 24) + (s.resolveStopColor().argb & 0xffffff), s.offset);
			}
		}
		atr.updateLut();
		this.dirty = true;
		return res;
	}

	/**
	 * Collects the regions of all shapes in the document whose
	 * paint refers to {@code id}.
	 */

	public final com.dalnevex.tiny2d.IntRect getScreenBounds(SvgViewer v)
	{
		com.dalnevex.tiny2d.IntRect ib = new com.dalnevex.tiny2d.IntRect();
		collectRegions(document.root, this.id, v, ib);
		return ib;
	}

	/**
	 * The tree is searched recursively and each shape whose paint
	 * refers to the given id gets its region added.
	 */

	private static void collectRegions(ElementNode s, com.dalnevex.tiny2d.CharString cr, SvgViewer v, com.dalnevex.tiny2d.IntRect b)
	{
		com.dalnevex.tiny2d.Shader pr = s.fill.shader;
		com.dalnevex.tiny2d.Shader k = s.stroke.shader;

		// A match adds this shape's region and stops the descent. Children are searched only when
		// neither paint matches.
		if((pr != null && pr.type == 5 && pr.refId != null && pr.refId.equals(cr))
				|| (k != null && k.type == 5 && k.refId != null && k.refId.equals(cr)))
		{
			b.union(s.getScreenBounds(v));
		}
		else
		{
			for(int i = 0; i < s.children.size; i++)
			{
				ElementNode n;
				if((n = (ElementNode)s.children.items[i]) != null) collectRegions(n, cr, v, b);
			}
		}
	}

}
