// Stand-in for the Play Billing client library's success log event (not served by any registry
// here).
package com.google.android.gms.internal.play_billing;

public class ApiSuccessEvent {
    public final int operationType;

    ApiSuccessEvent(int operationType) {
        this.operationType = operationType;
    }

    public static ApiSuccessEventBuilder newBuilder() {
        return new ApiSuccessEventBuilder();
    }
}
