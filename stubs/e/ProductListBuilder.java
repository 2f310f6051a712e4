// Stand-in for the Play Billing client library's product details query builder (not served by
// any registry here): holds the product list for QueryProductDetailsRequest.
package e;

import a3.Casts;

import g1.ProductItem;

import java.util.List;

public class ProductListBuilder {
    public List<ProductItem> productList;

    /** The Casts argument is unused (the caller passes null). */
    public ProductListBuilder(Casts unused) {
    }
}
