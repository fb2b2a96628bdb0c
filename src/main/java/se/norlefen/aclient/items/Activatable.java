package se.norlefen.aclient.items;

/**
 * === Interface: Activatable element
 */
public interface Activatable {

	/**
	 * === Interface Activatable
	 *
	 * @return True if the element is activatable.
	 */
	public boolean isActivatable();

	/**
	 * === Interface Activatable
	 *
	 * @return True if the element is cancelable.
	 */
	public boolean isCancelable();
}
