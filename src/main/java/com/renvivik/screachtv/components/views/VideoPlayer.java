/*
 * Plays one asset at a time in an ExoPlayer view, either a remote stream or a file from FileCache,
 * and reports BUFFERING, PLAYING, STOPPED and ERROR events to eventListener on the main thread.
 * play builds the media item and prepares the player; the Player.Listener then reacts to state
 * changes by emitting events, launching a BufferingTimeout job while loading and a
 * ClampPlaybackDuration job once playing. stopPlayback cancels the playing job, mutes and stops
 * the player, and also runs when the view leaves its window.
 */
package com.renvivik.screachtv.components.views;

import com.google.common.collect.ImmutableSet;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import kotlin.ResultKt;

import app.content.Asset;

import app.model.Environment;
import app.model.MediaKind;

import app.player.coroutines.BufferingTimeout;
import app.player.coroutines.ClampPlaybackDuration;
import app.player.coroutines.PlaybackEvent;
import app.player.coroutines.PlaybackListener;
import app.player.coroutines.PlayerView;

import app.storage.FileCache;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;

import kotlinx.coroutines.CoroutineScopeKt;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;

import com.google.android.exoplayer2.util.EventLogger;

import com.google.android.exoplayer2.video.VideoSize;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.Tracks;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.jvm.internal.DebugMetadata;

import com.google.android.exoplayer2.metadata.Metadata;

import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;

public final class VideoPlayer extends StyledPlayerView implements PlayerView {
    /**
     * Resolves VIDEO filenames to local files; built from the view's context in the constructor.
     */
    public final FileCache fileCache;
    public final ExoPlayer player;
    /**
     * asset.duration times 1000, e.g. 30 becomes 30000; play sets it first, so it changes even for
     * an asset that then fails.
     */
    public long durationMs;
    /**
     * May be null; each event emitted while it is null is dropped.
     */
    public PlaybackListener eventListener;
    /**
     * At most one is tracked: a new BUFFERING state cancels the old job before replacing it, and
     * READY cancels it.
     */
    public Job bufferingJob;
    /**
     * Replaced on each READY while playing and cancelled by stopPlayback.
     */
    public Job playingJob;

    @Override
    public void play(Asset asset) {
        this.durationMs = asset.duration * 1000L;
        // Emitted before the asset is checked, so an unplayable asset gives the listener BUFFERING
        // and then ERROR.
        emitState(PlaybackEvent.BUFFERING, null);

        MediaItem mediaItem = null;
        // Any kind other than STREAM or VIDEO leaves mediaItem null and ends in ERROR below.
        switch (asset.type) {
            case STREAM: {
                String url = asset.url;
                Uri uri;
                if (url == null) {
                    uri = null;
                } else {
                    uri = Uri.parse(url);
                }
                // a stream without a url gets no local configuration
                mediaItem = new MediaItem.Builder().setUri(uri).setStreamKeys(Collections.emptyList()).build();
            } break;
            case VIDEO: {
                // A missing filename is passed as an empty string; if getFile returns null,
                // mediaItem stays null and the ERROR branch runs.
                File file = fileCache.getFile(asset.filename != null ? asset.filename : "");
                if (file != null) {
                    Uri uri = Uri.fromFile(file);
                    mediaItem = new MediaItem.Builder().setUri(uri).setStreamKeys(Collections.emptyList()).build();
                }
            } break;
            default:
                break;
        }

        // The player is left untouched here, so whatever it held before keeps its state.
        if (mediaItem == null) {
            emitState(PlaybackEvent.ERROR, new Throwable("unable to play asset"));
            return;
        }

        // The list passed holds only this item. After it, streams get a volume of 1.0 and cached
        // files 0.0, before prepare() is called.
        player.setMediaItems(Collections.singletonList(mediaItem), true);
        player.setVolume(asset.type == MediaKind.STREAM ? 1.0f : 0.0f);
        // With playWhenReady set true in the constructor, prepare starts loading and playback with
        // no separate play call.
        player.prepare();
    }

    public final void stopPlayback() {
        // Only playingJob is cancelled; a pending bufferingJob keeps running.
        if (this.playingJob != null) this.playingJob.cancel(null);
        player.setVolume(0.0f);
        player.stop();
    }

    /** The player, for release by the fragment that owns this view. */
    public ExoPlayer getExoPlayer() {
        return player;
    }

    /** The job that ends playback at the asset's duration. */
    public Job getPlaybackJob() {
        return playingJob;
    }

