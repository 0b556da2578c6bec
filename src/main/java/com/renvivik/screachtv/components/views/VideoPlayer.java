package com.renvivik.screachtv.components.views;

import a6.n0_2;
import a6.p0_2;
import a6.u_2;
import a6.z_2;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.fragment.app.v0_2;

import app.content.Asset;

import app.model.Environment;
import app.model.MediaKind;

import app.player.coroutines.BufferingTimeout;
import app.player.coroutines.ClampPlaybackDuration;
import app.player.coroutines.PlaybackEvent;
import app.player.coroutines.PlaybackListener;
import app.player.coroutines.PlayerView;

import app.storage.FileCache;

import eventloop.a0_2;
import eventloop.a1_2;
import eventloop.l0_2;

import c1.m_2;

import com.google.android.exoplayer2.ui.e_2;

import g8.j_2;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import l7.i_2;

import app.track.c_2;
import app.track.h_2;

import t4.q_2;

import u4.r_2;

import v2.b1_2;
import v2.d1_2;
import v2.e1_2;
import v2.k_2;
import v2.n1_2;
import v2.n_2;
import v2.p_2;
import v2.r0_2;
import v2.r1_2;
import v2.s0;
import v2.s1;
import v2.s_2;
import v2.t_2;

import w2.g0_2;

import w3.q0_2;

/**
 * Player view that reports state to eventListener. Every event is posted as its own coroutine, so
 * listener calls never run inside the caller.
 */
public final class VideoPlayer extends e_2 implements PlayerView {
    public static final int ZERO;
    public final FileCache cacheManager;
    public final p_2 player;
    public long durationMs;
    public PlaybackListener eventListener;
    public a1_2 bufferingJob;
    public a1_2 playingJob;

    static {
        ZERO = 0;
    }

