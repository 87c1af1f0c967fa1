package be.jalrato.daisyonlineandroid.framework.core.files;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implementation of {@link IFile} for a DocumentFile in Android.
 */
public final class DocumentFile implements IFile
{
    /**
     * Android file object.
     */
    private final androidx.documentfile.provider.DocumentFile currentFile;

    private final Context context;

    /**
     * Check if the given URI is a document uri.
     *
     * @param context the context that is calling the method.
     * @param uri the uri to check.
     * @return {@code true} if the give uri is a document uri. {@code false} if not.
     */
    public static boolean isDocumentUri(@NonNull Context context, @NonNull Uri uri)
    {
        return androidx.documentfile.provider.DocumentFile.isDocumentUri(context, uri);
    }

    /**
     * Constructor.
     *
     * @param context the application context.
     * @param document the underlying android document.
     */
    public DocumentFile(@NonNull Context context, @NonNull androidx.documentfile.provider.DocumentFile document) {
        // Keeps the application context so the wrapper does not hold on to a shorter-lived context
        // passed by the caller.
        this.context = context.getApplicationContext();
        this.currentFile = document;
    }

    /**
     * Constructor.
     *
     * @param context the application context.
     * @param uri the document uri.
     * @param treeUri {@code true} if the uri is a tree uri. {@code false} if it is a document uri.
     */
    public DocumentFile(@NonNull Context context, @NonNull Uri uri, boolean treeUri) {
        this.context = context.getApplicationContext();

        // A tree URI gives a document that can list, find and create children. A single URI only
        // wraps that one document.
        if (treeUri) {
            this.currentFile = androidx.documentfile.provider.DocumentFile.fromTreeUri(this.context, uri);
        }
        else {
            this.currentFile = androidx.documentfile.provider.DocumentFile.fromSingleUri(this.context, uri);
        }
    }

    /**
     * Exposes the wrapped AndroidX document for callers that need the library API directly.
     */
    public androidx.documentfile.provider.DocumentFile getFile() {
        return currentFile;
    }

    @Override
    public IFile createDirectory(@NonNull String displayName)
    {
        androidx.documentfile.provider.DocumentFile doc = currentFile.createDirectory(displayName);

        if (doc != null) {
            return new DocumentFile(context, doc);
        }

        return null;
    }

    @Override
    public IFile createFile(@NonNull String mimeType, @NonNull String displayName)
    {
        androidx.documentfile.provider.DocumentFile doc = currentFile.createFile(mimeType, displayName);

        if (doc != null) {
            return new DocumentFile(context, doc);
        }

        return null;
    }

    /**
     * Find the document file.
     *
     * @param name the name of the file.
     * @return the document file.
     */
    @Override
    public IFile findFile(@NonNull String name) {
        // A null or empty name finds nothing rather than returning this document.
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        // The name is treated as a relative path and walked one segment per level. "text/ch1.html"
        // looks up "text" and then "ch1.html" inside it.
        String[] htmlParts = name.split("/");

        androidx.documentfile.provider.DocumentFile file = currentFile;
        for (String part : htmlParts) {
            // A leading or doubled slash yields an empty segment and gives null. For example "/a"
            // or "a//b". String.split drops trailing empty strings, so "a/" still finds "a".
            if (TextUtils.isEmpty(part)) {
                return null;
            }
            else {
                file = file.findFile(part);

                // Any missing segment ends the walk with null. A partial match is never returned.
                if (file == null) {
                    return null;
                }
            }
        }

        return new DocumentFile(context, file);
    }

    @Override
    public String getExtension() {
        String fileName = getName();

        // getName can be null when the provider reports no display name.
        if (fileName != null) {
            // "book.opf" gives "opf". A name without a dot gives -1 + 1 = 0, so the whole name is
            // returned.
            int extensionStart = fileName.lastIndexOf(".");
            return fileName.substring(extensionStart + 1);
        }

        return null;
    }

    /**
     * Get the URI of the android document.
     *
     * @return the URI of the android document.
     */
    @Override
    public Uri getUri() {
        return currentFile.getUri();
    }

    /**
     * Get the name of the android document.
     *
     * @return the name of the android document.
     */
    @Override
    public String getName() {
        return currentFile.getName();
    }

