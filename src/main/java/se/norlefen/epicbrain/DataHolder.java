/*
 * Wraps one mutable byte array, null until a caller assigns it.
 */
package se.norlefen.epicbrain;

public final class DataHolder {
    public byte[] data = null;
}
