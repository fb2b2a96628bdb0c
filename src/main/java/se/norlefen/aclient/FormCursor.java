package se.norlefen.aclient;

/**
 * A storage object for a form and three position values.
 */
public final class FormCursor {

	public ScrollPanel form = null;
	public int focusKey = 0;
	public int firstVisibleKey = 0;
	public int itemIndex = 0;

	/**
	 * Convenience default constructor.
	 */
	public FormCursor() {}

	/**
	 * Convenience constructor.
	 */
	public FormCursor(ScrollPanel form) {
		this.form = form;
	}
}
