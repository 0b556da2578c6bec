package app.text.regex;

/**
 * Kotlin's String.endsWith(suffix, ignoreCase = false) as the compiler calls it with its default
 * mask: bit 2 leaves ignoreCase at false.
 */
public final class StringsKt {
    private StringsKt() {
    }

    public static boolean endsWith(String value, String suffix, boolean ignoreCase, int mask) {
        return kotlin.text.StringsKt.endsWith(value, suffix, (mask & 2) == 0 && ignoreCase);
    }
}
