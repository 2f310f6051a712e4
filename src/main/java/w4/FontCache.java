package w4;

import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typefaces loaded from the assets, shared by every view and keyed by asset path.
 */
public final class FontCache {
    public static final HashMap<String, Typeface> cache = new HashMap<>();
}
