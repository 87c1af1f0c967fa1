/*
 * Checks that an EPUB and a PDF reach EpubReaderActivity, both from the local bookshelf's import
 * folder and from a download on the online bookshelf. In each path a row click records the reader
 * Intent and caches the book under Key.READABLE. The test reads the cached book back to check its
 * type, title or first bytes. Building the reader from that Intent must then throw, with
 * ApiKeyNotSetException somewhere in its cause chain. zipEpub packs the quiet-fox folder into an
 * EPUB file, and itemTitled, findItem and causeOfType look up shown rows and exception causes.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.BuildConfig;
import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.StandIns;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.misc.Storage;
import be.jalrato.daisyonlineandroid.app.core.model.readable.EpubReadable;
import be.jalrato.daisyonlineandroid.app.core.model.readable.Readable;
import be.jalrato.daisyonlineandroid.framework.core.files.IFile;

import com.telnetro.readingsystem.exception.ApiKeyNotSetException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Opening an EPUB or a PDF, from the local bookshelf or from a download of the online bookshelf: the
 * bookshelf hands the book to the EPUB reader, whose reading system view refuses to start, since no
 * licence key is built in (the licence check stays in force).
 */
@RunWith(RobolectricTestRunner.class)
public class EpubOpenJobsTest {

    @Before
    public void setUp() {
        StandIns.startFresh();
        StandIns.logIn();
    }

    @After
    public void tearDown() {
        StandIns.stop();
    }

    @Test
    public void localEpubAndPdfOpenIntoTheReaderAndStopAtTheLicenceCheck() throws IOException {
        // The build's API key must be empty; otherwise the reader could start and the fail() calls
        // below would end the test.
        assertTrue(BuildConfig.TELNETRO_API_KEY.isEmpty());
        // mkdirs ensures the import folder exists before the two files are written into it.
        File imported = Storage.getInstance().getContentImportedDir();
        imported.mkdirs();
        // The EPUB is zipped from its folder here, while the PDF is copied as it is.
        zipEpub(Paths.get("stubs/books/quiet-fox"), new File(imported, "quiet-fox.epub"));
        Files.copy(Paths.get("stubs/books/bread-at-home/bread-at-home.pdf"), new File(imported, "bread-at-home.pdf").toPath());

        for (String book : new String[]{"quiet-fox.epub", "bread-at-home.pdf"}) {
            // A new bookshelf is built for each book; it lists both imported files, hence the wait
            // for a count of 2.
            LocalBookshelfActivity shelf = Robolectric.buildActivity(LocalBookshelfActivity.class).setup().get();
            RecyclerView list = shelf.findViewById(R.id.recyclerview_bookshelf);
            StandIns.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
            // A fixed 1000 by 2000 layout makes the list create its rows, which findItem scans.
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);

            // Rows are matched by file name, which is also the cached book's title, as the
            // assertion below checks.
            itemTitled(list, book).performClick();
            StandIns.idleUntil(() -> shadowOf(shelf).peekNextStartedActivity() != null);
            Intent next = shadowOf(shelf).getNextStartedActivity();
            assertEquals(EpubReaderActivity.class.getName(), next.getComponent().getClassName());
            Readable readable = Cache.get(Key.READABLE);
            assertTrue(readable instanceof EpubReadable);
            assertEquals(book, readable.content.getTitle());

            // setup() drives the reader's lifecycle; the refusal surfaces as a RuntimeException,
            // perhaps wrapping the cause deeper down, hence causeOfType.
            try {
                Robolectric.buildActivity(EpubReaderActivity.class, next).setup();
                fail(book + " opened past the licence check");
            } catch (RuntimeException e) {
                assertNotNull(book + ": " + e, causeOfType(e, ApiKeyNotSetException.class));
            }
        }
    }

    @Test
    public void pdfOnTheOnlineBookshelfIsDownloadedAndOpensFromItsZipIntoTheReader() throws IOException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recyclerview_bookshelf);
        // The online rows arrive later, so the wait is for the adapter and the PDF's title among
        // the shown rows.
        StandIns.idleUntil(() -> list.getAdapter() != null && ShownRows.texts(list, R.id.textview_title).contains("Bread at Home"));

        ShownRows.click(list, R.id.textview_title, "Bread at Home");
        StandIns.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(EpubReaderActivity.class.getName(), next.getComponent().getClassName());
        Readable readable = Cache.get(Key.READABLE);
        assertTrue(readable instanceof EpubReadable);
        // The cached source is an IFile; its first four bytes read as %PDF show that a PDF is what
        // opens, though it came out of the downloaded zip.
        try (InputStream copy = ((IFile) readable.source).getInputStream(main)) {
            assertEquals("%PDF", new String(copy.readNBytes(4), StandardCharsets.US_ASCII));
        }

        // As for the local books, building the reader must fail with ApiKeyNotSetException in the
        // cause chain.
        try {
            Robolectric.buildActivity(EpubReaderActivity.class, next).setup();
            fail("opened past the licence check");
        } catch (RuntimeException e) {
            assertNotNull(e.toString(), causeOfType(e, ApiKeyNotSetException.class));
        }
    }

    /**
     * Wraps findItem and fails with the missing title instead of returning null.
     */
    private static View itemTitled(RecyclerView list, String title) {
        View item = findItem(list, title);
        if (item == null) throw new AssertionError("no item " + title);
        return item;
    }

    /**
     * Scans only the rows the RecyclerView has created as children; a row not laid out gives null.
     */
    private static View findItem(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.textview_title);
            if (text != null && title.contentEquals(text.getText())) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Follows getCause from the exception itself downward and returns the first throwable of the
     * given type, or null when none matches.
     */
    private static Throwable causeOfType(Throwable e, Class<? extends Throwable> type) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (type.isInstance(t)) return t;
        }
        return null;
    }

    /** An EPUB container: mimetype first and stored, the rest deflated. */
    private static void zipEpub(Path dir, File epub) throws IOException {
        // All regular files under dir, sorted so the entry order is the same on each run.
        List<Path> files;
        try (Stream<Path> walk = Files.walk(dir)) {
            files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        try (OutputStream out = Files.newOutputStream(epub.toPath()); ZipOutputStream zip = new ZipOutputStream(out)) {
            // The mimetype file must exist in the folder; Files.readAllBytes throws if it does
            // not.
            byte[] mimetype = Files.readAllBytes(dir.resolve("mimetype"));
            ZipEntry first = new ZipEntry("mimetype");
            // A STORED entry must have its size and CRC-32 set before putNextEntry, or
            // ZipOutputStream throws a ZipException.
            first.setMethod(ZipEntry.STORED);
            first.setSize(mimetype.length);
            CRC32 crc = new CRC32();
            crc.update(mimetype);
            first.setCrc(crc.getValue());
            zip.putNextEntry(first);
            zip.write(mimetype);
            zip.closeEntry();
            // Every other file is added with the default method, deflated.
            for (Path file : files) {
                // Names are relative to dir and use '/' whatever the platform separator, as zip
                // entry names need.
                String name = dir.relativize(file).toString().replace(File.separatorChar, '/');
                // mimetype was written first already; adding it again would be a duplicate entry,
                // which ZipOutputStream rejects.
                if (name.equals("mimetype")) continue;
                zip.putNextEntry(new ZipEntry(name));
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
    }
}
