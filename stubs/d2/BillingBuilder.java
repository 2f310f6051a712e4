// Stand-in for the Play Billing client library's small two-slot builder (not served by any
// registry here). It serves as the logger (kind LOGGER), the broadcast manager (kind
// BROADCAST_MANAGER: first the Context, second the PurchasesUpdatedReceiver), the product item
// builder (kind 11: first the id, second the type) and the product details params builder
// (kind 10: first the ProductDetails, second the offer token).
package d2;

import android.util.Log;

import com.google.android.gms.internal.play_billing.ApiFailureEvent;
import com.google.android.gms.internal.play_billing.ApiSuccessEvent;

import g1.ProductItem;

public class BillingBuilder {
    public static final int LOGGER = 0;
    public static final int BROADCAST_MANAGER = 1;

    public final int kind;
    public Object first;
    public Object second;

    public BillingBuilder(int kind, Object first) {
        this.kind = kind;
        this.first = first;
    }

    /** Kind 11 only: the ProductItem for first (id) and second (type). */
    public Object build() {
        if (kind != 11) {
            throw new IllegalStateException("Nothing to build for kind " + kind);
        }
        return new ProductItem(this);
    }

    public void logFailure(ApiFailureEvent event) {
        Log.w("BillingClient", "Operation " + event.operationType + " failed, reason " + event.reason
                + ": " + event.result.responseCode + " " + event.result.debugMessage);
    }

    public void logSuccess(ApiSuccessEvent event) {
        Log.v("BillingClient", "Operation " + event.operationType + " succeeded");
    }
}
