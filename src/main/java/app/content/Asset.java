package app.content;

import common.CalendarConverter;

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
    public final int index;
    public final Calendar startCalendar;
    public final Date startDate;
    public final Calendar endCalendar;
    public final Calendar endDate;
    public String filename;
    public final Validity state;
    public final String extra;
    public Date publishedAt;
    public int position;

    /**
     * The id, mediaId, mediaPackId, mediaPackType, url, view, orientation, type and state
     * arguments must be non-null. The other arguments are not checked.
     */
    public Asset(String id, String mediaId, String mediaPackId, ContentSlot mediaPackType, String url, AdZone view, Orientation orientation, MediaKind type, int duration, int index, Calendar startCalendar, Date startDate, Calendar endCalendar, Calendar endDate, String filename, Validity state, String extra, Date publishedAt, int position) {
        CalendarConverter.checkNotNull(id, "id");
        CalendarConverter.checkNotNull(mediaId, "mediaId");
        CalendarConverter.checkNotNull(mediaPackId, "mediaPackId");
        CalendarConverter.checkNotNull(mediaPackType, "mediaPackType");
        CalendarConverter.checkNotNull(url, "url");
        CalendarConverter.checkNotNull(view, "view");
        CalendarConverter.checkNotNull(orientation, "orientation");
        CalendarConverter.checkNotNull(type, "type");
        CalendarConverter.checkNotNull(state, "state");
        this.id = id;
        this.mediaId = mediaId;
        this.mediaPackId = mediaPackId;
        this.mediaPackType = mediaPackType;
        this.url = url;
        this.view = view;
        this.orientation = orientation;
        this.type = type;
        this.duration = duration;
        this.index = index;
        this.startCalendar = startCalendar;
        this.startDate = startDate;
        this.endCalendar = endCalendar;
        this.endDate = endDate;
        this.filename = filename;
        this.state = state;
        this.extra = extra;
        this.publishedAt = publishedAt;
        this.position = position;
    }

    /**
     * Mask bit 32768 sets state to VALID. Without it state is null and the checks reject it, so
     * callers must set that bit. Bit 262144 sets position to 0. publishedAt is always dropped to
     * null here.
     */
    public Asset(String id, String mediaId, String mediaPackId, ContentSlot mediaPackType, String url, AdZone view, Orientation orientation, MediaKind type, int duration, int index, Calendar startCalendar, Date startDate, Calendar endCalendar, Calendar endDate, String filename, Validity state, String extra, Date publishedAt, int position, int mask) {
        this(id, mediaId, mediaPackId, mediaPackType, url, view, orientation, type, duration, index, startCalendar, startDate, endCalendar, endDate, filename, (32768 & mask) != 0 ? Validity.VALID : null, extra, null, (mask & 262144) != 0 ? 0 : position);
    }

    /**
     * The "id:" label prints mediaId. The null checks guarantee view, orientation and type are
     * non-null for name().
     */
    @Override
    public String toString() {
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
        return this.index;
    }

    public Calendar getCreatedOn() {
        return this.startCalendar;
    }

    public Date getUpdatedAt() {
        return this.startDate;
    }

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
        return this.position;
    }
}
