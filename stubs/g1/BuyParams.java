// Stand-in for the Play Billing client library's billing flow parameters (not served by any
// registry here): plain fields the caller fills and reads.
package g1;

import androidx.activity.result.ProrationParams;

import java.util.List;

public class BuyParams {
    public boolean hasSkuPackageName;
    public String obfuscatedAccountId;
    public String obfuscatedProfileId;
    public ProrationParams subscriptionUpdateParams;
    public List<Object> skuDetailsList;
    public boolean offerPersonalized;
    public List<ProductDetailsParams> productDetailsParamsList;
}
