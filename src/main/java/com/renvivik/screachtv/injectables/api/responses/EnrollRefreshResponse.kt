/*
 * Gson fills this refresh reply with a code and an expiry parsed as a Date.
 */
package com.renvivik.screachtv.injectables.api.responses

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.util.Date

@Keep
data class EnrollRefreshResponse(
    @SerializedName("code")
    var code: String,
    @SerializedName("expires")
    var expires: Date
)
