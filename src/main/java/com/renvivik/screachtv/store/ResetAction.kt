package com.renvivik.screachtv.store

import androidx.annotation.Keep
import statestore.Action

/**
 * Puts the store back to its initial state and empties the database and the media cache.
 */
@Keep
class ResetAction : Action
