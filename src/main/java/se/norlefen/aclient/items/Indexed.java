package se.norlefen.aclient.items;

/**
 * Items with a position index that can also move their selection to the previous or next entry.
 */
public interface Indexed {

    public void setIndex(int index);

    public int getIndex();

    public boolean selectPrevious();

    public boolean selectNext();

}
