// Stand-in for outside code that can't be had: the media library's playback state, as the library fragments in pending/ use it.
package media;

public final class PlaybackState {
  public int state;
}
