// Stand-in for outside code that can't be had: the media library's Bundleable, as the library fragments in pending/ use it.
package media;

import android.os.Bundle;

public interface Bundleable {
  interface Creator<T> {
    T fromBundle(Bundle bundle);
  }
}
