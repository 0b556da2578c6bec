/*
 * Ordinal mapping: toMediaKind and toValidity throw ArrayIndexOutOfBoundsException for ints
 * outside the enum, and stored values follow declaration order.
 */
package app.enums

import app.model.MediaKind
import app.model.Validity

/** Media kind and row state to and from their ordinals. */
class EnumConverter {
    fun fromMediaKind(kind: MediaKind): Int = kind.ordinal

    fun toMediaKind(value: Int): MediaKind = MediaKind.values()[value]

    fun fromValidity(state: Validity): Int = state.ordinal

    fun toValidity(value: Int): Validity = Validity.values()[value]
}
