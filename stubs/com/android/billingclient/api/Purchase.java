// Stand-in for the Play Billing client library's purchase (not served by any registry here): the
// purchase JSON as sent by the store, parsed, and its signature.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    public final String originalJson;
    public final String signature;
    public final JSONObject parsedJson;

    public Purchase(String json, String signature) throws JSONException {
        this.originalJson = json;
        this.signature = signature;
        this.parsedJson = new JSONObject(json);
    }

    /** The "token" field, or else "purchaseToken" ("" when neither is present). */
    public String getPurchaseToken() {
        return parsedJson.optString("token", parsedJson.optString("purchaseToken"));
    }
}
