/*
 * Keeps bookmarks and last marks for a content item, or one of its volumes, in the local database.
 * For content that is not local and has a content id, it reconciles them with a remote service.
 * Changes are written locally first with a status. syncBookmarks then fetches the server set,
 * swaps the earlier server copies for the new ones and uploads when creations, deletions or an
 * unsynced last mark are pending; when that cannot happen now, an upload worker is scheduled. A
 * server set is addressed by the content id, optionally followed by a slash and the volume
 * directory name.
 */
package be.jalrato.daisyonlineandroid.app.core.bookmark;

import android.text.TextUtils;

import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.content.Lastmark;
import be.jalrato.daisyonlineandroid.app.core.model.content.Volume;
import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;
import be.jalrato.daisyonlineandroid.app.core.model.toc.Bookmark;
import be.jalrato.daisyonlineandroid.app.core.service.ServiceManager;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.BookmarkSet;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.SetBookmarksResponse;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.app.core.workers.UploadBookmarkWorker;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;
import be.jalrato.daisyonlineandroid.framework.core.network.NetworkManager;

import com.annimon.stream.Stream;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.subjects.BehaviorSubject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"ConstantConditions", "RedundantIfStatement", "Convert2Lambda"})
public class BookmarkManager {

    // Puts bookmarks whose isCreated is true ahead of the rest: compare(o2, o1) is positive when
    // only o2 is created.
    private static final Comparator<Bookmark> ONLINE_COMPARATOR = (o1, o2) -> Boolean.compare(o2.isCreated(), o1.isCreated());
    private static final Comparator<Bookmark> LOCAL_COMPARATOR = (o1, o2) -> -1;

    private static final BookmarkManager ourInstance = new BookmarkManager();

    // One-thread scheduler on which upload requests are subscribed, so those subscriptions run one
    // at a time in call order.
    private final Scheduler bookmarkScheduler =
            RxJavaPlugins.initSingleScheduler(() -> new SingleScheduler());

    private final SessionManager sessionManager = SessionManager.getInstance();
    private final ServiceManager serviceManager = ServiceManager.getInstance();
    private final DatabaseManager databaseManager = DatabaseManager.getInstance();
    private final NetworkManager networkManager = NetworkManager.getInstance();

    public static BookmarkManager getInstance() {
        return ourInstance;
    }

    private BookmarkManager() {

    }

    /**
     * Saves a new bookmark locally and, for online content, syncs it with the server
     * or schedules an upload when offline or when the sync fails.
     */
    public synchronized Single<Boolean> addNewBookmark(Content content, Volume volume, Bookmark bookmark) {
        return addNewBookmarks(content, volume, Stream.of(bookmark).toList());
    }

    // Saves first in every case, so the bookmarks stay stored even when syncing is skipped or
    // fails. Local content, or content without an id, returns false with no sync. Online, the
    // result is the sync outcome, and the scheduling on false runs inside map, only once the
    // caller subscribes. Offline, an upload is scheduled at once and false is returned.
    public synchronized Single<Boolean> addNewBookmarks(Content content, Volume volume, List<Bookmark> bookmarks) {

        saveBookmarkToDatabase(bookmarks);

        if (!content.isLocal() && content.getContentId() != null) {
            if (this.networkManager.online()) {
                return syncBookmarks(content, volume)
                        .map(result -> {
                            if (!result) {
                                UploadBookmarkWorker.scheduleBookmarkUpload(getBookmarkURIFromContentVolume(content, volume));
                            }
                            return result;
                        });
            } else {
                UploadBookmarkWorker.scheduleBookmarkUpload(getBookmarkURIFromContentVolume(content, volume));
            }
        }

        return Single.just(false);
    }

    // With a null volume the volume key is left out, so rows of every volume of the content match;
    // rows of any status come back, deleted ones included.
    public synchronized List<Bookmark> getBookmarksFromDatabase(Content content, Volume volume) {

        Map<String, Object> query = new HashMap<>();
        query.put("content", content);
        if (volume != null) {
            query.put("volume", volume);
        }

        return this.databaseManager.queryEquals(Bookmark.class, query);
    }

    // Returns the first row with a matching title, or null when there is none; among duplicate
    // titles, the query order decides which row is returned.
    public synchronized Bookmark getBookmarkFromDatabase(Content content, Volume volume, String title) {

        Map<String, Object> query = new HashMap<>();
        query.put("content", content);
        query.put("title", title);
        if (volume != null) {
            query.put("volume", volume);
        }

        List<Bookmark> results = this.databaseManager.queryEquals(Bookmark.class, query);

        if (results.isEmpty()) {
            return null;
        }

        return results.get(0);
    }

