package com.dalnevex.svg;

/**
 * Base node holding the style properties. A field left at its "unset" marker (26,
 * Integer.MIN_VALUE, INHERIT, null or EMPTY_DASHES) makes the matching resolve method fall back to
 * the parent and then to a fixed default.
 */
public abstract class ElementNode
{
	public int kind;
	public Document document;
	public ElementNode parent;
	public com.dalnevex.tiny2d.ObjectList children;
	public com.dalnevex.tiny2d.Paint fill;
	public com.dalnevex.tiny2d.Paint stroke;
	public int lineCap;
	public com.dalnevex.tiny2d.Paint strokeDash;
	public com.dalnevex.tiny2d.Paint textColor;
	public int[] dashArray;
	public int fontSize;
	public int fontStyle;
	public int fontWeight;
	public int strokeMiterLimit;
	public int strokeAlpha;
	public int fillAlpha;
	public int strokeLimit;
	public int strokeOpacity;
	public int clipOpacity;
	public int display;
	public int visibility;
	public com.dalnevex.tiny2d.CharString fillRule;
	public int maskValue;
	public int markerStart;
	public int markerMid;
	public int overflow;
	public com.dalnevex.tiny2d.CharString clipRef;
	public int opacity;
	com.dalnevex.tiny2d.CharString fillPaint;
	com.dalnevex.tiny2d.CharString strokePaint;
	com.dalnevex.tiny2d.CharString language;
	public com.dalnevex.tiny2d.Matrix2D transform;
	public com.dalnevex.tiny2d.IntRect bounds;
	public boolean dirty;

	public ElementNode()
	{
		kind = 35;
		document = null;
		parent = null;
		children = new com.dalnevex.tiny2d.ObjectList(4);
		clipRef = null;
		new com.dalnevex.tiny2d.ObjectList(4);
		opacity = 18;
		fill = com.dalnevex.tiny2d.Paint.INHERIT;
		stroke = com.dalnevex.tiny2d.Paint.INHERIT;
		lineCap = 26;
		strokeDash = com.dalnevex.tiny2d.Paint.INHERIT;
		textColor = com.dalnevex.tiny2d.Paint.INHERIT;
		dashArray = ParseUtil.EMPTY_DASHES;
		fontSize = Integer.MIN_VALUE;
		fontStyle = 26;
		fontWeight = 26;
		strokeMiterLimit = Integer.MIN_VALUE;
		strokeAlpha = Integer.MIN_VALUE;
		strokeLimit = Integer.MIN_VALUE;
		strokeOpacity = Integer.MIN_VALUE;
		fillAlpha = Integer.MIN_VALUE;
		clipOpacity = Integer.MIN_VALUE;
		display = 26;
		visibility = 26;
		fillRule = null;
		maskValue = Integer.MIN_VALUE;
		markerStart = 26;
		markerMid = 26;
		overflow = 26;
		transform = new com.dalnevex.tiny2d.Matrix2D();
	}

