/*
 * Request body carrying only the device uuid for an enrollment refresh.
 */
package com.renvivik.screachtv.injectables.api.requests

import androidx.annotation.Keep

@Keep
data class EnrollRefreshRequestBody(
    val uuid: String
)
