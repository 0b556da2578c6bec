/*
 * Pairs an id with a batch of LogEntry records for ingestion.
 */
package com.renvivik.screachtv.injectables.messaging.payloads

import androidx.annotation.Keep
import com.renvivik.screachtv.database.entities.LogEntry

@Keep
data class LogIngestPayload(val id: String, val logs: List<LogEntry>)