    @Override
    public void playAsset(Asset asset) {
        // Asset duration is in seconds. The long multiply avoids int overflow, so 90 becomes 90000
        // ms.
        this.durationMs = asset.duration * 1000L;
        // BUFFERING is sent before the media item is built, so an unplayable asset reports
        // BUFFERING and then ERROR.
        emitState(PlaybackEvent.BUFFERING, null);

        r0_2 mediaItem = null;
        switch (asset.type) {
            case STREAM: {
                r0_2.d_2.a_2 clippingBuilder = new r0_2.d_2.a_2();
                r0_2.f_2.a_2 drmBuilder = new r0_2.f_2.a_2(null);
                List streamKeys = Collections.emptyList();
                u_2<Object> subtitles = n0_2.j;
                r0_2.g_2.a_2 liveBuilder = new r0_2.g_2.a_2();
                String url = asset.url;
                Uri uri;
                // A stream without a url still gets an item, but with no local configuration.
                if (url == null) {
                    uri = null;
                } else {
                    uri = Uri.parse(url);
                }
                // Guard from the media item builder. Both drm fields are fresh here, so it holds.
                t4.b_2.d(drmBuilder.b == null || drmBuilder.a != null);
                // a stream without a url gets no local configuration
                r0_2.i_2 localConfiguration = uri != null
                        ? new r0_2.i_2(uri, null, drmBuilder.a != null ? new r0_2.f_2(drmBuilder, null) : null, null,
                        streamKeys, null, subtitles, null, null) : null;
                mediaItem = new r0_2("", clippingBuilder.a(), localConfiguration, liveBuilder.a(), s0.M, null);
            } break;
            case VIDEO: {
                // A null filename is looked up as "". If the cache returns no file, mediaItem
                // stays null and ERROR is emitted.
                File file = cacheManager.getFile(asset.filename != null ? asset.filename : "");
                if (file != null) {
                    Uri uri = Uri.fromFile(file);
                    r0_2 defaultItem = r0_2.k;
                    r0_2.d_2.a_2 clippingBuilder = new r0_2.d_2.a_2();
                    r0_2.f_2.a_2 drmBuilder = new r0_2.f_2.a_2(null);
                    List streamKeys = Collections.emptyList();
                    u_2<Object> subtitles = n0_2.j;
                    r0_2.g_2.a_2 liveBuilder = new r0_2.g_2.a_2();
                    t4.b_2.d(drmBuilder.b == null || drmBuilder.a != null);
                    r0_2.i_2 localConfiguration = new r0_2.i_2(uri, null,
                            drmBuilder.a != null ? new r0_2.f_2(drmBuilder, null) : null, null,
                            streamKeys, null, subtitles, null, null);
                    mediaItem = new r0_2("", clippingBuilder.a(), localConfiguration, liveBuilder.a(), s0.M, null);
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

        e1_2 basePlayer = (v2.e_2) player;
        // The list passed holds only this item. After it, streams get a p0 value of 1.0 and cached
        // files 0.0, before a() is called.
        basePlayer.z(Collections.singletonList(mediaItem), true);
        ((n1_2) player).p0(asset.type == MediaKind.STREAM ? 1.0f : 0.0f);
        ((n1_2) player).a();
    }

    /**
     * Cancels only playingJob; bufferingJob keeps running. Called on end of playback and on
     * detach, and it tolerates a missing job.
     */
    public final void stopPlayback() {
        if (this.playingJob != null) a1_2.a_2.a(this.playingJob, null, 1, null);
        ((n1_2) player).p0(0.0f);
        n1_2 exoPlayer = (n1_2) player;
        exoPlayer.r0();
        exoPlayer.j.e(exoPlayer.p(), 1);
        exoPlayer.d.u0(false, null);
        exoPlayer.C = Collections.emptyList();
    }

    /**
     * The returned job is the posted emit. The listener has not necessarily been called when this
     * returns.
     */
    public final a1_2 emitState(PlaybackEvent event, Throwable error) {
        a0_2 dispatcher = l0_2.a;
        return m_2.t(m_2.a(j_2.a), null, null, new EmitCoroutine(event, error, null), 3, null);
    }

    @l7.e_2(c = "com.renvivik.screachtv.components.views.VideoPlayer$emit$1", f = "VideoPlayer.kt", l = {}, m = "invokeSuspend")
    private final class EmitCoroutine extends i_2 implements q7.p_2 {
        private final PlaybackEvent event;
        private final Throwable error;

        EmitCoroutine(PlaybackEvent event, Throwable error, j7.d_2<? super EmitCoroutine> continuation) {
            super(2, (j7.d_2) continuation);
            this.event = event;
            this.error = error;
        }

        // Builds a fresh coroutine for this continuation and runs its body straight away.
        @Override
        public Object k(Object scope, Object continuation) {
            EmitCoroutine coroutine = new EmitCoroutine(this.event, this.error, (j7.d_2) continuation);
            h7.m_2 unit = h7.m_2.a;
            coroutine.r(unit);
            return unit;
        }

        // eventListener is read when the coroutine runs, not when it is posted. With no listener
        // the event is dropped.
        @Override
        public final Object r(Object result) {
            k7.a_2 coroutine_suspended = k7.a_2.COROUTINE_SUSPENDED;
            v0_2.z(result);
            PlaybackListener playbackListener = VideoPlayer.this.eventListener;
            if (playbackListener != null) {
                playbackListener.onPlaybackEvent(event, error);
            }
            return h7.m_2.a;
        }

        @Override
        public final j7.d_2<h7.m_2> c(Object obj, j7.d_2<?> continuation) {
            return (j7.d_2<h7.m_2>) (j7.d_2) new EmitCoroutine(this.event, this.error, (j7.d_2) continuation);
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
        c_2 trackSelector = new c_2(context);
        // Starts from the selector's current parameters, so only the fields set below change.
        c_2.d_2 currentParameters = trackSelector.e.get();
        c_2.e_2 parametersBuilder = new c_2.e_2(currentParameters, null);
        // Both preferred-language lists get the same default-locale language.
        String language = Locale.getDefault().getLanguage();
        if (language == null) {
            parametersBuilder.g(new String[0]);
        } else {
            parametersBuilder.g(new String[]{language});
        }
        String secondLanguage = Locale.getDefault().getLanguage();
        if (secondLanguage == null) {
            parametersBuilder.e(new String[0]);
        } else {
            parametersBuilder.e(new String[]{secondLanguage});
        }
        parametersBuilder.t = true;
        trackSelector.d(parametersBuilder.a());

        p_2.b_2 playerBuilder = new p_2.b_2(context);
        k_2 extractorsFactory = new k_2();
        // Each builder setter asserts s is still false. s is set last, so no setter may follow it.
        t4.b_2.d(!playerBuilder.s);
        playerBuilder.f = new s_2(extractorsFactory, 0);
        t4.b_2.d(!playerBuilder.s);
        playerBuilder.e = new t_2(trackSelector, 0);
        t4.b_2.d(!playerBuilder.s);
        playerBuilder.s = true;

        this.player = new n1_2(playerBuilder);
        ((n1_2) this.player).r0();
        ((n1_2) this.player).v = 1;
        ((n1_2) this.player).m0(2, 4, 1);
        ((n1_2) this.player).C(0);
        ((n1_2) this.player).i(true);

        // log player events outside production
        if (!e4.a_2.b("PRODUCTION", Environment.PRODUCTION.name())) {
            // The event logger is attached only when the listener set's g flag is false; otherwise
            // it is skipped.
            t4.k_2 eventLogger = new t4.k_2(trackSelector);
            g0_2 analyticsCollector = ((n1_2) this.player).h;
            q_2 listeners = analyticsCollector.k;
            if (!listeners.g) {
                listeners.d.add(new q_2.c_2<>(eventLogger));
            }
        }
        // The state listener is attached before setPlayer, so the view's player already reports to
        // it.
        e1_2.e_2 playerListener = this.getPlayerListener();
        ((n1_2) this.player).X((playerListener));
        setPlayer(this.player);

    }

    /**
     * mask and the error argument are ignored; the error is always null.
     */
    public static a1_2 emitStateDefault(VideoPlayer view, PlaybackEvent event, Throwable error, int mask) {
        return view.emitState(event, null);
    }

    /**
     * State 2 emits BUFFERING and restarts the buffering timeout. State 3 emits PLAYING, cancels
     * that timeout, and restarts the clamp job when d0() is true. State 4 stops and emits STOPPED.
     * Other states are ignored.
     */
    private e1_2.e_2 getPlayerListener() {
        return new e1_2.e_2() {
            @Override
            public void R(int state) {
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
                        a1_2 buffering = view.bufferingJob;
                        if (buffering != null) {
                            a1_2.a_2.a(buffering, null, 1, null);
                        }
                        if (((v2.e_2) view.player).d0()) {
                            // The previous clamp job is cancelled first, so at most one runs at a
                            // time.
                            a1_2 playing = view.playingJob;
                            if (playing != null) {
                                a1_2.a_2.a(playing, null, 1, null);
                            }
                            view.playingJob = m_2.t(m_2.a(l0_2.b), null, null, new ClampPlaybackDuration(view, null), 3, null);
                        }
                    }
                } else {
                    VideoPlayer view = VideoPlayer.this;
                    int ignored = VideoPlayer.ZERO;
                    view.emitState(PlaybackEvent.BUFFERING, null);
                    // The old timeout is cancelled first, so every buffering phase gets a fresh
                    // window.
                    a1_2 buffering = view.bufferingJob;
                    if (buffering != null) {
                        a1_2.a_2.a(buffering, null, 1, null);
                    }
                    view.bufferingJob = m_2.t(m_2.a(l0_2.b), null, null, new BufferingTimeout(view, null), 3, null);
                }
            }

            @Override
            public void W(b1_2 error) {
                VideoPlayer view = VideoPlayer.this;
                PlaybackEvent event = PlaybackEvent.ERROR;
                // Uses the same message as playAsset, with the player error kept as the cause.
                Throwable cause = new Throwable("unable to play asset", error);
                int ignored = VideoPlayer.ZERO;
                view.emitState(event, cause);
            }

            // All remaining callbacks are ignored.
            @Override
            public void A() {}

            @Override
            public void C() {}

            @Override
            public void F(d1_2 value) {}

            @Override
            public void G(q4.j_2 parameters) {}

            @Override
            public void K(q0_2 groups, h_2 selections) {}

            @Override
            public void L(float volume) {}

            @Override
            public void M(r0_2 mediaItem, int reason) {}

            @Override
            public void N(b1_2 error) {}

            @Override
            public void P(r1_2 timeline, int reason) {}

            @Override
            public void S(boolean flag, int value) {}

            @Override
            public void X(boolean flag) {}

            @Override
            public void Z(int width, int height) {}

            @Override
            public void a(r_2 value) {}

            @Override
            public void b(n3.a_2 value) {}

            @Override
            public void c(boolean flag) {}

            @Override
            public void d(List list) {}

            @Override
            public void d0(e1_2 source, e1_2.d_2 events) {}

            @Override
            public void e(int value) {}

            @Override
            public void f(boolean flag, int value) {}

            @Override
            public void h0(e1_2.b_2 commands) {}

            @Override
            public void i(boolean flag) {}

            @Override
            public void k(s1 value) {}

            @Override
            public void k0(int value, boolean flag) {}

            @Override
            public void l0(boolean flag) {}

            @Override
            public void m(int value) {}

            @Override
            public void o(n_2 value) {}

            @Override
            public void s(e1_2.f_2 oldPosition, e1_2.f_2 newPosition, int reason) {}

            @Override
            public void t(int value) {}

            @Override
            public void u(s0 metadata) {}

            @Override
            public void z(boolean flag) {}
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
        q4.j_2.a_2 paramsBuilder;

        // Both branches start from the player's current parameters; only the set passed to d()
        // differs.
        if (enable) {
            q4.j_2.a_2 currentBuilder = ((n1_2) player).N().b();
            int ignored = z_2.h;
            paramsBuilder = currentBuilder.d((Set) p0_2.n);
        } else {
            q4.j_2.a_2 currentBuilder = ((n1_2) player).N().b();
            // 3 is the text track type
            Integer trackTypeText = 3;
            int ignored = z_2.h;
            paramsBuilder = currentBuilder.d(new a6.v0_2<>(trackTypeText));
        }

        q4.j_2 parameters = paramsBuilder.a();
        n1_2 exoPlayer = (n1_2) player;
        exoPlayer.r0();
        com.renvivik.screachtv.R(parameters);
    }

}
