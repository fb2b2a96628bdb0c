package com.dalnevex.app;

import se.norlefen.epicbrain.MemoryGame;

public final class a
{
	private MemoryGame a;
	private com.dalnevex.tiny2d.a b;

	public a(com.dalnevex.tiny2d.a display)
	{
		this.b = display;
	}

	public final void a(MemoryGame r)
	{
		this.a = r;
	}

	public final boolean a()
	{
		return (a != null);
	}

	/**
	 * Precondition: a() must return true first, because with no game set this call throws a
	 * NullPointerException.
	 */
	public final void b()
	{
		this.a.refresh();
	}
}
