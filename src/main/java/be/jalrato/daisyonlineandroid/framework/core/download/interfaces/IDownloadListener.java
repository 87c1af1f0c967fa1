package be.jalrato.daisyonlineandroid.framework.core.download.interfaces;

/**
 * Interface to perform actions based on the download status of an object.
 */
public interface IDownloadListener
{
    /**
     * An error occured during the download.
     *
     * @param directoryId the ID of the directory that the object represents.
     * @param ex the exception.
     */
    void onError(int directoryId, Exception ex);

    /**
     * The download has been set to active.
     *
     * @param directoryId the ID of the directory that the object represents.
     */
    void setActive(int directoryId);
}
