/*
 * Holds in memory the meditation catalogue read from Firebase Realtime Database: packages,
 * meditations, background sounds and the daily meditation id. loadData attaches persistent value
 * listeners that overwrite the lists on each change. The meditations listener is attached from
 * inside the packages callback, so the PACKAGES_LOADED local broadcast follows a stored packages
 * snapshot. Getters read whatever lists are current and treat meditation ids as positions in the
 * meditations list. A package id of -1 stands for a package built on the fly for the daily
 * meditation.
 */
package com.telrovan.nefes.manager.meditation_data_manager;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.telrovan.nefes.R;
import com.telrovan.nefes.manager.Managers;
import com.telrovan.nefes.manager.meditation_data_manager.interfaces.IMeditationDataManager;
import com.telrovan.nefes.manager.meditation_data_manager.workers.MeditationDataLoader;
import com.telrovan.nefes.model.AudioSegment;
import com.telrovan.nefes.model.BackgroundSound;
import com.telrovan.nefes.model.Meditation;
import com.telrovan.nefes.model.MeditationPackage;

import java.util.ArrayList;
import java.util.List;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class MeditationDataManager implements IMeditationDataManager {

    /**
     * Prefix of every database path read here, for example v2/packages.
     */
    public static final String VERSION = "v2";
    private final String TAG = "MeditationDataManager";

    private Context context;

    private List<MeditationPackage> meditationPackageList;
    private List<Meditation> meditationList;
    private List<BackgroundSound> backgroundSoundList;

    private boolean isLoaded;
    private MeditationDataLoader meditationDataLoader;

    /**
     * Stays -1 until a non-null value arrives from the dailyMeditationId path.
     */
    private int dailyMeditationId;

    /**
     * Kept so that a later loadData or readMeditations call can detach the previous listener
     * before attaching a new one.
     */
    private ValueEventListener packagesListener;
    private ValueEventListener dailyMeditationIdListener;
    private ValueEventListener backgroundSoundsListener;
    private ValueEventListener meditationsListener;

    public MeditationDataManager(Context context){
        this.context = context;
        // The lists start empty so getters work before the first snapshot. Listeners later assign
        // new list objects rather than filling these, so a list obtained earlier does not see
        // later updates.
        meditationPackageList = new ArrayList<>();
        meditationList = new ArrayList<>();
        backgroundSoundList = new ArrayList<>();
        meditationDataLoader = new MeditationDataLoader();
        dailyMeditationId = -1;
    }

    @Override
    public List<MeditationPackage> getMeditationPackageList() {
        return meditationPackageList;
    }

    @Override
    public List<BackgroundSound> getBackgroundSoundList() {
        return backgroundSoundList;
    }

    @Override
    public Meditation getMeditation(int index) {
        // Looks up by position; an index outside the current list throws
        // IndexOutOfBoundsException.
        return meditationList.get(index);
    }

    @Override
    public ArrayList<Meditation> getMeditationsForPackage(MeditationPackage pack) {
        ArrayList<Meditation> meditationsInPackage = new ArrayList<>();

        // Each id in the package is used as a position in meditationList, so ids must match the
        // stored list order. For example, ids [0, 2] return the first and third meditations.
        for(Integer id: pack.getMeditations()){
            meditationsInPackage.add(meditationList.get(id));
        }

        return meditationsInPackage;
    }

    @Override
    public MeditationPackage getPackageInProgress(int meditationId) {

        for (MeditationPackage meditationPackage : meditationPackageList) {
            // Returns the first package that contains the meditation, unless it is that package's
            // last one. For meditations [3, 4, 5] with last id 5, id 4 returns the package and id
            // 5 skips it. null means no package is in progress.
            if (meditationPackage.getMeditations().contains(meditationId) && meditationId != meditationPackage.getLastMeditationId()) {
                return meditationPackage;
            }
        }
        return null;
    }

    @Override
    public void downloadAudioFiles(List<AudioSegment> audioSegments, Context context) {
        meditationDataLoader.downloadAudioFiles(audioSegments, context);
    }

    @Override
    public MeditationPackage getMeditationPackage(int packageId) {

        // -1 is reserved for the daily meditation and is never searched for in the list.
        if(packageId == -1){
            return buildPackageForDailyMeditation();
        }

        for (MeditationPackage meditationPackage : meditationPackageList) {
            if (meditationPackage.getId() == packageId) {
                return meditationPackage;
            }
        }
        return null;
    }

    /**
     * A new object is built on each call and carries only an id, a free flag, a name and an icon;
     * no meditations are set on it here.
     */
    private MeditationPackage buildPackageForDailyMeditation(){
        MeditationPackage dailyMeditationsPackage = new MeditationPackage();
        dailyMeditationsPackage.setId(-1);
        dailyMeditationsPackage.setIsFree(true);
        dailyMeditationsPackage.setName(context.getResources().getString(R.string.homepage_premium_title));
        dailyMeditationsPackage.setIcon("daily_meditation.png");
        return dailyMeditationsPackage;
    }

    @Override
    public boolean isMeditationPackagesLoaded() {
        return isLoaded;
    }

    @Override
    public int getDailyMeditationId() {
        return dailyMeditationId;
    }

    @Override
    public void loadData() {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        final Query listRef = database.getReference(VERSION + "/packages");
        final DatabaseReference dbMeditationsRef = database.getReference(VERSION + "/meditations");
        final Query backgroundSoundsRef = database.getReference(VERSION + "/backgroundSounds");
        // keepSynced keeps the local copies of these paths fresh even while no listener is
        // attached.
        dbMeditationsRef.keepSynced(true);
        listRef.keepSynced(true);
        backgroundSoundsRef.keepSynced(true);

        // Listeners stay attached and fire on every change. Each call to loadData replaces the
        // set of the call before.
        if (packagesListener != null) {
            listRef.removeEventListener(packagesListener);
        }
        packagesListener = listRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // This method is called once with the initial value and again
                // whenever data at this location is updated.

                GenericTypeIndicator<List<MeditationPackage>> t = new GenericTypeIndicator<List<MeditationPackage>>() {
                };
                meditationPackageList = dataSnapshot.getValue(t);

                // This runs on every packages snapshot, and each one replaces the meditations
                // listener.
                readMeditations(dbMeditationsRef);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Failed to read value
                Log.w(TAG, "Failed to read meditation packages.", error.toException());
            }
        });

        Query reference = database.getReference(VERSION + "/dailyMeditationId");
        reference.keepSynced(true);
        if (dailyMeditationIdListener != null) {
            reference.removeEventListener(dailyMeditationIdListener);
        }
        dailyMeditationIdListener = reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot != null && dataSnapshot.getValue() != null){
                    // An absent value keeps the previous id, which stays -1 if none has been read
                    // yet.
                    dailyMeditationId = dataSnapshot.getValue(Integer.class);
                }
                Log.d(TAG, "dailyMeditationId : " + dailyMeditationId);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Failed to read value
                Log.w(TAG, "Failed to get daily meditation.", error.toException());
            }
        });

        if (backgroundSoundsListener != null) {
            backgroundSoundsRef.removeEventListener(backgroundSoundsListener);
        }
        backgroundSoundsListener = backgroundSoundsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                GenericTypeIndicator<List<BackgroundSound>> t = new GenericTypeIndicator<List<BackgroundSound>>() {
                };
                backgroundSoundList = dataSnapshot.getValue(t);

                // Each sound update calls the user manager's initSelectedBackgroundSound after the
                // new list is stored. The user manager is reached through the Managers singleton.
                Managers.getInstance(context).getUserManager().initSelectedBackgroundSound();
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Failed to read value
                Log.w(TAG, "Failed to get background sounds.", error.toException());
            }
        });

        // Set right after the listeners are attached, before any callback has run, so true does
        // not mean the lists are filled yet.
        isLoaded = true;
    }

    private void readMeditations(DatabaseReference dbMeditationsRef) {
        // Without this removal, each packages update would add another listener and send
        // PACKAGES_LOADED once per listener.
        if (meditationsListener != null) {
            dbMeditationsRef.removeEventListener(meditationsListener);
        }
        meditationsListener = dbMeditationsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // This method is called once with the initial value and again
                // whenever data at this location is updated.

                GenericTypeIndicator<List<Meditation>> t = new GenericTypeIndicator<List<Meditation>>() {};
                meditationList = dataSnapshot.getValue(t);
                // Sent on every meditations snapshot, after meditationList is replaced, so
                // receivers can read packages and meditations together.
                Intent intent = new Intent("PACKAGES_LOADED");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Failed to read value
                Log.w(TAG, "Failed to read meditations.", error.toException());
            }
        });
    }
}
