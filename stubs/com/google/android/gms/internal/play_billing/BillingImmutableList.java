// Stand-in for the Play Billing client library's immutable list helpers (not served by any
// registry here).
package com.google.android.gms.internal.play_billing;

import java.util.Collection;
import java.util.Collections;

import w3.ImmutableList;

public final class BillingImmutableList {
    private BillingImmutableList() {
    }

    public static <E> ImmutableList<E> of() {
        return new ImmutableList<>(Collections.emptyList());
    }

    public static <E> ImmutableList<E> copyOf(Collection<? extends E> items) {
        return new ImmutableList<>(items);
    }
}
