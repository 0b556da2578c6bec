// Stand-in for outside code that can't be had: the media library's AudioExtractor, as the library fragments in pending/ use it.
package audio;

import extractor.Extractor;

public final class AudioExtractor implements Extractor {
  public AudioExtractor(int flags) {}
}
