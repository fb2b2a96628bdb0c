package com.dalnevex.svg;

public final class SvgStyle extends ElementNode
{
	/**
	 * paint is never null: both constructors set it, and every method reads paint.shader.
	 */
	public com.dalnevex.tiny2d.Paint paint;
	public com.dalnevex.tiny2d.Matrix2D gradientTransform;
	public int spreadMethod;
	public int gradientUnits;
	public com.dalnevex.tiny2d.CharString href;

	SvgStyle()
	{
		super();
		this.paint = new com.dalnevex.tiny2d.Paint(new com.dalnevex.tiny2d.Shader(1));
		this.gradientTransform = new com.dalnevex.tiny2d.Matrix2D();
	}

	public final void initDefaults()
	{
		com.dalnevex.tiny2d.Shader shader = this.paint.shader;
		// pad (41) and objectBoundingBox (38) are the defaults for spreadMethod and gradientUnits.
		this.spreadMethod = 41;
		this.gradientUnits = 38;
		// Defaults depend on kind: the 19 case sets y2, y1, x1 and x2, and the other case sets r,
		// y1 and x1.
		if(kind == 19)
		{
			// Coordinates are 24.8 fractions of the box, where 256 is 1.0, so a linear gradient
			// runs from (0,0) to (1,0).
			shader.y2 = 0;
			shader.y1 = 0;
			shader.x1 = 0;
			shader.x2 = 256;
		}
		else
		{
			// A radial gradient is centred at (0.5,0.5) with radius 0.5; its centre is kept in x1
			// and y1.
			shader.r = 128;
			shader.y1 = 128;
			shader.x1 = 128;
		}
	}

	/** Copy constructor to deep clone the graph. */
	private SvgStyle(SvgStyle s)
	{
		super(s);
		paint = com.dalnevex.tiny2d.Paint.copy(s.paint);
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
		com.dalnevex.tiny2d.Shader shader = this.paint.shader;
		this.dirty = false;
		switch(aid)
		{
			case 38:
				this.gradientTransform = (com.dalnevex.tiny2d.Matrix2D)value;
				return 0;

			case 65: shader.r = ((com.dalnevex.tiny2d.IntKey)value).value; return 0;
			case 19:
			// Each of these pairs of ids maps onto the same field, so the last write wins.
			case 124: shader.y1 = ((com.dalnevex.tiny2d.IntKey)value).value; return 0;
			case 18:
			case 111: shader.x1 = ((com.dalnevex.tiny2d.IntKey)value).value; return 0;
			case 125: shader.y2 = ((com.dalnevex.tiny2d.IntKey)value).value; return 0;
			case 112: shader.x2 = ((com.dalnevex.tiny2d.IntKey)value).value; return 0;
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
		com.dalnevex.tiny2d.Shader shader = this.paint.shader;
		switch(aid)
		{
			case 38: ref = this.gradientTransform; break;
			case 65: ival = shader.r; break;
			case 19: case 124: ival = shader.y1; break;
			case 18: case 111: ival = shader.x1; break;
			case 125: ival = shader.y2; break;
			case 112: ival = shader.x2; break;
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
		com.dalnevex.tiny2d.Shader shader = this.paint.shader;
		// linearGradient (19) gives shader type 1, and radialGradient gives type 2.
		if(this.kind == 19)
			shader.type = 1;
		else
			shader.type = 2;
		switch(this.spreadMethod)
		{
			// reflect (43) tiles as 1, repeat (45) as 2, and pad or anything else as 0.
			case 43: shader.tileMode = 1; break;
			case 45: shader.tileMode = 2; break;
			default: shader.tileMode = 0; break;
		}

		shader.objectBoundingBox = (this.gradientUnits == 38) ? 1 : 0;
		// The shader keeps this same Matrix2D; setAttribute replaces the field, so the shader sees
		// a new one only after the next build.
		shader.transform = this.gradientTransform;
		int sz = children.size;
		// Reset the stop count so that stops are collected again from scratch on every build, in
		// child order.
		shader.stops.size = 0;
		for(int i = 0; i < sz; i++)
		{
			ElementNode n;
			// Only non-null children whose kind is 29 are taken as stops and cast to StopNode.
			if((n = (ElementNode)children.items[i]) != null && n.kind == 29)
			{
				StopNode s = (StopNode)n;
				// The top 8 bits hold the stop opacity and the low 24 bits the stop colour. For
				// example, 255 and 0x123456 give 0xFF123456.
				shader.addStop((s.resolveStopOpacity() << 24) + (s.resolveStopColor().argb & 0xffffff), s.offset);
			}
		}
		// updateLut runs once, after all stops are added.
		shader.updateLut();
		this.dirty = true;
		return res;
	}

	/**
	 * Collects the regions of all shapes in the document whose
	 * paint refers to {@code id}.
	 */

	public final com.dalnevex.tiny2d.IntRect getScreenBounds(SvgViewer v)
	{
		// With no matching shape, the IntRect is returned as constructed.
		com.dalnevex.tiny2d.IntRect bounds = new com.dalnevex.tiny2d.IntRect();
		collectRegions(document.root, this.id, v, bounds);
		return bounds;
	}

	/**
	 * The tree is searched recursively and each shape whose paint
	 * refers to the given id gets its region added.
	 */

	private static void collectRegions(ElementNode node, com.dalnevex.tiny2d.CharString id, SvgViewer v, com.dalnevex.tiny2d.IntRect bounds)
	{
		// Every node must have a non-null fill and stroke Paint; only their shaders may be null.
		com.dalnevex.tiny2d.Shader fillShader = node.fill.shader;
		com.dalnevex.tiny2d.Shader strokeShader = node.stroke.shader;

		// A match adds this shape's region and stops the descent. Children are searched only when
		// neither paint matches.
		if((fillShader != null && fillShader.type == 5 && fillShader.refId != null && fillShader.refId.equals(id))
				|| (strokeShader != null && strokeShader.type == 5 && strokeShader.refId != null && strokeShader.refId.equals(id)))
		{
			// Type 5 is the url(#id) shader that ValueFactory.parsePaint builds; refId holds the
			// id without the '#'.
			bounds.union(node.getScreenBounds(v));
		}
		else
		{
			for(int i = 0; i < node.children.size; i++)
			{
				ElementNode n;
				if((n = (ElementNode)node.children.items[i]) != null) collectRegions(n, id, v, bounds);
			}
		}
	}

}
