/*
 * Shows one ad zone's media by switching among an image, web and video player inside a rotating
 * root layout. While the view is resumed, coroutines watch the store for readiness and the zone's
 * channel, dispatching an inflate action for each new or newer channel, and watch the view model's
 * asset, which playAsset routes to the player for its kind. Players report back through
 * onPlaybackEvent, which toggles a delayed spinner and, on errors, stops the view model and marks
 * the asset failed. The collectors only start at RESUMED, after onCreateView has returned, so
 * viewModel is assigned before they read it.
 */
package mediaplayer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.renvivik.screachtv.R
import com.renvivik.screachtv.components.views.ImagePlayer
import com.renvivik.screachtv.components.views.RotateFrameLayout
import com.renvivik.screachtv.components.views.VideoPlayer
import com.renvivik.screachtv.components.views.WebPlayer
import app.content.Asset
import com.renvivik.screachtv.injectables.messaging.payloads.RenvivikChannel
import com.renvivik.screachtv.store.InflateChannelAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.logging.Logger
import me.zhanghai.android.materialprogressbar.MaterialProgressBar
import app.model.AdZone
import app.model.MediaKind
import org.koin.android.ext.android.inject
import app.player.coroutines.PlaybackEvent
import app.player.coroutines.PlaybackListener
import app.player.coroutines.PlayerView
import app.store.flow.Store
import utils.tag
import app.components.viewmodels.MediaPlayerViewModel

/**
 * zone picks the channel, view and asset shown, and tags channel and error logs.
 */
class MediaPlayerFragment(private val zone: AdZone) : Fragment(), PlaybackListener {
  companion object {
    const val DEFAULT_FLAG = 0
  }

  private val logger: Logger by inject()
  private val appStore: Store by inject()

  private var videoPlayer: VideoPlayer? = null
  private var imagePlayer: ImagePlayer? = null
  private var webPlayer: WebPlayer? = null
  private lateinit var spinner: MaterialProgressBar

  private lateinit var viewModel: MediaPlayerViewModel

