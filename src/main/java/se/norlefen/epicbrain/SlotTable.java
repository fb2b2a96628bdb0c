/*
 * Groups nine parallel per-slot arrays that share the indexes 0 to size-1. GameScreen loads a
 * table and hands it to GameState.
 */
package se.norlefen.epicbrain;

/**
 * Parallel arrays of slot data.
 */
public final class SlotTable {
    public int[] numbers;
    public byte[] groups;
    public byte[] recordIds;
    public byte[] kinds;
    public byte[] sizeCodes;
    public int[] solvedCounts;
    public int[] offsets;
    public byte[] tries;
    public int[] durations;
    public int size;

    /**
     * Leaves every array null and size at 0, so the caller must assign them.
     */
    public SlotTable() {
    }

    public SlotTable(int size) {
        this.size = size;
        numbers = new int[size];
        groups = new byte[size];
        recordIds = new byte[size];
        kinds = new byte[size];
        sizeCodes = new byte[size];
        solvedCounts = new int[size];
        offsets = new int[size];
        tries = new byte[size];
        durations = new int[size];
    }
}
