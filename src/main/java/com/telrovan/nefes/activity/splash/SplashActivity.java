/*
 * Routes app start once the SubscriptionManager is ready. onCreate only registers this activity as
 * its callback, and onSubscriptionManagerInitialized picks between onboarding and the main screen
 * using a flag stored in Hawk. The purchase and disconnect callbacks exist for the interface and
 * do nothing here.
 */
package com.telrovan.nefes.activity.splash;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.telrovan.nefes.activity.main_activity.MainActivity;
import com.telrovan.nefes.activity.onboarder_activity.OnboarderActivity;
import com.telrovan.nefes.manager.subscription_manager.SubscriptionManager;
import com.telrovan.nefes.manager.subscription_manager.interfaces.ISubscriptionManagerCallback;
import com.orhanobut.hawk.Hawk;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity implements ISubscriptionManagerCallback {

    @Override
    public final void onPurchasesReceived() {}

    @Override
    public final void onPurchasesUpdated() {}

    @Override
    public final void onBillingServiceDisconnected() {}

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Splash", "Initializing subscriptionManager");
        // No screen is chosen here; navigation waits for the initialized callback below.
        SubscriptionManager.getInstance(this).setSubscriptionDataCallback(this);
    }

    @Override
    public final void onSubscriptionManagerInitialized() {
        // A missing flag reads as false, so a first launch goes to onboarding.
        if (!Hawk.get("key_onboarder_finished", false)){
            Intent intentToOnboarderActivity = new Intent(SplashActivity.this,OnboarderActivity.class);
            intentToOnboarderActivity.putExtra("key_from_profile",false);
            startActivity(intentToOnboarderActivity);
        }else {
            MainActivity.launch(this);
            // Finishing drops the splash from the back stack, so Back from the main screen does
            // not come back here.
            finish();
        }
    }
}
