// Stand-in for outside code that can't be had: the media library's bundle helpers, as the library fragments in pending/ use them.
package mediautil;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import media.Bundleable;
import media.MediaMetadata;

public final class BundleUtil {
  /** The int stored under a metadata field's key (a compiler-made helper of the media library). */
  public static int getMetadataInt(int field, Bundle bundle) {
    return bundle.getInt(MediaMetadata.fieldKey(field));
  }

  public static <T> T fromNullableBundle(Bundleable.Creator<T> creator, Bundle bundle) {
    return bundle == null ? null : creator.fromBundle(bundle);
  }

  public static <T> List<T> fromBundleList(Bundleable.Creator<T> creator, List<Bundle> bundles, List<T> defaultValue) {
    if (bundles == null) return defaultValue;
    List<T> list = new ArrayList<>();
    for (Bundle bundle : bundles) list.add(creator.fromBundle(bundle));
    return list;
  }
}
