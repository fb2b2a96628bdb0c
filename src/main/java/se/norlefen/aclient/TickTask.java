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
    protected boolean paused = false;

    private void schedule(ScreenRequest comp)
    {
        // Re-queued requests are marked silent and unlocked, and an expired counter is reset to
        // the base delay.
        comp.silent = true;
        comp.locked = false;
        if (comp.delayTicks <= 0) {
            comp.delayTicks = comp.delayBase;
        }
        synchronized (pending) {
            // The check prevents the same request from being queued twice.
            if (pending.indexOf(comp) == -1)
                pending.addElement(comp);
        }
    }

    public final void setModel(RequestDispatcher m)
    {
        model = m;
    }

    /**
     * Sets the flag that lets run() process the pending queue.
     */
    public final void pause()
    {
        paused = true;
    }

    /**
     * Clears the flag, so run() does nothing.
     */
    public final void resume()
    {
        paused = false;
    }

    public final void run()
    {
        // Despite the name, ticks are processed only while paused is true.
        if (!paused) return;

        // Requests are collected here during the drain and re-queued afterwards, so each one is
        // handled at most once per tick.
        scheduled.removeAllElements();

        while (true) {

            ScreenRequest comp = null;
            // Only the dequeue is locked, so other threads can schedule while a request is being
            // dispatched.
            synchronized (pending) {
                if (!pending.isEmpty()) {
                    comp = (ScreenRequest) pending.firstElement();
                    pending.removeElement(comp);
                }
            }

            if (comp == null) break;
            comp.delayTicks--;
            if (comp.delayTicks <= 0 && !comp.locked) {
                // A negative type goes to the canvas and any other type goes to the model.
                if (comp.type < 0) {
                    model.canvas.dispatchRequest(0, comp);
                } else {
                    model.post(comp);
                }
                if (comp.instant)
                    comp.delayTicks = comp.delayBase;
                else
                    comp.delayTicks = Integer.MAX_VALUE;
            }
            scheduled.addElement(comp);
        }

        for (int i = 0; i < scheduled.size(); i++) {
            ScreenRequest comp = (ScreenRequest) scheduled.elementAt(i);
            // A request that becomes locked during dispatch is dropped from the queue.
            if (!comp.locked) schedule(comp);
        }
    }
}
