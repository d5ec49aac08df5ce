/*
 * Helpers that chain: getThemeResourceId turns an attribute into a style id, getThemeValue wraps a
 * context in that style, and the colour getters read text colours from the wrapped context.
 */
package com.ixlerel.dev17782.app908115;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

/** Reads the colours of a theme that a theme attribute (such as R.attr.toolbar_theme) names. */
public class ThemeAttributes {

    /** The style resource the attribute names in the context's theme, or 0 when it names none. */
    public static int getThemeResourceId(Context context, int attr) {
        TypedValue value = new TypedValue();
        // resolveRefs true follows attribute references down to the final resource id; an
        // unresolved attribute gives 0.
        if (context.getTheme().resolveAttribute(attr, value, true)) {
            return value.resourceId;
        }
        return 0;
    }

    /** The theme's values: the context themed with the style over its own theme. */
    public static Context getThemeValue(Context context, int themeRes) {
        return new ContextThemeWrapper(context, themeRes);
    }

    /** The primary text colour of the themed values (white when the theme has none). */
    public static int getColorFromValue(Context themed) {
        // Opaque white, ARGB 0xFFFFFFFF.
        return getTextColor(themed, android.R.attr.textColorPrimary, 0xFFFFFFFF);
    }

    /** The secondary text colour of the themed values, or the fallback when the theme has none. */
    public static int getSecondaryTextColor(Context themed, int fallback) {
        return getTextColor(themed, android.R.attr.textColorSecondary, fallback);
    }

    private static int getTextColor(Context themed, int attr, int fallback) {
        // One-element array, so index 0 below is the requested attribute.
        TypedArray values = themed.obtainStyledAttributes(new int[] {attr});
        try {
            return values.getColor(0, fallback);
        } finally {
            // Runs even when getColor throws, so the TypedArray is always returned for reuse.
            values.recycle();
        }
    }
}