	/**
	 * The copy constructor deep-copies children, paints, dashes, fill rule and transform. The copy
	 * starts with no parent, and fillPaint, strokePaint and language are shared rather than
	 * copied.
	 */
	public ElementNode(ElementNode parent)
	{
		kind = parent.kind;
		document = parent.document;
		this.parent = null;
		clipRef = null;

		children = new com.dalnevex.tiny2d.ObjectList(4);
		int n = parent.children.size;
		for (int i = 0; i < n; ++i)
		{
			ElementNode e = (ElementNode) parent.children.items[i];
			if (e != null)
			{
				// Each child is copied through its own copy(), so subclass fields come along, and
				// is then attached to this copy.
				e = e.copy();
				addChild(e, -1);
			}
		}

		new com.dalnevex.tiny2d.ObjectList(4);
		fill = com.dalnevex.tiny2d.Paint.copy(parent.fill);
		stroke = com.dalnevex.tiny2d.Paint.copy(parent.stroke);
		lineCap = parent.lineCap;
		strokeDash = com.dalnevex.tiny2d.Paint.copy(parent.strokeDash);
		textColor = com.dalnevex.tiny2d.Paint.copy(parent.textColor);

		dashArray = parent.dashArray;
		// The shared unset and default markers are kept as they are, for the identity checks.
		if (dashArray != null && dashArray != ParseUtil.EMPTY_DASHES && dashArray != ParseUtil.DEFAULT_DASH_ARRAY)
		{
			dashArray = new int[parent.dashArray.length];
			System.arraycopy(parent.dashArray, 0, dashArray, 0, dashArray.length);
		}
		fontSize = parent.fontSize;
		fontStyle = parent.fontStyle;
		fontWeight = parent.fontWeight;
		strokeMiterLimit = parent.strokeMiterLimit;
		strokeAlpha = parent.strokeAlpha;
		fillAlpha = parent.fillAlpha;
		strokeLimit = parent.strokeLimit;
		strokeOpacity = parent.strokeOpacity;
		clipOpacity = parent.clipOpacity;
		display = parent.display;
		visibility = parent.visibility;
		if (parent.fillRule != null)
		{
			fillRule = new com.dalnevex.tiny2d.CharString(parent.fillRule.chars);
		}
		maskValue = parent.maskValue;
		markerStart = parent.markerStart;
		markerMid = parent.markerMid;
		overflow = parent.overflow;
		opacity = parent.opacity;
		transform = new com.dalnevex.tiny2d.Matrix2D(parent.transform);
		fillPaint = parent.fillPaint;
		strokePaint = parent.strokePaint;
		language = parent.language;
	}

	/**
	 * A negative position appends. The child takes this node as its parent and this node's
	 * document, which may still be null at that point.
	 */
	public final void addChild(ElementNode child, int position)
	{
		if (position < 0)
		{
			children.add(child);
		}
		else
		{
			children.insertAt(child, position);
		}
		child.parent = this;
		child.document = document;
	}

	public abstract void render(SvgViewer svgViewer);

	public abstract int buildPath();

	public abstract ElementNode copy();

	/**
	 * Returns 0 when the name is handled and 8 when it is unknown. Names 16, 31 and 33 are
	 * accepted but not stored.
	 */
	public int setAttribute(int name, Object value) throws Exception
	{
		dirty = false;
		switch (name)
		{
			case 16 :
			case 31 :
			case 33 :
				break;
			case 22 :
				visibility = ((com.dalnevex.tiny2d.IntKey) value).value;
				break;
			case 27 :
				lineCap = ((com.dalnevex.tiny2d.IntKey) value).value;
				break;
			case 79 :
				strokeLimit = ((com.dalnevex.tiny2d.IntKey) value).value;
				break;
			case 29 :
				maskValue = ((com.dalnevex.tiny2d.IntKey) value).value;
				break;
			case 94 :
				// The matrix is stored by reference, so later changes to the value object also
				// affect this node.
				transform = (com.dalnevex.tiny2d.Matrix2D) value;
				break;
			case 82 :
				strokeDash = (com.dalnevex.tiny2d.Paint) value;
				break;
			case 83 :
				dashArray = (int[]) value;
				break;
			case 28 :
				fillRule = (com.dalnevex.tiny2d.CharString) value;
				break;
			case 87 :
				strokeMiterLimit = ((com.dalnevex.tiny2d.IntKey) value).value;
				break;
			case 88 :
				strokeOpacity = ((com.dalnevex.tiny2d.IntKey) value).value;
				break;
			case 89 :
				strokeAlpha = ((com.dalnevex.tiny2d.IntKey) value).value;
				break;
			case 26 :
				fillAlpha = ((com.dalnevex.tiny2d.IntKey) value).value;
				break;
			case 85 :
				fontStyle = ((com.dalnevex.tiny2d.IntKey) value).value;
				break;
			case 86 :
				fontWeight = ((com.dalnevex.tiny2d.IntKey) value).value;
				break;
			case 84 :
				fontSize = ((com.dalnevex.tiny2d.IntKey) value).value;
				break;
			case 78 :
				textColor = (com.dalnevex.tiny2d.Paint) value;
				break;
			case 15 :
				fill = (com.dalnevex.tiny2d.Paint) value;
				break;
			case 92 :
				overflow = ((com.dalnevex.tiny2d.IntKey) value).value;
				break;
			case 106 :
				display = ((com.dalnevex.tiny2d.IntKey) value).value;
				break;
			case 122 :
				opacity = ((com.dalnevex.tiny2d.IntKey) value).value;
				break;
			case 25 :
				stroke = (com.dalnevex.tiny2d.Paint) value;
				break;
			case 44 :
				clipRef = (com.dalnevex.tiny2d.CharString) value;
				break;
			case 56 :
				clipOpacity = ((com.dalnevex.tiny2d.IntKey) value).value;
				break;
			case 68 :
				strokePaint = (com.dalnevex.tiny2d.CharString) value;
				break;
			case 69 :
				fillPaint = (com.dalnevex.tiny2d.CharString) value;
				break;
			case 90 :
				language = (com.dalnevex.tiny2d.CharString) value;
				break;
			default :
				return 8;
		}
		return 0;
	}

