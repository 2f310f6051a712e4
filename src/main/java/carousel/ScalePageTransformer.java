package carousel;

import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

/**
 * While scaling is enabled, the card being scrolled to grows towards 1.1 and is raised, and the
 * card being left shrinks back to 1 and its base elevation.
 */
public final class ScalePageTransformer implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer {
    public static final float MAX_SCALE = 0.1f;
    public final BackgroundSoundPagerAdapter adapter;
    public boolean scalingEnabled;

    public ScalePageTransformer(ViewPager viewPager, BackgroundSoundPagerAdapter adapter) {
        this.adapter = adapter;
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * fraction 1 is the current card, 0 a card at rest.
     */
    public final void scale(CardView card, float fraction) {
        if (card != null) {
            card.setScaleX(1 + MAX_SCALE * fraction);
            card.setScaleY(1 + MAX_SCALE * fraction);
            card.setCardElevation(adapter.baseElevation * (1 + fraction));
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (scalingEnabled) {
            scale(adapter.getViewAt(position), 1 - positionOffset);
            if (position + 1 < adapter.getCount()) {
                scale(adapter.getViewAt(position + 1), positionOffset);
            }
        }
    }

    @Override
    public final void onPageSelected(int position) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void transformPage(View page, float position) {
    }
}
