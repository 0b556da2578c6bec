// Stand-in for outside code that can't be had: the media library's track playlist, as the library fragments in pending/ use it.
package selection;

import immutable.RegularImmutableMap;

import media.Bundleable;

import source.TrackGroupArray;

public final class Playlist implements Bundleable {
  public final RegularImmutableMap<TrackGroupArray, Item> items;

  public Playlist(RegularImmutableMap<TrackGroupArray, Item> items) {
    this.items = items;
  }

  public static final class Item {
    public static final Bundleable.Creator<Item> CREATOR = bundle -> new Item(new TrackGroupArray());
    public final TrackGroupArray trackGroups;

    public Item(TrackGroupArray trackGroups) {
      this.trackGroups = trackGroups;
    }
  }
}
