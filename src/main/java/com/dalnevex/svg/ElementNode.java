/*
 * Models one node of a parsed SVG tree: each node keeps its own presentation attributes, a parent
 * link, an ordered child list and its owning Document. Values come in through setAttribute and go
 * out through getAttribute, both keyed by int attribute codes; subclasses handle their own codes
 * first and delegate the rest here. Unset values carry a marker (INHERIT, null, EMPTY_DASHES,
 * Integer.MIN_VALUE or the code 26), and each resolveX method other than resolvePaint follows
 * parent links until it finds a set value, then falls back to a fixed root default. Paint
 * references are looked up by id in the document's element map, and bounds are cached behind the
 * dirty flag.
 */
package com.dalnevex.svg;

public abstract class ElementNode
{
	/**
	 * Element type code; resolvePaint treats codes 19 and 26 as SvgStyle nodes it may cast, and a
	 * new node starts at 35 until something assigns it.
	 */
	public int kind;
	/**
	 * addChild copies this onto the child it adds, but not onto that child's own descendants.
	 */
	public Document document;
	public ElementNode parent;
	/**
	 * Holds ElementNode items; loops read items up to size and skip null slots.
	 */
	public com.dalnevex.tiny2d.ObjectList children;
	public com.dalnevex.tiny2d.Paint color;
	public com.dalnevex.tiny2d.Paint fill;
	public int fillRule;
	public com.dalnevex.tiny2d.Paint stroke;
	public com.dalnevex.tiny2d.Paint stopColor;
	public int[] strokeDashArray;
	public int strokeDashOffset;
	public int strokeLineCap;
	public int strokeLineJoin;
	public int strokeMiterLimit;
	public int strokeWidth;
	public int fillOpacity;
	public int stopOpacity;
	public int strokeOpacity;
	public int opacity;
	public int visibility;
	public int display;
	public com.dalnevex.tiny2d.CharString fontFamily;
	public int fontSize;
	public int markerStart;
	public int markerMid;
	public int textAnchor;
	public com.dalnevex.tiny2d.CharString id;
	public int xmlSpace;
	com.dalnevex.tiny2d.CharString requiredFeatures;
	com.dalnevex.tiny2d.CharString requiredExtensions;
	com.dalnevex.tiny2d.CharString systemLanguage;
	/**
	 * Starts as a new Matrix2D, but setAttribute code 94 can store null, and collectTransforms
	 * then skips this node.
	 */
	public com.dalnevex.tiny2d.Matrix2D transform;
	/**
	 * This class never assigns bounds; getBounds reads it after the subclass's buildPath has run.
	 */
	public com.dalnevex.tiny2d.IntRect bounds;
	/**
	 * Every setAttribute call clears this and this class never sets it. getBounds returns the
	 * cached bounds without rebuilding only while it is true, and resolvePaint builds a referenced
	 * style only while it is false.
	 */
	public boolean dirty;

	public ElementNode()
	{
		kind = 35;
		document = null;
		parent = null;
		children = new com.dalnevex.tiny2d.ObjectList(4);
		id = null;
		xmlSpace = 18;
		// Each inherited property starts at its unset marker: INHERIT for paints, 26 for
		// enumerated codes, Integer.MIN_VALUE for numbers, null for the font family and
		// EMPTY_DASHES for dashes. A fresh node therefore takes all of them from its ancestors.
		color = com.dalnevex.tiny2d.Paint.INHERIT;
		fill = com.dalnevex.tiny2d.Paint.INHERIT;
		fillRule = 26;
		stroke = com.dalnevex.tiny2d.Paint.INHERIT;
		stopColor = com.dalnevex.tiny2d.Paint.INHERIT;
		strokeDashArray = ParseUtil.EMPTY_DASHES;
		strokeDashOffset = Integer.MIN_VALUE;
		strokeLineCap = 26;
		strokeLineJoin = 26;
		strokeMiterLimit = Integer.MIN_VALUE;
		strokeWidth = Integer.MIN_VALUE;
		stopOpacity = Integer.MIN_VALUE;
		strokeOpacity = Integer.MIN_VALUE;
		fillOpacity = Integer.MIN_VALUE;
		opacity = Integer.MIN_VALUE;
		visibility = 26;
		display = 26;
		fontFamily = null;
		fontSize = Integer.MIN_VALUE;
		markerStart = 26;
		markerMid = 26;
		textAnchor = 26;
		transform = new com.dalnevex.tiny2d.Matrix2D();
	}

