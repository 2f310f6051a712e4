package com.telrovan.nefes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.android.vending.billing.StoreBillingService;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.telrovan.nefes.manager.Managers;
import com.telrovan.nefes.manager.subscription_manager.SubscriptionManager;
import com.telrovan.nefes.service.MeditationPlayerService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * The device's part, which Robolectric doesn't do by itself: the Play Store billing stand-in as
 * com.android.vending's billing service, the player service bound for the activities that bind
 * it, audio files known to the media player, started activities launched, the main looper run.
 */
public final class Device {
    public static final int AUDIO_MILLIS = 10000;

    public static MeditationPlayerService setUp() {
        Application app = RuntimeEnvironment.getApplication();
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.serviceInfo = new ServiceInfo();
        resolveInfo.serviceInfo.packageName = "com.android.vending";
        resolveInfo.serviceInfo.name = StoreBillingService.class.getName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(billing, resolveInfo);
        ComponentName store = new ComponentName("com.android.vending", StoreBillingService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(billing).setComponent(store),
                store, new StoreBillingService());

        MeditationPlayerService service = Robolectric.buildService(MeditationPlayerService.class).create().get();
        Intent player = new Intent(app, MeditationPlayerService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(player, player.getComponent(), service.onBind(player));

        File[] folders = {new File("stubs/sample/storage/v2/audio"), new File("stubs/sample/storage/v2/backgroundSounds")};
        for (File folder : folders) {
            for (File file : folder.listFiles()) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(file).toString()),
                        new ShadowMediaPlayer.MediaInfo(AUDIO_MILLIS, 0));
            }
        }
        return service;
    }

    /** Runs the main looper until the condition holds, waiting for worker threads in between. */
    public static void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("condition not reached");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launchNext(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Drops the app's process-wide singletons, as a later start in a new process would. */
    public static void newProcess() throws Exception {
        drop(Managers.class, SubscriptionManager.class);
    }

    /** Also drops the stand-ins' state, between tests. */
    public static void reset() throws Exception {
        drop(Managers.class, SubscriptionManager.class, FirebaseDatabase.class, FirebaseAuth.class);
    }

    private static void drop(Class<?>... types) throws Exception {
        for (Class<?> type : types) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
