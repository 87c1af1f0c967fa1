/*
 * Keeps the list of books stored on the device, shows it sorted to the UI, and opens or deletes
 * the chosen book. A refresh collects files from the scoped-storage grants, the imported-content
 * folder and the downloads folder off the main thread, then the result is stored in contentList
 * and rendered. Opening takes one of three routes: a single-file Content goes straight to an EPUB
 * reader, a directory goes through the DAISY path, and a Zip is first unpacked into a Content. The
 * loading flag is shared state: while it is set, refresh does nothing, and the selection removal
 * relies on this.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.analytics.AnalyticsManager;
import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.application.Config;
import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ILocalBookshelfController;
import be.jalrato.daisyonlineandroid.app.core.enums.Layout;
import be.jalrato.daisyonlineandroid.app.core.enums.SortType;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.enums.UserSetting;
import be.jalrato.daisyonlineandroid.app.core.factory.LocalContentFactory;
import be.jalrato.daisyonlineandroid.app.core.misc.Storage;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.content.Zip;
import be.jalrato.daisyonlineandroid.app.core.model.readable.DaisyReadable;
import be.jalrato.daisyonlineandroid.app.core.model.readable.EpubReadable;
import be.jalrato.daisyonlineandroid.app.core.model.readable.Readable;
import be.jalrato.daisyonlineandroid.app.core.model.startup.StartupOption;
import be.jalrato.daisyonlineandroid.app.core.player.DaisyPlayer;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.daisyparser.AsyncDaisyBook;
import be.jalrato.daisyonlineandroid.daisyparser.Volume;
import be.jalrato.daisyonlineandroid.framework.core.controller.ScopedStorageController;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;
import be.jalrato.daisyonlineandroid.framework.core.debounce.Debouncer;
import be.jalrato.daisyonlineandroid.framework.core.files.IFile;
import be.jalrato.daisyonlineandroid.framework.core.files.IoFile;
import be.jalrato.daisyonlineandroid.framework.core.files.Zippedfile;
import be.jalrato.daisyonlineandroid.framework.core.general.Action;
import be.jalrato.daisyonlineandroid.framework.core.general.Callback;
import be.jalrato.daisyonlineandroid.framework.ui.list.interfaces.MultipleSelectionModel;

import com.annimon.stream.Stream;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalBookshelfController extends ScopedStorageController implements ILocalBookshelfController {

    /**
     * Sorts by title, ignoring case. If either title is null the pair counts as equal, so untitled
     * items keep no fixed position.
     */
    private static final Comparator<LocalContent> TITLE_COMPARATOR = (a, b) -> {
        if (a.getTitle() == null || b.getTitle() == null) {
            return 0;
        }

        return a.getTitle().compareToIgnoreCase(b.getTitle());
    };

    /**
     * Sorts by most recent use first. For lastUsed times 2000 and 1000 it returns -1, so the 2000
     * item comes first. Every item must have a non-null lastUsed, or the comparison throws.
     */
    private static final Comparator<LocalContent> LAST_USED_COMPARATOR = (a, b) -> {
        if (a.getLastUsed().getTime() == b.getLastUsed().getTime()) {
            return 0;
        }

        if (a.getLastUsed().getTime() > b.getLastUsed().getTime()) {
            return -1;
        }

        return 1;
    };

    private static final Comparator<LocalContent> AUTHOR_COMPARATOR = (a, b) -> {
        if (a.getCreator() == null || b.getCreator() == null) {
            return 0;
        }

        return a.getCreator().compareToIgnoreCase(b.getCreator());
    };

    private static final Comparator<LocalContent> DATE_COMPARATOR = (a, b) -> {
        if (a.getDate() == null || b.getDate() == null) {
            return 0;
        }

        if (a.getDate().getTime() == b.getDate().getTime()) {
            if ("anderslezen".equals("pratsam")) {
                return -a.getTitle().compareTo(b.getTitle());
            } else {
                return a.getTitle().compareTo(b.getTitle());
            }
        }

        if (a.getDate().getTime() > b.getDate().getTime()) {
            return -1;
        }

        return 1;
    };

    /**
     * Always the downloads folder, scanned last on each refresh.
     */
    private final IFile scanDirectory;

    /**
     * Gates open() so that quick repeated taps do not start several openings.
     */
    private final Debouncer debouncer;

    private final UIHandler uiHandler;

    /**
     * Maps a SortType to its comparator. It is filled in init(), and render() looks it up with the
     * user's sort setting.
     */
    private final Map<SortType, Comparator<LocalContent>> comparatorMap;

    /**
     * initialized makes the first initialize() start a scan. paused lets resume() know it follows
     * a pause. loading blocks refresh() from starting a second scan.
     */
    private boolean initialized, paused, loading;

    /**
     * Replaced, not changed in place, on each successful scan and each render(), which stores a
     * newly sorted list.
     */
    private List<LocalContent> contentList;

    /**
     * Null whenever the normal menu is shown. Otherwise it holds the items of the selection menu.
     */
    private List<LocalContent> selectedItems;

    private Layout layout;

    public LocalBookshelfController(LocalBookshelfController.UIHandler uiHandler, Context context) {
        super(uiHandler, context);
        this.scanDirectory = new IoFile(Storage.DOWNLOADS);
        this.debouncer = new Debouncer();
        this.comparatorMap = new HashMap<>();
        this.uiHandler = uiHandler;
        // Must run after comparatorMap is assigned, because init() puts entries into it.
        init();
    }

    @Override
    protected void pause() {
        paused = true;
    }

    @Override
    protected void stop() {
        super.stop();
        // Also clears the loading flag, so the next refresh() is not blocked by a scan that
        // stopped part way.
        renderLoading(false);
    }

    @Override
    protected void resume() {
        super.resume();

        // Only a return from a pause after initialize() has run redraws. The selection is dropped,
        // so the normal menu comes back.
        if (paused && initialized) {
            showOriginalMenu();
            render();
        }

        paused = false;
    }

    public void initialize() {
        // Removing the option from the cache makes a startup file open only once, even if
        // initialize() runs again.
        StartupOption startupOption = (StartupOption) Cache.remove(Key.STARTUP_OPTION);

        if (startupOption != null) {
            switch (startupOption.getType()) {
                case FILE:
                    File preparedFile = (File) startupOption.getData();

                    if (preparedFile != null) {
                        // The indicator surrounds only the call itself, so it hides again as soon
                        // as handleOpenFile returns.
                        renderLoading(true);
                        handleOpenFile(preparedFile);
                        renderLoading(false);
                    }
                    break;

                default:
                    break;
            }
        }

        render();

        // Shows the current flag without changing it, so a scan still in progress keeps its
        // indicator.
        uiHandler.renderLoading(loading);

        // Only the first call starts a scan. Later calls just render the list already held.
        if (!initialized) {
            initialized = true;
            refresh();
        }
    }

    @Override
    public void onScopedStorageResult(List<Uri> uris, boolean resultOK) {
        super.onScopedStorageResult(uris, resultOK);
        // Rescans whether or not the picker result was OK.
        refresh();
    }

    public void refresh() {
        // A scan already running makes this a no-op. The list is cleared and the empty state shown
        // before the new scan starts.
        if (!loading) {
            renderLoading(true);
            contentList.clear();
            render();
            showOriginalMenu();

            // The scan runs on the io scheduler and its result comes back on the main thread. On
            // error only the indicator is hidden, so the bookshelf stays empty.
            addDisposable(scan(Stream.of(getScopedStorageRecords())
                    .map(item -> item.getFile(context))
                    .toList())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribeWith(new DisposableSingleObserver<List<LocalContent>>() {
                        @Override
                        public void onSuccess(List<LocalContent> result) {
                            contentList = result;
                            renderLoading(false);
                            render();
                        }

                        @Override
                        public void onError(Throwable error) {
                            renderLoading(false);
                        }
                    }));
        }
    }

    public void addContent(boolean requestPersistableAccess) {
        // EPUB and PDF types are offered only when the config supports EPUBs. Otherwise only the
        // zip types are.
        String[] contentTypes = Application.getInstance().getConfig().supportsEpubs() ? new String[]{
                "application/zip",
                "x-zip-compressed",
                "application/epub+zip",
                "application/pdf",
        } : new String[]{"application/zip", "x-zip-compressed"};

        renderScopedStorageRequest(requestPersistableAccess, contentTypes);
    }

    public boolean processMenuOption(int menuItemId) {
        // Home closes the selection menu only when items are selected. Otherwise the press is left
        // to the caller.
        if (menuItemId == android.R.id.home && selectedItems != null && !selectedItems.isEmpty()) {
            showOriginalMenu();
            return true;
        } else if (menuItemId == R.id.sort_options) {
            SortType setting = SessionManager.getInstance().getCurrent().getUser().getSettings().get(UserSetting.BOOKSHELF_SORT_LOCAL, SortType.class, SortType.SORT_BY_LAST_USED);
            uiHandler.renderSortSettings(setting);
        } else if (menuItemId == R.id.switch_layout) {
            // The new layout is saved as a system setting, so it lasts beyond this controller.
            layout = layout.rotate();
            SystemSettings.set(SystemSetting.BOOKSHELF_LAYOUT, layout);
            AnalyticsManager.getInstance().log("layout change", layout.name(), "lydhor");
            render();
            return true;
        } else if (menuItemId == R.id.removeDownload) {
            if (selectedItems != null) {
                // A single confirmation covers the whole selection. Each item is then removed
                // without asking again, and one refresh runs after all removals.
                uiHandler.renderRemoveConfirmation(() -> {
                    // With loading set to true, the refresh() that each removal calls ends at
                    // once. The loop walks a copy, so it does not depend on selectedItems staying
                    // unchanged.
                    boolean wasLoading = loading;
                    loading = true;
                    for (LocalContent localContent : new ArrayList<>(selectedItems)) {
                        remove(localContent, false);
                    }
                    // If a scan was already running, wasLoading is true, so the refresh() below
                    // does nothing.
                    loading = wasLoading;
                    refresh();
                });
            }
            return true;
        }

        return false;
    }

    public void setSelectedSortingMethod(SortType setting) {
        // The choice is stored per user. render() reads it back to sort.
        SessionManager.getInstance().getCurrent().getUser().getSettings().set(UserSetting.BOOKSHELF_SORT_LOCAL, setting);
        render();
    }

    @Override
    public void open(LocalContent localContent) {
        if (!debouncer.isReady()) {
            return;
        }

        uiHandler.renderOpeningBook(true);

        // A Content whose directory is a single file is treated as an EPUB, so the DAISY player is
        // stopped and the indicator hidden before the reader opens. A Content that is a directory
        // goes to the DAISY path.
        if (localContent instanceof Content) {
            Content content = (Content) localContent;
            IFile file = content.getDirectory();

            if (file.isFile()) {
                content.setLastUsed(new Date(System.currentTimeMillis()));
                DaisyPlayer.stop();
                uiHandler.renderOpeningBook(false);
                renderReader(new EpubReadable(content, file));
                return;
            }

            openDaisyContent(content);
        } else {
            // A Zip is unpacked on the io scheduler. A failure hides the opening indicator and
            // shows the open error.
            addDisposable(prepare((Zip) localContent)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::openDaisyContent, error -> {
                        uiHandler.renderOpeningBook(false);
                        uiHandler.renderError(R.string.error_open);
                    }));
        }
    }

    @Override
    public void remove(LocalContent localContent) {
        remove(localContent, true);
    }

    @Override
    public void showSelectionMenu(List<LocalContent> selection) {
        selectedItems = selection;
        uiHandler.renderSelectionMenu(selection.size());
    }

    @Override
    public void showOriginalMenu() {
        selectedItems = null;
        uiHandler.renderOriginalMenu();
    }

    private void init() {
        Config config = Application.getInstance().getConfig();
        contentList = new ArrayList<>();
        // The saved layout wins. The config default is used only when none has been saved.
        layout = SystemSettings.get(SystemSetting.BOOKSHELF_LAYOUT, Layout.class, config.getDefaultLayout());
        comparatorMap.put(SortType.SORT_BY_TITLE, TITLE_COMPARATOR);
        comparatorMap.put(SortType.SORT_BY_LAST_USED, LAST_USED_COMPARATOR);
    }

    private void handleOpenFile(File file) {
        // A missing file shows the open error and opens nothing.
        if (file.exists()) {
            open(LocalContentFactory.create(context, new IoFile(file)));
        } else {
            uiHandler.renderError(R.string.error_open);
        }
    }

    private void renderLoading(boolean loading) {
        this.loading = loading;
        uiHandler.renderLoading(loading);
    }

    private Single<List<LocalContent>> scan(List<IFile> directories) {
        // The order is scoped-storage files first, then the imported-content folder, then
        // downloads. The lists are joined without removing duplicates.
        return Single.fromCallable(() -> {
            List<LocalContent> contentList = new ArrayList<>();

            for (IFile directory : directories) {
                contentList.addAll(checkFile(directory));
            }

            contentList.addAll(checkFile(new IoFile(Storage.getInstance().getContentImportedDir())));
            contentList.addAll(checkFile(scanDirectory));

            return contentList;
        });
    }

    private List<LocalContent> checkFile(IFile directory) {
        List<LocalContent> contentList = new ArrayList<>();
        // Recursion stops at the first level the factory recognises as content. For example, if
        // downloads/book is a book, its child files are not searched on their own.
        LocalContent content = LocalContentFactory.create(context, directory);

        if (content != null) {
            contentList.add(content);
        } else if (directory.isDirectory()) {
            for (IFile child : directory.listFiles()) {
                contentList.addAll(checkFile(child));
            }
        }

        return contentList;
    }

    private Single<Content> prepare(Zip zip) {
        IFile file = zip.getFile();

        return Single.<IFile>create(emitter -> {
            // Files that are not plain IoFiles are copied to a temporary zip first
            if (!(file instanceof IoFile)) {
                InputStream inputStream = file.getInputStream(context);
                File tempZip = Storage.getInstance().getTempZip();
                try {
                    tempZip.delete();
                    tempZip.createNewFile();
                    OutputStream outputStream = new FileOutputStream(tempZip);
                    try {
                        byte[] buffer = new byte[8192];
                        int n;

                        while ((n = inputStream.read(buffer)) != -1) {
                            // If the subscriber disposes during the copy, the method returns
                            // without calling onSuccess. The finally blocks still close both
                            // streams.
                            if (emitter.isDisposed()) {
                                return;
                            }

                            outputStream.write(buffer, 0, n);
                        }
                    } finally {
                        outputStream.close();
                    }
                } finally {
                    inputStream.close();
                }
                emitter.onSuccess(new IoFile(tempZip));
            } else {
                emitter.onSuccess(file);
            }
        }).map(file1 -> {
            // The Content keeps the original URI and name, not those of the temp copy.
            // zip.setContent lets remove() also delete the unpacked content later.
            Content content = new Content(new Zippedfile(context, file1), file.getUri(), file.getName());
            zip.setContent(content);
            return content;
        });
    }

    private void openDaisyContent(Content content) {
        // The indicator is hidden first because a volume-selection dialog may come next.
        uiHandler.renderOpeningBook(false);
        AsyncDaisyBook daisyBook;
        DaisyReadable daisyReadable = new DaisyReadable(content, daisyBook = new AsyncDaisyBook(context, content.getDirectory(), content.getTitle().toLowerCase().contains("comic")));
        // A non-null list means the book has volumes. The reader then opens only after the user
        // picks one.
        List<Volume> volumes = daisyBook.getVolumes();

        // With volumes, last-used is set only after the chosen volume has been applied. Errors on
        // either path show the open error.
        if (volumes != null) {
            uiHandler.renderVolumeSelection(volumes, volume -> {
                addDisposable(daisyBook.setVolumeAsync(volume)
                        .subscribe(() -> {
                            content.setCurrentVolume(new be.jalrato.daisyonlineandroid.app.core.model.content.Volume(content, volume));
                            content.setLastUsed(new Date(System.currentTimeMillis()));
                            // Uses whatever readable the cache holds from the last opening, so the
                            // same book can be matched and reused.
                            addDisposable(prepareDaisyReadable((Readable) Cache.get(Key.READABLE), daisyReadable).subscribe(this::renderReader, error -> {
                                uiHandler.renderError(R.string.error_open);
                            }));
                        }, error -> {
                            uiHandler.renderError(R.string.error_open);
                        }));
            });
        } else {
            content.setLastUsed(new Date(System.currentTimeMillis()));
            addDisposable(prepareDaisyReadable((Readable) Cache.get(Key.READABLE), daisyReadable).subscribe(this::renderReader, error -> {
                uiHandler.renderError(R.string.error_open);
            }));
        }
    }

    // Reuses the cached readable when both books point to the same directory
    private Single<DaisyReadable> prepareDaisyReadable(Readable readable, DaisyReadable daisyReadable) {
        if (readable instanceof DaisyReadable) {
            // A disposed old book cannot be reused, so the new readable is returned.
            AsyncDaisyBook oldDaisyBook = (AsyncDaisyBook) readable.source;

            if (oldDaisyBook.isDisposed()) {
                return Single.just(daisyReadable);
            }

            // Both directory lookups are merged into a two-element list. Equality does not depend
            // on order, so the order in which merge emits does not matter.
            return Single.fromObservable(Observable.merge(oldDaisyBook.getDirectory(false).toObservable(), ((AsyncDaisyBook) daisyReadable.source).getDirectory(false).toObservable()).toList().map(list -> {
                if (!((IFile) list.get(0)).equals(list.get(1))) {
                    return daisyReadable;
                }

                return (DaisyReadable) readable;
            }).toObservable());
        }

        return Single.just(daisyReadable);
    }

    private void renderReader(Readable readable) {
        // Caching here is what lets prepareDaisyReadable compare against this readable on the next
        // opening.
        Cache.put(Key.READABLE, readable);
        uiHandler.renderReader(readable);
        // Called after the reader is handed over, so subscriptions still pending in this
        // controller are ended.
        dispose();
    }

    private List<IFile> getFilesByExtension(IFile directory, String extension) {
        if (directory.isDirectory()) {
            return Stream.of(directory.listFiles())
                    .filter(x -> {
                        String e = x.getExtension();
                        return !TextUtils.isEmpty(e) && e.equalsIgnoreCase(extension);
                    })
                    .toList();
        }

        return Collections.emptyList();
    }

    private void render() {
        // render() sorts by the user's setting, with last-used as the default, then stores the
        // sorted list back into contentList. An empty list shows the empty state instead.
        if (!contentList.isEmpty()) {
            SortType sortType = SessionManager.getInstance().getCurrent().getUser().getSettings().get(UserSetting.BOOKSHELF_SORT_LOCAL, SortType.class, SortType.SORT_BY_LAST_USED);
            contentList = Stream.of(contentList)
                    .sorted(comparatorMap.get(sortType))
                    .toList();
            uiHandler.render(contentList, layout);
        } else {
            uiHandler.renderEmpty();
        }
    }

    /**
     * The removal runs as an Action. With confirm set, the UI runs it after the user confirms.
     * Otherwise it runs at once.
     */
    public void remove(final LocalContent localContent, boolean confirm) {
        Action action = new Action() {
            @Override
            public void perform() {
                if (localContent instanceof Content) {
                    Content content = (Content) localContent;
                    IFile file = content.getDirectory();

                    // A single-file Content has its file deleted. A directory Content first stops
                    // its DAISY playback and is then deleted as a whole.
                    if (file.isFile()) {
                        file.delete();
                    } else {
                        DaisyPlayer.stop(content);
                        content.delete();
                    }
                } else {
                    Zip zip = (Zip) localContent;
                    // The archive is always deleted. Content unpacked from it by prepare() is
                    // deleted too, with its playback stopped first.
                    zip.getFile().delete();
                    Content content = zip.getContent();

                    if (content != null) {
                        DaisyPlayer.stop(content);
                        content.delete();
                    }
                }

                // This refresh() does nothing while loading is set, which the batch removal in
                // processMenuOption uses.
                refresh();
            }
        };

        if (confirm) {
            uiHandler.renderRemoveConfirmation(action);
        } else {
            action.perform();
        }
    }

    /**
     * UI callbacks that the controller calls to show the list, the menus, the dialogs and the
     * reader.
     */
    public interface UIHandler extends ScopedStorageController.UIHandler {
        void render(List<LocalContent> contentList, Layout layout);

        void renderEmpty();

        void renderLoading(boolean loading);

        void renderVolumeSelection(List<Volume> volumeList, Callback<Volume> onVolumeSelected);

        void renderSelectionMenu(int selectionSize);

        void renderOriginalMenu();

        void renderReader(Readable readable);

        void renderOpeningBook(boolean open);

        @Override
        void renderError(int errorResId);

        void renderSortSettings(SortType currentSetting);

        void renderRemoveConfirmation(Action onRemove);
    }

    /**
     * A bookshelf entry. Title, creator, date and lastUsed feed the comparators.
     */
    public interface LocalContent extends MultipleSelectionModel {
        String getCover();

        String getTitle();

        String getCreator();

        int getProgress();

        Date getDate();

        Date getLastUsed();
    }
}
