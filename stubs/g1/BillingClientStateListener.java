// Stand-in for the Play Billing client library's setup listener (not served by any registry here).
package g1;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