    public final Job emitState(PlaybackEvent event, Throwable error) {
        // Each call makes a new scope on the main dispatcher, so the listener runs on the main
        // thread even when called from an IO coroutine; nothing here cancels the returned Job.
        return BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new EmitCoroutine(event, error, null));
    }

    @DebugMetadata(c = "com.renvivik.screachtv.components.views.VideoPlayer$emit$1", f = "VideoPlayer.kt", l = {}, m = "invokeSuspend")
    private final class EmitCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
        private final PlaybackEvent event;
        private final Throwable error;

        EmitCoroutine(PlaybackEvent event, Throwable error, Continuation<? super EmitCoroutine> continuation) {
            super(2, (Continuation) continuation);
            this.event = event;
            this.error = error;
        }

        @Override
        public Object invoke(Object scope, Object continuation) {
            // Makes a fresh copy bound to the given continuation and runs its body directly.
            EmitCoroutine coroutine = new EmitCoroutine(this.event, this.error, (Continuation) continuation);
            kotlin.Unit unit = kotlin.Unit.INSTANCE;
            coroutine.invokeSuspend(unit);
            return unit;
        }

        @Override
        public final Object invokeSuspend(Object result) {
            // Rethrows if resumed with a failure; the body has no suspension point, so it ends in
            // one step.
            ResultKt.throwOnFailure(result);
            PlaybackListener playbackListener = VideoPlayer.this.eventListener;
            if (playbackListener != null) {
                playbackListener.onPlaybackEvent(event, error);
            }
            return kotlin.Unit.INSTANCE;
        }

        @Override
        public final Continuation<kotlin.Unit> create(Object obj, Continuation<?> continuation) {
            // Used by the coroutine machinery to get a new instance for each start.
            return (Continuation<kotlin.Unit>) (Continuation) new EmitCoroutine(this.event, this.error, (Continuation) continuation);
        }
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.fileCache = new FileCache(context);

        // No controls, artwork or buffering spinner are shown; video is fit inside the view.
        setUseArtwork(false);
        setUseController(false);
        setShowBuffering(SHOW_BUFFERING_NEVER);
        setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);

        // prefer the device language for track selection
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(context);
        DefaultTrackSelector.Parameters.Builder parametersBuilder = trackSelector.getParameters().buildUpon();
        // The same default language, e.g. "de", is preferred for text and audio; a null value
        // gives an empty preference array.
        String textLanguage = Locale.getDefault().getLanguage();
        if (textLanguage == null) {
            parametersBuilder.setPreferredTextLanguages(new String[0]);
        } else {
            parametersBuilder.setPreferredTextLanguages(new String[]{textLanguage});
        }
        String audioLanguage = Locale.getDefault().getLanguage();
        if (audioLanguage == null) {
            parametersBuilder.setPreferredAudioLanguages(new String[0]);
        } else {
            parametersBuilder.setPreferredAudioLanguages(new String[]{audioLanguage});
        }
        // Lets a text track with no language tag be chosen when no track matches the preferred
        // language.
        parametersBuilder.setSelectUndeterminedTextLanguage(true);
        trackSelector.setParameters(parametersBuilder.build());

        ExoPlayer.Builder playerBuilder = new ExoPlayer.Builder(context);
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // Each builder setter asserts that build() has not been called yet, so no setter may follow it.
        playerBuilder.setMediaSourceFactory(new DefaultMediaSourceFactory(context, extractorsFactory));
        playerBuilder.setTrackSelector(trackSelector);

        // ExoPlayer delivers listener callbacks on the looper of the thread that builds it.
        this.player = playerBuilder.build();
        this.player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        this.player.setRepeatMode(Player.REPEAT_MODE_OFF);
        // Once play calls prepare, playback begins as soon as the player is ready.
        this.player.setPlayWhenReady(true);

        // log player events outside production
        if (!Intrinsics.areEqual("PRODUCTION", Environment.PRODUCTION.name())) {
            this.player.addAnalyticsListener(new EventLogger(trackSelector));
        }
        this.player.addListener(getPlayerListener());
        // Binds the view's surface to this player.
        setPlayer(this.player);

    }

    public static Job emitStateDefault(VideoPlayer view, PlaybackEvent event, Throwable error, int mask) {
        // error and mask are ignored; the event is always emitted with a null error.
        return view.emitState(event, null);
    }

    /**
     * STATE_BUFFERING emits BUFFERING and restarts the buffering timeout. STATE_READY emits PLAYING, cancels
     * that timeout, and restarts the clamp job when isPlaying() is true. STATE_ENDED stops and emits STOPPED.
     * Other states are ignored.
     */
    private Player.Listener getPlayerListener() {
        return new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state != Player.STATE_BUFFERING) {
                    if (state != Player.STATE_READY) {
                        if (state != Player.STATE_ENDED) {
                            // STATE_IDLE and any other state return here without emitting.
                            return;
                        }
                        VideoPlayer view = VideoPlayer.this;
                        // The player is stopped and muted before STOPPED reaches the listener.
                        view.stopPlayback();
                        view.emitState(PlaybackEvent.STOPPED, null);
                    } else {
                        VideoPlayer view = VideoPlayer.this;
                        view.emitState(PlaybackEvent.PLAYING, null);
                        // READY cancels the buffering job whether or not the player is playing.
                        Job buffering = view.bufferingJob;
                        if (buffering != null) {
                            buffering.cancel(null);
                        }
                        // isPlaying is false when READY arrives paused or suppressed; then no new
                        // job starts and any earlier playingJob keeps running.
                        if (view.player.isPlaying()) {
                            Job playing = view.playingJob;
                            if (playing != null) {
                                playing.cancel(null);
                            }
                            // The new IO job holds the view; it is cancelled only by the next
                            // READY while playing or by stopPlayback.
                            view.playingJob = BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ClampPlaybackDuration(view));
                        }
                    }
                } else {
                    VideoPlayer view = VideoPlayer.this;
                    view.emitState(PlaybackEvent.BUFFERING, null);
                    Job buffering = view.bufferingJob;
                    if (buffering != null) {
                        buffering.cancel(null);
                    }
                    // Each BUFFERING restarts the job, so BUFFERING, READY, BUFFERING gives a
                    // fresh timeout.
                    view.bufferingJob = BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new BufferingTimeout(view));
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                VideoPlayer view = VideoPlayer.this;
                // Uses the same message as play, with the player error kept as the cause.
                Throwable cause = new Throwable("unable to play asset", error);
                // The player is not stopped and neither job is cancelled on an error.
                view.emitState(PlaybackEvent.ERROR, cause);
            }

            // The remaining overrides are empty; only state changes and errors are acted on.
            @Override
            public void onRenderedFirstFrame() {}

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}

            @Override
            public void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {}

            @Override
            public void onVolumeChanged(float volume) {}

            @Override
            public void onMediaItemTransition(MediaItem mediaItem, int reason) {}

            @Override
            public void onPlayerErrorChanged(PlaybackException error) {}

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {}

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {}

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}

            @Override
            public void onSurfaceSizeChanged(int width, int height) {}

            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {}

            @Override
            public void onMetadata(Metadata metadata) {}

            @Override
            public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {}

            @Override
            public void onCues(List cues) {}

            @Override
            public void onEvents(Player player, Player.Events events) {}

            @Override
            public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {}

            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {}

            @Override
            public void onAvailableCommandsChanged(Player.Commands commands) {}

            @Override
            public void onIsLoadingChanged(boolean isLoading) {}

            @Override
            public void onTracksChanged(Tracks tracks) {}

            @Override
            public void onDeviceVolumeChanged(int volume, boolean muted) {}

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {}

            @Override
            public void onRepeatModeChanged(int repeatMode) {}

            @Override
            public void onDeviceInfoChanged(DeviceInfo deviceInfo) {}

            @Override
            public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {}

            @Override
            public void onAudioSessionIdChanged(int audioSessionId) {}

            @Override
            public void onMediaMetadataChanged(MediaMetadata metadata) {}

            @Override
            public void onLoadingChanged(boolean isLoading) {}
        };

    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Called after super; the player is stopped but not released, so a later play can prepare
        // it again.
        stopPlayback();
    }

    public final void setTextEnabled(boolean enable) {
        TrackSelectionParameters.Builder paramsBuilder;

        // Both branches start from the player's current parameters; only the set passed to
        // setDisabledTrackTypes differs.
        if (enable) {
            paramsBuilder = player.getTrackSelectionParameters().buildUpon().setDisabledTrackTypes(ImmutableSet.of());
        } else {
            paramsBuilder = player.getTrackSelectionParameters().buildUpon().setDisabledTrackTypes(ImmutableSet.of(C.TRACK_TYPE_TEXT));
        }

        // Applying these makes the player reselect tracks; true clears every disabled track type,
        // not only text.
        player.setTrackSelectionParameters(paramsBuilder.build());
    }

}
