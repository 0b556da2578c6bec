/*
 * Log record model; createdAt defaults to construction time, and index defaults to 0 unless given.
 */
package com.renvivik.screachtv.database.entities

import androidx.annotation.Keep
import java.util.Date

@Keep
data class LogEntry(
    val level: Int,
    val message: String?,
    val data: String?,
    val createdAt: Date = Date(),
    val index: Int = 0,
)
