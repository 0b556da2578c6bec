// Stand-in for outside code that can't be had: the media library's PesExtractor, as the library fragments in pending/ use it.
package pes;

import extractor.Extractor;

public final class PesExtractor implements Extractor {
  public PesExtractor(int mode, long timestampOffsetUs) {}
}
