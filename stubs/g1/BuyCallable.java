// Stand-in for the Play Billing client library's buy-intent task with extra params (not served by
// any registry here): asks the bound store service and returns its Bundle.
package g1;

import android.os.Bundle;

import com.android.vending.billing.StoreBillingService;

import java.util.concurrent.Callable;

public class BuyCallable implements Callable<Bundle> {
    private final BillingClientImpl client;
    private final int apiVersion;
    private final String productId;
    private final String productType;
    private final Bundle extraParams;

    public BuyCallable(BillingClientImpl client, int apiVersion, String productId, String productType,
                       BuyParams params, Bundle extraParams) {
        this.client = client;
        this.apiVersion = apiVersion;
        this.productId = productId;
        this.productType = productType;
        this.extraParams = extraParams;
    }

    @Override
    public Bundle call() {
        StoreBillingService service = client.service;
        if (service == null) {
            throw new IllegalStateException("Billing service is not connected.");
        }
        return service.getBuyIntent(apiVersion, client.applicationContext.getPackageName(), productId, productType, extraParams);
    }
}
