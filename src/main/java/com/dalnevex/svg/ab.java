package com.dalnevex.svg;

public final class ab extends r
{
	public com.dalnevex.tiny2d.h b;
	public com.dalnevex.tiny2d.c c;
	public int d;
	public int e;
	public com.dalnevex.tiny2d.k f;

	ab()
	{
		super();
		this.b = new com.dalnevex.tiny2d.h(new com.dalnevex.tiny2d.u(1));
		this.c = new com.dalnevex.tiny2d.c();
	}

	public final void c()
	{
		com.dalnevex.tiny2d.u atr = this.b.e;
		this.d = 41;
		this.e = 38;
		// Defaults depend on m: the 19 case sets i, g, f and h, and the other case sets j, g and
		// f.
		if(m == 19)
		{
			atr.i = 0;
			atr.g = 0;
			atr.f = 0;
			atr.h = 256;
		}
		else
		{
			atr.j = 128;
			atr.g = 128;
			atr.f = 128;
		}
	}

	/** Copy constructor to deep clone the graph. */
	private ab(ab s)
	{
		super(s);
		b = com.dalnevex.tiny2d.h.a(s.b);
		c = new com.dalnevex.tiny2d.c(s.c);
		d = s.d;
		e = s.e;
		if(s.f != null) f = new com.dalnevex.tiny2d.k(s.f.a);
	}

	/** Make the deep copy. */
	public final r a() { return new ab(this); }

	/** Attributes. */
	public final int a(int aid, Object value) throws Exception
	{
		com.dalnevex.tiny2d.u atr = this.b.e;
		this.S = false;
		switch(aid)
		{
			case 38:
				this.c = (com.dalnevex.tiny2d.c)value;
				return 0;

			case 65: atr.j = ((com.dalnevex.tiny2d.j)value).a; return 0;
			case 19:
			// Each of these pairs of ids maps onto the same field, so the last write wins.
			case 124: atr.g = ((com.dalnevex.tiny2d.j)value).a; return 0;
			case 18:
			case 111: atr.f = ((com.dalnevex.tiny2d.j)value).a; return 0;
			case 125: atr.i = ((com.dalnevex.tiny2d.j)value).a; return 0;
			case 112: atr.h = ((com.dalnevex.tiny2d.j)value).a; return 0;
			case 75: this.d = ((com.dalnevex.tiny2d.j)value).a; return 0;
			case 39: this.e = ((com.dalnevex.tiny2d.j)value).a; return 0;
			case 115: this.f = (com.dalnevex.tiny2d.k)value; return 0;

			default: return super.a(aid, value);
		}
	}

	public final Object a(int aid)
	{
		int ival = 0;
		Object ref = null;
		com.dalnevex.tiny2d.u atr = this.b.e;
		switch(aid)
		{
			case 38: ref = this.c; break;
			case 65: ival = atr.j; break;
			case 19: case 124: ival = atr.g; break;
			case 18: case 111: ival = atr.f; break;
			case 125: ival = atr.i; break;
			case 112: ival = atr.h; break;
			case 75: ival = this.d; break;
			case 39: ival = this.e; break;
			case 115: ref = this.f; break;

			default: return super.a(aid);
		}
		// For 38 and 115 the stored reference is returned. If it is null, an integer wrapper
		// holding 0 is returned instead.
		return (ref != null) ? ref : new com.dalnevex.tiny2d.j(ival);
	}

	public final void a(v v)
	{

	}

	public final int b()
	{
		int res = 0;
		com.dalnevex.tiny2d.u atr = this.b.e;
		if(this.m == 19)
			atr.a_2 = 1;
		else
			atr.a_2 = 2;
		switch(this.d)
		{
			case 43: atr.l = 1; break;
			case 45: atr.l = 2; break;
			default: atr.l = 0; break;
		}

		atr.m = (this.e == 38) ? 1 : 0;
		atr.d = this.c;
		int sz = p.b;
		// Reset the stop count so that stops are collected again from scratch on every build, in
		// child order.
		atr.k.b = 0;
		for(int i = 0; i < sz; i++)
		{
			r n;
			// Only non-null children whose m is 29 are taken as stops and cast to ae.
			if((n = (r)p.a[i]) != null && n.m == 29)
			{
				ae s = (ae)n;
				// The top 8 bits hold s.s() and the low 24 bits hold s.r().d. For example, 255 and
				// 0x123456 give 0xFF123456.
				atr.a((s.s() << 24) + (s.r().d & 0xffffff), s.b);
			}
		}
		atr.a();
		this.S = true;
		return res;
	}

	/**
	 * Collects the regions of all shapes in the document whose
	 * paint refers to {@code q}.
	 */

	public final com.dalnevex.tiny2d.w b(v v)
	{
		com.dalnevex.tiny2d.w ib = new com.dalnevex.tiny2d.w();
		a(n.c, this.q, v, ib);
		return ib;
	}

	/**
	 * The tree is searched recursively and each shape whose paint
	 * refers to the given id gets its region added.
	 */

	private static void a(r s, com.dalnevex.tiny2d.k cr, v v, com.dalnevex.tiny2d.w b)
	{
		com.dalnevex.tiny2d.u pr = s.t.e;
		com.dalnevex.tiny2d.u k = s.v.e;

		// A match adds this shape's region and stops the descent. Children are searched only when
		// neither paint matches.
		if((pr != null && pr.a_2 == 5 && pr.c != null && pr.c.equals(cr))
				|| (k != null && k.a_2 == 5 && k.c != null && k.c.equals(cr)))
		{
			b.b(s.b(v));
		}
		else
		{
			for(int i = 0; i < s.p.b; i++)
			{
				r n;
				if((n = (r)s.p.a[i]) != null) a(n, cr, v, b);
			}
		}
	}

}
