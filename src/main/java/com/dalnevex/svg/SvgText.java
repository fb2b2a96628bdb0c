/*
 * Holds an href (code 115) for its element and passes every other attribute code on to
 * ElementNode. A copy gets a new CharString built from the href's chars. The element draws
 * nothing.
 */
package com.dalnevex.svg;

public final class SvgText extends ElementNode
{
	public com.dalnevex.tiny2d.CharString href;

	public SvgText() { super(); }
	private SvgText(SvgText t) { super(t); if(t.href != null) href = new com.dalnevex.tiny2d.CharString(t.href.chars); }
	public final ElementNode copy() { return new SvgText(this); }

	public final int setAttribute(int aid, Object value) throws Exception
	{
		// Any attribute write clears dirty, so buildPath() runs again before the element is next
		// used.
		this.dirty = false;
		switch(aid)
		{
			case 115:
				this.href = (com.dalnevex.tiny2d.CharString)value;
				return 0;

			default:
				return super.setAttribute(aid, value);
		}
	}

	public final Object getAttribute(int aid)
	{
		switch(aid)
		{
			// With no href set, this returns IntKey 0 rather than null.
			case 115: return (href != null) ? href : new com.dalnevex.tiny2d.IntKey(0);
			default: return super.getAttribute(aid);
		}
	}

	public final void render(SvgViewer v)
	{

	}

	public final int buildPath()
	{
		dirty = true;
		return 0;
	}
}
