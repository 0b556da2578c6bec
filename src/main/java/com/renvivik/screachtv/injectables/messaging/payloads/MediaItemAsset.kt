/*
 * Holds one media asset's description as an immutable value; every field is required except
 * licence_topic, which may be null.
 */
package com.renvivik.screachtv.injectables.messaging.payloads

import androidx.annotation.Keep

@Keep
data class MediaItemAsset(
    val aspect_ratio: Float,
    val url: String,
    val orientation: Int,
    val thumbnail: String,
    val type: String,
    val template_id: String,
    val view: Int,
    val file_size: Int,
    val duration: Int,
    val height: Int,
    val width: Int,
    val licence_topic: String?
)
