package com.telrovan.nefes.activity.onboarder_activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.orhanobut.hawk.Hawk;
import com.telrovan.nefes.R;
import com.telrovan.nefes.activity.main_activity.MainActivity;

/**
 * First-run screen. Its button marks onboarding as finished and opens the main screen, unless it
 * was opened from the profile, where it only closes.
 */
public class OnboarderActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarder);
        findViewById(R.id.onboarder_button).setOnClickListener(view -> {
            Hawk.put("key_onboarder_finished", true);
            if (!getIntent().getBooleanExtra("key_from_profile", false)) {
                MainActivity.launch(this);
            }
            finish();
        });
    }
}
