/*
 * Makes sure the SMIL resources of a content item are stored offline, by enqueuing high-priority
 * downloads for the missing ones and reporting through a Single. The Single is built lazily, so
 * downloads start only on subscription. Progress goes to the Sync object from getInstance(), which
 * receives the pending count and a completion action; each successful download increments it.
 * Enqueued downloads are kept so that dispose() can cancel them together.
 */
package be.jalrato.daisyonlineandroid.app.core.player.smil;

import be.jalrato.daisyonlineandroid.app.core.download.ResourceDownload;
import be.jalrato.daisyonlineandroid.app.core.misc.Sync;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.content.Resource;
import be.jalrato.daisyonlineandroid.framework.core.download.Download;
import be.jalrato.daisyonlineandroid.framework.core.download.DownloadManager;
import be.jalrato.daisyonlineandroid.framework.core.download.Request;
import be.jalrato.daisyonlineandroid.framework.core.download.State;
import be.jalrato.daisyonlineandroid.framework.core.download.interfaces.IDownloadManager;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class SmilDownloader implements Disposable {
    private final IDownloadManager downloadManager = DownloadManager.getInstance();
    /**
     * Grows with each subscription and is never cleared, so dispose() cancels every download
     * enqueued over this object's lifetime.
     */
    private final List<Download> smilDownloads = new ArrayList<>(0);
    private boolean isDisposed;

    public Single<Boolean> download(Content content) {
        boolean isFullyAvailable = content.is("FULLY_AVAILABLE");
        if (isFullyAvailable) {
            return Single.just(true);
        }

        // Only SMIL files not yet offline are fetched; e.g. four SMIL resources with three already
        // stored give one download and a count of 1.
        List<Resource> resources = Stream.of(content.getResources())
                .filter(resource -> resource.isSmil() && !resource.isAvailableOffline())
                .collect(Collectors.toList());

        int resourceSize = resources.size();
        // With nothing to fetch, Sync is not touched and the result is true at once.
        if (resourceSize == 0) {
            return Single.just(true);
        }

        return Single.create(emitter -> {
            Sync sync = Sync.getInstance();
            sync.set(
                    resourceSize,
                    () -> {
                        // The content is marked fully available only if it holds no audio
                        // resources at all.
                        if (Stream.of(content.getResources()).allMatch(resource -> !resource.isAudio())) {
                            content.setAvailability("FULLY_AVAILABLE");
                        }

                        emitter.onSuccess(true);
                    }
            );

            for (Resource resource : resources) {
                ResourceDownload smilDownload = new ResourceDownload(
                        resource,
                        Request.Priority.HIGH,
                        download -> {
                            if (download.getState() == State.SUCCESS) {
                                sync.increment();
                            } else if (download.getState() == State.FAILED || download.getState() == State.CANCELLED) {
                                // tryOnError does not raise when the Single has already finished
                                // or another download already failed; later errors are dropped.
                                emitter.tryOnError(new Exception("SMIL download ended in state " + download.getState()));
                            }
                        }
                );

                smilDownloads.add(smilDownload);
                downloadManager.enqueue(smilDownload);
            }
        });
    }

    @Override
    public void dispose() {
        downloadManager.cancel(smilDownloads);
        isDisposed = true;
    }

    @Override
    public boolean isDisposed() {
        return isDisposed;
    }
}
