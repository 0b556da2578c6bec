// Stand-in for outside code that can't be had: the media library's text Cue, as the library fragments in pending/ use it.
package text;

import android.graphics.Bitmap;
import android.text.Layout;

import media.Bundleable;

public final class Cue implements Bundleable {
  public static String keyForField(int field) {
    return Integer.toString(field, 36);
  }

  /**
   * Every argument is dropped here; the library's Cue keeps them.
   */
  public Cue(CharSequence text, Layout.Alignment textAlignment, Layout.Alignment multiRowAlignment, Bitmap bitmap,
      float line, int lineType, int lineAnchor, float position, int positionAnchor, int textSizeType, float textSize,
      float size, float bitmapHeight, boolean windowColorSet, int windowColor, int verticalType, float shearDegrees,
      Object unused) {}
}
