/*
 * Lists three slots, local promos, local adverts and content, plus a companion instance that has
 * no members.
 */
package app.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum ContentSlot {
    LOCAL_PROMOS,
    LOCAL_ADVERTS,
    CONTENT;

    public static final ContentSlotCompanion Companion = new ContentSlotCompanion(null);

    public static final class ContentSlotCompanion {
        public ContentSlotCompanion(final DefaultConstructorMarker defaultConstructorMarker) {

        }
    }
}
