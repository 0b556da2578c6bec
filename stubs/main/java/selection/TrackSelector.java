// Stand-in for outside code that can't be had: the media library's track selector parameters, as the library fragments in pending/ use them.
package selection;

import android.os.Bundle;

import media.Bundleable;

public abstract class TrackSelector {
  public static class Parameters implements Bundleable {
  }

  public static class ParametersBuilder {
    /**
     * The bundle is ignored here; the library reads parameters from it.
     */
    public ParametersBuilder(Bundle bundle, Object unused) {}

    public Parameters build() {
      return new Parameters();
    }
  }
}
