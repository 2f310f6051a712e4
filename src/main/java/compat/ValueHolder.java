package compat;

/**
 * A value; the int tag that callers pass with it is not kept.
 */
public final class ValueHolder {
    public final Object value;

    public ValueHolder(Object value, int tag) {
        this.value = value;
    }
}
