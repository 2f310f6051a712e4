// Stand-in for the Play Billing client library's error-delivery task (not served by any registry
// here; placed in this package because the caller imports it from here). Mode 4: product details
// listener gets SERVICE_TIMEOUT and an empty list; 5: acknowledgement listener gets
// SERVICE_TIMEOUT; 6: purchases listener gets SERVICE_TIMEOUT and an empty list; 8: the given
// BillingResult goes to the client's PurchasesUpdatedListener with null purchases.
package androidx.appcompat.widget;

import g1.AcknowledgePurchaseResponseListener;
import g1.BillingClientImpl;
import g1.BillingResult;
import g1.BillingResults;
import g1.ProductDetailsResponseListener;
import g1.PurchasesResponseListener;

import java.util.ArrayList;

public class ErrorRunnable implements Runnable {
    private final BillingClientImpl client;
    private final Object target;
    private final int mode;

    public ErrorRunnable(BillingClientImpl client, Object listenerOrResult, int mode) {
        this.client = client;
        this.target = listenerOrResult;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 4:
                ((ProductDetailsResponseListener) target).onProductDetailsResponse(BillingResults.SERVICE_TIMEOUT, new ArrayList<>());
                break;
            case 5:
                ((AcknowledgePurchaseResponseListener) target).onAcknowledgePurchaseResponse(BillingResults.SERVICE_TIMEOUT);
                break;
            case 6:
                ((PurchasesResponseListener) target).onQueryPurchasesResponse(BillingResults.SERVICE_TIMEOUT, new ArrayList<>());
                break;
            case 8:
                client.listener.onPurchasesUpdated((BillingResult) target, null);
                break;
            default:
                throw new IllegalArgumentException("Unknown mode " + mode);
        }
    }
}
