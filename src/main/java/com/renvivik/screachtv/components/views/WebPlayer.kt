package com.renvivik.screachtv.components.views

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import app.content.Asset
import app.player.coroutines.PlaybackEvent
import app.player.coroutines.PlaybackListener
import app.player.coroutines.PlayerView
import app.store.flow.Store
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.context.GlobalContext

@SuppressLint("SetJavaScriptEnabled", "ViewConstructor") class WebPlayer constructor(context: Context, attrs: AttributeSet?) : WebView(context, attrs), PlayerView {
    companion object {
        fun emitPlayer(player: WebPlayer, event: PlaybackEvent, e: Throwable? = null) = player.emit(event, e)
    }

    var listener: PlaybackListener? = null
    /**
     * Sent as the boxId and env query parameters on every URL, so they must be set before play.
     */
    var boxId: String = ""
    var environment: String = ""
    private val store: Store by lazy { GlobalContext.get().get() }

    /**
     * Properties
     */
    private var playJob: Job? = null

    fun emit(event: PlaybackEvent, e: Throwable?) = CoroutineScope(Dispatchers.Main).launch {
        listener?.onPlaybackEvent(event, e)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        playJob?.cancel()
    }

    override fun play(asset: Asset) {
        // Both come from the store's state as it is when the asset starts.
        store.stateStore.value.let { boxId = it.id ?: ""; environment = it.environment.name }
        emit(PlaybackEvent.BUFFERING, null)

        // appendQueryParameter adds to any existing query. A URL that already carries boxId or env
        // ends up with them twice rather than replaced.
        var url = Uri
                .parse(asset.url)
                .buildUpon()
                ?.appendQueryParameter("boxId", boxId)
                ?.appendQueryParameter("env", environment)
                .toString()

        loadUrl(url)

        // PLAYING is sent right after loadUrl starts the load, not when the page has finished
        // loading.
        emit(PlaybackEvent.PLAYING, null)

        playJob?.cancel()
        // The timer runs for the duration in seconds whether or not the page loaded. It hops
        // back to main for the listener, so a detach that cancels it first stops the event.
        playJob = CoroutineScope(Dispatchers.IO).launch {
            delay(asset.duration * 1000L)

            withContext(Dispatchers.Main) { listener?.onPlaybackEvent(PlaybackEvent.STOPPED, null) }
        }
    }

    /**
     * ViewClient
     */
    init {
        settings.javaScriptEnabled = true
        // Page loads follow normal HTTP cache headers.
        settings.cacheMode = WebSettings.LOAD_DEFAULT

        webViewClient = object : WebViewClient() {
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)

                // This callback also fires for failed subresources; only the page itself reports ERROR.
                if (request?.isForMainFrame == true) emitPlayer(this@WebPlayer, PlaybackEvent.ERROR, Throwable("unable to load web page ${view?.url}"))
            }
        }
    }
}
