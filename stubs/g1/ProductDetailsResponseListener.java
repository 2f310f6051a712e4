// Stand-in for the Play Billing client library's product details listener (not served by any
// registry here).
package g1;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
