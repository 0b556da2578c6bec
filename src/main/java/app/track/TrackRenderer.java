package app.track;

import player.PlaybackException;
import player.RendererCapabilities;
import player.Timeline;

import source.MediaSource;
import source.TrackGroupArray;

import upstream.BandwidthMeter;

public abstract class TrackRenderer {
    public BandwidthMeter dataSource;
    public RendererListener listener;

    /**
     * Implementations may throw PlaybackException instead of returning a selection.
     */
    public abstract SelectedTracks enable(RendererCapabilities[] renderers, TrackGroupArray groups,
            MediaSource.MediaPeriodId periodId, Timeline allocator) throws PlaybackException;

    public abstract void consume(Object data);

    public SelectionParameters getCapabilities() {
        return SelectionParameters.DEFAULT;
    }

    /**
     * Does nothing by default; subclasses override it to react to new parameters.
     */
    public void onConfigChanged(SelectionParameters config) {
    }

    public interface RendererListener {

    }
}
