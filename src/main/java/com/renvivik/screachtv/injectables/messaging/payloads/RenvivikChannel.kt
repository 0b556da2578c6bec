/*
 * Immutable channel record whose updated_at may be null, unlike the required id and name.
 */
package com.renvivik.screachtv.injectables.messaging.payloads

import androidx.annotation.Keep
import java.util.Date

@Keep
data class RenvivikChannel(
    val _id: String,
    val name: String,
    val updated_at: Date?
)
