/*
 * Runs DAISY book playback as a media service. A caller supplies a readable, then initialize(true)
 * builds an ExoPlayer, a notification and event-bus subscriptions, resolves the content's
 * resources into node and audio providers, and starts playback once the first SMIL chunk has
 * downloaded. A 32 ms polling loop derives elapsed time, updates bookshelf progress, checks the
 * sleep timer and advances when the current clip passes its end. Navigation swaps in an
 * input-ignoring behaviour while a node is looked up and restores the allowing one in the
 * callback. Audio comes from a local, streaming or text-to-speech producer whose files are queued
 * and played in turn.
 */
package be.jalrato.daisyonlineandroid.app.core.player;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.App;
import be.jalrato.daisyonlineandroid.app.core.analytics.AnalyticsManager;
import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.application.Config;
import be.jalrato.daisyonlineandroid.app.core.bookmark.BookmarkManager;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.DaisyReaderController;
import be.jalrato.daisyonlineandroid.app.core.controller.ReadingSpeedDialogController;
import be.jalrato.daisyonlineandroid.app.core.controller.SearchTextController;
import be.jalrato.daisyonlineandroid.app.core.controller.SleepTimerController;
import be.jalrato.daisyonlineandroid.app.core.controller.toc.BookmarkController;
import be.jalrato.daisyonlineandroid.app.core.controller.toc.HeadingController;
import be.jalrato.daisyonlineandroid.app.core.controller.toc.PageController;
import be.jalrato.daisyonlineandroid.app.core.enums.AudioSkip;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.enums.UserSetting;
import be.jalrato.daisyonlineandroid.app.core.misc.Storage;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.content.Lastmark;
import be.jalrato.daisyonlineandroid.app.core.model.content.Resource;
import be.jalrato.daisyonlineandroid.app.core.model.readable.DaisyReadable;
import be.jalrato.daisyonlineandroid.app.core.model.toc.Bookmark;
import be.jalrato.daisyonlineandroid.app.core.player.audio.AudioProducer;
import be.jalrato.daisyonlineandroid.app.core.player.audio.AudioStreamProducer;
import be.jalrato.daisyonlineandroid.app.core.player.audio.LocalAudioProducer;
import be.jalrato.daisyonlineandroid.app.core.player.audio.TtsAudioProducer;
import be.jalrato.daisyonlineandroid.app.core.player.behaviour.AllowInput;
import be.jalrato.daisyonlineandroid.app.core.player.behaviour.IgnoreInput;
import be.jalrato.daisyonlineandroid.app.core.player.error.DaisyPlayerErrorHandler;
import be.jalrato.daisyonlineandroid.app.core.player.interfaces.InputBehaviour;
import be.jalrato.daisyonlineandroid.app.core.player.misc.DurationCalculator;
import be.jalrato.daisyonlineandroid.app.core.player.misc.ElapsedTimeCalculator;
import be.jalrato.daisyonlineandroid.app.core.player.misc.ParseInfoHelper;
import be.jalrato.daisyonlineandroid.app.core.player.notification.DaisyPlayerNotificationManager;
import be.jalrato.daisyonlineandroid.app.core.player.smil.SmilDownloader;
import be.jalrato.daisyonlineandroid.app.core.player.smil.SmilProducer;
import be.jalrato.daisyonlineandroid.app.core.player.tts.interfaces.TtsEngine;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.app.core.service.ServiceManager;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.app.core.util.DisposableUtil;
import be.jalrato.daisyonlineandroid.daisyparser.AsyncDaisyBook;
import be.jalrato.daisyonlineandroid.daisyparser.Navigation;
import be.jalrato.daisyonlineandroid.daisyparser.Node;
import be.jalrato.daisyonlineandroid.daisyparser.ParseInfo;
import be.jalrato.daisyonlineandroid.daisyparser.Position;
import be.jalrato.daisyonlineandroid.daisyparser.Type;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;
import be.jalrato.daisyonlineandroid.framework.core.files.IFile;
import be.jalrato.daisyonlineandroid.framework.core.service.MediaService;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Service that owns the player, the current node and the input behaviour, and that fans state,
 * highlight, content and time changes out to listeners, the event bus and the media session.
 */
public class DaisyPlayer extends MediaService implements Player.Listener, MediaService.MediaButtonListener, DaisyPlayerNotificationManager.NotificationListener, DaisyPlayerErrorHandler.DaisyPlayerErrorHandlerListener {
    /**
     * Holds every long-lived subscription; reset disposes it and replaces it with a fresh
     * instance, and onDestroy disposes it for good, so it cannot be final.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Posts a stop event; any instance that ran initialize(true) has a subscription that leaves
     * the foreground and stops the service.
     */
    public static void stop() {
        RxBus.getInstance().post(new StopDaisyPlayer());
    }

    /**
     * Event type carried on the bus by stop(); it has no payload.
     */
    public static class StopDaisyPlayer {
    }

    /**
     * Stops playback only when it belongs to the given content: if the cached readable is missing
     * or is not a DaisyReadable, it stops unconditionally, otherwise only when the cached
     * content's directory equals the argument's directory.
     */
    public static void stop(Content content) {
        if (Cache.get(Key.READABLE) == null || !(Cache.get(Key.READABLE) instanceof DaisyReadable))
            stop();
        else {
            DaisyReadable readable = (DaisyReadable) Cache.get(Key.READABLE);
            // Directories are compared with equals, so two Content objects for the same book
            // directory match even if they are different instances.
            if (readable != null && readable.content.getDirectory().equals(content.getDirectory())) {
                stop();
            }
        }
    }

    /**
     * Posted on the bus by setStateInternal each time the player state is set, including repeats
     * of the same state.
     */
    public static class PlayerStateChanged {
        private final State state;

        public PlayerStateChanged(State state) {
            this.state = state;
        }

        public State getState() {
            return state;
        }
    }

    public enum State {
        PLAYING, PAUSED
    }

    /**
     * Callback surface for screens that show the book; listeners are held in a list and called in
     * insertion order.
     */
    public interface DaisyPlayerListener {
        /**
         * Used by the polling loop as a progress fallback when no duration is known; the first
         * listener that returns non-null supplies the percentage.
         */
        Integer getPageProgress();

        void onHighlightChanged(Node node);

        void onError(String message);

        void onPlaybackTimeChanged(int seconds);

        void onStateChanged(State state);

        void onContentChanged(AsyncDaisyBook book, IFile content);

        void onParseInfo();

        void onError(int code);

        void onNavigationAvailable(List<Navigation> navigations);

    }

