// Stand-in for outside code that can't be had: the media library's Tracks.Group, as the library fragments in pending/ use it.
package media;

import pending.BundleFactory;

import source.TrackGroupArray;

public final class Tracks {
  public static final class Group implements Bundleable {
    @SuppressWarnings("unchecked")
    public static final Bundleable.Creator<Group> CREATOR = BundleFactory.TRACK_GROUP_CREATOR;

    public static String keyForField(int field) {
      return Integer.toString(field, 36);
    }

    /**
     * All arguments are dropped here; the library keeps and checks them.
     */
    public Group(TrackGroupArray trackGroup, int[] trackSupport, int selectedIndex, boolean[] trackSelected) {}
  }
}
