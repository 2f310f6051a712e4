// Stand-in for the Play Billing client library's argument checks (not served by any registry
// here).
package com.google.android.gms.internal.play_billing;

public final class BillingPreconditions {
    private BillingPreconditions() {
    }

    public static Object checkNotNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
