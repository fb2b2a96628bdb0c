package com.dalnevex.svg;

public final class ac extends y
{
	public int b;
	public int c;
	public int d;
	public int e;

	private y f;
	private com.dalnevex.tiny2d.k g;

	ac()
	{
		f = null;
		g = new com.dalnevex.tiny2d.k("".toCharArray());
	}

	/** Copy constructor to deep clone the graph. */
	private ac(ac u)
	{
		super(u);
		this.b = u.b;
		this.c = u.c;
		this.d = u.d;
		this.e = u.e;
		this.f = null;
		this.g = new com.dalnevex.tiny2d.k("".toCharArray());
	}

	/** Make the deep copy. */
	public final r a() { return new ac(this); }

	/** Attributes. */
	public final int a(int pid, Object value) throws Exception
	{
		this.S = false;
		switch(pid)
		{
			case 109: this.b = ((com.dalnevex.tiny2d.j)value).a; return 0;
			case 123: this.c = ((com.dalnevex.tiny2d.j)value).a; return 0;
			case 41: this.e = ((com.dalnevex.tiny2d.j)value).a; return 0;
			case 107: this.d = ((com.dalnevex.tiny2d.j)value).a; return 0;
			default: return super.a(pid, value);
		}
	}

	public final Object a(int pid)
	{
		int ival = 0;
		switch(pid)
		{
			case 109: ival = this.b; break;
			case 123: ival = this.c; break;
			case 41: ival = this.e; break;
			case 107: ival = this.d; break;
			default: return super.a(pid);
		}
		return new com.dalnevex.tiny2d.j(ival);
	}
	/**
	 * Copies the referenced element into the child group
	 * whenever the reference changes.
	 */
	
	public final int b()
	{
		int res = 0;
		// With an empty or absent reference, this returns 2 before any child group is created.
		if(T == null || T.b == 0) return 2;
		if(f == null)
			f = (y)n.a(14);

		// Append f only if it is not already a child, so repeated builds never add it twice.
		if(p.a(f, 0) == -1) a(f, -1);
		// See if the source target has changed.
		if(com.dalnevex.tiny2d.k.a(T.a, 0, T.b, g.a, 0, g.b) != 0)
		{
			r sym = null;
			int ind = this.T.a('#', 0);
			if(ind != -1)
			{
				com.dalnevex.tiny2d.k refid = ad.a(this.T, ind + 1);
				sym = r.a(n, refid);
			}
			// If there is no '#' or the lookup fails, this returns 2 and leaves g unchanged, so
			// the lookup is retried on the next build.
			if(sym == null) return 2;

			// Work on a copy so that the referenced element itself stays untouched.
			sym = sym.a();
			f.p.b = 0; // Reset.
			f.a(sym, -1); // Append the symbol contents.
			// Remember the id so that we don't
			// have to realign on every build.
			this.g = new com.dalnevex.tiny2d.k(this.T.a);
		}
		// The offset and rebuild run on every build, even when the reference has not changed.
		f.N.a(this.b, c);
		f.b();
		S = true;
		return res;
	}
}
