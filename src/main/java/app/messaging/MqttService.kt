package app.messaging

import app.logging.Logger
import app.logging.TAG
import app.store.flow.Store
import app.store.flow.mapClientIdFlow
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback
import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager
import com.amazonaws.mobileconnectors.iot.AWSIotMqttMessageDeliveryCallback
import com.amazonaws.mobileconnectors.iot.AWSIotMqttNewMessageCallback
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos
import com.amazonaws.mobileconnectors.iot.AWSIotMqttSubscriptionStatusCallback
import com.google.gson.Gson
import com.renvivik.screachtv.injectables.messaging.payloads.PlayerShadowPayload
import com.renvivik.screachtv.store.GetShadowAcceptedAction
import com.renvivik.screachtv.store.ResetAction
import com.renvivik.screachtv.store.SetConnectionStatusAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.security.KeyStore
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/** Service class for connecting to and messaging AWS IoT MQTT server. */

class MqttService() : KoinComponent, AWSIotMqttClientStatusCallback {

    /** Application-wide store. */
    private val store by inject<Store>()

    /** Tool for logging. */
    private val logger by inject<Logger>()

    /** Flow of clientId found in store. */
    private val clientIdFlow = store.stateFlow().mapClientIdFlow()

    /** Flow of Pair<Endpoint, KeyStore> from store. */
    private val keyStoreFlow = store.keyStoreFlow

    /** Callback for accepted shadow get and update messages. */
    private val shadowCallback =
        AWSIotMqttNewMessageCallback { _: String, data: ByteArray? ->
            val payload =
                if (data == null) null
                else Gson().fromJson(String(data), PlayerShadowPayload::class.java)

            // Null data, or a body that Gson parses to null such as an empty string, is ignored.
            if (payload == null) return@AWSIotMqttNewMessageCallback

            // a desired status of 1 resets the store and drops the connection
            if (payload.state.desired.status == 1) {
                // ResetAction is dispatched before disconnect runs. The early return keeps this
                // shadow out of the store.
                CoroutineScope(Dispatchers.IO).launch {
                    store.dispatch(ResetAction())
                    disconnect()
                }
                return@AWSIotMqttNewMessageCallback
            }

            // put the desired shadow to store
            store.dispatch(GetShadowAcceptedAction(payload.state.desired))
        }

    /** AWS iot manager */
    private var manager: AWSIotMqttManager? = null

    /** The manager, for callers that reconnect it. */
    val mqttManager get() = manager

    /**
     * Replaces the manager with a new one, on a new MQTT client, for the same client id and the
     * current endpoint. The old client refuses a connect while its disconnect is still running.
     */
    suspend fun newManager() =
        AWSIotMqttManager(clientId, keyStoreFlow.first().first).apply {
            setMaxAutoReconnectAttempts(Integer.MAX_VALUE)
            setAutoResubscribe(false)
        }.also { manager = it }

    /** Client id of iot device */
    lateinit var clientId: String

    /** AWS iot keystore */
    private var keyStore: KeyStore? = null

    /** The keystore, for callers that reconnect the manager. */
    val currentKeyStore get() = keyStore

    /** Status of iot connection */
    private lateinit var connectionStatus: AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus

    /** Map of possible topic subscriptions and callbacks.  */
    private val subscriptions =
        linkedMapOf(
            "\$aws/things/{clientId}/shadow/name/config/get/accepted" to shadowCallback,
            "\$aws/things/{clientId}/shadow/name/config/update/accepted" to shadowCallback
        )

    /** Block for initialization of iot connection. */
    init {

        // Runs before the flows start so connectionStatus is set before disconnect, publish or unsubscribe
        // read it. ConnectionLost is not Connected, so this only records the status in the store
        // and starts no subscriptions.
        onStatusChanged(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.ConnectionLost, null)

        // get client id when it fills from store
        clientIdFlow
            .filter { it != null }
            .onEach { clientId = it as String }
            .launchIn(CoroutineScope(Dispatchers.IO))

        // get key store when it fills from store
        keyStoreFlow
            .onEach { keyStore = it.second!! }
            .onEach { clientId = clientIdFlow.filterNotNull().first() }
            .onEach { (endpoint, clientKeyStore) ->
                disconnect()

                // clientId was set from clientIdFlow in the step above.
                // A manager is built only when none exists. The disconnect above clears it unless
                // the status is ConnectionLost.
                if (manager == null) {
                    manager = AWSIotMqttManager(clientId, endpoint).apply {
                        // This allows an effectively unbounded number of reconnect attempts.
                        setMaxAutoReconnectAttempts(Integer.MAX_VALUE)
                        // Subscriptions are redone by subscribeAll each time the status becomes
                        // Connected, not by the SDK.
                        setAutoResubscribe(false)
                        connect(clientKeyStore, this@MqttService)
                    }
                }
            }
            .launchIn(CoroutineScope(Dispatchers.IO))
    }

