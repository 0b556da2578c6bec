/*
 * Maps a stored ordinal back to its Orientation; an out-of-range ordinal throws.
 */
package convert

import app.model.Orientation

/** Orientation from its ordinal. */
class DateConverter {
    fun toOrientation(value: Int): Orientation = Orientation.values()[value]
}
