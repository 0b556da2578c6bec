/*
 * Appends the given parts in order to a new StringBuilder the caller can keep extending. No parts
 * give an empty builder.
 */
package strings;

/**
 * The compiler's string-template helper: a StringBuilder holding the given parts.
 */
public final class StringBuilders {
    private StringBuilders() {
    }

    public static StringBuilder newBuilder(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder;
    }
}
