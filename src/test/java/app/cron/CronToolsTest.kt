/*
 * Checks CronTools' search for the latest time at or before a moment that matches a cron
 * expression, and its refusal of malformed expressions.
 */
package app.cron

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import java.util.Calendar

class CronToolsTest {
    // 5 March 2024 is a Tuesday.
    private fun at(day: Int, hour: Int, minute: Int) =
        Calendar.getInstance().apply { clear(); set(2024, Calendar.MARCH, day, hour, minute) }

    @Test
    fun matchingTimeIsItsOwnClosestDate() {
        val now = at(5, 10, 45).apply { set(Calendar.SECOND, 20) }
        // 10:45:20 on a weekday matches every 15th minute from 9 to 17, so the result is the same
        // minute with the seconds dropped.
        assertEquals(at(5, 10, 45).time, CronTools("*/15 9-17 * * 1-5").getClosestDateBeforeOrSame(now)!!.time)
    }

    @Test
    fun nonMatchingTimeGivesTheLatestEarlierMatchOrNone() {
        // The latest Monday noon before Tuesday 10:45 is the day before at 12:00.
        assertEquals(at(4, 12, 0).time, CronTools("0 12 * * 1").getClosestDateBeforeOrSame(at(5, 10, 45))!!.time)
        // The 31st of February never occurs, so the result is null.
        assertNull(CronTools("0 0 31 2 *").getClosestDateBeforeOrSame(at(5, 10, 45)))
    }

    @Test
    fun unreadableExpressionIsRefused() {
        // Four fields, minute 61, letters and a zero step must each throw.
        listOf("* * * *", "61 * * * *", "a b c d e", "*/0 * * * *").forEach {
            assertThrows(IllegalArgumentException::class.java) { CronTools(it) }
        }
    }
}
