package com.telrovan.nefes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.database.FirebaseDatabase;
import com.telrovan.nefes.activity.meditation_activity.MeditationActivity;
import com.telrovan.nefes.activity.meditation_music.MusicChangeActivity;
import com.telrovan.nefes.manager.Managers;
import com.telrovan.nefes.service.MeditationPlayerService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.util.DataSource;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MusicChangeTest {

    @After
    public void tearDown() throws Exception {
        Device.reset();
    }

    @Test
    public void choosingAnotherSoundStoresAndPlaysIt() {
        // Writing id 7 under sound index 2 before setUp gives the sound at pager position 2 the id
        // that the assertions expect.
        FirebaseDatabase.getInstance().getReference("v2/backgroundSounds/2/id").setValue(7);
        MeditationPlayerService service = Device.setUp();
        // The selected background URL is filled in asynchronously, and PlayerTest.play needs it to
        // start the background player.
        Device.idleUntil(() -> !Managers.getInstance(RuntimeEnvironment.getApplication()).getUserManager().getSelectedBackgroundUrl().isEmpty());
        ActivityController<MeditationActivity> player = PlayerTest.open();
        PlayerTest.play(player.get());
        // The current background player is kept so that the swap can be detected by identity
        // later.
        MediaPlayer rain = service.backgroundPlayer;

        player.get().findViewById(R.id.music_name).performClick();
        // The player activity is paused by hand, as the platform would pause it when the chooser
        // opens on top; it is resumed at the end.
        player.pause();
        MusicChangeActivity music = Robolectric.buildActivity(MusicChangeActivity.class,
                shadowOf(player.get()).getNextStartedActivity()).setup().get();
        // The chooser binds to the player service through a connection callback, so the test waits
        // for that callback to set playerService.
        Device.idleUntil(() -> music.playerService != null);
        TextView name = music.findViewById(R.id.music_name);
        ViewPager pager = music.findViewById(R.id.viewPager);
        assertEquals("Rain", name.getText().toString());
        assertEquals(0, pager.getCurrentItem());

        // Selecting page 2 updates the name and the stored sound id without any idling, as the
        // immediate assertions show.
        pager.setCurrentItem(2);
        assertEquals("Forest", name.getText().toString());
        assertEquals(7, Managers.getInstance(music).getUserManager().getSelectedBackgroundSoundId());
        // The old player has been dropped: the field is either empty or holds a different
        // instance.
        assertTrue(service.backgroundPlayer == null || service.backgroundPlayer != rain);
        Device.idleUntil(() -> service.backgroundPlayer != null && service.backgroundPlayer.isPlaying());
        String url = Managers.getInstance(music).getUserManager().getSelectedBackgroundUrl();
        assertTrue(url.endsWith("/forest.mp3"));
        // The new player's data source is exactly the stored URL, wrapped the same way that Device
        // registered the audio files.
        assertEquals(DataSource.toDataSource(url), shadowOf(service.backgroundPlayer).getDataSource());
        assertEquals(7L, ((Map) CatalogueDataTest.read(CatalogueDataTest.userPath() + "selectedBgSound")).get("soundId"));

        music.findViewById(R.id.close).performClick();
        assertTrue(music.isFinishing());
        // After the chooser finishes, resuming the player screen shows Forest, the sound chosen
        // there.
        player.resume();
        assertEquals("Forest", ((TextView) player.get().findViewById(R.id.music_name)).getText().toString());
    }
}
