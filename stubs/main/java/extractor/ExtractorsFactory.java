// Stand-in for outside code that can't be had: the media library's ExtractorsFactory, as the library fragments in pending/ implement it.
package extractor;

import android.net.Uri;

import java.util.Map;

public interface ExtractorsFactory {
  Extractor[] createExtractors(Uri uri, Map responseHeaders);
}
