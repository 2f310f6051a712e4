// Stand-in for the Play Billing client library's purchase update listener (not served by any
// registry here).
package g1;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
