/*
 * Drives the DAISY book reader screen. It binds to the DaisyPlayer service through
 * MediaServiceController and sends user actions to the player once getPublishedService delivers
 * it: play, next, previous, level changes and seeking. Player callbacks come back through
 * DaisyPlayerListener and are passed to the screen through UIHandler. Construction runs init,
 * which reads the cached readable, the settings and the navigation level and registers RxBus
 * listeners; initialize then draws the first screen. When the player reports new content, HTML is
 * generated on an IO thread and handed to the UI. getWebResourceResponse serves scripts and book
 * files from zipped or plain storage.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;
import android.webkit.WebResourceResponse;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.Constant;
import be.jalrato.daisyonlineandroid.app.core.analytics.AnalyticsManager;
import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.application.Config;
import be.jalrato.daisyonlineandroid.app.core.bookmark.BookmarkManager;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.database.usersettings.UserSettings;
import be.jalrato.daisyonlineandroid.app.core.enums.FontSize;
import be.jalrato.daisyonlineandroid.app.core.enums.FontStyle;
import be.jalrato.daisyonlineandroid.app.core.enums.HighlightColour;
import be.jalrato.daisyonlineandroid.app.core.enums.LineSpacing;
import be.jalrato.daisyonlineandroid.app.core.enums.NavigationMode;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.enums.ThemeColour;
import be.jalrato.daisyonlineandroid.app.core.enums.TtsEngine;
import be.jalrato.daisyonlineandroid.app.core.enums.UserSetting;
import be.jalrato.daisyonlineandroid.app.core.factory.TtsEngineFactory;
import be.jalrato.daisyonlineandroid.app.core.misc.Storage;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.readable.DaisyReadable;
import be.jalrato.daisyonlineandroid.app.core.model.readable.Readable;
import be.jalrato.daisyonlineandroid.app.core.player.DaisyPlayer;
import be.jalrato.daisyonlineandroid.app.core.player.notification.DaisyPlayerNotificationManager;
import be.jalrato.daisyonlineandroid.app.core.player.tts.base.BaseTtsEngine;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.app.core.util.DaisyUtil;
import be.jalrato.daisyonlineandroid.daisyparser.AsyncDaisyBook;
import be.jalrato.daisyonlineandroid.daisyparser.Navigation;
import be.jalrato.daisyonlineandroid.daisyparser.NavigationElement;
import be.jalrato.daisyonlineandroid.daisyparser.NavigationPageElement;
import be.jalrato.daisyonlineandroid.daisyparser.Node;
import be.jalrato.daisyonlineandroid.daisyparser.Position;
import be.jalrato.daisyonlineandroid.daisyparser.SmilLookup;
import be.jalrato.daisyonlineandroid.daisyparser.Type;
import be.jalrato.daisyonlineandroid.framework.core.controller.MediaServiceController;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;
import be.jalrato.daisyonlineandroid.framework.core.files.IFile;
import be.jalrato.daisyonlineandroid.framework.core.files.IoFile;
import be.jalrato.daisyonlineandroid.framework.core.files.ZippedFile2;
import be.jalrato.daisyonlineandroid.framework.core.files.Zippedfile;

import com.annimon.stream.Stream;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

public class DaisyReaderController extends MediaServiceController<DaisyPlayer> implements DaisyPlayer.DaisyPlayerListener {

    /**
     * Prefix removed by transformWebUrl before a WebView URL is treated as a filesystem path.
     */
    private static final String SCHEME = "file://";

    private final UIHandler uiHandler;
    /**
     * Both HTML-generation subscriptions, in renderContent and onContentChanged, pass this same
     * value to addSingleDisposable.
     */
    private final int htmlGeneratorDisposable = 0;

    /**
     * Set by renderSettingsDone; the timer started in initialize reads it after 15 seconds.
     */
    private boolean htmlRendered = false;

    private boolean initialized = true;

    /**
     * Last state reported by onStateChanged; it starts as PAUSED until the player reports
     * otherwise, and togglePlayerState and the sleep-timer methods read it.
     */
    private DaisyPlayer.State state = DaisyPlayer.State.PAUSED;

    /**
     * Last value from onPlaybackTimeChanged, in milliseconds. getTimedPosition stamps it onto
     * saved positions, and next/previous compare it with the saved time.
     */
    private int elapsedTime;

    /**
     * Null until setPageProgress is called; returned as-is by getPageProgress.
     */
    private Integer pageProgress;

    private DaisyReadable daisyReadable;

    private NavigationMode navigationMode;
    private UserSettings userSettings;

    /**
     * Identifier of the current content file: the entry name for zipped files, the full URI string
     * otherwise. It is compared with loadedWebViewPage to avoid regenerating the same page.
     */
    private String htmlUrl;
    /**
     * Parent of the current content file. getWebResourceResponse resolves book resources against
     * it.
     */
    private IFile rootDir;
    private IFile currentFile;

    /**
     * htmlUrl value of the page last handed to the UI. Null forces the next content change or
     * renderContent call to generate and render HTML again.
     */
    private String loadedWebViewPage;

    private int totalDuration;

    private Config config;

    private List<Navigation> navigationList;
    private Navigation navigation;
    private BookmarkManager bookmarkManager;
    private RxBus rxBus;

    /**
     * The undo and redo deques each hold at most one Position, because every push in this class is
     * preceded by a clear of the same deque.
     */
    private Deque<Position> undoStack;
    private Deque<Position> redoStack;

    /**
     * Only the application context is passed up, so the controller does not keep the caller's
     * context alive; init then fills all book-related fields.
     */
    public DaisyReaderController(Context context, UIHandler handler) {
        super(context.getApplicationContext());
        uiHandler = handler;
        init();
    }

    /**
     * Callbacks the reader screen implements. The controller calls them to draw content, player
     * state, navigation, position details, settings and errors.
     */
    public interface UIHandler {

        void enableBookCover(boolean enable);

        void onJavascriptReady();

        void renderDetails();

        void renderAudioPlayerSeekbar();

        void renderError(String message);

        void renderError(int messageId);

        void renderContent(String htmlFile, String imgFile);

        void renderPlayerState(DaisyPlayer.State state);

        void renderPlayback(int elapsedTimeInMilliseconds);

        void renderNavigationList(List<Navigation> navigationList);

        void renderNavigation(Navigation navigation, boolean doVibrate);

        void renderToc();

        void renderPosition(String title, NavigationElement navigationElement, String identifier, int elapsedTimeInMilliseconds, int duration, int bookProgress);

        void renderNavigationMode(NavigationMode navigationMode);

        void renderSetPlaybackSpeed();

        void renderMiniSleepTimer(long countdownTime);

        void renderDurationProgress(boolean isInitialized);

        void renderDuration(int duration);

        void renderPositionFeedback(boolean enabled);

        void renderReaderSettings(FontStyle style, FontSize size, HighlightColour highlightColour, ThemeColour themeColour, LineSpacing spacing);

        void renderAddBookmark();

        void readerSettingsDone();

        void renderBrailleNavigation(boolean brailleNavigation);

        void renderKeepScreenOn(boolean b);

        void renderPlayBackSpeed(double playBackSpeed);

        void renderHighlight(Node nodeAtTime);

        void renderSeekingProgress(int progress);
    }

    @Override
    protected void resume() {
        // The superclass resume runs first; then the player notification is asked to refresh and
        // the reader and navigation settings are read again.
        super.resume();
        RxBus.getInstance().post(new DaisyPlayerNotificationManager.InvalidateDaisyPlayerNotification());
        applySettings();
    }


    @Override
    protected void destroy() {
        // Bookmarks for the current volume are synced when the screen goes away; this is skipped
        // if init found no DaisyReadable.
        super.destroy();
        if (daisyReadable != null) {
            Content content = daisyReadable.content;
            bookmarkManager.syncBookmarksAndForget(content, content.getCurrentVolume());
        }
    }

    /**
     * Call only after construction with a DaisyReadable cached, since daisyReadable is
     * dereferenced directly. renderFeedback(null) starts both feedback views in their enabled
     * state until onParseInfo supplies a player.
     */
    public void initialize() {
        initialized = true;
        htmlRendered = false;

        // The cover is enabled only for content that is not local.
        uiHandler.enableBookCover(!daisyReadable.content.isLocal());

        renderNavigationMode(navigationMode);
        renderFeedback(null);
        // Comic books keep the screen on; every other type does not.
        uiHandler.renderKeepScreenOn(daisyReadable.source.getType().equals(Type.COMIC));

        renderContent();
        renderReadingSpeed();

        // Fallback for the case where renderSettingsDone never arrives: after 15 seconds
        // readerSettingsDone is called anyway. Timer errors are ignored.
        addDisposable(Observable.timer(15L, TimeUnit.SECONDS).subscribe(
                (l) -> {
                    if (!htmlRendered) {
                        uiHandler.readerSettingsDone();
                    }
                }, error -> {
                }
        ));
    }

    public void renderSettingsDone() {
        htmlRendered = true;
    }

    /**
     * Reads the five appearance settings and uses built-in defaults for missing values. In night
     * mode, highlight and theme come from their night-specific keys instead, and a stored DEFAULT
     * theme becomes WHITE_ON_BLACK.
     */
    public void applyReaderSettings(boolean wicag) {
        FontStyle fontStyle = userSettings.get(UserSetting.FONT_STYLE, FontStyle.class, FontStyle.DEFAULT);
        FontSize fontSize = userSettings.get(UserSetting.FONT_SIZE, FontSize.class, FontSize.DEFAULT);
        LineSpacing lineSpacing = userSettings.get(UserSetting.LINE_SPACING, LineSpacing.class, LineSpacing.DEFAULT);
        HighlightColour highlightColour = userSettings.get(UserSetting.HIGHLIGHT_COLOUR, HighlightColour.class, HighlightColour.BLUE_ON_YELLOW);
        ThemeColour themeColour = userSettings.get(UserSetting.THEME_COLOURS, ThemeColour.class, ThemeColour.DEFAULT);

        if (isNightMode()) {
            highlightColour = userSettings.get(UserSetting.HIGHLIGHT_COLOUR_NIGHT, HighlightColour.class, HighlightColour.YELLOW_ON_BLUE);
            themeColour = userSettings.get(UserSetting.THEME_COLOURS_NIGHT, ThemeColour.class, ThemeColour.WHITE_ON_BLACK);
            if (themeColour == ThemeColour.DEFAULT) {
                themeColour = ThemeColour.WHITE_ON_BLACK;
            }
        }

        uiHandler.renderReaderSettings(fontStyle, fontSize, highlightColour, themeColour, lineSpacing);
    }

    private boolean isNightMode() {
        // uiMode packs several flags, so the night bits are masked out before they are compared
        // with UI_MODE_NIGHT_YES.
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Only updates the seek preview in the UI; the player does not move until jumpTo is called.
     */
    public void predictProgressTime(int progress) {
        uiHandler.renderSeekingProgress(progress);
    }

    public void jumpTo(int progress) {
        addDisposable(getPublishedService()
                .subscribe(daisyPlayer -> daisyPlayer
                        .jumpTo(progress)));
    }

    public void webViewReset() {
        loadedWebViewPage = null;
    }

    /**
     * Both undo and redo are cleared, so a saved position never survives a change of navigation
     * level. The level is also persisted as NAVIGATION_LEVEL so that init restores it on the next
     * launch.
     */
    public void setNavigation(Navigation navigation) {
        this.navigation = navigation;
        if (undoStack != null) {
            undoStack.clear();
        }
        if (redoStack != null) {
            redoStack.clear();
        }
        SystemSettings.set(SystemSetting.NAVIGATION_LEVEL, navigation);
        addDisposable(getPublishedService()
                .subscribe(daisyPlayer -> daisyPlayer
                        .setNavigation(navigation), error -> {
                }));
    }

    /**
     * Advances one navigation step, or first replays a pending redo. Example: at 60000 ms, next
     * saves the 60000 position in undo and advances to 90000. previous then stores 90000 in redo
     * and plays 60000. Pressing next at 60000 sees 60000 < 90000 and redoes to 90000 instead of
     * stepping on.
     */
    public void next() {
        AnalyticsManager.getInstance().log("Playback button", "next", "listenapp");
        addDisposable(getPublishedService()
                .subscribe(daisyPlayer -> {
                    // A redo is taken only if a position is stored, the current level allows
                    // undo/redo, and playback has not yet passed the stored time.
                    if (!redoStack.isEmpty() && allowUndoRedo() && (elapsedTime < redoStack.getLast().getTimeMs())) {
                        redo(daisyPlayer);
                    } else {
                        if (daisyPlayer.getBook() != null) {
                            // The spot the jump leaves is saved as the only undo entry. Any redo
                            // is dropped because a new forward step makes it stale.
                            Position position = getTimedPosition(daisyPlayer);
                            if (position != null) {
                                undoStack.clear();
                                undoStack.push(position);
                                redoStack.clear();
                            }
                        }
                        daisyPlayer.next();
                    }
                }, error -> {
                }));
    }

    /**
     * Same flow as next(), but the step uses the given navigation level instead of the player's
     * current one.
     */
    public void next(Navigation navigation) {
        AnalyticsManager.getInstance().log("Playback button", "next", "listenapp");
        addDisposable(getPublishedService()
                .subscribe(daisyPlayer -> {
                    if (!redoStack.isEmpty() && allowUndoRedo() && elapsedTime < redoStack.getLast().getTimeMs()) {
                        redo(daisyPlayer);
                    } else {
                        if (daisyPlayer.getBook() != null) {
                            Position position = getTimedPosition(daisyPlayer);
                            if (position != null) {
                                undoStack.clear();
                                undoStack.push(position);
                                redoStack.clear();
                            }
                        }
                        daisyPlayer
                                .next(navigation);
                    }
                }, error -> {
                }));
    }

    /**
     * Before jumping, the spot being left becomes the only undo entry, so a later previous can
     * return to it. pop throws if redoStack is empty; the callers check that first.
     */
    public void redo(DaisyPlayer daisyPlayer) {
        if (daisyPlayer.getBook() != null) {
            Position position = getTimedPosition(daisyPlayer);
            if (position != null) {
                undoStack.clear();
                undoStack.push(position);
            }
        }

        daisyPlayer.play(redoStack.pop(), false);
    }

    /**
     * Mirror of next: it goes back to the undo position when playback has moved past the time
     * stored there. Otherwise it saves the current spot as the only redo entry and steps back.
     */
    public void previous() {
        AnalyticsManager.getInstance().log("Playback button", "previous", "listenapp");
        addDisposable(getPublishedService()
                .subscribe(daisyPlayer -> {
                    if (!undoStack.isEmpty() && allowUndoRedo() && elapsedTime > undoStack.getLast().getTimeMs()) {
                        undo(daisyPlayer);
                    } else {
                        if (daisyPlayer.getBook() != null) {
                            Position position = getTimedPosition(daisyPlayer);
                            if (position != null) {
                                redoStack.clear();
                                redoStack.push(position);
                                undoStack.clear();
                            }
                        }
                        daisyPlayer
                                .previous();
                    }
                }, error -> {
                }));
    }

    /**
     * Same flow as previous(), stepping back by the given navigation level.
     */
    public void previous(Navigation navigation) {
        AnalyticsManager.getInstance().log("Playback button", "previous", "listenapp");
        addDisposable(getPublishedService()
                .subscribe(daisyPlayer -> {
                    if (!undoStack.isEmpty() && allowUndoRedo() && elapsedTime > undoStack.getLast().getTimeMs()) {
                        undo(daisyPlayer);
                    } else {
                        if (daisyPlayer.getBook() != null) {
                            Position position = getTimedPosition(daisyPlayer);
                            if (position != null) {
                                redoStack.clear();
                                redoStack.push(position);
                                undoStack.clear();
                            }
                        }
                        daisyPlayer
                                .previous(navigation);
                    }
                }, error -> {
                }));
    }

    /**
     * Saves the current spot as the only redo entry, then plays the stored undo position. pop
     * throws on an empty undoStack, so callers check it first.
     */
    public void undo(DaisyPlayer daisyPlayer) {
        if (daisyPlayer.getBook() != null) {
            Position position = getTimedPosition(daisyPlayer);
            if (position != null) {
                redoStack.clear();
                redoStack.push(position);
            }
        }
        daisyPlayer.play(undoStack.pop(), false);
    }

    public void togglePlayerState() {
        // The state is captured before waiting for the service. If a state change arrives in
        // between, the toggle is skipped rather than applied to a state the user did not act on.
        DaisyPlayer.State currentState = state;
        if (state.equals(DaisyPlayer.State.PLAYING)) {
            AnalyticsManager.getInstance().log("Playback button", "pause", "listenapp");
        } else {
            AnalyticsManager.getInstance().log("Playback button", "play", "listenapp");
        }

        addDisposable(getPublishedService()
                .subscribe(daisyPlayer -> {
                    if (currentState == state) {
                        daisyPlayer.togglePlay(true);
                    }
                }, error -> {
                }));
    }

    public Type getBookType() {
        return daisyReadable.source.getType();
    }

    /**
     * Starts playback at the first of the given element ids that can be resolved. Without parse
     * info or a loaded book, only ncc.html pages are handled: each id is matched against
     * navigation elements first, then page elements. With audio, the id is looked up in the SMIL
     * lookup table and playback starts at its navigation and node offsets. Ids that match nothing
     * leave the player untouched.
     */
    public void play(String... layerUrls) {
        addDisposable(getPublishedService()
                .subscribe(daisyPlayer -> {
                    Content content = daisyReadable.content;
                    boolean hasAudio = content.getParseInfo() != null;
                    if (!hasAudio || daisyPlayer.getBook() == null) {
                        if (htmlUrl.toLowerCase().endsWith("ncc.html")) {
                            List<NavigationElement> navigationElements = ((AsyncDaisyBook) daisyReadable.source).getNavigationElements();
                            List<NavigationPageElement> navigationPageElements = ((AsyncDaisyBook) daisyReadable.source).getNavigationPageElements();
                            for (String layerUrl : layerUrls) {
                                if (navigationElements != null) {
                                    NavigationElement navigationElement = Stream.of(navigationElements).filter(item -> layerUrl.equals(item.getElementID())).findFirst().orElse(null);
                                    if (navigationElement != null) {
                                        daisyPlayer.play(navigationElements.indexOf(navigationElement), 0);
                                        return;
                                    }
                                }
                                if (navigationPageElements != null) {
                                    NavigationPageElement navigationPageElement = Stream.of(navigationPageElements).filter((item) -> layerUrl.equals(item.getElementID())).findFirst().orElse(null);
                                    if (navigationPageElement != null) {
                                        daisyPlayer.play(navigationPageElements.indexOf(navigationPageElement));
                                        return;
                                    }
                                }
                            }
                        }
                    } else {
                        for (String layerUrl : layerUrls) {
                            SmilLookup smilLookup = content.getParseInfo().getSmilLookups().get(layerUrl);
                            if (smilLookup != null) {
                                int navigationIndex = smilLookup.getNavigationElementOffset();
                                daisyPlayer.getBook().getNavigationElement(navigationIndex);
                                daisyPlayer.play(navigationIndex, smilLookup.getNodeOffset());
                                return;
                            }
                        }
                    }
                }, error -> Log.e("test", String.valueOf(error.getMessage()))));
    }

    /**
     * Moves to the next navigation level and wraps around. With 3 levels at index 2, (2 + 1) % 3 =
     * 0. If the current level is missing from the list, indexOf gives -1 and the result is index
     * 0.
     */
    public void levelUp() {
        addDisposable(getPublishedService()
                .subscribe(daisyPlayer -> {
                    int navigationListCount = navigationList.size();
                    if (navigationListCount > 0) {
                        int index = (navigationList.indexOf(navigation) + 1) % navigationListCount;
                        this.navigation = navigationList.get(index);
                        daisyPlayer.setNavigation(navigation);
                        uiHandler.renderNavigation(navigation, true);
                    }
                }, error -> {
                }));
    }

    /**
     * Moves to the previous level and wraps around. Adding the count keeps the dividend
     * non-negative: with 3 levels at index 0, (0 - 1 + 3) % 3 = 2.
     */
    public void levelDown() {
        addDisposable(getPublishedService()
                .subscribe(daisyPlayer -> {
                    int navigationListCount = navigationList.size();
                    if (navigationListCount > 0) {
                        int index = ((navigationList.indexOf(navigation) - 1) + navigationListCount) % navigationListCount;
                        this.navigation = navigationList.get(index);
                        daisyPlayer.setNavigation(navigation);
                        uiHandler.renderNavigation(navigation, true);
                    }
                }, error -> {
                }));
    }

    /**
     * Caches the position at the player's current time for the bookmark screen. Nothing is shown
     * when there is no book or no position for that time.
     */
    public void showBookmark() {
        addDisposable(getPublishedService().subscribe(daisyPlayer -> {
            Position position = Optional.ofNullable(daisyPlayer.getBook())
                    .map(b -> b.getPosition(daisyPlayer.getPlaybackPosition())).orElse(null);

            if (position != null) {
                Cache.put(Key.PLAYBACK_POSITION, position);
                uiHandler.renderAddBookmark();
            }
        }));
    }

    /**
     * This method makes sure the correct URL is passed to the html page in cas of the cache being used
     */
    public String transformWebUrl(String url) {
        if (url.startsWith(SCHEME)) {
            url = url.replace(SCHEME, "");

            // When a cached path no longer exists under the temp HTML directory, the same relative
            // path is pointed at the content cache directory instead.
            if (Storage.getInstance().isCachedFilePath(url) && !new File(url).exists()) {
                url = url.replace(Storage.getInstance().getTempHtmlDir().getPath(), Storage.getInstance().getContentCacheDir().getPath());
            }
        }
        return url;
    }

    /**
     * Method used to update the clip board. Will limit the amount of chars copied to a specific size to prevent issues
     */
    public void updateClipBoard(ClipboardManager manager, String selection) {
        if (context != null) {
            int max = config.maximumCharactersToCopyFromReader();
            if (selection.length() > max) {
                String limited = selection.substring(0, max);
                ClipData clip = ClipData.newPlainText("", limited);
                manager.setPrimaryClip(clip);
            }
        }
    }

    /**
     * This method will proved the correct web resource response in case the cache is being used
     */
    public WebResourceResponse getWebResourceResponse(String url) {
        // Requests under the JavaScript directory are served from the bundled script lists: the
        // general scripts first, then the comic scripts. The first name that ends the URL wins.
        if (url.contains(Storage.getInstance().getJavascriptDir().getPath())) {
            //Handle javascript
            for (String script : Constant.SCRIPTS) {
                if (url.endsWith(script)) {
                    try {
                        InputStream iStream = (new IoFile(Storage.getInstance().getJavascriptDir(), script)).getInputStream(context);
                        return new WebResourceResponse("text/javascript", "UTF-8", iStream);
                    } catch (IOException ex) {
                        return null;
                    }
                }
            }
            for (String script : Constant.COMIC_SCRIPT) {
                if (url.endsWith(script)) {
                    try {
                        InputStream iStream = (new IoFile(Storage.getInstance().getJavascriptDir(), script)).getInputStream(context);
                        return new WebResourceResponse("text/javascript", "UTF-8", iStream);
                    } catch (IOException ex) {
                        return null;
                    }
                }
            }
        } else {
            //handle all other files
            if (rootDir instanceof ZippedFile2 || rootDir instanceof Zippedfile) {
                // Inside a zipped book only the last path segment is looked up. For example,
                // ".../images/p1.jpg" is searched as "p1.jpg" in the archive root.
                String[] part = url.split("/");
                String resourcePart = part[part.length - 1];

                IFile file = rootDir.findFile(resourcePart);
                if (file != null && file.exists()) {
                    try {
                        return new WebResourceResponse(file.getType(), "UTF-8", file.getInputStream(context));
                    } catch (IOException ex) {
                        return null;
                    }
                } else {
                    return null;
                }
            } else {
                // For plain directories, the content cache path and a leading slash are removed
                // from the URL. The remaining segments are then resolved one by one, starting at
                // the parent of the book directory.
                IFile parentFile = rootDir.getParentFile();
                if (parentFile != null) {
                    String origin = url.replace(Storage.getInstance().getContentCacheDir().getPath(), "");
                    if (origin.startsWith("/")) {
                        origin = origin.replaceFirst("/", "");
                    }
                    origin = origin.substring(origin.lastIndexOf(":.*/document/") + 1);
                    if (origin.contains("/")) {
                        String[] partsOfUrl = origin.split("/");
                        // Each segment replaces parentFile with its child. Once a lookup returns
                        // null, the next segment ends the walk with a null response.
                        for (String part : partsOfUrl) {
                            if (parentFile != null) {
                                parentFile = parentFile.findFile(part);
                            } else {
                                return null;
                            }
                        }
                    }
                    if (parentFile != null && parentFile.exists()) {
                        try {
                            return new WebResourceResponse(parentFile.getType(), "UTF-8", parentFile.getInputStream(context));
                        } catch (IOException ex) {
                            return null;
                        }
                    } else {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    /**
     * This method determines whether autoscrolling is enabled in the user settings
     */
    public boolean allowAutoScroll() {
        boolean isEnabled = userSettings.get(UserSetting.DAISY_AUTO_SCROLL, Boolean.class, true);
        return isEnabled;
    }

    /**
     * Stores the current page progress, rounded to a whole number
     */
    public void setPageProgress(float index) {
        // Math.round on a float gives an int: 2.5 becomes 3 and 2.4 becomes 2.
        pageProgress = Math.round(index);
    }

    public void stopDaisyPlayer() {
        DaisyPlayer.stop();
    }

    public void renderMinisleeptimer() {
        // SLEEP_TIME holds an absolute end time in epoch milliseconds; 0 means no timer is set.
        long endTime = SystemSettings.get(SystemSetting.SLEEP_TIME, Long.class, 0L);
        uiHandler.renderMiniSleepTimer(calculateCountdownTime(endTime));
    }

    /**
     * Removing the stored end time cancels the timer. Playback resumes only if the last reported
     * state was PAUSED.
     */
    public void resumeAndCancelSleepTimer() {
        SystemSettings.remove(SystemSetting.SLEEP_TIME);

        if (state == DaisyPlayer.State.PAUSED) {
            togglePlayerState();
        }
    }

    public void resumeAndSetSleepTimer(long timeInMS) {
        // The duration becomes an absolute end time. For example, a 30-minute timer stores now +
        // 1800000.
        long endTime = System.currentTimeMillis() + timeInMS;
        SystemSettings.set(SystemSetting.SLEEP_TIME, endTime);

        if (state == DaisyPlayer.State.PAUSED) {
            togglePlayerState();
        }
    }

    @Override
    protected Class<DaisyPlayer> getService() {
        return DaisyPlayer.class;
    }

    @Override
    protected void onConnectionEstablished(DaisyPlayer daisyPlayer) {
        super.onConnectionEstablished(daisyPlayer);
        AsyncDaisyBook asyncDaisyBook = daisyReadable.source;
        boolean isNewBook;
        // The book counts as new when the player has none, or when its directory object differs by
        // reference from this readable's directory.
        isNewBook = daisyPlayer.getBook() == null || asyncDaisyBook.getDirectory() != daisyPlayer.getBook().getDirectory();

        userSettings.set(UserSetting.LAST_PLAYED_CONTENT_ID, daisyReadable.content.getId());
        daisyPlayer.expectedCall();
        // The book is opened asynchronously before the player is touched. A new book gets a reset,
        // a fresh TTS engine for its language, the readable and the navigation level. Every
        // successful open registers this controller as listener and initializes the player.
        addDisposable(asyncDaisyBook.openAsync()
                .subscribe(() -> {
                    if (isNewBook) {
                        daisyPlayer.reset();
                        initTTSEngine(daisyPlayer, asyncDaisyBook.getLanguage());
                        daisyPlayer.setReadable(daisyReadable);
                        daisyPlayer.setNavigation(navigation);
                    }

                    daisyPlayer.addDaisyPlayerListener(this);
                    daisyPlayer.initialize(isNewBook);
                }, error -> {
                    // If opening fails, the player is stopped and the message is shown to the
                    // user.
                    stopDaisyPlayer();
                    error.printStackTrace();
                    uiHandler.renderError(error.getMessage());
                }));
    }

    @Override
    protected void onBeforeConnectionLost(DaisyPlayer daisyPlayer) {
        super.onBeforeConnectionLost(daisyPlayer);
        // The listener is removed before the connection drops, so the player does not call back
        // into a controller that is going away.
        daisyPlayer.removeDaisyPlayerListener(this);
    }

    /**
     * Wraps the synchronous HTML generation in a Single; the callers decide its threads by
     * subscribing on the IO scheduler and observing on the main thread.
     */
    public static Single<IFile> getHtmlFile(Context context, IFile file, Type type) {
        return Single.create(emitter -> emitter.onSuccess(DaisyUtil.getHTMLDataSynchronous(context, file, type)));
    }

    private void init() {
        // Everything below is set only when the cached readable is a DaisyReadable; the rest of
        // this class dereferences these fields without null checks.
        Readable readable = (Readable) Cache.get(Key.READABLE);
        if (readable instanceof DaisyReadable) {
            daisyReadable = (DaisyReadable) readable;
            config = Application.getInstance().getConfig();
            // The list starts empty until onNavigationAvailable or onContentChanged supplies the
            // book's levels.
            navigationList = Collections.emptyList();
            // The saved navigation level is used when present; otherwise the configured default
            // applies.
            navigation = SystemSettings.get(SystemSetting.NAVIGATION_LEVEL, Navigation.class, config.getDefaultNavigation());

            userSettings = SessionManager.getInstance().getCurrent().getUser().getSettings();

            navigationMode = userSettings.get(UserSetting.NAVIGATION_MODE, NavigationMode.class, config.getDefaultNavigationMode());

            bookmarkManager = BookmarkManager.getInstance();
            rxBus = RxBus.getInstance();

            addRxBusDisposable(rxBus.register(DaisyReaderMenuController.TocEvent.class, tocEvent -> renderToc()));
            addRxBusDisposable(rxBus.register(ReadingSpeedDialogController.ReadingSpeedChangedEvent.class, readingSpeedChangedEvent -> {
                renderReadingSpeed();
            }));

            undoStack = new ArrayDeque<>();
            redoStack = new ArrayDeque<>();

            // Opening the menu caches the current playback position. If parse info already exists,
            // ParseInfoAvailableEvent is posted again, since the menu can open after the first one
            // was sent.
            addRxBusDisposable(rxBus.register(DaisyReaderMenuController.MenuOpenedEvent.class, menuOpenedEvent -> {
                        cachePlaybackPosition();
                        if (daisyReadable.content.getParseInfo() != null) {
                            rxBus.post(new ParseInfoAvailableEvent());
                        }
                    }
            ));

            addRxBusDisposable(rxBus.register(DaisyReaderMenuController.OverFlowItemSelectedEvent.class, overFlowItemSelectedEvent -> {
                DaisyReaderMenuController.OverFlowItemSelectedEvent.navItem item = overFlowItemSelectedEvent.item;

                if (item == DaisyReaderMenuController.OverFlowItemSelectedEvent.navItem.POSITION) {
                    renderPosition();
                }
            }));

            addRxBusDisposable(rxBus.register(DaisyReaderMenuController.PausePlayerEvent.class, pausePlayerEvent -> pausePlayer()));

            bookmarkManager.syncBookmarksAndForget(daisyReadable.content, daisyReadable.content.getCurrentVolume());
        }
    }

    /**
     * Returns the remaining milliseconds, or 0 if no timer is set or it has expired. Example: an
     * end time 5000 ms ahead returns 5000; one 200 ms in the past returns 0.
     */
    private long calculateCountdownTime(long endTime) {
        if (endTime > 0) {
            long timeInMS = endTime - System.currentTimeMillis();
            if (timeInMS > 0) {
                return timeInMS;
            }
        }
        return 0L;
    }

    private void renderToc() {
        // The TOC screen gets the current elapsed time through the cache.
        Cache.put(Key.DAISY_ELAPSED_TIME, elapsedTime);
        uiHandler.renderToc();
    }

    /**
     * Finds the book position at the player's current time. It then overwrites the position's time
     * with the last reported elapsedTime, which next/previous compare against later. Returns null
     * without a book or a matching position.
     */
    private Position getTimedPosition(DaisyPlayer daisyPlayer) {
        long millis = daisyPlayer.getPlaybackPosition();
        if (daisyPlayer.getBook() != null) {
            Position position = daisyPlayer.getBook().getPosition(millis);
            if (position != null) {
                position.setTimeMs(elapsedTime);
                return position;
            }
        }
        return null;
    }

    private void renderReadingSpeed() {
        // The resource default is used until a reading speed has been stored.
        int defaultSpeed = context.getResources().getInteger(R.integer.reading_speed_default);
        int readingSpeed = SystemSettings.get(SystemSetting.READING_SPEED, Integer.class, defaultSpeed);
        uiHandler.renderPlayBackSpeed(readingSpeed);
    }

    private void renderContent() {
        if (daisyReadable.source != null) {
            // HTML is generated again only if the loaded page differs from htmlUrl and a current
            // file is known. The navigation and zeroed time views below are rendered either way.
            if (loadedWebViewPage == null || !loadedWebViewPage.equals(htmlUrl)) {
                if (currentFile != null) {
                    addSingleDisposable(htmlGeneratorDisposable, getHtmlFile(context, currentFile, getBookType())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(htmlFile -> {
                                uiHandler.renderContent(htmlFile.getUri().toString(), daisyReadable.content.getCover());
                                loadedWebViewPage = htmlUrl;
                            }, error -> uiHandler.renderError(error.getMessage())));
                }
            }
            uiHandler.renderNavigationList(navigationList);
            uiHandler.renderNavigation(navigation, false);
            uiHandler.renderDuration(0);
            uiHandler.renderPlayback(0);
        } else {
            uiHandler.renderError(R.string.error_invalid);
        }
    }

    private void renderPosition() {
        Content content = daisyReadable.content;
        AsyncDaisyBook book = daisyReadable.source;
        // The page title is taken only if the current page index is within the page list;
        // otherwise null goes to the UI.
        NavigationElement navigationElement = book.getNavigationElement(book.getCurrentNavigationElementIndex());
        int currentPageIndex = book.getCurrentPage();
        String currentPage = null;
        if (currentPageIndex > -1 && book.getNavigationPageElements().size() > 0 && currentPageIndex < book.getNavigationPageElements().size()) {
            currentPage = ((NavigationPageElement) book.getNavigationPageElements().get(book.getCurrentPage())).getTitle();
        }
        uiHandler.renderPosition(content.getTitle(), navigationElement, currentPage, elapsedTime, totalDuration,
                content.getProgress());
    }

    public void showPlaybackSpeed() {
        uiHandler.renderSetPlaybackSpeed();
    }

    private void pausePlayer() {
        addDisposable(getPublishedService().subscribe(daisyPlayer -> daisyPlayer.pause(true), error -> {
        }));
    }

    private void cachePlaybackPosition() {
        addDisposable(getPublishedService().subscribe(daisyPlayer -> {
            // The old cached position is removed first, so listeners never see a position from an
            // earlier moment. PositionAvailableEvent is posted only after a new one is stored.
            AsyncDaisyBook book = daisyPlayer.getBook();
            if (book != null) {
                Cache.remove(Key.PLAYBACK_POSITION);
                Position position = book.getPosition(daisyPlayer.getPlaybackPosition());
                if (position != null) {
                    Cache.put(Key.PLAYBACK_POSITION, position);
                    rxBus.post(new PositionAvailableEvent());
                }
            }
        }, e -> {
        }));
    }

    private void setReadingSpeed(int readingSpeed) {
        addDisposable(getPublishedService().subscribe(daisyPlayer -> daisyPlayer.setReadingSpeed(readingSpeed), error -> { }));
    }

    private void renderNavigationMode(NavigationMode navigationMode) {
        // Besides rendering the mode, braille navigation is enabled only when an accessibility
        // service is on and the book is a DTBOOK.
        this.navigationMode = navigationMode;
        uiHandler.renderNavigationMode(navigationMode);

        if ("readapp".equals("readapp")) {
            AccessibilityManager accessibilityManager = context.getSystemService(AccessibilityManager.class);
            if (accessibilityManager != null) {
                boolean enabled = accessibilityManager.isEnabled() && getBookType().equals(Type.DTBOOK);
                uiHandler.renderBrailleNavigation(enabled);
            }
        }
    }

    private void applySettings() {
        this.applyReaderSettings(false);
        // The stored mode is reread on every resume, so changes made elsewhere are picked up.
        NavigationMode navigationMode = userSettings.get(UserSetting.NAVIGATION_MODE, NavigationMode.class, config.getDefaultNavigationMode());
        renderNavigationMode(this.navigationMode = navigationMode);
    }

    /**
     * Without a player or parse info, both feedback views are enabled. Once parse info exists, the
     * duration progress is turned off and position feedback stays on only if the player reports a
     * non-zero duration.
     */
    private void renderFeedback(DaisyPlayer otherHolder) {
        Content content = daisyReadable.content;
        if (otherHolder == null || content.getParseInfo() == null) {
            uiHandler.renderDurationProgress(true);
            uiHandler.renderPositionFeedback(true);
        } else {
            uiHandler.renderDurationProgress(false);
            uiHandler.renderPositionFeedback(otherHolder.getDuration() != 0);
        }
    }

    /**
     * These two errors mean the configured engine's native library or classes could not be loaded;
     * the user-defined engine is used instead. A null engine from either path leaves the player's
     * engine unchanged.
     */
    private void initTTSEngine(DaisyPlayer otherDaisyPlayerHolderService, String language) {
        TtsEngine ttsEngine = config.getTtsEngine();
        BaseTtsEngine baseTtsEngine;
        try {
            baseTtsEngine = TtsEngineFactory.create(context, ttsEngine, language);
        } catch (UnsatisfiedLinkError | NoClassDefFoundError error) {
            BaseTtsEngine fallbackEngine = TtsEngineFactory.create(context, TtsEngine.USER_DEFINED, language);
            if (fallbackEngine != null) {
                otherDaisyPlayerHolderService.setTtsEngine(fallbackEngine);
            }
            return;
        }
        if (baseTtsEngine != null) {
            otherDaisyPlayerHolderService.setTtsEngine(baseTtsEngine);
        }
    }

    /**
     * Undo/redo applies only to ANY and LEVEL_1 to LEVEL_6; any other navigation value disables it
     * in next and previous.
     */
    private boolean allowUndoRedo() {
        return navigation == Navigation.ANY
                || navigation == Navigation.LEVEL_1
                || navigation == Navigation.LEVEL_2
                || navigation == Navigation.LEVEL_3
                || navigation == Navigation.LEVEL_4
                || navigation == Navigation.LEVEL_5
                || navigation == Navigation.LEVEL_6;
    }

    // DaisyPlayerListener methods

    @Override
    public void onParseInfo() {
        // Callbacks that arrive after this controller's disposables are disposed are ignored.
        // Otherwise the seekbar is shown, listeners are told parse info exists, and the duration
        // is fetched from the player.
        if (!getCompositeDisposable().isDisposed()) {
            uiHandler.renderAudioPlayerSeekbar();

            rxBus.post(new ParseInfoAvailableEvent());

            addDisposable(getPublishedService()
                    .subscribe(daisyPlayer -> {
                        if (!initialized) return;
                        renderFeedback(daisyPlayer);
                        uiHandler.renderDuration(daisyPlayer.getDuration());
                        totalDuration = daisyPlayer.getDuration();
                    }, Throwable::printStackTrace));
        }
    }

    @Override
    public void onError(int error) {
        if (!initialized) return;
        uiHandler.renderError(error);
    }

    @Override
    public void onError(String error) {
        if (!initialized) return;
        uiHandler.renderError(error);
    }

    @Override
    public void onStateChanged(DaisyPlayer.State state) {
        // The state is stored even when rendering is skipped, so togglePlayerState and the
        // sleep-timer methods always see the latest value.
        this.state = state;
        if (!initialized) return;
        uiHandler.renderPlayerState(state);
    }

    @Override
    public void onContentChanged(AsyncDaisyBook asyncDaisyBook, IFile file) {
        if (file != null && file.exists()) {
            // The key is built the same way as htmlUrl below. A repeated notification for the page
            // already loaded therefore regenerates nothing.
            String newUrl = (file instanceof Zippedfile || file instanceof ZippedFile2) ? file.getName() : file.getUri().toString();
            if (loadedWebViewPage == null || !loadedWebViewPage.equals(newUrl)) {
                navigationList = asyncDaisyBook.getNavigationList();
                currentFile = file;
                rootDir = file.getParentFile();
                if (currentFile instanceof Zippedfile || currentFile instanceof ZippedFile2) {
                    htmlUrl = file.getName();
                } else {
                    htmlUrl = file.getUri().toString();
                }

                addSingleDisposable(htmlGeneratorDisposable, getHtmlFile(context, currentFile, asyncDaisyBook.getType())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(htmlFile -> {
                            uiHandler.renderContent(htmlFile.getUri().toString(), daisyReadable.content.getCover());
                            loadedWebViewPage = htmlUrl;
                        }, error -> uiHandler.renderError(error.getMessage())));
            }
        }
    }

    @Override
    public void onNavigationAvailable(List<Navigation> navigationList) {
        // The list is stored before the guard, so levelUp, levelDown and renderContent use it even
        // when rendering is skipped.
        this.navigationList = navigationList;
        if (!initialized) return;
        uiHandler.renderNavigationList(navigationList);
        uiHandler.renderNavigation(navigation, false);
    }

    @Override
    public void onPlaybackTimeChanged(int elapsedTimeInMilliseconds) {
        // Stored before the guard, because undo/redo and renderToc rely on the latest time even
        // when the UI is not updated.
        this.elapsedTime = elapsedTimeInMilliseconds;
        if (!initialized) return;
        uiHandler.renderPlayback(elapsedTimeInMilliseconds);
    }

    @Override
    public void onHighlightChanged(Node node) {
        if (!initialized) return;

        // When an accessibility service is on and the book is a DTBOOK, highlight updates are not
        // sent to the UI.
        if ("readapp".equals("readapp")) {
            AccessibilityManager accessibilityManager = context.getSystemService(AccessibilityManager.class);
            if (accessibilityManager != null) {
                boolean enabled = accessibilityManager.isEnabled() && getBookType().equals(Type.DTBOOK);
                if (enabled) {
                    return;
                }
            }
        }

        uiHandler.renderHighlight(node);
    }

    @Override
    public Integer getPageProgress() {
        return pageProgress;
    }

    public void processCoverClicked() {
        // The detail screen reads the content from the cache under DETAIL_CONTENT.
        Cache.put(Key.DETAIL_CONTENT, daisyReadable.content);
        uiHandler.renderDetails();
    }

    public static class InputChange {
        public final boolean value;

        public InputChange(boolean value) {
            this.value = value;
        }
    }

    /**
     * Posted by cachePlaybackPosition after a position has been stored under
     * Key.PLAYBACK_POSITION.
     */
    public static class PositionAvailableEvent {
    }

    /**
     * Posted from onParseInfo and, when parse info already exists, each time the menu opens.
     */
    public static class ParseInfoAvailableEvent {
    }
}
