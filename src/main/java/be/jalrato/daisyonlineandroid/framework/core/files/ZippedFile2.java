package be.jalrato.daisyonlineandroid.framework.core.files;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;

import be.jalrato.daisyonlineandroid.app.core.misc.Files;
import be.jalrato.daisyonlineandroid.app.core.misc.Storage;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;

/**
 * Implementation of {@link IFile} for files inside a ZipFile in Android.
 */
public class ZippedFile2 implements IFile
{
    /**
     * Shared by every add in this class. Entries are stored uncompressed and encrypted with
     * AES-128.
     */
    private static final ZipParameters ZIP_PARAMETERS = getZipParameters();
    /**
     * A single thread, so addFile calls from all instances run one at a time.
     */
    private static final Scheduler SCHEDULER = Schedulers.single();

    /**
     * Root of the zip file.
     */
    private final IFile rootFile;
    /**
     * File within the zip file.
     */
    private final FileHeader fileHeader;
    /**
     * Parent of the current object.
     */
    private final ZippedFile2 parent;
    /**
     * Zip file.
     */
    private final ZipFile zipFile;
    /**
     * Children of the current object.
     */
    private final List<IFile> children;
    /**
     * Name of the file.
     */
    private final String name;
    /**
     * Length of the file.
     */
    private final long length;
    /**
     * Date last modified of the file.
     */
    private final long lastModified;
    /**
     * Password used to open the zip file.
     */
    private final String password;
    /**
     * Indicator if the file is a directory.
     */
    private final boolean isDirectory;

    /**
     * Constructor.
     *
     * @param zipfile the zip file.
     * @param password the password of the zip file.
     */
    public ZippedFile2(@NonNull IFile zipfile, String password) throws IOException, UnsupportedOperationException {
        this.rootFile = zipfile;
        this.parent = null;
        this.fileHeader = null;
        this.children = new ArrayList<>(0);
        this.isDirectory = true;
        this.password = password;
        // The root name is the archive path. Every child path starts with it, e.g.
        // "/x/book.zip/text/ch1.html".
        this.name = zipfile.getPath();
        this.length = 0L;
        this.lastModified = 0L;

        // ZipFile opens by filesystem path. Only IoFile supplies one, because DocumentFile.getPath
        // returns a URI string.
        if (!(zipfile instanceof IoFile)) {
            throw new UnsupportedOperationException();
        }

        this.zipFile = new ZipFile(zipfile.getPath());

        initialize();
    }

    /**
     * Builds a directory node inferred from entry paths. It has no header and no zip handle, so it
     * has no stream, and the archive is reached through the root.
     */
    public ZippedFile2(@NonNull ZippedFile2 parent, @NonNull String name) {
        this.rootFile = null;
        this.parent = parent;
        this.password = parent.getPassword();
        this.fileHeader = null;
        this.children = new ArrayList<>(0);
        this.name = name;
        this.isDirectory = true;
        this.length = 0L;
        this.lastModified = 0L;
        this.zipFile = null;
    }

    /**
     * Constructor.
     *
     * @param parent the parent of the current object.
     * @param header the file header from the zip file.
     * @param name the name of the current object.
     */
    private ZippedFile2(@NonNull ZippedFile2 parent, @NonNull FileHeader header, @NonNull String name) {
        this.rootFile = null;
        this.fileHeader = header;
        this.parent = parent;
        this.password = parent.getPassword();
        this.children = new ArrayList<>(0);
        this.name = name;
        this.isDirectory = header.isDirectory();
        this.length = header.getUncompressedSize();

        // Before Android O, lastModified stays 0 for every entry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.lastModified = dosToEpochMillis(header.getLastModifiedTime());
        }
        else {
            this.lastModified = 0L;
        }

