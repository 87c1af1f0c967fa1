/*
 * Runs PreparationActivity against expansion files written into the Storage obb directory, with
 * external storage reported as mounted. The stored OBBVERSION decides the case. A newer file than
 * the recorded version is unpacked into the TTS directory, older files are removed, the version is
 * recorded and the start goes on to onboarding. A file equal to the recorded version leaves the
 * TTS directory untouched, and the start goes to server selection, where FIRST_RUN has been turned
 * off.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import static be.jalrato.daisyonlineandroid.app.ui.activity.StartJobsTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.misc.Storage;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The CereProc voice preparation that SplashActivity opens before the session when config.json's
 * ttsEngine is CEREPROC: the voices of the newest expansion (OBB) file are unpacked, then the start goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class PreparationJobsTest {

    private Context context;
    private Storage storage;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        storage = Storage.getInstance();
        // Marks external storage as mounted for the code under test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void newerExpansionFileIsUnpackedThenOnToOnboarding() throws IOException {
        File old = obb(2, "nl/tts.voice");
        // Version 2 has one entry and version 3 has two, so a tts.lic on disk shows that version 3
        // was unpacked. With OBBVERSION at 2, version 3 counts as newer.
        File newest = obb(3, "nl/tts.voice", "nl/tts.lic");
        SystemSettings.set(SystemSetting.OBBVERSION, 2);

        PreparationActivity preparation = Robolectric.buildActivity(PreparationActivity.class).setup().get();

        assertEquals(OnBoardingActivity.class.getName(), nextStarted(preparation).getComponent().getClassName());
        assertTrue(new File(storage.getTtsDir(), "nl/tts.voice").isFile());
        assertTrue(new File(storage.getTtsDir(), "nl/tts.lic").isFile());
        assertEquals(3, (int) SystemSettings.get(SystemSetting.OBBVERSION, Integer.class, 0));
        // The older expansion file is deleted, and the one just unpacked is kept.
        assertFalse(old.exists());
        assertTrue(newest.exists());
    }

    @Test
    public void recordedVersionIsNotUnpackedAgainAndTheStartGoesOn() throws IOException {
        File recorded = obb(3, "nl/tts.voice");
        // The only file present must be the one getMostRecentObbFile picks, so the check below
        // concerns the recorded version and not file selection.
        assertEquals(recorded, storage.getMostRecentObbFile(context));
        SystemSettings.set(SystemSetting.OBBVERSION, 3);
        SystemSettings.set(SystemSetting.FIRST_RUN, false);

        PreparationActivity preparation = Robolectric.buildActivity(PreparationActivity.class).setup().get();

        assertEquals(ServerSelectActivity.class.getName(), nextStarted(preparation).getComponent().getClassName());
        // Nothing is unpacked when the newest version equals the recorded one.
        assertFalse(new File(storage.getTtsDir(), "nl/tts.voice").exists());
    }

    /**
     * Writes main.<version>.<package>.obb as a zip in which each named entry holds the same five
     * ASCII bytes. For example, obb(3, "nl/tts.voice") gives main.3.<package>.obb with one entry.
     * The mkdirs result is ignored because the directory may already exist.
     */
    private File obb(int version, String... entries) throws IOException {
        File file = new File(storage.getObbDir(), "main." + version + "." + context.getPackageName() + ".obb");
        file.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.write("voice".getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return file;
    }
}
