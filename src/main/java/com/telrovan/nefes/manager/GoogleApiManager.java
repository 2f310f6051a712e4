package com.telrovan.nefes.manager;

import android.content.Context;

/**
 * Google API manager; Managers creates it once. It keeps nothing.
 */
public class GoogleApiManager {

    public GoogleApiManager(Context context) {
    }
}
