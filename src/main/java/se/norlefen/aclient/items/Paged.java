package se.norlefen.aclient.items;

/**
 * === Interface: Paging
 */
public interface Paged {

	/**
	 * === Interface Paged
	 *
	 * Get height of scrolled contents.
	 *
	 * @param full Return the full height regardless of scrolling.
	 * @return The height in pixels.
	 */
	public int  getHeight(boolean full);

	/**
	 * === Interface Paged
	 *
	 * @return True if the element is scrollable.
	 */
	public boolean isScrollable();

	/**
	 * === Interface Paged
	 *
	 * Get how many rows should be drawn.
	 *
	 * @return Number of rows.
	 */
	public int  getRowCount();

	/**
	 * === Interface Paged
	 *
	 * Reset scrolling.
	 */
	public void resetScroll();

	/**
	 * === Interface Paged
	 *
	 * Scroll down.
	 *
	 * @return True if scrolled.
	 */
	public boolean scrollDown();

	/**
	 * === Interface Paged
	 *
	 * Scroll up.
	 *
	 * @return True if scrolled.
	 */
	public boolean scrollUp();
}
