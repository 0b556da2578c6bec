/*
 * Gson maps certificate JSON onto these fields by their SerializedName keys, with keyPair parsed
 * into a nested KeyPair object.
 */
package com.renvivik.screachtv.injectables.api.responses

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The JSON key "RootCA" is capitalized, unlike the other keys, so it must match exactly.
 */
@Keep
data class Certificate(
    @SerializedName("certificateArn")
    var certificateArn: String,
    @SerializedName("certificateId")
    var certificateId: String,
    @SerializedName("certificatePem")
    var certificatePem: String,
    @SerializedName("keyPair")
    var keyPair: KeyPair,
    @SerializedName("RootCA")
    var RootCA: String
)
