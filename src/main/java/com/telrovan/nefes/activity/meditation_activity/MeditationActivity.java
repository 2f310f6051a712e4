/*
 * Plays one meditation from a package through the bound MeditationPlayerService. onCreate reads
 * the meditation and package ids from the intent and loads both, plus the background-sound list,
 * from the data manager. It then fills in the names, the package icon and a network warning.
 * onStart binds the service, and the click handler drives the service's voice player
 * (mediaPlayer), its background player and their mute flags directly. The current background sound
 * is the list entry matching the user manager's selected id. onResume matches it again, so a
 * choice made in MusicChangeActivity shows on return.
 */
package com.telrovan.nefes.activity.meditation_activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.telrovan.nefes.NefesApplication;
import com.telrovan.nefes.R;
import com.telrovan.nefes.activity.meditation_music.MusicChangeActivity;
import com.telrovan.nefes.manager.Managers;
import com.telrovan.nefes.manager.meditation_data_manager.interfaces.IMeditationDataManager;
import com.telrovan.nefes.manager.user_manager.interfaces.IUserManager;
import com.telrovan.nefes.model.AudioSegment;
import com.telrovan.nefes.model.BackgroundSound;
import com.telrovan.nefes.model.Meditation;
import com.telrovan.nefes.model.MeditationPackage;
import com.telrovan.nefes.service.MeditationPlayerService;

import app.meditation.connection.MeditationStateUpdater;
import app.meditation.connection.PlayerServiceConnection;
import app.meditation.connection.ReminderDialogListener;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import com.google.android.material.snackbar.Snackbar;

import v4.ActivityHolder;
import v4.AudioDownloadFailureListener;
import v4.AudioDownloadUrlListener;

public class MeditationActivity extends AppCompatActivity implements ActivityHolder, View.OnClickListener {

    public static final int DEFAULT_VALUE = 0;

    public Meditation meditation;
    public MeditationPackage meditationPackage;
    public ImageButton playButton;
    public ImageButton speakButton;
    public ImageButton musicButton;
    public SeekBar seekBar;
    public View rootView;
    /**
     * Picks the play button's branch: true starts or resumes both players, false pauses them; this
     * class never assigns it after this initial value.
     */
    public boolean shouldPlay = true;
    public TextView musicNameView;
    /**
     * Raw list of BackgroundSound entries from the data manager, also handed to
     * MusicChangeActivity under key_list.
     */
    public ArrayList backgroundSounds;
    /**
     * The entry whose id equals the user's selected sound id; selectCurrentBackgroundSound leaves
     * it unchanged when no entry matches.
     */
    public BackgroundSound backgroundSound;
    /**
     * Guards onDestroy: only while true does it stop playback and unbind.
     */
    public boolean bound;
    public IUserManager userManager;

    /**
     * Read without null checks by confirmExit and onClick, so those rely on the connection having
     * set it before any click.
     */
    public MeditationPlayerService playerService;

    /**
     * The same connection object is given to bindService in onStart and to unbindService in
     * onDestroy.
     */
    public final PlayerServiceConnection serviceConnection = new PlayerServiceConnection(this, 0);


    /**
     * Upper-cases the first character and lower-cases the rest, e.g. "rain FOREST" becomes "Rain
     * forest"; an empty string makes substring(0, 1) throw.
     */
    public static String capitalize(String input) {
        return input.substring(0, 1).toUpperCase() + input.substring(1).toLowerCase();
    }

    @Override
    public final void onBackPressed() {
        // Routes the system back key through the same confirmation as the on-screen back button.
        confirmExit();
    }

    public final void confirmExit() {
        // Confirmation is asked only while the voice track is playing; when it is paused, not
        // started or released, the screen closes at once.
        if (playerService.mediaPlayer != null && playerService.mediaPlayer.isPlaying()) {
            // setCancelable(false) means only Yes or No can close the dialog, and No has no
            // listener, so it just dismisses.
            new AlertDialog.Builder(this)
                    .setMessage(R.string.exit_confirmation_text)
                    .setCancelable(false)
                    .setPositiveButton(R.string.yes, new ReminderDialogListener(this, 2))
                    .setNegativeButton(R.string.no, null)
                    .show();
        } else
            finish();

    }

