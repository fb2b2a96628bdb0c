package se.norlefen.aclient.items;

/**
 * Items with a position index that can also report being empty or locked.
 */
public interface Indexed {

    public void setIndex(int index);

    public int getIndex();

    public boolean isEmpty();

    public boolean isLocked();

}
