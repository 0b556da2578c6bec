/*
 * Turns a map of cursor lists into packs, cursors and assets for one AdZone view, filling three
 * public lists once during construction. Each map key gets a Pack. The list stored under the
 * payload's own id becomes a ring of linked cursors through cursifyChannel, and every other list
 * contributes assets through mediafyChannel. Generated ids end with the view ordinal, so the same
 * data built for different views yields distinct ids. Media cursors add a one-item pack plus their
 * assets, while other cursors carry a play mode, a count, and a cron expression and offset parsed
 * from their schedule string.
 */
package com.renvivik.screachtv.injectables.messaging.payloads

import androidx.annotation.Keep
import app.content.Asset
import app.content.MediaPackCursor
import app.content.CursorMode
import app.content.Pack
import convert.DateConverter
import app.model.AdZone
import app.model.ChannelKind
import app.model.ContentSlot
import app.model.MediaKind
import java.math.BigInteger
import java.security.MessageDigest
import java.util.Calendar

@Keep
data class ChannelPayload(val id: String, val view: AdZone, val map: Map<String, List<RenvivikCursor>>) {
    /**
     * These body properties are not constructor parameters, so the data class's equals, hashCode
     * and toString ignore them.
     */
    val mediaPacks = mutableListOf<Pack>()
    val cursors = mutableListOf<MediaPackCursor>()
    val assets = mutableListOf<Asset>()

    init {
        map.keys.forEach { mapKey ->
            val mediaChannel = map[mapKey] ?: return@forEach

            // Pack ids take the form key_ordinal: key "abc" under view ordinal 2 gives "abc_2",
            // sized by the number of cursors in that list.
            mediaPacks.add(Pack("${mapKey}_${view.ordinal}", null, view, mediaChannel.size, 0, null, 50))

            // Only the list whose key equals id becomes cursors; if no key matches, cursors stays
            // empty.
            if (mapKey == id) {
                cursifyChannel(mediaChannel)
            } else {
                mediafyChannel(mapKey, mediaChannel)
            }
        }
    }

    private fun cursifyChannel(mediaChannel: List<RenvivikCursor>) {
        mediaChannel.forEachIndexed { counter, cursor ->
            val previousCounter = if (counter == 0) mediaChannel.size - 1 else counter - 1
            val nextCounter = if (counter + 1 >= mediaChannel.size) 0 else counter + 1
            // Both codes index enum value arrays directly, so a code outside the enum's range
            // throws.
            val cursorMode = CursorMode.values()[cursor.play_mode]
            val target = ChannelKind.values()[cursor.target]

            if (target == ChannelKind.MEDIA) {
                // Cursor ids are counter_id_ordinal, for example "1_x_2", and the previous and
                // next ids use the same format so they match neighbouring entries.
                cursors.add(
                    MediaPackCursor(
                        "${counter}_${cursor._id}_${view.ordinal}",
                        "${previousCounter}_${mediaChannel[previousCounter]._id}_${view.ordinal}",
                        "${nextCounter}_${mediaChannel[nextCounter]._id}_${view.ordinal}",
                        cursor.index,
                        "${cursor.target_id}_${view.ordinal}",
                        view, null, 0, 0, null, 0, null, 4032
                    )
                )

                // Each media cursor adds its own one-item pack named after its target, so repeated
                // target ids produce repeated packs.
                mediaPacks.add(Pack("${cursor.target_id}_${view.ordinal}", null, view, 1, 0, null, 50))

                // A null asset list is handled as empty.
                val cursorAssets = cursor.assets ?: emptyList()

                cursorAssets.forEach { renvivikAsset ->
                    val mediaKind = MediaKind.Companion.fromUrl(renvivikAsset.url)

                    // An asset is kept only if its view code matches this view, except web assets,
                    // which are kept for any view.
                    if (renvivikAsset.view == view.ordinal || mediaKind == MediaKind.WEB) {
                        // This asset id is built from the asset's own view code, and the asset is
                        // tied to the target pack id with order 0.
                        assets.add(
                            Asset(
                                "${cursor._id}_${renvivikAsset.view}_${renvivikAsset.orientation}",
                                cursor._id,
                                "${cursor.target_id}_${view.ordinal}",
                                ContentSlot.CONTENT,
                                renvivikAsset.url,
                                view,
                                DateConverter().toOrientation(renvivikAsset.orientation),
                                MediaKind.Companion.fromUrl(renvivikAsset.url),
                                renvivikAsset.duration,
                                0,
                                Calendar.getInstance(),
                                cursor.updated_at,
                                cursor.schedule?.play_from?.let { Calendar.getInstance().apply { time = cursor.schedule.play_from } },
                                cursor.schedule?.play_to?.let { Calendar.getInstance().apply { time = cursor.schedule.play_to } },
                                getFilename(renvivikAsset.url, MediaKind.Companion.fromUrl(renvivikAsset.url)),
                                null, renvivikAsset.licence_topic, null, 0, 425984
                            )
                        )
                    }
                }
            } else {
                // For mode ALL the count is the size of the target's list in map, and the !!
                // throws if target_id is not a key. Otherwise the count is play_count, or 1 when
                // that is null.
                cursors.add(
                    MediaPackCursor(
                        "${counter}_${cursor._id}_${view.ordinal}",
                        "${previousCounter}_${mediaChannel[previousCounter]._id}_${view.ordinal}",
                        "${nextCounter}_${mediaChannel[nextCounter]._id}_${view.ordinal}",
                        cursor.index,
                        "${cursor.target_id}_${view.ordinal}",
                        view,
                        cursorMode,
                        if (cursorMode == CursorMode.ALL) map[cursor.target_id]!!.size else cursor.play_count ?: 1,
                        0, extractCron(cursor.cron_schedule),
                        extractOffset(cursor.cron_schedule), null, 2304
                    )
                )
            }
        }
    }

