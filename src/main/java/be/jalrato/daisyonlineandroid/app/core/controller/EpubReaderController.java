/*
 * Drives the reading screen for an EPUB or PDF publication: it decides which renderer the file
 * needs, hands a random-access data source to the UI, and then reacts to callbacks from the
 * reading-system view about position, progress, navigation data and playback. Speech comes in two
 * modes. In TTS mode, utterances arrive through enqueue, are synthesized per language into audio
 * files and are played one chunk at a time on an ExoPlayer. In AUDIO mode, the reading system's
 * synchronized media player is driven directly. Navigation by sentence, page or heading level
 * keeps one-slot undo and redo stacks of locators. Many methods read the same shared state:
 * currentState, currentLocation, ttsQueue and audioQueue. Callers must follow an order:
 * construction runs init against the cached readable, initialize() starts rendering, and
 * publicationLoaded must arrive before any method that uses the reading-system view.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.bookmark.BookmarkManager;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.base.DisposableController;
import be.jalrato.daisyonlineandroid.app.core.controller.colibriotoc.BookmarkController;
import be.jalrato.daisyonlineandroid.app.core.controller.colibriotoc.HeadingController;
import be.jalrato.daisyonlineandroid.app.core.controller.colibriotoc.PageController;
import be.jalrato.daisyonlineandroid.app.core.database.usersettings.UserSettings;
import be.jalrato.daisyonlineandroid.app.core.enums.EpubAudioSkip;
import be.jalrato.daisyonlineandroid.app.core.enums.EpubFontSize;
import be.jalrato.daisyonlineandroid.app.core.enums.EpubNavigationMode;
import be.jalrato.daisyonlineandroid.app.core.enums.FontStyle;
import be.jalrato.daisyonlineandroid.app.core.enums.HighlightColour;
import be.jalrato.daisyonlineandroid.app.core.enums.LineSpacing;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.enums.ThemeColour;
import be.jalrato.daisyonlineandroid.app.core.enums.TtsEngine;
import be.jalrato.daisyonlineandroid.app.core.enums.UserSetting;
import be.jalrato.daisyonlineandroid.app.core.factory.TelnetroRendererFactory;
import be.jalrato.daisyonlineandroid.app.core.factory.TtsEngineFactory;
import be.jalrato.daisyonlineandroid.app.core.misc.EpubStreamableRandomAccessDataSource;
import be.jalrato.daisyonlineandroid.app.core.misc.ParcelFileDescriptorRandomAccessDataSource;
import be.jalrato.daisyonlineandroid.app.core.misc.Storage;
import be.jalrato.daisyonlineandroid.app.core.model.telnetro.TelnetroModel;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.content.Lastmark;
import be.jalrato.daisyonlineandroid.app.core.model.readable.EpubReadable;
import be.jalrato.daisyonlineandroid.app.core.model.readable.EpubStreamReadable;
import be.jalrato.daisyonlineandroid.app.core.model.readable.Readable;
import be.jalrato.daisyonlineandroid.app.core.model.toc.Heading;
import be.jalrato.daisyonlineandroid.app.core.player.tts.base.BaseTtsEngine;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.app.core.util.DisposableUtil;
import be.jalrato.daisyonlineandroid.daisyparser.Navigation;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;
import be.jalrato.daisyonlineandroid.framework.core.files.IFile;
import be.jalrato.daisyonlineandroid.framework.core.files.IoFile;
import be.jalrato.daisyonlineandroid.framework.core.files.Zippedfile;
import be.jalrato.daisyonlineandroid.framework.ui.list.misc.TreeNode;

import com.telnetro.core.base.AttributeData;
import com.telnetro.core.io.RandomAccessDataSource;
import com.telnetro.core.locator.SimpleLocatorData;
import com.telnetro.core.publication.base.ContentDocumentLayout;
import com.telnetro.readingsystem.base.TelnetroReadingSystemView;
import com.telnetro.readingsystem.base.FetchNavigationItemReferencesOptions;
import com.telnetro.readingsystem.base.NavigationCollectionType;
import com.telnetro.readingsystem.base.PublicationStylePalette;
import com.telnetro.readingsystem.base.ReaderDocument;
import com.telnetro.readingsystem.base.ReaderPublication;
import com.telnetro.readingsystem.base.ReaderPublicationNavigation;
import com.telnetro.readingsystem.base.ReaderPublicationNavigationCollection;
import com.telnetro.readingsystem.base.ReaderPublicationNavigationItem;
import com.telnetro.readingsystem.base.ReaderPublicationNavigationItemReference;
import com.telnetro.readingsystem.base.ReadingSessionOptions;
import com.telnetro.readingsystem.base.Renderer;
import com.telnetro.readingsystem.base.SearchResultItem;
import com.telnetro.readingsystem.base.SyncMediaPlayer;
import com.telnetro.readingsystem.base.TtsSynthesizerCallbacks;
import com.telnetro.readingsystem.base.TtsUtteranceData;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Listens to ExoPlayer events so that the end of a synthesized audio chunk, reported through
 * onPlayerStateChanged, advances the TTS loop, and so that playback errors pause the controller.
 */
public class EpubReaderController extends DisposableController  implements Player.Listener {

    /**
     * Holds a position the UI can turn into a bookmark. toc() stores one in the cache with an
     * empty title, and addBookmark() stores one with the current chapter title.
     */
    public static class EpubBookmark {
        final Content content;
        final SimpleLocatorData location;
        final String title;

        public EpubBookmark(Content content, SimpleLocatorData location, String title) {
            this.content = content;
            this.location = location;
            this.title = title;
        }

        public Content getContent() {
            return content;
        }

