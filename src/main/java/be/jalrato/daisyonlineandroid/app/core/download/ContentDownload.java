/*
 * Describes the download of one Content's files for the download framework. The first call to
 * getRequests builds the request list: for a user download it uses the content's download
 * resources, otherwise all its resources. It keeps only resources that the predicate accepts and
 * that are not already offline. Each request is tied to this download by group id, takes its
 * priority, and is limited to Wi-Fi when that option is set. Each state change is passed to the
 * callback; dispose clears the callback, and that null is what isDisposed reports. Instances come
 * only from Builder, which defaults to accepting every resource at LOW priority.
 */
package be.jalrato.daisyonlineandroid.app.core.download;

import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.model.content.Resource;
import be.jalrato.daisyonlineandroid.framework.core.download.Download;
import be.jalrato.daisyonlineandroid.framework.core.download.Request;
import be.jalrato.daisyonlineandroid.framework.core.download.State;
import be.jalrato.daisyonlineandroid.framework.core.general.Callback;
import be.jalrato.daisyonlineandroid.framework.core.general.Predicate;

import com.annimon.stream.Stream;

import io.reactivex.disposables.Disposable;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

@SuppressWarnings("unused")
public class ContentDownload extends Download implements Disposable {

    private static final String TAG = "ContentDownload";
    private final Content content;
    private final Predicate<Resource> predicate;
    private final boolean isWifiOnly;
    private List<Request> requests = Collections.emptyList();
    private Callback<ContentDownload> callback;

    private ContentDownload(Content content, Predicate<Resource> predicate, Request.Priority priority, boolean isUserDownload,
                            Callback<ContentDownload> callback, boolean isWifiOnly) {
        // The id depends on the kind of download. A user download hashes the content's download
        // id, so the same content always gives the same id; DownloadService relies on this to name
        // notifications. Any other download appends a random UUID to the content id, so each one
        // gets a distinct id.
        super((isUserDownload ? content.getDownloadId() : (content.getId() + UUID.randomUUID().toString())).hashCode(), priority);

        this.content = content;
        this.predicate = predicate;
        this.callback = callback;
        // isUserDownload is not declared in this class; it is the field inherited from Download,
        // set here before init runs.
        this.isUserDownload = isUserDownload;
        this.isWifiOnly = isWifiOnly;

        init();
    }

    private void init() {

    }

    public Content getContent() {
        return content;
    }

    @Override
    protected List<Request> getRequests() {
        // The list is built only once, while it is still empty. If the filter keeps no resources,
        // the list stays empty and is rebuilt on every call.
        if (requests.isEmpty()) {
            if (isUserDownload) {
                requests = Stream.of(content.getDownloadResources())
                        .filter(this::filter)
                        .map(this::buildRequest)
                        .toList();
            } else {
                requests = Stream.of(content.getResources())
                        .filter(this::filter)
                        .map(this::buildRequest)
                        .toList();
            }
        }

        return requests;
    }

    @Override
    public boolean isUserDownload() {
        return isUserDownload;
    }


    @Override
    protected void onStateChange(State state) {
        // The callback is null after dispose, so later state changes reach nobody.
        if (callback != null) {
            callback.invoke(this);
        }
    }

    private boolean filter(Resource resource) {
        // Resources already available offline are skipped, so a download that was partly done only
        // fetches the files that are still missing.
        return predicate.accept(resource) && !resource.isAvailableOffline();
    }

    private Request buildRequest(Resource resource) {
        Request request = new Request(resource.getUrl(), resource.getFile().getPath());

        // The group id is this download's id, which ties every file request to this one download.
        request.setGroupId(getId());
        request.allowNetworkTypeUpdate();
        // When isWifiOnly is false, the request may use any network type.
        request.setNetworkType(isWifiOnly ? Request.NetworkType.WIFI_ONLY : Request.NetworkType.ALL);
        request.setPriority(getPriority());

        return request;
    }

    @Override
    public void dispose() {
        callback = null;
    }

    @Override
    public boolean isDisposed() {
        return callback == null;
    }

    /**
     * Defaults: every resource is accepted, priority is LOW, and both isUserDownload and
     * isWifiOnly are false. The callback stays null unless one is given.
     */
    public static class Builder {

        private static final Predicate<Resource> ACCEPT_ALL = resource -> true;
        private final Content content;
        private Predicate<Resource> predicate;
        private Request.Priority priority;
        private Callback<ContentDownload> callback;
        private boolean isUserDownload;
        private boolean isWifiOnly;

        public Builder(Content content) {
            this.content = content;
            this.predicate = ACCEPT_ALL;
            this.priority = Request.Priority.LOW;
        }

        public ContentDownload.Builder filter(Predicate<Resource> predicate) {
            this.predicate = predicate;
            return this;
        }

        public ContentDownload.Builder priority(Request.Priority priority) {
            this.priority = priority;
            return this;
        }

        public ContentDownload.Builder callback(Callback<ContentDownload> callback) {
            this.callback = callback;
            return this;
        }

        public ContentDownload.Builder isWifiOnly(boolean isWifiOnly) {
            this.isWifiOnly = isWifiOnly;
            return this;
        }

        public Builder isUserDownload(boolean isUserDownload) {
            this.isUserDownload = isUserDownload;
            return this;
        }

        public ContentDownload build() {
            return new ContentDownload(content, predicate, priority, isUserDownload, callback, isWifiOnly);
        }

    }


}
