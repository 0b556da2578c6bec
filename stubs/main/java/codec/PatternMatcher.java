// Stand-in for outside code that can't be had: the media library's pattern matcher, as the library fragments in pending/ use it.
package codec;

public final class PatternMatcher {
  public interface Callback {
    int getScore(Object t);
  }

  public static class QueryException extends RuntimeException {}
}
