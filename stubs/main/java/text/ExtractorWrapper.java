// Stand-in for outside code that can't be had: the media library's subtitle extractor, as the library fragments in pending/ use it.
package text;

import extractor.Extractor;

import media.MediaItem;

public final class ExtractorWrapper implements Extractor {
  public ExtractorWrapper(Object decoder, MediaItem item) {}
}
