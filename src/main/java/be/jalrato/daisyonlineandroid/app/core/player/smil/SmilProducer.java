/*
 * Fetches individual SMIL resources on demand, looking them up by a path key. A resource already
 * offline is reported ready at once; otherwise a high-priority download is enqueued. Two entry
 * points share the lookup: one wraps the result in an Rx Maybe that continues with a caller-given
 * Single, the other reports through the Callback interface. Both route download state changes
 * through downloadStateChanged, which also increments the Sync object from getInstance() on each
 * success.
 */
package be.jalrato.daisyonlineandroid.app.core.player.smil;

import android.util.Log;

import be.jalrato.daisyonlineandroid.app.core.download.ResourceDownload;
import be.jalrato.daisyonlineandroid.app.core.misc.Sync;
import be.jalrato.daisyonlineandroid.app.core.model.content.Resource;
import be.jalrato.daisyonlineandroid.framework.core.download.DownloadManager;
import be.jalrato.daisyonlineandroid.framework.core.download.Request;
import be.jalrato.daisyonlineandroid.framework.core.download.interfaces.IDownloadManager;
import be.jalrato.daisyonlineandroid.framework.core.files.IFile;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.List;
import java.util.Map;

public class SmilProducer {
    private static final String TAG = SmilProducer.class.getName();

    /**
     * Keys are the parent folder path with the file name appended directly, with no separator;
     * e.g. parent "/a/b" and name "x.smil" give "/a/bx.smil". A file without a parent is keyed by
     * its name alone, and callers must build lookup names the same way.
     */
    private final Map<String, Resource> resourceMap;
    private final IDownloadManager downloadManager;
    private final Sync sync;

    public SmilProducer(List<Resource> resources) {
        resourceMap = Stream.of(resources)
                .collect(
                        Collectors.toMap(
                                resource -> {
                                    IFile folder = resource.getFile().getParentFile();
                                    if (folder != null) {
                                        return folder.getPath() + resource.getFile().getName();
                                    }
                                    return resource.getFile().getName();
                                }
                        )
                );

        downloadManager = DownloadManager.getInstance();
        sync = Sync.getInstance();
    }

    /**
     * Emits the value of smilSuccess once the resource is offline or its download succeeds. An
     * unknown name or a failed download becomes an error carrying a plain Exception. The inner
     * Single carries only a boolean that picks between those two branches.
     */
    public Maybe getSmil(String resourceName, Single smilSuccess) {
        return Single.create(downloadSingleEmitter -> {
            Resource resource = resourceMap.get(resourceName);
            if (resource != null) {
                if (resource.isAvailableOffline()) {
                    downloadSingleEmitter.onSuccess(true);
                    return;
                }

                downloadManager.enqueue(
                        new ResourceDownload(
                                resource,
                                Request.Priority.HIGH,
                                download -> downloadStateChanged(download, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        downloadSingleEmitter.onSuccess(true);
                                    }

                                    @Override
                                    public void onFailed() {
                                        downloadSingleEmitter.onSuccess(false);
                                    }
                                })
                        )
                );
                return;
            }

            downloadSingleEmitter.onSuccess(false);
        })
                .flatMap(result -> (boolean) result ? smilSuccess : Single.error(new Exception()))
                .toMaybe();
    }

    public void getSmil(String resourceName, Callback callback) {
        // A null name fails at once rather than being looked up in the map.
        if (resourceName == null) {
            callback.onFailed();
            return;
        }

        Resource resource = resourceMap.get(resourceName);
        if (resource != null) {
            if (resource.isAvailableOffline()) {
                callback.onSuccess();
                return;
            }

            downloadManager.enqueue(
                    new ResourceDownload(
                            resource,
                            Request.Priority.HIGH,
                            download -> {
                                downloadStateChanged(download, callback);
                            }
                    )
            );
            return;
        }

        callback.onFailed();
    }

    /**
     * Success notifies the callback before incrementing Sync, and failure only calls onFailed.
     * Cancellation only logs. The callback may be null.
     */
    private void downloadStateChanged(ResourceDownload resourceDownload, Callback callback) {
        switch (resourceDownload.getState()) {
            case SUCCESS:
                Log.d(TAG, "download successfull: " + resourceDownload.getFile().getName());

                if (callback != null) {
                    callback.onSuccess();
                }

                sync.increment();

                break;
            case FAILED:
                Log.d(TAG, "download failed: " + resourceDownload.getFile().getName());

                if (callback != null) {
                    callback.onFailed();
                }

                break;
            case CANCELLED:
                Log.d(TAG, "download cancelled: " + resourceDownload.getFile().getName());

                break;
        }
    }

    public interface Callback {
        void onSuccess();

        void onFailed();
    }
}
