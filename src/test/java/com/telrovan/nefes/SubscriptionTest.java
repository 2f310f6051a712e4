package com.telrovan.nefes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.Purchase;
import com.telrovan.nefes.manager.subscription_manager.Security;
import com.telrovan.nefes.manager.subscription_manager.SubscriptionManager;
import com.telrovan.nefes.manager.subscription_manager.interfaces.ISubscriptionManagerCallback;
import com.telrovan.nefes.model.MeditationPackage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import app.home.HomeFragment;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    @After
    public void tearDown() throws Exception {
        System.clearProperty("nefes.store");
        Device.reset();
    }

    private static Object userValue(String name) {
        return CatalogueDataTest.read(CatalogueDataTest.userPath() + name);
    }

    /**
     * Position 1 holds a package that is not free (asserted below), so tapping it opens the
     * subscription dialog; the idle lets that dialog appear before it is fetched.
     */
    private static AlertDialog tapLockedPackage(HomeFragment home) {
        home.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        Device.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void lockedPackageOffersSubscriptionsThatTheStoreRefuses() throws Exception {
        HomeFragment home = HomeTest.openHome();
        AlertDialog dialog = tapLockedPackage(home);
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        assertEquals("Monthly subscription", dialog.getListView().getAdapter().getItem(0));
        assertEquals("Yearly subscription", dialog.getListView().getAdapter().getItem(1));

        dialog.getListView().performItemClick(null, 0, 0);
        Device.idle();
        assertFalse(dialog.isShowing());
        assertFalse(SubscriptionManager.getInstance(home.getContext()).getIsUserSubscribed());
        assertNull(shadowOf(home.getActivity()).getNextStartedActivity());
        assertFalse(((MeditationPackage) home.packages.get(1)).getIsFree());
        assertEquals(View.GONE, home.premiumLayout.getVisibility());
    }

    @Test
    public void withoutOffersTheDialogSaysSo() throws Exception {
        System.setProperty("nefes.store", "missing.json");
        AlertDialog dialog = tapLockedPackage(HomeTest.openHome());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.subscription_dialog_empty),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void badlySignedPurchaseUnlocksNothing() throws Exception {
        HomeFragment home = HomeTest.openHome();
        List<String> calls = new ArrayList<>();
        SubscriptionManager manager = SubscriptionManager.getInstance(home.getContext());
        manager.setSubscriptionDataCallback(new ISubscriptionManagerCallback() {
            public void onSubscriptionManagerInitialized() {
                calls.add("initialized");
            }

            public void onPurchasesReceived() {
                calls.add("received");
            }

            public void onPurchasesUpdated() {
                calls.add("updated");
            }

            public void onBillingServiceDisconnected() {
                calls.add("disconnected");
            }
        });
        // Sent as the store's purchase-updated broadcast with one purchase instead of lists;
        // BillingHelper.getPurchases then reads the single INAPP_PURCHASE_DATA and
        // INAPP_DATA_SIGNATURE pair. The signature is not one made over this data.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED")
                .putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"purchaseToken\":\"forged\",\"acknowledged\":false}")
                .putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(new byte[256], Base64.NO_WRAP)));
        Device.idle();
        assertEquals(List.of("updated"), calls);
        // The user stays unsubscribed, neither token nor acknowledgement result is stored and no
        // dialog is shown.
        assertFalse(manager.getIsUserSubscribed());
        assertNull(userValue("premiumSubscriptionToken"));
        assertNull(userValue("premiumSubscriptionAckResult"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void onlyUnacknowledgedPurchasesAreAcknowledged() throws Exception {
        HomeFragment home = HomeTest.openHome();
        SubscriptionManager manager = SubscriptionManager.getInstance(home.getContext());
        // A purchase already marked acknowledged is skipped, so after idling no acknowledgement
        // result has been stored.
        manager.acknowledgePurchase(new Purchase("{\"purchaseToken\":\"t\",\"acknowledged\":true}", ""));
        Device.idle();
        assertNull(userValue("premiumSubscriptionAckResult"));
        manager.acknowledgePurchase(new Purchase("{\"purchaseToken\":\"t\",\"acknowledged\":false}", ""));
        Device.idleUntil(() -> userValue("premiumSubscriptionAckResult") != null);
        assertEquals(8L, userValue("premiumSubscriptionAckResult"));
    }

    @Test
    public void subscribedUserSeesTheSuccessDialogAndEveryPackage() throws Exception {
        HomeFragment home = HomeTest.openHome();
        // The test's own call marks the user subscribed; the store stand-in never does.
        Field subscribed = SubscriptionManager.class.getDeclaredField("isUserSubscribed");
        subscribed.setAccessible(true);
        subscribed.set(SubscriptionManager.getInstance(home.getContext()), true);
        // The fragment's callback is called directly; with the flag set it shows the success
        // dialog.
        home.onPurchasesUpdated();
        AlertDialog success = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Start.screen(success).contains(home.getString(R.string.billing_success_dialog_title)));
        // Confirming closes the dialog; after that every package is free and the premium layout is
        // visible.
        success.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertFalse(success.isShowing());
        for (Object item : home.packages) {
            assertTrue(((MeditationPackage) item).getIsFree());
        }
        assertEquals(View.VISIBLE, home.premiumLayout.getVisibility());
    }

    @Test
    public void purchaseSignaturesAreChecked() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        // The public key is passed as unwrapped Base64 of its encoded form, and the data is signed
        // with SHA1withRSA, matching what verifyPurchase is given.
        String key = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
        String data = "{\"purchaseToken\":\"abc\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(data.getBytes());
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);

        assertTrue(Security.verifyPurchase(key, data, signature));
        // Changing one character of the data breaks the check, and empty data or a signature that
        // is not Base64 returns false rather than throwing.
        assertFalse(Security.verifyPurchase(key, data.replace("abc", "abd"), signature));
        assertFalse(Security.verifyPurchase(key, "", signature));
        assertFalse(Security.verifyPurchase(key, data, "!!not base64!!"));
        // A key that does not decode to a valid public key is expected to surface as an
        // IOException instead.
        assertThrows(java.io.IOException.class, () -> Security.verifyPurchase("AAAA", data, signature));
    }
}
