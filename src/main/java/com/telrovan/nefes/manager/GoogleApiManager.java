package com.telrovan.nefes.manager;

import android.content.Context;

/**
 * Holder for the Google API context; Managers creates it once.
 */
public class GoogleApiManager {
    private final Context context;

    public GoogleApiManager(Context context) {
        this.context = context;
    }
}
