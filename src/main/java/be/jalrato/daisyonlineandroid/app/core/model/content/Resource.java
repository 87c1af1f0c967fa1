/*
 * Describes one content resource: its remote URL, MIME type, expected byte size and local file.
 * The online constructor resolves the local path under a parent folder and rejects paths that
 * leave it. The offline constructor copies another Resource and uses the matching zip entry when
 * one exists. isAvailableOffline checks that the local file exists and has the declared size.
 */
package be.jalrato.daisyonlineandroid.app.core.model.content;

import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.ContentResourcesResponse;
import be.jalrato.daisyonlineandroid.framework.core.files.IFile;
import be.jalrato.daisyonlineandroid.framework.core.files.IoFile;
import be.jalrato.daisyonlineandroid.framework.core.files.ZippedFile2;

import java.io.File;
import java.io.IOException;

public class Resource {

    private final String url;
    private final String mimeType;
    private final long size;
    private final IFile file;

    /**
     * Online constructor
     */
    public Resource(ContentResourcesResponse.Resource res, File parent) {
        url = res.uri;
        mimeType = res.mimeType;
        size = res.size;
        file = new IoFile(resolveInside(parent, res.localUri));
    }

    /**
     * Canonical paths resolve '..' segments and symlinks, so a localUri of ../x under /data/book
     * becomes /data/x, fails the prefix test and throws IllegalArgumentException.
     */
    private static File resolveInside(File parent, String localUri) {
        File target = new File(parent, localUri);
        try {
            String base = (parent != null ? parent : new File("")).getCanonicalPath();
            // The trailing separator stops a sibling such as /data/book2 from passing as inside
            // /data/book.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            String path = target.getCanonicalPath();
            if (!path.equals(base) && !path.startsWith(prefix)) {
                throw new IllegalArgumentException("Resource path outside of content folder: " + localUri);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot resolve resource path: " + localUri, e);
        }
        return target;
    }

    /**
     * Offline constructor
     */
    public Resource(Resource res, ZippedFile2 zip) {
        this.url = res.getUrl();
        this.mimeType = res.getMimeType();
        this.size = res.getSize();

        IFile file = null;
        if (res.getFile().getName() != null) {
            file = zip.findFile(res.getFile().getName());
        }

        // Falls back to the source file when its name is null, the zip has no such entry, or the
        // entry does not exist.
        this.file = (file == null || !file.exists())
                ? res.getFile()
                : file;
    }

    public String getUrl() {
        return url;
    }

    public IFile getFile() {
        return file;
    }

    public boolean isAudio() {
        return mimeType.contains("audio");
    }

    public boolean isSmil() {
        String path = file.getPath();
        return path.endsWith(".smil");
    }

    public boolean isAvailableOffline() {
        return file.exists() && (file.length() == size);
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getSize() {
        return size;
    }
}
