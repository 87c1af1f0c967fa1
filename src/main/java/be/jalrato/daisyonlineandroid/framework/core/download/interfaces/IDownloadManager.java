package be.jalrato.daisyonlineandroid.framework.core.download.interfaces;

import be.jalrato.daisyonlineandroid.framework.core.download.Download;

import java.util.List;

/**
 * Manager that handles the content and queuing of downloads.
 *
 * @param <T> the type of the downloads.
 */
public interface IDownloadManager<T extends Download>
{
    /**
     * Cancel the download with the given ID.
     *
     * @param downloadId the ID.
     */
    void cancel(int downloadId);

    /**
     * Cancel the given download.
     *
     * @param download the download.
     */
    void cancel(T download);

    /**
     * Cancel the given list of downloads.
     *
     * @param downloads the list of downloads.
     */
    void cancel(List<T> downloads);

    /**
     * Cancel all downloads.
     */
    void cancelAll();

    /**
     * Schedule a download for execution.
     *
     * @param download the download.
     */
    void enqueue(T download);
}
