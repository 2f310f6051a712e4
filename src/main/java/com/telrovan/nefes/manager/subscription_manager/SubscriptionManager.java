/*
 * Runs the Play billing client for the app's subscriptions as one lazily created instance.
 * Construction fetches the user manager and starts connecting to the billing service. When setup
 * finishes, with any result, it queries the owned subscriptions and then the details of the two
 * configured products, and reports each outcome to the registered callback. Purchases from the
 * purchase screen arrive in onPurchasesUpdated, where they are signature-checked, acknowledged and
 * stored. subscribe turns one ProductDetails into launch parameters and starts the purchase
 * screen. isUserSubscribed, productDetailsList and billingClient are shared by these paths, and
 * the callback must be registered before any billing listener fires, since the listeners call it
 * without a null check.
 */
package com.telrovan.nefes.manager.subscription_manager;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.activity.result.ProrationParams;
import androidx.appcompat.widget.ErrorRunnable;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.internal.play_billing.ApiFailureEvent;
import com.google.android.gms.internal.play_billing.ApiSuccessEvent;
import com.google.android.gms.internal.play_billing.ApiSuccessEventBuilder;
import com.google.android.gms.internal.play_billing.BillingHelper;
import com.google.android.gms.internal.play_billing.BillingImmutableList;
import com.google.android.gms.internal.play_billing.BillingIterables;
import com.google.android.gms.internal.play_billing.BillingPreconditions;
import com.telrovan.nefes.manager.Managers;
import com.telrovan.nefes.manager.subscription_manager.interfaces.ISubscriptionManagerCallback;
import com.telrovan.nefes.manager.user_manager.interfaces.IUserManager;

import a3.Casts;

import d2.BillingBuilder;

import e.ProductListBuilder;

import g1.AcknowledgeParams;
import g1.AcknowledgePurchaseResponseListener;
import g1.BillingClient;
import g1.BillingClientImpl;
import g1.BillingClientStateListener;
import g1.BillingResult;
import g1.BuyParams;
import g1.ProductDetails;
import g1.ProductDetailsParams;
import g1.ProductDetailsResponseListener;
import g1.ProductItem;
import g1.ProductOffer;
import g1.PurchasesResponseListener;
import g1.PurchasesUpdatedListener;
import g1.QueryProductDetailsRequest;
import g1.ServiceConnectionImpl;
import g1.BillingResults;
import g1.PurchasesUpdatedReceiver;
import g1.BillingCallable;
import g1.BuyCallable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import w3.ResultFactory;
import w3.ImmutableList;
import w3.ListFactory;
import w3.UnmodifiableListIterator;

public class SubscriptionManager implements PurchasesUpdatedListener {
    /**
     * Public key passed to Security.verifyPurchase for every signature check; a purchase whose
     * signature fails against it is not counted as a subscription.
     */
    private static final String BASE_64_ENCODED_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAl3VUAW9x9u6poY4EL8NHsiVeZ4xXGIBCGyZOTuzA4NZph7hsEDs+USKni/xmoLuI667Pw3mYCw1Omjcwv6j688Go2npoh33QmoXZhkMXfhW1W8/u+i9p0tkSAam5uFNy5iKnxzvUe4C17mlOcluA5sLKtny6AI8a384Gu6cvXj3suvfnMLPfOlBewaGMjscRSpQXabgaXQrCbWjeOETYAALoxUd+1djYGaJJskeUXWlySY8L0/bUC+jyH8T/p91rN32hJbT8IT+OVBuGDGRcVKmXTfkZdUGTcEmEn18hHJQogel5Asdli9koiPpn603ao8nsBtC9/NBzD1RfP+TEXQIDAQAB";
    private static final String TAG = SubscriptionManager.class.getSimpleName();
    /**
     * Created once in initializeBillingClient; each query below casts it to BillingClientImpl to
     * reach its readiness flags, logger and executor.
     */
    private BillingClient billingClient;
    /**
     * Written by both the owned-purchases query and onPurchasesUpdated from the signature check of
     * the first purchase only; it stays false until one of them gets a non-empty, zero-coded
     * response.
     */
    private boolean isUserSubscribed;
    /**
     * Assigned only inside the synchronized getInstance, so concurrent first calls build a single
     * manager.
     */
    private static SubscriptionManager instance;
    private IUserManager userManager;
    /**
     * Single receiver of every billing notification; replacing it through the setter drops the
     * previous receiver.
     */
    private ISubscriptionManagerCallback subscriptionDataCallback;
    /**
     * Null until the product details listener runs; after a failed query it holds the empty list
     * handed to that listener, not null.
     */
    private List<ProductDetails> productDetailsList;
    /**
     * Maps the product type "subs" to its product ids; getAvailableItemList reads indexes 0 and 1
     * of this list, so it needs at least two entries.
     */
    public static final HashMap<String, List<String>> SKUS ;

    static {
        SKUS = new HashMap<>();
        // For SUBSCRIPTION
        SKUS.put("subs" , Arrays.asList("monthly_subscription", "yearly_subscription"));
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.d(TAG, "Purchases updated :" + purchases);
        if (billingResult.responseCode == 0
                && purchases != null && !purchases.isEmpty()) {
            Purchase purchaseItem = purchases.get(0);
            isUserSubscribed = isValidPurchase(purchaseItem);
            if (isUserSubscribed) {
                // The purchase is acknowledged first, and the token is stored without waiting; the
                // acknowledgement result reaches the user manager later through its own listener.
                acknowledgePurchase(purchaseItem);
                userManager.setPremiumSubscriptionToken(purchaseItem.getPurchaseToken());
            }
            subscriptionDataCallback.onPurchasesUpdated();
        }
    }

