// Stand-in for the Play Billing client library's product details (not served by any registry
// here): parsed from the store's JSON for one product.
package g1;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ProductDetails {
    public final JSONObject parsedJson;
    public final String productId;
    public final String productType;
    public final String skuDetailsToken;
    public final String serializedDocid;
    /** Null when the JSON has no "subscriptionOfferDetails" array. */
    public final List<ProductOffer> subscriptionOfferDetails;

    public ProductDetails(String json) throws JSONException {
        parsedJson = new JSONObject(json);
        productId = parsedJson.optString("productId");
        productType = parsedJson.optString("type");
        skuDetailsToken = parsedJson.optString("skuDetailsToken");
        serializedDocid = parsedJson.optString("serializedDocid");
        JSONArray offers = parsedJson.optJSONArray("subscriptionOfferDetails");
        if (offers == null) {
            subscriptionOfferDetails = null;
        } else {
            subscriptionOfferDetails = new ArrayList<>();
            for (int index = 0; index < offers.length(); index++) {
                subscriptionOfferDetails.add(new ProductOffer(offers.getJSONObject(index)));
            }
        }
    }

    public String getName() {
        return parsedJson.optString("name");
    }

    /** Null unless the JSON has a "oneTimePurchaseOfferDetails" object (never for subs here). */
    public OneTimeOffer getOneTimePurchaseOfferDetails() {
        JSONObject offer = parsedJson.optJSONObject("oneTimePurchaseOfferDetails");
        return offer == null ? null : new OneTimeOffer(offer);
    }

    public static class OneTimeOffer {
        public final String offerIdToken;

        OneTimeOffer(JSONObject json) {
            offerIdToken = json.optString("offerIdToken");
        }
    }
}