	/**
	 * Object-valued fields are returned as they are; int fields are wrapped in a IntKey. When
	 * an object field is null, a IntKey of 0 is returned instead.
	 */
	public Object getAttribute(int name)
	{
		Object o = null;
		int attrValue = 0;
		switch (name)
		{
			case 16 :
			case 31 :
			case 33 :
				break;
			case 22 :
				attrValue = visibility;
				break;
			case 79 :
				attrValue = strokeLimit;
				break;
			case 29 :
				attrValue = maskValue;
				break;
			case 94 :
				o = transform;
				break;
			case 82 :
				o = strokeDash;
				break;
			case 83 :
				o = dashArray;
				break;
			case 28 :
				o = fillRule;
				break;
			case 87 :
				attrValue = strokeMiterLimit;
				break;
			case 88 :
				attrValue = strokeOpacity;
				break;
			case 89 :
				attrValue = strokeAlpha;
				break;
			case 26 :
				attrValue = fillAlpha;
				break;
			case 85 :
				attrValue = fontStyle;
				break;
			case 86 :
				attrValue = fontWeight;
				break;
			case 84 :
				attrValue = fontSize;
				break;
			case 78 :
				o = textColor;
				break;
			case 15 :
				o = fill;
				break;
			case 92 :
				attrValue = overflow;
				break;
			case 106 :
				attrValue = display;
				break;
			case 25 :
				o = stroke;
				break;
			case 27 :
				attrValue = lineCap;
				break;
			case 122 :
				attrValue = opacity;
				break;
			case 44 :
				o = clipRef;
				break;
			case 56 :
				attrValue = clipOpacity;
				break;
			case 68 :
				o = strokePaint;
				break;
			case 69 :
				o = fillPaint;
				break;
			case 90 :
				o = language;
				break;
			default :
				return null;
		}
		if (o != null)
		{
			return o;
		}
		return new com.dalnevex.tiny2d.IntKey(attrValue);
	}

	/**
	 * A language value must match "en" exactly. Without one, a fillPaint reference matches, and a
	 * strokePaint reference alone does not.
	 */
	public final boolean isLanguageMatch()
	{
		if (language != null)
		{
			return com.dalnevex.tiny2d.CharString.compareChars(language.chars, 0, language.length, "en".toCharArray(), 0, 2) == 0;
		}
		if (fillPaint != null)
		{
			return true;
		}
		if (strokePaint != null)
		{
			return false;
		}
		return true;
	}

	/**
	 * The cached bounds are reused only while dirty is set. Otherwise buildPath runs, and bounds
	 * may still be null afterwards.
	 */
	public com.dalnevex.tiny2d.IntRect getImage()
	{
		ElementNode n = this;
		if (dirty && n.bounds != null)
		{
			return n.bounds;
		}
		n.buildPath();
		return n.bounds;
	}

	public com.dalnevex.tiny2d.IntRect createImage(SvgViewer viewer)
	{
		com.dalnevex.tiny2d.IntRect bounds = getImage();
		if (bounds == null)
		{
			return null;
		}
		new com.dalnevex.tiny2d.IntRect();
		com.dalnevex.tiny2d.Matrix2D mat = collectTransforms();
		return viewer.getEngine().transformShape(mat, resolveStrokeAlpha(), bounds);
	}