    // The cron expression sits between the first '?' and the first '=' of the schedule string
    private fun extractCron(channelCron: String?): String {
        // A null or blank schedule yields an empty cron.
        channelCron?.let {
            if (it.isBlank()) {
                return ""
            }

            // indexOf returns -1 when '?' is absent, so start becomes 0 and the check below
            // rejects it. "a?0 * * * *=30" yields "0 * * * *", and a '=' before the '?' yields "".
            val start = it.indexOf("?") + 1
            val end = it.indexOf("=")

            if (start > 0 && end >= start) {
                return it.substring(start, end)
            }
        }

        return ""
    }

    private fun extractOffset(channelCron: String?): Int {
        channelCron?.let {
            if (it.isBlank()) {
                return 0
            }

            // Parses the text after the first '=': "…=30" gives 30, while "…=" or "…=abc" gives
            // 10. With no '=', the whole string is parsed. A null or blank schedule gives 0, not
            // 10.
            return extractDuration(it.substring(it.indexOf("=") + 1))
        }

        return 0
    }

    private fun extractDuration(value: String, default: Int = 10): Int {
        if (value.isBlank()) {
            return default
        }

        try {
            return value.toInt()
        } catch (e: NumberFormatException) {
            return default
        }
    }

    /**
     * All media cursors in a non-id list become assets of the pack mediaKey_ordinal, with each
     * cursor's list position as the asset's order; other targets are skipped.
     */
    private fun mediafyChannel(mediaKey: String, mediaChannel: List<RenvivikCursor>) {
        mediaChannel.forEachIndexed { counter, cursor ->
            if (cursor.target == ChannelKind.MEDIA.ordinal) {
                val cursorAssets = cursor.assets ?: emptyList()

                cursorAssets.forEach { renvivikAsset ->
                    val mediaKind = MediaKind.Companion.fromUrl(renvivikAsset.url)

                    if (renvivikAsset.view == view.ordinal || mediaKind == MediaKind.WEB) {
                        // Unlike cursifyChannel, this id uses the payload's view ordinal rather
                        // than the asset's view code.
                        assets.add(Asset(
                            "${cursor._id}_${view.ordinal}_${renvivikAsset.orientation}",
                            cursor._id,
                            "${mediaKey}_${view.ordinal}",
                            ContentSlot.CONTENT,
                            renvivikAsset.url,
                            view,
                            DateConverter().toOrientation(renvivikAsset.orientation),
                            mediaKind,
                            renvivikAsset.duration,
                            counter,
                            Calendar.getInstance(),
                            cursor.updated_at,
                            cursor.schedule?.play_from?.let { Calendar.getInstance().apply { time = cursor.schedule.play_from } },
                            cursor.schedule?.play_to?.let { Calendar.getInstance().apply { time = cursor.schedule.play_to } },
                            getFilename(renvivikAsset.url, MediaKind.Companion.fromUrl(renvivikAsset.url)),
                            null, renvivikAsset.licence_topic, null, 0, 425984
                        ))
                    }
                }
            }
        }
    }

    // Video and image files are named after the zero-padded MD5 hex of their URL
    private fun getFilename(url: String, kind: MediaKind): String? {
        return when (kind) {
            MediaKind.VIDEO, MediaKind.IMAGE -> {
                val md5 = MessageDigest.getInstance("MD5")
                // Kotlin's toByteArray encodes the URL as UTF-8 before hashing.
                val bytes = md5.digest(url.toByteArray())
                // The signum 1 keeps the value positive, and toString(16) drops leading zeros, so
                // a digest starting with byte 0x0a prints 31 hex digits until padStart restores
                // 32.
                BigInteger(1, bytes).toString(16).padStart(32, '0')
            }

            else -> null
        }
    }
}
