/*
 * Pairs an ad zone with the time it was last updated; both must be non-null, and only the time can
 * be reassigned.
 */
package app.content;

import kotlin.jvm.internal.Intrinsics;

import java.util.Date;

import app.model.AdZone;

public final class VersionStamp {
    public final AdZone id;
    public Date updatedAt;

    public VersionStamp(AdZone id, Date updatedAt) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(updatedAt, "updated_at");
        this.id = id;
        this.updatedAt = updatedAt;
    }
}
