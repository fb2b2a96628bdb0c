/*
 * Timer task that, while enabled, counts down the delays of pending ScreenRequests and fires those
 * that are due. A request with a negative type goes to the canvas; any other goes to model.post.
 * Each run drains pending into scheduled and then queues the unlocked requests again through
 * schedule. Firing resets the delay to delayBase for instant requests, or to Integer.MAX_VALUE for
 * the rest.
 */
package se.norlefen.aclient;

import java.util.TimerTask;
import java.util.Vector;

public final class TickTask extends TimerTask
{
    protected RequestDispatcher model = null;
    protected Vector pending = new Vector();
    protected Vector scheduled = new Vector();
    /**
     * Ticks are only processed while this flag is set.
     */
    protected boolean enabled = false;

    /**
     * The delay is refilled from delayBase only when it is not positive. The equals-based indexOf
     * check keeps a request from being queued twice.
     */
    private void schedule(ScreenRequest req)
    {
        req.silent = true;
        req.locked = false;
        if (req.delayTicks <= 0) {
            req.delayTicks = req.delayBase;
        }
        synchronized (pending) {
            if (pending.indexOf(req) == -1)
                pending.addElement(req);
        }
    }

    public final void setModel(RequestDispatcher m)
    {
        model = m;
    }

    /**
     * Sets the flag that lets run() process the pending queue.
     */
    public final void enable()
    {
        enabled = true;
    }

    /**
     * Clears the flag, so run() does nothing.
     */
    public final void disable()
    {
        enabled = false;
    }

    public final void run()
    {
        if (!enabled) return;

        scheduled.removeAllElements();

        while (true) {

            ScreenRequest req = null;
            // The lock covers only one removal at a time, so other threads can add requests while
            // this loop works.
            synchronized (pending) {
                if (!pending.isEmpty()) {
                    req = (ScreenRequest) pending.firstElement();
                    pending.removeElement(req);
                }
            }

            if (req == null) break;
            req.delayTicks--;
            // With delayBase 3, the delay goes 2, 1, 0 and the request fires on the third tick; a
            // locked request still counts down but does not fire.
            if (req.delayTicks <= 0 && !req.locked) {
                if (req.type < 0) {
                    model.canvas.dispatchRequest(0, req);
                } else {
                    model.post(req);
                }
                if (req.instant)
                    req.delayTicks = req.delayBase;
                else
                    req.delayTicks = Integer.MAX_VALUE;
            }
            scheduled.addElement(req);
        }

        // Requests are queued again only after pending is drained, so each one is handled at most
        // once per tick and locked ones are dropped.
        for (int i = 0; i < scheduled.size(); i++) {
            ScreenRequest req = (ScreenRequest) scheduled.elementAt(i);
            if (!req.locked) schedule(req);
        }
    }
}
