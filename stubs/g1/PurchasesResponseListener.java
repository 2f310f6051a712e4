// Stand-in for the Play Billing client library's owned-purchases listener (not served by any
// registry here).
package g1;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
