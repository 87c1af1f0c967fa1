/*
 * Base class for one download made of several Requests, tracking its state, progress and the
 * exception that ended it. Subclasses supply the requests and react to each state change, while
 * the download manager drives the protected setters. Once FAILED, the state no longer changes.
 * Cancelling or failing marks every request cancelled so that workers stop them.
 */
package be.jalrato.daisyonlineandroid.framework.core.download;

import android.text.TextUtils;

import java.io.IOException;
import java.util.List;

public abstract class Download {

    private int id;
    private int progress;
    private Exception exception;
    private Request.Priority priority;
    private State state = State.PENDING;
    private OnProgressListener onProgressListener;

    protected boolean isUserDownload;

    public Download(int id) {
        this.id = id;
        this.priority = Request.Priority.LOW;
    }

    public Download(int id, Request.Priority priority) {
        this.id = id;
        this.priority = priority;
    }

    protected abstract List<Request> getRequests();

    protected abstract void onStateChange(State state);

    public int getId(){
        return id;
    }

    public int getProgress(){
        return progress;
    }

    public boolean isUserDownload() {
        return isUserDownload;
    }

    public Request.Priority getPriority() {
        return priority;
    }

    /**
     * Sorts the stored exception into a category: an IOException whose message mentions "space"
     * gives NO_STORAGE_SPACE, any other IOException gives NETWORK_ERROR, and no exception or a
     * non-IO one gives UNKNOWN.
     */
    public Error getError(){
        if (exception != null && exception instanceof IOException){
            if (!TextUtils.isEmpty(exception.getMessage()) &&
                exception.getMessage().contains("space")){
                return Error.NO_STORAGE_SPACE;
            }
            return Error.NETWORK_ERROR;
        }
        return Error.UNKNOWN;
    }

    public String getExceptionMessage(){
        if (exception == null){
            return null;
        }
        return exception.getMessage();
    }

    public enum Error {
        NO_STORAGE_SPACE,
        NETWORK_ERROR,
        UNKNOWN
    }


    /**
     * Notifies the listener on every call, even when the value has not changed.
     */
    protected void setProgress(int progress) {
        this.progress = progress;
        if (onProgressListener != null) {
            onProgressListener.onProgress(this);
        }
    }

    public void setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
    }

    protected void setActive() {
        setState(State.DOWNLOADING);
    }

    protected void setCompleted() {
        setState(State.SUCCESS);
    }

    protected void setCancelled() {
        for (Request request : getRequests()) {
            request.setCanceled(true);
        }
        setState(State.CANCELLED);
    }

    protected void setFailed(Exception e) {
        exception = e;
        for (Request request : getRequests()) {
            request.setCanceled(true);
        }
        setState(State.FAILED);
    }

    /**
     * Repeated states are ignored and FAILED is terminal, so onStateChange fires once per actual
     * transition and never after a failure.
     */
    protected void setState(State state) {
        if (this.state != state && this.state != State.FAILED){
            this.state = state;
            onStateChange(state);
        }
    }

    public State getState(){
        return state;
    }

    public interface OnProgressListener {
        void onProgress(Download download);
    }
}
