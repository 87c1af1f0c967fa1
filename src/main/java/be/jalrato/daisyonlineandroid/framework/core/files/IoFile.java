package be.jalrato.daisyonlineandroid.framework.core.files;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import be.jalrato.daisyonlineandroid.app.core.misc.Files;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implementation of {@link IFile} for a regular file.
 */
public class IoFile implements IFile
{
    /**
     * IO file object.
     */
    private final File currentFile;

    /**
     * Constructor.
     *
     * @param file the java file object.
     */
    public IoFile(@NonNull File file) {
        this.currentFile = file;
    }

    /**
     * Constructor.
     *
     * @param parent the parent file.
     * @param name the name of the file.
     */
    public IoFile(@NonNull File parent, @NonNull String name) {
        this.currentFile = new File(parent, name);
    }

    /**
     * Constructor.
     *
     * @param pathname the pathname of the file.
     */
    public IoFile(@NonNull String pathname) {
        this.currentFile = new File(pathname);
    }

    /**
     * Constructor.
     *
     * @param parent the parent file.
     * @param child the child file.
     */
    public IoFile(@NonNull String parent, @NonNull String child) {
        this.currentFile = new File(parent, child);
    }

    /**
     * Constructor.
     *
     * @param uri the file uri.
     */
    public IoFile(@NonNull Uri uri) {
        this.currentFile = new File(uri.getPath());
    }

    /**
     * Get the underlying java file.
     *
     * @return the underlying java file.
     */
    public File getFile() {
        return currentFile;
    }

    @Override
    public IFile createDirectory(@NonNull String displayName)
    {
        // The new directory is resolved against the absolute path. mkdirs also creates missing
        // parents, but it returns false when the directory already exists, so that case gives
        // null.
        File file = new File(currentFile.getAbsolutePath(), displayName);
        if (file.mkdirs()) {
            return new IoFile(file);
        }

        return null;
    }

