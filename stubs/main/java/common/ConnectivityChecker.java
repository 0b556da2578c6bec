// Stand-in for outside code that can't be had: the material library's MaterialRadioButton styleable of the version radiobutton/MaterialRadioButton was copied from (buttonTint at 0, useMaterialThemeColors at 1).
package common;

import com.google.android.material.R;

public final class ConnectivityChecker {
    public static final int[] RADIO_BUTTON_STYLEABLE = {R.attr.buttonTint, R.attr.useMaterialThemeColors};
}
