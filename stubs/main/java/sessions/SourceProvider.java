// Stand-in for outside code that can't be had: the media library's SourceProvider, as the library fragments in pending/ implement it.
package sessions;

import media.RequestInfo;

public interface SourceProvider {
  Source getSource(RequestInfo info);
}
