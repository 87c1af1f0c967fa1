/*
 * Lets callers browse, query, read and write a plain file, an Android document or a zip entry
 * through one API.
 */
package be.jalrato.daisyonlineandroid.framework.core.files;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface IFile
{
    IFile createFile(String mimeType, String displayName);

    IFile createDirectory(@NonNull String displayName);

    /**
     * Lookup differs by implementation: a slash-separated path walk for documents, a direct child
     * path for plain files, and a case-insensitive recursive search inside zips.
     */
    IFile findFile(@NonNull String displayName);

    Uri getUri();

    String getName();

    String getType();

    String getPath();

    String getExtension();

    IFile getParentFile();

    boolean isDirectory();

    boolean isFile();

    boolean isVirtual();

    long lastModified();

    long length();

    boolean canRead();

    boolean canWrite();

    boolean delete();

    boolean exists();

    boolean mkdirs();

    IFile[] listFiles();

    /**
     * The plain-file implementation treats the argument as a full new path, not a display name.
     */
    boolean renameTo(@NonNull String displayName);

    InputStream getInputStream(@NonNull Context context) throws IOException;

    OutputStream getOutputStream(@NonNull Context context) throws IOException;
}