    // A title change retires the old row with status 1, the value deleteBookmark sets. It then
    // adds a status 0 bookmark that copies the position, offsets and recording path, so the rename
    // goes through the same save-and-sync path as a new bookmark.
    public synchronized Single<Boolean> updateBookmark(Content content,
                                                       Volume volume,
                                                       Bookmark oldBookmark,
                                                       String newTitle,
                                                       String chapterTitle) {
        oldBookmark.setStatus(1);
        saveBookmarkToDatabase(oldBookmark);

        Bookmark newBookmark = new Bookmark(content, volume, newTitle, chapterTitle, oldBookmark.getUri(), oldBookmark.getNcxRef());

        // Transfer data
        newBookmark.setTimeOffset(oldBookmark.getTimeOffset());
        newBookmark.setCharOffset(oldBookmark.getCharOffset());
        newBookmark.setAudioPath(oldBookmark.getAudioPath());
        newBookmark.setStatus(0);

        return addNewBookmark(content, volume, newBookmark);
    }

    // Only marks the row with status 1 and saves it. Rows are removed, with their recordings, by
    // deleteBookmarksFromDatabase, which the upload calls after a success for rows that isDeleted
    // reports.
    public synchronized void deleteBookmark(Bookmark bookmark) {
        bookmark.setStatus(1);
        saveBookmarkToDatabase(bookmark);
    }

    public synchronized Observable<List<Bookmark>> getBookmarks(Content content, Volume volume) {
        return getBookmarks(content, volume, true);
    }

