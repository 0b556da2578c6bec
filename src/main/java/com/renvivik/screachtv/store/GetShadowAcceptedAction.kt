/*
 * Wraps a PlayerShadow in a statestore Action so the accepted shadow can pass through the store.
 */
package com.renvivik.screachtv.store

import androidx.annotation.Keep
import statestore.Action
import com.renvivik.screachtv.injectables.messaging.payloads.PlayerShadow

@Keep
data class GetShadowAcceptedAction(val payload: PlayerShadow) : Action
