/*
 * Shows the media players for a screen and two status overlays, all driven by flows from the
 * injected store. onCreateView inflates the layout and starts collectors bound to the view
 * lifecycle that run only while it is RESUMED. Registration status can leave the screen,
 * connection status shows or hides the offline notification, and download flows drive the progress
 * bar. The layout flow builds one FrameLayout per zone, each holding a MediaPlayerFragment tagged
 * with the zone name, and positions them with a ConstraintSet. The playerLayers map is the state
 * shared by addPlayerLayer and removePlayerLayer, and every layer is torn down when state is saved
 * and when the view is destroyed.
 */
package com.renvivik.screachtv.components.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.findNavController
import app.logging.Logger
import app.model.AdZone
import app.model.DeviceRotation
import app.model.RegistrationState
import app.model.ScreenMode
import app.store.flow.DownloadingFlow
import app.store.flow.LayoutFlow
import app.store.flow.MapPlayerStatusFlow
import app.store.flow.ProgressFlow
import app.store.flow.Store
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus
import com.renvivik.screachtv.R
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import me.zhanghai.android.materialprogressbar.MaterialProgressBar
import mediaplayer.MediaPlayerFragment
import org.koin.android.ext.android.inject

/**
 * The root view is a ConstraintLayout that holds the wrapper of player layers, the progress bar
 * and, while offline, the inflated notification.
 */
class PlayerFragment : Fragment() {

    /** Device logger */
    private val logger: Logger by inject()

    /** App store */
    private val store: Store by inject()

    /** Player layers collection by identifier */
    private val playerLayers = mutableMapOf<AdZone, FrameLayout>()

    /** Notification orientation */
    private var orientation = DeviceRotation.LANDSCAPE

    /** Player fragment view */
    override fun getView(): ConstraintLayout? = super.getView() as ConstraintLayout?

    /** Release player resources */
    override fun onDestroyView() {

        // Call base view destructor
        super.onDestroyView()

        // removePlayerLayer returns at once for a zone with no layer, so all three zones can be
        // cleared in any screen mode. If the wrapper is already gone, the child fragment and the
        // map entry are still removed.
        removePlayerLayer(AdZone.MAIN)
        removePlayerLayer(AdZone.PROMO)
        removePlayerLayer(AdZone.BANNER)
    }

    /**
     * Zone fragments stay out of the saved state, as MediaPlayerFragment is made only with its
     * zone; addPlayerLayer makes them again when the view resumes, in layers with new ids.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // The removals are queued before the base call. Once the view resumes, repeatOnLifecycle
        // starts a fresh LayoutFlow collection, so distinctUntilChanged lets the current mode
        // through again and addPlayerLayer rebuilds the layers.
        removePlayerLayer(AdZone.MAIN)
        removePlayerLayer(AdZone.PROMO)
        removePlayerLayer(AdZone.BANNER)
        super.onSaveInstanceState(outState)
    }

    /** Log player display */
    override fun onResume() {

        // Call base resume handler
        super.onResume()

        // Log screen open
        logger.logInfo(tag, "displaying player")
    }

    /**
     * Add new player layer into UI structure
     *
     * @param zone - the zone identifier to add
     */
    private fun addPlayerLayer(zone: AdZone) {

        // Avoid existing layer creation
        if (playerLayers[zone] != null) return

        // Create player layer
        val playerLayer = FrameLayout(requireContext())
        // A fresh generated id is needed because both the fragment transaction and the
        // ConstraintSet address this container only by its id.
        playerLayer.id = View.generateViewId()
        // An entry in the map is the guard that stops a second layer being built for a zone, and
        // removePlayerLayer looks the layer up here.
        playerLayers[zone] = playerLayer

        // Insert player layer into wrapper
        getWrapperLayout()?.addView(playerLayer, 0)

        // Bind player to player layer
        val fragment = childFragmentManager.findFragmentByTag(zone.name)
        // If a fragment with this zone's tag is still attached, no new one is added to the new
        // layer.
        if (fragment == null) {
            val transaction = childFragmentManager.beginTransaction()
            // The zone name is the tag that removePlayerLayer uses to find this fragment again.
            transaction.add(playerLayer.id, MediaPlayerFragment(zone), zone.name)
            // commit is asynchronous, so the layout collector runs executePendingTransactions
            // afterwards, before it applies constraints.
            transaction.commit()
        }
    }

    /**
     * Remove player layer from UI structure
     *
     * @param zone - the zone identifier to remove
     */
    private fun removePlayerLayer(zone: AdZone) {

        // Get player layer
        val layer = playerLayers[zone] ?: return

        // Detach video player fragment
        val fragment = childFragmentManager.findFragmentByTag(zone.name)
        // commitAllowingStateLoss lets the removal go through even after the fragment manager has
        // saved its state, where a plain commit would throw.
        if (fragment != null) {
            val transaction = childFragmentManager.beginTransaction()
            transaction.remove(fragment)
            transaction.commitAllowingStateLoss()
        }

        // Remove player layer
        getWrapperLayout()?.removeView(layer)

        // Delete player layer reference
        playerLayers.remove(zone)
    }

