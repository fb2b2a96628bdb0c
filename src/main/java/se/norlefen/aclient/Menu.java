/*
 * Holds a menu's id, element, entry and listener vectors, soft-key commands and state flags as
 * public fields, and finds the FormCursor bound to a given ScrollPanel.
 */
package se.norlefen.aclient;

import java.util.Vector;

import javax.microedition.lcdui.Command;

public final class Menu
{
    public int id = 0;
    public Vector elements = null;

    public Command leftCommand = null;
    public Command rightCommand = null;

    public Vector listeners = null;
    public boolean visible = false;

    public Vector entries = null;
    public boolean changed = false;
    public int level = 0;

    public Menu()
    {
        this(0);
    }

    /**
     * All three vectors start out non-null and empty; the no-argument constructor uses id 0.
     */
    public Menu(int typ)
    {
        id = typ;
        elements = new Vector();
        entries = new Vector();
        listeners = new Vector();
    }

    /**
     * Finds the entry bound to a ScrollPanel.
     *
     * @param form The ScrollPanel to search for.
     * @return The FormCursor if found, null otherwise.
     */
    public final FormCursor findEntry(ScrollPanel form)
    {
        // Every element of entries must be a FormCursor. The first one whose form is the same
        // object (==) wins.
        if (entries == null)
            return null;

        FormCursor result = null;
        for (int i = 0; i < entries.size(); i++) {
            if (((FormCursor) entries.elementAt(i)).form == form) {
                result = (FormCursor) entries.elementAt(i);
                break;
            }
        }
        return result;
    }
}
