// Stand-in for the Play Billing client library's per-product purchase parameters (not served by
// any registry here): built from a d2.BillingBuilder holding the ProductDetails and offer token.
package g1;

import d2.BillingBuilder;

public class ProductDetailsParams {
    public final ProductDetails productDetails;
    public final String offerToken;

    public ProductDetailsParams(BillingBuilder builder) {
        productDetails = (ProductDetails) builder.first;
        offerToken = (String) builder.second;
    }
}
