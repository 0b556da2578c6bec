// Stand-in for outside code that can't be had: the media library's Timeline helpers, as the library fragments in pending/ use them.
package media;

import android.os.IBinder;

import immutable.ImmutableList;
import immutable.RegularImmutableList;

public final class Timeline {
  public static String keyForField(int field) {
    return Integer.toString(field, 36);
  }

  public static ImmutableList listFromBinder(Bundleable.Creator<?> creator, IBinder binder) {
    if (binder == null) return RegularImmutableList.EMPTY;
    throw new UnsupportedOperationException("binder lists");
  }

  public static final class Window {
    public static final Bundleable.Creator<Window> CREATOR = bundle -> new Window();
  }

  public static final class Period {
    public static final Bundleable.Creator<Period> CREATOR = bundle -> new Period();
  }

  public static final class RemotableTimeline implements Bundleable {
    /**
     * Windows, periods and shuffle order are dropped here; the library's timeline keeps them.
     */
    public RemotableTimeline(ImmutableList windows, ImmutableList periods, int[] shuffledIndices) {}
  }
}
