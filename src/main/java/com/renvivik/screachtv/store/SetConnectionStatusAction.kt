/*
 * Carries the AWS IoT MQTT client's connection status to the store as an action.
 */
package com.renvivik.screachtv.store

import androidx.annotation.Keep

import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback

import statestore.Action

@Keep
data class SetConnectionStatusAction(
    val status: AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus) : Action
