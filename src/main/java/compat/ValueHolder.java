package compat;

/**
 * A value with an int tag telling what it holds.
 */
public final class ValueHolder {
    public final Object value;
    public final int tag;

    public ValueHolder(Object value, int tag) {
        this.value = value;
        this.tag = tag;
    }
}
