package app.model;

import app.text.regex.StringsKt;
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

        /**
         * Suffix groups are checked in this order and the first match wins; null or an unlisted
         * suffix gives UNKNOWN. Upper-case ".JPEG" has its own entry, while every other extension
         * is listed in lower case only.
         */
        public final MediaKind fromUrl(final String url) {
            if (url != null) {
                if (StringsKt.endsWith(url, ".png", false, 2) || StringsKt.endsWith(url, ".JPEG", false, 2) || StringsKt.endsWith(url, ".jpeg", false, 2) || StringsKt.endsWith(url, ".jpg", false, 2))
                    return MediaKind.IMAGE;
                if (StringsKt.endsWith(url, ".mp4", false, 2) || StringsKt.endsWith(url, ".m4v", false, 2) || StringsKt.endsWith(url, ".mov", false, 2) || StringsKt.endsWith(url, ".3gp", false, 2) || StringsKt.endsWith(url, ".mkv", false, 2) || StringsKt.endsWith(url, ".wmv", false, 2))
                    return MediaKind.VIDEO;
                if (StringsKt.endsWith(url, ".html", false, 2))
                    return MediaKind.WEB;
                if (StringsKt.endsWith(url, ".m3u8", false, 2))
                    return MediaKind.STREAM;
                if (StringsKt.endsWith(url, ".input_source", false, 2))
                    return MediaKind.INPUT_SOURCE;
            }
            return MediaKind.UNKNOWN;
        }
    }
}
