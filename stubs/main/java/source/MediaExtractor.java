// Stand-in for outside code that can't be had: the media library's fallback extractor, as the library fragments in pending/ use it.
package source;

import extractor.Extractor;

import media.MediaItem;

public final class MediaExtractor {
  public static final class Fallback implements Extractor {
    public Fallback(MediaItem item) {}
  }
}
