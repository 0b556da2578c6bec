// Stand-in for outside code that can't be had: the media library's TrackGroupArray, as the library fragments in pending/ use it.
package source;

import media.Bundleable;

public final class TrackGroupArray {
  public static final Bundleable.Creator<TrackGroupArray> CREATOR = bundle -> new TrackGroupArray();
  /**
   * Always 0 here; the library counts the groups it holds.
   */
  public final int length = 0;
}
