/*
 * Robolectric tests of the catalogue and user managers against seeded data. setUp records local
 * broadcasts, fetches both managers and waits until the packages and the background sound have
 * loaded. The tests then check catalogue lookups, per-user storage, audio file copying and the
 * background sound choice, through the manager interfaces and through direct database reads with
 * read and userPath. Between writes and assertions the tests call Device.idle or Device.idleUntil.
 */
package com.telrovan.nefes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.robolectric.RuntimeEnvironment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.telrovan.nefes.manager.Managers;
import com.telrovan.nefes.manager.meditation_data_manager.interfaces.IMeditationDataManager;
import com.telrovan.nefes.manager.user_manager.interfaces.IUserManager;
import com.telrovan.nefes.model.AudioSegment;
import com.telrovan.nefes.model.Meditation;
import com.telrovan.nefes.model.MeditationPackage;
import com.telrovan.nefes.model.Profile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Robolectric supplies the Android framework, so contexts, broadcasts and file directories work
 * without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueDataTest {
    private Context app;
    private IMeditationDataManager data;
    private IUserManager user;
    /**
     * Holds broadcast actions in the order they arrive, with PACKAGES_LOADED carrying a count
     * suffix. Some tests clear it so that only later broadcasts are checked.
     */
    private final List<String> broadcasts = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BroadcastReceiver recorder = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // PACKAGES_LOADED is recorded with the meditation count it finds.
                broadcasts.add(intent.getAction() + (intent.getAction().equals("PACKAGES_LOADED")
                        ? ":" + Managers.getInstance(context).getMeditationDataManager().getMeditationsForPackage(
                        Managers.getInstance(context).getMeditationDataManager().getMeditationPackage(3)).size() : ""));
            }
        };
        IntentFilter filter = new IntentFilter("PACKAGES_LOADED");
        filter.addAction("AUDIO_FILES_DOWNLOADED");
        filter.addAction("music_downloaded");
        // The receiver is registered before the waits below, so any broadcast sent while waiting
        // is recorded.
        LocalBroadcastManager.getInstance(app).registerReceiver(recorder, filter);
        data = Managers.getInstance(app).getMeditationDataManager();
        user = Managers.getInstance(app).getUserManager();
        // PACKAGES_LOADED:2 matches only once package 3 resolves to both of its meditations, so an
        // earlier partial load does not end the wait.
        Device.idleUntil(() -> broadcasts.contains("PACKAGES_LOADED:2") && broadcasts.contains("music_downloaded"));
    }

    @After
    public void tearDown() throws Exception {
        // Resets after each test so that state does not carry over between tests.
        Device.reset();
    }

    /** The database value at path, as a listener reads it. */
    public static Object read(String path) {
        // A one-element array, because the anonymous listener can capture only effectively final
        // locals but still has to store the value.
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        Device.idle();
        // Stays null if the listener has not fired by now or was cancelled.
        return value[0];
    }

    public static String userPath() {
        // Needs a signed-in user, since getCurrentUser is dereferenced. The path ends in a slash
        // so callers can append a child key, such as users/ plus the uid plus profile.
        return "users/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/";
    }

    @Test
    public void signingInLoadsTheCatalogue() {
        assertTrue(data.isMeditationPackagesLoaded());
        assertEquals(3, data.getMeditationPackageList().size());
        assertEquals("Clear Mind", data.getMeditation(5).getName());
        assertEquals("body_scan.mp3", data.getMeditation(1).getAudioSegment(1).getAudioFileName());
        // The meditation has no segment at index 2, so getAudioSegment's bounds check returns null
        // instead of throwing.
        assertNull(data.getMeditation(1).getAudioSegment(2));
        assertEquals(3, data.getBackgroundSoundList().size());
        assertEquals(2, data.getDailyMeditationId());

        // After the stored id is removed, the manager still reports 2, so a missing value does not
        // replace the one already loaded.
        FirebaseDatabase.getInstance().getReference("v2/dailyMeditationId").setValue(null);
        Device.idle();
        assertEquals(2, data.getDailyMeditationId());
    }

    @Test
    public void anotherAccountStartsCleanAndListenersAreNotRepeated() {
        // A completion and a profile are written for the first account before switching accounts.
        user.meditationCompleted(data.getMeditation(0));
        Profile profile = new Profile();
        user.updateProfile(profile);
        Device.idle();
        String previousUser = userPath();
        // A second anonymous sign-in brings a new uid. The wait ends when the path has changed and
        // the background sound has been announced again.
        FirebaseAuth.getInstance().signInAnonymously();
        Device.idleUntil(() -> !userPath().equals(previousUser) && broadcasts.contains("music_downloaded"));
        assertTrue(user.getCompletedMeditations().isEmpty());
        assertNull(user.getProfile());

        // The previous user's data no longer reaches this one.
        FirebaseDatabase.getInstance().getReference(previousUser + "completedMeditations").push()
                .setValue(java.util.Collections.singletonMap("meditationId", 1));
        // Changes the catalogue too, before the broadcast list is cleared, so its broadcast does
        // not count below.
        FirebaseDatabase.getInstance().getReference("v2/packages/0/name").setValue("Calm Again");
        Device.idle();
        // The completion written under the previous uid is not visible to the current user.
        assertTrue(user.getCompletedMeditations().isEmpty());
        broadcasts.clear();
        FirebaseDatabase.getInstance().getReference("v2/meditations/0/name").setValue("Settle");
        Device.idle();
        // A single meditation change gives exactly one PACKAGES_LOADED, still counting two
        // meditations in package 3. The first sign-in's listeners therefore no longer fire.
        assertEquals(Arrays.asList("PACKAGES_LOADED:2"), broadcasts);
    }

    @Test
    public void packagesAreFoundByIdAndProgress() {
        assertEquals("Better Sleep", data.getMeditationPackage(2).getName());
        assertNull(data.getMeditationPackage(99));
        // Id -1 is not in the seeded package list. It yields a free package with a fixed icon,
        // whose name comes from a string resource.
        MeditationPackage daily = data.getMeditationPackage(-1);
        assertEquals(-1, daily.getId());
        assertTrue(daily.getIsFree());
        assertEquals("daily_meditation.png", daily.getIcon());
        assertEquals(app.getString(R.string.homepage_premium_title), daily.getName());

        // In the seeded data, getPackageInProgress(0) gives package 1 and getPackageInProgress(1)
        // gives null.
        assertEquals(1, data.getPackageInProgress(0).getId());
        assertNull(data.getPackageInProgress(1));
        List<String> names = new ArrayList<>();
        for (Meditation meditation : data.getMeditationsForPackage(data.getMeditationPackage(3))) {
            names.add(meditation.getName());
        }
        // Package 3's meditations, in the order the manager returns them.
        assertEquals(Arrays.asList("Single Point", "Clear Mind"), names);
    }

    /**
     * Builds a segment with only its file name set, which is all downloadAudioFiles is given here.
     */
    private static AudioSegment segment(String file) {
        AudioSegment segment = new AudioSegment();
        segment.setAudioFileName(file);
        return segment;
    }

    @Test
    public void audioFilesAreCopiedAndAnnouncedOnceAllWereTried() throws Exception {
        File existing = new File(app.getFilesDir(), "intro.mp3");
        Files.write(existing.toPath(), "kept".getBytes());
        // Three cases: a file already present locally, one present in storage, and one present in
        // neither.
        data.downloadAudioFiles(Arrays.asList(segment("intro.mp3"), segment("body_scan.mp3"), segment("missing.mp3")), app);
        Device.idleUntil(() -> broadcasts.contains("AUDIO_FILES_DOWNLOADED"));
        // The existing local file is left untouched rather than downloaded again.
        assertEquals("kept", new String(Files.readAllBytes(existing.toPath())));
        // The copy must match the stub storage file byte for byte.
        assertTrue(Arrays.equals(Files.readAllBytes(new File("stubs/sample/storage/v2/audio/body_scan.mp3").toPath()),
                Files.readAllBytes(new File(app.getFilesDir(), "body_scan.mp3").toPath())));
        // Nothing is created for the file that cannot be found, not even an empty file.
        assertFalse(new File(app.getFilesDir(), "missing.mp3").exists());
        Device.idle();
        // After further idling, only one announcement has been sent for the whole batch, not one
        // per file.
        assertEquals(1, broadcasts.stream().filter("AUDIO_FILES_DOWNLOADED"::equals).count());
    }

    @Test
    public void completionsAreStoredAndReadBack() {
        // -1 means nothing has been completed yet.
        assertEquals(-1, user.lastCompletedMeditationId());
        user.meditationCompleted(data.getMeditation(0));
        Device.idle();
        assertTrue(user.isMeditationCompleted(0));
        assertEquals(0, user.lastCompletedMeditationId());
        // Once meditation 0 is complete, package 1 is in progress.
        assertEquals(1, user.getMeditationPackagesInProgress().size());
        assertEquals(1, user.getMeditationPackagesInProgress().get(0).getId());
        assertTrue(user.getCompletedMeditationPackages().isEmpty());

        user.meditationCompleted(data.getMeditation(1));
        Device.idle();
        assertEquals(Arrays.asList(0, 1), user.getCompletedMeditations());
        assertEquals(1, user.lastCompletedMeditationId());
        // After meditation 1, package 1 moves from in progress to completed, so its meditations in
        // the seeded data are 0 and 1.
        assertTrue(user.getMeditationPackagesInProgress().isEmpty());
        assertEquals(1, user.getCompletedMeditationPackages().get(0).getId());
        // Each completion is a separate entry under completedMeditations, so two completions give
        // two keys.
        assertEquals(2, ((java.util.Map) read(userPath() + "completedMeditations")).size());
    }

    @Test
    public void backgroundSoundChoiceIsStoredAndResolved() {
        // No stored choice: sound 1.
        assertEquals(1, user.getSelectedBackgroundSoundId());
        // Sound 1 resolves to a URL ending in rain.mp3.
        assertTrue(user.getSelectedBackgroundUrl().endsWith("/v2/backgroundSounds/rain.mp3"));
        broadcasts.clear();
        user.setSelectedBackgroundSoundId(3);
        Device.idleUntil(() -> broadcasts.contains("music_downloaded"));
        // The database returns whole numbers as Long, hence 3L.
        assertEquals(3L, ((java.util.Map) read(userPath() + "selectedBgSound")).get("soundId"));
        assertTrue(user.getSelectedBackgroundUrl().endsWith("/v2/backgroundSounds/forest.mp3"));
    }

    @Test
    public void profileAndPremiumLandUnderTheUser() {
        Profile profile = new Profile();
        profile.level = 2;
        user.updateProfile(profile);
        Device.idle();
        assertEquals(2, user.getProfile().level);
        assertEquals(2L, ((java.util.Map) read(userPath() + "profile")).get("level"));

        // The token and the acknowledgement result are stored as plain values directly under the
        // user's path.
        user.setPremiumSubscriptionToken("token-1");
        user.setPremiumSubscriptionAckResult(0);
        assertEquals("token-1", read(userPath() + "premiumSubscriptionToken"));
        assertEquals(0L, read(userPath() + "premiumSubscriptionAckResult"));
        // isLoggedIn stays false even though an anonymous user is signed in, since userPath
        // resolves above.
        assertFalse(user.isLoggedIn());
    }
}
