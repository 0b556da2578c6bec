// Stand-in for outside code that can't be had: the media library's Rating, as the library fragments in pending/ use it.
package media;

public class Rating implements Bundleable {
  /**
   * Ignores the bundle here; the library reads the rating's type from it.
   */
  public static final Bundleable.Creator<Rating> CREATOR = bundle -> new Rating();
}
