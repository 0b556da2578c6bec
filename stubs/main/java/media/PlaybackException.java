// Stand-in for outside code that can't be had: the media library's PlaybackException, as the library fragments in pending/ use it.
package media;

import android.os.Bundle;

public class PlaybackException extends Exception implements Bundleable {
  /**
   * The bundle is ignored here; the library restores the error code and message from it.
   */
  public PlaybackException(Bundle bundle) {}
}
