/*
 * Wraps a single State, so the desired and reported pair sits one level deeper.
 */
package com.renvivik.screachtv.injectables.messaging.payloads

import androidx.annotation.Keep

@Keep
data class PlayerShadowPayload(
    val state: State
)
