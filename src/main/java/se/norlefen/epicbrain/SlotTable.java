package se.norlefen.epicbrain;

/**
 * Parallel arrays of slot data.
 */
public final class SlotTable {
    /**
     * Parallel arrays indexed by slot; all have length size when built with the sized constructor.
     */
    public int[] scores;
    public byte[] flags;
    public byte[] states;
    public byte[] kinds;
    public byte[] counts;
    public int[] timers;
    public int[] offsets;
    public byte[] types;
    public int[] ids;
    public int size;

    /**
     * Leaves every array null and size 0.
     */
    public SlotTable() {
    }

    public SlotTable(int size) {
        this.size = size;
        scores = new int[size];
        flags = new byte[size];
        states = new byte[size];
        kinds = new byte[size];
        counts = new byte[size];
        timers = new int[size];
        offsets = new int[size];
        types = new byte[size];
        ids = new int[size];
    }
}
