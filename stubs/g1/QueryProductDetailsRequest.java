// Stand-in for the Play Billing client library's product details query (not served by any
// registry here): the products to look up.
package g1;

import e.ProductListBuilder;

import java.util.List;

public class QueryProductDetailsRequest {
    public final List<ProductItem> productList;

    public QueryProductDetailsRequest(ProductListBuilder builder) {
        productList = builder.productList;
    }
}
