// Stand-in for the Play Billing client library's service call task (not served by any registry
// here). Mode 0: product details (QueryProductDetailsRequest, ProductDetailsResponseListener);
// 1: acknowledge (AcknowledgeParams, AcknowledgePurchaseResponseListener); 2: buy intent
// (productId, productType), returns the service's Bundle; 3: owned purchases (type,
// PurchasesResponseListener). Modes 0, 1 and 3 answer on the client's callback handler.
package g1;

import android.os.Bundle;

import com.android.billingclient.api.Purchase;
import com.android.vending.billing.StoreBillingService;
import com.google.android.gms.internal.play_billing.BillingHelper;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class BillingCallable implements Callable<Object> {
    private final BillingClientImpl client;
    private final Object first;
    private final Object second;
    private final int mode;

    public BillingCallable(BillingClientImpl client, Object first, Object second, int mode) {
        this.client = client;
        this.first = first;
        this.second = second;
        this.mode = mode;
    }

    @Override
    public Object call() {
        StoreBillingService service = client.service;
        String packageName = client.applicationContext.getPackageName();
        if (mode == 2) {
            if (service == null) {
                throw new IllegalStateException("Billing service is not connected.");
            }
            return service.getBuyIntent(3, packageName, (String) first, (String) second, null);
        }
        Bundle bundle = null;
        if (service != null) {
            if (mode == 0) {
                List<ProductItem> items = ((QueryProductDetailsRequest) first).productList;
                ArrayList<String> productIds = new ArrayList<>();
                for (ProductItem item : items) {
                    productIds.add(item.productId);
                }
                bundle = service.getProductDetails(packageName, items.get(0).productType, productIds);
            } else if (mode == 1) {
                bundle = service.acknowledgePurchase(packageName, ((AcknowledgeParams) first).purchaseToken);
            } else if (mode == 3) {
                bundle = service.getPurchases(packageName, (String) first);
            }
        }
        BillingResult result = service == null ? BillingResults.SERVICE_DISCONNECTED
                : BillingResults.of(BillingHelper.getResponseCode(bundle, "BillingClient"),
                        BillingHelper.getDebugMessage(bundle, "BillingClient"));
        if (Thread.currentThread().isInterrupted()) {
            return null; // timed out: the timeout runnable answers instead
        }
        if (mode == 0) {
            List<ProductDetails> details = new ArrayList<>();
            ArrayList<String> jsonList = bundle == null ? null : bundle.getStringArrayList("DETAILS_LIST");
            if (result.responseCode == 0 && jsonList != null) {
                for (String json : jsonList) {
                    try {
                        details.add(new ProductDetails(json));
                    } catch (JSONException e) {
                        BillingHelper.logException("BillingClient", "Got a JSON exception trying to decode ProductDetails.", e);
                    }
                }
            }
            ProductDetailsResponseListener listener = (ProductDetailsResponseListener) second;
            client.getCallbackHandler().post(() -> listener.onProductDetailsResponse(result, details));
        } else if (mode == 1) {
            AcknowledgePurchaseResponseListener listener = (AcknowledgePurchaseResponseListener) second;
            client.getCallbackHandler().post(() -> listener.onAcknowledgePurchaseResponse(result));
        } else if (mode == 3) {
            List<Purchase> purchases = result.responseCode == 0 ? BillingHelper.getPurchases(bundle, "BillingClient") : null;
            List<Purchase> answer = purchases != null ? purchases : new ArrayList<>();
            PurchasesResponseListener listener = (PurchasesResponseListener) second;
            client.getCallbackHandler().post(() -> listener.onQueryPurchasesResponse(result, answer));
        }
        return null;
    }
}
