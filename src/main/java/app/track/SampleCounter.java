/*
 * Builds load error fallback options from a track selection: one location with none excluded, plus
 * the track count and how many tracks are excluded at the current elapsed time. Example: 4 tracks
 * with 1 excluded give (1, 0, 4, 1).
 */
package app.track;

import android.os.SystemClock;

import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;

public final class SampleCounter {

    public static LoadErrorHandlingPolicy.FallbackOptions createFallbackOptions(ExoTrackSelection trackSelection) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        int trackCount = trackSelection.length();

        int excludedCount = 0;
        for (int i = 0; i < trackCount; i++) if (trackSelection.isTrackExcluded(i, elapsedRealtime)) excludedCount++;
        return new LoadErrorHandlingPolicy.FallbackOptions(1, 0, trackCount, excludedCount);
    }

}
