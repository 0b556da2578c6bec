/*
 * One class serves several callback and factory interfaces, and the int kind fixed at construction
 * picks what fromBundle and the extractor methods produce. fromBundle rebuilds objects from Bundle
 * keys: kind 3 gives media metadata, 4 a playback exception, 5 a timeline, 6 a track group, 12 a
 * cue, 13 track selection parameters, and any other kind a playlist. buildExtractors returns one
 * new extractor chosen by kind, and createExtractors always delegates to it. accept and resolve
 * never read kind.
 */
package pending;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Layout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import selection.Playlist;
import selection.TrackSelector;

import extractor.ExtractorsFactory;
import extractor.Extractor;

import immutable.EntryChecks;
import immutable.ImmutableCollection;
import immutable.ImmutableList;
import immutable.RegularImmutableList;
import immutable.RegularImmutableMap;

import audio.AudioExtractor;

import pes.PesExtractor;

import text.Cue;

import ts.TsExtractor;

import wav.WavExtractor;

import mediautil.BundleUtil;
import mediautil.Dispatcher;
import mediautil.Resolvable;

import media.Bundleable;
import media.ErrorInfo;
import media.MediaMetadata;
import media.PlaybackException;
import media.Player;
import media.PlayerError;
import media.Rating;
import media.Timeline;
import media.Tracks;

import androidx.core.app.BundleCompat;

import source.TrackGroupArray;

import sessions.Loader;

import com.google.common.base.MoreObjects;
import com.google.android.exoplayer2.C;

/** Shared callback and factory whose behaviour for each interface is chosen by its kind. */
public final class BundleFactory implements Dispatcher.Target, Bundleable.Creator, Resolvable, ExtractorsFactory {
  /**
   * accept and resolve act the same for every kind, so used as callbacks these instances differ
   * only by name; the kind matters to fromBundle and the extractor methods.
   */
  public static final BundleFactory ERROR_EVENT = new BundleFactory(0);
  public static final BundleFactory READY_CALLBACK = new BundleFactory(1);
  public static final BundleFactory PLAYER_EVENT = new BundleFactory(2);
  public static final BundleFactory METADATA_CREATOR = new BundleFactory(3);
  public static final BundleFactory EXCEPTION_CREATOR = new BundleFactory(4);
  public static final BundleFactory TRACK_GROUP_CREATOR = new BundleFactory(6);
  public static final BundleFactory PES_EXTRACTORS = new BundleFactory(9);
  public static final BundleFactory TS_EXTRACTORS = new BundleFactory(10);
  public static final BundleFactory WAV_EXTRACTORS = new BundleFactory(11);
  public static final BundleFactory CUE_CREATOR = new BundleFactory(12);
  public static final BundleFactory PLAYLIST_CREATOR = new BundleFactory(14);
  /**
   * Selects the branch in fromBundle and buildExtractors; a value with no case there falls to that
   * switch's default.
   */
  public final int kind;

  public BundleFactory(int kind) {
    super();
    this.kind = kind;
  }

  /**
   * accept ignores kind. Every instance sends the same error, a release timeout, to the
   * listener.
   */
  @Override
  public void accept(java.lang.Object t) {
    // The argument must be a Player.Listener, or this cast throws ClassCastException.
    Player.Listener listener = (Player.Listener) t;
    listener.setError(PlayerError.create(new ErrorInfo(com.google.android.exoplayer2.ExoTimeoutException.TIMEOUT_OPERATION_RELEASE), com.google.android.exoplayer2.PlaybackException.ERROR_CODE_TIMEOUT));
  }

  /**
   * Each call creates new extractors, so returned arrays are never shared. Kind 8 gives an audio
   * extractor, 9 a PES extractor, 10 a TS extractor, and every other kind, including 11 and the
   * callback kinds, a WAV extractor.
   */
  public Extractor[] buildExtractors() {
    switch (kind) {
      case 8:
        return new Extractor[] { new AudioExtractor(0) };
      case 9:
        return new Extractor[] { new PesExtractor(0, C.TIME_UNSET) };
      case 10:
        return new Extractor[] { new TsExtractor(0) };
      default:
        return new Extractor[] { new WavExtractor(0) };
    }
  }

