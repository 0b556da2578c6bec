/*
 * Groups a player's id, name, integer status and BroadcastConfiguration into one immutable value.
 */
package com.renvivik.screachtv.injectables.messaging.payloads

import androidx.annotation.Keep

@Keep
data class PlayerShadow(
    val _id: String,
    val name: String,
    val broadcast: BroadcastConfiguration,
    val status: Int
)
