/*
 * Full-screen or multi-screen display mode, with a companion instance that declares no members.
 */
package app.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum ScreenMode {
    FULL_SCREEN,
    MULTI_SCREEN;

    public static final ScreenModeCompanion Companion = new ScreenModeCompanion(null);

    public static final class ScreenModeCompanion {
        public ScreenModeCompanion(final DefaultConstructorMarker defaultConstructorMarker) {

        }
    }
}
