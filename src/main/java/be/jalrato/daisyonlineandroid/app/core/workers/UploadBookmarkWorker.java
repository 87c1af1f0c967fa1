/*
 * Uploads bookmark changes for one downloaded book in the background through WorkManager.
 * scheduleBookmarkUpload enqueues a one-shot request that waits for a network and is keyed by id.
 * When it runs, createWork needs an active session, looks up the stored Content row, rebuilds the
 * matching Volume from the book's directory and hands both to BookmarkManager.syncBookmarks. The
 * sync outcome becomes a WorkManager Result: success; retry for a false result or non-SOAP errors;
 * failure for SOAP faults or a missing session or content.
 */
package be.jalrato.daisyonlineandroid.app.core.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.RxWorker;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import be.jalrato.daisyonlineandroid.app.core.bookmark.BookmarkManager;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.content.Volume;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.exception.SoapFaultException;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.daisyparser.AsyncDaisyBook;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;

import io.reactivex.Single;

import java.util.List;

public class UploadBookmarkWorker extends RxWorker {
    /**
     * Used both as the request tag and as the prefix of the unique work name.
     */
    private static final String TAG ="BOOKMARK_UPLOAD_JOB";
    /**
     * Input-data key; createWork parses the value stored under it as a bookmark URI.
     */
    private static final String CONTENT_ID = "contentId";
    private static final DatabaseManager db = DatabaseManager.getInstance();

    public UploadBookmarkWorker(@NonNull Context appContext, @NonNull WorkerParameters params) {
        super(appContext, params);
    }

    /**
     * Work runs only while a network is connected. The unique name is TAG plus the id, and the
     * policy is REPLACE. A second call for "abc" while "BOOKMARK_UPLOAD_JOBabc" is still pending
     * cancels that request and enqueues the new one, so at most one upload per id is queued.
     */
    public static void scheduleBookmarkUpload(String contentId) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest requestBuilder = new OneTimeWorkRequest.Builder(UploadBookmarkWorker.class)
                .setInputData(new Data.Builder().putString(CONTENT_ID, contentId).build())
                .setConstraints(constraints)
                .addTag(TAG)
                .build();

        WorkManager.getInstance().enqueueUniqueWork(TAG + contentId, ExistingWorkPolicy.REPLACE, requestBuilder);
    }

    /**
     * Returns the row only when exactly one match exists; zero or duplicate rows give null, which
     * makes createWork fail.
     */
    private Content getContent(String contentId) {
        List<Content> contents = db.queryEquals(Content.class, "content_id", contentId);

        if (contents.size() == 1) {
            return contents.get(0);
        }
        return null;
    }

    /**
     * Parses the book in the content's directory and matches volumes by directory name; returns
     * null when the book has no volume list or no name matches.
     */
    private Volume getVolume(Content content, String volumeId) {
        AsyncDaisyBook book = new AsyncDaisyBook(getApplicationContext(), content.getDirectory());
        List<be.jalrato.daisyonlineandroid.daisyparser.Volume> volumes = book.getVolumes();

        if (volumes != null) {
            for (be.jalrato.daisyonlineandroid.daisyparser.Volume volume : volumes) {
                if (volume.getDirectoryName().equals(volumeId)) {
                    return new Volume(content, volume);
                }
            }
        }
        return null;
    }

    /**
     * SOAP faults end the work permanently; any other error is handed back to WorkManager to retry
     * with its backoff.
     */
    private Result getResultForError(Throwable throwable) {
        if (throwable instanceof SoapFaultException) {
            return Result.failure();
        }

        // io or unknown errors are to be retried
        return Result.retry();
    }

    @NonNull
    @Override
    public Single<Result> createWork() {
        // Without a current session nothing can be uploaded, so the work fails instead of
        // retrying.
        if (SessionManager.getInstance().getCurrent() != null) {

            // This one input value carries both the content id and the volume id, which are
            // extracted separately below.
            String bookmarkId = getInputData().getString(CONTENT_ID);
            String contentId = BookmarkManager.getContentIdFromBookmarkURI(bookmarkId);
            Content content = getContent(contentId);

            if (content != null) {

                String volumeId = BookmarkManager.getVolumeIdFromBookmarkURI(bookmarkId);
                Volume volume = getVolume(content, volumeId);

                return BookmarkManager.getInstance().syncBookmarks(content, volume)
                        .map(result -> {
                            if (result)
                                return Result.success();
                            else return Result.retry();
                        })
                        .onErrorReturn(this::getResultForError);
            }
        }
        return Single.just(Result.failure());
    }
}
