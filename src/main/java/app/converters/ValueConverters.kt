/*
 * Converts zones, orientations and dates to numbers and back. The enum conversions depend on
 * declaration order: toAdZone(0) returns the first declared zone, and an index past the last
 * throws ArrayIndexOutOfBoundsException. Dates keep millisecond precision.
 */
package app.converters

import app.model.AdZone
import app.model.Orientation
import java.util.Date

/** Zone and orientation to and from their ordinals; Date to and from epoch milliseconds, null kept null. */
class ValueConverters {
    fun fromAdZone(view: AdZone): Int = view.ordinal

    fun toAdZone(value: Int): AdZone = AdZone.values()[value]

    fun fromOrientation(orientation: Orientation): Int = orientation.ordinal

    fun toOrientation(value: Int): Orientation = Orientation.values()[value]

    fun toLong(date: Date?): Long? = date?.time

    fun fromLong(value: Long?): Date? = value?.let { Date(it) }
}
