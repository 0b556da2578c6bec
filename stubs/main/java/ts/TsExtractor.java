// Stand-in for outside code that can't be had: the media library's TsExtractor, as the library fragments in pending/ use it.
package ts;

import extractor.Extractor;

public final class TsExtractor implements Extractor {
  /**
   * Flags are ignored here; the library passes them to its payload readers.
   */
  public TsExtractor(int flags) {}
}
