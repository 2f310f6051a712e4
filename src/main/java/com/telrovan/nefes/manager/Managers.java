/*
 * Lazily created singleton that builds and hands out the app-wide managers. The meditation data
 * manager is created before the user manager because the user manager receives it in its
 * constructor. Both therefore share one data source.
 */
package com.telrovan.nefes.manager;

import android.content.Context;

import com.telrovan.nefes.manager.meditation_data_manager.MeditationDataManager;
import com.telrovan.nefes.manager.meditation_data_manager.interfaces.IMeditationDataManager;
import com.telrovan.nefes.manager.user_manager.UserManager;
import com.telrovan.nefes.manager.user_manager.interfaces.IUserManager;

public class Managers {

    private static Managers instance;

    private IUserManager userManager;
    private IMeditationDataManager meditationDataManager;

    public GoogleApiManager getGoogleApiManager() {
        return googleApiManager;
    }

    private GoogleApiManager googleApiManager;

    private Managers(Context context) {

        googleApiManager = new GoogleApiManager(context);
        meditationDataManager = new MeditationDataManager(context);
        userManager = new UserManager(meditationDataManager);
    }

    /**
     * Only the first caller's context is used; later calls return the existing instance whatever
     * context they pass.
     */
    public static Managers getInstance(Context context) {
        if (instance == null) {
            instance = new Managers(context);
        }
        return instance;
    }

    public IUserManager getUserManager() {
        return userManager;
    }

    public IMeditationDataManager getMeditationDataManager() {
        return meditationDataManager;
    }
}
