// Stand-in for outside code that can't be had: the media library's Player listener, as the library fragments in pending/ use it.
package media;

import selection.TrackUpdate;

public interface Player {
  interface Listener {
    void setError(PlayerError error);

    void setSource(TrackUpdate source);

    void setState(int state);

    void setRepeatMode(int repeatMode);
  }
}