    /**
     * Get the type of the android document.
     *
     * @return the type of the android document.
     */
    @Override
    public String getType() {
        return currentFile.getType();
    }

    /**
     * Get the parent of the android document.
     *
     * @return the parent of the android document.
     */
    @Override
    public IFile getParentFile() {
        androidx.documentfile.provider.DocumentFile parent = currentFile.getParentFile();

        if (parent != null) {
            return new DocumentFile(context, parent);
        }

        return null;
    }

    /**
     * Check if the android document is a folder
     *
     * @return true if the android document is a folder. false = else.
     */
    @Override
    public boolean isDirectory() {
        return currentFile.isDirectory();
    }

    /**
     * Check if the android document is a file
     *
     * @return true if the android document is a file. false = else.
     */
    @Override
    public boolean isFile() {
        return currentFile.isFile();
    }

    @Override
    public boolean isVirtual() {
        return currentFile.isVirtual();
    }

    /**
     * Get the time of last modification of the android document.
     *
     * @return the time of last modification of the android document.
     */
    @Override
    public long lastModified() {
        return currentFile.lastModified();
    }

    /**
     * Get the size of the android document.
     *
     * @return the size of the android document.
     */
    @Override
    public long length() {
        return currentFile.length();
    }

    /**
     * Check if the android document can be read.
     *
     * @return true if the android document can be read. false = else.
     */
    @Override
    public boolean canRead() {
        return currentFile.canRead();
    }

    /**
     * Check if the android document can be written to.
     *
     * @return true if the android document can be written. false = else.
     */
    @Override
    public boolean canWrite() {
        return currentFile.canWrite();
    }

    /**
     * Delete the android document.
     *
     * @return true if the android document was deleted succesfully. false = else.
     */
    @Override
    public boolean delete() {
        return currentFile.delete();
    }

    /**
     * Check if the android document exist.
     *
     * @return true if the android document exists. false = else.
     */
    @Override
    public boolean exists() {
        return currentFile.exists();
    }

    /**
     * Not supported for android documents.
     *
     * @return always false.
     */
    @Override
    public boolean mkdirs() {
        return false;
    }

    /**
     * Get the children files.
     *
     * @return the children files of the android document.
     */
    @Override
    public IFile[] listFiles() {
        // A null listing is mapped to an empty array, so callers never need a null check.
        androidx.documentfile.provider.DocumentFile[] docs = currentFile.listFiles();

        if (docs != null) {
            IFile[] files = new IFile[docs.length];
            for (int i = 0; i < docs.length; i++) {
                files[i] = new DocumentFile(context, docs[i]);
            }

            return files;
        }
        else {
            return new IFile[0];
        }
    }

    /**
     * Rename the android document.
     *
     * @param displayName the new document name.
     * @return true if the android document is successfully renamed. false = else.
     */
    @Override
    public boolean renameTo(String displayName) {
        return currentFile.renameTo(displayName);
    }

    /**
     * Get the inputstream of the android document.
     *
     * @param context the context of the application.
     * @return the inputstream of the android document.
     * @throws FileNotFoundException the exception when the android document does not exist.
     */
    @Override
    public InputStream getInputStream(@NonNull Context context) throws FileNotFoundException {
        // Uses the context passed in, not the stored application context. The stream is opened
        // through the content resolver by URI.
        return context.getContentResolver().openInputStream(getUri());
    }

    /**
     * Get the outputstream of the android document.
     *
     * @param context the context of the application
     * @return the outputstream of the android document.
     * @throws FileNotFoundException the exception when the file does not exist.
     */
    @Override
    public OutputStream getOutputStream(@NonNull Context context) throws FileNotFoundException {
        return context.getContentResolver().openOutputStream(getUri());
    }

    /**
     * Get the string path of an Android document file.
     *
     * @return the string path of the document file.
     */
    @Override
    public String getPath() {
        // Returns the URI string, not a filesystem path. ZippedFile2 rejects DocumentFile roots
        // for this reason.
        return getUri().toString();
    }

    @Override
    public int hashCode() {
        // Hash and equality both delegate to the wrapped document, so they stay consistent in
        // hash-based collections.
        return currentFile.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DocumentFile) {
            DocumentFile otherFile = (DocumentFile) obj;
            return otherFile.currentFile.equals(currentFile);
        }

        return false;
    }
}
