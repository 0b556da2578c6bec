package common;

import kotlin.jvm.internal.Intrinsics;

/**
 * The parameter check the entity constructors call: Kotlin's Intrinsics.checkNotNullParameter.
 */
public final class CalendarConverter {
    private CalendarConverter() {
    }

    public static void checkNotNull(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }
}