    @Override
    public final void onResume() {
        super.onResume();

        // A new selection is looked up on each resume, because MusicChangeActivity stores the new
        // selected id while this screen is in the background.
        if (!backgroundSounds.isEmpty() && musicNameView != null) {
            selectCurrentBackgroundSound();
            musicNameView.setText(capitalize(backgroundSound.getName()));
        }
    }

    public final void selectCurrentBackgroundSound() {
        // Linear search by id in which the first match wins; the selected id is fetched again on
        // every pass.
        for (int index = 0; index < backgroundSounds.size(); index++) {
            int userSelectedSound = Managers.getInstance(this).getUserManager().getSelectedBackgroundSoundId();
            if (((BackgroundSound) backgroundSounds.get(index)).getId() == userSelectedSound) {
                backgroundSound = (BackgroundSound) backgroundSounds.get(index);
                break;
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meditation_selected_day);

        userManager = Managers.getInstance(this).getUserManager();

        Intent data = getIntent();
        // -1 is the fallback when an extra is missing and is passed to the data manager unchanged.
        int meditationId = data.getIntExtra("meditation_id", -1);
        int packageId = data.getIntExtra("meditation_package_id", -1);
        IMeditationDataManager meditationDataManager = Managers.getInstance(this).getMeditationDataManager();
        meditationPackage = meditationDataManager.getMeditationPackage(packageId);
        meditation = meditationDataManager.getMeditation(meditationId);
        backgroundSounds = (ArrayList) meditationDataManager.getBackgroundSoundList();
        // Must run before musicNameView is filled below, which reads backgroundSound.
        selectCurrentBackgroundSound();
        TextView name = findViewById(R.id.name);
        name.setText(meditation.getName());
        TextView packageName = findViewById(R.id.packageName);
        packageName.setText(meditationPackage.getName());

        rootView = findViewById(R.id.root_view);

        musicNameView = findViewById(R.id.music_name);
        musicNameView.setText(capitalize(backgroundSound.getName()));
        musicNameView.setOnClickListener(this);

        findViewById(R.id.change_music_text).setOnClickListener(this);

        seekBar = findViewById(R.id.seekBar);
        playButton = findViewById(R.id.playButton);
        playButton.setOnClickListener(this);

        speakButton = findViewById(R.id.speak_on_off);
        speakButton.setOnClickListener(this);

        musicButton = findViewById(R.id.music_on_off);
        musicButton.setOnClickListener(this);

        findViewById(R.id.back_btn).setOnClickListener(this);
        // Consuming every touch makes the seek bar display-only, so the user cannot drag the
        // playback position.
        seekBar.setOnTouchListener((view, motionEvent) -> true);
        final ImageView image = findViewById(R.id.icon);
        FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();
        StorageReference storageReference = firebaseStorage.getReference();
        // The Storage path is v2/images/ plus the package's icon name, e.g. an icon "calm.png"
        // loads v2/images/calm.png.
        com.bumptech.glide.Glide.with(this).load(storageReference.child("v2/images/" + meditationPackage.getIcon())).into(image);

        ConnectivityManager cm = (ConnectivityManager) NefesApplication.context.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Any non-null active network counts as connected; without one a long snackbar warns, but
        // the screen still loads.
        boolean isConnected = activeNetwork != null;
        if (!isConnected) {
            Snackbar.make(rootView, getString(R.string.msv_error_title_network), Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onStart() {
        super.onStart();
        Intent intent = new Intent(this, MeditationPlayerService.class);
        // BIND_AUTO_CREATE creates the service if it is not already running.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Stops playback before unbinding so sound does not outlive the screen; clearing bound
        // keeps this from running twice.
        if (bound) {
            playerService.stopPlayback();
            unbindService(serviceConnection);
            bound = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.playButton:
                if (shouldPlay) {
                    // An existing player is resumed at the volume of the current mute setting.
                    // Otherwise the download URL of segment 1 is requested and playback begins
                    // later in the success listener. If segment 1 is null, the voice track does
                    // not start.
                    if (playerService.mediaPlayer != null) {
                        Log.d("MeditationPlayerService", "resume");
                        float volume = playerService.soundEnabled ? 1 : 0;
                        playerService.mediaPlayer.setVolume(volume, volume);
                        playerService.mediaPlayer.start();
                    } else {
                        Log.d("MeditationPlayerService", "start");
                        AudioSegment audioSegment = playerService.currentMeditation.getAudioSegment(1);
                        if (audioSegment != null) {
                            FirebaseStorage.getInstance().getReference("v2/audio/" + audioSegment.getAudioFileName())
                                    .getDownloadUrl()
                                    .addOnSuccessListener(new AudioDownloadUrlListener(playerService))
                                    .addOnFailureListener(new AudioDownloadFailureListener());
                        }
                    }
                    // Background volume is 0.5 when enabled, half the voice's 1.0, or 0 when
                    // muted; a missing player, e.g. one released by the music picker, is rebuilt
                    // through playBackgroundSound.
                    if (playerService.backgroundPlayer != null) {
                        float volume2 = playerService.backgroundSoundEnabled ? 0.5f : 0;
                        playerService.backgroundPlayer.setVolume(volume2, volume2);
                        playerService.backgroundPlayer.start();
                    } else {
                        playerService.playBackgroundSound();
                    }
                    // The service's activity is cast to MeditationActivity, so it must be an
                    // instance of this class.
                    MeditationActivity activity = (MeditationActivity) playerService.activity;
                    activity.runOnUiThread(new MeditationStateUpdater(activity, 0));
                } else {
                    // Only players that exist and are playing are paused, so a pause before
                    // anything started leaves them untouched.
                    Log.d("MeditationPlayerService", "pause");
                    if (playerService.mediaPlayer != null && playerService.mediaPlayer.isPlaying())
                        playerService.mediaPlayer.pause();
                    if (playerService.backgroundPlayer != null && playerService.backgroundPlayer.isPlaying())
                        playerService.backgroundPlayer.pause();
                    MeditationActivity activity = (MeditationActivity) playerService.activity;
                    activity.runOnUiThread(new MeditationStateUpdater(activity, 1));
                }
                break;
            case R.id.back_btn:
                confirmExit();
                break;
            case R.id.speak_on_off:
                // Selected means muted: selecting the button sets soundEnabled false, and resume
                // reads that flag, so toggling while paused still takes effect later.
                speakButton.setSelected(!speakButton.isSelected());
                boolean shouldNotPlaySound = speakButton.isSelected();
                playerService.soundEnabled = !shouldNotPlaySound;

                // The new volume is applied now only if the voice track is currently playing.
                if (playerService.mediaPlayer != null && playerService.mediaPlayer.isPlaying()) {
                    float volume = shouldNotPlaySound ? 0 : 1;
                    playerService.mediaPlayer.setVolume(volume, volume);
                }

                break;
            case R.id.music_on_off:
                // Same pattern for background music: selected means off, and the 0.5 or 0 volume
                // is applied at once only while it plays.
                musicButton.setSelected(!musicButton.isSelected());
                playerService.backgroundSoundEnabled = !musicButton.isSelected();

                if (playerService.backgroundPlayer != null && playerService.backgroundPlayer.isPlaying()) {
                    float volume2 = playerService.backgroundSoundEnabled ? 0.5f : 0;
                    playerService.backgroundPlayer.setVolume(volume2, volume2);
                }
                break;
            case R.id.music_name:
            // Both the sound name and the change-music text open the picker.
            case R.id.change_music_text:
                openMusicChangeScreen();
                break;
        }
    }

    public final void openMusicChangeScreen() {
        Intent changeMusicIntent = new Intent(this, MusicChangeActivity.class);
        // The picker reads the list back under the same key_list key.
        changeMusicIntent.putParcelableArrayListExtra("key_list", backgroundSounds);
        startActivity(changeMusicIntent);
    }
}
