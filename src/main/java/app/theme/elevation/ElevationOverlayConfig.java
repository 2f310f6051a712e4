/*
 * Reads the Material elevation overlay settings from the context's theme once and keeps them. It
 * stores whether the overlay is on, three colours and the display density.
 */
package app.theme.elevation;

import android.content.Context;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;
import com.telrovan.nefes.R;

public final class ElevationOverlayConfig {
    /**
     * Math.round gives 5, so DEFAULT_ELEVATION is 5.
     */
    public static final int DEFAULT_ELEVATION = (int) Math.round(5.1000000000000005);
    public final boolean overlayEnabled;
    public final int overlayColor;
    public final int accentColor;
    public final int surfaceColor;
    public final float density;

    public ElevationOverlayConfig(Context context) {
        // Attributes missing from the theme fall back to false or colour 0.
        this.overlayEnabled = MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
        this.overlayColor = MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0);
        this.accentColor = MaterialColors.getColor(context, R.attr.elevationOverlayAccentColor, 0);
        this.surfaceColor = MaterialColors.getColor(context, R.attr.colorSurface, 0);
        // density is the dp-to-pixel factor, e.g. 2.0 on an xhdpi screen.
        this.density = context.getResources().getDisplayMetrics().density;
    }
}
