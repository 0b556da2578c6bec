// Stand-in for outside code that can't be had: the media library's subtitle decoder factory, as the library fragments in pending/ use it.
package text;

import media.MediaItem;

public interface Sniffer {
  Sniffer DEFAULT = new SnifferImpl();

  boolean supports(MediaItem item);

  Object createDecoder(MediaItem item);

  final class SnifferImpl implements Sniffer {
    @Override
    public boolean supports(MediaItem item) {
      return false;
    }

    @Override
    public Object createDecoder(MediaItem item) {
      throw new IllegalArgumentException("no decoder");
    }
  }
}
