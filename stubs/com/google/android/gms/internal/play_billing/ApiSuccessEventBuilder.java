// Stand-in for the Play Billing client library's success log event builder (not served by any
// registry here).
package com.google.android.gms.internal.play_billing;

public class ApiSuccessEventBuilder {
    private int operationType;

    public ApiSuccessEventBuilder setOperationType(int operationType) {
        this.operationType = operationType;
        return this;
    }

    public ApiSuccessEvent build() {
        return new ApiSuccessEvent(operationType);
    }
}
