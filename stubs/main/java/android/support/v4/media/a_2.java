// Stand-in for outside code that can't be had: a compiler-made StringBuilder helper, as app/text/TextAppearance calls it.
package android.support.v4.media;

public final class a_2 {
    public static StringBuilder b(String text) {
        return new StringBuilder(text);
    }
}
