/*
 * Wraps an EnrollResponse in a statestore Action so the enrollment result can pass through the
 * store.
 */
package com.renvivik.screachtv.store

import androidx.annotation.Keep
import statestore.Action
import com.renvivik.screachtv.injectables.api.responses.EnrollResponse

@Keep
data class EnrollSuccessAction(
    val payload: EnrollResponse,
) : Action
