package se.norlefen.aclient;

import java.util.Vector;

import javax.microedition.lcdui.Command;

public final class ScreenState
{
    public int kind = 0;
    public Vector bindings = null;

    public Command leftCommand = null;
    public Command rightCommand = null;

    public Vector listeners = null;
    public boolean visible = false;

    public Vector entries = null;
    public boolean changed = false;
    public int selected = 0;

    public ScreenState()
    {
        this(0);
    }

    private ScreenState(int typ)
    {
        kind = typ;
        bindings = new Vector();
        entries = new Vector();
        listeners = new Vector();
    }

    /**
     * Finds the entry bound to a FormScreen.
     *
     * @param form The FormScreen to search for.
     * @return The FormEntry if found, null otherwise.
     */
    public final FormEntry findEntry(FormScreen form)
    {
        if (entries == null)
            return null;

        // Entries are compared by identity, and the first match wins.
        FormEntry result = null;
        for (int i = 0; i < entries.size(); i++) {
            if (((FormEntry) entries.elementAt(i)).form == form) {
                result = (FormEntry) entries.elementAt(i);
                break;
            }
        }
        return result;
    }
}
