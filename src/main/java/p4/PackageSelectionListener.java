package p4;

import g1.ProductDetails;

/**
 * Told which subscription offer the user chose.
 */
public interface PackageSelectionListener {
    void startPurchase(ProductDetails productDetails);
}
