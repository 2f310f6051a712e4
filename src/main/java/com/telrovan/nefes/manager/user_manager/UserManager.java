/*
 * Mirrors the signed-in user's data from Firebase Realtime Database under users/<uid> and writes
 * updates back there. The constructor's auth-state listener is the entry point: on each sign-in or
 * sign-out it detaches the previous user's listeners and clears the cached completed ids and
 * profile. For a signed-in user it then attaches fresh listeners and asks the meditation data
 * manager to load its catalogue. Package progress comes from matching cached completed ids against
 * that catalogue's package list. A selected background sound id is resolved through the
 * catalogue's sound list to a storage file, then to a download URL announced by local broadcast.
 */
package com.telrovan.nefes.manager.user_manager;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.telrovan.nefes.NefesApplication;
import com.telrovan.nefes.manager.meditation_data_manager.interfaces.IMeditationDataManager;
import com.telrovan.nefes.manager.user_manager.interfaces.IUserManager;
import com.telrovan.nefes.model.BackgroundSound;
import com.telrovan.nefes.model.Meditation;
import com.telrovan.nefes.model.MeditationPackage;
import com.telrovan.nefes.model.Profile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class UserManager implements IUserManager, Executor {

    private final String TAG = "UserManager";

    private DatabaseReference refCompletedMeditations;
    private DatabaseReference refProfile;
    private DatabaseReference refSelectedBgSound;
    private ValueEventListener completedMeditationsListener;
    private ValueEventListener profileListener;
    private ValueEventListener selectedBgSoundListener;

    private Profile profile;


    private IMeditationDataManager meditationDataManager;

    /**
     * Completed meditation ids in the order the database returns their entries; cleared on each
     * auth change and rebuilt by every snapshot.
     */
    private ArrayList<Integer> completedMeditations = new ArrayList<>();
    /**
     * 1 is also the fallback used when the user has no stored selection.
     */
    private int selectedBgSoundId = 1;
    /**
     * Empty until a download URL has been resolved for the selected sound.
     */
    private String selectedBackgroundSoundUrl = "";

    /**
     * Runs the task at once on the calling thread, without queuing or a separate thread.
     */
    @Override
    public void execute(Runnable runnable) {
        runnable.run();
    }

    public UserManager(IMeditationDataManager meditationDataManager) {
        this.meditationDataManager = meditationDataManager;

        FirebaseAuth.getInstance().addAuthStateListener(new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();

                // The previous user's listeners and data are dropped first.
                if (refCompletedMeditations != null) {
                    // refProfile is assigned together with refCompletedMeditations, so one null
                    // check covers both.
                    refCompletedMeditations.removeEventListener(completedMeditationsListener);
                    refProfile.removeEventListener(profileListener);
                }
                completedMeditations.clear();
                profile = null;

                if (user != null) {
                    // User is signed in
                    Log.i("AuthStateChanged", "User is signed in with uid: " + user.getUid());

                    FirebaseDatabase database = FirebaseDatabase.getInstance();
                    // Each user's data sits under users/<uid>, so switching accounts points the
                    // listeners at a different subtree.
                    refCompletedMeditations = database.getReference("users/" + user.getUid() + "/completedMeditations");
                    refProfile = database.getReference("users/" + user.getUid() + "/profile");

                    retrieveCompletedMeditations();
                    retrieveProfile();

                    // Meditation data is loaded once a user is signed in
                    meditationDataManager.loadData();

                } else {
                    // User is signed out
                    Log.i("AuthStateChanged", "No user is signed in.");
                }
            }
        });
    }


    @Override
    public boolean isLoggedIn() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Anonymous Firebase users count as not logged in.
        return user != null && !user.isAnonymous();
    }

    @Override
    public void setPremiumSubscriptionToken(String purchaseToken) {
        // Needs a signed-in user: with none, getCurrentUser() returns null and this line throws
        // NullPointerException; the same holds for the other writes that read the uid this way.
        FirebaseDatabase.getInstance().getReference("users/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/premiumSubscriptionToken").setValue(purchaseToken);
    }

    @Override
    public void setPremiumSubscriptionAckResult(int result) {
        FirebaseDatabase.getInstance().getReference("users/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/premiumSubscriptionAckResult").setValue(result);
    }

    @Override
    public String getEmail() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        return user != null ? user.getEmail() : "";
    }

    @Override
    public ArrayList<Integer> getCompletedMeditations() {
        // The internal list itself is returned, so its contents change whenever the database
        // listener rebuilds it.
        return completedMeditations;
    }

    @Override
    public void meditationCompleted(Meditation meditation) {
        // The cached list only holds ids whose completion has already arrived from the database,
        // and the new entry joins it when the listener next fires rather than here.
        if (completedMeditations == null || !completedMeditations.contains(meditation.getId())) {
            // push() adds a child under a generated key, so completions are stored as separate
            // entries; refCompletedMeditations is only set once the auth listener has seen a
            // signed-in user.
            DatabaseReference meditationRef = refCompletedMeditations.push();

            Map<String, Object> meditationMap = new HashMap<>();
            meditationMap.put("meditationId", meditation.getId());
            meditationRef.setValue(meditationMap);
        }
    }

    @Override
    public int lastCompletedMeditationId() {
        int lastCompletedMeditation = -1;

        if (completedMeditations != null && !completedMeditations.isEmpty()) {
            // Push keys sort in creation order and snapshot children follow key order, so the last
            // element is the most recently recorded completion; -1 is returned when there is none.
            lastCompletedMeditation = completedMeditations.get(completedMeditations.size() - 1);
        }

        return lastCompletedMeditation;
    }

    @Override
    public ArrayList<MeditationPackage> getMeditationPackagesInProgress() {
        // Example: for a package of meditations 4, 5 and 6, completing only 4 adds it; completing
        // all three adds it in the loop and the containsAll check removes it again.
        ArrayList<MeditationPackage> packagesInProgress = new ArrayList<>();

        for (MeditationPackage meditationPackage : meditationDataManager.getMeditationPackageList()) {

            for (Integer meditationId : meditationPackage.getMeditations()) {
                if (completedMeditations.contains(meditationId)) {
                    packagesInProgress.add(meditationPackage);
                    break;
                }
            }

            // A package with no meditations is never added, and this removal then finds nothing to
            // remove.
            if (completedMeditations.containsAll(meditationPackage.getMeditations())) {
                packagesInProgress.remove(meditationPackage);
            }
        }

        return packagesInProgress;
    }

    @Override
    public ArrayList<MeditationPackage> getCompletedMeditationPackages() {
        ArrayList<MeditationPackage> completedPackages = new ArrayList<>();

        for (MeditationPackage meditationPackage : meditationDataManager.getMeditationPackageList()) {

            // containsAll on an empty list is true, so a package without meditations counts as
            // completed.
            if (completedMeditations.containsAll(meditationPackage.getMeditations())) {
                completedPackages.add(meditationPackage);
            }
        }

        return completedPackages;
    }

    @Override
    public Profile getProfile() {
        return profile;
    }

    @Override
    public void updateProfile(Profile profile) {
        // The local field is updated straight away, without waiting for the write; the profile
        // listener later overwrites it with what the database holds.
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("users/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/profile");
        ref.setValue(profile);
        this.profile = profile;
    }

    @Override
    public int getSelectedBackgroundSoundId() {
        return selectedBgSoundId;
    }

    @Override
    public void setSelectedBackgroundSoundId(int soundId) {
        // The id is cached at once; the URL is refreshed only when the listener set up by
        // initSelectedBackgroundSound sees this write, since it watches the soundId child of the
        // same node.
        selectedBgSoundId = soundId;

        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("users/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/selectedBgSound");

        Map<String, Object> post = new HashMap<>();
        post.put("soundId", soundId);

        ref.setValue(post);
    }

    @Override
    public String getSelectedBackgroundUrl() {
        return selectedBackgroundSoundUrl;
    }

    /**
     * getValue yields null when the profile node is absent, so profile can become null here even
     * for a signed-in user.
     */
    private void retrieveProfile() {
        profileListener = refProfile.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    profile = dataSnapshot.getValue(Profile.class);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w(TAG, "Failed to read profile.", databaseError.toException());
            }
        });
    }

    private void retrieveCompletedMeditations() {

        completedMeditationsListener = refCompletedMeditations.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Collect the ids of the completed meditations
                if (dataSnapshot != null) {
                    // Each snapshot holds every completion, so the list is rebuilt from it.
                    // USER_DATA_LOADED is sent once for each value read, not once per snapshot.
                    completedMeditations.clear();
                    // Entries look like <pushKey>/meditationId, so the inner loop reads each field
                    // of each entry as an Integer; with no entries nothing is broadcast.
                    for (DataSnapshot item : dataSnapshot.getChildren()) {
                        for (DataSnapshot child : item.getChildren()) {
                            completedMeditations.add(child.getValue(Integer.class));

                            Intent intent = new Intent("USER_DATA_LOADED");
                            LocalBroadcastManager.getInstance(NefesApplication.context.getApplicationContext()).sendBroadcast(intent);
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w(TAG, "Failed to read meditation packages.", databaseError.toException());
            }
        });
    }

    /**
     * Sets the id first, then resolves a URL only; the file itself is not downloaded here.
     */
    private void downloadSelectedBgSoundUrl(int soundId) {
        selectedBgSoundId = soundId;

        List<BackgroundSound> backgroundSoundList = meditationDataManager.getBackgroundSoundList();
        String backgroundSoundFile = null;

        // Linear search by id; if the sound list has no match, for example before the catalogue
        // has loaded, no URL is requested and the previous URL stays.
        for (int i = 0; i < backgroundSoundList.size(); i++) {
            if (backgroundSoundList.get(i).getId() == soundId) {
                backgroundSoundFile = backgroundSoundList.get(i).getFile();
                break;
            }
        }

        if (backgroundSoundFile != null) {
            FirebaseStorage mStorage = FirebaseStorage.getInstance();
            StorageReference ref = mStorage.getReference("v2/backgroundSounds/" + backgroundSoundFile);

            ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(Uri uri) {
                    // The URL is stored before the music_downloaded broadcast so receivers can
                    // read it through getSelectedBackgroundUrl.
                    selectedBackgroundSoundUrl = uri.toString();
                    Intent i = new Intent("music_downloaded");
                    LocalBroadcastManager.getInstance(NefesApplication.context).sendBroadcast(i);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // A failed lookup only logs, leaving the earlier URL in place.
                    Log.i("TAG", e.getMessage());
                }
            });
        }
    }

    @Override
    public void initSelectedBackgroundSound() {

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        // The listener of an earlier call is replaced, so only the current user's selection is
        // followed.
        if (refSelectedBgSound != null) {
            refSelectedBgSound.removeEventListener(selectedBgSoundListener);
        }
        // Needs a signed-in user; listening to the soundId child makes each
        // setSelectedBackgroundSoundId write fire this listener.
        refSelectedBgSound = database.getReference("users/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/selectedBgSound/soundId");

        selectedBgSoundListener = refSelectedBgSound.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // The listener fires once with the current value when attached, so the URL is
                // resolved right after this call as well as on every later change.
                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                    int selectedBgId = dataSnapshot.getValue(Integer.class);
                    downloadSelectedBgSoundUrl(selectedBgId);
                } else {
                    // leave as the default
                    downloadSelectedBgSoundUrl(1);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w(TAG, "Failed to get selected bg sound id.", databaseError.toException());
            }
        });
    }

    @Override
    public boolean isMeditationCompleted(int meditationId) {
        return completedMeditations.contains(meditationId);
    }
}
