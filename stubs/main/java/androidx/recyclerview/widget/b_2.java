// Stand-in for outside code that can't be had: a compiler-made helper of the media library that reads the int stored under a metadata field's key, as pending/BundleFactory calls it.
package androidx.recyclerview.widget;

import android.os.Bundle;

import media.MediaMetadata;

public final class b_2 {
  public static int b(int field, Bundle bundle) {
    return bundle.getInt(MediaMetadata.fieldKey(field));
  }
}
