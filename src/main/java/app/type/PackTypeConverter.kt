/*
 * The same ordinal mapping for ContentSlot under other method names; an int out of range throws
 * ArrayIndexOutOfBoundsException.
 */
package app.type

import app.model.ContentSlot

/** Pack type to and from its ordinal. */
class PackTypeConverter {
    fun fromType(type: ContentSlot): Int = type.ordinal

    fun toType(value: Int): ContentSlot = ContentSlot.values()[value]
}
