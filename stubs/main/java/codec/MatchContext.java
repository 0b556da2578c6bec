// Stand-in for outside code that can't be had: the media library's match context, as the library fragments in pending/ use it.
package codec;

import media.MediaItem;

public interface MatchContext {
  boolean matches(MediaItem item);
}
