/*
 * Classifies a URL by its ending through the companion's fromUrl, which checks image, video, html,
 * m3u8 and input_source suffixes in that order and returns the first kind that matches. A null URL
 * or any other ending gives UNKNOWN, so "clip.mp4?x=1" is UNKNOWN because of its query part.
 */
package app.model;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public enum MediaKind {
    UNKNOWN,
    IMAGE,
    VIDEO,
    WEB,
    STREAM,
    INPUT_SOURCE;

    public static final MediaKindCompanion Companion = new MediaKindCompanion(null);

    public static final class MediaKindCompanion {
        public MediaKindCompanion(final DefaultConstructorMarker defaultConstructorMarker){

        }

        public final MediaKind fromUrl(final String url) {
            if (url != null) {
                // The endsWith calls pass false for ignoreCase, so matching is case-sensitive:
                // "photo.JPG" is UNKNOWN, while ".JPEG" in capitals is listed.
                if (StringsKt.endsWith(url, ".png", false) || StringsKt.endsWith(url, ".JPEG", false) || StringsKt.endsWith(url, ".jpeg", false) || StringsKt.endsWith(url, ".jpg", false))
                    return MediaKind.IMAGE;
                if (StringsKt.endsWith(url, ".mp4", false) || StringsKt.endsWith(url, ".m4v", false) || StringsKt.endsWith(url, ".mov", false) || StringsKt.endsWith(url, ".3gp", false) || StringsKt.endsWith(url, ".mkv", false) || StringsKt.endsWith(url, ".wmv", false))
                    return MediaKind.VIDEO;
                if (StringsKt.endsWith(url, ".html", false))
                    return MediaKind.WEB;
                if (StringsKt.endsWith(url, ".m3u8", false))
                    return MediaKind.STREAM;
                if (StringsKt.endsWith(url, ".input_source", false))
                    return MediaKind.INPUT_SOURCE;
            }
            return MediaKind.UNKNOWN;
        }
    }
}
