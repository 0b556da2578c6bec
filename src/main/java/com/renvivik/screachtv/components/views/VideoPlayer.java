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

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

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

/**
 * Player view that reports state to eventListener. Every event is posted as its own coroutine, so
 * listener calls never run inside the caller.
 */
public final class VideoPlayer extends StyledPlayerView implements PlayerView {
    public static final int ZERO;
    public final FileCache cacheManager;
    public final ExoPlayer player;
    public long durationMs;
    public PlaybackListener eventListener;
    public Job bufferingJob;
    public Job playingJob;

    static {
        ZERO = 0;
    }

    @Override
    public void play(Asset asset) {
        // Asset duration is in seconds. The long multiply avoids int overflow, so 90 becomes 90000
        // ms.
        this.durationMs = asset.duration * 1000L;
        // BUFFERING is sent before the media item is built, so an unplayable asset reports
        // BUFFERING and then ERROR.
        emitState(PlaybackEvent.BUFFERING, null);

        MediaItem mediaItem = null;
        switch (asset.type) {
            case STREAM: {
                List streamKeys = Collections.emptyList();
                String url = asset.url;
                Uri uri;
                // A stream without a url still gets an item, but with no local configuration.
                if (url == null) {
                    uri = null;
                } else {
                    uri = Uri.parse(url);
                }
                // a stream without a url gets no local configuration
                mediaItem = new MediaItem.Builder().setUri(uri).setStreamKeys(streamKeys).build();
            } break;
            case VIDEO: {
                // A null filename is looked up as "". If the cache returns no file, mediaItem
                // stays null and ERROR is emitted.
                File file = cacheManager.getFile(asset.filename != null ? asset.filename : "");
                if (file != null) {
                    Uri uri = Uri.fromFile(file);
                    List streamKeys = Collections.emptyList();
                    mediaItem = new MediaItem.Builder().setUri(uri).setStreamKeys(streamKeys).build();
                }
            } break;
            // Any other media kind falls through to the ERROR path.
            default:
                break;
        }

        if (mediaItem == null) {
            emitState(PlaybackEvent.ERROR, new Throwable("unable to play asset"));
            return;
        }

        Player basePlayer = player;
        // The list passed holds only this item. After it, streams get a p0 value of 1.0 and cached
        // files 0.0, before a() is called.
        basePlayer.setMediaItems(Collections.singletonList(mediaItem), true);
        player.setVolume(asset.type == MediaKind.STREAM ? 1.0f : 0.0f);
        player.prepare();
    }

    /**
     * Cancels only playingJob; bufferingJob keeps running. Called on end of playback and on
     * detach, and it tolerates a missing job.
     */
    public final void stopPlayback() {
        if (this.playingJob != null) this.playingJob.cancel(null);
        player.setVolume(0.0f);
        ExoPlayer exoPlayer = player;
        exoPlayer.stop();
    }

    /** The player, for release by the fragment that owns this view. */
    public ExoPlayer getExoPlayer() {
        return player;
    }

    /** The job that ends playback at the asset's duration. */
    public Job getPlaybackJob() {
        return playingJob;
    }

    /**
     * The returned job is the posted emit. The listener has not necessarily been called when this
     * returns.
     */
    public final Job emitState(PlaybackEvent event, Throwable error) {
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

        // Builds a fresh coroutine for this continuation and runs its body straight away.
        @Override
        public Object invoke(Object scope, Object continuation) {
            EmitCoroutine coroutine = new EmitCoroutine(this.event, this.error, (Continuation) continuation);
            kotlin.Unit unit = kotlin.Unit.INSTANCE;
            coroutine.invokeSuspend(unit);
            return unit;
        }

        // eventListener is read when the coroutine runs, not when it is posted. With no listener
        // the event is dropped.
        @Override
        public final Object invokeSuspend(Object result) {
            CoroutineSingletons coroutine_suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(result);
            PlaybackListener playbackListener = VideoPlayer.this.eventListener;
            if (playbackListener != null) {
                playbackListener.onPlaybackEvent(event, error);
            }
            return kotlin.Unit.INSTANCE;
        }

        @Override
        public final Continuation<kotlin.Unit> create(Object obj, Continuation<?> continuation) {
            return (Continuation<kotlin.Unit>) (Continuation) new EmitCoroutine(this.event, this.error, (Continuation) continuation);
        }
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.cacheManager = new FileCache(context);

        setUseArtwork(false);
        setUseController(false);
        setShowBuffering(0);
        setResizeMode(0);

        // prefer the device language for track selection
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(context);
        // Starts from the selector's current parameters, so only the fields set below change.
        DefaultTrackSelector.Parameters currentParameters = trackSelector.getParameters();
        DefaultTrackSelector.Parameters.Builder parametersBuilder = currentParameters.buildUpon();
        // Both preferred-language lists get the same default-locale language.
        String language = Locale.getDefault().getLanguage();
        if (language == null) {
            parametersBuilder.setPreferredTextLanguages(new String[0]);
        } else {
            parametersBuilder.setPreferredTextLanguages(new String[]{language});
        }
        String secondLanguage = Locale.getDefault().getLanguage();
        if (secondLanguage == null) {
            parametersBuilder.setPreferredAudioLanguages(new String[0]);
        } else {
            parametersBuilder.setPreferredAudioLanguages(new String[]{secondLanguage});
        }
        parametersBuilder.setSelectUndeterminedTextLanguage(true);
        trackSelector.setParameters(parametersBuilder.build());

        ExoPlayer.Builder playerBuilder = new ExoPlayer.Builder(context);
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // Each builder setter asserts s is still false. s is set last, so no setter may follow it.
        playerBuilder.setMediaSourceFactory(new DefaultMediaSourceFactory(context, extractorsFactory));
        playerBuilder.setTrackSelector(trackSelector);

        this.player = playerBuilder.build();
        this.player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        this.player.setRepeatMode(Player.REPEAT_MODE_OFF);
        this.player.setPlayWhenReady(true);

        // log player events outside production
        if (!Intrinsics.areEqual("PRODUCTION", Environment.PRODUCTION.name())) {
            // The event logger is attached only when the listener set's g flag is false; otherwise
            // it is skipped.
            EventLogger eventLogger = new EventLogger(trackSelector);
            this.player.addAnalyticsListener(eventLogger);
        }
        // The state listener is attached before setPlayer, so the view's player already reports to
        // it.
        Player.Listener playerListener = this.getPlayerListener();
        this.player.addListener((playerListener));
        setPlayer(this.player);

    }

