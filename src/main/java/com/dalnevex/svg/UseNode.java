package com.dalnevex.svg;

public final class UseNode extends GroupElement
{
	public int x;
	public int y;
	public int width;
	public int height;

	private GroupElement group;
	private com.dalnevex.tiny2d.CharString lastHref;

	UseNode()
	{
		group = null;
		// An empty last reference never equals a non-empty href, so the first build past the href
		// check always copies the target.
		lastHref = new com.dalnevex.tiny2d.CharString("".toCharArray());
	}

	/** Copy constructor to deep clone the graph. */
	private UseNode(UseNode u)
	{
		super(u);
		this.x = u.x;
		this.y = u.y;
		this.width = u.width;
		this.height = u.height;
		// The copy gets no group and an empty lastHref, so it builds its own group and its own
		// copy of the target.
		this.group = null;
		this.lastHref = new com.dalnevex.tiny2d.CharString("".toCharArray());
	}

	/** Make the deep copy. */
	public final ElementNode copy() { return new UseNode(this); }

	/** Attributes. */
	public final int setAttribute(int pid, Object value) throws Exception
	{
		this.dirty = false;
		switch(pid)
		{
			case 109: this.x = ((com.dalnevex.tiny2d.IntKey)value).value; return 0;
			case 123: this.y = ((com.dalnevex.tiny2d.IntKey)value).value; return 0;
			case 41: this.height = ((com.dalnevex.tiny2d.IntKey)value).value; return 0;
			case 107: this.width = ((com.dalnevex.tiny2d.IntKey)value).value; return 0;
			default: return super.setAttribute(pid, value);
		}
	}

	public final Object getAttribute(int pid)
	{
		int ival = 0;
		switch(pid)
		{
			case 109: ival = this.x; break;
			case 123: ival = this.y; break;
			case 41: ival = this.height; break;
			case 107: ival = this.width; break;
			default: return super.getAttribute(pid);
		}
		return new com.dalnevex.tiny2d.IntKey(ival);
	}
	/**
	 * Copies the referenced element into the child group
	 * whenever the reference changes.
	 */
	
	public final int buildPath()
	{
		int res = 0;
		// With an empty or absent reference, this returns 2 before any child group is created.
		if(href == null || href.length == 0) return 2;
		if(group == null)
			group = (GroupElement)document.createElement(14);

		// Append group only if it is not already a child, so repeated builds never add it twice.
		if(children.indexOf(group, 0) == -1) addChild(group, -1);
		// See if the source target has changed.
		if(com.dalnevex.tiny2d.CharString.compareChars(href.chars, 0, href.length, lastHref.chars, 0, lastHref.length) != 0)
		{
			ElementNode sym = null;
			int ind = this.href.indexOf('#', 0);
			if(ind != -1)
			{
				com.dalnevex.tiny2d.CharString refid = ValueFactory.slice(this.href, ind + 1);
				sym = ElementNode.lookup(document, refid);
			}
			// If there is no '#' or the lookup fails, this returns 2 and leaves lastHref unchanged,
			// so the lookup is retried on the next build.
			if(sym == null) return 2;

			// Work on a copy so that the referenced element itself stays untouched.
			sym = sym.copy();
			// This drops the copy of the previous target before the new one is added.
			group.children.size = 0; // Reset.
			group.addChild(sym, -1); // Append the symbol contents.
			// Remember the id so that we don't
			// have to realign on every build.
			this.lastHref = new com.dalnevex.tiny2d.CharString(this.href.chars);
		}
		// The offset and rebuild run on every build, even when the reference has not changed.
		group.transform.setTranslation(this.x, y);
		group.buildPath();
		dirty = true;
		return res;
	}
}