	/**
	 * The copy constructor deep-copies children, paints, dashes, font family and transform. The copy
	 * starts with no parent, and requiredFeatures, requiredExtensions and systemLanguage are shared
	 * rather than copied.
	 */
	public ElementNode(ElementNode other)
	{
		kind = other.kind;
		// document is assigned before any children are added, so addChild below passes the copy's
		// document to each copied child.
		document = other.document;
		this.parent = null;
		id = null;

		children = new com.dalnevex.tiny2d.ObjectList(4);
		int n = other.children.size;
		for (int i = 0; i < n; ++i)
		{
			ElementNode e = (ElementNode) other.children.items[i];
			if (e != null)
			{
				// Each non-null child is copied recursively through its own copy(), so the whole
				// subtree is duplicated. Null slots are dropped, so child indexes can shift: a
				// source list [A, null, B] becomes [A', B'].
				e = e.copy();
				addChild(e, -1);
			}
		}

		color = com.dalnevex.tiny2d.Paint.copy(other.color);
		fill = com.dalnevex.tiny2d.Paint.copy(other.fill);
		fillRule = other.fillRule;
		stroke = com.dalnevex.tiny2d.Paint.copy(other.stroke);
		stopColor = com.dalnevex.tiny2d.Paint.copy(other.stopColor);

		strokeDashArray = other.strokeDashArray;
		// The shared unset and default markers are kept as they are, for the identity checks.
		if (strokeDashArray != null && strokeDashArray != ParseUtil.EMPTY_DASHES && strokeDashArray != ParseUtil.DEFAULT_DASH_ARRAY)
		{
			strokeDashArray = new int[other.strokeDashArray.length];
			System.arraycopy(other.strokeDashArray, 0, strokeDashArray, 0, strokeDashArray.length);
		}
		strokeDashOffset = other.strokeDashOffset;
		strokeLineCap = other.strokeLineCap;
		strokeLineJoin = other.strokeLineJoin;
		strokeMiterLimit = other.strokeMiterLimit;
		strokeWidth = other.strokeWidth;
		fillOpacity = other.fillOpacity;
		stopOpacity = other.stopOpacity;
		strokeOpacity = other.strokeOpacity;
		opacity = other.opacity;
		visibility = other.visibility;
		display = other.display;
		if (other.fontFamily != null)
		{
			fontFamily = new com.dalnevex.tiny2d.CharString(other.fontFamily.chars);
		}
		fontSize = other.fontSize;
		markerStart = other.markerStart;
		markerMid = other.markerMid;
		textAnchor = other.textAnchor;
		xmlSpace = other.xmlSpace;
		transform = new com.dalnevex.tiny2d.Matrix2D(other.transform);
		requiredFeatures = other.requiredFeatures;
		requiredExtensions = other.requiredExtensions;
		systemLanguage = other.systemLanguage;
	}

