/*
 * Taps book tiles on MainActivity's bookshelf and checks the screen that is started and what the
 * Cache holds under Key.READABLE. For a DAISY book it builds DaisyReaderActivity and waits until
 * the player has queued the expected clips and the play/pause control reads Play. For an EPUB it
 * reads a byte range of the container through EpubStreamableRandomAccessDataSource and expects the
 * reader's setup to fail with ApiKeyNotSetException somewhere in the cause chain. setUp logs in
 * through StandIns before MainActivity is built, and open waits for the list to fill before it
 * clicks.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import static be.jalrato.daisyonlineandroid.app.ui.activity.DaisyBooks.clips;
import static be.jalrato.daisyonlineandroid.app.ui.activity.DaisyBooks.exo;
import static be.jalrato.daisyonlineandroid.app.ui.activity.DaisyBooks.playPause;
import static be.jalrato.daisyonlineandroid.app.ui.activity.DaisyBooks.player;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.StandIns;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.misc.EpubStreamableRandomAccessDataSource;
import be.jalrato.daisyonlineandroid.app.core.model.readable.EpubStreamReadable;
import be.jalrato.daisyonlineandroid.app.core.model.readable.Readable;
import be.jalrato.daisyonlineandroid.app.core.player.DaisyPlayer;

import com.telnetro.readingsystem.exception.ApiKeyNotSetException;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Books opened from the online bookshelf without a download: their audio or EPUB streamed from the server. */
@RunWith(RobolectricTestRunner.class)
public class StreamingJobsTest {
    private MainActivity main;
    private RecyclerView list;

    @Before
    public void setUp() {
        StandIns.startFresh();
        StandIns.logIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = main.findViewById(R.id.recyclerview_bookshelf);
    }

    @After
    public void tearDown() {
        StandIns.stop();
    }

    /** Opens the book's tile as a tap does, and returns the screen the bookshelf starts. */
    private Intent open(String title) {
        // ShownRows sees only laid-out rows, so the wanted title must be among the rows that fit.
        StandIns.idleUntil(() -> list.getAdapter() != null && ShownRows.texts(list, R.id.textview_title).contains(title));
        ShownRows.click(list, R.id.textview_title, title);
        // peek leaves the Intent queued, so the next line can take it with getNextStartedActivity.
        StandIns.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void aDaisyBookIsReadWhileItsAudioIsStreamedWithTheSessionCookie() {
        Intent next = open("A Small Garden");
        assertEquals(DaisyReaderActivity.class.getName(), next.getComponent().getClassName());
        Readable readable = Cache.get(Key.READABLE);
        assertTrue(readable.content.is("PARTIALLY_AVAILABLE"));

        // The player and its clips list are taken before the reader is built, and the list is then
        // polled, so it has to keep filling as the player loads clips.
        DaisyPlayer player = player().get();
        List<String> clips = clips(player);
        DaisyReaderActivity reader = Robolectric.buildActivity(DaisyReaderActivity.class, next).setup().get();
        StandIns.idleUntil(() -> clips.contains("bk0002.wav@535") && "Play".contentEquals(playPause(reader)));
        assertEquals(List.of("bk0001.wav@0", "bk0002.wav@0", "bk0002.wav@535"), clips);
        // The current media item points at the server's file URL, which shows the audio is played
        // from the network.
        assertEquals("http://localhost:8765/daisy/files/small-garden/bk0002.wav", exo(player).getCurrentMediaItem().localConfiguration.uri.toString());
        assertNull(exo(player).getPlayerError());
    }

    @Test
    public void anEpubIsStreamedInRangesIntoTheReaderWhichStopsAtTheLicenceCheck() {
        Intent next = open("The Quiet Fox");
        assertEquals(EpubReaderActivity.class.getName(), next.getComponent().getClassName());
        EpubStreamReadable readable = Cache.get(Key.READABLE);
        assertTrue(readable.source.url, readable.source.url.startsWith("http://localhost:8765/"));
        // the reading system reads the container in ranges, with the session cookie: here the first entry's name
        byte[] name = new EpubStreamableRandomAccessDataSource(readable.source.url, readable.source.size).fetchChunk(30, 38);
        assertEquals("mimetype", new String(name, StandardCharsets.US_ASCII));

        try {
            Robolectric.buildActivity(EpubReaderActivity.class, next).setup();
            fail("opened past the licence check");
        } catch (RuntimeException e) {
            // The cause chain is walked because the expected exception may reach the test wrapped
            // in other RuntimeExceptions.
            Throwable cause = e;
            while (cause != null && !(cause instanceof ApiKeyNotSetException)) cause = cause.getCause();
            assertNotNull(e.toString(), cause);
        }
    }
}
