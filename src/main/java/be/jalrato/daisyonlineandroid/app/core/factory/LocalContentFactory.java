package be.jalrato.daisyonlineandroid.app.core.factory;

import android.content.Context;

import be.jalrato.daisyonlineandroid.app.core.controller.LocalBookshelfController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.content.Zip;
import be.jalrato.daisyonlineandroid.framework.core.files.IFile;

/**
 * Recognises a book on local storage: a DAISY folder (with ncc.html, discinfo.html or an .ncx
 * file), an EPUB or PDF file, or a zip. Anything else gives null.
 */
public class LocalContentFactory {

    public static LocalBookshelfController.LocalContent create(Context context, IFile file) {
        if (file == null || !file.exists()) {
            return null;
        }

        if (file.isDirectory()) {
            IFile[] children = file.listFiles();
            if (children != null) {
                for (IFile child : children) {
                    if (isDaisyEntry(child)) {
                        return new Content(file, file.getUri(), file.getName());
                    }
                }
            }
            return null;
        }

        String extension = file.getExtension();
        if ("epub".equalsIgnoreCase(extension) || "pdf".equalsIgnoreCase(extension)) {
            return new Content(file, file.getUri(), file.getName());
        }
        if ("zip".equalsIgnoreCase(extension)) {
            return new Zip(file);
        }
        return null;
    }

    /**
     * The same names as Filter.DAISY, compared the same way.
     */
    private static boolean isDaisyEntry(IFile file) {
        String name = file.getName();
        return file.isFile() && name != null
                && (name.equals("ncc.html") || name.equals("discinfo.html") || "ncx".equals(file.getExtension()));
    }
}
