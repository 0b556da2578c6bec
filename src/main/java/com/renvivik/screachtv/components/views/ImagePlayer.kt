/*
 * Shows a cached image file as a timed playback item. play loads the asset's file into the view,
 * reports BUFFERING and then PLAYING to the listener, and starts a timer that reports STOPPED
 * after the asset's duration in seconds. playJob holds only the latest timer, and a new play call
 * or a detach from the window cancels it.
 */
package com.renvivik.screachtv.components.views

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import app.storage.FileCache
import app.content.Asset
import app.player.coroutines.PlaybackEvent
import app.player.coroutines.PlaybackListener
import app.player.coroutines.PlayerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ImagePlayer constructor(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs), PlayerView {
    companion object {
        /**
         * Each event is launched on the main dispatcher, so the listener runs on the main thread
         * whatever thread called it.
         */
        fun emitPlayer(player: ImagePlayer, event: PlaybackEvent, e: Throwable? = null) = CoroutineScope(Dispatchers.Main).launch {
            player.listener?.onPlaybackEvent(event, e)
        }
    }

    var listener: PlaybackListener? = null
    private val fileCache = FileCache(context)
    var playJob: Job? = null

    init {
        scaleType = ImageView.ScaleType.FIT_CENTER
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        playJob?.cancel()
    }

    override fun play(asset: Asset) {
        emitPlayer(this, PlaybackEvent.BUFFERING)

        setImageURI(Uri.fromFile(fileCache.getFile(asset.filename ?: "")))

        emitPlayer(this, PlaybackEvent.PLAYING)

        playJob?.cancel()
        // The timer waits duration seconds, so a duration of 10 waits 10,000 ms.
        playJob = CoroutineScope(Dispatchers.IO).launch {
            delay(asset.duration * 1000L)

            withContext(Dispatchers.Main) {
                listener?.onPlaybackEvent(PlaybackEvent.STOPPED, null)
            }
        }
    }
}
