/*
 * Holds a play_from and play_to date pair and a channel list, all non-null.
 */
package com.renvivik.screachtv.injectables.messaging.payloads

import androidx.annotation.Keep
import java.util.Date

@Keep
data class MediaItemSchedule(
    val play_from: Date,
    val play_to: Date,
    val channels: List<String>
)
