/*
 * Checks opening the user manual from MainActivity's drawer: the bundled book is copied into the
 * storage manual directory, registered as content, cached as the readable and opened in
 * DaisyReaderActivity. setUp logs on and builds MainActivity with FIRST_RUN off. openManual
 * triggers the drawer item and waits for the reader intent. SystemSetting.MANUALVERSION decides
 * whether an existing copy on disk is replaced.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import static be.jalrato.daisyonlineandroid.app.ui.activity.DaisyBooks.clips;
import static be.jalrato.daisyonlineandroid.app.ui.activity.DaisyBooks.player;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.StandIns;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.misc.Storage;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.readable.DaisyReadable;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The user manual: MainController.openManual copies the bundled DAISY book from the assets and reads it. */
@RunWith(RobolectricTestRunner.class)
public class ManualJobsTest {
    /**
     * Built anew for each test in setUp, after the logon.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        StandIns.startFresh();
        StandIns.logIn();
        SystemSettings.set(SystemSetting.FIRST_RUN, false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        StandIns.stop();
    }

    @Test
    public void theManualFromTheDrawerOpensInTheDaisyReaderAndPlays() {
        Intent reader = openManual();
        DaisyReadable manual = Cache.get(Key.READABLE);
        // The cached readable must point at the storage manual directory, so the book is read from
        // the copy and not straight from the assets.
        assertEquals(Storage.getInstance().getManualDir().getPath(), manual.content.getDirectory().getPath());

        // The clip list is taken before the reader activity is built; idleUntil then waits for a
        // later clip to appear in it, and the first clip must be exactly manual.wav@0.
        List<String> clips = clips(player().get());
        Robolectric.buildActivity(DaisyReaderActivity.class, reader).setup();
        StandIns.idleUntil(() -> clips.contains("manual.wav@941"));
        assertEquals("manual.wav@0", clips.get(0));
    }

    @Test
    public void anOlderCopyIsReplacedOnceAndTheSameCopyIsOpenedAfterwards() throws Exception {
        File manualDir = Storage.getInstance().getManualDir();
        // mkdirs returns true only when it created the directory, so this also proves the manual
        // directory did not exist yet.
        assertTrue(manualDir.mkdirs());
        File older = new File(manualDir, "older.smil");
        assertTrue(older.createNewFile());

        // With a foreign file in the directory and no stored MANUALVERSION, opening must delete
        // the old contents, copy the bundled book so that ncc.html exists, and record version 1.
        openManual();
        assertFalse(older.exists());
        assertTrue(new File(manualDir, "ncc.html").exists());
        // Read with a default of 0, so an unset setting fails the check.
        assertEquals(1, (int) SystemSettings.get(SystemSetting.MANUALVERSION, Integer.class, 0));

        // the bundled version is the stored one now: the files on disk are opened as they are, and listed once
        File mark = new File(manualDir, "mark");
        assertTrue(mark.createNewFile());
        openManual();
        assertTrue(mark.exists());
        // Counts the Content rows whose id is the manual directory path; exactly one must exist
        // after two opens.
        assertEquals(1, DatabaseManager.getInstance().queryAll(Content.class).stream()
                .filter(content -> manualDir.getPath().equals(content.getId())).count());
    }

    /**
     * Selects the manual item, which must be visible in the drawer, waits until a started activity
     * is queued, and then takes it with getNextStartedActivity so a second call starts from an
     * empty queue.
     */
    private Intent openManual() {
        NavigationView drawer = main.findViewById(R.id.nav_view);
        assertTrue(drawer.getMenu().findItem(R.id.nav_item_manual).isVisible());
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_item_manual));
        // The intent is not queued right after the click, so the test idles; peek leaves it in
        // place for the take that follows.
        StandIns.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent reader = shadowOf(main).getNextStartedActivity();
        assertEquals(DaisyReaderActivity.class.getName(), reader.getComponent().getClassName());
        return reader;
    }
}
