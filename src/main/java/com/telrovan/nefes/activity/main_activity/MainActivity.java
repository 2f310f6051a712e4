/*
 * Main screen that places a HomeFragment in R.id.container; launch starts it from a given context.
 */
package com.telrovan.nefes.activity.main_activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.telrovan.nefes.R;

import app.home.HomeFragment;

/**
 * The main screen; it shows the home grid.
 */
public class MainActivity extends AppCompatActivity {

    public static void launch(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On recreation the fragment manager restores the HomeFragment itself. Replacing it again
        // would add a new instance and throw away the restored one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new HomeFragment()).commit();
        }
    }
}
