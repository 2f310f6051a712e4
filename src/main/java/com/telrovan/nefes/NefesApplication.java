package com.telrovan.nefes;

import android.app.Application;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.StorageReference;
import com.orhanobut.hawk.Hawk;
import com.telrovan.nefes.util.StorageImageLoader;

import java.io.InputStream;

/**
 * Keeps the application context, sets up Hawk and Glide, and signs in, which makes UserManager
 * load the catalogue.
 */
public class NefesApplication extends Application {
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        Hawk.init(this).build();
        Glide.get(this).getRegistry().append(StorageReference.class, InputStream.class, new StorageImageLoader.Factory());
        FirebaseAuth.getInstance().signInAnonymously();
    }
}
