// Stand-in for the Play Billing client library's immutable list factory (not served by any
// registry here).
package w3;

import java.util.Arrays;

public final class ListFactory {
    private ListFactory() {
    }

    @SafeVarargs
    public static <E> ImmutableList<E> of(E... items) {
        return new ImmutableList<>(Arrays.asList(items));
    }
}