    // Each subscription runs this body again. With useCache it first emits the stored non-deleted
    // list if it is not empty; then it syncs, emits the re-read sorted list and completes.
    // syncBookmarks turns its own failures into false, so the second list comes even when the
    // server is unreachable or the content is local. For example, local content with cached rows
    // yields the same list twice.
    public synchronized Observable<List<Bookmark>> getBookmarks(Content content, Volume volume, boolean useCache) {
        return BehaviorSubject.<List<Bookmark>>create(emitter -> {
            if (useCache) {
                List<Bookmark> cachedBookmarks =
                        Stream.of(getBookmarksFromDatabase(content, volume))
                                .filter(bookmark -> !bookmark.isDeleted()).toList();

                cachedBookmarks = sortBookmarks(cachedBookmarks, content.isLocal() ? LOCAL_COMPARATOR : ONLINE_COMPARATOR);

                if (!cachedBookmarks.isEmpty()) {
                    emitter.onNext(cachedBookmarks);
                }
            }

            syncBookmarks(content, volume)
                    .map(result -> getBookmarksFromDatabase(content, volume))
                    .subscribe(new SingleObserver<List<Bookmark>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onSuccess(List<Bookmark> bookmarks) {

                            // Reads the database again after the sync, so server copies written by
                            // updateLocalBookmarks and rows removed after the upload show up.
                            emitter.onNext(sortBookmarks(
                                    Stream.of(getBookmarksFromDatabase(content, volume))
                                            .filter(bookmark -> !bookmark.isDeleted()).toList(),
                                    content.isLocal() ? LOCAL_COMPARATOR : ONLINE_COMPARATOR));

                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            emitter.onError(throwable);
                        }
                    });
        });
    }

    // The subscription is not kept and errors are only printed.
    public synchronized void syncBookmarksAndForget(Content content, Volume volume) {
        syncBookmarks(content, volume)
                .subscribe((result, throwable) -> {
                   if (throwable != null) {
                       throwable.printStackTrace();
                   }
                });
    }

    // Runs only for online content with an id while the network is up; otherwise it returns false
    // at once. Server bookmarks become status 2 rows and the server's last mark becomes a flagged
    // Lastmark. Then local server copies are replaced and pending changes uploaded. The result is
    // the upload's success flag, and any error in the chain becomes false.
    public synchronized Single<Boolean> syncBookmarks(Content content, Volume volume) {

        if (!content.isLocal() && content.getContentId() != null && this.networkManager.online()) {

            final Session session = this.sessionManager.getCurrent();
            final String uri = getBookmarkURIFromContentVolume(content, volume);

            return this.serviceManager.getBookmarks(session, uri)
                    .map(getBookmarksResponse -> {

                        BookmarkSet result = getBookmarksResponse.bookmarkSet;

                        List<Bookmark> bookmarks = Stream.of(result.bookmarks)
                                .map(bookmark -> {
                                    // Status 2 is what a successful upload sets on accepted rows
                                    // and what updateLocalBookmarks looks for when it replaces
                                    // earlier server copies.
                                    Bookmark suggestion = new Bookmark(content, volume, bookmark);
                                    suggestion.setStatus(2);
                                    return suggestion;
                                }).toList();

                        if (result.lastMark != null) {

                            // Replace NCX references
                            if ("clientone".equals("clienttwo")) {
                                result.lastMark.ncxRef = result.lastMark.ncxRef.replaceFirst("(epubcfi\\(\\/6\\/\\d+)(\\[.+?\\])", "$1");
                            }
                            // A missing uri is stored as an empty string, and the time offset is
                            // converted to total seconds.
                            Lastmark suggestion = new Lastmark(
                                    content,
                                    volume,
                                    result.lastMark.ncxRef,
                                    result.lastMark.uri != null ? result.lastMark.uri : "",
                                    result.lastMark.timeOffset.getTotalInSeconds(),
                                    result.lastMark.charOffset);
                            suggestion.setStatus(2);
                            // Add a flag just to know it's the last mark
                            suggestion.setIsLastMark(true);
                            bookmarks.add(suggestion);
                        }

                        return bookmarks;

                    })
                    .flatMap(bookmarks -> {
                        // Replacing the local server copies first means the uploaded set is built
                        // from the fresh server state plus the pending local changes.
                        updateLocalBookmarks(content, volume, bookmarks);
                        return uploadBookmarksFromDatabase(content, volume);
                    })
                    .map(setBookmarksResponse -> setBookmarksResponse.success)
                    .onErrorReturn(throwable -> {
                        throwable.printStackTrace();
                        return false;
                    });
        } else {
            return Single.just(false);
        }
    }

    public BookmarkSet createBookmarkSet(Content content, Volume volume, List<Bookmark> bookmarks, Bookmark lastmark) {

        // The set is named after the volume when one is given, otherwise after the content.
        String title = volume == null ? content.getTitle() : volume.getTitle();
        String uri = getBookmarkURIFromContentVolume(content, volume);

        return new BookmarkSet(uri, title, lastmark, bookmarks);
    }

    // Finds the row flagged as last mark for the content, and for the volume when one is given;
    // returns the first match or null.
    public Lastmark getLastMark(Content content, Volume volume) {

        Map<String, Object> query = new HashMap<>(3);
        query.put("content", content);
        if (volume != null) {
            query.put("volume", volume);
        }
        query.put("last_mark", true);

        List<Lastmark> results = this.databaseManager.queryEquals(Lastmark.class, query);

        return results.isEmpty() ? null : results.get(0);
    }

    public void setLastMark(Lastmark lastmark) {
        // Status 0 is the value new bookmarks get in updateBookmark; a successful upload sets the
        // last mark back to 2.
        lastmark.setStatus(0);
        this.databaseManager.createOrUpdate(lastmark);
    }

    // Works on the status 2 rows, the earlier server copies. Example: stored copies A, which has a
    // recording, and B; the server sends A2, with A's id, and C. A2 takes A's recording path, A is
    // deleted without touching the file, B stays, and A2 and C are inserted if absent.
    private synchronized void updateLocalBookmarks(Content content, Volume volume, List<Bookmark> newBookmarks) {

        Map<String, Object> query = new HashMap<>();
        query.put("content", content);
        if (volume != null) {
            query.put("volume", volume);
        }
        query.put("status", 2);

        this.databaseManager.exec(Bookmark.class, () -> {
            List<Bookmark> oldBookmarks = this.databaseManager.queryEquals(Bookmark.class, query);

            List<Bookmark> toDelete = new ArrayList<>(0);

            // Move local audio recordings over to the bookmarks received from the server
            for (Bookmark newBookmark : newBookmarks) {
                for (Bookmark oldBookmark : oldBookmarks) {
                    if (newBookmark.getId().equals(oldBookmark.getId()) && !TextUtils.isEmpty(oldBookmark.getAudioPath())) {
                        newBookmark.setAudioPath(oldBookmark.getAudioPath());
                        oldBookmark.setAudioPath(null);
                    }
                }
            }

            // Synced bookmarks that are replaced by the server's copies
            for (Bookmark oldBookmark : oldBookmarks) {
                for (Bookmark newBookmark : newBookmarks) {
                    if (oldBookmark.getId().equals(newBookmark.getId())) {
                        toDelete.add(oldBookmark);
                        break;
                    }
                }
            }

            deleteBookmarksFromDatabase(toDelete);

            for (Bookmark bookmark : newBookmarks) {
                this.databaseManager.createIfNotExists(bookmark);
            }
        });
    }

    // When no row is created or deleted and the last mark is absent or synced, nothing is sent and
    // a built success response is returned. Otherwise the server receives every non-deleted
    // bookmark plus the last mark, not just the changes. Only on a success flag are deleted rows
    // removed and created rows and the last mark set to status 2, so after a failure they stay
    // pending for the next try.
    private synchronized Single<SetBookmarksResponse> uploadBookmarksFromDatabase(Content content, Volume volume) {

        List<Bookmark> dbBookmarks = sortBookmarks(getBookmarksFromDatabase(content, volume), ONLINE_COMPARATOR);

        Bookmark lastmark = Stream.of(dbBookmarks)
                .filter(Bookmark::isLastMark)
                .findFirst()
                .orElse(null);

        if (lastmark != null) {
            // The last mark goes in its own field of the set, so it is taken out of the list.
            dbBookmarks.remove(lastmark);
        }

        List<Bookmark> bookmarksToDelete = Stream.of(dbBookmarks).filter(Bookmark::isDeleted).toList();
        List<Bookmark> bookmarksToCreate = Stream.of(dbBookmarks).filter(Bookmark::isCreated).toList();

        boolean lastmarkUpToDate = lastmark == null || lastmark.isSynced();

        if (!bookmarksToDelete.isEmpty() || !bookmarksToCreate.isEmpty() || !lastmarkUpToDate) {

            Session session = this.sessionManager.getCurrent();
            String uri = getBookmarkURIFromContentVolume(content, volume);

            BookmarkSet bookmarks = createBookmarkSet(content, volume,
                    Stream.of(dbBookmarks).filter(bookmark -> !bookmark.isDeleted()).toList(),
                    lastmark);

            // The request is subscribed on the single bookmark scheduler, and the database updates
            // in map run on the main thread.
            return this.serviceManager.setBookmarks(session, uri, bookmarks)
                    .subscribeOn(this.bookmarkScheduler)
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(setBookmarksResponse -> {

                        if (setBookmarksResponse.success) {
                            if (!bookmarksToDelete.isEmpty()) {
                                deleteBookmarksFromDatabase(bookmarksToDelete);
                            }
                            if (!bookmarksToCreate.isEmpty()) {
                                saveBookmarkToDatabase(Stream.of(bookmarksToCreate).map(bookmark -> {
                                    bookmark.setStatus(2);
                                    return bookmark;
                                }).toList());
                            }
                            if (lastmark != null) {
                                lastmark.setStatus(2);
                                saveBookmarkToDatabase(lastmark);
                            }
                        }

                        return setBookmarksResponse;
                    });
        } else {
            SetBookmarksResponse response = new SetBookmarksResponse();
            response.success = true;
            return Single.just(response);
        }
    }

    private synchronized void deleteBookmarksFromDatabase(List<Bookmark> bookmarks) {

        // For an empty list the database is not touched. Otherwise each row's recording file is
        // deleted before the row itself.
        if (!bookmarks.isEmpty()) {

            this.databaseManager.exec(Bookmark.class, () -> {
                for (Bookmark bookmark : bookmarks) {
                    if (bookmark.getAudioPath() != null) {
                        File audio = new File(bookmark.getAudioPath());
                        audio.delete();
                    }
                    this.databaseManager.delete(bookmark);
                }
            });
        }
    }

    private List<Bookmark> sortBookmarks(List<Bookmark> bookmarks, Comparator<? super Bookmark> comparator) {
        // Sorts in place and returns the same list, so the caller's list is reordered too.
        Collections.sort(bookmarks, comparator);
        return bookmarks;
    }

    private synchronized void saveBookmarkToDatabase(List<Bookmark> bookmarks) {

        // Upserts each row inside one databaseManager.exec call; an empty list does nothing.
        if (!bookmarks.isEmpty()) {

            this.databaseManager.exec(Bookmark.class, () -> {
                for (Bookmark bookmark : bookmarks) {
                    this.databaseManager.createOrUpdate(bookmark);
                    this.databaseManager.queryAll(bookmark.getClass());
                }
            });
        }
    }

    private synchronized void saveBookmarkToDatabase(Bookmark bookmark) {
        this.databaseManager.createOrUpdate(bookmark);
    }

    public static String getBookmarkURIFromContentVolume(Content content, Volume volume) {
        // Example: content id 123 with volume directory vol2 gives 123/vol2, and a null volume
        // gives 123.
        return content.getContentId() + (volume != null ? ("/" + volume.getDirectoryName()) : "");
    }

    public static String getContentIdFromBookmarkURI(String bookmarkUri) {
        // Reverses getBookmarkURIFromContentVolume: 123/vol2 gives 123 here and vol2 from
        // getVolumeIdFromBookmarkURI, which returns null for 123 alone.
        return bookmarkUri.split("/")[0];
    }

    public static String getVolumeIdFromBookmarkURI(String bookmarkUri) {
        String[] uriElements = bookmarkUri.split("/");
        if (uriElements.length > 1) {
            return uriElements[1];
        }
        return null;
    }
}