        this.zipFile = null;
    }

    /**
     * Builds the in-memory tree once when the archive is opened. Later changes to the archive,
     * including addFile, are not reflected in it.
     */
    private void initialize() throws IOException, UnsupportedOperationException {
        if (zipFile == null) {
            throw new UnsupportedOperationException("zipfile was null");
        }

        if (zipFile.isEncrypted()) {
            // The password must be non-null when the archive is encrypted.
            zipFile.setPassword(password.toCharArray());
        }

        Map<String, ZippedFile2> directories = new HashMap<>();

        for (FileHeader header : zipFile.getFileHeaders()) {
            // Directory entries are skipped. Directories are rebuilt from file paths instead, so a
            // directory entry with no files beneath it does not appear in the tree.
            if (!header.isDirectory()) {

                // "text/img/a.png" splits into ["text", "img", "a.png"]. The last part is the file
                // name and the rest are directories.
                String[] parts = header.getFileName().split("/");
                String fileName = parts[parts.length - 1];
                ZippedFile2 parent = this;

                if (parts.length > 1) {
                    String currentParent = "";
                    for (int i = 0; i < parts.length - 1; i++) {
                        // Keys are cumulative prefixes with a trailing slash, e.g. "text/" and
                        // "text/img/". Folders with the same name under different parents
                        // therefore stay distinct.
                        currentParent += parts[i] + "/";
                        if (!directories.containsKey(currentParent)) {
                            ZippedFile2 dir = new ZippedFile2(parent, parts[i]);
                            directories.put(currentParent, dir);
                            parent.addChild(dir);
                        }

                        // Descends one level so that the next directory, or the file, is attached
                        // under the current one.
                        parent = directories.get(currentParent);
                    }
                }

                parent.addChild(new ZippedFile2(parent, header, fileName));
            }
        }
    }

    /**
     * Add a child to the children list.
     *
     * @param file the new file.
     */
    private void addChild(IFile file) {
        children.add(file);
    }

    /**
     * Only the root holds the archive handle and file. Every other node walks up the parent chain
     * to reach them.
     */
    private IFile getRootFile() {
        if (parent != null) {
            return parent.getRootFile();
        }

        return rootFile;
    }

    private ZipFile getZipFile() {
        if (parent != null) {
            return parent.getZipFile();
        }

        return zipFile;
    }

    /**
     * Only the root has a zip handle, so on any other node this returns false. A ZipException also
     * gives false. The caller blocks until the add finishes.
     */
    public boolean addFile(String file) {
        return Single.just(file).map(fileToAdd -> {

            try {
                if (zipFile != null) {
                    zipFile.addFile(new File(fileToAdd), ZIP_PARAMETERS);
                    return true;
                }
            }
            catch (ZipException e) {
                // No action needed
            }

            return false;

        }).subscribeOn(SCHEDULER).observeOn(SCHEDULER).blockingGet();
    }

    /**
     * Find a specific file in the zipfile.
     *
     * @param name the name of the file to get.
     * @return the file with the name.
     */
    @Override
    public IFile findFile(@NonNull String name) {
        // Matches on a single name segment, ignoring case, so a name containing "/" never matches.
        // Direct children are checked first, then subdirectories depth-first, and the first hit
        // wins.
        if (isDirectory()) {
            for (IFile child : children) {
                // Equals might give a crash -> check with null
                if (child.getName() != null && child.getName().equalsIgnoreCase(name)) {
                    return child;
                }
            }

            for (IFile child : children) {
                if (child.isDirectory()) {
                    IFile file = child.findFile(name);
                    if (file != null) {
                        return file;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Get the Uri of the current object.
     *
     * @return the uri of the current object.
     */
    @Override
    public Uri getUri() {
        // Entries have no URI. Content is only available through getInputStream.
        return Uri.EMPTY;
    }

    /**
     * Get the name of the current object.
     *
     * @return the name of the current object.
     */
    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getExtension() {
        // Unlike the other implementations, a name without a dot gives null here.
        if (name.lastIndexOf(".") != -1) {
            int extensionStart = name.lastIndexOf(".");
            return name.substring(extensionStart + 1);
        }

        return null;
    }

    @Override
    public String getType() {
        // No implementation
        return null;
    }

    /**
     * Get the parent file of the current object.
     *
     * @return the parent file of the current object.
     */
    @Override
    public IFile getParentFile() {
        return parent;
    }

    /**
     * Check if the current object is a directory.
     *
     * @return true if the  current object is a directory. false = else.
     */
    @Override
    public boolean isDirectory() {
        return isDirectory;
    }

    /**
     * Check if the current object is a file.
     *
     * @return true if the  current object is a file. false = else.
     */
    @Override
    public boolean isFile() {
        return !isDirectory;
    }

    @Override
    public boolean isVirtual() {
        // No implementation
        return false;
    }

    /**
     * Get the last modified date of the current object.
     *
     * @return the last modified date of the current object.
     */
    @Override
    public long lastModified() {
        return lastModified;
    }

    /**
     * Get the length of the current object.
     *
     * @return the length of the current object.
     */
    @Override
    public long length() {
        return length;
    }

    /**
     * Check if the current object can be read.
     *
     * @return true if the current object can be read. false = else.
     */
    @Override
    public boolean canRead() {
        // The content can be obtained, so it should always be possible to read
        return true;
    }

    /**
     * Check if the current object can be written to.
     *
     * @return true if the current object can be written to. false = else.
     */
    @Override
    public boolean canWrite() {
        // No writeable file system
        return false;
    }

    /**
     * Delete the current object.
     *
     * @return true if the current object was successfully deleted. false = else.
     */
    @Override
    public boolean delete() {
        // No write possible
        return false;
    }

    /**
     * Check if the current object exist.
     *
     * @return true if the current object exist. false = else.
     */
    @Override
    public boolean exists() {
        // It is coming from a zip file, so it always exists
        return true;
    }

    @Override
    public boolean renameTo(String newPath) {
        // No write possible
        return false;
    }

    @Override
    public boolean mkdirs() {
        // No write possible
        return false;
    }

    @Override
    public IFile createDirectory(String displayName) {
        // No write access possible
        return null;
    }

    @Override
    public IFile createFile(String mimeType, String displayName) {
        // No write access possible
        return null;
    }

    /**
     * Get all children files of the current object.
     *
     * @return all children files of the current object.
     */
    @Override
    public IFile[] listFiles() {
        // Returns a new array, so callers cannot change the tree through it.
        return children.toArray(new IFile[0]);
    }

    /**
     * Get the inputstream of the current object.
     *
     * @param context the context of the application.
     * @return the inputstream of the current object.
     */
    @Override
    public InputStream getInputStream(@NonNull Context context) throws IOException {
        // Directories and inferred directory nodes have no header and return null.
        if (!isDirectory()) {
            if (fileHeader != null) {
                ZipFile file = getZipFile();

                if (file != null) {
                    if (file.isEncrypted()) {
                        // The password is set on the shared handle before each read. Children
                        // inherit the root password, so it is the same one.
                        file.setPassword(password.toCharArray());
                    }

                    return file.getInputStream(fileHeader);
                }
            }
        }

        return null;
    }

    @Override
    public OutputStream getOutputStream(@NonNull Context context) throws IOException {
        // No write possible, so throw exception
        throw new FileNotFoundException("Output stream is not supported on a ZipFile");
    }

    @Override
    public String getPath() {
        // Joins names up to the root, whose name is the archive path.
        return (parent != null ? parent.getPath() + "/" : "") + name;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public int hashCode() {
        // Equality and hash are both based on the full path, so nodes from two separate opens of
        // the same archive are equal.
        return getPath().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ZippedFile2) {
            ZippedFile2 otherFile = (ZippedFile2) obj;
            return otherFile.getPath().equals(getPath());
        }

        return false;
    }

    public static ZippedFile2 createNewZipFile(@NonNull String path, @NonNull String password) throws IOException {
        ZipFile zipFile = new ZipFile(path, password.toCharArray());

        // A placeholder gives the new archive one entry so that it is written to disk. The cache
        // copy is deleted afterwards, but the ".empty" entry stays as a child of the root.
        File file = new File(Storage.getInstance().getContentCacheDir(), ".empty");

        file.createNewFile();
        zipFile.addFile(file, ZIP_PARAMETERS);

        file.delete();

        return new ZippedFile2(new IoFile(path), password);
    }

    public static ZippedFile2 createNewZipFile(@NonNull String path, @NonNull String password, @NonNull List<File> files) throws IOException {
        // An empty list falls back to the placeholder archive.
        if (files.isEmpty()) {
            return createNewZipFile(path, password);
        }

        ZipFile zipFile = new ZipFile(path, password.toCharArray());

        for (File file : files) {
            // Each source is deleted right after it is added, so this moves the files into the
            // archive. If an add throws, the remaining sources are left in place.
            if (file.isDirectory()) {
                zipFile.addFolder(file, ZIP_PARAMETERS);
                Files.deleteRecursive(file, true);
            }
            else {
                zipFile.addFile(file, ZIP_PARAMETERS);
                file.delete();
            }
        }

        return new ZippedFile2(new IoFile(path), password);
    }

    /**
     * Converts a packed zip date/time value to epoch milliseconds in local time.
     */
    private static long dosToEpochMillis(long dosTime) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set((int) ((dosTime >> 25) & 0x7f) + 1980, (int) ((dosTime >> 21) & 0x0f) - 1,
                (int) ((dosTime >> 16) & 0x1f), (int) ((dosTime >> 11) & 0x1f),
                (int) ((dosTime >> 5) & 0x3f), (int) (dosTime & 0x1f) * 2);
        return cal.getTimeInMillis();
    }

    private static ZipParameters getZipParameters() {
        ZipParameters zipParameters = new ZipParameters();

        // With STORE, entries are kept uncompressed.
        zipParameters.setCompressionMethod(CompressionMethod.STORE);
        zipParameters.setCompressionLevel(CompressionLevel.FASTEST);
        zipParameters.setEncryptFiles(true);
        zipParameters.setEncryptionMethod(EncryptionMethod.AES);
        zipParameters.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_128);

        return zipParameters;
    }
}
