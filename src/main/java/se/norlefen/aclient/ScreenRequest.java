package se.norlefen.aclient;

import java.util.Vector;

/**
 * A request passed between the canvas and the {@link RequestDispatcher}.
 */
public final class ScreenRequest {
	/**
	 * Positive for requests processed by the dispatcher, negative for UI commands.
	 */
	public int type = 0;
	/** Parameters of the request */
	public Vector params = null;
	/** Page the request belongs to */
	public Menu page = null;
	/** If set, the page is not put on the screen and the overlay is not shown */
	public boolean silent = false;
	/** Set to 5 * {@link #delayBase} after a silent, non-instant request */
	public int delayTicks = 0;
	/**
	 * Multiplier for delayTicks; example: delayBase 2 gives 10 ticks.
	 */
	public int delayBase = 1;
	public boolean instant = true;
	public boolean locked = false;

	/**
	 * Constructor for creating empty objects.
	 */
	public ScreenRequest() { this(0); }
	public ScreenRequest(int type) {
		this(type, new Vector());
	}
	public ScreenRequest(int type, Vector data) {
		this.type = type;
		this.params = data;
	}
}
