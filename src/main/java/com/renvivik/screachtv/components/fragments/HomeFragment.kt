/*
 * Drives the home screen from the shared app state: a coroutine tied to the view's lifecycle
 * collects appStateFlow while the fragment is resumed and reacts to each emission. An unregistered
 * player is sent to enrollment. Once the connection is up and the shadow is synchronised, the
 * device name and header are revealed with a layout transition and a timed progress bar starts.
 * Started animators are kept so onDestroyView can stop them, and headerShown limits the reveal to
 * once per view.
 */
package com.renvivik.screachtv.components.fragments

import android.animation.Animator
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.findNavController
import androidx.transition.TransitionManager
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback
import com.renvivik.screachtv.R
import kotlinx.coroutines.launch
import app.logging.Logger
import me.zhanghai.android.materialprogressbar.MaterialProgressBar
import mediaplayer.ProgressListener
import app.model.RegistrationState
import org.koin.android.ext.android.inject
import app.components.viewmodels.HomeViewModel

class HomeFragment : Fragment() {

    private val logger: Logger by inject()

    private val viewModel: HomeViewModel by activityViewModels()

    /**
     * Holds each animator started for the current view so it can be stopped when the view is torn
     * down.
     */
    private val animators = mutableListOf<Animator>()

    /**
     * Checked in the reveal branch so repeated emissions don't restart the transition or the
     * animator.
     */
    private var headerShown: Boolean = false

    override fun onDestroyView() {
        super.onDestroyView()
        animators.forEach {
            with(it) {
                // Listeners are removed before cancel because cancelling notifies them, and they
                // would run against a view being destroyed.
                removeAllListeners()
                cancel()
            }
        }
        animators.clear()
        // Reset so a recreated view, freshly inflated, gets the reveal again.
        headerShown = false
    }

    override fun onResume() {
        super.onResume()
        logger.i(tag = this::class.simpleName.orEmpty(), message = "displaying home")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The collector is set up before inflation but only runs at RESUMED, by which time
        // requireView() returns the view inflated below.
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is cancelled when the fragment leaves RESUMED and restarts on each
            // resume.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                launch {
                    viewModel.appStateFlow.collect {
                        // Branches are checked in order, so an unregistered player navigates away
                        // even when connected; an emission matching neither branch does nothing.
                        when {
                            it.playerStatus != RegistrationState.REGISTERED -> {
                                requireView().findNavController().apply {
                                    // Navigating only from home stops repeated emissions from
                                    // firing the action again once enrollment is current.
                                    if (currentDestination?.id == R.id.home) navigate(R.id.action_home_to_enrollment)
                                }
                            }
                            it.connectionStatus == AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected && it.shadowSyncronised && headerShown.not() -> {
                                with(requireView()) {
                                    val name = it.name!!
                                    val header = findViewById<TextView>(R.id.deviceHeader)
                                    val deviceName = findViewById<TextView>(R.id.deviceName)

                                    deviceName.text = name
                                    // Begins a transition on the root so the height changes below
                                    // animate instead of jumping.
                                    TransitionManager.beginDelayedTransition(requireView() as ViewGroup, null)
                                    ConstraintSet().apply {
                                        clone(requireView() as ConstraintLayout)
                                        getConstraint(header.id).layout.mHeight = ConstraintSet.MATCH_CONSTRAINT
                                        getConstraint(deviceName.id).layout.mHeight = ConstraintSet.MATCH_CONSTRAINT
                                        applyTo(requireView() as ConstraintLayout)
                                    }
                                    val indeterminate = findViewById<MaterialProgressBar>(R.id.indeterminateProgress)
                                    val timeout = findViewById<MaterialProgressBar>(R.id.timeoutProgress)
                                    // Runs progress from 0 to 100 over 5000 ms, about one step
                                    // every 50 ms.
                                    ObjectAnimator.ofInt(timeout, "progress", 0, 100).setDuration(5000).apply {
                                        addListener(ProgressListener(this@with))
                                        animators.add(this)
                                    }.start()
                                    indeterminate.isVisible = false
                                    timeout.isVisible = true
                                    header.isVisible = true
                                    deviceName.isVisible = true
                                }
                                headerShown = true
                            }
                        }
                    }
                }
            }
        }
        return inflater.inflate(R.layout.fragment_home, container, false)
    }
}