    private static final String TAG = "DaisyPlayer";
    /**
     * Delay after which the startup notification is removed and the service is stopped, unless
     * expectedCall cancels that timer first.
     */
    private static final long SERVICE_CREATED_NOTIFICATION_TIMER_MS = 3000;
    /**
     * Gap in milliseconds between a clip's end and the next clip's start that is treated as
     * continuous, so no seek is issued.
     */
    private static final long MINIMUM_SEEK_THRESHOLD = 50;
    /**
     * Sleep-timer fade length; with the 250 ms step it gives 15000 / 250 = 60 volume steps.
     */
    private static final int SLEEP_TIMER_FADEOUT_TIME = 15_000;
    private static final int SLEEP_TIMER_FADEOUT_TIME_INTERVAL = 250;
    /**
     * Period of the polling loop in start that computes elapsed time and detects the end of the
     * current clip.
     */
    private static final long HANDLER_INTERVAL_MS = 32; // ~30 fps
    private final Config config = Application.getInstance().getConfig();
    /**
     * Shared behaviour that drops navigation input; it is installed while a lookup runs and during
     * a sleep-timer fade.
     */
    private final InputBehaviour ignoreInput = new IgnoreInput();
    @SuppressWarnings({"CanBeFinal", "NullableProblems"}) // Initialized with ignore input
    private InputBehaviour inputBehaviour = ignoreInput;
    /**
     * Created by setAllowInput, which needs both a book and a node provider; it stays null until
     * those exist.
     */
    private InputBehaviour allowInput;
    private AsyncDaisyBook book;
    private SimpleExoPlayer player;
    private ProgressiveMediaSource.Factory mediaSourceFactory;
    private ProgressiveMediaSource.Factory ttsMediaSourceFactory;
    private Content content;
    private final List<DaisyPlayerListener> daisyPlayerListeners = new ArrayList<>();
    private final Handler handler = new Handler();
    private NodeProvider nodeProvider;
    private Navigation navigation;
    /**
     * True while a switch to the next node is running, so the polling loop and the TTS end handler
     * do not start a second switch.
     */
    private boolean isPending;
    @SuppressWarnings("FieldCanBeLocal")
    private Notification notification;
    private DaisyPlayerNotificationManager notificationManager;
    private Disposable initialNotificationRemover;
    private Disposable fadeOutDisposable;
    /**
     * Set when togglePlay(true) arrives before input is allowed; playFirstNode reads it to decide
     * whether the first node plays, then clears it.
     */
    private Boolean queuedPlay;
    /**
     * Starts as PLAYING, but setupPlayer overwrites it from the auto-play setting before playback
     * begins.
     */
    private State state = State.PLAYING;
    /**
     * State captured when audio focus is lost; focus regain resumes playback only if this was
     * PLAYING.
     */
    private State stateAtAudioFocusLoss = State.PAUSED;
    /**
     * Last ExoPlayer state reported to onPlayerStateChanged; the polling loop and prepareForPlay
     * read it.
     */
    private int playerState;

    private Disposable audioDisposable;
    private TtsAudioProducer ttsAudioProducer;
    private Disposable bookmarkDisposable;
    /**
     * True while the current node is voiced by text-to-speech; the polling loop then leaves
     * advancing to onPlayerStateChanged.
     */
    private boolean isPlayingTts;
    private AudioProducer<Node> audioProducer;
    private DaisyPlayerErrorHandler errorHandler;
    private DurationCalculator durationCalculator;

    /**
     * Sentinel until the first node is navigated to; playFirstNode only proceeds while it is still
     * the sentinel.
     */
    private Node currentNode = AsyncDaisyBook.NULL_NODE;
    /**
     * URIs emitted by the audio producer for one node; the first is prepared when the producer
     * completes and the rest are played one by one as each TTS file ends.
     */
    private final List<Uri> audioQueue = new ArrayList<>();
    private boolean initialized = false;

    @Override
    public void onCreate() {
        super.onCreate();

        // Sets up the startup notification and foreground state only when the app is in the
        // foreground.
        init();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // The last mark is saved before the content reference is cleared and before the player is
        // released, since it reads the player's position.
        stopForeground(true);
        saveLastMark(content);
        if (this.content != null) {
            // Uploads pending bookmarks for the current volume and then drops the content so later
            // callbacks see null.
            BookmarkManager.getInstance().syncBookmarksAndForget(this.content, this.content.getCurrentVolume());
            this.content = null;
        }

        // Clean up resources
        handler.removeCallbacksAndMessages(null);
        compositeDisposable.dispose();

        if (initialNotificationRemover != null) {
            initialNotificationRemover.dispose();
            initialNotificationRemover = null;
        }

        if (fadeOutDisposable != null) {
            fadeOutDisposable.dispose();
            fadeOutDisposable = null;
        }

        if (audioDisposable != null) {
            audioDisposable.dispose();
            audioDisposable = null;
        }
        if (ttsAudioProducer != null) {
            ttsAudioProducer.dispose();
            ttsAudioProducer = null;
        }
        if (notificationManager != null) {
            notificationManager.dispose();
            notificationManager = null;
        }
        if (bookmarkDisposable != null) {
            bookmarkDisposable.dispose();
            bookmarkDisposable = null;
        }
        // The listener is removed before release so no state callbacks arrive on a released
        // player.
        if (player != null) {
            player.removeListener(this);
            player.release();
        }

        this.daisyPlayerListeners.clear();

        super.onDestroy();
    }

    /**
     * Takes the content and parsed book from the readable; a local audio producer is installed
     * only when none was set, and setProviders may later replace it with a streaming one.
     */
    public void setReadable(DaisyReadable readable) {
        this.content = readable.content;
        this.book = readable.source;
        if (audioProducer == null) {
            setAudioProducer(new LocalAudioProducer(book, getApplicationContext()));
        }
    }

    public void setNodeProvider(NodeProvider nodeProvider) {
        this.nodeProvider = nodeProvider;
    }

    /**
     * Chooses the data source for later media items: streaming producers get an HTTP factory with
     * 8 s connect and read timeouts and cross-protocol redirects, other producers a default
     * factory suited to local files.
     */
    public void setAudioProducer(AudioProducer<Node> audioProducer) {
        this.audioProducer = audioProducer;
        if (this.audioProducer instanceof AudioStreamProducer) {
            DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory()
                    .setUserAgent(Util.getUserAgent(this, getPackageName()))
                    .setAllowCrossProtocolRedirects(true)
                    .setConnectTimeoutMs(8_000)
                    .setReadTimeoutMs(8_000);

            // The session cookie is read each time a producer is set, so rebuilding providers
            // after a session timeout sends the current cookie.
            if (SessionManager.getInstance().getCurrent() != null) {
                Map<String, String> hashMap = Collections.singletonMap("Cookie", SessionManager.getInstance().getCurrent().getCookie());
                httpDataSourceFactory.setDefaultRequestProperties(hashMap);
            }

            mediaSourceFactory = new ProgressiveMediaSource.Factory(httpDataSourceFactory);
        } else {
            mediaSourceFactory = new ProgressiveMediaSource.Factory(
                    new DefaultDataSourceFactory(this, Util.getUserAgent(this, getPackageName()))
            );
        }
    }

    /**
     * Creates the TTS producer and its own media source factory; without an engine, nodes lacking
     * audio produce no sound because prepareForPlay returns early.
     */
    public void setTtsEngine(TtsEngine engine) {
        this.ttsAudioProducer = new TtsAudioProducer(engine);
        this.ttsMediaSourceFactory = new ProgressiveMediaSource.Factory(
                new DefaultDataSourceFactory(this, Util.getUserAgent(this, getPackageName()))
        );
    }

