/*
 * Stores a Date as epoch milliseconds and rebuilds it, passing null through.
 */
package converters

import java.util.Date

/** Date to and from epoch milliseconds, null kept null. */
class DateConverter {
    fun fromDate(date: Date?): Long? = date?.time

    fun toDate(value: Long?): Date? = value?.let { Date(it) }
}
