/*
 * Checks which files and folders LocalContentFactory.create turns into something the local
 * bookshelf lists. The create helper wraps a java.io.File in IoFile and passes the application
 * context. The single test builds a folder with ncc.html, one with book.ncx, one with only a text
 * file, and empty epub, pdf and zip files, then checks that the two book folders, the epub and the
 * pdf give Content, the zip gives Zip, and the plain folder, its text file and a missing path give
 * null.
 */
package be.jalrato.daisyonlineandroid.app.core.factory;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.content.Zip;
import be.jalrato.daisyonlineandroid.framework.core.files.IoFile;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the local bookshelf's scan recognises as a book. */
@RunWith(RobolectricTestRunner.class)
public class LocalContentFactoryTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Object create(File file) {
        Context context = RuntimeEnvironment.getApplication();
        return LocalContentFactory.create(context, new IoFile(file));
    }

    @Test
    public void recognisesDaisyFoldersEpubPdfAndZipAndNothingElse() throws IOException {
        // All files stay empty, so what is recognised here rests on names and on whether the path
        // is a folder.
        File daisy202 = temp.newFolder("daisy202");
        new File(daisy202, "ncc.html").createNewFile();
        File daisy3 = temp.newFolder("daisy3");
        new File(daisy3, "book.ncx").createNewFile();
        File other = temp.newFolder("other");
        new File(other, "notes.txt").createNewFile();

        assertTrue(create(daisy202) instanceof Content);
        assertTrue(create(daisy3) instanceof Content);
        // An upper-case "EPUB" suffix is still recognised.
        assertTrue(create(temp.newFile("book.EPUB")) instanceof Content);
        assertTrue(create(temp.newFile("book.pdf")) instanceof Content);
        assertTrue(create(temp.newFile("book.zip")) instanceof Zip);
        assertNull(create(other));
        assertNull(create(new File(other, "notes.txt")));
        // A book suffix alone is not enough: the file must exist.
        assertNull(create(new File(temp.getRoot(), "missing.epub")));
    }
}
