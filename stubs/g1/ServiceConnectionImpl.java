// Stand-in for the Play Billing client library's service connection (not served by any registry
// here): takes the store stand-in's local Binder and reports setup to the listener.
package g1;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.StoreBillingService;
import com.google.android.gms.internal.play_billing.BillingHelper;

public class ServiceConnectionImpl implements ServiceConnection {
    private final BillingClientImpl client;
    private final BillingClientStateListener listener;

    public ServiceConnectionImpl(BillingClientImpl client, BillingClientStateListener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // Only a local Binder that is itself a StoreBillingService passes, so a remote binder gets
        // BILLING_UNAVAILABLE here, unlike the library, which wraps any bound binder through its
        // service interface.
        if (!(binder instanceof StoreBillingService)) {
            BillingHelper.logWarn("BillingClient", "Bound service is not the store billing service: " + binder);
            client.connectionState = 0;
            listener.onBillingSetupFinished(BillingResults.BILLING_UNAVAILABLE);
            return;
        }
        StoreBillingService service = (StoreBillingService) binder;
        String packageName = client.applicationContext.getPackageName();
        boolean billingSupported = service.isBillingSupported(packageName, "inapp") == 0;
        client.subscriptionsSupported = service.isBillingSupported(packageName, "subs") == 0;
        client.productDetailsSupported = billingSupported;
        client.extraParamsSupported = billingSupported;
        client.multiItemSupported = billingSupported;
        client.offerTokenSupported = billingSupported;
        client.billingApiV9Supported = billingSupported;
        client.billingApiV15Supported = billingSupported;
        client.service = service;
        client.connectionState = 2;
        BillingHelper.logVerbose("BillingClient", "Billing service connected.");
        listener.onBillingSetupFinished(billingSupported ? BillingResults.OK : BillingResults.BILLING_UNAVAILABLE);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        BillingHelper.logWarn("BillingClient", "Billing service disconnected.");
        client.service = null;
        client.connectionState = 0;
        listener.onBillingServiceDisconnected();
    }
}
