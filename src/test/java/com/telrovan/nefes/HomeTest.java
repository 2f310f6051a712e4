/*
 * Robolectric tests of the home screen as a returning user sees it. openHome sets the onboarding
 * flag in Hawk, launches the splash, follows it to MainActivity, and polls until the grid holds
 * three cells. The tests then check the date header, the package names, the lock icons and the
 * premium banner. They also cover the adapter rebuild on a PACKAGES_LOADED broadcast, the unlock
 * that a profile level brings, and the intents sent by package and start-meditation clicks.
 * tearDown drops the app and Firebase singletons so that each test starts from a fresh catalogue
 * and profile.
 */
package com.telrovan.nefes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.orhanobut.hawk.Hawk;
import com.telrovan.nefes.activity.main_activity.MainActivity;
import com.telrovan.nefes.activity.meditation_activity.MeditationActivity;
import com.telrovan.nefes.activity.meditation_package_activity.MeditationPackageActivity;
import com.telrovan.nefes.manager.Managers;
import com.telrovan.nefes.model.MeditationPackage;
import com.telrovan.nefes.model.Profile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.util.Date;

import app.home.HomeFragment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @After
    public void tearDown() throws Exception {
        Device.reset();
    }

    /** A returning user's start: splash, then the home grid filled from the catalogue. */
    public static HomeFragment openHome() throws Exception {
        Hawk.put("key_onboarder_finished", true);
        // launchNext casts the splash's next started activity to MainActivity; with the flag set
        // above, that is the screen the rest of the method expects.
        MainActivity main = Device.launchNext(StartTest.launch());
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        // The grid fills after the catalogue loads, which happens outside the test thread, so the
        // main looper is run repeatedly until three cells are attached.
        Device.idleUntil(() -> home.recyclerView.getChildCount() == 3);
        return home;
    }

    private static View cell(HomeFragment home, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // this is only used for cells that openHome waited for.
        return home.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void gridShowsTodayAndEveryPackage() throws Exception {
        HomeFragment home = openHome();
        // The expected date is formatted at test time with the default locale's medium style,
        // matching the header only if both read the same day.
        assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date()),
                ((TextView) home.getView().findViewById(R.id.date)).getText().toString());
        assertEquals("Calm Start", ((TextView) cell(home, 0).findViewById(R.id.name)).getText().toString());
        // Cell 0 is free and shows no lock; cell 1 is locked for the default profile.
        assertEquals(View.GONE, cell(home, 0).findViewById(R.id.lock).getVisibility());
        assertEquals(View.VISIBLE, cell(home, 1).findViewById(R.id.lock).getVisibility());
        assertEquals(View.GONE, home.premiumLayout.getVisibility());
        // Play services answers 9 here: no error dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // The adapter is captured by reference so that the check below can tell a rebuilt adapter
        // from a refreshed one.
        RecyclerView.Adapter before = home.adapter;
        LocalBroadcastManager.getInstance(home.getContext()).sendBroadcast(new Intent("PACKAGES_LOADED"));
        Device.idle();
        // The broadcast makes the fragment install a new adapter object rather than only notifying
        // the old one.
        assertTrue(before != home.adapter);
    }

    @Test
    public void profileLevelUnlocksEveryPackage() throws Exception {
        HomeFragment home = openHome();
        Profile profile = new Profile();
        // With level 1 set and the packages reloaded, every package reports itself free and the
        // premium layout turns visible, the opposite of openHome's default state.
        profile.level = 1;
        Managers.getInstance(home.getContext()).getUserManager().updateProfile(profile);
        home.loadPackages();
        // loadPackages does not finish synchronously, so the test waits for the lock in cell 1 to
        // disappear before checking the rest.
        Device.idleUntil(() -> cell(home, 1).findViewById(R.id.lock).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, home.premiumLayout.getVisibility());
        for (Object item : home.packages) {
            assertTrue(((MeditationPackage) item).getIsFree());
        }
    }

    @Test
    public void freePackageOpensItsMeditations() throws Exception {
        HomeFragment home = openHome();
        Managers.getInstance(home.getContext()).getUserManager().meditationCompleted(
                Managers.getInstance(home.getContext()).getMeditationDataManager().getMeditation(1));
        cell(home, 0).performClick();
        Intent intent = shadowOf(home.getActivity()).getNextStartedActivity();
        // The package cell passes its package id under "id"; 1 is the id of Calm Start, the first
        // cell.
        assertEquals(1, intent.getIntExtra("id", 0));

        // Robolectric does not start activities itself, so the package screen is built by hand
        // from the intent that the click recorded.
        MeditationPackageActivity screen = Robolectric.buildActivity(MeditationPackageActivity.class, intent).setup().get();
        assertEquals("Calm Start", ((TextView) screen.findViewById(R.id.name)).getText().toString());
        Device.idleUntil(() -> ((ImageView) screen.findViewById(R.id.icon)).getDrawable() != null);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        Device.idleUntil(() -> list.getChildCount() == 2);
        // Each list row is itself a TextView, so its text is read directly from the child.
        assertEquals("First Breath", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Body Scan", ((TextView) list.getChildAt(1)).getText().toString());

        list.getChildAt(1).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(MeditationActivity.class.getName(), open.getComponent().getClassName());
        // The second row, Body Scan, sends its meditation id, 1, together with the id of the
        // package it was opened from.
        assertEquals(1, open.getIntExtra("meditation_id", -1));
        assertEquals(1, open.getIntExtra("meditation_package_id", -1));
    }

    @Test
    public void startMeditationOpensTheDailyOne() throws Exception {
        HomeFragment home = openHome();
        home.getView().findViewById(R.id.start_meditation).performClick();
        Intent open = shadowOf(home.getActivity()).getNextStartedActivity();
        assertEquals(MeditationActivity.class.getName(), open.getComponent().getClassName());
        // The default passed for the package id is 0, so reading -1 shows that the start button
        // sets that extra explicitly, alongside meditation id 2.
        assertEquals(2, open.getIntExtra("meditation_id", 0));
        assertEquals(-1, open.getIntExtra("meditation_package_id", 0));
    }
}