    /**
     * mask and the error argument are ignored; the error is always null.
     */
    public static Job emitStateDefault(VideoPlayer view, PlaybackEvent event, Throwable error, int mask) {
        return view.emitState(event, null);
    }

    /**
     * State 2 emits BUFFERING and restarts the buffering timeout. State 3 emits PLAYING, cancels
     * that timeout, and restarts the clamp job when d0() is true. State 4 stops and emits STOPPED.
     * Other states are ignored.
     */
    private Player.Listener getPlayerListener() {
        return new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state != 2) {
                    if (state != 3) {
                        if (state != 4) {
                            return;
                        }
                        VideoPlayer view = VideoPlayer.this;
                        // Stops before emitting, so the listener sees STOPPED only after
                        // playingJob is cancelled.
                        view.stopPlayback();
                        view.emitState(PlaybackEvent.STOPPED, null);
                    } else {
                        VideoPlayer view = VideoPlayer.this;
                        view.emitState(PlaybackEvent.PLAYING, null);
                        // Cancelled so a buffering timeout cannot fire once playback has resumed.
                        Job buffering = view.bufferingJob;
                        if (buffering != null) {
                            buffering.cancel(null);
                        }
                        if (view.player.isPlaying()) {
                            // The previous clamp job is cancelled first, so at most one runs at a
                            // time.
                            Job playing = view.playingJob;
                            if (playing != null) {
                                playing.cancel(null);
                            }
                            view.playingJob = BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ClampPlaybackDuration(view));
                        }
                    }
                } else {
                    VideoPlayer view = VideoPlayer.this;
                    int ignored = VideoPlayer.ZERO;
                    view.emitState(PlaybackEvent.BUFFERING, null);
                    // The old timeout is cancelled first, so every buffering phase gets a fresh
                    // window.
                    Job buffering = view.bufferingJob;
                    if (buffering != null) {
                        buffering.cancel(null);
                    }
                    view.bufferingJob = BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new BufferingTimeout(view));
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                VideoPlayer view = VideoPlayer.this;
                PlaybackEvent event = PlaybackEvent.ERROR;
                // Uses the same message as playAsset, with the player error kept as the cause.
                Throwable cause = new Throwable("unable to play asset", error);
                int ignored = VideoPlayer.ZERO;
                view.emitState(event, cause);
            }

            // All remaining callbacks are ignored.
            @Override
            public void onRenderedFirstFrame() {}

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters value) {}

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
            public void onPlayerStateChanged(boolean flag, int value) {}

            @Override
            public void onShuffleModeEnabledChanged(boolean flag) {}

            @Override
            public void onSurfaceSizeChanged(int width, int height) {}

            @Override
            public void onVideoSizeChanged(VideoSize value) {}

            @Override
            public void onMetadata(Metadata value) {}

            @Override
            public void onSkipSilenceEnabledChanged(boolean flag) {}

            @Override
            public void onCues(List list) {}

            @Override
            public void onEvents(Player source, Player.Events events) {}

            @Override
            public void onPlaybackSuppressionReasonChanged(int value) {}

            @Override
            public void onPlayWhenReadyChanged(boolean flag, int value) {}

            @Override
            public void onAvailableCommandsChanged(Player.Commands commands) {}

            @Override
            public void onIsLoadingChanged(boolean flag) {}

            @Override
            public void onTracksChanged(Tracks value) {}

            @Override
            public void onDeviceVolumeChanged(int value, boolean flag) {}

            @Override
            public void onIsPlayingChanged(boolean flag) {}

            @Override
            public void onRepeatModeChanged(int value) {}

            @Override
            public void onDeviceInfoChanged(DeviceInfo value) {}

            @Override
            public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {}

            @Override
            public void onAudioSessionIdChanged(int value) {}

            @Override
            public void onMediaMetadataChanged(MediaMetadata metadata) {}

            @Override
            public void onLoadingChanged(boolean flag) {}
        };

    }


    /**
     * Detaching stops playback and cancels the clamp job.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopPlayback();
    }

    public final void setTextEnabled(boolean enable) {
        TrackSelectionParameters.Builder paramsBuilder;

        // Both branches start from the player's current parameters; only the set passed to d()
        // differs.
        if (enable) {
            TrackSelectionParameters.Builder currentBuilder = player.getTrackSelectionParameters().buildUpon();
            paramsBuilder = currentBuilder.setDisabledTrackTypes(ImmutableSet.of());
        } else {
            TrackSelectionParameters.Builder currentBuilder = player.getTrackSelectionParameters().buildUpon();
            // 3 is the text track type
            Integer trackTypeText = 3;
            paramsBuilder = currentBuilder.setDisabledTrackTypes(ImmutableSet.of(trackTypeText));
        }

        TrackSelectionParameters parameters = paramsBuilder.build();
        ExoPlayer exoPlayer = player;
        exoPlayer.setTrackSelectionParameters(parameters);
    }

}
