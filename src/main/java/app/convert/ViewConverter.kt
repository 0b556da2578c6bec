/*
 * Ordinal mapping: an int outside AdZone's range throws ArrayIndexOutOfBoundsException, and
 * reordering the enum changes what stored ints mean.
 */
package app.convert

import app.model.AdZone
import java.util.Date

/** Zone to and from its ordinal; Date to and from epoch milliseconds, null kept null. */
class ViewConverter {
    fun fromView(view: AdZone): Int = view.ordinal

    fun toView(value: Int): AdZone = AdZone.values()[value]

    fun fromDate(date: Date?): Long? = date?.time

    fun toDate(value: Long?): Date? = value?.let { Date(it) }
}
