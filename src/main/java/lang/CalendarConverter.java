package lang;

import kotlin.jvm.internal.Intrinsics;

/**
 * The equality check the model enums call: Kotlin's Intrinsics.areEqual.
 */
public final class CalendarConverter {
    private CalendarConverter() {
    }

    public static boolean areEqual(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }
}
