/*
 * Parses the expression once into sets of allowed minutes, hours, days, months and weekdays, then
 * searches backwards for the latest matching minute. getClosestDateBeforeOrSame works on a copy
 * with seconds dropped and walks back one day at a time. On each day that dayMatches accepts, it
 * scans the hours downward. On the first day the scan starts from the current hour and minute; on
 * every earlier day it starts from 23:59. The caller's calendar is never changed.
 */
package app.cron

import java.util.Calendar

/**
 * A five-field cron expression: minute, hour, day of month, month, day of week (0 or 7 is Sunday).
 * Each field is `*`, a number or a range, with an optional `/step`, or a comma list of these.
 * An expression it cannot read throws IllegalArgumentException.
 */
class CronTools(expression: String) {
    private val fields = expression.trim().split(Regex("\\s+"))
        .also { require(it.size == 5) { "not a five-field cron expression: $expression" } }
    private val minutes = parse(fields[0], 0, 59)
    private val hours = parse(fields[1], 0, 23)
    private val days = parse(fields[2], 1, 31)
    private val months = parse(fields[3], 1, 12)
    /**
     * Day 7 folds onto 0 so that both mean Sunday; the field 5-7 gives {5, 6, 0}, which is Friday,
     * Saturday and Sunday.
     */
    private val weekdays = parse(fields[4], 0, 7).map { it % 7 }.toSet()

    /** The latest minute at or before [calendar] that the expression matches, or null when none is found. */
    fun getClosestDateBeforeOrSame(calendar: Calendar): Calendar? {
        // Zeroing seconds and milliseconds puts every result on a minute boundary, so a start of
        // 10:30:45 can still match 10:30.
        val time = (calendar.clone() as Calendar).apply { set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        // Eight years of days reach every date an expression can name, 29 February included.
        repeat(8 * 366) {
            if (dayMatches(time)) {
                for (hour in time.get(Calendar.HOUR_OF_DAY) downTo 0) {
                    val lastMinute = if (hour == time.get(Calendar.HOUR_OF_DAY)) time.get(Calendar.MINUTE) else 59
                    // Example: with minutes {0, 30} and a start at 10:17, hour 10 yields minute 0
                    // and the result is 10:00; a start at 10:45 would give 10:30.
                    val minute = (lastMinute downTo 0).firstOrNull { it in minutes }
                    if (hour in hours && minute != null) {
                        return time.apply { set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute) }
                    }
                }
            }
            time.add(Calendar.DAY_OF_MONTH, -1)
            time.set(Calendar.HOUR_OF_DAY, 23)
            time.set(Calendar.MINUTE, 59)
        }
        return null
    }

    // As in cron, when both day fields are restricted a day matching either of them matches.
    private fun dayMatches(time: Calendar): Boolean {
        if (time.get(Calendar.MONTH) + 1 !in months) return false
        val day = time.get(Calendar.DAY_OF_MONTH) in days
        val weekday = time.get(Calendar.DAY_OF_WEEK) - 1 in weekdays
        return if (fields[2].startsWith("*") || fields[4].startsWith("*")) day && weekday else day || weekday
    }

    // toInt's NumberFormatException is an IllegalArgumentException too.
    private fun parse(field: String, min: Int, max: Int): Set<Int> = field.split(",").flatMap { part ->
        val range = part.substringBefore("/")
        // Example: 10-20/5 in the minute field gives bounds [10, 20] with step 5, so {10, 15, 20}.
        // 5/15 runs from 5 to 59, giving {5, 20, 35, 50}. 3-1 fails the require because the low
        // bound exceeds the high one.
        val step = if ("/" in part) part.substringAfter("/").toInt() else 1
        val bounds = when {
            range == "*" -> listOf(min, max)
            "-" in range -> range.split("-").map { it.toInt() }
            "/" in part -> listOf(range.toInt(), max)
            else -> listOf(range.toInt(), range.toInt())
        }
        require(step > 0 && bounds.size == 2 && bounds[0] in min..bounds[1] && bounds[1] <= max) { "bad cron field: $field" }
        (bounds[0]..bounds[1] step step).toList()
    }.toSet()
}