    /**
     * Get view that wraps all player layers
     */
    private fun getWrapperLayout() = view?.findViewById<ConstraintLayout>(R.id.fragment_player_wrapper)

    /**
     * Apply new notification orientation
     *
     * @param rotation the rotation to apply to the offline notification
     */
    private fun applyOrientation(rotation: DeviceRotation) {

        // The notification is present only while offline, so for any other state there is nothing
        // to rotate.
        val layout = view?.findViewById<ConstraintLayout>(R.id.offline_notification) ?: return
        // The angle is set on the view itself, and the bias below moves it into the matching
        // corner.
        layout.rotation = rotation.viewAngle

        // Get content layout constraints
        val constraints = ConstraintSet()
        // Cloning the root copies the current constraints of all its children, so applyTo below
        // changes only the biases set here.
        constraints.clone(view)

        // Manage offline notification view position
        when (rotation) {
            // Horizontal bias 0 is left and 1 is right, while vertical bias 0 is top and 1 is
            // bottom. LANDSCAPE pins the notification bottom-left, PORTRAIT_ACW bottom-right,
            // LANDSCAPE_INVERTED top-right and PORTRAIT_CW top-left, one corner per quarter turn.
            DeviceRotation.LANDSCAPE -> {
                constraints.setHorizontalBias(layout.id, 0f)
                constraints.setVerticalBias(layout.id, 1f)
            }
            DeviceRotation.PORTRAIT_ACW -> {
                constraints.setHorizontalBias(layout.id, 1f)
                constraints.setVerticalBias(layout.id, 1f)
            }
            DeviceRotation.LANDSCAPE_INVERTED -> {
                constraints.setHorizontalBias(layout.id, 1f)
                constraints.setVerticalBias(layout.id, 0f)
            }
            DeviceRotation.PORTRAIT_CW -> {
                constraints.setHorizontalBias(layout.id, 0f)
                constraints.setVerticalBias(layout.id, 0f)
            }
        }

        // Apply view constraints
        constraints.applyTo(view)
    }

