/*
 * ORMLite row recording a storage URI granted to a user, together with whether it points at a
 * document tree or a single document. The URI is kept as text and parsed back on each getUri call.
 * getFile turns the record into an IFile backed by DocumentFile.
 */
package be.jalrato.daisyonlineandroid.app.core.model.scoped_storage;

import android.content.Context;
import android.net.Uri;

import be.jalrato.daisyonlineandroid.app.core.model.user.base.User;
import be.jalrato.daisyonlineandroid.framework.core.files.DocumentFile;
import be.jalrato.daisyonlineandroid.framework.core.files.IFile;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "scoped_storage_record")
public class ScopedStorageRecord {

    public static final String COLUMN_USER = "user_id";
    public static final String COLUMN_URI = "uri";
    public static final String COLUMN_IS_TREE = "is_tree";

    @DatabaseField(id = true)
    private String id;

    @DatabaseField(columnName = ScopedStorageRecord.COLUMN_USER)
    private String userId;

    @DatabaseField(columnName = ScopedStorageRecord.COLUMN_URI)
    private String uri;

    @DatabaseField(columnName = ScopedStorageRecord.COLUMN_IS_TREE)
    private boolean isTree;

    /**
     * Empty constructor used by ORMLite when it builds records from rows.
     */
    public ScopedStorageRecord() {
    }

    public ScopedStorageRecord(User user, Uri uri, boolean isTree) {
        this.id = generateId(user, uri);
        this.uri = uri.toString();
        this.isTree = isTree;
        this.userId = user.getId();
    }

    public Uri getUri() {
        return Uri.parse(this.uri);
    }

    public boolean isTree() {
        return this.isTree;
    }

    public IFile getFile(Context context) {
        return new DocumentFile(
                context,
                this.getUri(),
                this.isTree()
        );
    }

    /**
     * Combines the user id and the URI, so user id u1 with URI text x gives u1::x, and the same
     * user and URI pair always maps to the same row.
     */
    private String generateId(User user, Uri uri) {
        return String.format("%s::%s", user.getId(), uri);
    }
}
