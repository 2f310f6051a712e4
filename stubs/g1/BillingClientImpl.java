// Stand-in for the Play Billing client library's client implementation (not served by any
// registry here): connection state, support flags, the bound store service and a worker pool.
package g1;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.StoreBillingService;
import com.google.android.gms.internal.play_billing.BillingHelper;

import d2.BillingBuilder;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

public class BillingClientImpl extends BillingClient {
    public final Context applicationContext;
    public final PurchasesUpdatedListener listener;
    /** 0 disconnected, 1 connecting, 2 connected, 3 closed. */
    public volatile int connectionState;
    public ServiceConnectionImpl serviceConnection;
    public volatile StoreBillingService service;
    public final BillingBuilder logger = new BillingBuilder(BillingBuilder.LOGGER, null);
    /** first: the Context, second: the PurchasesUpdatedReceiver. */
    public final BillingBuilder broadcastManager;
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    public final String libraryVersion = "stand-in";
    public boolean subscriptionsSupported;
    public boolean productDetailsSupported;
    public boolean extraParamsSupported;
    public boolean multiItemSupported;
    public boolean offerTokenSupported;
    public boolean billingApiV9Supported;
    public boolean billingApiV15Supported;
    public boolean alternativeBillingEnabled;
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "billing-worker");
        thread.setDaemon(true);
        return thread;
    });

    public BillingClientImpl(Context context, PurchasesUpdatedListener listener) {
        Context appContext = context.getApplicationContext();
        applicationContext = appContext != null ? appContext : context;
        this.listener = listener;
        broadcastManager = new BillingBuilder(BillingBuilder.BROADCAST_MANAGER, applicationContext);
        broadcastManager.second = new PurchasesUpdatedReceiver(broadcastManager, listener);
    }

    @Override
    public boolean isReady() {
        return connectionState == 2 && service != null;
    }

    /** Main-looper handler on which listener answers are delivered. */
    public Handler getCallbackHandler() {
        return uiHandler;
    }

    /**
     * Runs the callable on a worker thread. After timeoutMillis, if it is not done, it is
     * cancelled and onTimeout (if any) runs on the given handler. Null if it cannot be submitted.
     */
    public Future<?> executeAsync(Callable<?> callable, long timeoutMillis, Runnable onTimeout, Handler handler) {
        Future<?> future;
        try {
            future = executor.submit(callable);
        } catch (RejectedExecutionException e) {
            BillingHelper.logException("BillingClient", "Async task could not be submitted.", e);
            return null;
        }
        handler.postDelayed(() -> {
            if (!future.isDone()) {
                future.cancel(true);
                BillingHelper.logWarn("BillingClient", "Async task is taking too long, cancel it!");
                if (onTimeout != null) {
                    onTimeout.run();
                }
            }
        }, timeoutMillis);
        return future;
    }

    public BillingResult getCurrentErrorResult() {
        return connectionState == 0 || connectionState == 3
                ? BillingResults.SERVICE_DISCONNECTED : BillingResults.SERVICE_UNAVAILABLE;
    }
}
