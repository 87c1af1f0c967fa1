/*
 * Static file filters that pick book files by path. EPUB, XML and HTML match a path suffix without
 * regard to case, while DAISY matches navigation files by extension or by exact file name.
 */
package be.jalrato.daisyonlineandroid.app.core.misc;

import java.io.File;
import java.io.FileFilter;

public class Filter {

    public static final FileFilter EPUB = pathname -> {
        String path = pathname.getPath().toLowerCase();
        return path.endsWith(".epub");
    };

    public static final FileFilter DAISY = pathname -> {
        String fullPath = pathname.getPath();
        // The extension keeps the path's original case, so "book.ncx" matches but "BOOK.NCX" does
        // not. A path with no dot yields the whole path as its extension. File names are compared
        // case-sensitively too.
        String extension = fullPath.substring(fullPath.toLowerCase().lastIndexOf(".")+1);
        String fileName = fullPath.substring(fullPath.lastIndexOf("/") + 1);
        return extension.equals("ncx") || fileName.equals("ncc.html") || fileName.equals("discinfo.html");
    };

    public static final FileFilter XML = pathname -> {
        String path = pathname.getPath().toLowerCase();
        return path.endsWith(".xml");
    };

    public static final FileFilter HTML = pathname -> {
        String path = pathname.getPath().toLowerCase();
        return path.endsWith(".html");
    };
}
