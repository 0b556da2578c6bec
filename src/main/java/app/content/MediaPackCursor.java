/*
 * Holds one cursor row: its own id, previous and next ids, order, media pack id, zone, mode, play
 * counters, optional cron text, offset and row state. The full constructor checks every non-null
 * reference argument through Kotlin's intrinsics and then assigns the fields. The masked
 * constructor swaps in a default for each field whose bit is set and then delegates to the full
 * one. count and playCount are the only fields that can change after construction; toString prints
 * a short summary of them.
 */
package app.content;

import kotlin.jvm.internal.Intrinsics;

import app.model.AdZone;
import app.model.Validity;

import strings.StringBuilders;

public final class MediaPackCursor {
    public final String id;
    public final String previous;
    public final String next;
    public final int order;
    public final String mediaPackId;
    public final AdZone area;
    public final CursorMode mode;
    /**
     * These two are not final, so callers can update the counters in place on an existing cursor.
     */
    public int count;
    public int playCount;
    public final String cron;
    public final int offset;
    public final Validity state;

    /**
     * The previous and next ids are required as well. The area check reports its name as "view".
     */
    public MediaPackCursor(String id, String previous, String next, int order, String mediaPackId, AdZone area, CursorMode mode, int count, int playCount, String cron, int offset, Validity state) {
        // cron is the one reference parameter left unchecked, so it may be null; the masked
        // constructor relies on this for bit 512.
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(previous, "previous");
        Intrinsics.checkNotNullParameter(next, "next");
        Intrinsics.checkNotNullParameter(mediaPackId, "mediaPackId");
        Intrinsics.checkNotNullParameter(area, "view");
        Intrinsics.checkNotNullParameter(mode, "mode");
        Intrinsics.checkNotNullParameter(state, "state");
        this.id = id;
        this.previous = previous;
        this.next = next;
        this.order = order;
        this.mediaPackId = mediaPackId;
        this.area = area;
        this.mode = mode;
        this.count = count;
        this.playCount = playCount;
        this.cron = cron;
        this.offset = offset;
        this.state = state;
    }

    /**
     * Bit 64 sets mode to NEXT, 128 sets count to 1, 256 sets playCount to 0, 512 sets cron to
     * null, 1024 sets offset to 0, and 2048 sets state to VALID. Without bit 2048 state is null
     * and the checks reject it.
     */
    public MediaPackCursor(String id, String previous, String next, int order, String mediaPackId, AdZone area, CursorMode mode, int count, int playCount, String cron, int offset, Validity state, int mask) {
        // Example: mask 64 | 2048 = 2112 forces mode NEXT and state VALID and keeps count,
        // playCount, cron and offset exactly as they were passed.
        this(id, previous, next, order, mediaPackId, area, (mask & 64) != 0 ? CursorMode.NEXT : mode, (mask & 128) != 0 ? 1 : count, (mask & 256) != 0 ? 0 : playCount, (mask & 512) != 0 ? null : cron, (mask & 1024) != 0 ? 0 : offset, (mask & 2048) != 0 ? Validity.VALID : null);
    }

    @Override
    public String toString() {
        // The fields are copied to locals first; mediaPackId, previous, next, cron, offset and
        // state are left out of the text.
        String id = this.id;
        String areaName = this.area.name();
        int order = this.order;
        int count = this.count;
        int playCount = this.playCount;
        String modeName = this.mode.name();
        StringBuilder b = StringBuilders.newBuilder("Cursor [ id:", id, " area=", areaName, " order=");
        b.append(order);
        b.append(" count=");
        b.append(count);
        b.append(" playCount=");
        b.append(playCount);
        b.append(" mode=");
        b.append(modeName);
        b.append(" ]");
        return b.toString();
    }
}
