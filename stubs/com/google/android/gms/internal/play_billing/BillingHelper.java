// Stand-in for the Play Billing client library's helper (not served by any registry here):
// logging through android.util.Log and reading the store's answer Bundles.
package com.google.android.gms.internal.play_billing;

import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public final class BillingHelper {
    private BillingHelper() {
    }

    public static void logVerbose(String tag, String message) {
        Log.v(tag, message);
    }

    public static void logWarn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void logException(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }

    /** "RESPONSE_CODE": 6 (error) for a null bundle, 0 when the key is missing. */
    public static int getResponseCode(Bundle bundle, String tag) {
        if (bundle == null) {
            logWarn(tag, "Unexpected null bundle received!");
            return 6;
        }
        return bundle.getInt("RESPONSE_CODE", 0);
    }

    /** "DEBUG_MESSAGE", or "" when missing. */
    public static String getDebugMessage(Bundle bundle, String tag) {
        if (bundle == null) {
            return "";
        }
        String message = bundle.getString("DEBUG_MESSAGE");
        return message == null ? "" : message;
    }

    /**
     * Purchases from "INAPP_PURCHASE_DATA_LIST" / "INAPP_DATA_SIGNATURE_LIST", or else the single
     * "INAPP_PURCHASE_DATA" / "INAPP_DATA_SIGNATURE". Null when the bundle is null or carries no
     * purchase data; entries whose JSON does not parse are skipped.
     */
    public static List<Purchase> getPurchases(Bundle bundle, String tag) {
        if (bundle == null) {
            return null;
        }
        ArrayList<String> data = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatures = bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        if (data == null) {
            String single = bundle.getString("INAPP_PURCHASE_DATA");
            if (single == null) {
                logWarn(tag, "Couldn't find purchase lists, trying to find single data.");
                return null;
            }
            data = new ArrayList<>();
            data.add(single);
            signatures = new ArrayList<>();
            signatures.add(bundle.getString("INAPP_DATA_SIGNATURE"));
        }
        List<Purchase> purchases = new ArrayList<>();
        for (int index = 0; index < data.size(); index++) {
            String signature = signatures != null && index < signatures.size() ? signatures.get(index) : null;
            try {
                purchases.add(new Purchase(data.get(index), signature));
            } catch (JSONException e) {
                logException(tag, "Got an exception trying to decode the purchase!", e);
            }
        }
        return purchases;
    }
}
