/*
 * Groups the required main channel with optional promo and banner channels, both null by default.
 */
package com.renvivik.screachtv.injectables.messaging.payloads

import androidx.annotation.Keep

@Keep
data class ViewsChannels(
    val main: RenvivikChannel,
    val promo: RenvivikChannel? = null,
    val banner: RenvivikChannel? = null
)
