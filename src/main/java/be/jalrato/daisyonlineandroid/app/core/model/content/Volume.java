/*
 * Persists one volume of a content item as a row in the volume table, keyed by an id built from
 * the directory name and the owning content's id. Parse info is stored serialized and written back
 * at once when setParseInfo gets a new value. Equality and hashing use only the id.
 */
package be.jalrato.daisyonlineandroid.app.core.model.content;

import be.jalrato.daisyonlineandroid.daisyparser.ParseInfo;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Objects;

@DatabaseTable(tableName = "volume")
public class Volume {

    /**
     * Shared by every instance; setParseInfo writes through it immediately.
     */
    private static final DatabaseManager db = DatabaseManager.getInstance();

    public static final String CONTENT = "content";

    @DatabaseField(id = true)
    private String id;

    @DatabaseField(columnName = CONTENT, foreign = true)
    private Content content;

    @DatabaseField
    private String title;

    @DatabaseField
    private String directory;

    @DatabaseField(columnName = "parse_info", dataType = DataType.SERIALIZABLE)
    private ParseInfo parseInfo;

    /**
     * No-argument constructor for ORMLite, which fills the fields from a row.
     */
    protected Volume() {
    }

    public Volume(Content content, be.jalrato.daisyonlineandroid.daisyparser.Volume volume) {
        this(content, volume.getTitle(), volume.getDirectoryName());
    }

    public Volume(Content content, String title, String directory) {
        this.id = generateId(content, directory);
        this.content = content;
        this.title = title;
        this.directory = directory;
    }

    public void setParseInfo(ParseInfo parseInfo){
        // A value equal to the current one by ParseInfo.equals skips the write; when the field is
        // null, any value, including null, is stored and written.
        if (this.parseInfo != null && this.parseInfo.equals(parseInfo)) return;
        this.parseInfo = parseInfo;
        db.update(this);
    }

    public ParseInfo getParseInfo() {
        return parseInfo;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDirectoryName() {
        return directory;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Volume volume = (Volume) o;
        return Objects.equals(id, volume.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    public static String generateId(Content content, String directory) {
        // For directory "vol1" and content id "abc" this gives "vol1::abc"; content must be
        // non-null because its id is read.
        return String.format("%s::%s", directory, content.getId());
    }
}
