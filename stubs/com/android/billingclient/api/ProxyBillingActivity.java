// Stand-in for the Play Billing client library's purchase screen host (not served by any registry
// here). Only named as an Intent target; the store stand-in never returns a BUY_INTENT, so it is
// never started.
package com.android.billingclient.api;

import android.app.Activity;

public class ProxyBillingActivity extends Activity {
}
