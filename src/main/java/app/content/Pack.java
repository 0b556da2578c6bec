/*
 * Describes one content pack: its id, slot type, zone, child count, a changeable position and
 * validity, with a readable toString. The full constructor requires non-null id, type, view and
 * state.
 */
package app.content;

import kotlin.jvm.internal.Intrinsics;

import app.model.AdZone;
import app.model.ContentSlot;
import app.model.Validity;

import strings.StringBuilders;

public final class Pack {
    public final String id;
    public final ContentSlot type;
    public final AdZone view;
    public final int childCount;
    public int position;
    public final Validity state;

    public Pack(String id, ContentSlot type, AdZone view, int childCount, int position, Validity state) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(state, "state");
        this.id = id;
        this.type = type;
        this.view = view;
        this.childCount = childCount;
        this.position = position;
        this.state = state;
    }

    public Pack(String id, ContentSlot type, AdZone view, int childCount, int position, Validity state, int mask) {
        // Mask bits replace arguments: 2 sets type to CONTENT, 8 zeroes childCount, 16 zeroes
        // position and 32 sets state VALID. The type and state arguments are ignored, so without
        // bits 2 and 32 the null checks fail. Example: mask 34 keeps childCount and position.
        this(id, (mask & 2) != 0 ? ContentSlot.CONTENT : null, view, (mask & 8) != 0 ? 0 : childCount, (mask & 16) != 0 ? 0 : position, (mask & 32) != 0 ? Validity.VALID : null);
    }

    @Override
    public String toString() {
        String id = this.id;
        String typeName = this.type.name();
        String viewName = this.view.name();
        int children = this.childCount;
        int position = this.position;
        StringBuilder b = StringBuilders.newBuilder("Pack [ id:", id, " type=", typeName, " view=");
        b.append(viewName);
        b.append(" children=");
        b.append(children);
        b.append(" position=");
        return b.append(position).append(" ]").toString();
    }
}
