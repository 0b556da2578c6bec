/*
 * Enrollment reply that Gson builds from JSON, nesting a Certificate.
 */
package com.renvivik.screachtv.injectables.api.responses

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Here _id is read-only while the other fields are vars, and the key mqtt_service_url maps to
 * mqttServiceUrl.
 */
@Keep
data class EnrollResponse(
    @SerializedName("_id")
    val _id: String,
    @SerializedName("code")
    var code: String,
    @SerializedName("expires")
    var expires: Date,
    @SerializedName("certificate")
    var certificate: Certificate,
    @SerializedName("mqtt_service_url")
    var mqttServiceUrl: String
)