    @Override
    public IFile createFile(@NonNull String mimeType, @NonNull String displayName)
    {
        File file = new File(currentFile.getAbsolutePath(), displayName);
        try {
            // createNewFile returns false if the file already exists, which gives null. An
            // IOException is printed and also ends in null.
            if (file.createNewFile()) {
                return new IoFile(file);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Find the file.
     *
     * @param name the name of the file.
     * @return the file.
     */
    @Override
    public IFile findFile(@NonNull String name) {
        // The name is resolved relative to this file and may contain "/", so "text/ch1.html" finds
        // a nested file in one call. Returns null when nothing exists there.
        File file = new File(currentFile, name);

        if (file.exists()) {
            return new IoFile(file);
        }

        return null;
    }

    @Override
    public String getExtension() {
        String fileName = currentFile.getName();

        // getName is empty for a root such as "/", which gives null.
        if (!TextUtils.isEmpty(fileName)) {
            // "book.opf" gives "opf". A name without a dot gives -1 + 1 = 0, so the whole name is
            // returned.
            int extensionStart = fileName.lastIndexOf(".");
            return fileName.substring(extensionStart + 1);
        }

        return null;
    }

    /**
     * Get the Uri of the current file.
     *
     * @return the uri of the current file.
     */
    @Override
    public Uri getUri() {
        return Uri.fromFile(currentFile);
    }

    /**
     * Get the name of the current file.
     *
     * @return the name of the current file.
     */
    @Override
    public String getName() {
        return currentFile.getName();
    }

    /**
     * Get the type of the current file.
     *
     * @return the type of the current file.
     */
    @Override
    public String getType() {
        // No implementation
        return null;
    }

    /**
     * Get the parent file of the current file
     *
     * @return the parent file of the current file.
     */
    @Override
    public IFile getParentFile() {
        return new IoFile(currentFile.getParentFile());
    }

    /**
     * Check if the current file is a directory.
     *
     * @return true if the current file is a directory. false = else.
     */
    @Override
    public boolean isDirectory() {
        return currentFile.isDirectory();
    }

    /**
     * Check if the current file is a file.
     *
     * @return true if the current file is a file. false = else.
     */
    @Override
    public boolean isFile() {
        return currentFile.isFile();
    }

    @Override
    public boolean isVirtual() {
        // No implementation
        return false;
    }

    /**
     * Get the last modified date of the current file.
     *
     * @return the last modified date of the current file.
     */
    @Override
    public long lastModified() {
        return currentFile.lastModified();
    }

    /**
     * Get the length of the current file.
     *
     * @return the length of the current file.
     */
    @Override
    public long length() {
        return currentFile.length();
    }

    /**
     * Check if the current file can be read.
     *
     * @return true if the current file can be read. false = else.
     */
    @Override
    public boolean canRead() {
        return currentFile.canRead();
    }

    /**
     * Check if the current file can be written to.
     *
     * @return true if the current file can be written to. false = else.
     */
    @Override
    public boolean canWrite() {
        return currentFile.canWrite();
    }

    /**
     * Delete the current file.
     *
     * @return true if the current file was successfully deleted. false = else.
     */
    @Override
    public boolean delete() {
        // File.delete removes only empty directories, so directories go through
        // Files.deleteRecursive.
        if (currentFile.isDirectory()) {
            Files.deleteRecursive(currentFile, true);
            return true;
        }

        return currentFile.delete();
    }

    /**
     * Check if the current file exist.
     *
     * @return true if the current file exist. false = else.
     */
    @Override
    public boolean exists() {
        return currentFile.exists();
    }

    /**
     * Make the abstract pathname and all parent pathnames for the current file.
     *
     * @return true the pathname specified by the current file has been created. false = else.
     */
    @Override
    public boolean mkdirs() {
        return currentFile.mkdirs();
    }

    /**
     * Get all children files of the current file.
     *
     * @return all children files of the current file.
     */
    @Override
    public IFile[] listFiles() {
        // File.listFiles returns null when this is not a directory or the listing fails. Both
        // cases become an empty array.
        File[] files = currentFile.listFiles();

        if (files != null) {
            IFile[] ioFiles = new IFile[files.length];
            for (int i = 0; i < files.length; i++) {
                ioFiles[i] = new IoFile(files[i]);
            }

            return ioFiles;
        }
        else {
            return new IFile[0];
        }
    }

    /**
     * Rename the current file.
     *
     * @param path the new path of the current file.
     * @return true if the file was successfully renamed. false = else.
     */
    @Override
    public boolean renameTo(@NonNull String path) {
        return currentFile.renameTo(new File(path));
    }

    /**
     * Get the file input stream of the current file.
     *
     * @param context the context of the application.
     * @return the file input stream
     * @throws FileNotFoundException the exception when the current file can't be found.
     */
    @Override
    public InputStream getInputStream(@NonNull Context context) throws FileNotFoundException {
        return context.getContentResolver().openInputStream(getUri());
    }

    /**
     * Get the file output stream of the current file.
     *
     * @param context the context of the application.
     * @return the file output stream.
     * @throws FileNotFoundException the exception when the current file can't be found.
     */
    @Override
    public OutputStream getOutputStream(@NonNull Context context) throws FileNotFoundException {
        return context.getContentResolver().openOutputStream(getUri());
    }

    /**
     * Get the string path of the current file.
     *
     * @return the string path of the current file.
     */
    @Override
    public String getPath() {
        // Returns the path as given to the constructor, which may be relative. ZippedFile2 opens
        // the archive from this string.
        return currentFile.getPath();
    }

    @Override
    public int hashCode() {
        // File equality compares pathnames, so the same file reached through a relative and an
        // absolute path gives unequal IoFiles.
        return currentFile.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof IoFile) {
            IoFile otherFile = (IoFile) obj;
            return otherFile.currentFile.equals(currentFile);
        }

        return false;
    }
}
