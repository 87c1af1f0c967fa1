/*
 * Mutable description of one file to fetch: source URL, target path, owning download id, network
 * restriction and priority, plus flags and an error count that workers and the provider update
 * during the transfer.
 */
package be.jalrato.daisyonlineandroid.framework.core.download;

public class Request {

    /**
     * Declared from highest to lowest; the provider sorts by ordinal, so HIGH requests are handed
     * out first.
     */
    public enum Priority {
        HIGH,
        NORMAL,
        LOW
    }

    public enum NetworkType {
        WIFI_ONLY,
        ALL
    }

    private String url;
    private String file;
    private int groupId;

    private NetworkType networkType;
    /**
     * updateNetworkType takes effect only after allowNetworkTypeUpdate; setNetworkType always
     * applies.
     */
    private boolean networkTypeCanBeUpdated;

    /**
     * Needs a value before queueing, since the provider's sort calls compareTo on it.
     */
    private Priority priority;
    private boolean isComplete;
    private boolean canceled;
    /**
     * Incremented by the worker on each failed attempt and compared against its retry limit.
     */
    private int errors = 0;
    private Exception error;

    public Request(String url, String file) {
        this.url = url;
        this.file = file;
    }

    public void addError(){
        errors++;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setNetworkType(NetworkType networkType) {
        this.networkType = networkType;
    }

    public void allowNetworkTypeUpdate() {
        this.networkTypeCanBeUpdated = true;
    }

    public void updateNetworkType(NetworkType networkType) {
        if (networkTypeCanBeUpdated){
            this.networkType = networkType;
        }
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public void setComplete(boolean complete) {
        this.isComplete = complete;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public void setError(Exception error) {
        this.error = error;
    }

    public int getGroupId() {
        return groupId;
    }

    public NetworkType getNetworkType() {
        return networkType;
    }

    public Priority getPriority() {
        return priority;
    }

    public String getUrl() {
        return url;
    }

    public String getFile() {
        return file;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public int getErrors() {
        return errors;
    }

    public Exception getError() {
        return error;
    }
}
