/*
 * Stores a calendar as epoch milliseconds; fromLong rebuilds it in the default time zone and
 * locale, so only the instant survives.
 */
package app.time

import java.util.Calendar

/** Calendar to and from epoch milliseconds, null kept null. */
class CalendarConverter {
    fun toLong(calendar: Calendar?): Long? = calendar?.timeInMillis

    fun fromLong(value: Long?): Calendar? = value?.let { Calendar.getInstance().apply { timeInMillis = it } }
}
