// Stand-in for outside code that can't be had: the media library's pattern matcher, as the library fragments in pending/ use it.
package codec;

import java.util.regex.Pattern;

public final class PatternMatcher {
  public static Pattern PATTERN;

  public interface Callback {
    int matchPattern(Object t);
  }

  public static class QueryException extends RuntimeException {}
}
