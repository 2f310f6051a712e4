// Stand-in for the Play Billing client library's log event factory (not served by any registry
// here).
package w3;

import com.google.android.gms.internal.play_billing.ApiFailureEvent;

import g1.BillingResult;

public final class ResultFactory {
    private ResultFactory() {
    }

    public static ApiFailureEvent createFailureEvent(int reason, int operationType, BillingResult result) {
        return new ApiFailureEvent(reason, operationType, result);
    }
}
