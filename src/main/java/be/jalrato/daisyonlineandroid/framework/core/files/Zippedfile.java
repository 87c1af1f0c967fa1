/*
 * Presents the file entries of a zip archive as a read-only tree of IFile nodes, with the root
 * standing for the archive itself. The public constructor opens the archive once and turns each
 * entry's slash-separated path into shared directory nodes plus one leaf per file entry. It then
 * closes the archive, so the tree afterwards lives only in memory. Reading a leaf walks parent
 * links to the root, reopens the archive from the root file's path, and returns a stream that
 * closes that archive when it is closed. Only IoFile roots are accepted, and every write or rename
 * call reports failure.
 */
package be.jalrato.daisyonlineandroid.framework.core.files;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * IFile trough ZIP.
 * IFile for files that can be read individually in a ZIP file.
 *
 * The parent of the root IFile is null, it will represent the actual zip file by itself.
 *
 * The constructor has three possible signatures:
 *  - T(Context, IFile)              => constructor for use from outside this file
 *  - T(Parent, String)              => constructor for internal use (directory)
 *  - T(Parent, ZipEntry, String)    => constructor for internal use (entry)
 *
 */
public class Zippedfile implements IFile
{

    /**
     * Null on the root and on directory nodes built from entry paths, which makes getInputStream
     * return null for them.
     */
    private final ZipEntry zipEntry;
    /**
     * Set only on the root; other nodes reach it through getRootFile.
     */
    private final IFile rootFile;
    private final Zippedfile parent;
    /**
     * Filled in insertion order while initialize walks the archive, and listFiles and findFile see
     * that order.
     */
    private final List<IFile> children;
    private final String name;
    private final boolean isDirectory;
    private final long length;
    private final long lastModified;

    public Zippedfile(Context context, IFile file) throws IOException, UnsupportedOperationException
    {
        rootFile = file;
        parent = null;
        zipEntry = null;
        children = new ArrayList<>(0);
        isDirectory = true;
        // Every ".zip" in the path is replaced, not only the suffix: "/a/book.zip" becomes
        // "/a/book_zip", and getPath of each descendant starts with this value.
        name = file.getPath().replace(".zip", "_zip");
        length  = 0;
        lastModified  = 0;

        // Tree building reads the fields set above, so it runs last; it throws
        // UnsupportedOperationException when the given file is not an IoFile.
        initialize(context);
    }

    private Zippedfile(final Zippedfile parent, String name)
    {
        rootFile = null;
        this.parent = parent;
        zipEntry = null;
        children = new ArrayList<>(0);
        this.name = name;
        isDirectory = true;
        length  = 0;
        lastModified  = 0;
    }

    private Zippedfile(final Zippedfile parent, final ZipEntry entry, String name)
    {
        rootFile = null;
        zipEntry = entry;
        this.parent = parent;
        children = new ArrayList<>(0);
        this.name = name;
        isDirectory = entry.isDirectory();
        // ZipEntry.getSize returns -1 when the archive does not record the size.
        length  = entry.getSize();
        // ZipEntry.getLastModifiedTime exists only from API 26, so older platforms report 0.
        lastModified = Build.VERSION.SDK_INT >= 26 ? entry.getLastModifiedTime().toMillis() : 0;
    }

    private void initialize(Context context) throws IOException, UnsupportedOperationException
    {
        final ZipFile zipFile = getZipFile(context, rootFile);
        try
        {

        final Map<String, Zippedfile> directories = new HashMap<>();
        final Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
        while (zipEntries.hasMoreElements())
        {
            final ZipEntry zipEntry = zipEntries.nextElement();

            // Directory entries are skipped, directories are built from the entry paths
            if (zipEntry.isDirectory()) { continue; }

            // For "a/b/c.mp3" the parts are ["a", "b", "c.mp3"]: the leaf is named "c.mp3", and
            // the loop below makes or reuses the keys "a/" and "a/b/".
            final String[] parts = zipEntry.getName().split("/");
            final String name = parts[parts.length - 1];

            // An entry with no slash is attached straight to the root.
            Zippedfile parentFile = this;
            if (parts.length > 1)
            {
                String path = "";
                for (int i = 0; i < parts.length - 1; i++)
                {
                    // The key holds the whole prefix with a trailing slash, so same-named folders
                    // under different parents, such as "a/x/" and "b/x/", stay separate nodes.
                    path += parts[i] + "/";
                    // Each directory is created once, on the first entry that passes through it,
                    // and attached to the node one level up.
                    if (!directories.containsKey(path))
                    {
                        final Zippedfile directory = new Zippedfile(parentFile, parts[i]);
                        directories.put(path, directory);
                        parentFile.addChild(directory);
                    }
                    // Descend one level, whether the directory was just created or already known.
                    parentFile = directories.get(path);
                }
            }
            parentFile.addChild(new Zippedfile(parentFile, zipEntry, name));
        }
        }
        finally
        {
            // The archive is closed even if walking fails; leaves keep only their ZipEntry, and
            // each read reopens the file.
            zipFile.close();
        }
    }

