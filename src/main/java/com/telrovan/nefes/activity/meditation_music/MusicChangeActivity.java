/*
 * Lets the user choose the meditation's background sound from a swipeable carousel. It receives
 * the sound list from MeditationActivity under key_list, shows it through a pager adapter and a
 * scaling page transformer, and opens on the page whose id matches the saved selection. Each page
 * selection stores the new sound id and, when the player service is available, releases its
 * background player so that the next play starts the new sound. Between onResume and onPause it
 * stays bound to MeditationPlayerService and receives music_downloaded local broadcasts; onPause
 * undoes both.
 */
package com.telrovan.nefes.activity.meditation_music;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.telrovan.nefes.R;
import com.telrovan.nefes.manager.Managers;
import com.telrovan.nefes.manager.user_manager.interfaces.IUserManager;
import com.telrovan.nefes.model.BackgroundSound;
import com.telrovan.nefes.service.MeditationPlayerService;

import app.meditation.connection.PlayerServiceConnection;

import androidx.appcompat.app.AppCompatActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import carousel.BackgroundSoundPagerAdapter;
import carousel.ScalePageTransformer;

import java.util.ArrayList;

import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import receiver.PackagesLoadedReceiver;

public class MusicChangeActivity extends AppCompatActivity implements View.OnClickListener, OnPageChangeListener {

    public TextView musicNameView;

    public ArrayList backgroundSounds;

    /**
     * Registered only between onResume and onPause, for the music_downloaded action.
     */
    public final PackagesLoadedReceiver downloadReceiver = new PackagesLoadedReceiver(this, 2);
    public MeditationPlayerService playerService;

    public final PlayerServiceConnection serviceConnection = new PlayerServiceConnection(this, 1);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_meditation_music);

        backgroundSounds = getIntent().getParcelableArrayListExtra("key_list");
        musicNameView = findViewById(R.id.music_name);
        findViewById(R.id.close).setOnClickListener(this);

        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(this);
        // The second argument is 2 dp in pixels, e.g. 6.0 on a screen of density 3.0.
        BackgroundSoundPagerAdapter adapter = new BackgroundSoundPagerAdapter(getSupportFragmentManager(),
                getResources().getDisplayMetrics().density * 2, backgroundSounds);
        ScalePageTransformer transformer = new ScalePageTransformer(viewPager, adapter);
        // Enlarge the current page when scaling is switched on
        if (!transformer.scalingEnabled) {
            View firstView = transformer.adapter.getViewAt(viewPager.getCurrentItem());
            if (firstView != null) {
                firstView.animate().scaleY(1.1f);
                firstView.animate().scaleX(1.1f);
            }
        }
        // scalingEnabled is switched on before the transformer is attached to the pager.
        transformer.scalingEnabled = true;
        viewPager.setAdapter(adapter);
        viewPager.setPageTransformer(false, transformer);

        // The page listener is already attached, so jumping to a non-zero index also fires
        // onPageSelected, which writes the same id back.
        for (int index = 0; index < backgroundSounds.size(); index++) {
            int selectedSoundId = Managers.getInstance(this).getUserManager().getSelectedBackgroundSoundId();
            if (((BackgroundSound) backgroundSounds.get(index)).getId() == selectedSoundId) {
                String itemName = ((BackgroundSound) backgroundSounds.get(index)).getName();
                // Unlike capitalize in MeditationActivity, only the first letter changes and the
                // rest keeps its case.
                musicNameView.setText(itemName.substring(0, 1).toUpperCase() + itemName.substring(1));
                viewPager.setCurrentItem(index);
                break;
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Mirrors onResume, so each pause undoes exactly one receiver registration and one bind.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        unbindService(serviceConnection);
    }

    @Override
    public final void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter("music_downloaded"));
        Intent intent = new Intent(this, MeditationPlayerService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close:
                finish();
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageSelected(int position) {
        // Page positions map straight to list indexes because the adapter was built from this same
        // list.
        String itemName = ((BackgroundSound) backgroundSounds.get(position)).getName();
        musicNameView.setText(itemName.substring(0, 1).toUpperCase() + itemName.substring(1));
        IUserManager userManager = Managers.getInstance(this).getUserManager();
        // Stores the sound's own id, which the startup loop matches by getId.
        int soundId = ((BackgroundSound) backgroundSounds.get(position)).getId();
        userManager.setSelectedBackgroundSoundId(soundId);

        // While playerService is null only the preference above is saved and the current
        // background track keeps playing.
        if (playerService != null) {
            // Saves the id again through the service's context, but only while background sound is
            // enabled.
            IUserManager userManager2 = Managers.getInstance(playerService).getUserManager();
            boolean musicEnabled = playerService.backgroundSoundEnabled;
            if (musicEnabled) {
                userManager2.setSelectedBackgroundSoundId(soundId);
            }
            // With backgroundPlayer released, MeditationActivity's play branch calls
            // playBackgroundSound rather than resuming the old track.
            playerService.releaseBackgroundPlayer();
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
}
