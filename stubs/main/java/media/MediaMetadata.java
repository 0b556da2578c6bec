// Stand-in for outside code that can't be had: the media library's MediaMetadata and its Builder, as the library fragments in pending/ use them.
package media;

import android.net.Uri;
import android.os.Bundle;

public final class MediaMetadata implements Bundleable {
  public static String fieldKey(int field) {
    return Integer.toString(field, 36);
  }

  public static final class Builder {
    public CharSequence title, artist, albumTitle, albumArtist, displayTitle, subtitle, description;
    public CharSequence writer, composer, conductor, genre, compilation, station;
    public Uri mediaUri, artworkUri;
    public byte[] artworkData;
    public Integer artworkDataType, trackNumber, totalTrackCount, folderType, discNumber, totalDiscCount;
    public Integer recordingYear, recordingMonth, recordingDay, releaseYear, releaseMonth, releaseDay;
    public Boolean isPlayable;
    public Bundle extras;
    public Rating userRating, overallRating;

    /**
     * Ignores every field set above and returns empty metadata, whereas the library's builder
     * carries them into the result.
     */
    public MediaMetadata build() {
      return new MediaMetadata();
    }
  }
}
