/*
 * A ContentProvider that serves test files under document Uris. offer stores a file by its name in
 * a static map, registers the provider with Robolectric under AUTHORITY and returns a document Uri
 * whose id is that name. query, openFile and call map the Uri back to the file through the
 * document id, and getType reads the type from that id's suffix. The map is static, so files
 * offered earlier stay served for the rest of the JVM run, and a later file with the same name
 * replaces the earlier one. insert, update and delete change nothing.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;

/**
 * Stands in for the documents provider of the app the document picker (or a file manager) belongs
 * to: it serves the files a test hands it under content://AUTHORITY/document/NAME.
 */
public class PickedDocuments extends ContentProvider {

    static final String AUTHORITY = "com.example.documents";
    /**
     * Keyed by file name, which is also the document id.
     */
    private static final Map<String, File> files = new HashMap<>();

    static Uri offer(File file) {
        files.put(file.getName(), file);
        // Runs on every offer, so the provider is registered before its Uri is used, whichever
        // test offers a file first.
        Robolectric.setupContentProvider(PickedDocuments.class, AUTHORITY);
        // A file named "quiet-fox.epub" gets the document id "quiet-fox.epub".
        return DocumentsContract.buildDocumentUri(AUTHORITY, file.getName());
    }

    private static File file(Uri uri) {
        // Gives null for a Uri whose id was never offered.
        return files.get(DocumentsContract.getDocumentId(uri));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = file(uri);
        if (projection == null) {
            // A caller that asks for no columns gets only the display name and size.
            projection = new String[]{DocumentsContract.Document.COLUMN_DISPLAY_NAME, DocumentsContract.Document.COLUMN_SIZE};
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        // For an unknown or deleted file the cursor has its columns but no rows, so moveToFirst
        // returns false.
        if (file == null || !file.exists()) return cursor;
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            switch (projection[i]) {
                case DocumentsContract.Document.COLUMN_DOCUMENT_ID: row[i] = file.getName(); break;
                case DocumentsContract.Document.COLUMN_DISPLAY_NAME: row[i] = file.getName(); break;
                case DocumentsContract.Document.COLUMN_MIME_TYPE: row[i] = getType(uri); break;
                case DocumentsContract.Document.COLUMN_SIZE: row[i] = file.length(); break;
                case DocumentsContract.Document.COLUMN_LAST_MODIFIED: row[i] = file.lastModified(); break;
                // Advertises deletion, which callers then perform through
                // DocumentsContract.deleteDocument, served by call below.
                case DocumentsContract.Document.COLUMN_FLAGS: row[i] = DocumentsContract.Document.FLAG_SUPPORTS_DELETE; break;
                // Any other requested column is returned as null.
                default: row[i] = null;
            }
        }
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String name = DocumentsContract.getDocumentId(uri);
        if (name.endsWith(".epub")) return "application/epub+zip";
        if (name.endsWith(".pdf")) return "application/pdf";
        // Anything not ending in ".epub" or ".pdf" is typed as a zip; the match is case-sensitive,
        // so "BOOK.EPUB" would be typed as a zip.
        return "application/zip";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = file(uri);
        // Only an unknown name fails; a known file opens read-only whatever mode is asked for,
        // even if it no longer exists on disk.
        if (file == null) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // what DocumentsContract.deleteDocument sends
        if ("android:deleteDocument".equals(method)) {
            // The document's Uri arrives in the extras under "uri"; an unknown id leaves the disk
            // untouched.
            File file = file(extras.getParcelable("uri"));
            if (file != null) file.delete();
        }
        // Every method gets an empty Bundle back.
        return new Bundle();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
