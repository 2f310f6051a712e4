// Stand-in for the Play Billing client library's client type (not served by any registry here):
// the abstract face of BillingClientImpl.
package g1;

public abstract class BillingClient {
    public abstract boolean isReady();
}
