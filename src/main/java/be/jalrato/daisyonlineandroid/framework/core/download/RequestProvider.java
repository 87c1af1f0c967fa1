/*
 * Shared work queue between the download manager and the worker threads. Pending requests sit in
 * priority order; getRequest hands out the first allowed one and moves it to a busy list, and
 * workers block in await until addRequests notifies them. Both lists are guarded by the lock on
 * the pending list.
 */
package be.jalrato.daisyonlineandroid.framework.core.download;

import be.jalrato.daisyonlineandroid.framework.core.download.interfaces.IRequestProvider;
import be.jalrato.daisyonlineandroid.framework.core.network.NetworkManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RequestProvider implements IRequestProvider {


    private final List<Request> requests = new ArrayList<>(0);
    private final List<Request> busyRequests = new ArrayList<>(0);

    /**
     * Called with the pending-list lock held. It prunes cancelled or complete entries while
     * scanning the busy list backwards, refuses a request whose file is already busy, and holds
     * back WIFI_ONLY requests while cellular data is in use.
     */
    private boolean allowDownload(Request request) {
        Request currentRequest;
        //when the files are already being downloaded, then they shouldn't be downloaded twice
        //they also need to stay in the queue when on mobile network and usingCellularData

        for (int i = busyRequests.size() - 1; i > -1; i--) {
            currentRequest = busyRequests.get(i);
            //filter out canceled or complete requests
            if (currentRequest.isCanceled() || currentRequest.isComplete()) {
                busyRequests.remove(currentRequest);
                continue;
            }
            if (currentRequest.getFile().equals(request.getFile())) {
                return false;
            }
        }

        return request.getNetworkType() != Request.NetworkType.WIFI_ONLY || !NetworkManager.getInstance().usingCellularData();
    }

    @Override
    public Request getRequest() {
        synchronized (requests) {
            //keep trying to assign a request based on network restrictions
            Request request;
            if (!requests.isEmpty()) {
                for (int i = 0; i < requests.size(); i++) {
                    request = requests.get(i);
                    if (allowDownload(request)){
                        // Scanning from the front of the sorted list means the highest-priority
                        // allowed request wins; blocked ones stay queued for a later call.
                        requests.remove(i);
                        busyRequests.add(request);
                        return request;
                    }
                }
            }
            return null;
        }
    }

    @Override
    public void addRequests(List<Request> requests) {
        if (requests.isEmpty())
            return;

        synchronized (this.requests) {
            this.requests.addAll(requests);
            // Collections.sort is stable, so requests of equal priority keep their insertion
            // order.
            Collections.sort(this.requests, new Comparator<Request>() {
                @Override
                public int compare(Request o1, Request o2) {
                    return o1.getPriority().compareTo(o2.getPriority());
                }
            });
            // Wakes every waiting worker, and each then calls getRequest again.
            this.requests.notifyAll();
        }
    }

    @Override
    public void completeRequest(Request request) {
        synchronized (this.requests) {
            busyRequests.remove(request);
        }
    }

    @Override
    public void await() throws InterruptedException {
        synchronized (requests) {
            // Returns on the next notifyAll or on interruption; the caller polls again instead of
            // looping here.
            requests.wait();
        }
    }

    @Override
    public void updateNetworkType(Request.NetworkType type) {
        synchronized (requests) {
            // In-flight requests are cancelled so that workers abandon the transfer, then appended
            // to the pending list with the new type, without re-sorting.
            while (!busyRequests.isEmpty()) {
                Request request = busyRequests.remove(0);
                //cancel the ongoing request, so it needs to be moved to the requests queue
                request.setCanceled(true);
                request.updateNetworkType(type);
                requests.add(request);
            }

            for (Request request : requests) {
                request.updateNetworkType(type);
            }
        }
    }
}