  /**
   * Pending delayed-spinner job; hideSpinner cancels it and each new delay replaces it.
   */
  private var loadingJob: Job? = null
  /**
   * Last non-null asset from the view model, used by playback logs and by ERROR handling to mark
   * it failed.
   */
  private var currentAsset: Asset? = null
  /**
   * Player currently attached to the root; onResume resets it to null so the next asset
   * re-attaches its player.
   */
  private var currentView: PlayerView? = null
  /**
   * Cached so a video player looked up later still gets the latest setting.
   */
  private var textEnabled = false

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    viewLifecycleOwner.lifecycleScope.launch {
      // Collectors are cancelled when the view leaves RESUMED and relaunched on each return.
      viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
        launch {
          // Only false-to-true readiness changes restart the channel subscription, e.g. false,
          // true, true, false, true starts it twice, dropping the earlier one.
          appStore.readyFlow()
              .distinctUntilChanged()
              .filter { it }
              .flatMapLatest {
                appStore.selectChannel(zone)
                    .filter { it != null }
                    .distinctUntilChanged { old, new -> isSameChannel(old, new) }
              }
              .onEach { channel ->
                logger.logInfo(tag, "playing channel ${channel!!.name}", hashMapOf("id" to channel._id, "view" to zone.toString()))
              }
              .collect { channel -> appStore.dispatch(InflateChannelAction(zone, channel!!)) }
        }
        launch {
          // drop(1) skips the value present at subscription; any later distinct non-null view is
          // handled as a failure without an asset.
          appStore.selectView(zone)
              .drop(1)
              .filter { it != null }
              .distinctUntilChanged()
              .collect { logError() }
        }
        launch {
          // currentAsset is set before playing so events raised during play refer to this asset.
          viewModel.asset.asStateFlow()
              .filter { it != null }
              .onEach { currentAsset = it }
              .collect { playAsset(it as Asset) }
        }
        launch {
          viewModel.rotation.collect { getView()?.rotation = it.viewAngle }
        }
        launch {
          viewModel.playerId.collect { }
        }
        launch {
          viewModel.environment.collect { }
        }
        launch {
          viewModel.textEnabled.collect {
            textEnabled = it
            videoPlayer?.setTextEnabled(it)
          }
        }
      }
    }

    // Built in code rather than the layout, then added to and removed from the root on demand.
    spinner = MaterialProgressBar(requireContext()).apply {
      layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
      isIndeterminate = true
    }

    viewModel = MediaPlayerViewModel(requireActivity().application, zone)

    return inflater.inflate(R.layout.media_player_fragment, container, false)
  }

  /**
   * Stops and releases the video player's underlying player, cancelling its playback job.
   */
  override fun onDestroy() {
    super.onDestroy()
    getVideoPlayer().apply {
      stopPlayback()
      playbackJob?.cancel()
      exoPlayer.release()
    }
  }

  /**
   * Only the video player needs stopping when paused.
   */
  override fun onPause() {
    super.onPause()
    (currentView as? VideoPlayer)?.stopPlayback()
  }

  override fun onResume() {
    super.onResume()
    getImagePlayer().removeFromContainer()
    getVideoPlayer().removeFromContainer()
    getWebPlayer().removeFromContainer()
    currentView = null
    addSpinner()
  }

  /**
   * STOPPED stops the view model and queues the spinner but passes no asset, so nothing is marked
   * failed.
   */
  override fun onPlaybackEvent(event: PlaybackEvent, error: Throwable?) {
    when (event) {
      PlaybackEvent.BUFFERING -> showLoadingSpinnerDelayed()
      PlaybackEvent.PLAYING -> {
        hideSpinner()
        logger.logInfo(tag, "playing ${currentAsset?.url}", currentAsset?.run { hashMapOf("mediaId" to mediaId, "mediaPackId" to mediaPackId, "view" to view.name, "url" to url, "orientation" to orientation.name) })
      }

      PlaybackEvent.ERROR -> logError(currentAsset, error?.localizedMessage, error)
      PlaybackEvent.STOPPED -> logError()
      else -> Unit
    }
  }

  // Channels count as unchanged while the id stays the same and the new one is not newer
  private fun isSameChannel(old: RenvivikChannel?, new: RenvivikChannel?): Boolean {
    val newUpdatedAt = new?.updated_at?.time ?: 0L
    val oldUpdatedAt = old?.updated_at?.time ?: 0L
    // Example: same id, updated 5 then 3, counts as unchanged; updated 3 then 5, or any id change,
    // passes through.
    return newUpdatedAt <= oldUpdatedAt && (old?._id ?: "") == (new?._id ?: "")
  }

  /**
   * VIDEO and STREAM share the video player; other kinds are logged as unsupported.
   */
  private fun playAsset(asset: Asset) {
    val view: View?
    val player: PlayerView?
    when (asset.type) {
      MediaKind.IMAGE -> {
        val image = getImagePlayer()
        view = image
        player = image
      }
      MediaKind.WEB -> {
        val web = getWebPlayer()
        view = web
        player = web
      }
      MediaKind.VIDEO, MediaKind.STREAM -> {
        val video = getVideoPlayer()
        view = video
        player = video
      }
      else -> {
        view = null
        player = null
      }
    }
    if (view == null) {
      logError(asset, "unsupported asset")
    } else {
      if (view != currentView) {
        // Inserted at index 0 so it sits beneath the spinner, and the old player is removed only
        // afterwards.
        getView()?.addView(view, 0)
        if (currentView != null) getView()?.removeView(currentView as View)
        currentView = player
      }
      // Called even when the player is unchanged, so consecutive assets of one kind reuse one
      // view.
      currentView!!.play(asset)
      hideSpinner()
    }
  }

  // Lazily looks up the player view and attaches this fragment as its listener
  private fun getImagePlayer(): ImagePlayer {
    val player = imagePlayer ?: getView()?.findViewById(R.id.image_player)
    imagePlayer = player
    player?.listener = this
    return imagePlayer as ImagePlayer
  }

  private fun getVideoPlayer(): VideoPlayer {
    // Found once and cached; the listener and text setting are reapplied on every call.
    val player = videoPlayer ?: getView()?.findViewById(R.id.video_player)
    videoPlayer = player

    player?.eventListener = this
    videoPlayer?.setTextEnabled(textEnabled)

    return videoPlayer as VideoPlayer
  }

  /**
   * The root is cast to RotateFrameLayout; rotation and every add or remove go through it.
   */
  override fun getView(): RotateFrameLayout? = super.getView() as RotateFrameLayout?

  private fun getWebPlayer(): WebPlayer {
    val player = webPlayer ?: getView()?.findViewById(R.id.web_player)
    webPlayer = player

    player?.listener = this
    return webPlayer as WebPlayer
  }

  // Shows the spinner only after a 2 second delay, replacing any pending one
  private fun showLoadingSpinnerDelayed() {
    loadingJob?.cancel()
    // The delay runs off the main thread, but the view change hops back to Main.
    loadingJob = CoroutineScope(Dispatchers.IO).launch {
      delay(2000)
      withContext(Dispatchers.Main) { addSpinner() }
    }
  }

  /**
   * Always stops the view model and queues the spinner; logging and marking failed need an asset.
   * Logged ids keep the text after the last underscore, e.g. "pack_42" becomes "42".
   */
  private fun logError(currentAsset: Asset? = null, errorMsg: String? = null, throwable: Throwable? = null) {
    showLoadingSpinnerDelayed()
    viewModel.stop()

    if (currentAsset == null) return

    viewModel.markAsFailed(currentAsset)
    logger.logError(tag, errorMsg, hashMapOf(
        "view" to zone.toString(),
        "id" to currentAsset.id.split("_").last(),
        "channel_id" to currentAsset.mediaPackId.split("_").last(),
        "url" to currentAsset.url,
    ), throwable)
  }

  private fun hideSpinner() {
    loadingJob?.cancel()

    getView()?.removeView(spinner)
  }

  private fun View.removeFromContainer() {
    // Only removes a player that is attached somewhere.
    if (parent != null) getView()?.removeView(this)
  }

  private fun addSpinner() {
    // The parent check avoids adding the spinner twice, which addView rejects for a view that
    // already has a parent.
    if (spinner.parent == null) getView()?.addView(spinner)
  }
}
