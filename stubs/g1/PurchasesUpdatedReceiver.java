// Stand-in for the Play Billing client library's purchase broadcast receiver (not served by any
// registry here): turns a PURCHASES_UPDATED broadcast into a PurchasesUpdatedListener call.
package g1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.internal.play_billing.BillingHelper;

import d2.BillingBuilder;

public class PurchasesUpdatedReceiver extends BroadcastReceiver {
    public boolean registered;
    /** The client's broadcast manager: first the Context, second this receiver. */
    public final BillingBuilder owner;
    private final PurchasesUpdatedListener listener;

    public PurchasesUpdatedReceiver(BillingBuilder owner, PurchasesUpdatedListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"com.android.vending.billing.PURCHASES_UPDATED".equals(intent.getAction())) {
            BillingHelper.logVerbose("BillingBroadcastManager", "Ignoring broadcast " + intent.getAction());
            return;
        }
        Bundle extras = intent.getExtras();
        BillingResult result = BillingResults.of(BillingHelper.getResponseCode(extras, "BillingBroadcastManager"),
                BillingHelper.getDebugMessage(extras, "BillingBroadcastManager"));
        listener.onPurchasesUpdated(result, BillingHelper.getPurchases(extras, "BillingBroadcastManager"));
    }
}
