// Stand-in for the Play Billing client library's failure log event (not served by any registry
// here).
package com.google.android.gms.internal.play_billing;

import g1.BillingResult;

public class ApiFailureEvent {
    public final int reason;
    public final int operationType;
    public final BillingResult result;

    public ApiFailureEvent(int reason, int operationType, BillingResult result) {
        this.reason = reason;
        this.operationType = operationType;
        this.result = result;
    }
}
