/*
 * Device description whose defaults are read from android.os.Build at construction time.
 */
package com.renvivik.screachtv.injectables.api.requests

import android.os.Build
import androidx.annotation.Keep

/**
 * The os field joins a fixed prefix with SDK_INT, so SDK_INT 30 yields "Android (30)".
 */
@Keep
data class HardwareDetails(
    val model: String = Build.MODEL,
    val board: String = Build.BOARD,
    val brand: String = Build.BRAND,
    val manufacturer: String = Build.MANUFACTURER,
    val product: String = Build.PRODUCT,
    val os: String = "Android (${Build.VERSION.SDK_INT})",
)
