package com.dalnevex.app;

import se.norlefen.epicbrain.MemoryGame;

public final class RunnerHandle
{
	private MemoryGame game;
	private com.dalnevex.tiny2d.ShapeRenderer display;

	public RunnerHandle(com.dalnevex.tiny2d.ShapeRenderer display)
	{
		this.display = display;
	}

	public final void setGame(MemoryGame r)
	{
		this.game = r;
	}

	public final boolean hasRunner()
	{
		return (game != null);
	}

	/**
	 * Precondition: hasRunner() must return true first, because with no game set this call throws a
	 * NullPointerException.
	 */
	public final void stop()
	{
		this.game.refresh();
	}
}
