package app.content;

import common.CalendarConverter;

import app.model.AdZone;
import app.model.Validity;

import strings.StringBuilders;

public final class Cursor2 {
    public final String id;
    public final String previous;
    public final String next;
    public final int order;
    public final String mediaPackId;
    public final AdZone area;
    public final CursorMode mode;
    public int count;
    public int playCount;
    public final String label;
    public final int sequence;
    public final Validity state;

    /**
     * The previous and next ids are required as well. The area check reports its name as "view".
     */
    public Cursor2(String id, String previous, String next, int order, String mediaPackId, AdZone area, CursorMode mode, int count, int playCount, String label, int sequence, Validity state) {
        CalendarConverter.checkNotNull(id, "id");
        CalendarConverter.checkNotNull(previous, "previous");
        CalendarConverter.checkNotNull(next, "next");
        CalendarConverter.checkNotNull(mediaPackId, "mediaPackId");
        CalendarConverter.checkNotNull(area, "view");
        CalendarConverter.checkNotNull(mode, "mode");
        CalendarConverter.checkNotNull(state, "state");
        this.id = id;
        this.previous = previous;
        this.next = next;
        this.order = order;
        this.mediaPackId = mediaPackId;
        this.area = area;
        this.mode = mode;
        this.count = count;
        this.playCount = playCount;
        this.label = label;
        this.sequence = sequence;
        this.state = state;
    }

    /**
     * Bit 64 sets mode to NEXT, 128 sets count to 1, 256 sets playCount to 0, 512 sets label to
     * null, 1024 sets sequence to 0, and 2048 sets state to VALID. Without bit 2048 state is null
     * and the checks reject it.
     */
    public Cursor2(String id, String previous, String next, int order, String mediaPackId, AdZone area, CursorMode mode, int count, int playCount, String label, int sequence, Validity state, int mask) {
        this(id, previous, next, order, mediaPackId, area, (mask & 64) != 0 ? CursorMode.NEXT : mode, (mask & 128) != 0 ? 1 : count, (mask & 256) != 0 ? 0 : playCount, (mask & 512) != 0 ? null : label, (mask & 1024) != 0 ? 0 : sequence, (mask & 2048) != 0 ? Validity.VALID : null);
    }

    @Override
    public String toString() {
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
