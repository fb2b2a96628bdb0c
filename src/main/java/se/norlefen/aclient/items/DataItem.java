package se.norlefen.aclient.items;

/**
 * Implemented by items that have data associated with them
 */
public interface DataItem {

    /**
     * Items that carry a data object along with flag bits.
     */
    public Object getData();

    public int getFlags();

}
