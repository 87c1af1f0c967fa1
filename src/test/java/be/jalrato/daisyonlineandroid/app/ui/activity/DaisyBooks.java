package be.jalrato.daisyonlineandroid.app.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.StandIns;
import be.jalrato.daisyonlineandroid.app.core.bookmark.BookmarkManager;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.content.Lastmark;
import be.jalrato.daisyonlineandroid.app.core.model.readable.DaisyReadable;
import be.jalrato.daisyonlineandroid.app.core.player.DaisyPlayer;
import be.jalrato.daisyonlineandroid.daisyparser.AsyncDaisyBook;
import be.jalrato.daisyonlineandroid.daisyparser.Navigation;
import be.jalrato.daisyonlineandroid.daisyparser.Node;
import be.jalrato.daisyonlineandroid.framework.core.files.IFile;
import be.jalrato.daisyonlineandroid.framework.core.files.IoFile;
import be.jalrato.daisyonlineandroid.framework.core.service.MediaService;

import com.google.android.exoplayer2.SimpleExoPlayer;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/** The books of stubs/books opened for reading, and what a reader test sees of the DaisyPlayer service. */
final class DaisyBooks {
    private DaisyBooks() {
    }

    /** A stand-in book imported locally, cached as LocalBookshelfController caches it before launching the reader. */
    static DaisyReadable local(TemporaryFolder folder, String name) throws Exception {
        Path to = folder.newFolder(name).toPath();
        try (Stream<Path> files = Files.list(Paths.get("stubs/books", name))) {
            for (Path f : (Iterable<Path>) files::iterator) Files.copy(f, to.resolve(f.getFileName()));
        }
        IoFile directory = new IoFile(to.toFile());
        Content content = new Content(directory, Uri.fromFile(to.toFile()), name);
        DaisyReadable readable = new DaisyReadable(content, new AsyncDaisyBook(RuntimeEnvironment.getApplication(), directory, false));
        Cache.put(Key.READABLE, readable);
        return readable;
    }

    /** The player service of the test; on a device there is one at a time, and none outlives the app. */
    private static ServiceController<DaisyPlayer> live;

    /** Lets bindService reach a real DaisyPlayer service, as the system would, in place of the one before. */
    static ServiceController<DaisyPlayer> player() {
        if (live == null) StandIns.atStop(DaisyBooks::closePlayer);
        closePlayer();
        Intent intent = MediaService.getIntent(RuntimeEnvironment.getApplication(), DaisyPlayer.class);
        ServiceController<DaisyPlayer> service = Robolectric.buildService(DaisyPlayer.class, intent).create();
        live = service;
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(RuntimeEnvironment.getApplication(), DaisyPlayer.class), service.get().onBind(intent));
        return service;
    }

    /**
     * Holds Rx's computation clock still; the test moves it on with runClockUntil. The player's 32 ms check, which moves
     * on to the next clip once one has ended, then waits between those runs, so a jump the test makes afterwards is not
     * raced by it (every clip here ends at once, as ExoPlayer decodes nothing). Rx's single thread, on which each
     * check reads the book, counts its work, so that runClockUntil can let the last check finish. StandIns.stop() lets
     * the clock and the thread go.
     */
    static TestScheduler holdClock() {
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        ExecutorService thread = Executors.newSingleThreadExecutor();
        StandIns.atStop(thread::shutdown);
        singleWork.set(0);
        Executor counted = task -> {
            singleWork.incrementAndGet();
            thread.execute(() -> {
                try {
                    task.run();
                } finally {
                    singleWork.decrementAndGet();
                }
            });
        };
        RxJavaPlugins.setSingleSchedulerHandler(scheduler -> Schedulers.from(counted));
        return clock;
    }

    /** Work given to Rx's single thread and not yet done, while the clock is held. */
    private static final AtomicInteger singleWork = new AtomicInteger();

    /**
     * Moves the held clock on 32 ms at a time, letting the main looper run, until the condition holds; then lets the
     * checks that the clock started finish, so none of them acts late on what the test does next.
     */
    static void runClockUntil(TestScheduler clock, BooleanSupplier condition) {
        StandIns.idleUntil(() -> {
            clock.advanceTimeBy(32, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
        StandIns.idleUntil(() -> singleWork.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    private static void closePlayer() {
        if (live != null) live.destroy();
        live = null;
    }

    static SimpleExoPlayer exo(DaisyPlayer player) {
        return ReflectionHelpers.getField(player, "player");
    }

    /** Notes each clip the player moves to, as "audio file@clip begin in ms", as the reader screen hears of it. */
    static List<String> clips(DaisyPlayer player) {
        List<String> clips = new ArrayList<>();
        player.addDaisyPlayerListener(new DaisyPlayer.DaisyPlayerListener() {
            @Override
            public void onHighlightChanged(Node node) {
                clips.add(node.getAudioFilename() + "@" + node.getClipBegin());
            }

            @Override
            public Integer getPageProgress() {
                return null;
            }

            @Override
            public void onError(String message) {
            }

            @Override
            public void onPlaybackTimeChanged(int seconds) {
            }

            @Override
            public void onStateChanged(DaisyPlayer.State state) {
            }

            @Override
            public void onContentChanged(AsyncDaisyBook book, IFile content) {
            }

            @Override
            public void onParseInfo() {
            }

            @Override
            public void onError(int code) {
            }

            @Override
            public void onNavigationAvailable(List<Navigation> navigations) {
            }
        });
        return clips;
    }

    static String audio(DaisyPlayer player) {
        SimpleExoPlayer exo = exo(player);
        return exo == null || exo.getCurrentMediaItem() == null ? null : exo.getCurrentMediaItem().localConfiguration.uri.getLastPathSegment();
    }

    static CharSequence playPause(DaisyReaderActivity activity) {
        return activity.findViewById(R.id.imagebutton_play_pause).getContentDescription();
    }

    static Lastmark lastMark(DaisyReadable readable) {
        return BookmarkManager.getInstance().getLastMark(readable.content, readable.content.getCurrentVolume());
    }
}
