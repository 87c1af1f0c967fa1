/*
 * Exercises the local bookshelf end to end. Each test starts from a fresh, logged-in StandIns
 * state, builds LocalBookshelfActivity and reads its RecyclerView. zip packs a book folder from
 * stubs/books into a zip or EPUB file. pick hands such a file to the activity through
 * PickedDocuments, as the document picker would return it. shown reads the titles the shelf
 * displays. The test imports three books one after another, sorts them by title in the sort
 * dialog, then removes one through the selection menu; tearDown calls StandIns.stop to end what
 * setUp started.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.StandIns;
import be.jalrato.daisyonlineandroid.app.ui.activity.LocalBookshelfActivity;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The local bookshelf: books the user adds with the document picker, listed, sorted and removed. */
@RunWith(RobolectricTestRunner.class)
public class LocalBookshelfJobsTest {

    /**
     * Each test gets its own folder for the files it picks, and JUnit deletes it after the test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private LocalBookshelfActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        StandIns.startFresh();
        StandIns.logIn();
        // setup() runs the activity through create, start and resume, so its views exist before
        // the list is read.
        activity = Robolectric.buildActivity(LocalBookshelfActivity.class).setup().get();
        list = activity.findViewById(R.id.recyclerview_bookshelf);
    }

    @After
    public void tearDown() {
        StandIns.stop();
    }

    /** Zips a folder of stubs/books; EPUB's mimetype goes first and stored. */
    static File zip(String book, File zip) throws IOException {
        // A relative path, so the tests must run with the project folder as their working
        // directory.
        Path dir = Paths.get("stubs/books", book);
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip.toPath()));
             Stream<Path> walk = Files.walk(dir)) {
            // Only regular files are kept, and they are sorted so the entry order is the same on
            // every run.
            List<Path> paths = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
            Path mimetype = dir.resolve("mimetype");
            // remove returns false when the folder has no mimetype file, as with a DAISY book;
            // every file is then written by the loop below.
            if (paths.remove(mimetype)) {
                byte[] bytes = Files.readAllBytes(mimetype);
                ZipEntry entry = new ZipEntry("mimetype");
                // A STORED entry must have its size and CRC set before putNextEntry, because
                // ZipOutputStream writes them in the entry's local header; without them it throws
                // a ZipException.
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(bytes.length);
                CRC32 crc = new CRC32();
                crc.update(bytes);
                entry.setCrc(crc.getValue());
                out.putNextEntry(entry);
                out.write(bytes);
                out.closeEntry();
            }
            for (Path path : paths) {
                // Entry names use forward slashes even where the path separator is a backslash, so
                // a nested file becomes a name such as a folder, a slash and the file name on any
                // platform.
                out.putNextEntry(new ZipEntry(dir.relativize(path).toString().replace('\\', '/')));
                out.write(Files.readAllBytes(path));
                out.closeEntry();
            }
        }
        return zip;
    }

    /** Taps "add files" and hands the picked document back as the picker does. */
    private void pick(File file) throws InterruptedException {
        Thread.sleep(300); // the button takes one tap per 250 ms
        activity.findViewById(R.id.button_add_files).performClick();
        StandIns.idleUntil(() -> true);
        // The tap starts the picker for a result; the shadow only records that start, and the test
        // answers it itself.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // Registers the file with PickedDocuments and gets back the content Uri the picker would
        // return.
        Uri uri = PickedDocuments.offer(file);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        // The import counts as finished once the swipe container stops refreshing, so the next
        // pick starts on a settled shelf.
        StandIns.idleUntil(() -> !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) activity.findViewById(R.id.swipe_container)).isRefreshing());
    }

    private List<String> shown() {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        List<String> titles = new ArrayList<>();
        // A hidden list reads as no titles, so leftover children of an emptied shelf are not
        // counted.
        if (list.getVisibility() != View.VISIBLE) return titles;
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.textview_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void importsDaisyZipEpubAndPdfThenSortsAndRemovesThem() throws IOException, InterruptedException {
        pick(zip("small-garden", temp.newFile("small-garden.zip")));
        pick(zip("quiet-fox", temp.newFile("quiet-fox.epub")));
        File pdf = temp.newFile("bread-at-home.pdf");
        Files.copy(Paths.get("stubs/books/bread-at-home/bread-at-home.pdf"), pdf.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        pick(pdf);

        List<String> titles = shown();
        assertEquals(3, titles.size());
        // The order before sorting is not fixed, so only membership is checked; the titles are the
        // picked files' names.
        assertTrue(titles.containsAll(Arrays.asList("small-garden.zip", "quiet-fox.epub", "bread-at-home.pdf")));

        // sort by title in the sort dialog
        shadowOf(activity).clickMenuItem(R.id.sort_options);
        AlertDialog sort = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checks the second entry of the sort dialog's list, which this test takes to be the title
        // order.
        sort.getListView().setItemChecked(1, true);
        sort.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIns.idleUntil(() -> true);
        // By title: "bread-at-home.pdf", then "quiet-fox.epub", then "small-garden.zip".
        assertEquals(Arrays.asList("bread-at-home.pdf", "quiet-fox.epub", "small-garden.zip"), shown());

        // select the zip with a long press and remove it
        list.getChildAt(2).performLongClick();
        shadowOf(activity).clickMenuItem(R.id.removeDownload);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Polls until the removal has reached the list, then checks the two books that remain,
        // still in title order.
        StandIns.idleUntil(() -> shown().size() == 2);
        assertEquals(Arrays.asList("bread-at-home.pdf", "quiet-fox.epub"), shown());
    }
}
