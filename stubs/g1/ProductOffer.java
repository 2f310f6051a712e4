// Stand-in for the Play Billing client library's subscription offer (not served by any registry
// here): one entry of a product's "subscriptionOfferDetails".
package g1;

import org.json.JSONObject;

public class ProductOffer {
    public final String offerToken;

    public ProductOffer(JSONObject json) {
        offerToken = json.optString("offerToken");
    }
}
