package com.dalnevex.app;

import se.norlefen.epicbrain.MemoryGame;

public final class RunnerHandle
{
	private MemoryGame game;
	private com.dalnevex.tiny2d.ShapeRenderer renderer;

	public RunnerHandle(com.dalnevex.tiny2d.ShapeRenderer renderer)
	{
		this.renderer = renderer;
	}

	/**
	 * Passing null makes hasGame() false again, and refresh() must then not be called.
	 */
	public final void setGame(MemoryGame game)
	{
		this.game = game;
	}

	public final boolean hasGame()
	{
		return (game != null);
	}

	/**
	 * Precondition: hasGame() must return true first, because with no game set this call throws a
	 * NullPointerException.
	 */
	public final void refresh()
	{
		this.game.refresh();
	}
}
