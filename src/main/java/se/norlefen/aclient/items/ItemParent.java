package se.norlefen.aclient.items;

/**
 * === Interface: Container of child items
 */
public interface ItemParent {

	/**
	 * === Interface ItemParent
	 *
	 * Get a flat array of the children.
	 *
	 * @param deep	Descend into nested containers
	 * @return The items.
	 */
	public Item[] flatten(boolean deep);

	/**
	 * === Interface ItemParent
	 *
	 * Get the currently selected leaf in a sequence of parents
	 *
	 * @param deep	Passed on to nested containers
	 * @return The selected leaf.
	 */
	public Item getSelectedLeaf(boolean deep);

	/**
	 * === Interface ItemParent
	 *
	 * Navigate children.
	 *
	 * @param key The key to navigate to, or a special negative value.
	 */
	public void navigate(int key);
}
