/*
 * Runs the enroll screen: it shows the enroll code held by the activity-wide EnrollViewModel,
 * returns to the previous screen when the status changes, and shows an offline alert once the MQTT
 * connection has been down for 30 seconds. All collectors are started from onCreateView but run
 * only while the view is resumed, and they find their views through view on each emission. The
 * offline timer is kept in a field so that connection updates can start or cancel it.
 */
package com.renvivik.screachtv.components.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.Navigation
import app.components.viewmodels.EnrollViewModel
import app.logging.Logger
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback
import com.renvivik.screachtv.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class EnrollFragment : Fragment() {

    private val logger: Logger by inject()

    /**
     * Scoped to the activity, so this fragment shares one EnrollViewModel instance with the
     * activity and its other fragments.
     */
    private val viewModel: EnrollViewModel by activityViewModels()
    /**
     * Null or finished means no alert is pending; an active job means the 30-second wait is
     * running.
     */
    private var offlineAlertJob: Job? = null

    override fun onResume() {
        super.onResume()
        logger.logInfo(this, "displaying enroll")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // This is launched before the view is inflated; view is null until onCreateView returns,
        // so the lookups below depend on the resumed gate.
        viewLifecycleOwner.lifecycleScope.launch {

            // The children are cancelled on pause and started again on each resume, so each
            // collection begins fresh every time.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {

                launch {
                    viewModel.enrollCode
                        .collect { enrollCode: String? ->
                            view?.findViewById<TextView>(R.id.registerCode)?.text = enrollCode ?: ""
                        }
                }

                launch {
                    // Since the collection restarts on each resume, the first value of each new
                    // collection is dropped again.
                    viewModel.statusFlow().drop(1)
                        .collect {
                            // The status the screen opened with is dropped; any change returns home.
                            Navigation.findNavController(requireView()).navigateUp()
                        }
                }

                launch {
                    viewModel.enrollCode
                        .collect { enrollCode: String? ->
                            val registerCode = view?.findViewById<TextView>(R.id.registerCode)
                            val registerFooter = view?.findViewById<TextView>(R.id.registerFooter)
                            // Null, empty and whitespace-only codes such as "  " all hide both the
                            // code and the footer.
                            when (enrollCode.isNullOrBlank()) {
                                true -> {
                                    registerCode?.setVisible(false, focus = false)
                                    registerFooter?.setVisible(false, focus = false)
                                }
                                false -> {
                                    registerCode?.setVisible(true)
                                    registerFooter?.setVisible(true)
                                }
                            }
                        }
                }

                launch {
                    viewModel.appStore.connectionStatus()
                        .collect { connectionStatus ->
                            val description = view
                                ?.findViewById<TextView>(R.id.offline_alert_description)

                            // Every status other than Connected, for example a lost connection,
                            // takes the else branch.
                            when (connectionStatus) {
                                AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected -> {
                                    // Connected
                                    offlineAlertJob?.cancel()
                                    offlineAlertJob = null

                                    // Hides an alert that the timer has already shown.
                                    description?.setVisible(false, focus = false)
                                }
                                else -> {
                                    // Show the offline alert only if the connection stays down for 30 seconds
                                    if (offlineAlertJob?.isActive != true) {
                                        // The check keeps one pending timer, so repeated
                                        // non-connected statuses do not restart the 30-second
                                        // wait. The timer ends with the view.
                                        offlineAlertJob = viewLifecycleOwner.lifecycleScope.launch {
                                            // The timer runs in the view's own scope, not in the
                                            // resumed block, so a pause does not cancel it; it
                                            // shows the description found when the status arrived.
                                            delay(30_000)

                                            // The view's scope runs on the main thread, where view changes must run.
                                            description?.setVisible(true)
                                        }
                                    }
                                }
                            }
                        }
                }
            }
        }

        // This view becomes the fragment's view, which the collectors read once the fragment
        // resumes.
        return inflater.inflate(R.layout.fragment_enroll, container, false)
    }
}