        public SimpleLocatorData getLocation() {
            return location;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Chosen by onPlayerSet. In TTS, text is synthesized and played on the ExoPlayer field. In
     * AUDIO, play and pause go to the reading system's SyncMediaPlayer.
     */
    public enum PlayMode {
        TTS,
        AUDIO
    }

    /**
     * Carries no data. It is posted on every readingPositionChanged so that listeners know a
     * current location now exists.
     */
    public static class PositionAvailableEvent {}

    /**
     * The view side of the controller. Every visible change, from loading the publication to
     * updating buttons and dialogs, goes through these callbacks.
     */
    public interface UIHandler {
        void renderEpub(RandomAccessDataSource file, ReadingSessionOptions readingSessionOptions);
        void renderPdf(RandomAccessDataSource file, ReadingSessionOptions readingSessionOptions);
        void renderCover(String coverImage);
        void renderPage(ReaderPublicationNavigationItem item);
        void renderNavigation(Navigation mode, boolean jumpToMark);
        void renderNavigationList(List<Navigation> navigationList);
        void renderError(int resourceString);
        void renderError(String resourceString);
        void renderPlay();
        void renderPause();
        void renderLocator(SimpleLocatorData locator);
        void renderPrevious();
        void renderNextPage();
        void renderPreviousPage();
        void renderNavigationMode(EpubNavigationMode mode);
        void renderHighlightColorEnabled(boolean muted);
        void renderControls(boolean supportsTTS, boolean mutingEnabled);
        void renderPlayerControls();
        void renderReaderDocuments(List<ReaderDocument> documents);
        void renderRenderer(Renderer renderer);
        void renderFirstPage();
        void renderProgress(int currentPage, int total);
        void renderAddBookmark();
        void renderDetails();
        void renderReaderSettings(PublicationStylePalette stylePalette, FontStyle fontFamilyName, double fontSizeAdjust, double lineHeight, String highlightForegroundColor, String highlightBackgroundColor, String highlightModeName, boolean muted);
        void renderToc();
        void renderMiniSleepTimer(long remainingTime);
        void renderSearchText();
        void renderSearchResult(SearchResultItem resultItem);
        void renderSetPlaybackSpeed();
        void renderPosition(String eBookTitle, String chapterTitle, String pageName, int currentTime, int totalTime, int percentage);
        void renderNextPrevPageButtonsColor(final int color);
    }

    /**
     * The controller's own view of whether playback runs. togglePlay flips it, while
     * onPlayStarted, onPlayPaused, onError and onPlayerError set it from outside events.
     */
    public enum State {
        PLAYING,
        PAUSED
    }

    /**
     * The fade lasts 15000 ms in 250 ms steps, which gives 60 ticks. That count is why fadeOut
     * finishes when the interval index reaches 60.
     */
    private static final int SLEEP_TIMER_FADEOUT_TIME = 15000;
    private static final int SLEEP_TIMER_FADEOUT_TIME_INTERVAL = 250;

    private final Context context;
    private final UIHandler uiHandler;

    /**
     * Plays only the synthesized TTS audio files. It is built in init, stopped in stopPlayer and
     * released in destroy.
     */
    private SimpleExoPlayer player;
    /**
     * Supplied by onPlayerSet and null until then, so every use is guarded.
     */
    private SyncMediaPlayer mediaPlayer;
    private EpubNavigationMode navigationMode;
    private Navigation navigation;
    /**
     * Locators for heading-level navigation. Every push is preceded by clearing that same stack,
     * so each holds at most one locator at a time.
     */
    private Deque<SimpleLocatorData> undoStack;
    private Deque<SimpleLocatorData> redoStack;
    private Readable readable;
    private ProgressiveMediaSource.Factory factory;
    /**
     * The publication's default locator URL, set in publicationLoaded. It replaces placeholder
     * bookmark URIs in getCorrectBookmarkUri.
     */
    private String locatorUri;
    /**
     * The last utterance passed to speak. It is cleared only when speaking actually starts, so
     * togglePlay can retry it after TTS was disabled or muted.
     */
    private TtsUtteranceData queuedUtterance = null;
    /**
     * Set while previous() steps backwards. If the next enqueued utterance is a skippable page
     * number, enqueue steps back once more instead of queuing it.
     */
    private boolean previous = false;
    private State currentState = State.PAUSED;
    private TelnetroReadingSystemView telnetroReadingSystemView;

    /**
     * pages and currentPage are filled by onProgress. progressChanged and the page-based branch of
     * getProgress need them to be set.
     */
    private Integer pages = null;
    private SimpleLocatorData currentLocation;
    private Integer currentPage = null;
    private ReaderPublicationNavigation navigationData = null;


    private UserSettings userSettings;

    /**
     * These three distinct integers serve as the keys that addSingleDisposable and
     * disposeSingleDisposable use for the synthesis subscription, the fade-out interval and the
     * sleep-timer poll.
     */
    private int audioDisposable = 0;
    /**
     * The utterance whose audio is being synthesized or played. It is cleared when its last chunk
     * ends or when navigation interrupts speech.
     */
    private TtsUtteranceData currentUtterance;
    /**
     * Receives utterance boundary, end and error reports. Without it, onPlayerStateChanged does
     * nothing.
     */
    private TtsSynthesizerCallbacks ttsSynthesizerCallbacks;
    /**
     * Engines keyed by language code. They are created lazily by initTTSEngine and disposed in
     * destroy.
     */
    private final Map<String, BaseTtsEngine> ttsEngines = new HashMap<>();
    /**
     * Utterances delivered by enqueue that are waiting to be spoken. Navigation empties it so that
     * speech restarts from the new position.
     */
    private final List<TtsUtteranceData> ttsQueue = new ArrayList<>();
    private PlayMode playMode = PlayMode.TTS;
    private int fadeOutDisposable = 1;
    private int sleepTimerDisposable = 2;
    /**
     * URIs of synthesized chunks for the current utterance. onComplete plays the first one, and
     * each STATE_ENDED plays the next.
     */
    private final List<Uri> audioQueue = new ArrayList<>();
    /**
     * Heading tree rebuilt from navigation data. nextLevel and previousLevel flatten it to search
     * for the neighbouring heading.
     */
    private final List<TreeNode<Heading>> headings = new ArrayList<>();
    /**
     * Starts as sentence and page only. onNavigationData widens it once the publication's headings
     * are known.
     */
    private List<Navigation> navigationList = Arrays.asList(Navigation.SENTENCE, Navigation.PAGE);
    /**
     * Set for autoplay in TTS mode, so that the first enqueued utterance starts playback through
     * togglePlay.
     */
    private boolean playAfterUtteranceAdded = false;

    /**
     * init runs immediately. The readable must therefore already be in the cache and a session
     * user must exist before construction.
     */
    public EpubReaderController(Context context, UIHandler uiHandler) {
        this.context = context;
        this.uiHandler = uiHandler;
        init();
    }

    /**
     * Reapplies reader settings every time the controller resumes, so values stored while it was
     * away take effect.
     */
    @Override
    protected void resume() {
        super.resume();
        applyReaderSettings();
    }

    /**
     * Prepares the controller. It clears temporary TTS files, loads settings and the cached
     * readable, starts the sleep-timer poll, builds the ExoPlayer and subscribes to bus events.
     */
    private void init() {
        // Deletes the plain files left in the TTS temp directory. Subdirectories are kept.
        for (File file: Storage.getInstance().getTtsTempFile().listFiles()) {
            if (!file.isDirectory()) {
                file.delete();
            }
        }
        undoStack = new ArrayDeque<>();
        redoStack = new ArrayDeque<>();
        // Cached here and read again by applyReaderSettings, so later setting changes are picked
        // up from the same object.
        userSettings = SessionManager.getInstance().getCurrent().getUser().getSettings();
        navigationMode = userSettings.get(UserSetting.EPUB_NAVIGATION_MODE, EpubNavigationMode.class, Application.getInstance().getConfig().getDefaultEpubNavigationMode());
        navigation = SystemSettings.get(SystemSetting.NAVIGATION_LEVEL, Navigation.class, Navigation.SENTENCE);
        // Anything other than the two EPUB readable types reports a general error, but init still
        // continues.
        readable = Cache.get(Key.READABLE);
        if (readable instanceof EpubReadable || readable instanceof EpubStreamReadable) {
            //do nothing
        } else {
            uiHandler.renderError(R.string.error_general);
        }
        // Polls the sleep timer about every 500 ms. The Single emits once, and repeatWhen
        // resubscribes 500 ms after each completion, so checkSleeptimer runs on every cycle.
        // Errors are mapped to a string and dropped.
        addSingleDisposable(sleepTimerDisposable, Single.just(true).repeatWhen(completed -> completed.delay(500, TimeUnit.MILLISECONDS))
                .subscribe(result -> checkSleeptimer(), String::valueOf));
        // The player must exist before updateMute and setReadingSpeed run, because setReadingSpeed
        // applies the speed only to a non-null player.
        SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(context);
        builder.setTrackSelector(new DefaultTrackSelector(context));
        player = builder.build();
        updateMute();
        setReadingSpeed();
        // The controller registers itself so that onPlayerStateChanged and onPlayerError receive
        // ExoPlayer events.
        player.addListener(this);
        // The media source factory that speak and playTtsUri use to wrap each synthesized file
        // URI.
        factory = new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(context, Util.getUserAgent(context, context.getPackageName())));
        // Syncs the bookmarks for this content without waiting on the result.
        BookmarkManager.getInstance().syncBookmarksAndForget(readable.content, null);
        // Bookmark positions may carry placeholder URIs, so getCorrectBookmarkUri resolves them
        // before the locator is rendered.
        addRxBusDisposable(RxBus.getInstance().register(BookmarkController.BookmarkNavigatedEvent.class, bookmark -> {
            renderLocator(new SimpleLocatorData(getCorrectBookmarkUri(bookmark.position.getUri()), Collections.singletonList(bookmark.position.getReference())));
        }));
        // Heading and page navigation from other screens goes through renderLocator and
        // renderPage, which stop TTS before the UI moves.
        addRxBusDisposable(RxBus.getInstance().register(HeadingController.TelnetroLocatorEvent.class, event -> renderLocator(event.locatorData)));
        // Page list selections from the page screen arrive here as navigation items.
        addRxBusDisposable(RxBus.getInstance().register(PageController.TelnetroPageNavigatedEvent.class, event -> renderPage(event.index)));
        addRxBusDisposable(RxBus.getInstance().register(ReadingSpeedDialogController.ReadingSpeedChangedEvent.class, event -> setReadingSpeed()));
        addRxBusDisposable(RxBus.getInstance().register(EpubReaderMenuController.ToggleTts.class, toggle -> updateMute()));
        addRxBusDisposable(RxBus.getInstance().register(EpubReaderMenuController.AddBookmark.class, add -> addBookmark()));
        addRxBusDisposable(RxBus.getInstance().register(EpubReaderMenuController.TOC.class, add -> toc()));
        addRxBusDisposable(RxBus.getInstance().register(EpubReaderMenuController.Search.class, add -> uiHandler.renderSearchText()));
        addRxBusDisposable(RxBus.getInstance().register(SearchEpubTextController.TelnetroNavigateEvent.class, event -> jumpToSearchResult(event.item)));
        addRxBusDisposable(RxBus.getInstance().register(EpubReaderMenuController.Position.class, position -> renderPosition()));
        // Pauses only when playing, because togglePlay would otherwise start playback.
        addRxBusDisposable(RxBus.getInstance().register(EpubReaderMenuController.PausePlayerEvent.class, event -> {
            if (currentState.equals(State.PLAYING)) {
                togglePlay();
            }
        }));
        // Fired by checkSleeptimer when the deadline passes, and handled by triggerSleepTimer.
        addRxBusDisposable(RxBus.getInstance().register(SleepTimerController.SleepTimerEvent.class, event -> triggerSleepTimer()));
    }

    /**
     * For IoFile sources, the file counts as EPUB when opened as a zip it contains container.xml.
     * If that check fails or finds nothing, the result falls back to the file extension "epub",
     * compared case-insensitively.
     */
    private boolean isEpubFile() {
        if (readable.source instanceof IoFile) {
            try {
                // An IOException while opening the archive returns false right away and skips the
                // extension check.
                IFile file = new Zippedfile(context, (IFile) readable.source).findFile("container.xml");
                if (file != null) {
                    return true;
                }
            } catch (IOException e) {
                return false;
            }
        }
        // Non-IoFile sources are cast to IFile and judged by extension alone.
        String extension = ((IFile) readable.source).getExtension();
        return extension != null && extension.equalsIgnoreCase("epub");
    }

