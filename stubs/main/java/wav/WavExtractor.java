// Stand-in for outside code that can't be had: the media library's WavExtractor, as the library fragments in pending/ use it.
package wav;

import extractor.Extractor;

public final class WavExtractor implements Extractor {
  public WavExtractor(int flags) {}
}
