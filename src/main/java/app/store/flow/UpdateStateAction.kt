package app.store.flow

import androidx.annotation.Keep
import statestore.Action

/**
 * Sets the state's version to [value].
 */
@Keep
data class UpdateStateAction(val value: String) : Action
