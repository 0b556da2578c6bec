/*
 * Describes a licence by its URL, its expiry date and an optional integer duration.
 */
package com.renvivik.screachtv.injectables.messaging.payloads

import androidx.annotation.Keep
import java.util.Date

@Keep
data class LicencePayload(
    val url: String,
    val expires: Date,
    val duration: Int?
)
