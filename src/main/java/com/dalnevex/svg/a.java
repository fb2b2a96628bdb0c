package com.dalnevex.svg;

public final class a extends r
{
	public com.dalnevex.tiny2d.k a_;

	public a() { super(); }
	private a(a t) { super(t); if(t.a_ != null) a_ = new com.dalnevex.tiny2d.k(t.a_.a); }
	public final r a() { return new a(this); }

	public final int a(int aid, Object value) throws Exception
	{
		// Any attribute write clears S, so b() runs again before the element is next used.
		this.S = false;
		switch(aid)
		{
			case 115:
				this.a_ = (com.dalnevex.tiny2d.k)value;
				return 0;

			default:
				return super.a(aid, value);
		}
	}

	public final Object a(int aid)
	{
		switch(aid)
		{
			// Reading 115 never yields null; when unset, an integer wrapper holding 0 is returned.
			case 115: return (a_ != null) ? a_ : new com.dalnevex.tiny2d.j(0);
			default: return super.a(aid);
		}
	}

	public final void a(v v)
	{

	}

	public final int b()
	{
		S = true;
		return 0;
	}
}