    private void addChild(IFile file)
    {
        children.add(file);
    }

    /**
     * Recurses through parent links to the root, the only node holding the archive file.
     */
    private IFile getRootFile() { return parent != null ? parent.getRootFile() : rootFile; }

    private ZipFile getZipFile(final Context context, final IFile file) throws IOException
    {
        // Any other IFile kind ends construction or reading with UnsupportedOperationException;
        // the context is not used.
        if (!(file instanceof IoFile)) { throw new UnsupportedOperationException(); }

        return new ZipFile(file.getPath());
    }

    @Override
    public boolean canRead() { return true; }

    @Override
    public boolean canWrite() { return false; }

    @Override
    public IFile createDirectory(String name) { return null; }

    @Override
    public IFile createFile(String name, String type) { return null; }

    @Override
    public boolean delete() { return false; }

    @Override
    public boolean exists() { return true; }

    @Override
    public IFile findFile(String name)
    {
        // First checks direct children by case-insensitive name, then searches subdirectories
        // depth-first in insertion order and returns the first match, so a shallow match wins over
        // a deeper one.
        if (!isDirectory()) { return null; }

        for (final IFile file : children)
        {
            if (file.getName() != null && file.getName().equalsIgnoreCase(name))
            {
                return file;
            }
        }

        for (final IFile file : children)
        {
            if (file.isDirectory())
            {
                IFile sub = file.findFile(name);
                if (sub != null)
                {
                    return sub;
                }
            }
        }

        return null;
    }

    @Override
    public Uri getUri() { return Uri.EMPTY; }

    @Override
    public String getName() { return name; }

    @Override
    public String getExtension()
    {
        // "c.mp3" gives "mp3", "notes." gives an empty string, and a name with no dot gives null.
        return name.lastIndexOf(".") != -1 ? name.substring(name.lastIndexOf(".") + 1) : null;
    }

    @Override
    public IFile getParentFile() { return parent; }

    @Override
    public String getType() { return null; }

    @Override
    public boolean isDirectory() { return isDirectory; }

    @Override
    public boolean isFile() { return !isDirectory; }

    @Override
    public boolean isVirtual() { return false; }

    @Override
    public long lastModified() { return lastModified; }

    @Override
    public long length() { return length; }

    @Override
    public boolean mkdirs() { return false; }

    @Override
    public IFile[] listFiles()
    {
        return children.toArray(new IFile[0]);
    }

    @Override
    public InputStream getInputStream(Context context) throws IOException
    {
        if (isDirectory() || zipEntry == null) { return null; }

        // Each call opens its own ZipFile, so several entry streams can be open at once without
        // sharing state.
        final ZipFile zipFile = getZipFile(context, getRootFile());
        return new FilterInputStream(zipFile.getInputStream(zipEntry))
        {
            @Override
            public void close() throws IOException
            {
                // The archive is closed even when closing the entry stream throws, so callers must
                // close the returned stream to release it.
                try { super.close(); } finally { zipFile.close(); }
            }
        };
    }

    @Override
    public OutputStream getOutputStream(Context context) throws IOException
    {
        throw new FileNotFoundException("Output stream is not supported on a ZipFile");
    }

    @Override
    public String getPath()
    {
        // A leaf "c.mp3" in folder "b" under folder "a" of root "/x/book_zip" gives
        // "/x/book_zip/a/b/c.mp3".
        return (parent != null ? parent.getPath() + "/" : "") + name;
    }

    @Override
    public boolean renameTo(String name) { return false; }

    /**
     * Hash and equality both use getPath, so two nodes with the same path are equal even across
     * separately built trees.
     */
    @Override
    public int hashCode() { return getPath().hashCode(); }

    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof Zippedfile)
        {
            return ((Zippedfile) obj).getPath().equals(getPath());
        }

        return false;
    }
}
