/*
 * Describes one cursor within a channel: its index, play settings, cron string, target and update
 * date, plus play_count, target_id, schedule and assets, which may be null.
 */
package com.renvivik.screachtv.injectables.messaging.payloads

import androidx.annotation.Keep
import java.util.Date

@Keep
data class RenvivikCursor(
    val _id: String,
    val name: String,
    val channel_id: String,
    val index: Int,
    val play_count: Int?,
    val play_mode: Int,
    val cron_schedule: String,
    val target: Int,
    val target_id: String?,
    val schedule: MediaItemSchedule?,
    val assets: List<MediaItemAsset>?,
    val updated_at: Date
)
