package se.norlefen.aclient.items;

/**
 * === Interface: Wrapping
 */
public interface Wrappable {

	/**
	 * === Interface Wrappable
	 *
	 * Get "wrapping" property.
	 *
	 * A wrapping element is sized with the full height given by its parent.
	 *
	 * @return True if wrapping.
	 */
	public boolean isWrapping();

	/**
	 * === Interface Wrappable
	 *
	 * @return The height of the tallest child element.
	 */
	public int getMaxChildHeight();
}
