/*
 * Holds one media asset as a mutable record: its ids and pack slot, the zone, orientation and
 * media kind it plays as, duration and order, several time stamps, file name, validity, an extra
 * string and a playback failure counter. The full constructor rejects null for nine reference
 * arguments through Kotlin's Intrinsics checks, while the Calendar and Date fields, filename and
 * extra may stay null. The masked constructor derives state and failure count from bits and then
 * delegates to the full one. url, type, duration, filename, publishedAt and playBackFailures are
 * the fields callers can reassign later.
 */
package app.content;

import kotlin.jvm.internal.Intrinsics;

import java.util.Calendar;
import java.util.Date;

import app.model.AdZone;
import app.model.ContentSlot;
import app.model.MediaKind;
import app.model.Orientation;
import app.model.Validity;

import strings.StringBuilders;

public final class Asset {
    public final String id;
    public final String mediaId;
    public final String mediaPackId;
    public final ContentSlot mediaPackType;
    public String url;
    public final AdZone view;
    public final Orientation orientation;
    public MediaKind type;
    public int duration;
    public final int order;
    public final Calendar createdOn;
    public final Date updatedAt;
    public final Calendar endCalendar;
    public final Calendar endDate;
    public String filename;
    public final Validity state;
    public final String extra;
    public Date publishedAt;
    /**
     * Plain int counter with no bound; the masked constructor can start it at zero.
     */
    public int playBackFailures;

    public Asset(String id, String mediaId, String mediaPackId, ContentSlot mediaPackType, String url, AdZone view, Orientation orientation, MediaKind type, int duration, int order, Calendar createdOn, Date updatedAt, Calendar endCalendar, Calendar endDate, String filename, Validity state, String extra, Date publishedAt, int playBackFailures) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(mediaId, "mediaId");
        Intrinsics.checkNotNullParameter(mediaPackId, "mediaPackId");
        Intrinsics.checkNotNullParameter(mediaPackType, "mediaPackType");
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(orientation, "orientation");
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(state, "state");
        // Arguments are stored as given, so the Calendar and Date objects are shared with the
        // caller, and a later change through the caller's reference shows up here.
        this.id = id;
        this.mediaId = mediaId;
        this.mediaPackId = mediaPackId;
        this.mediaPackType = mediaPackType;
        this.url = url;
        this.view = view;
        this.orientation = orientation;
        this.type = type;
        this.duration = duration;
        this.order = order;
        this.createdOn = createdOn;
        this.updatedAt = updatedAt;
        this.endCalendar = endCalendar;
        this.endDate = endDate;
        this.filename = filename;
        this.state = state;
        this.extra = extra;
        this.publishedAt = publishedAt;
        this.playBackFailures = playBackFailures;
    }

    /**
     * Mask bit 32768 sets state to VALID. Without it state is null and the checks reject it, so
     * callers must set that bit. Bit 262144 sets playBackFailures to 0. publishedAt is always dropped to
     * null here.
     */
    public Asset(String id, String mediaId, String mediaPackId, ContentSlot mediaPackType, String url, AdZone view, Orientation orientation, MediaKind type, int duration, int order, Calendar createdOn, Date updatedAt, Calendar endCalendar, Calendar endDate, String filename, Validity state, String extra, Date publishedAt, int playBackFailures, int mask) {
        // The state and publishedAt arguments are ignored here. Example: mask 294912 (32768 +
        // 262144) yields state VALID and zero failures, while mask 262144 alone leaves state null
        // and the delegated check fails.
        this(id, mediaId, mediaPackId, mediaPackType, url, view, orientation, type, duration, order, createdOn, updatedAt, endCalendar, endDate, filename, (32768 & mask) != 0 ? Validity.VALID : null, extra, null, (mask & 262144) != 0 ? 0 : playBackFailures);
    }

    @Override
    public String toString() {
        // The text labels mediaId as id and never includes the id field; duration gets an s
        // suffix, as in duration=30s. view, orientation and type are read through name(), so they
        // must be non-null when this runs.
        String mediaId = this.mediaId;
        String area = this.view.name();
        String orientationName = this.orientation.name();
        String filename = this.filename;
        String typeName = this.type.name();
        int duration = this.duration;
        String url = this.url;
        StringBuilder b = StringBuilders.newBuilder("Asset [ id:", mediaId, " metadata={ area=", area, " orientation=");
        b.append(orientationName);
        b.append(" filename=");
        b.append(filename);
        b.append(" type=");
        b.append(typeName);
        b.append(" duration=");
        b.append(duration);
        b.append("s url: ");
        return b.append(url).append(" } ]").toString();
    }

    // The column getters the DAO binds: each names the asset_table column its field is stored in.
    public String getId() {
        return this.id;
    }

    public String getMediaId() {
        return this.mediaId;
    }

    public String getMediaPackId() {
        return this.mediaPackId;
    }

    public ContentSlot getMediaPackType() {
        return this.mediaPackType;
    }

    public String getUrl() {
        return this.url;
    }

    public AdZone getView() {
        return this.view;
    }

    public Orientation getOrientation() {
        return this.orientation;
    }

    public MediaKind getType() {
        return this.type;
    }

    public int getDuration() {
        return this.duration;
    }

    public int getOrder() {
        return this.order;
    }

    public Calendar getCreatedOn() {
        return this.createdOn;
    }

    public Date getUpdatedAt() {
        return this.updatedAt;
    }

    /**
     * getPlayFrom returns endCalendar and getPlayTo returns endDate, so getter and field names
     * differ here, as they also do for getLicenceTopic (extra) and getExpires (publishedAt).
     */
    public Calendar getPlayFrom() {
        return this.endCalendar;
    }

    public Calendar getPlayTo() {
        return this.endDate;
    }

    public String getFileName() {
        return this.filename;
    }

    public Validity getState() {
        return this.state;
    }

    public String getLicenceTopic() {
        return this.extra;
    }

    public Date getExpires() {
        return this.publishedAt;
    }

    public int getPlayBackFailures() {
        return this.playBackFailures;
    }
}