    /**
     * Queries the owned purchases of type "subs" and updates the subscription state from the first
     * one. The listener runs exactly once per call: asynchronously on the client's callback
     * handler when the query is scheduled, or synchronously with an empty list on any early
     * failure.
     */
    private void getPurchases() {
        BillingClient billingClient = this.billingClient;
        PurchasesResponseListener purchaseListener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                Log.d(TAG, "Purchases" + list);
                // Same first-purchase rule as onPurchasesUpdated: a zero code and a non-empty list
                // are needed before the signature of list.get(0) is checked.
                if (billingResult.responseCode == 0
                            && list != null && !list.isEmpty()) {
                        isUserSubscribed = isValidPurchase(list.get(0));
                        if (isUserSubscribed) {
                            userManager.setPremiumSubscriptionToken(list.get(0).getPurchaseToken());
                            // The initialized notice is sent here only for a valid owned
                            // subscription; getAvailableItemList sends it again after product
                            // details arrive, so a subscribed user can get it twice.
                            subscriptionDataCallback.onSubscriptionManagerInitialized();
                        }
                    }
                    // Outside the success check, so the callback hears of every response,
                    // including disconnection and failures with an empty list.
                    subscriptionDataCallback.onPurchasesReceived();

            }
        };
        // Query owned subscriptions; failures are logged and reported straight to the listener
        BillingClientImpl billingClientImpl = (BillingClientImpl) billingClient;
        BillingBuilder logger;
        BillingResult result;
        int failureReason;
        // A client that is not connected fails at once with SERVICE_DISCONNECTED instead of
        // scheduling work.
        if (!billingClientImpl.isReady()) {
            logger = billingClientImpl.logger;
            result = BillingResults.SERVICE_DISCONNECTED;
            failureReason = 2;
        } else if (TextUtils.isEmpty("subs")) {
            BillingHelper.logWarn("BillingClient", "Please provide a valid product type.");
            logger = billingClientImpl.logger;
            result = BillingResults.EMPTY_PRODUCT_TYPE;
            failureReason = 50;
        } else {
            // A non-null future means the query was scheduled with a 30000 ms limit and its result
            // will arrive through the listener, so the method returns without touching the failure
            // path.
            if (billingClientImpl.executeAsync(new BillingCallable(billingClientImpl, "subs", purchaseListener, 3), 30000L,
                    new ErrorRunnable(billingClientImpl, purchaseListener, 6), billingClientImpl.getCallbackHandler()) != null) {
                return;
            }
            // A null future means the task could not be scheduled; the client's current error
            // result is logged with reason 25 and reported instead.
            result = billingClientImpl.getCurrentErrorResult();
            logger = billingClientImpl.logger;
            failureReason = 25;
        }
        // Common failure exit: the reason chosen above is logged with operation code 9, then the
        // listener gets the result and an empty immutable list, so callers always get a callback.
        logger.logFailure(ResultFactory.createFailureEvent(failureReason, 9, result));
        purchaseListener.onQueryPurchasesResponse(result, BillingImmutableList.of());
    }

    /**
     * Builds query items for the two ids in SKUS, checks them and asks the billing client for
     * their ProductDetails. Whatever happens, the listener stores a list and sends
     * onSubscriptionManagerInitialized, either later on the callback handler or synchronously on
     * an early failure.
     */
    public void getAvailableItemList() {
        Object[] productItems = new Object[2];
        // A builder whose first field takes the product id and second field the product type;
        // build() yields a ProductItem, as the cast in the loop below relies on.
        BillingBuilder firstProductBuilder = new BillingBuilder(11, null);
        HashMap<String, List<String>> skus = SKUS;
        firstProductBuilder.first = skus.get("subs").get(0);
        firstProductBuilder.second = "subs";
        productItems[0] = firstProductBuilder.build();
        BillingBuilder secondProductBuilder = new BillingBuilder(11, null);
        secondProductBuilder.first = skus.get("subs").get(1);
        secondProductBuilder.second = "subs";
        productItems[1] = secondProductBuilder.build();
        ImmutableList immutableList = ListFactory.of(productItems);
        ProductListBuilder queryParamsBuilder = new ProductListBuilder((Casts) null);
        // The list always has two items here, but the query request rejects an empty product list.
        if (immutableList == null || immutableList.isEmpty()) {
            throw new IllegalArgumentException("Product list cannot be empty.");
        }
        // Collects the distinct product types, leaving out "play_pass_subs"; both items here are
        // "subs", so the set has size 1 and the check passes. Mixing "subs" with another type
        // would give size 2 and throw.
        HashSet<String> productTypes = new HashSet<>();
        UnmodifiableListIterator productIterator = immutableList.listIterator(0);
        while (productIterator.hasNext()) {
            ProductItem productItem = (ProductItem) productIterator.next();
            if (!"play_pass_subs".equals(productItem.productType)) {
                productTypes.add(productItem.productType);
            }
        }
        if (productTypes.size() > 1) {
            throw new IllegalArgumentException("All products should be of the same product type.");
        }
        queryParamsBuilder.productList = BillingImmutableList.copyOf(immutableList);
        QueryProductDetailsRequest queryProductDetailsParams = new QueryProductDetailsRequest(queryParamsBuilder);
        BillingClient billingClient = this.billingClient;

        // The billing result is not inspected: on failure the list passed in is empty, so
        // productDetailsList becomes empty and the initialized notice is still sent.
        ProductDetailsResponseListener productDetailsResponseListener = (billingResult, productDetailsList) -> {
            this.productDetailsList = productDetailsList;
            Log.d(TAG, "ProductDetailsList : " + this.productDetailsList);
            subscriptionDataCallback.onSubscriptionManagerInitialized();
        };

        BillingClientImpl billingClientImpl = (BillingClientImpl) billingClient;
        BillingResult result;
        ArrayList emptyList;
        // Not connected: the failure is logged with reason 2 and operation code 7, then the
        // listener gets an empty ArrayList below.
        if (!billingClientImpl.isReady()) {
            BillingBuilder logger = billingClientImpl.logger;
            result = BillingResults.SERVICE_DISCONNECTED;
            logger.logFailure(ResultFactory.createFailureEvent(2, 7, result));
            emptyList = new ArrayList<>();
        } else {
            // Product details queries need productDetailsSupported; without it the query fails
            // with PRODUCT_DETAILS_NOT_SUPPORTED and reason 20.
            if (billingClientImpl.productDetailsSupported) {
                if (billingClientImpl.executeAsync(new BillingCallable(billingClientImpl, queryProductDetailsParams, productDetailsResponseListener, 0), 30000L,
                        new ErrorRunnable(billingClientImpl, productDetailsResponseListener, 4), billingClientImpl.getCallbackHandler()) == null) {
                    // The task could not be scheduled, so the current error result is logged and
                    // delivered right here with an empty list.
                    BillingResult errorResult = billingClientImpl.getCurrentErrorResult();
                    billingClientImpl.logger.logFailure(ResultFactory.createFailureEvent(25, 7, errorResult));
                    productDetailsResponseListener.onProductDetailsResponse(errorResult, new ArrayList<>());
                }
                // Returning here keeps the listener from running a second time through the shared
                // call at the end.
                return;
            }
            BillingHelper.logWarn("BillingClient", "Querying product details is not supported.");
            BillingBuilder logger = billingClientImpl.logger;
            result = BillingResults.PRODUCT_DETAILS_NOT_SUPPORTED;
            logger.logFailure(ResultFactory.createFailureEvent(20, 7, result));
            emptyList = new ArrayList<>();
        }
        // Synchronous delivery for the disconnected and unsupported cases, each with a fresh empty
        // list.
        productDetailsResponseListener.onProductDetailsResponse(result, emptyList);
    }

    /**
     * Creates the billing client, with this manager as its purchase listener, and starts the
     * service connection. The setup listener runs getPurchases and then getAvailableItemList
     * whatever the setup result, so after a failed setup both queries end at once on their
     * disconnected paths.
     */
    private void initializeBillingClient(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        // Passing this registers onPurchasesUpdated for every purchase flow this client starts.
        BillingClientImpl billingClientImpl = new BillingClientImpl(context, this);
        billingClient = billingClientImpl;

        BillingClientStateListener billingStateListener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Owned purchases are queried before product details, but both run asynchronously
                // once scheduled, so their callbacks may arrive in either order.
                getPurchases();
                getAvailableItemList();
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "onBillingServiceDisconnected");
                // Only forwarded to the callback; no reconnect is attempted here.
                subscriptionDataCallback.onBillingServiceDisconnected();
            }
        };

        // Connect to the Play billing service
        if (billingClientImpl.isReady()) {
            // An already connected client logs a success event with operation code 6 and reports
            // OK synchronously, so both queries start on this thread.
            BillingHelper.logVerbose("BillingClient", "Service connection is valid. No need to re-initialize.");
            BillingBuilder logger = billingClientImpl.logger;
            ApiSuccessEventBuilder successEventBuilder = ApiSuccessEvent.newBuilder();
            successEventBuilder.setOperationType(6);
            logger.logSuccess((ApiSuccessEvent) successEventBuilder.build());
            billingStateListener.onBillingSetupFinished(BillingResults.OK);
        } else {
            int connectionState = billingClientImpl.connectionState;
            int failureReason = 1;
            BillingBuilder logger;
            BillingResult result;
            int stateFailureReason;
            ApiFailureEvent failureEvent;
            // State 1 is the connecting state named in the log message; a second connect attempt
            // fails with CLIENT_CONNECTING instead of binding twice.
            if (connectionState == 1) {
                BillingHelper.logWarn("BillingClient", "Client is already in the process of connecting to billing service.");
                logger = billingClientImpl.logger;
                result = BillingResults.CLIENT_CONNECTING;
                stateFailureReason = 37;
                failureEvent = ResultFactory.createFailureEvent(stateFailureReason, 6, result);
            } else if (billingClientImpl.connectionState != 3) {
                // The state is set to connecting before binding, so a call that comes in during
                // the bind takes the CLIENT_CONNECTING branch above.
                billingClientImpl.connectionState = 1;
                BillingBuilder broadcastManager = billingClientImpl.broadcastManager;
                IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                filter.addAction("com.android.vending.billing.ALTERNATIVE_BILLING");
                PurchasesUpdatedReceiver receiver = (PurchasesUpdatedReceiver) broadcastManager.second;
                Context receiverContext = (Context) broadcastManager.first;
                // The purchase broadcast receiver is registered once per client, guarded by its
                // registered flag; on API 33 and above registration goes through
                // ReceiverCompat.register, below it through Context.registerReceiver.
                if (!receiver.registered) {
                    int sdkInt = Build.VERSION.SDK_INT;
                    BillingBuilder receiverOwner = receiver.owner;
                    if (sdkInt >= 33) {
                        com.google.android.gms.common.ReceiverCompat.register(receiverContext, (PurchasesUpdatedReceiver) receiverOwner.second, filter);
                    } else {
                        receiverContext.registerReceiver((PurchasesUpdatedReceiver) receiverOwner.second, filter);
                    }
                    receiver.registered = true;
                }
                BillingHelper.logVerbose("BillingClient", "Starting in-app billing setup.");
                // The connection object keeps the setup listener; after a successful bind, that
                // object reports setup later, not this method.
                billingClientImpl.serviceConnection = new ServiceConnectionImpl(billingClientImpl, billingStateListener);
                Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                intent.setPackage("com.android.vending");
                // Looks up the billing service in the "com.android.vending" package; only the
                // first match is used.
                List<ResolveInfo> list = billingClientImpl.applicationContext.getPackageManager().queryIntentServices(intent, 0);
                if (list != null && !list.isEmpty()) {
                    ServiceInfo serviceInfo = list.get(0).serviceInfo;
                    if (serviceInfo != null) {
                        String packageName = serviceInfo.packageName;
                        String name = serviceInfo.name;
                        // The resolved service must belong to that package and have a class name
                        // before an explicit component intent is built.
                        if ("com.android.vending".equals(packageName) && name != null) {
                            ComponentName componentName = new ComponentName(packageName, name);
                            Intent bindIntent = new Intent(intent);
                            bindIntent.setComponent(componentName);
                            bindIntent.putExtra("playBillingLibraryVersion", billingClientImpl.libraryVersion);
                            // Flag 1 is Context.BIND_AUTO_CREATE. A successful bind returns with
                            // setup still pending; a refused bind records reason 39.
                            if (billingClientImpl.applicationContext.bindService(bindIntent, billingClientImpl.serviceConnection, 1)) {
                                BillingHelper.logVerbose("BillingClient", "Service was bonded successfully.");
                                return;
                            }
                            BillingHelper.logWarn("BillingClient", "Connection to Billing service is blocked.");
                            failureReason = 39;
                        } else {
                            BillingHelper.logWarn("BillingClient", "The device doesn't have valid Play Store.");
                            // A service from another package or without a name records reason 40;
                            // no matching service records reason 41, and a match with a null
                            // serviceInfo keeps the initial reason 1.
                            failureReason = 40;
                        }
                    }
                } else {
                    failureReason = 41;
                }
                // Resetting the state to 0 lets a later attempt start over rather than being stuck
                // in connecting.
                billingClientImpl.connectionState = 0;
                BillingHelper.logVerbose("BillingClient", "Billing service unavailable on device.");
                logger = billingClientImpl.logger;
                result = BillingResults.BILLING_UNAVAILABLE;
                failureEvent = ResultFactory.createFailureEvent(failureReason, 6, result);
            } else {
                BillingHelper.logWarn("BillingClient",
                        "Client was already closed and can't be reused. Please create another instance.");
                logger = billingClientImpl.logger;
                result = BillingResults.SERVICE_DISCONNECTED;
                stateFailureReason = 38;
                failureEvent = ResultFactory.createFailureEvent(stateFailureReason, 6, result);
            }
            // Every failed setup branch logs its event with operation code 6 and then calls the
            // setup listener synchronously with the failure result.
            logger.logFailure(failureEvent);
            billingStateListener.onBillingSetupFinished(result);
        }
    }

    // SUBSCRIPTION
    public void subscribe(Activity activity, ProductDetails productDetails) {
        // Takes the first non-empty offer token, so offers with tokens "" and "abc" give "abc".
        // With a null offer list or only empty tokens, the token stays "" and still passes the
        // non-null check below.
        String offerToken = "";
        List<ProductOffer> productInfoList = productDetails.subscriptionOfferDetails;
        if (productInfoList != null) {
            for (int index = 0; index < productInfoList.size(); index++) {
                offerToken = productInfoList.get(index).offerToken;
                if (!offerToken.isEmpty()) {
                    break;
                }
            }
        }
        BillingBuilder paramsBuilder = new BillingBuilder(10, null);
        paramsBuilder.first = productDetails;
        if (productDetails.getOneTimePurchaseOfferDetails() != null) {
            paramsBuilder.second = productDetails.getOneTimePurchaseOfferDetails().offerIdToken;
        }
        paramsBuilder.second = offerToken;
        // Both checks reject only null, so an empty offer token still goes on to the launch.
        BillingPreconditions.checkNotNull((ProductDetails) paramsBuilder.first, "ProductDetails is required for constructing ProductDetailsParams.");
        BillingPreconditions.checkNotNull((String) paramsBuilder.second, "offerToken is required for constructing ProductDetailsParams.");
        // The flow always carries exactly one product here, so the type and package checks below
        // compare the first entry with itself.
        ImmutableList productDetailsParamsList = ListFactory.of(new ProductDetailsParams(paramsBuilder));
        Log.d(TAG, String.valueOf(productDetailsParamsList));

        // Build the billing flow parameters
        ArrayList paramsList = new ArrayList<>(productDetailsParamsList);
        boolean hasParams = !paramsList.isEmpty();
        if (!hasParams) {
            throw new IllegalArgumentException("Details of the products must be provided.");
        }
        ProductDetailsParams firstParams = (ProductDetailsParams) paramsList.get(0);
        // Every entry must be non-null, and each entry after the first must share the first
        // entry's product type unless it is "play_pass_subs".
        for (int index = 0; index < paramsList.size(); index++) {
            ProductDetailsParams params = (ProductDetailsParams) paramsList.get(index);
            if (params == null) {
                throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
            }
            if (index != 0) {
                ProductDetails details = params.productDetails;
                if (!details.productType.equals(firstParams.productDetails.productType) && !details.productType.equals("play_pass_subs")) {
                    throw new IllegalArgumentException("All products should have same ProductType.");
                }
            }
        }
        // The package name is read from the product JSON, defaulting to "" when absent; entries
        // must match it unless either side is "play_pass_subs".
        String packageName = firstParams.productDetails.parsedJson.optString("packageName");
        for (ProductDetailsParams params : (ArrayList<ProductDetailsParams>) paramsList) {
            if (!firstParams.productDetails.productType.equals("play_pass_subs") && !params.productDetails.productType.equals("play_pass_subs")
                    && !packageName.equals(params.productDetails.parsedJson.optString("packageName"))) {
                throw new IllegalArgumentException("All products must have the same package name.");
            }
        }
        BuyParams billingParams = new BuyParams();
        // True when the first product's JSON has a non-empty packageName; this alone makes the
        // launch count as using extra params in the check further down.
        billingParams.hasSkuPackageName = hasParams && !((ProductDetailsParams) paramsList.get(0)).productDetails.parsedJson.optString("packageName").isEmpty();
        billingParams.obfuscatedAccountId = null;
        billingParams.obfuscatedProfileId = null;
        int hasOldPurchase = TextUtils.isEmpty(null) && TextUtils.isEmpty(null) ? 0 : 1;
        boolean hasExternalTransactionId = !TextUtils.isEmpty(null);
        if (hasOldPurchase != 0 && hasExternalTransactionId) {
            throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
        }
        // No existing subscription is being replaced: token, modes and external id are all null or
        // 0, so no replacement keys go into the launch bundle.
        ProrationParams subscriptionUpdateParams = new ProrationParams(null);
        subscriptionUpdateParams.oldPurchaseToken = null;
        subscriptionUpdateParams.prorationMode = 0;
        subscriptionUpdateParams.replacementMode = 0;
        subscriptionUpdateParams.originalExternalTransactionId = null;
        billingParams.subscriptionUpdateParams = subscriptionUpdateParams;
        // Left empty, so the launch takes the ProductDetails branch, and the first-element lookup
        // below returns its null default.
        billingParams.skuDetailsList = new ArrayList<>();
        billingParams.offerPersonalized = false;
        billingParams.productDetailsParamsList = BillingImmutableList.copyOf(paramsList);

        // Launch the billing flow
        BillingClientImpl billingClient = (BillingClientImpl) this.billingClient;
        // Any launch failure below leaves a logger, a result and a failure event for the shared
        // exit at the end, which logs with operation code 2 and posts the result to the client's
        // UI handler.
        boolean ready = billingClient.isReady();
        Handler uiHandler = billingClient.uiHandler;
        BillingBuilder logger;
        ApiFailureEvent failureEvent;
        BillingResult result;
        if (!ready) {
            logger = billingClient.logger;
            result = BillingResults.SERVICE_DISCONNECTED;
            failureEvent = ResultFactory.createFailureEvent(2, 2, result);
        } else {
            ArrayList skuDetailsList = new ArrayList<>();
            skuDetailsList.addAll(billingParams.skuDetailsList);
            List productParamsList = billingParams.productDetailsParamsList;
            Casts.requireType(BillingIterables.getFirst(skuDetailsList, null));
            // The first product supplies the id and type sent to the billing service, even when
            // more products are listed.
            ProductDetailsParams firstProductParams = (ProductDetailsParams) BillingIterables.getFirst(productParamsList, null);
            ProductDetails firstProduct = firstProductParams.productDetails;
            String productId = firstProduct.productId;
            String productType = firstProduct.productType;
            int failureReason;
            // A "subs" product fails with SUBSCRIPTIONS_NOT_SUPPORTED, reason 9, when the
            // connected service lacks subscription support.
            if (productType.equals("subs") && !billingClient.subscriptionsSupported) {
                BillingHelper.logWarn("BillingClient", "Current client doesn't support subscriptions.");
                logger = billingClient.logger;
                result = BillingResults.SUBSCRIPTIONS_NOT_SUPPORTED;
                failureReason = 9;
                failureEvent = ResultFactory.createFailureEvent(failureReason, 2, result);
            } else {
                ProrationParams updateParams;
                int hasExtraParams;
                // Any optional field marks the launch as using extra params. Here only
                // hasSkuPackageName can be set, so a product JSON with a packageName gives 1 and
                // then needs extraParamsSupported.
                if (billingParams.obfuscatedAccountId == null && billingParams.obfuscatedProfileId == null
                        && (String) (updateParams = billingParams.subscriptionUpdateParams).originalExternalTransactionId == null
                        && updateParams.prorationMode == 0 && updateParams.replacementMode == 0
                        && !billingParams.hasSkuPackageName && !billingParams.offerPersonalized) {
                    hasExtraParams = 0;
                } else {
                    hasExtraParams = 1;
                }
                if (hasExtraParams != 0 && !billingClient.extraParamsSupported) {
                    BillingHelper.logWarn("BillingClient", "Current client doesn't support extra params for buy intent.");
                    logger = billingClient.logger;
                    result = BillingResults.EXTRA_PARAMS_NOT_SUPPORTED;
                    failureReason = 18;
                    failureEvent = ResultFactory.createFailureEvent(failureReason, 2, result);
                } else if (skuDetailsList.size() > 1 && !billingClient.multiItemSupported) {
                    BillingHelper.logWarn("BillingClient", "Current client doesn't support multi-item purchases.");
                    logger = billingClient.logger;
                    result = BillingResults.MULTI_ITEM_NOT_SUPPORTED;
                    failureReason = 19;
                    failureEvent = ResultFactory.createFailureEvent(failureReason, 2, result);
                } else if (productParamsList.isEmpty() || billingClient.productDetailsSupported) {
                    int launchFailureReason;
                    // Breaking out of this labelled block with logger, result and
                    // launchFailureReason set skips to building the failure event just after it.
                    launchFailed: {
                        Callable callable;
                        // With extra params the launch uses a bundle-based BuyCallable; without
                        // them it uses a plain BillingCallable with only the product id and type.
                        if (billingClient.extraParamsSupported) {
                            boolean enablePendingPurchases = billingClient.billingApiV9Supported;
                            boolean alternativeBilling = billingClient.alternativeBillingEnabled;
                            Bundle bundle = new Bundle();
                            bundle.putString("playBillingLibraryVersion", billingClient.libraryVersion);
                            ProrationParams updateParamsForBundle = billingParams.subscriptionUpdateParams;
                            // A nonzero replacementMode takes precedence over prorationMode, and
                            // both are stored under the "prorationMode" key; with both 0, as set
                            // above, the key is left out.
                            int replacementMode = updateParamsForBundle.replacementMode;
                            if (replacementMode != 0) {
                                bundle.putInt("prorationMode", replacementMode);
                            } else {
                                int prorationMode = updateParamsForBundle.prorationMode;
                                if (prorationMode != 0) {
                                    bundle.putInt("prorationMode", prorationMode);
                                }
                            }
                            if (!TextUtils.isEmpty(billingParams.obfuscatedAccountId)) {
                                bundle.putString("accountId", billingParams.obfuscatedAccountId);
                            }
                            if (!TextUtils.isEmpty(billingParams.obfuscatedProfileId)) {
                                bundle.putString("obfuscatedProfileId", billingParams.obfuscatedProfileId);
                            }
                            if (billingParams.offerPersonalized) {
                                bundle.putBoolean("isOfferPersonalizedByDeveloper", true);
                            }
                            if (!TextUtils.isEmpty(null)) {
                                bundle.putStringArrayList("skusToReplace",
                                        new ArrayList<>(Arrays.asList(new String[]{null})));
                            }
                            if (!TextUtils.isEmpty((String) billingParams.subscriptionUpdateParams.oldPurchaseToken)) {
                                bundle.putString("oldSkuPurchaseToken", (String) billingParams.subscriptionUpdateParams.oldPurchaseToken);
                            }
                            if (!TextUtils.isEmpty(null)) {
                                bundle.putString("oldSkuPurchaseId", null);
                            }
                            if (!TextUtils.isEmpty((String) billingParams.subscriptionUpdateParams.originalExternalTransactionId)) {
                                bundle.putString("originalExternalTransactionId", (String) billingParams.subscriptionUpdateParams.originalExternalTransactionId);
                            }
                            if (!TextUtils.isEmpty(null)) {
                                bundle.putString("paymentsPurchaseParams", null);
                            }
                            if (enablePendingPurchases) {
                                bundle.putBoolean("enablePendingPurchases", true);
                            }
                            if (alternativeBilling) {
                                bundle.putBoolean("enableAlternativeBilling", true);
                            }
                            // The SKU details branch handles legacy entries; with the empty list
                            // built above, the else branch for ProductDetails runs.
                            if (!skuDetailsList.isEmpty()) {
                                ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                new ArrayList<>();
                                new ArrayList<>();
                                new ArrayList<>();
                                new ArrayList<>();
                                Iterator iterator = skuDetailsList.iterator();
                                if (iterator.hasNext()) {
                                    Casts.requireType(iterator.next());
                                    throw null;
                                }
                                if (!skuDetailsTokens.isEmpty()) {
                                    bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                }
                                if (skuDetailsList.size() > 1) {
                                    ArrayList<String> additionalSkus = new ArrayList<>(skuDetailsList.size() - 1);
                                    ArrayList<String> additionalSkuTypes = new ArrayList<>(skuDetailsList.size() - 1);
                                    if (1 < skuDetailsList.size()) {
                                        Casts.requireType(skuDetailsList.get(1));
                                        throw null;
                                    }
                                    bundle.putStringArrayList("additionalSkus", additionalSkus);
                                    bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                }
                            } else {
                                // Capacity is one less than the product count because the first
                                // product is not an additional SKU; for the single product here
                                // that is 0.
                                ArrayList<String> additionalSkus = new ArrayList<>(productParamsList.size() - 1);
                                ArrayList<String> additionalSkuTypes = new ArrayList<>(productParamsList.size() - 1);
                                ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                ArrayList<String> offerTokens = new ArrayList<>();
                                ArrayList<String> serializedDocids = new ArrayList<>();
                                // Offer tokens are added for every product, the first included,
                                // while additionalSkus and additionalSkuTypes take only entries
                                // from index 1 on. With one product the offer list holds one token
                                // and the additional lists stay empty, so they are not put into
                                // the bundle.
                                for (int index = 0; index < productParamsList.size(); index++) {
                                    ProductDetailsParams params = (ProductDetailsParams) productParamsList.get(index);
                                    ProductDetails details = params.productDetails;
                                    if (!details.skuDetailsToken.isEmpty()) {
                                        skuDetailsTokens.add(details.skuDetailsToken);
                                    }
                                    offerTokens.add(params.offerToken);
                                    String serializedDocid = details.serializedDocid;
                                    if (!TextUtils.isEmpty(serializedDocid)) {
                                        serializedDocids.add(serializedDocid);
                                    }
                                    if (index > 0) {
                                        additionalSkus.add(((ProductDetailsParams) productParamsList.get(index)).productDetails.productId);
                                        additionalSkuTypes.add(((ProductDetailsParams) productParamsList.get(index)).productDetails.productType);
                                    }
                                }
                                // This key is always present on the ProductDetails branch, so that
                                // branch needs offerTokenSupported or it fails with reason 21.
                                bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerTokens);
                                if (!skuDetailsTokens.isEmpty()) {
                                    bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                }
                                if (!serializedDocids.isEmpty()) {
                                    bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocids);
                                }
                                if (!additionalSkus.isEmpty()) {
                                    bundle.putStringArrayList("additionalSkus", additionalSkus);
                                    bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                }
                            }
                            if (bundle.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !billingClient.offerTokenSupported) {
                                logger = billingClient.logger;
                                result = BillingResults.OFFER_TOKEN_NOT_SUPPORTED;
                                launchFailureReason = 21;
                                break launchFailed;
                            }
                            ProductDetails firstProductDetails = firstProductParams.productDetails;
                            int hasPackageName;
                            // Records whether a package name was sent; it decides whether API
                            // version 15 can be picked below.
                            if (!TextUtils.isEmpty(firstProductDetails.parsedJson.optString("packageName"))) {
                                bundle.putString("skuPackageName", firstProductDetails.parsedJson.optString("packageName"));
                                hasPackageName = 1;
                            } else {
                                hasPackageName = 0;
                            }
                            if (!TextUtils.isEmpty(null)) {
                                bundle.putString("accountName", null);
                            }
                            // When the activity's intent carries a PROXY_PACKAGE extra, that
                            // package and its version name are forwarded, with "package not found"
                            // when the package manager cannot find it.
                            Intent intent = activity.getIntent();
                            if (intent == null) {
                                BillingHelper.logWarn("BillingClient", "Activity's intent is null.");
                            } else if (!TextUtils.isEmpty(intent.getStringExtra("PROXY_PACKAGE"))) {
                                String proxyPackage = intent.getStringExtra("PROXY_PACKAGE");
                                bundle.putString("proxyPackage", proxyPackage);
                                try {
                                    bundle.putString("proxyPackageVersion",
                                            billingClient.applicationContext.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                                } catch (PackageManager.NameNotFoundException e) {
                                    bundle.putString("proxyPackageVersion", "package not found");
                                }
                            }
                            // Picks the highest version the client supports:
                            // productDetailsSupported with a non-empty list gives 17; otherwise
                            // billingApiV15Supported with a package name gives 15; otherwise
                            // billingApiV9Supported gives 9; otherwise 6.
                            int apiVersion = billingClient.productDetailsSupported && !productParamsList.isEmpty() ? 17
                                    : billingClient.billingApiV15Supported && hasPackageName != 0 ? 15 : billingClient.billingApiV9Supported ? 9 : 6;
                            callable = new BuyCallable(billingClient, apiVersion, productId, productType, billingParams, bundle);
                        } else {
                            callable = new BillingCallable(billingClient, productId, productType, 2);
                        }
                        // The task goes to the executor with a 5000 ms limit and no timeout
                        // runnable, and the future.get below blocks the calling thread for up to
                        // the same 5000 ms.
                        Future future = billingClient.executeAsync(callable, 5000L, null, uiHandler);
                        Exception launchException;
                        // Leaving this labelled block through a timeout or cancellation goes to
                        // the SERVICE_TIMEOUT handling; other exceptions leave the outer block
                        // with SERVICE_DISCONNECTED and reason 5; a successful launch returns
                        // inside.
                        launchTimedOut: {
                            try {
                                try {
                                    Bundle buyBundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                                    int responseCode = BillingHelper.getResponseCode(buyBundle, "BillingClient");
                                    String debugMessage = BillingHelper.getDebugMessage(buyBundle, "BillingClient");
                                    // A nonzero code from the buy bundle is logged with reason 3
                                    // and posted to the UI handler, and the method returns without
                                    // starting an activity.
                                    if (responseCode != 0) {
                                        BillingHelper.logWarn("BillingClient", "Unable to buy item, Error response code: " + responseCode);
                                        BillingResult errorResult = new BillingResult();
                                        errorResult.responseCode = responseCode;
                                        errorResult.debugMessage = debugMessage;
                                        billingClient.logger.logFailure(ResultFactory.createFailureEvent(3, 2, errorResult));
                                        // Thread.interrupted also clears the interrupt flag; an
                                        // interrupted thread returns without posting the error.
                                        if (Thread.interrupted()) {
                                            return;
                                        }
                                        uiHandler.post(new ErrorRunnable(billingClient, errorResult, 8));
                                        return;
                                    }
                                    // The buy PendingIntent from the bundle is handed to
                                    // ProxyBillingActivity; the purchase outcome comes back later
                                    // through onPurchasesUpdated, not from this method.
                                    Intent intent = new Intent(activity, ProxyBillingActivity.class);
                                    intent.putExtra("BUY_INTENT", (PendingIntent) buyBundle.getParcelable("BUY_INTENT"));
                                    activity.startActivity(intent);
                                } catch (TimeoutException e) {
                                    launchException = e;
                                    break launchTimedOut;
                                } catch (CancellationException e) {
                                    launchException = e;
                                    break launchTimedOut;
                                }
                            } catch (Exception e) {
                                BillingHelper.logException("BillingClient", "Exception while launching billing flow. Try to reconnect", e);
                                logger = billingClient.logger;
                                result = BillingResults.SERVICE_DISCONNECTED;
                                launchFailureReason = 5;
                                break launchFailed;
                            }
                            BillingResult launchResult = BillingResults.BILLING_FLOW_OK;
                            return;
                        }
                        // Timeout or cancellation of the launch task ends as SERVICE_TIMEOUT with
                        // reason 4.
                        BillingHelper.logException("BillingClient", "Time out while launching billing flow. Try to reconnect", launchException);
                        logger = billingClient.logger;
                        result = BillingResults.SERVICE_TIMEOUT;
                        launchFailureReason = 4;
                    }
                    failureEvent = ResultFactory.createFailureEvent(launchFailureReason, 2, result);
                } else {
                    BillingHelper.logWarn("BillingClient", "Current client doesn't support purchases with ProductDetails.");
                    logger = billingClient.logger;
                    result = BillingResults.PRODUCT_DETAILS_NOT_SUPPORTED;
                    failureReason = 20;
                    failureEvent = ResultFactory.createFailureEvent(failureReason, 2, result);
                }
            }
        }
        // Shared failure exit for every launch check; the result is posted to the UI handler
        // unless the thread was interrupted, which also clears that flag.
        logger.logFailure(failureEvent);
        if (!Thread.interrupted()) {
            uiHandler.post(new ErrorRunnable(billingClient, result, 8));
        }
    }

    public void acknowledgePurchase(Purchase purchase) {
        // optInt defaults to 1 and optBoolean to true, so a purchase whose JSON lacks the
        // acknowledged field is treated as already acknowledged and skipped. Example:
        // purchaseState 0 with acknowledged false is acknowledged; purchaseState 4 is skipped.
        if ((purchase.parsedJson.optInt("purchaseState", 1) != 4 ? 1 : 2) == 1 // purchase state is PURCHASED
                && !purchase.parsedJson.optBoolean("acknowledged", true)) {
            String purchaseToken = purchase.getPurchaseToken();
            // A null token throws before any billing call, so the user manager gets no response
            // code in that case.
            if (purchaseToken == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            AcknowledgeParams acknowledgePurchaseParams = new AcknowledgeParams(1);
            acknowledgePurchaseParams.purchaseToken = purchaseToken;
            BillingClient billingClient = this.billingClient;

            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    // The response code is stored on every path, success or failure, since the
                    // failure branches below call this same listener.
                    userManager.setPremiumSubscriptionAckResult(billingResult.responseCode);
                }
            };

            BillingClientImpl billingClientImpl = (BillingClientImpl) billingClient;
            BillingBuilder logger;
            BillingResult result;
            ApiFailureEvent failureEvent;
            // Not connected: logged with reason 2 and operation code 3, then reported
            // synchronously.
            if (!billingClientImpl.isReady()) {
                logger = billingClientImpl.logger;
                result = BillingResults.SERVICE_DISCONNECTED;
                failureEvent = ResultFactory.createFailureEvent(2, 3, result);
            } else {
                int failureReason;
                // An empty token fails with EMPTY_PURCHASE_TOKEN, reason 26, without contacting
                // the service.
                if (TextUtils.isEmpty(acknowledgePurchaseParams.purchaseToken)) {
                    BillingHelper.logWarn("BillingClient", "Please provide a valid purchase token.");
                    logger = billingClientImpl.logger;
                    result = BillingResults.EMPTY_PURCHASE_TOKEN;
                    failureReason = 26;
                } else if (!billingClientImpl.billingApiV9Supported) {
                    logger = billingClientImpl.logger;
                    result = BillingResults.API_VERSION_NOT_V9;
                    failureReason = 27;
                } else {
                    // Once scheduled with a 30000 ms limit, the result arrives later through the
                    // listener on the callback handler, so the method returns here.
                    if (billingClientImpl.executeAsync(new BillingCallable(billingClientImpl, acknowledgePurchaseParams, acknowledgePurchaseResponseListener, 1), 30000L,
                            new ErrorRunnable(billingClientImpl, acknowledgePurchaseResponseListener, 5), billingClientImpl.getCallbackHandler()) != null) {
                        return;
                    }
                    result = billingClientImpl.getCurrentErrorResult();
                    logger = billingClientImpl.logger;
                    failureReason = 25;
                }
                failureEvent = ResultFactory.createFailureEvent(failureReason, 3, result);
            }
            // Every unscheduled case is logged and then passed synchronously to the same listener,
            // so the user manager still gets a response code.
            logger.logFailure(failureEvent);
            acknowledgePurchaseResponseListener.onAcknowledgePurchaseResponse(result);
        }
    }

    /**
     * Validity here means only that the signature over originalJson matches the embedded key;
     * purchaseState and the acknowledged flag are not checked.
     */
    public boolean isValidPurchase(Purchase purchase) {
        return verifyValidSignature(purchase.originalJson, purchase.signature);
    }

    /**
     * Any IOException from the check counts as an invalid purchase and is logged instead of being
     * thrown to the caller.
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        try {
            return Security.verifyPurchase(BASE_64_ENCODED_PUBLIC_KEY, signedData, signature);
        } catch (IOException e) {
            Log.e(TAG, "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    /**
     * The user manager is fetched before the billing client starts, because the listeners set up
     * in initializeBillingClient call it.
     */
    private SubscriptionManager(Context context) {
        userManager = Managers.getInstance(context).getUserManager();
        initializeBillingClient(context);
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static synchronized SubscriptionManager getInstance(Context context) {
        if (instance == null) {
            instance = new SubscriptionManager(context);
        }
        return instance;
    }

    /**
     * Shows the last signature check of a first purchase; false before any query or purchase
     * response arrives.
     */
    public boolean getIsUserSubscribed() {
        return isUserSubscribed;
    }

    /**
     * Returns the stored list itself, which is null before the details response and empty after a
     * failed query.
     */
    public List<ProductDetails> getProductDetailsList() {
        return productDetailsList;
    }

    /**
     * Must be set before the billing listeners run, as they call the callback directly; a later
     * call replaces the previous receiver.
     */
    public void setSubscriptionDataCallback(ISubscriptionManagerCallback subscriptionDataCallback) {
        this.subscriptionDataCallback = subscriptionDataCallback;
    }
}