	/**
	 * A negative position appends; any other position inserts there, with the range left to
	 * ObjectList. Only the added child gets its parent and document set. The child is not removed
	 * from any list it was already in.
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
	 * Returns 0 for a handled code and 8 for an unknown one; codes 16, 31 and 33 are accepted but
	 * store nothing. Each value is cast to the field's type, so a value of the wrong type throws
	 * ClassCastException. dirty is cleared before the switch, so even an unknown code makes the
	 * next getBounds rebuild.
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
				display = ((com.dalnevex.tiny2d.IntKey) value).value;
				break;
			case 27 :
				fillRule = ((com.dalnevex.tiny2d.IntKey) value).value;
				break;
			case 79 :
				stopOpacity = ((com.dalnevex.tiny2d.IntKey) value).value;
				break;
			case 29 :
				fontSize = ((com.dalnevex.tiny2d.IntKey) value).value;
				break;
			case 94 :
				transform = (com.dalnevex.tiny2d.Matrix2D) value;
				break;
			case 82 :
				stroke = (com.dalnevex.tiny2d.Paint) value;
				break;
			case 83 :
				strokeDashArray = (int[]) value;
				break;
			case 28 :
				fontFamily = (com.dalnevex.tiny2d.CharString) value;
				break;
			case 87 :
				strokeMiterLimit = ((com.dalnevex.tiny2d.IntKey) value).value;
				break;
			case 88 :
				strokeOpacity = ((com.dalnevex.tiny2d.IntKey) value).value;
				break;
			case 89 :
				strokeWidth = ((com.dalnevex.tiny2d.IntKey) value).value;
				break;
			case 26 :
				fillOpacity = ((com.dalnevex.tiny2d.IntKey) value).value;
				break;
			case 85 :
				strokeLineCap = ((com.dalnevex.tiny2d.IntKey) value).value;
				break;
			case 86 :
				strokeLineJoin = ((com.dalnevex.tiny2d.IntKey) value).value;
				break;
			case 84 :
				strokeDashOffset = ((com.dalnevex.tiny2d.IntKey) value).value;
				break;
			case 78 :
				stopColor = (com.dalnevex.tiny2d.Paint) value;
				break;
			case 15 :
				color = (com.dalnevex.tiny2d.Paint) value;
				break;
			case 92 :
				textAnchor = ((com.dalnevex.tiny2d.IntKey) value).value;
				break;
			case 106 :
				visibility = ((com.dalnevex.tiny2d.IntKey) value).value;
				break;
			case 122 :
				xmlSpace = ((com.dalnevex.tiny2d.IntKey) value).value;
				break;
			case 25 :
				fill = (com.dalnevex.tiny2d.Paint) value;
				break;
			case 44 :
				id = (com.dalnevex.tiny2d.CharString) value;
				break;
			case 56 :
				opacity = ((com.dalnevex.tiny2d.IntKey) value).value;
				break;
			case 68 :
				requiredExtensions = (com.dalnevex.tiny2d.CharString) value;
				break;
			case 69 :
				requiredFeatures = (com.dalnevex.tiny2d.CharString) value;
				break;
			case 90 :
				systemLanguage = (com.dalnevex.tiny2d.CharString) value;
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
				attrValue = display;
				break;
			case 79 :
				attrValue = stopOpacity;
				break;
			case 29 :
				attrValue = fontSize;
				break;
			case 94 :
				o = transform;
				break;
			case 82 :
				o = stroke;
				break;
			case 83 :
				o = strokeDashArray;
				break;
			case 28 :
				o = fontFamily;
				break;
			case 87 :
				attrValue = strokeMiterLimit;
				break;
			case 88 :
				attrValue = strokeOpacity;
				break;
			case 89 :
				attrValue = strokeWidth;
				break;
			case 26 :
				attrValue = fillOpacity;
				break;
			case 85 :
				attrValue = strokeLineCap;
				break;
			case 86 :
				attrValue = strokeLineJoin;
				break;
			case 84 :
				attrValue = strokeDashOffset;
				break;
			case 78 :
				o = stopColor;
				break;
			case 15 :
				o = color;
				break;
			case 92 :
				attrValue = textAnchor;
				break;
			case 106 :
				attrValue = visibility;
				break;
			case 25 :
				o = fill;
				break;
			case 27 :
				attrValue = fillRule;
				break;
			case 122 :
				attrValue = xmlSpace;
				break;
			case 44 :
				o = id;
				break;
			case 56 :
				attrValue = opacity;
				break;
			case 68 :
				o = requiredExtensions;
				break;
			case 69 :
				o = requiredFeatures;
				break;
			case 90 :
				o = systemLanguage;
				break;
			default :
				// Unknown codes return null, while the accepted but unstored codes 16, 31 and 33
				// fall through to an IntKey of 0.
				return null;
		}
		// An unset int field comes back as its marker, not its resolved value: strokeWidth never
		// set gives IntKey(Integer.MIN_VALUE) rather than the inherited width.
		if (o != null)
		{
			return o;
		}
		return new com.dalnevex.tiny2d.IntKey(attrValue);
	}

	/**
	 * A systemLanguage value must match "en" exactly. Without one, a requiredFeatures value matches,
	 * and a requiredExtensions value alone does not.
	 */
	public final boolean isLanguageMatch()
	{
		if (systemLanguage != null)
		{
			return com.dalnevex.tiny2d.CharString.compareChars(systemLanguage.chars, 0, systemLanguage.length, "en".toCharArray(), 0, 2) == 0;
		}
		if (requiredFeatures != null)
		{
			return true;
		}
		if (requiredExtensions != null)
		{
			return false;
		}
		return true;
	}