    /**
     * For IoFile sources, the file is read from disk and counts as PDF when its first four bytes
     * are "%PDF". If fewer than four bytes can be read, the result is false. An IOException falls
     * through to the extension check for "pdf".
     */
    private boolean isPdfFile() {
        if (readable.source instanceof IoFile) {
            try {
                try (FileInputStream fis = new FileInputStream(((IoFile) readable.source).getFile())) {
                    byte[] signature = new byte[4];
                    int bytesRead = fis.read(signature);
                    // A file shorter than four bytes is not PDF, and the extension is not
                    // consulted.
                    if (bytesRead != 4) {
                        return false;
                    }
                    String pdfSignature = new String(signature);
                    // A readable file whose header differs returns false here, even if its
                    // extension is "pdf".
                    return "%PDF".equals(pdfSignature);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String extension = ((IFile) readable.source).getExtension();
        return extension != null && extension.equalsIgnoreCase("pdf");
    }

    /**
     * SLEEP_TIME holds an absolute deadline in epoch milliseconds, and 0 means no timer. Once the
     * deadline passes, the event is posted on every poll until triggerSleepTimer removes the
     * setting.
     */
    private void checkSleeptimer() {
        long waitUntil = SystemSettings.get(SystemSetting.SLEEP_TIME, Long.class, 0L);
        if (waitUntil > 0 && sleeptimeElapsed(waitUntil)) {
            RxBus.getInstance().post(new SleepTimerController.SleepTimerEvent(true));
        }
    }

    /**
     * Elapsed when the deadline is now or in the past. For example, a deadline equal to the
     * current millisecond gives 0 and counts as elapsed.
     */
    private boolean sleeptimeElapsed(long waitUntil) {
        return waitUntil - System.currentTimeMillis() <= 0;
    }

    /**
     * Builds the random-access source the reading system reads from. A local EPUB opens its URI
     * read-only through the ContentResolver. A streamable EPUB wraps its URL and size. Any other
     * readable type, or a missing file, gives null, and the render methods then show nothing.
     */
    private RandomAccessDataSource getDataSource() {
        if (readable instanceof EpubReadable) {
            Uri u = ((EpubReadable) readable).source.getUri();
            try {
                // The descriptor opened here is handed to the data source together with its stat
                // size.
                ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(u, "r");
                // The stat size tells the data source how many bytes it may read.
                return new ParcelFileDescriptorRandomAccessDataSource(parcelFileDescriptor, parcelFileDescriptor.getStatSize());
            } catch (FileNotFoundException fileNotFoundException) {
                fileNotFoundException.printStackTrace();
                return null;
            }
        } else if (readable instanceof EpubStreamReadable) {
            // The stream source must be an EpubStreamableSource. Its URL and size define the
            // remote byte range.
            EpubStreamReadable epubStreamReadable = (EpubStreamReadable) readable;
            return new EpubStreamableRandomAccessDataSource(((EpubStreamReadable.EpubStreamableSource) epubStreamReadable.source).url, ((EpubStreamReadable.EpubStreamableSource) epubStreamReadable.source).size);
        }
        // Reached for readable types that have no data source. Callers then skip rendering.
        return null;
    }

    /**
     * Bookmark URIs equal to "0" or "META-INF/container.xml" point at no content document. They
     * are replaced by the publication's default locator URL once one is known. Any other URI, or
     * any URI while locatorUri is still empty, is returned unchanged.
     */
    private String getCorrectBookmarkUri(final String uri) {
        if ((uri.equals("0") || uri.equals("META-INF/container.xml")) && !TextUtils.isEmpty(locatorUri)) {
            return locatorUri;
        }
        return uri;
    }

    /**
     * Renders only when a data source could be built.
     */
    private void renderEpub() {
        RandomAccessDataSource dataSource = getDataSource();
        if (dataSource != null) {
            // The session id is a name-based UUID built from the content id bytes, so the same
            // book always gets the same id for the user.
            ReadingSessionOptions options = new ReadingSessionOptions(UUID.nameUUIDFromBytes(readable.content.getId().getBytes()).toString(), SessionManager.getInstance().getCurrent().getUser().getUsername());
            uiHandler.renderEpub(dataSource, options);
        }
    }

    private void renderPdf() {
        RandomAccessDataSource dataSource = getDataSource();
        if (dataSource != null) {
            ReadingSessionOptions options = new ReadingSessionOptions(UUID.nameUUIDFromBytes(readable.content.getId().getBytes()).toString(), SessionManager.getInstance().getCurrent().getUser().getUsername());
            uiHandler.renderPdf(dataSource, options);
        }
    }

    /**
     * Returns the remaining milliseconds until the deadline, never negative. For example, a
     * deadline 30000 ms ahead returns 30000, while an unset (0) or past deadline returns 0.
     */
    private long calculateCountdownTime(long waitUntil) {
        if (waitUntil > 0) {
            long countdownTime = waitUntil - System.currentTimeMillis();
            if (countdownTime > 0) {
                return countdownTime;
            }
        }
        return 0;
    }

    /**
     * Stores the publication navigation, rebuilds the heading tree from it, then recomputes which
     * navigation levels the UI may offer. The current level is re-rendered without jumping to a
     * mark.
     */
    private void onNavigationData(final ReaderPublicationNavigation navigationData) {
        this.navigationData = navigationData;
        // The builder is given only the navigation data. Its two other arguments are null.
        HeadingController.HeadingsBuilder builder = new HeadingController.HeadingsBuilder(null, null, navigationData);
        headings.clear();
        headings.addAll(builder.getHeadings());
        // Must come after the headings are refilled, because getNavigationList reads their depth.
        navigationList = getNavigationList(headings);
        uiHandler.renderNavigationList(navigationList);
        uiHandler.renderNavigation(navigation, false);
    }

    /**
     * The stored speed is a percentage. For example, 150 becomes a rate of 1.5 on both the
     * ExoPlayer and the sync media player, where those exist.
     */
    private void setReadingSpeed() {
        int newSpeed = SystemSettings.get(SystemSetting.READING_SPEED, Integer.class, context.getResources().getInteger(R.integer.reading_speed_default));
        if (player != null) {
            // The float divisor keeps fractions. For example, 75 becomes 0.75 instead of 0.
            PlaybackParameters params = new PlaybackParameters(newSpeed / 100f);
            player.setPlaybackParameters(params);
        }
        if (mediaPlayer != null) {
            mediaPlayer.setPlaybackRate(newSpeed / 100f);
        }
    }

    /**
     * Creates the configured TTS engine for one language and caches it under that language key, so
     * that speak builds each engine only once.
     */
    private void initTTSEngine(String lang) {
        TtsEngine engine = Application.getInstance().getConfig().getTtsEngine();
        BaseTtsEngine ttsEngine;
        try {
            ttsEngine = TtsEngineFactory.create(context, engine, lang);
        } catch (UnsatisfiedLinkError e) {
            // An UnsatisfiedLinkError from the configured engine falls back to the USER_DEFINED
            // engine for the same language.
            ttsEngine = TtsEngineFactory.create(context, TtsEngine.USER_DEFINED, lang);
        }
        // Stored under the mapped language key that speak passes in, so the containsKey check
        // there finds it next time.
        ttsEngines.put(lang, ttsEngine);
    }

    private boolean isTtsEnabled() {
        return playMode.equals(PlayMode.TTS);
    }

    private void renderNavigationMode(EpubNavigationMode navigationMode) {
        this.navigationMode = navigationMode;
        uiHandler.renderNavigationMode(navigationMode);
    }

    /**
     * Speaks one utterance. It picks or creates the engine for the utterance's language, splits
     * the text for that engine's locale, and synthesizes it into audio files. When synthesis
     * completes, the first file plays. The remaining files are played by onPlayerStateChanged as
     * each one ends.
     */
    private void speak(TtsUtteranceData utteranceData) {
        // Remembered before the mode checks, so a call made while muted or in AUDIO mode can be
        // retried by togglePlay.
        queuedUtterance = utteranceData;

        // In AUDIO mode or when muted, nothing is synthesized and the utterance stays in
        // queuedUtterance.
        if (!isTtsEnabled() || isMuted()) {
            return;
        }
        // Cleared only once speaking actually begins.
        queuedUtterance = null;
        currentUtterance = utteranceData;
        String lang;
        // Utterances without a language tag fall back to "en".
        if (!TextUtils.isEmpty(utteranceData.getText().getLang())) {
            lang = currentUtterance.getText().getLang();
        } else {
            lang = "en";
        }
        // The code "no" is mapped to "nb", and the mapped code is used as the engine key.
        final String fLang = lang.equalsIgnoreCase("no") ? "nb" : lang;
        // The engine is created on first use for each language.
        if (!ttsEngines.containsKey(fLang)) {
            initTTSEngine(fLang);
        }
        // Chunks left over from an earlier utterance are dropped before new ones arrive.
        audioQueue.clear();
        // A skipped utterance still passes through onPlayerStateChanged below, so its end is
        // reported and the queue advances.
        if (shouldPlayUtterance(utteranceData)) {
            BaseTtsEngine engine = ttsEngines.get(fLang);
            // When the engine returns an empty Optional, nothing is subscribed.
            Optional<Observable<Uri>> maybeUris = engine.synthesize(BaseTtsEngine.splitText(currentUtterance.getText().getValue(), engine.getLocale()));
            maybeUris.ifPresent(uriObservable -> uriObservable.observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Observer<Uri>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                            // The synthesis subscription is registered under the audioDisposable
                            // key.
                            addSingleDisposable(audioDisposable, disposable);
                        }

                        @Override
                        public void onNext(Uri uri) {
                            // Chunks are appended in the order the engine emits them, which is
                            // also the order they are played.
                            audioQueue.add(uri);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Partial chunks are discarded and an end is simulated, so the
                            // utterance is still reported as finished and the next one can start.
                            e.printStackTrace();
                            audioQueue.clear();
                            onPlayerStateChanged(true, Player.STATE_ENDED);
                        }

                        @Override
                        public void onComplete() {
                            // Plays the first chunk. The rest wait in audioQueue for STATE_ENDED.
                            MediaItem mediaItem = new MediaItem.Builder().setUri(audioQueue.remove(0)).build();
                            player.prepare(factory.createMediaSource(mediaItem));
                            player.setPlayWhenReady(true);
                        }
                    }));
        } else {
            // The utterance is treated as already spoken. It is reported as ended and the queue
            // moves on.
            onPlayerStateChanged(true, Player.STATE_ENDED);
        }
    }