    /**
     * Topics are subscribed in map insertion order before the get request is published, so its
     * accepted reply has a listener. Requires clientId to be set.
     */
    suspend fun subscribeAll() {
        // subscribe to the set of topics
        subscriptions.forEach { (topic, callback) ->
            subscribe(topic.replace("{clientId}", clientId), AWSIotMqttQos.QOS1, callback)
        }

        // request the current shadow
        publish("\$aws/things/$clientId/shadow/name/config/get", "", AWSIotMqttQos.QOS1)
    }

    /** disconnect */
    fun disconnect() {
        // While the status is ConnectionLost, including the initial status set in init, nothing is
        // unsubscribed or torn down.
        if (connectionStatus == AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.ConnectionLost) {
            return
        }

        // unsubscribe from all the topics
        subscriptions.forEach { (topic, _) -> unsubscribe(topic.replace("{clientId}", clientId)) }

        manager?.disconnect()
        // Clearing the manager lets the next keystore emission build a new one with the current id
        // and endpoint.
        manager = null
    }

    /**
     * Observe a [topic] expecting one and only one string message.
     *
     * @param topic the topic to observe
     * @param qos Quality of service
     * @return a flow emitting the single message returned
     */
    fun observeTopic(topic: String, qos: AWSIotMqttQos): Flow<String> {

        return channelFlow {
            // One callback serves both accepted and rejected. The first message on either closes
            // the channel, so the flow emits at most one value, and none for null data.
            val messageCallback = AWSIotMqttNewMessageCallback { _: String, data: ByteArray? ->
                if (data != null) {
                    val json = String(data)
                    channel.trySend(json)
                }
                channel.close()
            }

            // Both replies are subscribed before the request is published so a fast response is
            // not missed.
            subscribe("$topic/accepted", qos, messageCallback)
            subscribe("$topic/rejected", qos, messageCallback)
            publish(topic, "", qos)

            // Runs when the collector cancels or the channel closes.
            awaitClose {
                unsubscribe("$topic/accepted")
                unsubscribe("$topic/rejected")
            }
        }
    }

    /**
     * Publish a [message] to a [topic].
     *
     * Returns and suspends coroutine until message is published.
     *
     * @param topic the topic to publish to.
     * @param message the message to publish.
     * @param qos the quality of service expected
     * @return success of publishing to the topic.
     */
    suspend fun publish(topic: String, message: String, qos: AWSIotMqttQos) =
        suspendCoroutine { continuation: Continuation<Boolean> ->
            if (connectionStatus != AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected) {
                // When not connected, this returns false at once without calling the SDK.
                continuation.resume(false)
                return@suspendCoroutine
            }
            logger.logVerbose(TAG, "publishing to $topic")
            manager?.publishString(
                message,
                topic,
                qos,
                object : AWSIotMqttMessageDeliveryCallback {
                    override fun statusChanged(
                        status: AWSIotMqttMessageDeliveryCallback.MessageDeliveryStatus?,
                        userData: Any?
                    ) {
                        // Resumes with true only when the SDK reports the message delivered.
                        continuation.resume(status == AWSIotMqttMessageDeliveryCallback.MessageDeliveryStatus.Success)
                    }
                },
                null
            )
        }

    /**
     * Subscribe to the given [topic] at the given [qos].
     *
     * Suspends and returns until subscription is made.
     *
     * @param topic The topic to subscribe to.
     * @param qos The quality of service to expect.
     * @param callback The callback to run when messages are received to the topic.
     * @return successful subscription to the topic.
     */
    suspend fun subscribe(
        topic: String,
        qos: AWSIotMqttQos,
        callback: AWSIotMqttNewMessageCallback
    ) = suspendCoroutine { continuation: Continuation<Boolean> ->
        manager?.subscribeToTopic(
            topic,
            qos,
            object : AWSIotMqttSubscriptionStatusCallback {
                override fun onSuccess() {
                    continuation.resume(true)
                }

                // A failure is logged and reported as false rather than thrown.
                override fun onFailure(exception: Throwable?) {
                    logger.logError(TAG, "subscription failed $topic", throwable = exception)
                    continuation.resume(false)
                }
            },
            callback
        )
    }

    /**
     * The Device's connection status with AWS IoT Core is changed.
     *
     * @param status the new status
     * @param throwable error (if any)
     */
    override fun onStatusChanged(
        status: AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus?,
        throwable: Throwable?
    ) {
        // A null status leaves the previous status unchanged and is not dispatched.
        if (status == null) return

        connectionStatus = status

        if (throwable != null) logger.logError(TAG, status.name, throwable = throwable)
        else logger.logInfo(TAG, status.name)

        // Every transition to Connected, including reconnects, resubscribes and requests the
        // shadow again.
        if (connectionStatus == AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected) {
            CoroutineScope(Dispatchers.IO).launch { subscribeAll() }
        }

        store.dispatch(SetConnectionStatusAction(status))
    }

    /**
     * Unsubscribe from the given [topic].
     *
     * @param topic the topic to unsubscribe from
     */
    fun unsubscribe(topic: String) {
        // Calls made while not connected are dropped silently.
        if (connectionStatus != AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected) return
        manager?.unsubscribeTopic(topic)
    }
}
