/*
 * Two screen orientations, landscape and portrait, with a companion instance that has no members.
 */
package app.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum Orientation {
    LANDSCAPE,
    PORTRAIT;


    public static final OrientationCompanion Companion = new OrientationCompanion(null);

    public static final class OrientationCompanion {
        public OrientationCompanion(final DefaultConstructorMarker defaultConstructorMarker) {

        }
    }
}