    public void setNavigation(Navigation navigation) {
        this.navigation = navigation;
    }

    public void addDaisyPlayerListener(DaisyPlayerListener listener) {
        this.daisyPlayerListeners.add(listener);
    }

    @SuppressWarnings("unused")
    public void removeDaisyPlayerListener(DaisyPlayerListener listener) {
        this.daisyPlayerListeners.remove(listener);
    }

    /**
     * Returns the service to an empty state: subscriptions, queue, player, TTS producer and node
     * provider are released, and book and content are cleared, so initialize returns early until
     * setReadable is called again.
     */
    public void reset() {
        this.compositeDisposable.dispose();
        this.compositeDisposable = new CompositeDisposable();

        // A fresh error handler is added to the new composite, since the old one was disposed with
        // the previous composite.
        this.errorHandler = new DaisyPlayerErrorHandler(this);
        compositeDisposable.add(this.errorHandler);

        this.audioQueue.clear();

        if (this.notificationManager != null) {
            this.notificationManager.dispose();
        }

        if (this.player != null) {
            this.player.removeListener(this);
            this.player.stop();
            this.player.release();
        }

        if (this.ttsAudioProducer != null) {
            this.ttsAudioProducer.dispose();
        }
        isPlayingTts = false;
        ttsAudioProducer = null;
        ttsMediaSourceFactory = null;
        book = null;
        content = null;

        if (nodeProvider != null) {
            nodeProvider.dispose();
        }
        nodeProvider = null;

        audioProducer = null;
        isPending = false;
        state = State.PLAYING;
        stateAtAudioFocusLoss = State.PAUSED;
        playerState = 0;
        currentNode = AsyncDaisyBook.NULL_NODE;

    }

