/*
 * Gives a ViewPager one PageFragment per background sound and passes each sound's name and the
 * shared base elevation through the fragment's arguments. instantiateItem stores each page in an
 * array by position, so getViewAt can return that page's card view to ScalePageTransformer, which
 * also reads baseElevation. The array is sized once from the list, so the sound list must not grow
 * after construction.
 */
package carousel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.telrovan.nefes.R;
import com.telrovan.nefes.model.BackgroundSound;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * One card page per background sound. The pages' card views are kept by position for the
 * transformer.
 */
public final class BackgroundSoundPagerAdapter extends FragmentPagerAdapter {
    public final float baseElevation;
    public final ArrayList sounds;
    public final Fragment[] pages;

    public BackgroundSoundPagerAdapter(FragmentManager fragmentManager, float baseElevation, ArrayList sounds) {
        // With this behaviour only the page being shown is resumed; the other pages stop at
        // STARTED.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.baseElevation = baseElevation;
        this.sounds = sounds;
        this.pages = new Fragment[sounds.size()];
    }

    @Override
    public final int getCount() {
        return sounds.size();
    }

    @Override
    public final Fragment getItem(int position) {
        // The values go into arguments rather than fields, so a fragment that the framework
        // recreates still has its name and elevation.
        Bundle args = new Bundle();
        args.putString("name", ((BackgroundSound) sounds.get(position)).getName());
        args.putFloat("elevation", baseElevation);
        Fragment page = new PageFragment();
        page.setArguments(args);
        return page;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // The superclass can hand back a fragment already held by the FragmentManager without
        // calling getItem, so storing the page here covers both new and restored pages.
        Fragment page = (Fragment) super.instantiateItem(container, position);
        pages[position] = page;
        return page;
    }

    /**
     * Null while the page has no view yet.
     */
    public final CardView getViewAt(int position) {
        Fragment page = pages[position];
        // getView is null until the fragment's onCreateView has run, and null again after its view
        // is destroyed.
        return page == null ? null : (CardView) page.getView();
    }

    public static final class PageFragment extends Fragment {
        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            CardView card = (CardView) inflater.inflate(R.layout.item_background_sound, container, false);
            // requireArguments throws if no arguments were set; getItem always sets them.
            card.setCardElevation(requireArguments().getFloat("elevation"));
            ((TextView) card.findViewById(R.id.name)).setText(requireArguments().getString("name"));
            return card;
        }
    }
}
