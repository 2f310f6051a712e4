/*
 * Checks the first-run path from the launcher activity through onboarding to the main screen, then
 * that a start in a new process skips onboarding. launch is shared with Start, and every test here
 * ends with Device.reset.
 */
package com.telrovan.nefes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.orhanobut.hawk.Hawk;
import com.telrovan.nefes.activity.main_activity.MainActivity;
import com.telrovan.nefes.activity.onboarder_activity.OnboarderActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() throws Exception {
        Device.reset();
    }

    /** Starts the manifest's launcher activity, as the launcher would. */
    @SuppressWarnings("unchecked")
    public static Activity launch() throws ClassNotFoundException {
        Device.setUp();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.telrovan.nefes");
        // The activity class is loaded from the name in the launch intent, so the test follows
        // whatever the manifest declares as launcher instead of a fixed class.
        Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(type, intent).setup().get();
        // peek leaves the started intent queued, so Device.launchNext can still take it
        // afterwards.
        Device.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return splash;
    }

    @Test
    public void launcherGoesThroughOnboardingToHome() throws Exception {
        Activity splash = launch();
        OnboarderActivity onboarder = Device.launchNext(splash);
        onboarder.findViewById(R.id.onboarder_button).performClick();
        // The button press stores the onboarding flag in Hawk before the next activity is
        // launched; the second start below expects the splash to skip onboarding after this.
        assertTrue(Hawk.get("key_onboarder_finished", false));
        MainActivity main = Device.launchNext(onboarder);
        Device.idleUntil(() -> Start.screen(main).contains("Calm Start"));
        assertTrue(onboarder.isFinishing());

        // A later start goes from the splash straight to the main screen.
        Device.newProcess();
        Activity again = launch();
        // getNextStartedActivity, unlike peek, removes the intent; it must name MainActivity
        // directly, not the onboarder.
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
