/*
 * Text view that applies a typeface loaded from the app's fonts asset folder, named by a layout
 * attribute or defaulting to Roboto-Regular.ttf. Loaded typefaces are stored in FontCache.cache
 * under their asset path, so later views reuse them. In edit mode, such as the layout preview, no
 * font is loaded.
 */
package com.telrovan.nefes.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.telrovan.nefes.R;
import w4.FontCache;

public class NRobotoTextView extends AppCompatTextView {

    public NRobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            String fontName = null;
            if (attrs != null) {
                TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NRobotoTextView);
                // Index 0 is the first attribute declared in the NRobotoTextView styleable.
                fontName = a.getString(0);
                a.recycle();
            }
            // Without the fontFile attribute the default font is used.
            if (fontName == null) {
                fontName = "Roboto-Regular.ttf";
            }

            // For example, the default name gives "fonts/Roboto-Regular.ttf", which also serves as
            // the cache key.
            String fontFile = "fonts/" + fontName;

            Typeface typeface = null;
            if (FontCache.cache.get(fontFile) == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), fontFile);
                    FontCache.cache.put(fontFile, typeface);
                } catch (Exception ignored) {
                }
            } else {
                typeface = FontCache.cache.get(fontFile);
            }

            setTypeface(typeface);
        }
    }
}
