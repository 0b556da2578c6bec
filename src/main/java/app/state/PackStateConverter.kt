/*
 * Ordinal mapping for Validity; an int out of range throws ArrayIndexOutOfBoundsException.
 */
package app.state

import app.model.Validity

/** Row state to and from its ordinal. */
class PackStateConverter {
    fun fromState(state: Validity): Int = state.ordinal

    fun toState(value: Int): Validity = Validity.values()[value]
}
