/*
 * Stores CursorMode and Validity as ordinals and reads them back by index, so reordering either
 * enum changes what stored rows mean.
 */
package converter

import app.content.CursorMode
import app.model.Validity

/** Cursor mode and row state to and from their ordinals. */
class EnumConverter {
    fun modeToInt(mode: CursorMode): Int = mode.ordinal

    fun intToMode(value: Int): CursorMode = CursorMode.values()[value]

    fun stateToInt(state: Validity): Int = state.ordinal

    fun intToState(value: Int): Validity = Validity.values()[value]
}
