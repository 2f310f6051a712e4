// Stand-in for the Play Billing client library's cast helper (not served by any registry here).
package a3;

public final class Casts {
    private Casts() {
    }

    /** Returns the value unchanged (the caller only passes values it casts itself). */
    public static Object requireType(Object value) {
        return value;
    }
}
