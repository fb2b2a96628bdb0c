/*
 * Holds font data rather than drawing: collectGlyphs scans the children and fills the TinyFont
 * with units per em, the missing glyph and glyphs keyed by character, and attribute code 42 writes
 * the default advance straight into that TinyFont. render and buildPath do nothing.
 */
package com.dalnevex.svg;

/**
 * A group node that draws nothing itself; it gathers style and definition children into its
 * TinyFont.
 */
public final class GroupNode extends ElementNode
{
	/**
	 * Set by collectGlyphs to the last child of kind 10; the copy constructor gives the copy its
	 * own StyleNode.
	 */
	StyleNode fontFace;
	public com.dalnevex.tiny2d.TinyFont tinyFont;

	GroupNode()
	{
		tinyFont = new com.dalnevex.tiny2d.TinyFont();
	}

	private GroupNode(GroupNode other)
	{
		super(other);
		if (other.fontFace != null)
			fontFace = new StyleNode(other.fontFace);
		// The copy shares the TinyFont with the source, so later changes to defaultAdvance or glyphs
		// show in both.
		tinyFont = other.tinyFont;
	}

	public final void render(SvgViewer svgViewer)
	{
	}

	public final ElementNode copy()
	{
		return new GroupNode(this);
	}

	public final int buildPath()
	{
		return 0;
	}

	public final int setAttribute(int name, Object value) throws Exception
	{
		dirty = false;
		switch (name)
		{
			case 42 :
				// Code 42 returns here without reaching the base setAttribute, though dirty has
				// already been cleared.
				tinyFont.defaultAdvance = ((com.dalnevex.tiny2d.IntKey) value).value;
				return 0;
			default :
				return super.setAttribute(name, value);
		}
	}

	public final Object getAttribute(int name)
	{
		int rc = 0;
		switch (name)
		{
			case 42 :
				rc = this.tinyFont.defaultAdvance;
				return new com.dalnevex.tiny2d.IntKey(rc);
			default :
				return super.getAttribute(name);
		}
	}

	/**
	 * One pass in child order: a later kind-10 child overwrites fontFace and unitsPerEm, and a
	 * later kind-21 child overwrites missingGlyph. Kind-15 glyphs are put under an IntKey of their
	 * unicode value. Null children and other kinds are skipped, and the result is always 0.
	 */
	public final int collectGlyphs()
	{
		for (int i = 0; i < children.size; i++)
		{
			ElementNode child = (ElementNode) children.items[i];
			if (child == null)
				continue;
			if (child.kind == 10)
			{
				fontFace = (StyleNode) child;
				tinyFont.unitsPerEm = fontFace.unitsPerEm;
				continue;
			}

			if (child.kind == 21)
			{
				DefNode def = (DefNode) child;
				tinyFont.missingGlyph = def.glyph;
				continue;
			}

			if (child.kind == 15)
			{
				DefNode defNode = (DefNode) child;
				com.dalnevex.tiny2d.GlyphParams def = defNode.glyph;
				com.dalnevex.tiny2d.IntKey key = new com.dalnevex.tiny2d.IntKey(def.unicode);
				tinyFont.glyphs.put(key, def);
			}
		}

		return 0;
	}
}