  @Override
  public Bundleable fromBundle(Bundle bundle) {
    // Each case reads only the keys written for its type; an absent key yields null or a fixed
    // default rather than an error, except where a case requires a value.
    switch (kind) {
      case 3: {
        MediaMetadata.Builder builder = new MediaMetadata.Builder();
        // Text fields are read without a key check, so an absent key leaves the builder field
        // null.
        builder.title = bundle.getCharSequence(MediaMetadata.fieldKey(0));
        builder.artist = bundle.getCharSequence(MediaMetadata.fieldKey(1));
        builder.albumTitle = bundle.getCharSequence(MediaMetadata.fieldKey(2));
        builder.albumArtist = bundle.getCharSequence(MediaMetadata.fieldKey(3));
        builder.displayTitle = bundle.getCharSequence(MediaMetadata.fieldKey(4));
        builder.subtitle = bundle.getCharSequence(MediaMetadata.fieldKey(5));
        builder.description = bundle.getCharSequence(MediaMetadata.fieldKey(6));
        builder.mediaUri = bundle.getParcelable(MediaMetadata.fieldKey(7));
        byte[] artworkData = bundle.getByteArray(MediaMetadata.fieldKey(10));
        // The artwork type is read only when its key exists, so an absent key gives null rather
        // than a numeric default.
        Integer artworkDataType = bundle.containsKey(MediaMetadata.fieldKey(29))
            ? BundleUtil.getMetadataInt(29, bundle)
            : null;
        // The bytes are cloned so the built metadata does not share the array held in the bundle.
        builder.artworkData = artworkData != null ? artworkData.clone() : null;
        builder.artworkDataType = artworkDataType;
        builder.artworkUri = bundle.getParcelable(MediaMetadata.fieldKey(11));
        builder.writer = bundle.getCharSequence(MediaMetadata.fieldKey(22));
        builder.composer = bundle.getCharSequence(MediaMetadata.fieldKey(23));
        builder.conductor = bundle.getCharSequence(MediaMetadata.fieldKey(24));
        builder.genre = bundle.getCharSequence(MediaMetadata.fieldKey(27));
        builder.compilation = bundle.getCharSequence(MediaMetadata.fieldKey(28));
        builder.station = bundle.getCharSequence(MediaMetadata.fieldKey(30));
        builder.extras = bundle.getBundle(MediaMetadata.fieldKey(1000));
        // A rating is parsed only when its key holds a non-null bundle; otherwise the builder's
        // rating stays untouched.
        if (bundle.containsKey(MediaMetadata.fieldKey(8))) {
          Bundle ratingBundle = bundle.getBundle(MediaMetadata.fieldKey(8));
          if (ratingBundle != null) {
            builder.userRating = (Rating) ((Bundleable.Creator) Rating.CREATOR).fromBundle(ratingBundle);
          }
        }
        if (bundle.containsKey(MediaMetadata.fieldKey(9))) {
          Bundle ratingBundle = bundle.getBundle(MediaMetadata.fieldKey(9));
          if (ratingBundle != null) {
            builder.overallRating = (Rating) ((Bundleable.Creator) Rating.CREATOR).fromBundle(ratingBundle);
          }
        }
        // Each numeric field is assigned only when its key exists, so an absent key leaves the
        // builder's field as it was instead of reading a default.
        if (bundle.containsKey(MediaMetadata.fieldKey(12))) {
          builder.trackNumber = BundleUtil.getMetadataInt(12, bundle);
        }
        if (bundle.containsKey(MediaMetadata.fieldKey(13))) {
          builder.totalTrackCount = BundleUtil.getMetadataInt(13, bundle);
        }
        if (bundle.containsKey(MediaMetadata.fieldKey(14))) {
          builder.folderType = BundleUtil.getMetadataInt(14, bundle);
        }
        if (bundle.containsKey(MediaMetadata.fieldKey(15))) {
          // The key check keeps a missing flag from being read as false by getBoolean.
          builder.isPlayable = bundle.getBoolean(MediaMetadata.fieldKey(15));
        }
        if (bundle.containsKey(MediaMetadata.fieldKey(16))) {
          builder.recordingYear = BundleUtil.getMetadataInt(16, bundle);
        }
        if (bundle.containsKey(MediaMetadata.fieldKey(17))) {
          builder.recordingMonth = BundleUtil.getMetadataInt(17, bundle);
        }
        if (bundle.containsKey(MediaMetadata.fieldKey(18))) {
          builder.recordingDay = BundleUtil.getMetadataInt(18, bundle);
        }
        if (bundle.containsKey(MediaMetadata.fieldKey(19))) {
          builder.releaseYear = BundleUtil.getMetadataInt(19, bundle);
        }
        if (bundle.containsKey(MediaMetadata.fieldKey(20))) {
          builder.releaseMonth = BundleUtil.getMetadataInt(20, bundle);
        }
        if (bundle.containsKey(MediaMetadata.fieldKey(21))) {
          builder.releaseDay = BundleUtil.getMetadataInt(21, bundle);
        }
        if (bundle.containsKey(MediaMetadata.fieldKey(25))) {
          builder.discNumber = BundleUtil.getMetadataInt(25, bundle);
        }
        if (bundle.containsKey(MediaMetadata.fieldKey(26))) {
          builder.totalDiscCount = BundleUtil.getMetadataInt(26, bundle);
        }
        return builder.build();
      }
      case 4:
        return new PlaybackException(bundle);
      case 5: {
        // Windows and periods arrive as binders and are unpacked into immutable lists by each
        // type's creator.
        ImmutableList windows = Timeline.listFromBinder(Timeline.Window.CREATOR,
            BundleCompat.getBinder(bundle, Timeline.keyForField(0)));
        ImmutableList periods = Timeline.listFromBinder(Timeline.Period.CREATOR,
            BundleCompat.getBinder(bundle, Timeline.keyForField(1)));
        int[] shuffledIndices = bundle.getIntArray(Timeline.keyForField(2));
        if (shuffledIndices == null) {
          // Without a stored order every window keeps its own position
          int size = ((RegularImmutableList) windows).size;
          shuffledIndices = new int[size];
          // For example, 3 windows with no stored order give shuffledIndices {0, 1, 2}.
          for (int index = 0; index < size; index++) {
            shuffledIndices[index] = index;
          }
        }
        return new Timeline.RemotableTimeline(windows, periods, shuffledIndices);
      }
      case 6: {
        TrackGroupArray trackGroup = BundleUtil.fromNullableBundle(TrackGroupArray.CREATOR,
            bundle.getBundle(Tracks.Group.keyForField(0)));
        // A track group is required, so requireNonNull throws NullPointerException when none was
        // rebuilt.
        Objects.requireNonNull(trackGroup);
        // Missing support codes default to zeros, one per track; a group of 4 tracks gets {0, 0,
        // 0, 0}.
        int[] trackSupport = MoreObjects.firstNonNull(bundle.getIntArray(Tracks.Group.keyForField(1)),
            new int[trackGroup.length]);
        int selectedIndex = bundle.getInt(Tracks.Group.keyForField(2), -1);
        // Missing selection flags default to all false, one per track, matching the support
        // default's length.
        boolean[] trackSelected = MoreObjects.firstNonNull(bundle.getBooleanArray(Tracks.Group.keyForField(3)),
            new boolean[trackGroup.length]);
        return new Tracks.Group(trackGroup, trackSupport, selectedIndex, trackSelected);
      }
      case 12: {
        CharSequence text = bundle.getCharSequence(Cue.keyForField(0));
        Layout.Alignment textAlignment = (Layout.Alignment) bundle.getSerializable(Cue.keyForField(1));
        Layout.Alignment multiRowAlignment = (Layout.Alignment) bundle.getSerializable(Cue.keyForField(2));
        Bitmap bitmap = bundle.getParcelable(Cue.keyForField(3));
        float line;
        int lineType;
        // Line and line type are read as a pair: both keys must exist, or both take the defaults
        // -Float.MAX_VALUE and Integer.MIN_VALUE, which also serve the other absent numeric cue
        // fields.
        if (bundle.containsKey(Cue.keyForField(4)) && bundle.containsKey(Cue.keyForField(5))) {
          line = bundle.getFloat(Cue.keyForField(4));
          lineType = bundle.getInt(Cue.keyForField(5));
        } else {
          line = -Float.MAX_VALUE;
          lineType = Integer.MIN_VALUE;
        }
        int lineAnchor = bundle.containsKey(Cue.keyForField(6)) ? bundle.getInt(Cue.keyForField(6)) : Integer.MIN_VALUE;
        float position = bundle.containsKey(Cue.keyForField(7)) ? bundle.getFloat(Cue.keyForField(7)) : -Float.MAX_VALUE;
        int positionAnchor = bundle.containsKey(Cue.keyForField(8)) ? bundle.getInt(Cue.keyForField(8)) : Integer.MIN_VALUE;
        float textSize;
        int textSizeType;
        // Text size comes from key 10 and its type from key 9; as with line, one key alone is
        // ignored and both take defaults.
        if (bundle.containsKey(Cue.keyForField(10)) && bundle.containsKey(Cue.keyForField(9))) {
          textSize = bundle.getFloat(Cue.keyForField(10));
          textSizeType = bundle.getInt(Cue.keyForField(9));
        } else {
          textSizeType = Integer.MIN_VALUE;
          textSize = -Float.MAX_VALUE;
        }
        float size = bundle.containsKey(Cue.keyForField(11)) ? bundle.getFloat(Cue.keyForField(11)) : -Float.MAX_VALUE;
        float bitmapHeight = bundle.containsKey(Cue.keyForField(12)) ? bundle.getFloat(Cue.keyForField(12)) : -Float.MAX_VALUE;
        boolean colorSet = true;
        int windowColor;
        // Without key 13, the colour falls back to black and is treated as unset.
        if (bundle.containsKey(Cue.keyForField(13))) {
          windowColor = bundle.getInt(Cue.keyForField(13));
        } else {
          colorSet = false;
          windowColor = Color.BLACK;
        }
        // windowColorSet is true only when key 14 holds true and key 13 supplied a colour; key 14
        // true without key 13 gives false with black.
        boolean windowColorSet = !bundle.getBoolean(Cue.keyForField(14), false) ? false : colorSet;
        int verticalType = bundle.containsKey(Cue.keyForField(15)) ? bundle.getInt(Cue.keyForField(15)) : Integer.MIN_VALUE;
        // Shear defaults to 0 rather than the -Float.MAX_VALUE used for the other absent floats.
        float shearDegrees = bundle.containsKey(Cue.keyForField(16)) ? bundle.getFloat(Cue.keyForField(16)) : 0.0F;
        return new Cue(text, textAlignment, multiRowAlignment, bitmap, line, lineType, lineAnchor, position,
            positionAnchor, textSizeType, textSize, size, bitmapHeight, windowColorSet, windowColor,
            verticalType, shearDegrees, null);
      }
      case 13: {
        // Parameters are rebuilt through a builder seeded from the bundle, then built.
        return new TrackSelector.ParametersBuilder(bundle, null).build();
      }
      default: {
        Bundleable.Creator itemCreator = Playlist.Item.CREATOR;
        // The item list sits under key "0", which is 0 written in base 36;
        // RegularImmutableList.EMPTY is passed as the fallback list.
        ArrayList parcelableArrayList = bundle.getParcelableArrayList(Integer.toString(0, 36));
        List list = BundleUtil.fromBundleList(itemCreator, parcelableArrayList, RegularImmutableList.EMPTY);
        // Keys and values are stored alternately, as the map expects them
        Object[] entries = new Object[8];
        int count = 0;
        int index = 0;
        while (index < list.size()) {
          Playlist.Item item = (Playlist.Item) list.get(index);
          TrackGroupArray trackGroups = item.trackGroups;
          int newCount = count + 1;
          int required = newCount * 2;
          // Grows the array when the next pair will not fit; the fifth item needs 10 slots, so the
          // array is expanded beyond 8.
          if (required > entries.length) {
            entries = Arrays.copyOf(entries, ImmutableCollection.Builder.expandedCapacity(entries.length, required));
          }
          // Each pair goes through checkEntryNotNull before it is stored.
          EntryChecks.checkEntryNotNull(trackGroups, item);
          int offset = count * 2;
          entries[offset] = trackGroups;
          entries[offset + 1] = item;
          index++;
          count = newCount;
        }
        // count, not entries.length, gives the number of stored pairs, since the array may have
        // unused slots at its end.
        RegularImmutableMap<TrackGroupArray, Playlist.Item> itemsByGroup = RegularImmutableMap.create(count, entries);
        return new Playlist(itemsByGroup);
      }
    }
  }

  @Override
  public Extractor[] createExtractors(Uri uri, Map map) {
    // Every branch returns buildExtractors(), which does its own switch on kind, so the result is
    // the same as calling it directly.
    switch (kind) {
      case 8:
        return buildExtractors();
      case 9:
        return buildExtractors();
      case 10:
        return buildExtractors();
      default:
        return buildExtractors();
    }
  }

  /**
   * Ignores kind: every instance tells the loader callback it is ready, and a non-callback
   * argument makes the cast throw.
   */
  @Override
  public void resolve(java.lang.Object t) {
    ((Loader.Callback) t).onReady();
  }
}
