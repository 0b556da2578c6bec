/*
 * Maps four device rotations to the view angle in degrees that getViewAngle returns: landscape 0,
 * clockwise portrait 270, inverted landscape 180 and anticlockwise portrait 90, alongside a
 * companion with no members.
 */
package app.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum DeviceRotation {
    LANDSCAPE(0.0f),
    PORTRAIT_CW(270.0f),
    LANDSCAPE_INVERTED(180.0f),
    PORTRAIT_ACW(90.0f);

    public static final DeviceRotationCompanion Companion = new DeviceRotationCompanion(null);

    private final float viewAngle;

    DeviceRotation(final float viewAngle) {
        this.viewAngle = viewAngle;
    }

    public final float getViewAngle() {
        return this.viewAngle;
    }

    public static final class DeviceRotationCompanion {
        public DeviceRotationCompanion(final DefaultConstructorMarker defaultConstructorMarker) {

        }
    }
}
