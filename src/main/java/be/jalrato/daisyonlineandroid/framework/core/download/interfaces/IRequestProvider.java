package be.jalrato.daisyonlineandroid.framework.core.download.interfaces;

import be.jalrato.daisyonlineandroid.framework.core.download.Request;

import java.util.List;

/**
 * Provides requests for the download manager.
 */
public interface IRequestProvider
{
    /**
     * Add a list of requests.
     *
     * @param requests the list of requests.
     */
    void addRequests(List<Request> requests);

    /**
     * Wait for a new download to be added to the list.
     *
     * @throws InterruptedException exception caused by interrupting a blocking call.
     */
    void await() throws InterruptedException;

    /**
     * Mark a request as completed.
     *
     * @param request request to complete.
     */
    void completeRequest(Request request);

    /**
     * Get the request with the highest priority.
     *
     * @return the request with the highest priority.
     */
    Request getRequest();

    /**
     * Update the network type for the already added requests.
     *
     * @param networkType the network type.
     */
    void updateNetworkType(Request.NetworkType networkType);
}
