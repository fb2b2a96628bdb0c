package com.dalnevex.svg;

public class aa extends r
{
	public com.dalnevex.tiny2d.i h_2;

	/** Avoid instantiating this class directly. */
	aa() { super(); }
	/** Copy constructor to deep clone the graph. */
	public aa(aa im) { super(im); if(im.h_2 != null) h_2 = new com.dalnevex.tiny2d.i(im.h_2); }
	/** Make the deep copy. */
	public r a() { return new aa(this); }
	/** Actual drawing code. */
	public final void a(v v)
	{
		if(y() && z())
		{
			com.dalnevex.tiny2d.w clip = new com.dalnevex.tiny2d.w();
			// Rebuild only when an attribute write has cleared S. If b() finds no path, the null
			// check below skips drawing.
			if(S == false) b();
			if(h_2 == null) return;
			com.dalnevex.tiny2d.a dg = v.b();
			com.dalnevex.tiny2d.e atr = dg.a();
			com.dalnevex.tiny2d.c xform = null;
			if(o.m == 32)
			{
				atr.c = o.A();
				xform = new com.dalnevex.tiny2d.c(this.N);
			}
			else
			{
				atr.c = A();
			}
			atr.f = (g() == 36) ? 1 : 2;
			atr.g = f();
			atr.q = o();
			atr.h_2 = h();
			atr.p = p();

			int[] dasha = i();
			// The shared default array u.d is matched by identity and passed on as null.
			atr.m = (dasha != u.d) ? dasha : null;
			atr.n = j();
			atr.i = n();

			int op = k();
			if(op == 48)
			{
				atr.j = 2;
			}
			else if(op == 53)
			{
				atr.j = 3;
			}
			else atr.j = 1;
			int stw = l();
			if(stw == 48)
				atr.k = 2;
			else if(stw == 12)
				atr.k = 3;
			else atr.k = 1;
			atr.l = m();
			atr.o = q();
			// Keep a copy of the current clip in clip before replacing it with the one derived
			// from v.e. The copy is put back after drawing.
			com.dalnevex.tiny2d.w origClip = atr.d.c(v.e);
			clip.a(atr.d);
			atr.d.a(origClip);
			dg.a(h_2, this.B(), xform);
			// Restore the clip.
			atr.d.a(clip);
		}
	}

	public int b()
	{
		// With no path, this returns 2 and leaves S false, so the next draw tries again.
		if(this.h_2 == null) return 2;
		this.R = this.h_2.e();
		this.S = true;
		return 0;
	}

	public int a(int aid, Object value) throws Exception
	{
		this.S = false;
		switch(aid)
		{
			case 20: this.h_2 = (com.dalnevex.tiny2d.i)value; return 0;
			default: return super.a(aid, value);
		}
	}

	public Object a(int aid)
	{
		switch(aid)
		{
			case 20: return this.h_2;
			default: return super.a(aid);
		}
	}
}
