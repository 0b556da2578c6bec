/*
 * Ordinal mapping for ContentSlot; an int out of range throws ArrayIndexOutOfBoundsException.
 */
package app.packs

import app.model.ContentSlot

/** Pack type to and from its ordinal. */
class PackTypeConverter {
    fun toValue(type: ContentSlot): Int = type.ordinal

    fun fromValue(value: Int): ContentSlot = ContentSlot.values()[value]
}