	public com.dalnevex.tiny2d.IntRect getBounds()
	{
		// A non-null bounds is reused only while dirty is set; otherwise the shape is rebuilt
		// first.
		if (dirty && bounds != null)
		{
			return bounds;
		}
		// buildPath's return code is ignored; bounds is read again afterwards, so it holds
		// whatever the subclass stored.
		buildPath();
		return bounds;
	}

	/**
	 * Returns null when there are no local bounds; otherwise it passes the accumulated transform,
	 * the resolved stroke width and the local bounds to the viewer's engine.
	 */
	public com.dalnevex.tiny2d.IntRect getScreenBounds(SvgViewer viewer)
	{
		com.dalnevex.tiny2d.IntRect bounds = getBounds();
		if (bounds == null)
		{
			return null;
		}
		com.dalnevex.tiny2d.Matrix2D mat = collectTransforms();
		return viewer.getEngine().transformShape(mat, resolveStrokeWidth(), bounds);
	}

	/**
	 * Starts from a new Matrix2D, multiplies in this node's transform, then each ancestor's up to
	 * the root, nearest first, and skips null transforms.
	 */
	public final com.dalnevex.tiny2d.Matrix2D collectTransforms()
	{
		com.dalnevex.tiny2d.Matrix2D ctm = new com.dalnevex.tiny2d.Matrix2D();
		for (ElementNode n = this; n != null; n = n.parent)
		{
			if (n.transform != null)
			{
				ctm.multiply(n.transform);
			}
		}
		return ctm;
	}

