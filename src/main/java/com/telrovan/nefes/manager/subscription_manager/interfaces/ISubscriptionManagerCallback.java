/*
 * Callbacks for billing events: setup finished, purchases received or updated, and service
 * disconnection.
 */
package com.telrovan.nefes.manager.subscription_manager.interfaces;

public interface ISubscriptionManagerCallback {
    void onSubscriptionManagerInitialized();

    void onPurchasesReceived();

    void onPurchasesUpdated();

    void onBillingServiceDisconnected();
}
