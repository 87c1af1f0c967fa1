/*
 * Maps one row of the ORMLite "bookmark" table: a named position in a content item and an optional
 * volume. The position is kept as a URI, an NCX reference, a time offset in seconds, a character
 * offset and an optional audio file path. A status value tracks whether the bookmark was created,
 * deleted or synced locally, and isLastMark flags one bookmark as a last mark. A second
 * constructor copies a navigation bookmark from the daisy service model, and toJson turns the
 * fields into a flat JSON object of strings.
 */
package be.jalrato.daisyonlineandroid.app.core.model.toc;

import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.content.Volume;

import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Objects;

@DatabaseTable(tableName = "bookmark")
public class Bookmark {

    public static final String CONTENT = "content";
    public static final String VOLUME = "volume";
    public static final String TITLE = "title";

    public static final String AUDIO_FILE = "audio_file";
    public static final String STATUS = "status";
    public static final String LAST_MARK = "last_mark";

    /**
     * These three values are the only states the status checks below recognise. New bookmarks
     * start as STATE_CREATED.
     */
    public static final int STATE_CREATED = 0;
    public static final int STATE_DELETED = 1;
    public static final int STATE_SYNCED = 2;

    @DatabaseField(id = true)
    private String id;

    /**
     * Content and volume are foreign fields, so this row stores their ids and refers to the rows
     * in their own tables.
     */
    @DatabaseField(columnName = CONTENT, foreign = true)
    protected Content content;

    @DatabaseField(columnName = VOLUME, foreign = true)
    protected Volume volume;

    @DatabaseField(columnName = TITLE)
    protected String title;

    @DatabaseField
    protected String description;

    @DatabaseField
    protected String uri;

    @DatabaseField(columnName = "reference")
    protected String ncxRef;

    @DatabaseField(columnName = "time_offset")
    protected float timeOffset;

    @DatabaseField(columnName = "char_offset")
    protected int charOffset;

    // Path of the audio file
    @DatabaseField(columnName = AUDIO_FILE)
    protected String audioPath;

    @DatabaseField(columnName = LAST_MARK)
    protected boolean isLastMark;

    // The status allows us to determine if a bookmark is synced, just created or deleted locally
    @DatabaseField(columnName = STATUS)
    protected @Status int status = STATE_CREATED;

    /**
     * ORMLite needs this no-argument constructor to rebuild rows. Objects made this way get their
     * id only from the database.
     */
    protected Bookmark() {}

    public Bookmark(Content content, Volume volume, String title, String description,
                    String uri, String ncxRef) {
        // The content must be non-null here, because generateId reads its id. The volume may be
        // null.
        this.id = generateId(content, volume, title);
        this.description = description;
        this.content = content;
        this.volume = volume;
        this.title = title;
        this.uri = uri;
        this.ncxRef = ncxRef;
        this.audioPath = null;
    }

    /**
     * Copies a navigation bookmark. A null URI becomes an empty string. A null time offset leaves
     * timeOffset at 0, and otherwise it is converted to a total in seconds.
     */
    public Bookmark(Content content, Volume volume, be.jalrato.daisyonlineandroid.app.core.service.daisy.model.Bookmark navigationBookmark) {
        this(content, volume, navigationBookmark.title, navigationBookmark.getDescription(),
                navigationBookmark.uri != null ? navigationBookmark.uri : "", navigationBookmark.ncxRef);
        if (navigationBookmark.timeOffset != null) {
            this.timeOffset = navigationBookmark.timeOffset.getTotalInSeconds();
        }
        this.charOffset = navigationBookmark.charOffset;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTimeOffset(float timeOffset) {
        this.timeOffset = timeOffset;
    }

    public void setCharOffset(int charOffset) {
        this.charOffset = charOffset;
    }

    public void setIsLastMark(boolean isLastMark) {
        this.isLastMark = isLastMark;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setNcxRef(String ncxRef) {
        this.ncxRef = ncxRef;
    }

    public String getNcxRef() {
        return ncxRef;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public float getTimeOffset() {
        return timeOffset;
    }

    public int getCharOffset() {
        return charOffset;
    }

    /**
     * Returns an empty string in place of a null description, so callers can use the result
     * without a null check.
     */
    public String getDescription() {
        return description != null ? description : "";
    }

    public boolean isCreated() {
        return this.status == STATE_CREATED;
    }

    public boolean isDeleted() {
        return status == STATE_DELETED;
    }

    public boolean isSynced() {
        return status == STATE_SYNCED;
    }

    /**
     * Changes only this object; the new status reaches the table only if the caller saves it.
     */
    public void setStatus(@Status int status) {
        this.status = status;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public boolean isLastMark() {
        return isLastMark;
    }

    /**
     * Equality depends only on the generated id, so two bookmarks with the same volume, content
     * and title are equal even if their positions differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Bookmark bookmark = (Bookmark) o;
        return Objects.equals(id, bookmark.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    /**
     * Joins the volume id, content id and title with "::". A null volume leaves the first part
     * empty: content "c1" with title "Ch 2" and no volume gives "::c1::Ch 2".
     */
    private String generateId(Content content, Volume volume, String title) {
         return String.format("%s::%s::%s", volume != null ? volume.getId() : "", content.getId(), title);
    }

    /**
     * Every value is written as a string: a time offset of 12.5 becomes "12.5" and the flag
     * becomes "true" or "false". The content is written as content.getContentId(), not the getId()
     * that the id uses. The content and volume keys are added only when those objects are set.
     */
    public String toJson() {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("title", title);
        map.put("ncxRef", ncxRef);
        map.put("uri", uri);
        map.put("timeOffset", String.valueOf(timeOffset));
        map.put("charOffset", String.valueOf(charOffset));
        map.put("description", description);
        map.put("audioPath", audioPath);
        if (content != null) {
            map.put("contentId", content.getContentId());
        }
        if (volume != null) {
            map.put("volumeId", volume.getId());
        }
        map.put("isLastMark", String.valueOf(isLastMark));
        return new Gson().toJson(map);
    }

    /**
     * Marks ints meant to hold one of the STATE_ constants. With SOURCE retention, it is dropped
     * at compile time and checks nothing at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Status {}

}
