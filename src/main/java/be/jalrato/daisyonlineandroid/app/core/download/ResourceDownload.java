/*
 * Downloads a single Resource file and reports each state change to an optional callback. Its id
 * is the hash of the resource URL, so the same URL always gives the same id. The constructor
 * builds the one request, which saves to the resource's file path under this download's group id
 * and priority. getRequests always returns that one-element list.
 */
package be.jalrato.daisyonlineandroid.app.core.download;

import be.jalrato.daisyonlineandroid.app.core.model.content.Resource;
import be.jalrato.daisyonlineandroid.framework.core.download.Download;
import be.jalrato.daisyonlineandroid.framework.core.download.Request;
import be.jalrato.daisyonlineandroid.framework.core.download.State;
import be.jalrato.daisyonlineandroid.framework.core.files.IFile;
import be.jalrato.daisyonlineandroid.framework.core.general.Callback;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("JavaDoc")
public class ResourceDownload extends Download {

    private final Resource resource;
    private final List<Request> requests = new ArrayList<>();
    private final Callback<ResourceDownload> callback;

    public ResourceDownload(Resource resource, Request.Priority priority, Callback<ResourceDownload> callback) {
        super(resource.getUrl().hashCode(), priority);

        this.resource = resource;
        this.callback = callback;

        // Built after super(), so getId and getPriority already return this download's values.
        requests.add(buildRequest(resource));
    }

    public IFile getFile() {
        return resource.getFile();
    }

    @Override
    protected List<Request> getRequests() {
        return requests;
    }

    @Override
    protected void onStateChange(State state) {
        if (callback != null) {
            callback.invoke(this);
        }
    }

    private Request buildRequest(Resource resource) {
        Request request = new Request(resource.getUrl(), resource.getFile().getPath());

        request.setGroupId(getId());
        request.setPriority(getPriority());

        return request;
    }

}
