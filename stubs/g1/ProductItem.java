// Stand-in for the Play Billing client library's product query entry (not served by any registry
// here): one product id and its type, built by d2.BillingBuilder.build().
package g1;

import d2.BillingBuilder;

public class ProductItem {
    public final String productId;
    public final String productType;

    public ProductItem(BillingBuilder builder) {
        productId = (String) builder.first;
        productType = (String) builder.second;
    }
}
