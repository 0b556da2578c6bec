/*
 * Bundles integer layout and orientation codes, a captions flag and a ViewsChannels value.
 */
package com.renvivik.screachtv.injectables.messaging.payloads

import androidx.annotation.Keep

@Keep
data class BroadcastConfiguration(val layout: Int = 0, val orientation: Int = 0, val closed_captions: Boolean = false, val views: ViewsChannels)
