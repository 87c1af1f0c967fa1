package be.jalrato.daisyonlineandroid.framework.core.controller;

import android.content.Context;

/**
 * {@link PermissionController} whose context can be replaced after creation.
 */
public abstract class DialogFragmentPermissionController extends PermissionController
{
    public DialogFragmentPermissionController(UIHandler uiHandler, Context context)
    {
        super(uiHandler, context);
    }



    /* public */

    public void updateContext(Context context)
    {
        // Later eval() permission checks use this context. Permissions already pending are kept.
        this.context = context;
    }
}