    /** Player fragment view creation */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View {

        // Observe store state while the view is resumed
        viewLifecycleOwner.lifecycleScope.launch {
            // When the view leaves RESUMED, every launch below is cancelled, and all are started
            // again on the next resume, so each flow is collected afresh.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {

                // Leave the player once the device is no longer registered
                launch {
                    // Only a change to a state other than REGISTERED navigates. The buffer keeps
                    // at most one pending value while navigation runs.
                    MapPlayerStatusFlow(store.stateFlow)
                        .distinctUntilChanged()
                        .filter { it != RegistrationState.REGISTERED }
                        .buffer(capacity = 1)
                        .collect {
                            // requireView is safe to call here because the block runs only while
                            // the view is RESUMED.
                            requireView().findNavController().navigateUp()
                        }
                }

                // Toggle offline notification on connection status
                launch {
                    // Repeated statuses are harmless without distinctUntilChanged, since the
                    // notification is added only when absent and removed only when present.
                    store.connectionStatusFlow.collect { status ->

                        val offline = status != AWSIotMqttClientStatus.Connected
                        val notificationView = view?.findViewById<ConstraintLayout>(R.id.offline_notification)

                        // A status of Connected counts as online, and any other status counts as
                        // offline.
                        if (offline == false) {
                            if (notificationView != null) view?.removeView(notificationView)
                        } else {
                            if (notificationView == null) {
                                // The notification is inflated against the root for its layout
                                // params but not attached. The local name shadows the fragment's
                                // view, hence the qualified call to add it. applyOrientation then
                                // uses the last stored orientation, because the new view has no
                                // position yet.
                                val view = LayoutInflater.from(context).inflate(R.layout.offline_notification_flag, requireView() as ViewGroup, false) as ConstraintLayout
                                this@PlayerFragment.view?.addView(view)
                                applyOrientation(orientation)
                            }
                        }
                    }
                }

                // Show download progress while downloading
                launch {
                    // The bar only fades by alpha and keeps its place in the layout. Any value
                    // other than true hides it.
                    DownloadingFlow(store.stateFlow)
                        .distinctUntilChanged()
                        .collect { downloading ->
                            view?.findViewById<MaterialProgressBar>(R.id.downloadProgress)
                                ?.animate()
                                ?.alpha(if (downloading == true) 1f else 0f)
                                ?.start()
                        }
                }

                // Update download progress value
                launch {
                    // For a floating value, toInt truncates, so 42.9 shows as 42.
                    ProgressFlow(store.stateFlow)
                        .distinctUntilChanged()
                        .collect { progress ->
                            view?.findViewById<MaterialProgressBar>(R.id.downloadProgress)
                                ?.let { it.progress = progress.toInt() }
                        }
                }

                // Arrange player layers for the screen mode
                launch {
                    LayoutFlow(store.stateFlow)
                        .distinctUntilChanged()
                        .collect { mode ->
                            when(mode) {
                                // MAIN takes the top-left 75% by 75% and BANNER the bottom-left
                                // 75% by 25%. PROMO is a full-height right column of 25%. On a
                                // 1920×1080 wrapper that gives MAIN 1440×810, BANNER 1440×270 and
                                // PROMO 480×1080.
                                ScreenMode.MULTI_SCREEN -> {

                                    // Layers are added first and the pending transactions are
                                    // executed before the constraints are built. As a result, each
                                    // MediaPlayerFragment is already attached to its layer.
                                    addPlayerLayer(AdZone.MAIN)
                                    addPlayerLayer(AdZone.PROMO)
                                    addPlayerLayer(AdZone.BANNER)

                                    // Apply multi layers screen layout
                                    childFragmentManager.executePendingTransactions()

                                    // Apply ui changes
                                    val constraints = ConstraintSet()

                                    playerLayers[AdZone.MAIN]?.let {
                                        constraints.connect(it.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                                        constraints.connect(it.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                                        constraints.constrainPercentWidth(it.id, 0.75f)
                                        constraints.constrainPercentHeight(it.id, 0.75f)
                                    }
                                    playerLayers[AdZone.PROMO]?.let {
                                        constraints.connect(it.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                                        constraints.connect(it.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                                        constraints.connect(it.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                                        constraints.constrainPercentWidth(it.id, 0.25f)
                                    }
                                    playerLayers[AdZone.BANNER]?.let {
                                        constraints.connect(it.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                                        constraints.connect(it.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                                        constraints.constrainPercentWidth(it.id, 0.75f)
                                        constraints.constrainPercentHeight(it.id, 0.25f)
                                    }

                                    // This set is built from scratch rather than cloned, so only
                                    // the constraints set above are applied to the three layers.
                                    constraints.applyTo(getWrapperLayout())
                                }
                                else -> {

                                    // Removals use commitAllowingStateLoss while the add uses
                                    // commit, and all of them execute together before the layout
                                    // is applied.
                                    addPlayerLayer(AdZone.MAIN)
                                    removePlayerLayer(AdZone.PROMO)
                                    removePlayerLayer(AdZone.BANNER)

                                    // Apply single layer screen layout
                                    childFragmentManager.executePendingTransactions()

                                    // Apply ui changes
                                    val constraints = ConstraintSet()
                                    // Cloning keeps MAIN's earlier constraints, including any from
                                    // multi-screen mode, and the block below overwrites them.
                                    constraints.clone(getWrapperLayout())

                                    playerLayers[AdZone.MAIN]?.let {
                                        // MATCH_CONSTRAINT lets the percent sizes take effect. At
                                        // 1f, connected on all four sides, MAIN fills the whole
                                        // wrapper.
                                        constraints.getConstraint(it.id).layout.mWidth = ConstraintSet.MATCH_CONSTRAINT
                                        constraints.getConstraint(it.id).layout.mHeight = ConstraintSet.MATCH_CONSTRAINT
                                        constraints.constrainPercentWidth(it.id, 1f)
                                        constraints.constrainPercentHeight(it.id, 1f)
                                        constraints.connect(it.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                                        constraints.connect(it.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                                        constraints.connect(it.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                                        constraints.connect(it.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                                    }

                                    constraints.applyTo(getWrapperLayout())
                                }
                            }
                        }
                }

                // Rotate download progress and offline notification
                launch {
                    // The rotation is stored first, so a notification inflated later by the
                    // connection collector picks it up.
                    store.orientationFlow
                        .collect { rotation ->
                            orientation = rotation

                            view?.findViewById<MaterialProgressBar>(R.id.downloadProgress)
                                ?.let { layout ->

                                    layout.rotation = rotation.viewAngle

                                    // Get content layout constraints
                                    val constraints = ConstraintSet()
                                    // The progress bar gets the same corner mapping as the
                                    // notification, applied to the root's cloned constraints.
                                    constraints.clone(view)

                                    // Manage download progress view position
                                    when (rotation) {
                                        DeviceRotation.LANDSCAPE -> {
                                            constraints.setHorizontalBias(layout.id, 0f)
                                            constraints.setVerticalBias(layout.id, 1f)
                                        }
                                        DeviceRotation.PORTRAIT_ACW -> {
                                            constraints.setHorizontalBias(layout.id, 1f)
                                            constraints.setVerticalBias(layout.id, 1f)
                                        }
                                        DeviceRotation.LANDSCAPE_INVERTED -> {
                                            constraints.setHorizontalBias(layout.id, 1f)
                                            constraints.setVerticalBias(layout.id, 0f)
                                        }
                                        DeviceRotation.PORTRAIT_CW -> {
                                            constraints.setHorizontalBias(layout.id, 0f)
                                            constraints.setVerticalBias(layout.id, 0f)
                                        }
                                    }

                                    // Apply view constraints
                                    constraints.applyTo(view)
                                }

                            // applyOrientation returns early when the notification is absent.
                            applyOrientation(rotation)
                        }
                }
            }
        }

        // Inflate player layout
        return inflater.inflate(R.layout.fragment_player, container, false)
    }
}
