// Stand-in for the Play Billing client library's acknowledgement listener (not served by any
// registry here).
package g1;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
