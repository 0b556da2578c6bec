/*
 * Holds the app's state as one data class in which every field has a default, so AppState() starts
 * unregistered, with connection lost, full-screen, landscape, a random udid and no channels or
 * credentials.
 */
package com.renvivik.screachtv.store

import androidx.annotation.Keep
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus
import com.renvivik.screachtv.injectables.messaging.payloads.RenvivikChannel
import app.model.DeviceRotation
import app.model.Environment
import app.model.RegistrationState
import app.model.ScreenMode
import java.security.KeyStore
import java.util.UUID

/**
 * Every field except environment is var and can be changed in place. environment is fixed when the
 * object is built, from Environment.Companion.fromString("PRODUCTION"). Each construction without
 * a udid draws a new random UUID, while copy() keeps the existing one.
 */
@Keep
data class AppState(
    val environment: Environment = Environment.Companion.fromString("PRODUCTION"),
    var playerStatus: RegistrationState = RegistrationState.UNREGISTERED,
    var connectionStatus: AWSIotMqttClientStatus = AWSIotMqttClientStatus.ConnectionLost,
    var udid: String = UUID.randomUUID().toString(),
    var layout: ScreenMode = ScreenMode.FULL_SCREEN,
    var orientation: DeviceRotation = DeviceRotation.LANDSCAPE,
    var closedCaptions: Boolean = false,
    var isDownloading: Boolean = false,
    var progress: Int = 0,
    var name: String? = null,
    var id: String? = null,
    var clientId: String? = null,
    var main: RenvivikChannel? = null,
    var promo: RenvivikChannel? = null,
    var banner: RenvivikChannel? = null,
    var credentials: Pair<String, KeyStore>? = null,
    var mqttServiceUrl: String? = null,
    var shadowSyncronised: Boolean = false,
    var version: String = "4.0.66 (2567)",
)
