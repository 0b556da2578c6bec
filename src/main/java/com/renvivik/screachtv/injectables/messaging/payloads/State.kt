/*
 * Pairs a required desired PlayerShadow with a reported one that may be null.
 */
package com.renvivik.screachtv.injectables.messaging.payloads

import androidx.annotation.Keep

@Keep
data class State(
    val desired: PlayerShadow,
    val reported: PlayerShadow?
)
