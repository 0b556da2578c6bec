// Stand-in for outside code that can't be had: the material library's TextAppearance styleables in the attribute order of the version app/text/TextAppearance was copied from.
package styles;

import com.google.android.material.R;

public final class Styleables {
    public static final int[] TEXT_APPEARANCE = {
        android.R.attr.textSize, android.R.attr.typeface, android.R.attr.textStyle, android.R.attr.textColor,
        android.R.attr.textColorHint, android.R.attr.textColorLink, android.R.attr.shadowColor, android.R.attr.shadowDx,
        android.R.attr.shadowDy, android.R.attr.shadowRadius, android.R.attr.fontFamily, R.attr.fontVariationSettings,
        R.attr.fontFamily, R.attr.textLocale, R.attr.textAllCaps
    };
}
