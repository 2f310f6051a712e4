/*
 * Robolectric tests for two things. The first checks that custom text views take their typeface
 * from the shared font cache, and that a font file missing from the assets adds no cache entry.
 * The other two check that the consent dialog's negative button unchecks the fragment's toggle and
 * its positive button keeps it checked. Both consent tests go through switchOn, which attaches the
 * fragment to a fresh activity and turns the toggle on. They then answer whatever dialog
 * ShadowDialog reports as the latest one.
 */
package com.telrovan.nefes;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.LayoutInflater;

import androidx.appcompat.app.AlertDialog;

import com.telrovan.nefes.activity.onboarder_activity.OnboarderActivity;
import com.telrovan.nefes.util.NRobotoTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import u4.ConsentDialogFragment;
import w4.FontCache;

@RunWith(RobolectricTestRunner.class)
public class FontAndConsentTest {

    @Test
    public void fontComesFromAssetsAndIsShared() {
        OnboarderActivity activity = Robolectric.buildActivity(OnboarderActivity.class).setup().get();
        // The cache is cleared after the activity is set up, so the assertions below only see what
        // the two inflations load.
        FontCache.cache.clear();
        NRobotoTextView first = LayoutInflater.from(activity).inflate(R.layout.fragment_home, null).findViewById(R.id.date);
        NRobotoTextView second = LayoutInflater.from(activity).inflate(R.layout.fragment_home, null).findViewById(R.id.date);
        // The cache key is the asset path with its fonts/ prefix, not the bare file name given to
        // the view.
        assertNotNull(FontCache.cache.get("fonts/Roboto-Regular.ttf"));
        assertSame(FontCache.cache.get("fonts/Roboto-Regular.ttf"), first.getTypeface());
        // Both views hold the very same Typeface instance, which shows that the second inflation
        // reused the cached entry instead of loading the font again.
        assertSame(first.getTypeface(), second.getTypeface());

        // Building a view with a font that doesn't exist must not throw; the test only needs the
        // constructor to return.
        new NRobotoTextView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.fontFile, "Missing.ttf").build());
        // A failed load leaves no key behind, so the cache never holds an entry for a font it
        // could not read.
        assertFalse(FontCache.cache.containsKey("fonts/Missing.ttf"));
    }

    private static ConsentDialogFragment switchOn() {
        OnboarderActivity activity = Robolectric.buildActivity(OnboarderActivity.class).setup().get();
        ConsentDialogFragment fragment = new ConsentDialogFragment();
        // commitNow runs the transaction at once, so the fragment's views, including toggle, exist
        // before the next line touches them.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.toggle.setChecked(true);
        return fragment;
    }

    @Test
    public void decliningConsentUnchecksTheToggle() {
        ConsentDialogFragment fragment = switchOn();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The click's effects may be posted to the main looper, so idling runs them before the
        // toggle is read.
        Device.idle();
        assertFalse(fragment.toggle.isChecked());
    }

    @Test
    public void acceptingConsentKeepsTheToggle() {
        ConsentDialogFragment fragment = switchOn();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertTrue(fragment.toggle.isChecked());
    }
}
