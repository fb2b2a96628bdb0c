package se.norlefen.aclient.items;

/**
 * Implemented by items whose content can be scrolled
 */
public interface Scrollable {

    /**
     * With deep set, scrollable children count too; ScrollText ignores it.
     */
    public boolean canScroll(boolean deep);

    public boolean scrollUp(boolean allowExtra);

    public boolean scrollDown(boolean allowExtra);

}
