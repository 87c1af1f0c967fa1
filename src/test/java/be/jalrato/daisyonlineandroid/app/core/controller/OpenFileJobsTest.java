/*
 * Checks that a book another app hands to SplashActivity in a VIEW intent ends up imported and
 * open in the right reader. open builds each activity in the chain from the intent the one before
 * it started: the splash, then MainActivity, then LocalBookshelfActivity. It asserts the class at
 * each step and returns the intent for the reader. nextStarted polls each activity's shadow
 * through StandIns.idleUntil, since a start can come only after background work. One test sends a
 * file Uri to a DAISY zip and the other a content Uri that PickedDocuments serves for an EPUB;
 * both then check the readable left in Cache and the copy in the imported-content folder.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import be.jalrato.daisyonlineandroid.StandIns;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.misc.Storage;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.readable.DaisyReadable;
import be.jalrato.daisyonlineandroid.app.core.model.readable.EpubReadable;
import be.jalrato.daisyonlineandroid.app.ui.activity.DaisyReaderActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.EpubReaderActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.LocalBookshelfActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.MainActivity;
import be.jalrato.daisyonlineandroid.app.ui.activity.SplashActivity;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A book another app hands to SplashActivity (VIEW with its Uri): it is imported and opened from the local bookshelf. */
@RunWith(RobolectricTestRunner.class)
public class OpenFileJobsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() {
        StandIns.startFresh();
        StandIns.logIn();
    }

    @After
    public void tearDown() {
        StandIns.stop();
    }

    /** Follows the screens from the splash on and returns the activity the local bookshelf starts. */
    private Intent open(Uri uri) {
        // The Uri travels as the VIEW intent's data, as another app would send it.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        Intent next = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The intent the previous activity started is passed on, so its data and extras reach the
        // next activity.
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        next = nextStarted(main);
        assertEquals(LocalBookshelfActivity.class.getName(), next.getComponent().getClassName());
        Activity local = Robolectric.buildActivity(LocalBookshelfActivity.class, next).setup().get();
        return nextStarted(local);
    }

    private static Intent nextStarted(Activity activity) {
        AtomicReference<Intent> next = new AtomicReference<>();
        StandIns.idleUntil(() -> {
            // getNextStartedActivity takes the intent off the shadow's list, so the value is kept
            // in the AtomicReference; the lambda can only write through such an effectively final
            // holder.
            next.set(shadowOf(activity).getNextStartedActivity());
            return next.get() != null;
        });
        return next.get();
    }

    @Test
    public void aDaisyZipFromAFileUriOpensInTheDaisyReader() throws IOException {
        // Builds the DAISY zip with the same helper the local bookshelf test uses.
        File zip = LocalBookshelfJobsTest.zip("small-garden", temp.newFile("small-garden.zip"));

        Intent reader = open(Uri.fromFile(zip));

        assertEquals(DaisyReaderActivity.class.getName(), reader.getComponent().getClassName());
        // The reader gets its book through Cache under Key.READABLE, so that is where the test
        // reads it.
        DaisyReadable readable = (DaisyReadable) Cache.get(Key.READABLE);
        assertEquals("small-garden.zip", readable.content.getTitle());
        // The copy keeps the file name of the handed-over Uri.
        File imported = new File(Storage.getInstance().getContentImportedDir(), "small-garden.zip");
        assertTrue(imported.exists());
        // the local bookshelf finds the opened book again, with its folder inside the zip
        Content stored = DatabaseManager.getInstance().queryById(Content.class, Uri.fromFile(imported).toString());
        // ncc.html is found in the directory the Content reports for the zip.
        assertTrue(stored.getDirectory().findFile("ncc.html") != null);
    }

    @Test
    public void anEpubFromAContentUriOpensInTheEpubReader() throws IOException {
        // A content Uri, so the app can reach the file only through the provider.
        Uri uri = PickedDocuments.offer(LocalBookshelfJobsTest.zip("quiet-fox", temp.newFile("quiet-fox.epub")));

        Intent reader = open(uri);

        assertEquals(EpubReaderActivity.class.getName(), reader.getComponent().getClassName());
        // Only the readable's type is checked for the EPUB.
        assertTrue(Cache.get(Key.READABLE) instanceof EpubReadable);
        assertTrue(new File(Storage.getInstance().getContentImportedDir(), "quiet-fox.epub").exists());
    }
}
