// Stand-in for outside code that can't be had: the media library's track selection (of a version that is not served), as app/track/SampleCounter uses it.
package app.track;

public interface TrackSelection {
    int length();

    boolean isExcluded(int index, long nowMs);
}
