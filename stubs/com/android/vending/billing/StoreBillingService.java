// Stand-in for the Play Store's billing service (no Play Store here): a local Binder that tests
// or the run set-up register as com.android.vending's billing service, answered in-process and
// for an unpaid user. Billing and subscriptions are supported; nobody owns anything; product
// details come from a store JSON file (system property "nefes.store", default
// stubs/sample/store.json, relative to the working directory); every buy request is refused
// (code 3); no token is owned, so every acknowledgement is refused (code 8). It never sells, signs
// or makes keys.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class StoreBillingService extends Binder {
    public static final String STORE_PROPERTY = "nefes.store";
    public static final String DEFAULT_STORE = "stubs/sample/store.json";

    /** 0 for "inapp" and "subs", else 3 (billing unavailable). */
    public int isBillingSupported(String packageName, String type) {
        return "inapp".equals(type) || "subs".equals(type) ? 0 : 3;
    }

    /** Owned purchases of the type: always none. */
    public Bundle getPurchases(String packageName, String type) {
        Bundle bundle = answer(0, "");
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
        return bundle;
    }

    /** "DETAILS_LIST": the JSON of each store product with one of the ids and the given type. */
    public Bundle getProductDetails(String packageName, String type, List<String> productIds) {
        String path = System.getProperty(STORE_PROPERTY, DEFAULT_STORE);
        ArrayList<String> details = new ArrayList<>();
        try {
            JSONArray products = new JSONArray(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            for (int index = 0; index < products.length(); index++) {
                JSONObject product = products.getJSONObject(index);
                if (type.equals(product.optString("type")) && productIds.contains(product.optString("productId"))) {
                    details.add(product.toString());
                }
            }
        } catch (IOException | JSONException e) {
            return answer(6, "Store stand-in could not read " + path + ": " + e);
        }
        Bundle bundle = answer(0, "");
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    /** Always refused with code 3 and no BUY_INTENT. */
    public Bundle getBuyIntent(int apiVersion, String packageName, String productId, String type, Bundle extraParams) {
        return answer(3, "The Play Store stand-in sells nothing.");
    }

    /** Nobody owns anything, so no token is owned: always 8 (item not owned). */
    public Bundle acknowledgePurchase(String packageName, String purchaseToken) {
        return answer(8, "The Play Store stand-in owns no purchase " + purchaseToken + ".");
    }

    private static Bundle answer(int responseCode, String debugMessage) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", responseCode);
        bundle.putString("DEBUG_MESSAGE", debugMessage);
        return bundle;
    }
}
