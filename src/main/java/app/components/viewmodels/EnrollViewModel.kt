/*
 * Enrolls the device and keeps its MQTT link in step with registration state. On creation it
 * requests an enrollment code for the store's udid, retrying with growing delays. On success it
 * puts the code in enrollCode, dispatches it to the store and schedules its clearing at the
 * response's expiry. Store-derived registration status clears the code when unregistered, and when
 * registered it cancels both timers and reconnects MQTT. While MQTT is connected, a repeating job
 * requests the config shadow every minute.
 */
package app.components.viewmodels

import android.app.Application
import android.text.format.DateUtils
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.api.EnrollApi
import app.messaging.MqttService
import app.model.RegistrationState
import app.network.HttpStatusException
import app.store.flow.MapPlayerStatusFlow
import app.store.flow.Store
import app.store.flow.UdidFlow
import app.util.logTag
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos
import com.renvivik.screachtv.injectables.api.requests.EnrollRequestBody
import com.renvivik.screachtv.injectables.api.responses.EnrollResponse
import com.renvivik.screachtv.store.EnrollSuccessAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.retry
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import java.net.HttpURLConnection
import java.util.Date
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class EnrollViewModel(application: Application) : AndroidViewModel(application), KoinComponent {

    /**
     * Each scheduler cancels the previous job before storing the new one, so the old timer is
     * dropped.
     */
    var renewJob: Job? = null
    var shadowCheckJob: Job? = null

    private val mqttService: MqttService by inject()

    val appStore: Store by inject()

    private val enrollApi: EnrollApi by inject()

    val enrollCode = MutableStateFlow<String?>(null)

    init {
        // State Machine
        statusFlow()
            .filter { it == RegistrationState.UNREGISTERED }
            .onEach {
                enrollCode.emit(null)
            }
            .launchIn(viewModelScope)

        statusFlow()
            .filter { it == RegistrationState.REGISTERED }
            .onEach {
                renewJob?.cancel()
                shadowCheckJob?.cancel()
                // Reconnection happens only if a manager already exists; otherwise nothing is
                // connected here.
                mqttService.mqttManager?.let { manager ->
                    manager.disconnect()
                    // on a new manager: the old client refuses a connect while still disconnecting
                    mqttService.newManager().connect(mqttService.currentKeyStore, mqttService)
                }
            }
            .launchIn(viewModelScope)

        appStore
            .connectionStatusFlow()
            .onEach {
                when (it) {
                    // Only Connected starts the periodic shadow check; every other status stops
                    // it.
                    AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected -> {
                        scheduleShadowCheck()
                    }
                    else -> shadowCheckJob?.cancel()
                }
            }
            .launchIn(viewModelScope)

        enroll()
    }

    /**
     * Runs in its own IO scope rather than viewModelScope, so clearing the view model does not
     * cancel it.
     */
    private fun launchMqttConnect() =
        CoroutineScope(Dispatchers.IO).launch {
            mqttService.mqttManager?.connect(mqttService.currentKeyStore, mqttService)
        }

    private fun scheduleRenewal(date: Date) {
        renewJob?.cancel()

        renewJob = CoroutineScope(Dispatchers.IO).launch {
            // An expiry already in the past gives a non-positive delay, which returns at once. For
            // example, an expiry 30 s ahead waits 30000 ms.
            delay(date.time - System.currentTimeMillis())
            enrollCode.value = null
        }
    }

    fun enroll() =
        CoroutineScope(Dispatchers.IO)
            .launch {
                // Waits between attempts are 1, 2, 4, 8, 16 and 32 s, then the doubled 64 s is
                // capped at 60 s for every later retry.
                var retryDelay = DateUtils.SECOND_IN_MILLIS
                val backoffMultiplier = 2

                // distinctUntilChanged skips repeat enrollments for the same udid, and take(1)
                // ends collection after the first successful response.
                UdidFlow(appStore.stateFlow())
                    .distinctUntilChanged()
                    .map { udid ->
                        enrollApi.enroll(
                            EnrollRequestBody(
                                udid
                            )
                        )
                    }
                    // A 400 response stops retrying; other errors back off, capped at one minute.
                    .retry { cause ->
                        if (cause is HttpStatusException && cause.code == HttpURLConnection.HTTP_BAD_REQUEST) {
                            // The 400 is not retried, so it reaches catch and is only logged. No
                            // code is emitted, and MQTT is started with the existing key store.
                            launchMqttConnect()
                            return@retry false
                        }

                        delay(retryDelay)
                        retryDelay = (retryDelay * backoffMultiplier).coerceAtMost(DateUtils.MINUTE_IN_MILLIS)

                        true
                    }
                    .catch { cause ->
                        Log.v(this.logTag, cause.localizedMessage, cause)
                    }
                    .take(1)
                    .collect(object : FlowCollector<EnrollResponse> {
                        override suspend fun emit(value: EnrollResponse) {
                            // The code is published before the store action, and the renewal timer
                            // is set last.
                            enrollCode.emit(value.code)
                            appStore.dispatch(EnrollSuccessAction(value))
                            scheduleRenewal(value.expires)
                        }
                    })
            }

    /**
     * Each call builds a new flow, so each collector in init follows the store on its own.
     */
    fun statusFlow() =
        MapPlayerStatusFlow(appStore.stateFlow())
            .distinctUntilChanged()

    fun scheduleShadowCheck() {
        shadowCheckJob?.cancel()

        shadowCheckJob = viewModelScope.launch(Dispatchers.IO) {
            delay(DateUtils.MINUTE_IN_MILLIS)

            // Publishes an empty QoS1 message to the thing's named config shadow get topic. The
            // literal dollar sign is escaped inside the Kotlin string template.
            mqttService.publish(
                "${'$'}aws/things/${mqttService.clientId}/shadow/name/config/get",
                "",
                AWSIotMqttQos.QOS1
            )

            // Rescheduling from inside the job makes the request repeat every minute until a
            // non-Connected status cancels it.
            scheduleShadowCheck()
        }
    }
}