    /**
     * Decides whether an utterance should be spoken. Only the SKIP_SKIPPABLE_PAGE_NUMBERS setting
     * skips anything: an utterance is skipped when any attribute value of its node contains
     * "page", ignoring case. Utterances without node data are always spoken.
     */
    private boolean shouldPlayUtterance(final TtsUtteranceData utteranceData) {
        EpubAudioSkip epubAudioSkip = SessionManager.getInstance().getCurrent().getUser().getSettings().get(UserSetting.EPUB_AUDIO_SKIP_SETTING, EpubAudioSkip.class, Application.getInstance().getConfig().getDefaultEpubAudioSkip());
        // The skip setting is read from the session user every time, so a change applies to the
        // next utterance.
        if (epubAudioSkip == EpubAudioSkip.SKIP_SKIPPABLE_PAGE_NUMBERS && utteranceData.getNodeData() != null) {
            // For example, an attribute value of "pagebreak" contains "page", so the utterance is
            // skipped.
            for (AttributeData attribute: utteranceData.getNodeData().getAttributes()) {
                if (attribute.getValue().toLowerCase().contains("page")) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Mute is a system-wide setting read on every call, and it defaults to false.
     */
    private boolean isMuted() {
        return SystemSettings.get(SystemSetting.TELNETRO_MUTE, Boolean.class, false);
    }

    private void updateMute() {
        updateMute(false);
    }

    /**
     * Refreshes the controls and highlight state for the current mute value, and pauses running
     * playback unless keepPlaying is set. initialize passes true, so its first refresh never
     * toggles playback.
     */
    private void updateMute(final boolean keepPlaying) {
        boolean muted = isMuted();
        uiHandler.renderControls(Application.getInstance().getConfig().supportsEpubControls(), muted);
        uiHandler.renderHighlightColorEnabled(muted);
        // Pauses because a mute change while playing would otherwise leave speech running in the
        // new state.
        if (!keepPlaying && currentState == State.PLAYING) {
            togglePlay();
        }
    }

    /**
     * Opens the table of contents once both the page count and the navigation data are known. It
     * caches a bookmark at the current location and a model of the book, then looks up which TOC
     * or custom navigation entry contains the current location. The TOC is rendered whether or not
     * that lookup succeeds.
     */
    private void toc() {
        // Before onProgress and onNavigationData have both run, the request is ignored.
        if (pages != null && navigationData != null) {
            Cache.put(Key.TELNETRO_BOOKMARK, new EpubBookmark(readable.content, currentLocation, ""));
            Cache.put(Key.TELNETRO_MODEL, new TelnetroModel(readable.content, pages, navigationData, isEpubFile()));
            // Uses the first reader publication and the current location. publicationLoaded must
            // have set the view before this runs.
            telnetroReadingSystemView.getReadingSystemEngine().getReaderPublications().get(0).getContentLocation(currentLocation)
                    .fetchNavigationItemReferences(
                            new FetchNavigationItemReferencesOptions(
                                    Arrays.asList(
                                            NavigationCollectionType.TOC,
                                            NavigationCollectionType.CUSTOM
                                    ),
                                    true
                            ),
                            result -> {
                                // Only the first entry in range is stored as the current item, so
                                // the TOC screen can mark it.
                                List<ReaderPublicationNavigationItemReference> items = result.getItemsInRange();
                                if (!items.isEmpty()) {
                                    ReaderPublicationNavigationItem item = getNavigationItemDataForId(items.get(0).getNavigationItemId());
                                    Cache.put(Key.TELNETRO_CURRENT_NAV_ITEM, item);
                                }
                                // Rendered whether or not a current item was found. The error
                                // callback renders it as well.
                                uiHandler.renderToc();
                                return null;
                            },
                            error -> {
                                // A failed lookup still opens the TOC, only without a current
                                // item.
                                uiHandler.renderToc();
                                return null;
                            }
                    );
        }
    }

    /**
     * Stops TTS before the UI jumps to the search hit, so old speech does not continue at the new
     * place.
     */
    private void jumpToSearchResult(SearchResultItem item) {
        pageAboutToChange();
        uiHandler.renderSearchResult(item);
    }

    /**
     * Returns progress as a whole percentage. With a sync media player, it uses elapsed time
     * against the summed segment durations, for example 30000 of 120000 ms gives 25. If the
     * duration is 0 or the elapsed time is -1, it uses currentPage against pages instead, for
     * example page 3 of 12 also gives 25. Without a media player, it returns the stored content
     * progress.
     */
    private int getProgress() {
        if (mediaPlayer != null) {
            int currentTime = mediaPlayer.getApproximateElapsedTime();
            int duration = 0;
            // The timeline exposes no total, so the total duration is the sum of every segment's
            // approximate length.
            for (int i=0; i<mediaPlayer.getTimeline().getSegments().size(); i++) {
                duration+=mediaPlayer.getTimeline().getSegments().get(i).getApproximateDurationMs();
            }
            // Both operands are switched together, so time is never divided by pages.
            final double parts = (duration == 0 || currentTime == -1) ? currentPage : currentTime;
            final double total = (duration == 0 || currentTime == -1) ? pages : duration;
            double percentage = parts / total * 100f;
            return (int) Math.round(percentage);
        }
        // Falls back to whatever progress was stored on the content earlier.
        return readable.content.getProgress();
    }

    /**
     * Shows the position dialog: book title, chapter title, page name, elapsed and total seconds,
     * and progress percentage. It reads the sync media player from the reading-system view rather
     * than the field. The page name is fetched first and the chapter title second.
     */
    private void renderPosition() {
        if (telnetroReadingSystemView != null) {
            // Nothing is rendered until the reading system has a sync media player.
            SyncMediaPlayer mediaPlayer = telnetroReadingSystemView.getReadingSystemEngine().getReaderView().getSyncMediaPlayer();
            if (mediaPlayer != null) {
                int duration = 0;
                for (int i=0; i<mediaPlayer.getTimeline().getSegments().size(); i++) {
                    duration+=mediaPlayer.getTimeline().getSegments().get(i).getApproximateDurationMs();
                }
                int currentTime = mediaPlayer.getApproximateElapsedTime();
                final int totalDuration = duration;
                // The two-argument callback receives a null page name on error, and that is shown
                // as an empty name.
                DisposableUtil.addToComposite(getCurrentPageName(), getCompositeDisposable()).subscribe((pageName, error) -> {
                    // A failed page-name lookup does not block the dialog.
                    final String name = (pageName == null ? "" : pageName);
                    // Times are divided by 1000 to turn milliseconds into seconds. For example,
                    // 125400 ms shows as 125.
                    DisposableUtil.addToComposite(getCurrentTitle(), getCompositeDisposable()).subscribe(chapterTitle -> {
                        uiHandler.renderPosition(readable.content.getTitle(), chapterTitle, name, currentTime / 1000, totalDuration / 1000, getProgress());
                    }, e -> {
                        // A failed title lookup still renders the position, with an empty chapter
                        // title.
                        uiHandler.renderPosition(readable.content.getTitle(), "", name, currentTime / 1000, totalDuration / 1000, getProgress());
                    });
                });
            }
        }
    }

    /**
     * Resolves the title of the first TOC or custom navigation entry that covers the current
     * location. When no entry covers it, the book title is used with underscores turned into
     * spaces.
     */
    private Single<String> getCurrentTitle() {
        return Single.create(emitter -> {
            // Fails with "no position" until readingPositionChanged has set a location.
            // addBookmark shows that message.
            if (currentLocation == null) {
                emitter.onError(new Exception("no position"));
                return;
            }
            telnetroReadingSystemView.getReadingSystemEngine()
                    .getReaderPublications().get(0).getContentLocation(currentLocation)
                    .fetchNavigationItemReferences(
                            new FetchNavigationItemReferencesOptions(
                                    Arrays.asList(
                                            NavigationCollectionType.TOC,
                                            NavigationCollectionType.CUSTOM
                                    ),
                                    true
                            ),
                            result -> {
                                List<ReaderPublicationNavigationItemReference> items = result.getItemsInRange();
                                if (!items.isEmpty()) {
                                    ReaderPublicationNavigationItem item = getNavigationItemDataForId(items.get(0).getNavigationItemId());
                                    if (item != null) {
                                        emitter.onSuccess(item.getTextContent());
                                    } else {
                                        emitter.onSuccess("");
                                    }
                                } else if (readable != null && readable.content != null) {
                                    // For example, a book title of "My_Book" becomes "My Book".
                                    emitter.onSuccess(readable.content.getTitle().replace("_", " "));
                                } else {
                                    emitter.onError(new Exception("could not get title"));
                                }
                                return null;
                            },
                            error -> {
                                emitter.onError(error);
                                return null;
                            }
                    );
        });
    }

    /**
     * Resolves the label of the first page-list entry that covers the current location, or an
     * empty string when none does.
     */
    private Single<String> getCurrentPageName() {
        return Single.create(emitter -> {
            if (currentLocation == null) {
                emitter.onError(new Exception("no position"));
                return;
            }
            telnetroReadingSystemView.getReadingSystemEngine().getReaderPublications().get(0).getContentLocation(currentLocation)
                    .fetchNavigationItemReferences(
                            new FetchNavigationItemReferencesOptions(
                                    Collections.singletonList(
                                            NavigationCollectionType.PAGE_LIST
                                    ),
                                    true
                            ),
                            result -> {
                                List<ReaderPublicationNavigationItemReference> items = result.getItemsInRange();
                                // Stays empty when no page-list entry is in range or its id is
                                // unknown.
                                String value = "";
                                if (!items.isEmpty()) {
                                    ReaderPublicationNavigationItem item = getNavigationItemDataForId(items.get(0).getNavigationItemId());
                                    if (item != null) {
                                        value = item.getTextContent();
                                    }
                                }
                                emitter.onSuccess(value);
                                return null;
                            },
                            error -> {
                                emitter.onError(error);
                                return null;
                            }
                    );
        });
    }

    /**
     * Finds a navigation item by id. It flattens every item of every collection, depth first, and
     * scans for a match. Each call rebuilds the list, and the result is null when no item has that
     * id.
     */
    private ReaderPublicationNavigationItem getNavigationItemDataForId(int id) {
        List<ReaderPublicationNavigationItem> items = new ArrayList<>();
        // navigationData must already be set by onNavigationData.
        for (ReaderPublicationNavigationCollection collection: navigationData.getNavigationCollections()) {
            for (ReaderPublicationNavigationItem item: collection.getChildren()) {
                items.addAll(getItemDataList(item));
            }
        }
        // The first item in depth-first order with a matching id wins.
        for (ReaderPublicationNavigationItem itemData: items) {
            if (itemData.getId() == id) {
                return itemData;
            }
        }
        return null;
    }

    /**
     * Pre-order walk: the item itself comes first, then each child's subtree in order.
     */
    private List<ReaderPublicationNavigationItem> getItemDataList(ReaderPublicationNavigationItem item) {
        List<ReaderPublicationNavigationItem> data = new ArrayList<>();
        data.add(item);
        for (ReaderPublicationNavigationItem child: item.getChildren()) {
            data.addAll(getItemDataList(child));
        }
        return data;
    }

    /**
     * Stops TTS before the UI shows the chosen page.
     */
    private void renderPage(ReaderPublicationNavigationItem item) {
        pageAboutToChange();
        uiHandler.renderPage(item);
    }

    /**
     * Stops TTS before the UI moves to the locator. Bus events and jumpTo both reach the UI
     * through this method.
     */
    private void renderLocator(SimpleLocatorData locator) {
        pageAboutToChange();
        uiHandler.renderLocator(locator);
    }

    /**
     * Ends the sleep timer. The deadline is removed first, so the 500 ms poll stops re-posting the
     * event. Playback that is running fades out and is then paused. A toast is shown only when the
     * configuration asks for it.
     */
    private void triggerSleepTimer() {
        // Removed even when nothing is playing, so an expired timer does not fire again later.
        SystemSettings.remove(SystemSetting.SLEEP_TIME);
        if (currentState == State.PLAYING) {
            fadeOut();
            if (Application.getInstance().getConfig().isSupportsSleeptimerEndedMessage()) {
                Toast.makeText(context.getApplicationContext(), context.getString(R.string.sleeptimer_toast_ended), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Lowers both players' volumes step by step over about 15 seconds, then pauses and restores
     * the original volumes. Both players must exist, otherwise nothing fades.
     */
    private void fadeOut() {
        if (player == null || mediaPlayer == null) {
            return;
        }
        float currentPlayerVolume = (float) mediaPlayer.getVolume();
        float currentEpubVolume = player.getVolume();
        // The step is the starting volume divided by 60. For example, a volume of 1.0 drops by
        // about 0.0167 on each 250 ms tick.
        float stepsPlayer = currentPlayerVolume / (SLEEP_TIMER_FADEOUT_TIME / (float) SLEEP_TIMER_FADEOUT_TIME_INTERVAL);
        float stepsEpub = currentEpubVolume / (SLEEP_TIMER_FADEOUT_TIME / (float) SLEEP_TIMER_FADEOUT_TIME_INTERVAL);
        // The interval runs under the fadeOutDisposable key and is disposed in fadeOutDone.
        addSingleDisposable(fadeOutDisposable, Observable.interval(SLEEP_TIMER_FADEOUT_TIME_INTERVAL, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (player != null) {
                        player.setVolume(player.getVolume() - stepsEpub);
                    }
                    if (mediaPlayer != null) {
                        mediaPlayer.setVolume((float) (mediaPlayer.getVolume() - stepsPlayer));
                    }
                    // The interval emits 0, 1, 2 and so on, so index 60 arrives after 61 ticks,
                    // roughly 15.25 seconds.
                    if (result == 60) {
                        fadeOutDone(currentPlayerVolume, currentEpubVolume);
                    }
                }, error -> fadeOutDone(currentPlayerVolume, currentEpubVolume)));
    }

    /**
     * Finishes a fade. It pauses playback that is still running, puts back the volumes captured
     * when the fade began so the next playback is not silent, and stops the fade interval.
     */
    private void fadeOutDone(float currentPlayerVolume, float currentEpubVolume) {
        // Pauses through togglePlay, so the UI and currentState stay consistent.
        if (currentState == State.PLAYING) {
            togglePlay();
        }
        // The restored values are the volumes captured before the first step.
        if (player != null) {
            player.setVolume(currentEpubVolume);
        }
        if (mediaPlayer != null) {
            mediaPlayer.setVolume((float) currentPlayerVolume);
        }
        disposeSingleDisposable(fadeOutDisposable);
    }

    /**
     * Loads the next synthesized chunk. It starts playing only if the controller is still playing,
     * so a pause between chunks holds.
     */
    private void playTtsUri(final Uri u) {
        player.prepare(factory.createMediaSource(new MediaItem.Builder().setUri(u).build()));
        // Only loaded while paused, so the next resume continues from this chunk.
        if (currentState == State.PLAYING) {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Builds the navigation levels on offer. Sentence and page are always present, and ANY is
     * added for EPUB files. After that comes every Navigation value whose ordinal is at most the
     * deepest heading level minus one. For example, with headings three levels deep, the values
     * with ordinals 0 to 2 are added.
     */
    private List<Navigation> getNavigationList(List<TreeNode<Heading>> headings) {
        List<Navigation> navigationList = new ArrayList<>();
        navigationList.add(Navigation.SENTENCE);
        navigationList.add(Navigation.PAGE);
        // Re-checks the file type every time, which opens the archive again for local files.
        if (isEpubFile()) {
            navigationList.add(Navigation.ANY);
        }
        int maxLevel = 0;
        for (TreeNode<Heading> heading: headings) {
            int max = getMaxLevel(heading);
            if (max > maxLevel) {
                maxLevel = max;
            }
        }
        // next() and previous() later turn a chosen value back into a heading level with ordinal +
        // 1, which matches this ordinal and level offset.
        for (Navigation navigation: Navigation.values()) {
            if ((maxLevel - 1) >= navigation.ordinal()) {
                navigationList.add(navigation);
            }
        }
        return navigationList;
    }

    /**
     * Returns the deepest heading level in a subtree, using recursion.
     */
    private int getMaxLevel(TreeNode<Heading> heading) {
        int level = heading.getItem().getLevel();
        for (TreeNode<Heading> child: heading.getChildren()) {
            int max = getMaxLevel(child);
            if (max > level) {
                level = max;
            }
        }
        return level;
    }

    /**
     * Flattens the heading forest in pre-order, so headings appear in reading order with parents
     * before their children.
     */
    private List<Heading> flattenTreeList(List<TreeNode<Heading>> headings) {
        List<Heading> flatList = new ArrayList<>(0);
        for (TreeNode<Heading> heading: headings) {
            flatList.addAll(flattenTree(heading));
        }
        return flatList;
    }

    /**
     * Flattens one subtree: the node first, then each child's subtree.
     */
    private List<Heading> flattenTree(TreeNode<Heading> node) {
        List<Heading> flatList = new ArrayList<>(0);
        flatList.add(node.getItem());
        for (TreeNode<Heading> child: node.getChildren()) {
            flatList.addAll(flattenTree(child));
        }
        return flatList;
    }

    /**
     * Starts the screen: controls, cover and navigation mode first, then the file type check. The
     * EPUB check runs first, so a file that passes both checks is opened as EPUB. A file that
     * passes neither is not rendered.
     */
    public void initialize() {
        uiHandler.renderControls(Application.getInstance().getConfig().supportsEpubControls(), isMuted());
        uiHandler.renderCover(readable.content.getCover());
        renderNavigationMode(navigationMode);
        // Search is allowed for EPUB and turned off for PDF.
        if (isEpubFile()) {
            RxBus.getInstance().post(new EpubReaderMenuController.AllowSearch(true));
            renderEpub();
        } else if (isPdfFile()) {
            RxBus.getInstance().post(new EpubReaderMenuController.AllowSearch(false));
            renderPdf();
        }
        // Passing true refreshes the mute-dependent controls without pausing.
        updateMute(true);
    }

    /**
     * Saves a bookmark titled with the current chapter. The title is looked up first, and on
     * failure its message, such as "no position", is shown instead.
     */
    public void addBookmark() {
        DisposableUtil.addToComposite(getCurrentTitle(), getCompositeDisposable()).subscribe(title -> {
            Cache.put(Key.TELNETRO_BOOKMARK, new EpubBookmark(readable.content, currentLocation, title));
            uiHandler.renderAddBookmark();
        }, e -> uiHandler.renderError(e.getMessage()));
    }

    /**
     * Jumps without starting playback.
     */
    public void jumpTo(final SimpleLocatorData position) {
        jumpTo(position, false);
    }

    /**
     * Does nothing for a null position. It starts playback only when paused and play is requested.
     */
    public void jumpTo(final SimpleLocatorData position, final boolean play) {
        if (position != null) {
            renderLocator(position);
            // Never toggles while already playing, because that would pause playback.
            if (currentState.equals(State.PAUSED) && play) {
                togglePlay();
            }
        }
    }

    /**
     * Changes the navigation level and persists it. Both stacks are cleared, so undo and redo from
     * the earlier level are not replayed under the new one.
     */
    public void setNavigation(final Navigation navigation) {
        if (undoStack != null) {
            undoStack.clear();
        }
        if (redoStack != null) {
            redoStack.clear();
        }
        this.navigation = navigation;
        SystemSettings.set(SystemSetting.NAVIGATION_LEVEL, navigation);
    }

    /**
     * The reading system reports these playback changes. They set the state directly instead of
     * going through togglePlay.
     */
    public void onPlayStarted() {
        currentState = State.PLAYING;
        uiHandler.renderPause();
    }

    public void onPlayPaused() {
        currentState = State.PAUSED;
        uiHandler.renderPlay();
    }

    /**
     * An error is treated like a pause, so the play button returns.
     */
    public void onError() {
        currentState = State.PAUSED;
        uiHandler.renderPlay();
    }

    /**
     * Builds the reader's look from user settings and sends it to the UI: theme palette, font
     * family, font size factor, line height, highlight colours and blend mode, and page button
     * colour. It also reloads the navigation mode.
     */
    public void applyReaderSettings() {
        final FontStyle fontFamilyName = userSettings.get(UserSetting.FONT_STYLE, FontStyle.class, FontStyle.DEFAULT);
        final EpubFontSize fontSizeAdjust = userSettings.get(UserSetting.EPUB_FONT_SIZE, EpubFontSize.class, EpubFontSize.NORMAL);
        final LineSpacing lineSpacing = userSettings.get(UserSetting.LINE_SPACING, LineSpacing.class, LineSpacing.DEFAULT);
        HighlightColour highlightColour = userSettings.get(UserSetting.HIGHLIGHT_COLOUR, HighlightColour.class, HighlightColour.BLUE_ON_YELLOW);
        ThemeColour themeColours = userSettings.get(UserSetting.THEME_COLOURS, ThemeColour.class, ThemeColour.DEFAULT);

        // Black is the default page button colour. Dark themes replace it with orange below.
        final int color = ContextCompat.getColor(context, R.color.black);

        // Masks the UI mode down to its night bits.
        int nightModeFlags =
                context.getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;
        // In night mode, the night-specific highlight and theme settings replace the day ones.
        if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
            highlightColour = userSettings.get(UserSetting.HIGHLIGHT_COLOUR_NIGHT, HighlightColour.class, HighlightColour.YELLOW_ON_BLUE);
            themeColours = userSettings.get(UserSetting.THEME_COLOURS_NIGHT, ThemeColour.class, ThemeColour.WHITE_ON_BLACK);
            // The plain default theme is never used in night mode. It becomes white on black.
            if (themeColours == ThemeColour.DEFAULT) {
                themeColours = ThemeColour.WHITE_ON_BLACK;
            }
        }

        String background = "";
        String foreground = "";
        int textColor = color;
        // Maps a theme to background and foreground colours. DEFAULT matches no case, so both stay
        // empty and no palette is built.
        switch (themeColours) {
            case WHITE_ON_BLACK:
                background = "#000000";
                foreground = "#FFFFFF";
                textColor = ContextCompat.getColor(context, R.color.orange);
                break;
            case BLACK_ON_WHITE:
                background = "#FFFFFF";
                foreground = "#000000";
                break;
            case YELLOW_ON_BLACK:
                background = "#000000";
                foreground = "#FFFF00";
                textColor = ContextCompat.getColor(context, R.color.orange);
                break;
            case SEPIA:
                background = "#f9e6d9";
                foreground = "#000000";
                break;
        }
        // The palette stays null for the default day theme, so the reader keeps the publication's
        // own colours.
        PublicationStylePalette stylePalette = null;
        // Only a theme with both colours set produces a palette.
        if (!TextUtils.isEmpty(background) && !TextUtils.isEmpty(foreground)) {
            stylePalette = new PublicationStylePalette("#d48872", background, background, foreground, foreground);
        }

        // "multiply" is the blend mode unless a blue and yellow highlight switches it to
        // "difference".
        String highlightModeName = "multiply";
        String highlightForegroundColor = "";
        String highlightBackgroundColor = "";
        switch (highlightColour) {
            case BLUE_ON_YELLOW:
                highlightForegroundColor = "blue";
                highlightBackgroundColor = "yellow";
                highlightModeName = "difference";
                break;
            case YELLOW_ON_BLUE:
                highlightForegroundColor = "yellow";
                highlightBackgroundColor = "blue";
                highlightModeName = "difference";
                break;
            case BLACK_ON_GREEN:
                highlightForegroundColor = "black";
                highlightBackgroundColor = "green";
                break;
            case BLACK_ON_LIGHT_BLUE:
                highlightForegroundColor = "black";
                highlightBackgroundColor = "#03A9F4";
                break;
        }

        // DEFAULT spacing gives 1.0. Any other spacing is its value divided by NORMAL's value as a
        // double, so a value equal to NORMAL also gives 1.0.
        double lineHeight = lineSpacing == LineSpacing.DEFAULT ? 1d : (double) lineSpacing.getValue() / LineSpacing.NORMAL.getValue();
        // The navigation mode is read again, so a change made in settings shows when this runs
        // from resume().
        this.navigationMode = userSettings.get(UserSetting.EPUB_NAVIGATION_MODE, EpubNavigationMode.class, Application.getInstance().getConfig().getDefaultEpubNavigationMode());
        renderNavigationMode(navigationMode);
        // The font size enum supplies the factor passed to the UI as fontSizeAdjust.
        final double fFontSize = fontSizeAdjust.getValue();
        uiHandler.renderReaderSettings(stylePalette, fontFamilyName, fFontSize, lineHeight, highlightForegroundColor, highlightBackgroundColor, highlightModeName, isMuted());
        uiHandler.renderNextPrevPageButtonsColor(textColor);
    }

    /**
     * Called when the reading system provides its player. It stores the player and the mode,
     * refreshes mute (which pauses running playback) and speed, and shows the player controls.
     * With autoplay enabled and playback paused, TTS waits for the first enqueued utterance, while
     * AUDIO starts right away.
     */
    public void onPlayerSet(SyncMediaPlayer mediaPlayer, PlayMode playMode) {
        this.playMode = playMode;
        this.mediaPlayer = mediaPlayer;
        updateMute();
        setReadingSpeed();
        uiHandler.renderPlayerControls();
        // Autoplay applies only from the paused state.
        if (Application.getInstance().getConfig().supportsAutoPlay() && currentState == State.PAUSED) {
            // TTS waits, because there is nothing to speak until enqueue delivers an utterance.
            if (playMode == PlayMode.TTS) {
                playAfterUtteranceAdded = true;
            } else {
                togglePlay();
            }
        }
    }

    /**
     * Stores the page position and total and updates the stored content progress. The fields are
     * set before getProgress runs, because its page-based branch reads them.
     */
    public void onProgress(int position, int total) {
        this.pages = total;
        this.currentPage = position;
        // Stored on the content, so getProgress can fall back to it when no media player exists.
        readable.content.setProgress(getProgress());
        uiHandler.renderProgress(position, total);
    }

    /**
     * Returns to the locator saved before the last forward move, and saves the current one for
     * redo. undoStack must not be empty, because ArrayDeque.pop throws on an empty deque.
     * previous() checks this before calling.
     */
    public void undo() {
        if (currentLocation != null) {
            redoStack.clear();
            redoStack.push(currentLocation);
        }
        // Moving through renderLocator also stops TTS.
        renderLocator(undoStack.pop());
    }

    /**
     * The mirror of undo. redoStack must not be empty, and next() checks this before calling.
     */
    public void redo() {
        if (currentLocation != null) {
            undoStack.clear();
            undoStack.push(currentLocation);
        }
        renderLocator(redoStack.pop());
    }

    /**
     * Moves forward by the current navigation level. Pending TTS is dropped first. Sentence seeks
     * the next media segment. Page moves without touching the stacks. Heading levels replay a
     * stored redo locator when there is one, and otherwise search forward for the next heading.
     */
    public void next() {
        // Stops speech and drops queued utterances so they do not continue at the new place.
        if (isTtsEnabled()) {
            ttsQueue.clear();
            player.setPlayWhenReady(false);
            currentUtterance = null;
        }
        if (mediaPlayer != null) {
            // Nothing moves before the reading system has supplied its player.
            if (navigation.equals(Navigation.SENTENCE)) {
                mediaPlayer.seekToNextSegment(false);
            } else if (navigation.equals(Navigation.PAGE)) {
                nextPage(false);
            } else if (navigation.equals(Navigation.ANY)) {
                if (redoStack.isEmpty()) {
                    // ANY passes any = true, so the level argument cannot stop the search at a
                    // particular heading.
                    nextLevel(navigationList.get(navigationList.size() - 1).ordinal() + 1, true);
                } else {
                    redo();
                }
            } else {
                if (redoStack.isEmpty()) {
                    // A heading level is the navigation ordinal plus one. For example, an ordinal
                    // of 2 targets level-3 headings.
                    nextLevel(navigation.ordinal() + 1,false);
                } else {
                    redo();
                }
            }
        }
    }

    /**
     * Moves backward by the current navigation level, like next(). It first sets the previous
     * flag, so that enqueue can step over skippable page-number utterances while going back.
     */
    public void previous() {
        if (isTtsEnabled()) {
            ttsQueue.clear();
            player.setPlayWhenReady(false);
            currentUtterance = null;
        }
        if (mediaPlayer != null) {
            // Left set for sentence and page steps, so the utterance that arrives next is checked
            // in enqueue.
            previous = true;
            if (navigation.equals(Navigation.SENTENCE)) {
                mediaPlayer.seekToPreviousSegment(false);
            } else if (navigation.equals(Navigation.PAGE)) {
                previousPage(false);
            } else if (navigation.equals(Navigation.ANY)) {
                if (undoStack.isEmpty()) {
                    // Cleared before heading jumps. Those land on a heading, so page-number
                    // skipping does not apply.
                    previous = false;
                    previousLevel(navigationList.get(navigationList.size() - 1).ordinal() + 1, true);
                } else {
                    undo();
                }
            } else {
                if (undoStack.isEmpty()) {
                    previous = false;
                    previousLevel(navigation.ordinal() + 1, false);
                } else {
                    undo();
                }
            }
        }
    }

    /**
     * Public page turns save the current location for redo and reset undo.
     */
    public void previousPage() {
        previousPage(true);
    }

    public void nextPage() {
        nextPage(true);
    }

    /**
     * With reset, the current location becomes the only redo entry and undo is emptied. next() and
     * previous() pass false, which leaves the stacks untouched.
     */
    public void previousPage(final boolean reset) {
        if (reset) {
            redoStack.clear();
            redoStack.push(currentLocation);
            undoStack.clear();
        }
        pageAboutToChange();
        uiHandler.renderPreviousPage();
    }

    /**
     * With reset, the current location becomes the only undo entry and redo is emptied. Nothing is
     * pushed while the location is still unknown.
     */
    public void nextPage(final boolean reset) {
        if (reset) {
            undoStack.clear();
            // Guarded, so a page turn before the first position report does not push null.
            Optional.ofNullable(currentLocation).ifPresent(locator -> undoStack.push(locator));
            redoStack.clear();
        }
        pageAboutToChange();
        uiHandler.renderNextPage();
    }

    /**
     * Jumps to the next heading of the given level, or to any following heading when any is true.
     * The current location is saved for undo. The method finds which TOC or custom entry contains
     * that location, finds that entry's title in the flattened headings, and takes the first later
     * heading that qualifies. If the current title is not found, or the lookup fails, nothing
     * moves.
     */
    public void nextLevel(final int level, final boolean any) {
        undoStack.clear();
        undoStack.push(currentLocation);
        redoStack.clear();
        // The first reader publication is used, and publicationLoaded must have set the view.
        telnetroReadingSystemView.getReadingSystemEngine().getReaderPublications().get(0).getContentLocation(currentLocation)
                .fetchNavigationItemReferences(
                        new FetchNavigationItemReferencesOptions(
                                Arrays.asList(
                                        NavigationCollectionType.TOC,
                                        NavigationCollectionType.CUSTOM
                                ),
                                true
                        ),
                        result -> {
                            List<ReaderPublicationNavigationItemReference> items = result.getItemsInRange();
                            boolean foundCurrent = false;
                            if (!items.isEmpty()) {
                                ReaderPublicationNavigationItem item = getNavigationItemDataForId(items.get(0).getNavigationItemId());
                                if (item != null) {
                                    pageAboutToChange();
                                    // Headings are walked in reading order. The flattened tree is
                                    // rebuilt on every call.
                                    for (Heading heading : flattenTreeList(headings)) {
                                        // Headings are matched by title text, so when titles
                                        // repeat, the first heading with that title counts as the
                                        // current one.
                                        if (!foundCurrent && heading.getTitle().equals(item.getTextContent())) {
                                            foundCurrent = true;
                                        } else {
                                            if (foundCurrent) {
                                                // For example, with level 2 and any false, a level-3
                                                // heading after the current one is passed over, and
                                                // the next level-2 heading is chosen.
                                                if (heading.getLevel() == level || any) {
                                                    Log.e("current item", item.getTextContent());
                                                    Log.e("target item", heading.getTitle());
                                                    jumpTo(heading.getLocator());
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            return null;
                        },
                        error -> {
                            // Lookup errors are ignored, and the position stays where it was.
                            return null;
                        }
                );
    }

    /**
     * The backward mirror of nextLevel. The current location is saved for redo, and the flattened
     * headings are walked from the end, so the match is the nearest qualifying heading before the
     * current one.
     */
    public void previousLevel(final int level, final boolean any) {
        redoStack.clear();
        redoStack.push(currentLocation);
        undoStack.clear();
        telnetroReadingSystemView.getReadingSystemEngine().getReaderPublications().get(0).getContentLocation(currentLocation)
                .fetchNavigationItemReferences(
                        new FetchNavigationItemReferencesOptions(
                                Arrays.asList(
                                        NavigationCollectionType.TOC,
                                        NavigationCollectionType.CUSTOM
                                ),
                                true
                        ),
                        result -> {
                            List<ReaderPublicationNavigationItemReference> items = result.getItemsInRange();
                            boolean foundCurrent = false;
                            if (!items.isEmpty()) {
                                ReaderPublicationNavigationItem item = getNavigationItemDataForId(items.get(0).getNavigationItemId());
                                if (item != null) {
                                    pageAboutToChange();
                                    // The list is flattened once, so it can be indexed backwards.
                                    List<Heading> flatList = flattenTreeList(headings);
                                    // Walking from the last heading means the current title
                                    // matched is its last occurrence in the list.
                                    for (int i = flatList.size() - 1; i > -1; i--) {
                                        Heading heading = flatList.get(i);
                                        if (!foundCurrent && heading.getTitle().equals(item.getTextContent())) {
                                            foundCurrent = true;
                                        } else {
                                            if (foundCurrent) {
                                                if (heading.getLevel() == level || any) {
                                                    jumpTo(heading.getLocator());
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            return null;
                        },
                        error -> {
                            return null;
                        }
                );
    }

    /**
     * Called before any programmatic move. In TTS mode it drops queued utterances, pauses the
     * player and forgets the current utterance, so speech restarts from what the new page
     * enqueues.
     */
    public void pageAboutToChange() {
        if (isTtsEnabled()) {
            ttsQueue.clear();
            player.setPlayWhenReady(false);
            currentUtterance = null;
        }
    }

    /**
     * Copies a selection to the clipboard only when it is longer than the configured limit, cut
     * down to that limit. For example, with a limit of 500, an 800-character selection puts its
     * first 500 characters on the clipboard. Text within the limit is not written by this method.
     */
    public void updateClipBoard(ClipboardManager clipboard, final String clipValue) {
        int limit = Application.getInstance().getConfig().maximumCharactersToCopyFromReader();
        // Reached only when the selection exceeds the limit.
        if (clipValue.length() > limit) {
            ClipData clip = ClipData.newPlainText("", clipValue.substring(0, limit));
            clipboard.setPrimaryClip(clip);
        }
    }

    /**
     * Switches between playing and paused. Resuming in TTS mode tries three things in order:
     * continue a loaded utterance, speak the next queued one, or retry the utterance held back
     * while muted. The sync media player is also told to play. Pausing stops only the ExoPlayer in
     * TTS mode, and only the sync media player otherwise.
     */
    public void togglePlay() {
        // Any explicit toggle ends the pending autoplay request.
        playAfterUtteranceAdded = false;
        if (currentState.equals(State.PAUSED)) {
            uiHandler.renderPause();
            currentState = State.PLAYING;
            if (isTtsEnabled()) {
                // A current utterance already has audio loaded, so it resumes instead of being
                // synthesized again.
                if (currentUtterance != null) {
                    player.setPlayWhenReady(true);
                } else if (!ttsQueue.isEmpty()) {
                    speak(ttsQueue.remove(0));
                } else if (queuedUtterance != null) {
                    speak(queuedUtterance);
                }
            }
            // Runs in both modes when starting, unlike pausing, which picks one player.
            if (mediaPlayer != null) {
                mediaPlayer.play();
            }
        } else {
            // In TTS mode, only the ExoPlayer is paused.
            if (isTtsEnabled()) {
                player.setPlayWhenReady(false);
            } else if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
            uiHandler.renderPlay();
            currentState = State.PAUSED;
        }
    }

    /**
     * Shows the remaining sleep time in milliseconds, or 0 when no timer is set or it has expired.
     */
    public void renderMinisleeptimer() {
        long waitUntil = SystemSettings.get(SystemSetting.SLEEP_TIME, Long.class, 0L);
        uiHandler.renderMiniSleepTimer(calculateCountdownTime(waitUntil));
    }

    /**
     * Removes any pending sleep deadline and resumes playback if paused.
     */
    public void resumeAndCancelSleepTimer() {
        SystemSettings.remove(SystemSetting.SLEEP_TIME);
        if (currentState == State.PAUSED) {
            togglePlay();
        }
    }

    /**
     * Stores the deadline as now plus time. For example, 600000 ms fires on the first 500 ms poll
     * after ten minutes, then playback resumes if it was paused.
     */
    public void resumeAndSetSleepTimer(long time) {
        SystemSettings.set(SystemSetting.SLEEP_TIME, System.currentTimeMillis() + time);
        if (currentState == State.PAUSED) {
            togglePlay();
        }
    }

    public void showPlaybackSpeed() {
        uiHandler.renderSetPlaybackSpeed();
    }

    /**
     * Converts a page index into a rounded percentage and stores it, then drops pending TTS. For
     * example, page 3 of 12 gives 0.25, which is stored as 25. pages must already be set by
     * onProgress.
     */
    public void progressChanged(int page) {
        // The cast to double keeps the fraction. Integer division would give 0 for any page before
        // the last.
        final double progress = (double) page / pages;
        int progressInt = (int) Math.round(progress * 100);
        readable.content.setProgress(progressInt);
        if (isTtsEnabled()) {
            ttsQueue.clear();
            player.setPlayWhenReady(false);
            currentUtterance = null;
        }
    }

    /**
     * Called once the reading system has opened the publication. It keeps the view for later
     * lookups, records the default locator URL, and picks a renderer based on whether the default
     * layout is reflowable. It passes the spine to the UI, requests the navigation data
     * asynchronously, and opens the saved last position or else the first page.
     */
    public void publicationLoaded(ReaderPublication publication, TelnetroReadingSystemView readingSystemControl) {
        this.telnetroReadingSystemView = readingSystemControl;
        this.locatorUri = publication.getDefaultLocatorUrl();
        // Only a reflowable default layout counts as flowable when the renderer is built.
        boolean flowable = publication.getSourcePublication().getDefaultLayout() == ContentDocumentLayout.REFLOWABLE;
        uiHandler.renderRenderer(TelnetroRendererFactory.stackRenderer(flowable));
        uiHandler.renderReaderDocuments(publication.getSpine());
        // Navigation arrives later through onNavigationData. Errors are ignored, so the headings
        // and navigation list keep their earlier values.
        publication.fetchPublicationNavigation(publicationNavigation -> {
            onNavigationData(publicationNavigation);
            return null;
        }, error -> null);
        // The saved URI is corrected before use, because it may be a placeholder.
        Lastmark lastmark = BookmarkManager.getInstance().getLastMark(readable.content, null);
        if (lastmark != null) {
            uiHandler.renderLocator(new SimpleLocatorData(getCorrectBookmarkUri(lastmark.getUri()), Collections.singletonList(lastmark.getNcxRef())));
        } else {
            uiHandler.renderFirstPage();
        }
        applyReaderSettings();
    }

    /**
     * Records each new reading position as the current location and saves it as the last mark. An
     * existing mark is updated in place, and its time and character offsets are reset to 0. The
     * position must carry at least one selector, and the first one is stored.
     */
    public void readingPositionChanged(SimpleLocatorData position) {
        // Posted before currentLocation is updated.
        RxBus.getInstance().post(new PositionAvailableEvent());
        currentLocation = position;
        Lastmark existingLastmark = BookmarkManager.getInstance().getLastMark(readable.content, null);
        Lastmark lastmark;
        if (existingLastmark == null) {
            // A first mark is created for this content from the position's first selector and
            // source URL.
            lastmark = new Lastmark(readable.content, null, position.getSelectors().get(0), position.getSourceUrl(), 0f, 0);
        } else {
            lastmark = existingLastmark;
            lastmark.setNcxRef(position.getSelectors().get(0));
            lastmark.setUri(position.getSourceUrl());
            lastmark.setTimeOffset(0f);
            lastmark.setCharOffset(0);
        }
        BookmarkManager.getInstance().setLastMark(lastmark);
    }

    /**
     * Caches the content for the details screen, then opens it.
     */
    public void processCoverClicked() {
        Cache.put(Key.DETAIL_CONTENT, readable.content);
        uiHandler.renderDetails();
    }

    /**
     * These callbacks receive the boundary, end and error reports for each utterance.
     */
    public void setTtsSynthesizerCallbacks(final TtsSynthesizerCallbacks callbacks) {
        ttsSynthesizerCallbacks = callbacks;
    }

    /**
     * Receives the next utterance from the reading system. While stepping backwards, a skippable
     * page-number utterance triggers another previous() instead of being queued. Otherwise the
     * utterance is queued, and it starts playback for autoplay or is spoken at once when nothing
     * is playing.
     */
    public void enqueue(TtsUtteranceData utteranceData) {
        // shouldPlayUtterance decides whether the utterance counts as skippable.
        if (previous && !shouldPlayUtterance(utteranceData)) {
            previous();
            return;
        }
        previous = false;
        ttsQueue.add(utteranceData);
        // Autoplay starts through togglePlay, which takes this utterance from the queue.
        if (playAfterUtteranceAdded) {
            togglePlay();
        } else if (!player.isPlaying() && currentState.equals(State.PLAYING)) {
            speak(ttsQueue.remove(0));
        }
    }

    /**
     * Shows the exception's message as an error.
     */
    public void error(Exception e) {
        uiHandler.renderError(e.getMessage());
    }

    /**
     * Stops everything: it disposes subscriptions, pauses the sync media player, detaches from the
     * ExoPlayer and stops it. The player is released only in destroy.
     */
    public void stopPlayer() {
        dispose();
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        if (player != null) {
            player.removeListener(this);
            player.stop();
        }
    }

    /**
     * Releases the ExoPlayer, disposes every TTS engine and empties the queues.
     */
    @Override
    protected void destroy() {
        super.destroy();
        if (player != null) {
            player.removeListener(this);
            player.release();
        }
        // Each engine is disposed and then removed through the iterator while the map is walked.
        Iterator<Map.Entry<String, BaseTtsEngine>> iterator = ttsEngines.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, BaseTtsEngine> entry = iterator.next();
            entry.getValue().dispose();
            iterator.remove();
        }
        ttsEngines.clear();
        ttsQueue.clear();
    }

    /**
     * Drives the TTS loop whenever playback ends, and also when speak simulates an end. When the
     * utterance has no chunks left, the full text is reported as a boundary, then its end. Then
     * the next chunk plays, or, while playing, the next queued utterance is spoken. For example,
     * three chunks give two chunk switches, and the end is reported after the third.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == Player.STATE_ENDED && ttsSynthesizerCallbacks != null) {
            // With chunks still waiting, nothing is reported yet.
            if (currentUtterance != null && audioQueue.size() == 0) {
                ttsSynthesizerCallbacks.onUtteranceBoundary(currentUtterance.getId(), 0, currentUtterance.getText().getValue().length());
                ttsSynthesizerCallbacks.onUtteranceEnd(currentUtterance.getId());
                currentUtterance = null;
            }
            // A remaining chunk takes priority over starting the next utterance.
            if (audioQueue.size() > 0) {
                playTtsUri(audioQueue.remove(0));
            } else if (!ttsQueue.isEmpty() && currentState.equals(State.PLAYING)) {
                speak(ttsQueue.remove(0));
            }
        }
    }

    /**
     * A playback failure pauses the controller. The failure is reported for the current utterance,
     * with an empty message when the exception has none.
     */
    @Override
    public void onPlayerError(PlaybackException error) {
        currentState = State.PAUSED;
        uiHandler.renderPlay();
        // The error is reported only when callbacks are set and an utterance is in progress.
        if (ttsSynthesizerCallbacks != null && currentUtterance != null) {
            ttsSynthesizerCallbacks.onUtteranceError(currentUtterance.getId(), error.getMessage() != null ? error.getMessage() : "");
        }
    }

}
