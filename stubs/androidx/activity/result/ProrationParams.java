// Stand-in for the Play Billing client library's subscription update parameters (not served by
// any registry here; placed in this package because the caller imports it from here).
package androidx.activity.result;

public class ProrationParams {
    public String oldPurchaseToken;
    public int prorationMode;
    public int replacementMode;
    public String originalExternalTransactionId;

    /** The argument is unused (the caller passes null). */
    public ProrationParams(Object unused) {
    }
}