	public final com.dalnevex.tiny2d.Matrix2D collectTransforms()
	{
		com.dalnevex.tiny2d.Matrix2D ctm = new com.dalnevex.tiny2d.Matrix2D();
		// The walk runs from this node up to the root, so the node's own transform is multiplied
		// first.
		for (ElementNode n = this; n != null; n = n.parent)
		{
			if (n.transform != null)
			{
				ctm.multiply(n.transform);
			}
		}
		return ctm;
	}

	public final com.dalnevex.tiny2d.Paint resolvePaint(com.dalnevex.tiny2d.Paint paint)
	{
		com.dalnevex.tiny2d.Shader uri = paint.shader;
		// Only sources of type 5 refer to another element by id. A missing target or one of
		// another kind leaves the paint unchanged.
		if (uri == null || uri.type != 5)
		{
			return paint;
		}
		com.dalnevex.tiny2d.CharString id = uri.refId;
		ElementNode referenced = lookup(document, id);
		if (referenced == null)
		{
			return paint;
		}
		if (referenced.kind == 19 || referenced.kind == 26)
		{
			SvgStyle style = (SvgStyle) referenced;
			// The referenced style builds its state lazily, only when it is not yet marked dirty.
			if (!style.dirty)
			{
				style.buildPath();
			}
			return style.state;
		}
		else
		{
			return paint;
		}
	}

	public final com.dalnevex.tiny2d.Paint resolveFill()
	{
		if (fill != com.dalnevex.tiny2d.Paint.INHERIT)
		{
			return fill;
		}
		if (parent != null)
		{
			return parent.resolveFill();
		}
		return com.dalnevex.tiny2d.Paint.INHERIT;
	}

	public final com.dalnevex.tiny2d.Paint resolveStroke()
	{
		// CURRENT_COLOR resolves to the effective fill, the nearest non-INHERIT fill found going
		// up the ancestor chain.
		if (stroke == com.dalnevex.tiny2d.Paint.CURRENT_COLOR)
		{
			return resolveFill();
		}
		if (stroke != com.dalnevex.tiny2d.Paint.INHERIT)
		{
			return resolvePaint(stroke);
		}
		if (parent != null)
		{
			return parent.resolveStroke();
		}
		return com.dalnevex.tiny2d.Paint.INHERIT;
	}

	/**
	 * The resolve methods below each read the field shown in their body, which is not always the
	 * field their name suggests; their fixed defaults differ from one another.
	 */
	public final int resolveStrokeWidth()
	{
		if (fontWeight != 26)
		{
			return fontWeight;
		}
		if (parent != null)
		{
			return parent.resolveStrokeWidth();
		}
		return 33;
	}

	public final int resolveStrokeLimit()
	{
		if (lineCap != 26)
		{
			return lineCap;
		}
		if (parent != null)
		{
			return parent.resolveStrokeLimit();
		}
		return 36;
	}

	public final int resolveOpacity()
	{
		if (fontStyle != 26)
		{
			return fontStyle;
		}
		if (parent != null)
		{
			return parent.resolveOpacity();
		}
		return 15;
	}

	public final com.dalnevex.tiny2d.Paint resolveTextColor()
	{
		if (textColor == com.dalnevex.tiny2d.Paint.CURRENT_COLOR)
		{
			return resolveFill();
		}
		if (textColor != com.dalnevex.tiny2d.Paint.INHERIT)
		{
			return textColor;
		}
		if (parent != null)
		{
			return parent.resolveTextColor();
		}
		return com.dalnevex.tiny2d.Paint.INHERIT;
	}

	public final com.dalnevex.tiny2d.Paint resolveStrokeDash()
	{
		if (strokeDash == com.dalnevex.tiny2d.Paint.CURRENT_COLOR)
		{
			return resolveFill();
		}
		if (strokeDash != com.dalnevex.tiny2d.Paint.INHERIT)
		{
			return resolvePaint(strokeDash);
		}
		if (parent != null)
		{
			return parent.resolveStrokeDash();
		}
		return com.dalnevex.tiny2d.Paint.INHERIT;
	}

