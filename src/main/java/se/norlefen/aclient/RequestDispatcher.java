package se.norlefen.aclient;

import java.util.Timer;
import java.util.Vector;

/**
 * Queues requests, processes each on its own thread and passes the result
 * back to {@link ScreenCanvas}. Optionally drives an {@link TickTask} on a timer.
 */

public abstract class RequestDispatcher implements Runnable {
	/** Canvas receiving the results */
	public ScreenCanvas canvas = null;
	/** Timer task scheduled by the constructor */
	public TickTask ticker = null;
	/** Requests waiting to be processed */
	protected Vector queue = null;
	/** Timer running the ticker */
	protected Timer timer = null;

	/**
	 * Convenience constructor for the default behavior, see
	 * {@link RequestDispatcher#RequestDispatcher(TickTask ticker, int delay, int period)}.
	 */
	public RequestDispatcher() {
		// The default ticker starts after 500 ms and runs every 100 ms.
		this(new TickTask(), 500, 100);
	}

	/**
	 * Schedules the ticker, if any, with the given delay and period.
	 */
	public RequestDispatcher(
			TickTask ticker, int delay, int period) {
		this.ticker = ticker;
		queue = new Vector();
		if (null != ticker) {
			timer = new java.util.Timer();
			this.ticker.setModel(this);
			timer.schedule(ticker, delay, period);
		}
	}
	/**
	 * Processes a request with a positive type.
	 * @param req request data
	 * @return result code passed to {@link ScreenCanvas#dispatchRequest ScreenCanvas.dispatchRequest}
	 */
	protected abstract int process(
			ScreenRequest req);
	/**
	 * Stops the timer and clears the ticker and the queue.
	 */
	public final void stop() {
		if (null != timer) timer.cancel();
		if (null != ticker) {
			// Disables the ticker before emptying its lists.
			ticker.disable();
			ticker.scheduled.removeAllElements();
			ticker.pending.removeAllElements();
			ticker = null;
		}
		if (null != queue) queue.removeAllElements();
	}
	/**
	 * Queues a request and starts a thread to process it.
	 * @param req application-specific request data object
	 */
	public final void post(ScreenRequest req) {
		synchronized(queue) { queue.addElement(req); }
		// Each post starts one thread, which takes one request, so threads and requests balance.
		new Thread(this).start();
	}
	/**
	 * Enables the ticker, if any.
	 */
	public final void pulse() {
		if (null != ticker) ticker.enable();
	}
	/**
	 * Takes the first queued request, processes it if its type is positive
	 * and hands it to {@link ScreenCanvas#dispatchRequest}.
	 */
	public void run() {
		ScreenRequest req = null;
		synchronized(queue) {
			if(!queue.isEmpty()) {
				req = (ScreenRequest)queue.firstElement();
				// Requests are taken oldest first; threads may still finish out of order.
				queue.removeElement(req);
			}
		}
		if(null == req) return;
		if(req.type > 0) {
			// Gives every positive request a page so the canvas can match it with pendingPage.
			if(null == req.page) req.page = new Menu();
			int resp;
			if((resp = process(req)) != 0
					&& req.silent && !req.instant) req.delayTicks = 5 * req.delayBase;
			canvas.dispatchRequest(resp, req);
		} else canvas.dispatchRequest(0, req);
	}

}
