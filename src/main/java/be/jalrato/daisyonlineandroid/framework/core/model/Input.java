/*
 * Holds a string for a subclass's validate to check; validate returns -1 when the content is
 * valid, or an error code otherwise. isValid stores that code and hands it to the optional error
 * callback.
 */
package be.jalrato.daisyonlineandroid.framework.core.model;

import be.jalrato.daisyonlineandroid.framework.core.general.Callback;

public abstract class Input
{
    private String content;
    private Callback<Integer> errorCallback;
    private int error;

    public Input(String content, Callback<Integer> errorCallback)
    {
        this.content = content;
        this.errorCallback = errorCallback;
    }

    public String getContent() { return content; }

    public int getErrorResource() { return error; }

    public boolean isValid()
    {
        // The stored code changes only here, so getErrorResource returns 0 before the first check.
        error = validate(content);
        if (error != -1)
        {
            if (errorCallback != null)
            {
                errorCallback.invoke(error);
            }
            return false;
        }
        return true;
    }

    /**
     * Reports an outside error through the callback without changing the stored code.
     */
    public void invokeError(int error)
    {
        if (errorCallback != null)
        {
            errorCallback.invoke(error);
        }
    }

    protected abstract int validate(String content);
}