	/**
	 * Only a paint whose shader has type 5 counts as a reference, found by the shader's refId. If
	 * no element has that id, or the element's kind is not 19 or 26, the original paint is
	 * returned.
	 */
	public final com.dalnevex.tiny2d.Paint resolvePaint(com.dalnevex.tiny2d.Paint paint)
	{
		com.dalnevex.tiny2d.Shader uri = paint.shader;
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
			// The referenced style builds its paint lazily, only when it is not yet marked dirty.
			if (!style.dirty)
			{
				style.buildPath();
			}
			return style.paint;
		}
		else
		{
			return paint;
		}
	}

	/**
	 * Climbs while color is INHERIT and returns INHERIT when no ancestor sets one.
	 */
	public final com.dalnevex.tiny2d.Paint resolveColor()
	{
		if (color != com.dalnevex.tiny2d.Paint.INHERIT)
		{
			return color;
		}
		if (parent != null)
		{
			return parent.resolveColor();
		}
		return com.dalnevex.tiny2d.Paint.INHERIT;
	}

	public final com.dalnevex.tiny2d.Paint resolveFill()
	{
		// CURRENT_COLOR resolves to the effective color, the nearest non-INHERIT color found going
		// up the ancestor chain.
		if (fill == com.dalnevex.tiny2d.Paint.CURRENT_COLOR)
		{
			return resolveColor();
		}
		if (fill != com.dalnevex.tiny2d.Paint.INHERIT)
		{
			return resolvePaint(fill);
		}
		if (parent != null)
		{
			// CURRENT_COLOR is resolved on the node that holds it. If a child sets color red with
			// fill INHERIT, and its parent has fill CURRENT_COLOR with color INHERIT, the result
			// comes from the parent's color chain, not the child's red.
			return parent.resolveFill();
		}
		return com.dalnevex.tiny2d.Paint.INHERIT;
	}

	/**
	 * Code 26 means unset here and in the other enumerated resolvers; each climbs the parents and
	 * falls back to its own root default, 33 for the line join.
	 */
	public final int resolveStrokeLineJoin()
	{
		if (strokeLineJoin != 26)
		{
			return strokeLineJoin;
		}
		if (parent != null)
		{
			return parent.resolveStrokeLineJoin();
		}
		return 33;
	}

	public final int resolveFillRule()
	{
		if (fillRule != 26)
		{
			return fillRule;
		}
		if (parent != null)
		{
			return parent.resolveFillRule();
		}
		return 36;
	}

	public final int resolveStrokeLineCap()
	{
		if (strokeLineCap != 26)
		{
			return strokeLineCap;
		}
		if (parent != null)
		{
			return parent.resolveStrokeLineCap();
		}
		return 15;
	}

	public final com.dalnevex.tiny2d.Paint resolveStopColor()
	{
		if (stopColor == com.dalnevex.tiny2d.Paint.CURRENT_COLOR)
		{
			return resolveColor();
		}
		if (stopColor != com.dalnevex.tiny2d.Paint.INHERIT)
		{
			// Unlike fill and stroke, a set stop color is returned directly, without passing
			// through resolvePaint.
			return stopColor;
		}
		if (parent != null)
		{
			return parent.resolveStopColor();
		}
		return com.dalnevex.tiny2d.Paint.INHERIT;
	}

	public final com.dalnevex.tiny2d.Paint resolveStroke()
	{
		if (stroke == com.dalnevex.tiny2d.Paint.CURRENT_COLOR)
		{
			return resolveColor();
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
	 * Only the shared EMPTY_DASHES instance counts as unset. A separately built empty array, or a
	 * null stored through setAttribute, stops the climb and is returned as it is.
	 */
	public final int[] resolveStrokeDashArray()
	{
		if (strokeDashArray != ParseUtil.EMPTY_DASHES)
		{
			return strokeDashArray;
		}
		if (parent != null)
		{
			return parent.resolveStrokeDashArray();
		}
		return ParseUtil.DEFAULT_DASH_ARRAY;
	}

	public final int resolveStrokeDashOffset()
	{
		// Integer.MIN_VALUE is the unset marker, so that exact value can never be stored as a real
		// offset; with nothing set up the chain the result is 0.
		if (strokeDashOffset != Integer.MIN_VALUE)
		{
			return strokeDashOffset;
		}
		if (parent != null)
		{
			return parent.resolveStrokeDashOffset();
		}
		return 0;
	}

	public final int resolveStrokeMiterLimit()
	{
		if (strokeMiterLimit != Integer.MIN_VALUE)
		{
			return strokeMiterLimit;
		}
		if (parent != null)
		{
			return parent.resolveStrokeMiterLimit();
		}
		return 1024;
	}

	/**
	 * Example: a child with strokeWidth Integer.MIN_VALUE under a parent holding 512 gets 512; if
	 * no node in the chain sets it, the result is 256.
	 */
	public final int resolveStrokeWidth()
	{
		if (strokeWidth != Integer.MIN_VALUE)
		{
			return strokeWidth;
		}
		if (parent != null)
		{
			return parent.resolveStrokeWidth();
		}
		return 256;
	}

	public final int resolveFillOpacity()
	{
		if (fillOpacity != Integer.MIN_VALUE)
		{
			return fillOpacity;
		}
		if (parent != null)
		{
			return parent.resolveFillOpacity();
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

	public final int resolveOpacity()
	{
		if (opacity != Integer.MIN_VALUE)
		{
			return opacity;
		}
		if (parent != null)
		{
			return parent.resolveOpacity();
		}
		return 255;
	}

	public final int resolveStopOpacity()
	{
		if (stopOpacity != Integer.MIN_VALUE)
		{
			return stopOpacity;
		}
		if (parent != null)
		{
			return parent.resolveStopOpacity();
		}
		// The root default here is 256, while fill, stroke and overall opacity default to 255.
		return 256;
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
		return 27;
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
		return 58;
	}

	public final int resolveFontSize()
	{
		if (fontSize != Integer.MIN_VALUE)
		{
			return fontSize;
		}
		if (parent != null)
		{
			return parent.resolveFontSize();
		}
		return 3072;
	}

	public final com.dalnevex.tiny2d.CharString resolveFontFamily()
	{
		// null is the unset marker; with no family set anywhere in the chain,
		// ParseUtil.DEFAULT_FONT_FAMILY is returned.
		if (fontFamily != null)
		{
			return fontFamily;
		}
		if (parent != null)
		{
			return parent.resolveFontFamily();
		}
		return ParseUtil.DEFAULT_FONT_FAMILY;
	}

	public final int resolveTextAnchor()
	{
		if (textAnchor != 26)
		{
			return textAnchor;
		}
		if (parent != null)
		{
			return parent.resolveTextAnchor();
		}
		return 54;
	}

	/**
	 * A node counts as visible or displayed only when the resolved value equals the root default,
	 * 58 or 27.
	 */
	public final boolean isVisible()
	{
		return resolveVisibility() == 58;
	}

	public final boolean isDisplayed()
	{
		return resolveDisplay() == 27;
	}

	/**
	 * A null document or id returns null without touching the map; otherwise it returns whatever
	 * document.elements maps the id to, cast to ElementNode.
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
