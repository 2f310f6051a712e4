/*
 * Robolectric checks of small library pieces, each used directly and not through a screen. The
 * input-content wrapper offers a commit to its listener first and passes it on to the wrapped
 * connection only when the listener declines. Other tests check that the media queue keeps the
 * list it was given, and that the native loader makes a single attempt and then rethrows the same
 * cause. The last two cover the random source's ThreadLocalRandom and the elevation overlay values
 * read from an activity's theme.
 */
package com.telrovan.nefes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ClipDescription;
import android.graphics.Color;
import android.net.Uri;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.InputContentInfo;
import android.view.View;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import com.telrovan.nefes.activity.onboarder_activity.OnboarderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicReference;

import app.inputcontent.InputContentCommitWrapper;
import app.inputcontent.InputContentInfoCompatImpl;
import app.media.MediaQueue;
import app.nativeloader.NativeLibraryLoader;
import app.random.ThreadLocalRandomSource;
import app.theme.elevation.ElevationOverlayConfig;
import compat.ValueHolder;
import nativeerrors.LibraryLoadException;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

    /** A wrapped connection that records whether it was asked. */
    static final class RecordingConnection extends BaseInputConnection {
        /**
         * Set by commitContent, so a test can tell whether the wrapper forwarded the call.
         */
        boolean called;

        RecordingConnection() {
            // BaseInputConnection needs a target view; false marks it as not a full editor.
            super(new View(RuntimeEnvironment.getApplication()), false);
        }

        @Override
        public boolean commitContent(InputContentInfo info, int flags, Bundle opts) {
            called = true;
            return true;
        }
    }

    @Test
    public void commitContentGoesToTheListenerFirst() {
        InputContentInfo info = new InputContentInfo(Uri.parse("content://img/1"),
                new ClipDescription("img", new String[]{"image/png"}));
        AtomicReference<ValueHolder> seen = new AtomicReference<>();
        RecordingConnection parent = new RecordingConnection();

        // A listener that returns true consumes the commit: the wrapper returns true and the
        // parent is never asked.
        assertTrue(new InputContentCommitWrapper(parent, (holder, flags, opts) -> {
            seen.set(holder);
            return true;
        }).commitContent(info, 0, null));
        assertFalse(parent.called);
        // The holder's value wraps the platform InputContentInfo, and unwrap gives back that same
        // instance, not a copy.
        assertSame(info, ((InputContentInfoCompatImpl) seen.get().value).unwrap());
        assertEquals(Uri.parse("content://img/1"), ((InputContentInfoCompatImpl) seen.get().value).getContentUri());

        // A listener that declines hands the content on; null info reaches it as null.
        seen.set(new ValueHolder(null, 0));
        // This listener returns false, so the wrapper calls the parent and returns the parent's
        // true.
        assertTrue(new InputContentCommitWrapper(parent, (holder, flags, opts) -> {
            seen.set(holder);
            return false;
        }).commitContent(null, 0, null));
        assertTrue(parent.called);
        // seen was preset to a non-null holder, so reading null proves that the listener ran and
        // received null, rather than being skipped.
        assertNull(seen.get());
    }

    @Test
    public void mediaQueueHoldsTheCallersList() {
        ArrayList<Object> items = new ArrayList<>();
        // The queue is built with an empty list and nulls for the other three arguments; only the
        // items field is examined.
        MediaQueue queue = new MediaQueue(items, null, null, null);
        items.add("later");
        // An item added after construction shows through the queue, so the queue holds the
        // caller's list itself.
        assertEquals(1, queue.items.size());
    }

    @Test
    public void nativeLoaderTriesOnceAndKeepsTheError() {
        NativeLibraryLoader loader = new NativeLibraryLoader();
        Throwable first = null;
        try {
            // Under the test JVM, loading fails with an UnsatisfiedLinkError, which comes back
            // wrapped as the cause of a LibraryLoadException.
            loader.ensureLoaded();
            fail();
        } catch (LibraryLoadException e) {
            first = e.getCause();
            assertTrue(first instanceof UnsatisfiedLinkError);
        }
        try {
            loader.ensureLoaded();
            fail();
        } catch (LibraryLoadException e) {
            // The second call fails with the very same cause object, showing that the first error
            // was stored and rethrown.
            assertSame(first, e.getCause());
        }
        // needsLoad is cleared after the first attempt even though that attempt failed.
        assertFalse(loader.needsLoad);
    }

    @Test
    public void randomSourceIsTheCallingThreadsOwn() throws Exception {
        ThreadLocalRandomSource source = new ThreadLocalRandomSource();
        // On the calling thread, getRandom returns exactly ThreadLocalRandom.current().
        assertSame(ThreadLocalRandom.current(), source.getRandom());
        AtomicReference<Boolean> same = new AtomicReference<>();
        // The comparison runs on the new thread and is handed back through the AtomicReference;
        // join makes the result visible before it is read.
        Thread thread = new Thread(() -> same.set(ThreadLocalRandom.current() == source.getRandom()));
        thread.start();
        thread.join();
        assertTrue(same.get());
    }

    @Test
    public void elevationOverlayReadsTheAppTheme() {
        OnboarderActivity activity = Robolectric.buildActivity(OnboarderActivity.class).setup().get();
        ElevationOverlayConfig config = new ElevationOverlayConfig(activity);
        // Each expected value is what this activity's theme yields: overlay on, a black overlay,
        // #3F51B5 as accent and a white surface.
        assertTrue(config.overlayEnabled);
        assertEquals(Color.BLACK, config.overlayColor);
        assertEquals(Color.parseColor("#3F51B5"), config.accentColor);
        assertEquals(Color.WHITE, config.surfaceColor);
        // A delta of 0 requires the density to equal the display metrics' value exactly.
        assertEquals(activity.getResources().getDisplayMetrics().density, config.density, 0f);
    }
}