	public final int[] resolveDashArray()
	{
		// EMPTY_DASHES is checked by identity as the unset marker, so a separate empty array still
		// counts as an explicit value.
		if (dashArray != ParseUtil.EMPTY_DASHES)
		{
			return dashArray;
		}
		if (parent != null)
		{
			return parent.resolveDashArray();
		}
		return ParseUtil.DEFAULT_DASH_ARRAY;
	}

	public final int resolveStrokeOffset()
	{
		if (fontSize != Integer.MIN_VALUE)
		{
			return fontSize;
		}
		if (parent != null)
		{
			return parent.resolveStrokeOffset();
		}
		return 0;
	}

	public final int resolveFontSize()
	{
		if (strokeMiterLimit != Integer.MIN_VALUE)
		{
			return strokeMiterLimit;
		}
		if (parent != null)
		{
			return parent.resolveFontSize();
		}
		return 1024;
	}

	public final int resolveStrokeAlpha()
	{
		if (strokeAlpha != Integer.MIN_VALUE)
		{
			return strokeAlpha;
		}
		if (parent != null)
		{
			return parent.resolveStrokeAlpha();
		}
		return 256;
	}

	public final int resolveFillAlpha()
	{
		if (fillAlpha != Integer.MIN_VALUE)
		{
			return fillAlpha;
		}
		if (parent != null)
		{
			return parent.resolveFillAlpha();
		}
		return 255;
	}

	public final int resolveStrokeOpacity()
	{
		if (strokeOpacity != Integer.MIN_VALUE)
		{
			return strokeOpacity;
		}
		if (parent != null)
		{
			return parent.resolveStrokeOpacity();
		}
		return 255;
	}

	public final int resolveClipOpacity()
	{
		if (clipOpacity != Integer.MIN_VALUE)
		{
			return clipOpacity;
		}
		if (parent != null)
		{
			return parent.resolveClipOpacity();
		}
		return 255;
	}

	public final int resolveStrokeLimitValue()
	{
		if (strokeLimit != Integer.MIN_VALUE)
		{
			return strokeLimit;
		}
		if (parent != null)
		{
			return parent.resolveStrokeLimitValue();
		}
		return 256;
	}

	public final int resolveVisibility()
	{
		if (visibility != 26)
		{
			return visibility;
		}
		if (parent != null)
		{
			return parent.resolveVisibility();
		}
		return 27;
	}

	public final int resolveDisplay()
	{
		if (display != 26)
		{
			return display;
		}
		if (parent != null)
		{
			return parent.resolveDisplay();
		}
		return 58;
	}

	public final int resolveMask()
	{
		if (maskValue != Integer.MIN_VALUE)
		{
			return maskValue;
		}
		if (parent != null)
		{
			return parent.resolveMask();
		}
		return 3072;
	}

	public final com.dalnevex.tiny2d.CharString resolveClipRule()
	{
		if (fillRule != null)
		{
			return fillRule;
		}
		if (parent != null)
		{
			return parent.resolveClipRule();
		}
		return ParseUtil.DEFAULT_FILL_RULE;
	}

	public final int resolveOverflow()
	{
		if (overflow != 26)
		{
			return overflow;
		}
		if (parent != null)
		{
			return parent.resolveOverflow();
		}
		return 54;
	}

	/**
	 * A node counts as displayed or visible only when the resolved value equals the root default,
	 * 58 or 27.
	 */
	public final boolean isDisplayed()
	{
		return resolveDisplay() == 58;
	}

	public final boolean isVisible()
	{
		return resolveVisibility() == 27;
	}

	/**
	 * Returns null when the document or id is null, or when the id is not registered.
	 */
	public static ElementNode lookup(Document document, com.dalnevex.tiny2d.CharString id)
	{
		ElementNode referenced = null;
		if (document != null && id != null)
		{
			referenced = (ElementNode) document.elements.get(id);
		}
		return referenced;
	}
}
