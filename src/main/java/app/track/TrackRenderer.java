/*
 * Base for track selectors: a subclass picks tracks for a period from renderer capabilities and
 * track groups, returning SelectedTracks, and is handed an info object through
 * onSelectionActivated. Parameters read as DEFAULT, and setParameters does nothing unless
 * overridden.
 */
package app.track;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.Timeline;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;

import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;

public abstract class TrackRenderer {
    public BandwidthMeter bandwidthMeter;
    /**
     * The listener interface declares no methods, so it only tags the object stored here.
     */
    public RendererListener listener;

    public abstract SelectedTracks selectTracks(RendererCapabilities[] rendererCapabilities, TrackGroupArray trackGroups,
            MediaSource.MediaPeriodId periodId, Timeline timeline) throws PlaybackException;

    public abstract void onSelectionActivated(Object info);

    public TrackSelectionParameters getParameters() {
        return TrackSelectionParameters.DEFAULT;
    }

    public void setParameters(TrackSelectionParameters parameters) {
    }

    public interface RendererListener {

    }
}
