package se.norlefen.aclient;

import se.norlefen.aclient.items.AnimatedItem;

/**
 * A message window shown on top of the form.
 */
public final class ActiveItem extends AnimatedItem {

	public final boolean hasHandler() {
		return true;
	}
	/** Restarts the animation when shown */
	public final void setVisible(boolean flag) {
		super.setVisible(flag);
		// Showing the overlay restarts its animation at frame 0.
		if(flag) currentFrame = 0;
	}
}
