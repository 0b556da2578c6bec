/*
 * Resolves colors and drawables from styled attributes, preferring an AppCompatResources lookup by
 * resource id over the array's own value, and tests the configured font scale against two
 * thresholds.
 */
package app.text;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.TintTypedArray;

import androidx.appcompat.content.res.AppCompatResources;

public class TextAppearanceUtils {

    /**
     * Reads through the TintTypedArray. A resolved resource such as a color selector wins. The
     * array's own value is used when the attribute is absent, its id is 0, or the lookup returns
     * null.
     */
    public static ColorStateList getColorStateListFromTint(Context context, TintTypedArray a, int index) {
        if (a.hasValue(index)) {
            int resourceId = a.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList list = AppCompatResources.getColorStateList(context, resourceId);
                if (list != null) return list;
            }
        }
        return a.getColorStateList(index);
    }

    /**
     * Same order as getColorStateListFromTint, on a plain TypedArray: a nonzero id resolved by
     * AppCompatResources wins, otherwise the array's own value, which may be null.
     */
    public static ColorStateList getColorStateList(Context context, TypedArray a, int index) {
        if (a.hasValue(index)) {
            int resourceId = a.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList list = AppCompatResources.getColorStateList(context, resourceId);
                if (list != null) return list;
            }
        }

        return a.getColorStateList(index);
    }

    /**
     * Same fallback order for drawables: the resolved resource first, then the array's own
     * drawable.
     */
    public static Drawable getDrawable(Context context, TypedArray a, int index) {
        if (a.hasValue(index)) {
            int resourceId = a.getResourceId(index, 0);
            if (resourceId != 0) {
                Drawable drawable = AppCompatResources.getDrawable(context, resourceId);
                if (drawable != null) return drawable;
            }
        }

        return a.getDrawable(index);
    }

    /**
     * True at a font scale of 1.3 or more; for example 1.3 gives true and 1.15 gives false.
     */
    public static boolean isLargeFontScale(Context context) {
        return context.getResources().getConfiguration().fontScale >= 1.3f;
    }

    /**
     * Same test with a threshold of 2.0, so any extra large scale also counts as large.
     */
    public static boolean isExtraLargeFontScale(Context context) {
        return context.getResources().getConfiguration().fontScale >= 2.0f;
    }

}
