/*
 * Rectangle shape: setAttribute and getAttribute handle the position, size and corner radius
 * codes, and buildPath turns those six ints into a path before handing on to SvgImage.buildPath.
 */
package com.dalnevex.svg;

public final class RectNode extends SvgImage
{
	/**
	 * Only rx decides in buildPath between square and rounded corners; ry is used only when rx is
	 * nonzero.
	 */
	public int rx;
	public int ry;
	public int originX;
	public int originY;
	public int width;
	public int height;

	public RectNode()
	{
		// 	Nothing to do
	}

	private RectNode(RectNode other)
	{
		super(other);
		rx = other.rx;
		ry = other.ry;
		originX = other.originX;
		originY = other.originY;
		width = other.width;
		height = other.height;
	}

	public final ElementNode copy()
	{
		return new RectNode(this);
	}

	public final int setAttribute(int name, Object value) throws Exception
	{
		// Any attribute change clears dirty, so getBounds rebuilds the path on its next call.
		dirty = false;
		switch (name)
		{
			case 109 :
				originX = ((com.dalnevex.tiny2d.IntKey) value).value;
				break;
			case 123 :
				originY = ((com.dalnevex.tiny2d.IntKey) value).value;
				break;
			case 107 :
				width = ((com.dalnevex.tiny2d.IntKey) value).value;
				break;
			case 41 :
				height = ((com.dalnevex.tiny2d.IntKey) value).value;
				break;
			case 72 :
				rx = ((com.dalnevex.tiny2d.IntKey) value).value;
				break;
			case 73 :
				ry = ((com.dalnevex.tiny2d.IntKey) value).value;
				break;
			default :
				return super.setAttribute(name, value);
		}
		return 0;
	}

	public final Object getAttribute(int name)
	{
		// All six fields start at 0, so an unset one reads back as IntKey(0).
		int value = 0;
		switch (name)
		{
			case 109 :
				value = originX;
				break;
			case 123 :
				value = originY;
				break;
			case 107 :
				value = width;
				break;
			case 41 :
				value = height;
				break;
			case 72 :
				value = rx;
				break;
			case 73 :
				value = ry;
				break;
			default :
				return super.getAttribute(name);
		}
		return new com.dalnevex.tiny2d.IntKey(value);
	}

	public final int buildPath()
	{
		// rx 0 gives square corners even when ry is nonzero, for example rx 0 with ry 5. The
		// square case passes opposite corners, so originX 10 with width 30 spans 10 to 40; the
		// rounded case passes width and height as they are.
		if (rx == 0)
		{
			path = com.dalnevex.tiny2d.ShapeRenderer.createRectFromBounds(originX, originY, originX + width, originY + height);
		}
		else
		{
			path = com.dalnevex.tiny2d.ShapeRenderer.createRoundRect(originX, originY, width, height, rx, ry);
		}
		// fillRule is overwritten on every build, replacing any value set through setAttribute
		// code 27, and this happens before SvgImage.buildPath runs.
		fillRule = 2;
		return super.buildPath();
	}
}
