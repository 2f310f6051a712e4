// Stand-in for the Play Billing client library's iterable helpers (not served by any registry
// here).
package com.google.android.gms.internal.play_billing;

import java.util.Iterator;

public final class BillingIterables {
    private BillingIterables() {
    }

    /** The first item, or defaultValue when there is none. */
    public static Object getFirst(Iterable<?> items, Object defaultValue) {
        Iterator<?> iterator = items.iterator();
        return iterator.hasNext() ? iterator.next() : defaultValue;
    }
}
