package se.norlefen.aclient.items;

/**
 * Implemented by items whose content can be scrolled
 */
public interface Scrollable {

    /**
     * The argument is a direction flag; ScrollText ignores it.
     */
    public boolean canScroll(boolean up);

    public boolean scrollUp(boolean up);

    public boolean scrollDown(boolean up);

}