    /**
     * Starts the first node and then a polling loop; switchMapSingle drops an elapsed-time
     * calculation that is still running when the next 32 ms tick arrives, so only the latest
     * result reaches the subscriber.
     */
    public void start(final Position position) {
        playFirstNode(position);

        this.compositeDisposable.add(Flowable.interval(HANDLER_INTERVAL_MS, TimeUnit.MILLISECONDS)
                .onBackpressureDrop()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .switchMapSingle(aLong -> ElapsedTimeCalculator.calculateElapsedTime(content.getParseInfo(), this.book, getPlaybackPosition()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(elapsed -> {
                    // Progress is left alone while a sleep-timer fade runs, since the fade lowers
                    // volume without moving the book.
                    if (fadeOutDisposable == null) {
                        // The duration is truncated to whole units before use; zero means parse
                        // info has not yet produced a duration.
                        double duration = this.durationCalculator != null ? (int) this.durationCalculator.getDuration() : 0;
                        if (config.supportsBookshelfProgress()) {
                            if (duration > 0) {
                                // For example, 90 elapsed against a duration of 600 gives (90 /
                                // 600) * 100 = 15 percent.
                                this.content.setProgress((int) ((elapsed / duration) * 100));
                            } else {
                                // Without a duration the first listener that reports a page-based
                                // progress wins, and later listeners are not asked.
                                for (DaisyPlayerListener listener : daisyPlayerListeners) {
                                    Integer progress = listener.getPageProgress();
                                    if (progress != null) {
                                        this.content.setProgress(progress);
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // Listeners get the rounded elapsed time on every tick, even during a fade.
                    for (DaisyPlayerListener daisyPlayerListener : this.daisyPlayerListeners) {
                        daisyPlayerListener.onPlaybackTimeChanged((int) Math.round(elapsed));
                    }

                    if (fadeOutDisposable == null) {
                        // The setting holds an absolute end time in milliseconds, with 0 meaning
                        // no timer; once it has passed, the event handler removes it and fades
                        // out, and the return skips the advance check for this tick.
                        final long endTime = SystemSettings.get(SystemSetting.SLEEP_TIME, Long.class, 0L);
                        if (endTime > 0 && sleeptimeElapsed(endTime)) {
                            RxBus.getInstance().post(new SleepTimerController.SleepTimerEvent(true));
                            return;
                        }
                    }

                    // if current node has finished playing, select next node to start playing
                    if (!isPending && !isPlayingTts && !this.currentNode.equals(AsyncDaisyBook.NULL_NODE) && (this.player.getCurrentPosition() > this.currentNode.getClipEnd() ||
                            playerState == Player.STATE_ENDED)) {
                        // At the last node playback is paused once; while the state stays PAUSED
                        // later ticks do nothing, and analytics records the end only for non-local
                        // content.
                        if (book.isLastNode()) {
                            if (this.state != State.PAUSED) {
                                if (content != null && !content.isLocal()) AnalyticsManager.getInstance().log("Book ended", content.getContentId(), "audioapp");
                                pause();
                            }
                        } else {
                            // The flag is set before the switch starts and cleared in its
                            // callback, so ticks during the lookup do not start another one.
                            isPending = true;
                            switchToNextNode(hasNext -> isPending = false);
                        }
                    }
                }, e -> errorInternal(e.getMessage()))
        );
    }

    /**
     * Fully available content uses the resources already on it; otherwise they are fetched for the
     * current session and stored on the content before being returned.
     */
    public Single<List<Resource>> getContentResources(Content content) {
        if (content.is("FULLY_AVAILABLE"))
            return Single.just(content.getResources());

        return ServiceManager.getInstance().requestResources(SessionManager.getInstance().getCurrent(), content.getContentId())
                .map(resourceMedia -> {
                    content.setResources(resourceMedia);
                    return content.getResources();
                });
    }

    /**
     * For fully available content the existing audio producer is kept and only the node provider
     * is rebuilt from the stored resources; otherwise the fetched resources drive both a streaming
     * audio producer and the node provider.
     */
    public Single<Boolean> setProviders() {
        if (content.is("FULLY_AVAILABLE")) {
            setNodeProvider(new NodeProvider(book, new SmilProducer(content.getResources())));
            return Single.just(true);
        }
        return getContentResources(content).map(resources -> {
            setAudioProducer(new AudioStreamProducer(resources));
            setNodeProvider(new NodeProvider(book, new SmilProducer(resources)));
            return true;
        });
    }

    /*
     * Cancels the pending removal of the initial notification and keeps the service in the foreground.
     */
    public void expectedCall() {
        disposeNotificationRemover();
        startForeground();
    }

    /**
     * The audio player configuration can be:
     * <ul>
     * <li>Local files (for example, local books or reading Cached content)</li>
     * <li>DAISY Online content (streamed)</li>
     * </ul>
     */
    public void initialize(final boolean fullInit) {
        // Nothing can be set up without content, so a call before setReadable or after reset does
        // nothing.
        if (this.content == null)
            return;

        // The full path builds the player, notification and bus subscriptions and starts playback
        // asynchronously; the other path only replays current state to listeners that just
        // attached.
        if (fullInit) {
            updateMediaSession(content);
            setupPlayer();
            setupNotification();

            final RxBus bus = RxBus.getInstance();
            this.compositeDisposable.add(bus.register(ReadingSpeedDialogController.ReadingSpeedChangedEvent.class, event -> {
                        setReadingSpeed(event.readingSpeed);
                    })
            );
            // Page navigation plays by index, heading navigation by level and index, a bookmark by
            // position with playback forced on, and search by node id.
            this.compositeDisposable.add(bus.register(PageController.BookPageNavigatedEvent.class, event -> play(event.index)));
            this.compositeDisposable.add(bus.register(HeadingController.BookHeadingNavigatedEvent.class, event -> play(event.index, 0)));
            this.compositeDisposable.add(bus.register(BookmarkController.BookmarkNavigatedEvent.class, event -> play(event.position, true)));
            this.compositeDisposable.add(bus.register(SearchTextController.NavigateByNodeIdEvent.class, event -> play(event.id)));
            this.compositeDisposable.add(bus.register(SleepTimerController.SleepTimerEvent.class, event -> triggerSleepTimer()));
            this.compositeDisposable.add(RxBus.getInstance().register(StopDaisyPlayer.class, event -> {
                stopForeground(true);
                stopSelf();
            }));
            // The book is added to the composite so reset and onDestroy dispose it with the other
            // subscriptions.
            this.compositeDisposable.add(book);

            DisposableUtil.addToComposite(setProviders(), compositeDisposable)
                    .subscribe(b -> {
                        final SmilDownloader downloader = new SmilDownloader();
                        // The stored last mark for the current volume becomes the starting
                        // position; without one, start plays from the book's current node.
                        final Bookmark lastBookmark = BookmarkManager.getInstance().getLastMark(this.content, this.content.getCurrentVolume());
                        final Position p = lastBookmark != null ? new Position(lastBookmark.getUri(), lastBookmark.getNcxRef(), lastBookmark.getTimeOffset(), lastBookmark.getCharOffset()) : null;
                        // Shared between the download and error paths so start runs at most once,
                        // whichever fires first.
                        final AtomicBoolean started = new AtomicBoolean(false);
                        // map runs on the io scheduler, so start is posted to the main looper. On
                        // failure start is posted as well if it has not run yet, so playback
                        // proceeds without parse info.
                        DisposableUtil.addToComposite(downloader.download(content)
                                        .map(integer -> {
                                            // start after initial chunk is downloaded
                                            if (started.compareAndSet(false, true))
                                                new Handler(Looper.getMainLooper()).post(() -> start(p));
                                            return integer;
                                        })
                                        .delay(1000, TimeUnit.MILLISECONDS), compositeDisposable)
                                .flatMapMaybe(integer -> ParseInfoHelper.getParseInfo(this.book, content))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe((parseInfo) -> onParseInfoRetrieved(), e -> {
                                    if (started.compareAndSet(false, true))
                                        new Handler(Looper.getMainLooper()).post(() -> start(p));
                                    e.printStackTrace();
                                });
                        // The downloader is added so it is disposed together with the rest on
                        // reset or destroy.
                        this.compositeDisposable.add(downloader);
                    }, (e) -> {
                        errorInternal(e.getMessage());
                    });

            // The full path ends here; listeners receive the initial state from setupPlayer and
            // from start.
            return;
        }

        // If parse info already exists the duration calculator is rebuilt and listeners are told
        // it is available.
        if (content.getParseInfo() != null)
            onParseInfoRetrieved();

        // listener is now set, send current state to listener
        for (DaisyPlayerListener daisyPlayerListener : daisyPlayerListeners) {
            daisyPlayerListener.onStateChanged(this.state);
            // Each newly attached listener receives the current state, text file, elapsed time,
            // navigation list and, once a node is set, the highlight.
            daisyPlayerListener.onContentChanged(this.book, this.book.getTextFile(this.currentNode));

            DisposableUtil.addToComposite(ElapsedTimeCalculator.calculateElapsedTime(this.content.getParseInfo(), book, getPlaybackPosition()), this.compositeDisposable)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(d -> daisyPlayerListener.onPlaybackTimeChanged((int) Math.round(d)), e -> {
                    });
            daisyPlayerListener.onNavigationAvailable(book.getNavigationList());
            if (!this.currentNode.equals(AsyncDaisyBook.NULL_NODE)) {
                daisyPlayerListener.onHighlightChanged(this.currentNode);
            }
        }
    }

    public AsyncDaisyBook getBook() {
        return book;
    }

    @SuppressWarnings("unused")
    public int getDuration() {
        // Returns 0 until parse info has produced a duration calculator.
        return this.durationCalculator != null ? (int) this.durationCalculator.getDuration() : 0;
    }

    public void togglePlay() {
        togglePlay(false);
    }

    /**
     * Before input is allowed, or while a lookup holds ignoreInput, the request is dropped; with
     * queue set it is remembered for playFirstNode instead.
     */
    public void togglePlay(boolean queue) {
        if (!(this.inputBehaviour instanceof AllowInput)) {
            if (queue)
                queuedPlay = true;
            return;
        }

        // Pausing from here saves the last mark and syncs bookmarks; resuming goes through the
        // private play.
        switch (this.state) {
            case PLAYING:
                pause(true);
                break;
            case PAUSED:
                play();
                break;
        }
    }

    public void pause() {
        pause(false);
    }

    /**
     * Does nothing without a player or when already paused; with saveTimeStamp the last mark is
     * written and bookmarks are synced before playback stops.
     */
    public void pause(boolean saveTimeStamp) {
        if (this.player == null || this.state == State.PAUSED) {
            return;
        }


        if (this.content != null && saveTimeStamp) {
            saveLastMark(this.content);
            BookmarkManager.getInstance().syncBookmarksAndForget(this.content, this.content.getCurrentVolume());
        }
        this.player.setPlayWhenReady(false);
        setStateInternal(State.PAUSED);


    }

    public void play(int level, int index) {
        // Input is enabled on first use if the book and node provider exist; otherwise the call is
        // dropped.
        if (this.allowInput == null && !setAllowInput()) {
            return;
        }

        // The behaviour captured before the swap performs the lookup, so a second call arriving
        // during it is routed to ignoreInput; the callback navigates and restores allowInput.
        final InputBehaviour inputBehaviour = this.inputBehaviour;
        updateInputBehavior(ignoreInput);

        inputBehaviour.play(level, index, node -> {
            navigate(node, true);
            updateInputBehavior(allowInput);
        });
    }

    public void play(int index) {
        if (this.allowInput == null && !setAllowInput()) {
            return;
        }

        final InputBehaviour inputBehaviour = this.inputBehaviour;
        updateInputBehavior(ignoreInput);

        inputBehaviour.play(index, node -> {
            navigate(node, true);
            updateInputBehavior(allowInput);
        });
    }

    /**
     * The play flag only forces the PLAYING state; when false the current state stands.
     */
    public void play(final Position position, final boolean play) {
        if (this.allowInput == null && !setAllowInput()) {
            return;
        }

        final InputBehaviour inputBehaviour = this.inputBehaviour;
        updateInputBehavior(ignoreInput);

        inputBehaviour.play(position, node -> {
            navigate(node, play);
            updateInputBehavior(allowInput);
        });
    }

    public void play(String position) {
        if (this.allowInput == null && !setAllowInput()) {
            return;
        }

        final InputBehaviour inputBehaviour = this.inputBehaviour;
        updateInputBehavior(ignoreInput);

        // The string is resolved through the content's parse info, so lookups by node id depend on
        // parse info being loaded.
        inputBehaviour.play(position, this.content.getParseInfo(), node -> {
            navigate(node, true);
            updateInputBehavior(allowInput);
        });
    }

    /**
     * Makes the node current, highlights it, optionally sets PLAYING, then prepares its audio and
     * seeks to its clip start.
     */
    public void navigate(Node node, final boolean play) {
        currentNode = node;

        for (DaisyPlayerListener daisyPlayerListener : daisyPlayerListeners) {
            daisyPlayerListener.onHighlightChanged(node);
        }
        if (play)
            setStateInternal(State.PLAYING);
        prepareForPlay(node);
        seekTo(node);
    }

    /**
     * Maps a time in milliseconds to a node using parse info and switches to it; without parse
     * info the call returns silently and lookup errors are ignored.
     */
    public void jumpTo(long ms) {
        final ParseInfo parseInfo = Optional.ofNullable(this.content)
                .map(Content::getParseInfo)
                .orElse(null);
        if (parseInfo == null)
            return;

        // Called with keepPosition false, so a node in the same audio file is always sought to its
        // clip start.
        DisposableUtil.addToComposite(book.getNodeFromTime(ms, parseInfo), this.compositeDisposable)
                .subscribe((jumpNode) -> switchNode(jumpNode, false), e -> {
                });
    }

    public void previous() {
        previous(navigation);
    }

    /**
     * Steps back by the given navigation unit from the playing position; a node rejected by
     * shouldPlayNode leads to retries instead of a switch.
     */
    public void previous(Navigation navigation) {
        if (player == null || (allowInput == null && !setAllowInput())) return;
        final InputBehaviour inputBehaviour = this.inputBehaviour;
        updateInputBehavior(ignoreInput);
        inputBehaviour.previous(navigation, player.getCurrentPosition(), (Node previous) -> {
            if (!shouldPlayNode(previous)) {
                // For a rejected node, sentence navigation is retried and the book's next node is
                // checked: another rejected node continues backwards, a playable one restores
                // input and steps forward one sentence.
                if (navigation == Navigation.SENTENCE) previous(Navigation.SENTENCE);
                DisposableUtil.addToComposite(book.getNextNode(), this.compositeDisposable)
                        .subscribe((Node node) -> {
                            if (!shouldPlayNode(node)) {
                                previous(Navigation.SENTENCE);
                            } else {
                                updateInputBehavior(allowInput);
                                next(Navigation.SENTENCE);
                            }
                        }, (e) -> {
                            updateInputBehavior(allowInput);
                        });
                return;
            }
            // Playable nodes are switched to without keeping position, then input is restored.
            switchNode(previous);
            updateInputBehavior(allowInput);
        });
    }

    public void next() {
        next(navigation);
    }

    /**
     * Mirror of previous: a rejected node retries forward by sentence and checks the next node,
     * stepping back one sentence when that node is playable.
     */
    public void next(Navigation navigation) {
        if (player == null || (allowInput == null && !setAllowInput())) return;
        final InputBehaviour inputBehaviour = this.inputBehaviour;
        updateInputBehavior(ignoreInput);
        inputBehaviour.next(navigation, player.getCurrentPosition(), (Node next) -> {
            if (!shouldPlayNode(next)) {
                next(Navigation.SENTENCE);
                DisposableUtil.addToComposite(book.getNextNode(), this.compositeDisposable)
                        .subscribe((Node node) -> {
                            if (!shouldPlayNode(node)) {
                                next(Navigation.SENTENCE);
                            } else {
                                updateInputBehavior(allowInput);
                                previous(Navigation.SENTENCE);
                            }
                        }, (e) -> {
                            Log.e("err", "err");
                            updateInputBehavior(allowInput);
                        });
                return;
            }
            switchNode(next);
            updateInputBehavior(allowInput);
        });
    }

    /**
     * Returns 0 without a player; saveLastMark treats 0 as nothing to save.
     */
    public long getPlaybackPosition() {
        return this.player != null ? this.player.getCurrentPosition() : 0L;
    }

    /**
     * Converts a percentage to a speed factor, for example 150 becomes 1.5; the player must
     * already exist.
     */
    public void setReadingSpeed(int readingSpeedPercentage) {
        PlaybackParameters playbackParameters = new PlaybackParameters(readingSpeedPercentage / 100f);
        this.player.setPlaybackParameters(playbackParameters);
    }

    @Override
    protected void onHeadPhonesDisconnected() {
        // Only pauses when playing, so an already paused player is left untouched.
        if (this.player != null && this.state == State.PLAYING) {
            pause();
        }
    }

    @Override
    protected void audioFocusChanged(final boolean gained) {
        if (gained) {
            if (this.stateAtAudioFocusLoss == State.PLAYING && this.player != null) {
                play();
            }
            return;
        }

        this.stateAtAudioFocusLoss = this.state;
        if (this.player != null) {
            pause();
        }
    }


    private void init() {
        // When the app is in the background no startup notification, foreground state, error
        // handler or media button listener is set up.
        if (!((App) getApplication()).isAppInForeground()) return;
        this.initialized = true;
        // Removes the initial notification and stops the player if nothing took over within the timeout.
        if (initialNotificationRemover == null) {
            final long n = System.currentTimeMillis();
            // Unless expectedCall disposes it first, after 3 s the service enters the foreground
            // with the placeholder, leaves it removing the notification, and posts a stop.
            initialNotificationRemover = Observable.timer(SERVICE_CREATED_NOTIFICATION_TIMER_MS, TimeUnit.MILLISECONDS)
                    .subscribe(aLong -> {
                        android.util.Log.e("daisy", "notification remover triggered after " + (System.currentTimeMillis() - n));
                        startForeground();
                        stopForeground(true);
                        stop();
                    }, (e) -> {

                    });
        }

        // Placeholder notification on the playback channel showing a starting message;
        // onNotificationStarted later replaces it with the manager's notification.
        this.notification = new NotificationCompat
                .Builder(getApplicationContext(), "DAISY PLAYBACK")
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setOngoing(true)
                .setContentText(getString(R.string.player_starting))
                .setSmallIcon(R.mipmap.ic_launcher)
                .build();

        startForeground();

        this.errorHandler = new DaisyPlayerErrorHandler(this);
        compositeDisposable.add(this.errorHandler);
        setMediaButtonListener(this);
    }

    /**
     * Syncs bookmarks every repeatInterval seconds while playing; any earlier timer is disposed
     * first, and a tick that finds the state PAUSED disposes the timer, so the next PLAYING
     * restarts it.
     */
    private void bookmarkUploader(final int repeatInterval) {
        if (repeatInterval > 0) {
            if (this.bookmarkDisposable != null)
                this.bookmarkDisposable.dispose();

            this.bookmarkDisposable = Flowable.interval(repeatInterval, TimeUnit.SECONDS)
                    .onBackpressureDrop()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(
                            aLong -> {
                                if (this.content != null)
                                    BookmarkManager.getInstance().syncBookmarksAndForget(this.content, this.content.getCurrentVolume());
                                if (this.state == State.PAUSED && this.bookmarkDisposable != null)
                                    this.bookmarkDisposable.dispose();
                            }, (e) -> {
                            });
        }
    }

    private void disposeNotificationRemover() {
        if (initialNotificationRemover != null) {
            initialNotificationRemover.dispose();
            initialNotificationRemover = null;
        }
    }

    /**
     * The setting is removed first so the polling loop does not fire again; the fade and optional
     * toast happen only while playing.
     */
    private void triggerSleepTimer() {
        SystemSettings.remove(SystemSetting.SLEEP_TIME);
        if (this.state == State.PLAYING) {
            fadeOut();
            if (config.isSupportsSleeptimerEndedMessage()) {
                Toast.makeText(getApplicationContext(), getString(R.string.sleeptimer_toast_ended), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Broadcasts true only for an AllowInput instance, so reader controls are disabled while a
     * lookup or fade runs.
     */
    private void updateInputBehavior(final InputBehaviour inputBehaviour) {
        this.inputBehaviour = inputBehaviour;
        RxBus.getInstance().post(new DaisyReaderController.InputChange(this.inputBehaviour instanceof AllowInput));
    }

    /**
     * Input is ignored until start enables it; the reading speed comes from settings with a
     * resource default, and the auto-play setting picks the initial state and whether focus is
     * requested.
     */
    private void setupPlayer() {
        updateInputBehavior(new IgnoreInput());
        SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(this);
        builder.setTrackSelector(new DefaultTrackSelector(getApplicationContext()));
        this.player = builder.build();

        this.player.addListener(this);

        int defaultReadingSpeed = this.getResources().getInteger(R.integer.reading_speed_default);
        int readingSpeed = SystemSettings.get(SystemSetting.READING_SPEED, Integer.class, defaultReadingSpeed);
        setReadingSpeed(readingSpeed);

        this.state = config.supportsAutoPlay() ? State.PLAYING : State.PAUSED;
        setStateInternal(this.state);
        if (this.state == State.PLAYING) {
            setMediaSessionActive();
            requestFocus();
            setMediaPlaybackState(true);
        } else {
            setMediaPlaybackState(false);
        }

        for (DaisyPlayerListener listener : daisyPlayerListeners) {
            listener.onStateChanged(this.state);
        }
    }

    /**
     * The notification shows the media session and player, and its actions are routed to
     * handleNotificationAction.
     */
    private void setupNotification() {
        this.notificationManager = new DaisyPlayerNotificationManager(
                this,
                "DAISY PLAYBACK",
                mediaSession.getSessionToken(),
                this.player,
                this,
                this::handleNotificationAction
        );
    }

    /**
     * True once the end time is reached, for example an end time of 1000 checked at 1000 gives 0,
     * which counts as elapsed.
     */
    private boolean sleeptimeElapsed(long endTime) {
        return endTime - System.currentTimeMillis() <= 0;
    }

    /**
     * Needs both a book and a node provider; each successful call stores a new AllowInput and
     * makes it current.
     */
    private boolean setAllowInput() {
        if (book == null || nodeProvider == null)
            return false;
        updateInputBehavior(allowInput = new AllowInput(this.book, this.nodeProvider));
        return true;
    }

    /**
     * Loads the book's current node and, through it, either navigates directly when no position
     * was saved or resolves the saved position; a node already in place instead reports error 644
     * and stops the service.
     */
    private void playFirstNode(final Position position) {
        setAllowInput();

        if (currentNode.equals(AsyncDaisyBook.NULL_NODE)) {
            nodeProvider.getNode(this.book.getCurrentNode(), node -> {
                for (DaisyPlayerListener daisyPlayerListener : daisyPlayerListeners) {
                    daisyPlayerListener.onContentChanged(this.book, this.book.getTextFile(node));
                    daisyPlayerListener.onNavigationAvailable(book.getNavigationList());
                }

                if (position == null) {
                    // Playback is forced only by a queued toggle; otherwise the state set from the
                    // auto-play setting stands.
                    navigate(node, queuedPlay != null && (queuedPlay));
                } else {
                    play(position, queuedPlay != null && (queuedPlay));
                }
                // The queued toggle is consumed once the first node is handled.
                queuedPlay = null;
            });
        } else {
            errorInternal("644 " + getApplicationContext().getString(R.string.error_open));
        }
    }

    /**
     * Loads audio for a node: picks the producer, clears the TTS temp folder, collects the
     * produced file URIs, and on completion prepares the first, starts it if PLAYING and seeks to
     * the clip start.
     */
    private void prepareForPlay(Node node) {
        if ("partnerflavor".equals("partnerflavor")) {
            AsyncDaisyBook book = getBook();
            if (book != null) {
                AccessibilityManager accessibilityManager = getApplicationContext().getSystemService(AccessibilityManager.class);
                // For DTBOOK books while an accessibility service is enabled, no audio is
                // prepared.
                if (accessibilityManager != null && accessibilityManager.isEnabled() && book.getType().equals(Type.DTBOOK)) {
                    return;
                }
            }
        }
        if (this.player != null) {
            // A player that is buffering or ended is stopped before new media is prepared.
            if (this.playerState != Player.STATE_IDLE && this.playerState != Player.STATE_READY) {
                this.player.stop();
            }
            AudioProducer<Node> greedyAudioProducer;
            ProgressiveMediaSource.Factory mediaSourceFactory;

            // check if audio is available for current node
            if (this.audioProducer == null || node.getAudioFilename() == null) {
                // no audio for this node, fall back to text-to-speech
                isPlayingTts = true;
                greedyAudioProducer = ttsAudioProducer;
                mediaSourceFactory = ttsMediaSourceFactory;
            } else {
                greedyAudioProducer = this.audioProducer;
                mediaSourceFactory = this.mediaSourceFactory;
            }
            // Dropping the previous subscription keeps its files from being added to the new
            // node's queue.
            if (this.audioDisposable != null) {
                this.audioDisposable.dispose();
                this.audioDisposable = null;
            }

            final Storage storage = Storage.getInstance();
            final File folder = storage.getTtsTempFile();
            // Only plain files are deleted; subdirectories of the temp folder are kept.
            for (File file : folder.listFiles()) {
                if (!file.isDirectory()) {
                    file.delete();
                }
            }
            this.audioQueue.clear();
            // With no TTS engine set, a node without audio gets no media.
            if (greedyAudioProducer == null) return;
            this.audioDisposable =
                    greedyAudioProducer.getAudio(node).map(observable ->
                            observable.observeOn(AndroidSchedulers.mainThread())
                                    .subscribeOn(Schedulers.io())
                                    .subscribe(file -> {
                                        audioQueue.add(file);
                                    }, (e) -> {
                                        isPlayingTts = false;
                                        errorInternal(e.getMessage());

                                        e.printStackTrace();
                                    }, () -> {
                                        // The first queued URI is prepared on completion; for TTS
                                        // the remaining URIs are played by onPlayerStateChanged as
                                        // each one ends.
                                        this.player.prepare(mediaSourceFactory.createMediaSource(new MediaItem.Builder().setUri(audioQueue.remove(0)).build()));

                                        if (this.state == State.PLAYING) {
                                            this.player.setPlayWhenReady(true);
                                        }

                                        this.player.seekTo(node.getClipBegin());
                                    })
                    ).orElse(null);
        }
    }

    /**
     * Maps notification action strings to player calls; stop marks the state PAUSED before posting
     * the stop event.
     */
    private void handleNotificationAction(String action) {
        switch (action) {
            case "be.jalrato.daisyonlineandroid.action.prev":
                previous();
                break;
            case "be.jalrato.daisyonlineandroid.action.next":
                next();
                break;
            case "be.jalrato.daisyonlineandroid.action.play":
                play();
                break;
            case "be.jalrato.daisyonlineandroid.action.pause":
                pause(true);
                break;
            case "be.jalrato.daisyonlineandroid.action.stop":
                setStateInternal(State.PAUSED);
                stop();
                break;
        }
    }

    /**
     * Prepares one TTS file and starts it only while the state is PLAYING, so a pause between
     * files holds the chain.
     */
    private void playTtsUri(Uri uri) {
        this.player.prepare(ttsMediaSourceFactory.createMediaSource(new MediaItem.Builder().setUri(uri).build()));

        if (this.state == State.PLAYING) {
            this.player.setPlayWhenReady(true);
        }
    }

    @SuppressWarnings("SameParameterValue")
    private void play() {
        // Only acts when not already playing; it re-enters the foreground, activates the session,
        // requests focus and reapplies the stored reading speed before starting.
        if (this.player != null && this.state != State.PLAYING) {
            startForeground();
            setMediaSessionActive();
            requestFocus();
            int defaultReadingSpeed = this.getResources().getInteger(R.integer.reading_speed_default);
            int readingSpeed = SystemSettings.get(SystemSetting.READING_SPEED, Integer.class, defaultReadingSpeed);
            setReadingSpeed(readingSpeed);

            this.player.setPlayWhenReady(true);

            setStateInternal(State.PLAYING);
        }
    }

    private void switchNode(Node node) {
        switchNode(node, false);
    }

    /**
     * Saves the last mark, then moves to a node: listeners get a highlight, a content change only
     * when the text file differs, and audio is re-prepared only when the audio file differs.
     */
    private void switchNode(Node node, boolean keepPosition) {
        saveLastMark(this.content);
        // For the sentinel node only the mark is saved and the current node is replaced.
        if (!node.equals(AsyncDaisyBook.NULL_NODE)) {

            for (DaisyPlayerListener daisyPlayerListener : daisyPlayerListeners) {
                daisyPlayerListener.onHighlightChanged(node);
            }

            if (!this.currentNode.shareSameTextFile(node)) {
                for (DaisyPlayerListener daisyPlayerListener : daisyPlayerListeners) {
                    daisyPlayerListener.onContentChanged(this.book, this.book.getTextFile(node));

                }
            }

            if (!this.currentNode.shareSameAudioFile(node)) {
                prepareForPlay(node);
            } else {
                // When continuing in the same file, a gap of at most 50 ms skips the seek, for
                // example clip end 12000 and next begin 12030 differ by 30.
                if (keepPosition && Math.abs(node.getClipBegin() - this.currentNode.getClipEnd()) <= MINIMUM_SEEK_THRESHOLD) {
                    this.currentNode = node;
                    return;
                }
                this.player.seekTo(node.getClipBegin());
            }

            // A seek to the clip start follows in every other case, including after a re-prepare.
            seekTo(node);
        }

        this.currentNode = node;
    }

    /**
     * Stores the state, starts the bookmark sync timer when playing, then informs the bus, the
     * media session and each listener.
     */
    private void setStateInternal(State state) {
        this.state = state;

        if (state == State.PLAYING) {
            // A repeat time of 0 leaves the sync timer off.
            int repeatInterval = SystemSettings.get(SystemSetting.BOOKMARK_SYNC_REPEAT_TIME, Integer.class, 0);
            bookmarkUploader(repeatInterval);
        }

        RxBus.getInstance().post(new PlayerStateChanged(state));
        setMediaPlaybackState(state == State.PLAYING);

        for (DaisyPlayerListener listener : daisyPlayerListeners) {
            listener.onStateChanged(state);
        }
    }

    /**
     * Puts the current notification in the foreground with id 1 and, before a notification manager
     * exists, also posts it directly; the platform's refusal to start a foreground service is
     * swallowed on Android 12 and later and any other exception is rethrown.
     */
    private void startForeground() {
        try {
            if (this.notification != null) {
                startForeground(1, this.notification);
            }

            // post the notification directly while no notification manager exists
            if (this.notificationManager == null && this.notification != null) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(1, this.notification);
            }

        } catch (Exception e) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || !(e instanceof ForegroundServiceStartNotAllowedException)) {
                throw e;
            }
        }
    }

    /**
     * Writes the book position at the player's current time into the volume's last mark, updating
     * an existing one or creating it; a position of 0 or an unresolvable position saves nothing.
     */
    private void saveLastMark(Content content) {
        long playbackPosition = getPlaybackPosition();
        if (playbackPosition != 0L) {
            final Position position = this.book.getPosition(playbackPosition);
            if (position != null && content != null) {
                Lastmark lastMark = BookmarkManager.getInstance().getLastMark(content, content.getCurrentVolume());
                if (lastMark == null) {
                    lastMark = new Lastmark(
                            content,
                            content.getCurrentVolume(),
                            position.getReference(),
                            position.getUri(),
                            position.getTimeOffset(),
                            position.getCharOffset()
                    );
                } else {
                    lastMark.setNcxRef(position.getReference());
                    lastMark.setUri(position.getUri());
                    lastMark.setTimeOffset(position.getTimeOffset());
                    lastMark.setCharOffset(position.getCharOffset());

                }
                BookmarkManager.getInstance().setLastMark(lastMark);
            }
        }
    }

    /**
     * Nodes without an audio file are not sought, since they play through text-to-speech.
     */
    private void seekTo(Node node) {
        if (node.getAudioFilename() != null) {
            long clipBegin = node.getClipBegin();
            this.player.seekTo(clipBegin);
        }
    }

    /**
     * Listeners are told playback paused and given the message; the service then enters and leaves
     * the foreground and stops.
     */
    private void errorInternal(final String errorMessage) {
        for (DaisyPlayerListener daisyPlayerListener : this.daisyPlayerListeners) {
            daisyPlayerListener.onStateChanged(State.PAUSED);
            daisyPlayerListener.onError(errorMessage);
        }

        // Since we're exiting badly - ensure this alive notification of this service is handled.
        startForeground();
        stopForeground(true);
        stopSelf();
    }

    private void errorInternal(final int errorCode) {
        for (DaisyPlayerListener daisyPlayerListener : this.daisyPlayerListeners) {
            daisyPlayerListener.onStateChanged(State.PAUSED);
            daisyPlayerListener.onError(errorCode);
        }

        // Since we're exiting badly - ensure this alive notification of this service is handled.
        startForeground();
        stopForeground(true);
        stopSelf();
    }

    // Get next node
    private void switchToNextNode(final be.jalrato.daisyonlineandroid.framework.core.general.Callback<Boolean> callback) {
        this.nodeProvider.getNode(book.getNextNode(), node -> {
            if (!shouldPlayNode(node)) {
                pause();
                this.handler.post(() -> switchToNextNode(callback));
                return;
            }

            switchNode(node, true);
            play();
            if (callback != null) {
                callback.invoke(true);
            }
        });
    }

    private boolean shouldPlayNode(Node next) {
        // Skip options are stored as a JSON array of AudioSkip values in the user's settings,
        // defaulting to the configured list; a current session with a user is required.
        String skipJson = SessionManager.getInstance().getCurrent().getUser().getSettings().get(UserSetting.AUDIO_SKIP_SETTING, String.class, new Gson().toJson(Application.getInstance().getConfig().getDefaultAudioSkip()));
        List<AudioSkip> audioSkips = Arrays.asList(new Gson().fromJson(skipJson, AudioSkip[].class));

        // With notes skipped, any node after a note plays, while a note following a non-note is
        // rejected.
        if (audioSkips.contains(AudioSkip.SKIP_NOTES)) {
            if (currentNode.getType() == Node.Type.NOTE) return true;
            else if (next.getType() == Node.Type.NOTE) return false;
        }

        // A node without audio is rejected only when the book has audio elsewhere: an audio
        // resource for streamed content, or an mp3 file in the book directory otherwise.
        if (audioSkips.contains(AudioSkip.SKIP_NODES_WITHOUT_AUDIO) && TextUtils.isEmpty(next.getAudioFilename())) {
            if (content != null) {
                if (!content.isLocal() && !content.is("FULLY_AVAILABLE")) {
                    for (Resource resource : content.getResources()) {
                        if (resource.isAudio()) return false;
                    }
                } else if (book != null) {
                    for (IFile file : book.getDirectory().listFiles()) {
                        String extension = file.getExtension();
                        if (extension == null) continue;
                        if (extension.equalsIgnoreCase("mp3")) return false;
                    }
                }

            }
        }


        // Nodes matching no skip rule are played.
        return true;

    }

    /**
     * Fades the volume to near silence over about 15 s in 60 steps while input is ignored, after
     * saving the last mark.
     */
    private void fadeOut() {
        if (player == null) {
            return;
        }
        updateInputBehavior(ignoreInput);

        // For a volume of 1.0 each step lowers it by 1.0 / 60, about 0.0167.
        final float fadeOutTimerStep = this.player.getVolume() / (SLEEP_TIMER_FADEOUT_TIME / SLEEP_TIMER_FADEOUT_TIME_INTERVAL);
        final float fadeOutOriginalVolume = this.player.getVolume();
        saveLastMark(this.content);
        if (this.fadeOutDisposable != null) {
            this.fadeOutDisposable.dispose();
            this.fadeOutDisposable = null;
        }
        this.fadeOutDisposable = Observable.interval(SLEEP_TIMER_FADEOUT_TIME_INTERVAL, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    this.player.setVolume(this.player.getVolume() - fadeOutTimerStep);

                    // The interval counts from 0, so the fade ends on the tick numbered 60.
                    if (aLong == (SLEEP_TIMER_FADEOUT_TIME / SLEEP_TIMER_FADEOUT_TIME_INTERVAL)) {
                        fadeOutDone(fadeOutOriginalVolume);
                    }
                }, (e) -> {
                    fadeOutDone(fadeOutOriginalVolume);
                });

    }

    /**
     * Pauses, restores the volume captured before the fade, re-enables input and steps back 15
     * seconds, then clears the fade timer so the polling loop resumes progress and sleep checks.
     */
    private void fadeOutDone(final float fadeOutOriginalVolume) {
        pause();
        if (this.player != null) {
            this.player.setVolume(fadeOutOriginalVolume);
        }
        if (this.allowInput == null) {
            setAllowInput();
        }
        updateInputBehavior(allowInput);
        previous(Navigation.SKIP_15_SECONDS);
        if (this.fadeOutDisposable != null) {
            this.fadeOutDisposable.dispose();
            this.fadeOutDisposable = null;
        }
    }

    @Override
    public Single<Boolean> onSessionTimeout() {
        return setProviders().map(b -> {
            nodeProvider.getNode(book.getCurrentNode(), this::prepareForPlay);
            return b;
        });
    }

    @SuppressWarnings("SameParameterValue")
    @Override
    public void onFatalError(int errorCode) {
        errorInternal(errorCode);
    }

    @Override
    public void onPlayerError(final PlaybackException e) {
        // Exo-specific errors use their typed handler overload; other playback errors use the
        // general one.
        if (e instanceof ExoPlaybackException) {
            this.errorHandler.handleError((ExoPlaybackException) e);
            return;
        }
        this.errorHandler.handleError(e);
    }

    @Override
    public void onNotificationStarted(int notificationId, Notification notification) {
        // The manager's notification replaces the placeholder and becomes the foreground
        // notification.
        this.notification = notification;
        startForeground();
    }

    @Override
    public void onNotificationCanceled() {
        stopForeground(true);
        stopSelf();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {

        // Stored for the polling loop, which treats STATE_ENDED as the end of the clip.
        this.playerState = state;

        // For TTS, each ended file plays the next queued one; once the queue is empty, the next
        // node is fetched unless this was the last node.
        if (isPlayingTts && state == Player.STATE_ENDED) {
            if (audioQueue.size() > 0) {
                playTtsUri(audioQueue.remove(0));
                return;
            }
            // Pending is raised before the switch and cleared in its callback so the polling loop
            // does not start a second switch.
            isPending = true;
            isPlayingTts = false;

            if (book.isLastNode()) {
                isPending = false;
                return;
            }

            switchToNextNode(hasNext -> isPending = false);
            return;
        }
    }

    @Override
    public void onMediaButtonPlay() {
        play();
    }

    @Override
    public void onMediaButtonPause() {
        pause();
    }

    @Override
    public void onMediaButtonNext() {
        next();
    }

    @Override
    public void onMediaButtonPrevious() {
        previous();
    }

    public void onParseInfoRetrieved() {
        if (this.content != null) {
            // The duration calculator lets the polling loop report progress as a percentage of
            // total duration.
            this.durationCalculator = new DurationCalculator(this.content.getParseInfo());
            for (DaisyPlayerListener daisyPlayerListener : this.daisyPlayerListeners) {
                daisyPlayerListener.onParseInfo();
            }
        }
    }
}
