/*
 * Extracts a zip archive into a target directory, streaming each entry through a 1 KB buffer. An
 * entry whose resolved path leaves the target stops extraction with a SecurityException. Files
 * already present with the entry's size are skipped, so running it again over a partial extraction
 * only writes what is still missing.
 */
package be.jalrato.daisyonlineandroid.app.core.misc;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

    public static void unpackZip(String pathZip, File pathTarget) throws IOException {
        int size;
        byte[] buffer = new byte[1024];

        FileInputStream fileInputStream = new FileInputStream(new File(pathZip));


        ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(fileInputStream));
        ZipEntry zipEntry;
        try {
        while ((zipEntry = zipInputStream.getNextEntry()) != null) {

            //check if the Zipentry is a child of the target directory. Otherwise: Zip Path Traversal vulnerability
            File entryFile = new File(pathTarget, zipEntry.getName());
            // Canonical paths resolve ".." and symbolic links. Appending the separator stops a
            // sibling such as target2 from passing as inside target. For example, an entry "../x"
            // resolves outside and aborts the run, and files extracted before it stay in place.
            if(!entryFile.getCanonicalPath().startsWith(pathTarget.getCanonicalPath() + File.separator)){
                throw new SecurityException();
            }


            // getSize returns -1 when the size is not known ahead of reading, so such entries are
            // never skipped. A matching length is taken as a complete earlier extraction.
            if (entryFile.exists() && entryFile.length() == zipEntry.getSize()) {
                // already extracted, skip this entry
            } else if (zipEntry.isDirectory()) {
                entryFile.mkdirs();
            } else {
                if (!entryFile.getParentFile().exists()) {
                    entryFile.getParentFile().mkdirs();
                }

                FileOutputStream fileoutputstream = new FileOutputStream(entryFile);

                try {
                    while ((size = zipInputStream.read(buffer)) != -1) {
                        fileoutputstream.write(buffer, 0, size);
                    }
                } finally {
                    fileoutputstream.close();
                }
                // closeEntry is reached only for written files. For skipped entries, getNextEntry
                // moves past the unread data itself.
                zipInputStream.closeEntry();
            }

        }
        } finally {
            // Closing the zip stream also closes the buffered and file streams under it.
            zipInputStream.close();
        }
    }
}
