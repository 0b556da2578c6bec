/*
 * Enrollment request body; hardware and version fill in automatically when callers pass only uuid.
 */
package com.renvivik.screachtv.injectables.api.requests

import androidx.annotation.Keep

@Keep
data class EnrollRequestBody(
    val uuid: String,
    val hardware: HardwareDetails = HardwareDetails(),
    val version: String = "4.0.66 (2567)"
)
