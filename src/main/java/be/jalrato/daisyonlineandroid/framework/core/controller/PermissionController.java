/*
 * Runs permission-gated actions: when the permission is not held, it asks the UI to request it and
 * resumes the action once the result comes back. eval either runs the action at once or parks it
 * in a map keyed by permission name. processPermissionResult later takes the action out and either
 * runs it or reports the denial with a rationale. Only one pending action is kept per permission,
 * so a second eval for the same permission replaces the first.
 */
package be.jalrato.daisyonlineandroid.framework.core.controller;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.framework.core.enums.PermissionResult;
import be.jalrato.daisyonlineandroid.framework.core.general.Action;
import be.jalrato.daisyonlineandroid.framework.core.permission.Permissible;

import java.util.HashMap;
import java.util.Map;

public abstract class PermissionController extends BaseController
{
    private UIHandler uiHandler;
    private Map<String, Permissible> pending;

    protected Context context;



    public PermissionController(UIHandler uiHandler, Context context)
    {
        this.uiHandler = uiHandler;
        this.context = context;
        this.pending = new HashMap<>();
    }

    public void processPermissionResult(final String permission, final PermissionResult result)
    {
        Permissible permissible = pending.get(permission);
        // Results for permissions that have no parked action are ignored.
        if (permissible == null) {
            return;
        }

        switch (result) {
            case GRANTED:
                pending
                        .remove(permission)
                        .run();

                break;
            case DENIED:
                // The retry action parks the same action again and re-requests the permission, so
                // a later GRANTED result can still run it.
                uiHandler.renderPermissionRationale(permissible.getRationale(), R.string.action_label_retry, () ->
                {
                    pending.put(permission, permissible);
                    uiHandler.renderPermissionRequest(permission);
                });

                // The action is removed and told of the denial right away, whether or not the user
                // later chooses to retry.
                pending
                        .remove(permission)
                        .denied();

                break;
            case DENIED_FOREVER:
                // A permanent denial can only be reversed in system settings, so this action opens
                // them instead of requesting again.
                uiHandler.renderPermissionRationale(permissible.getRationale(), R.string.action_label_settings, () ->
                {
                    uiHandler.renderApplicationSettings();
                });

                pending
                        .remove(permission)
                        .denied();

                break;
        }
    }


    protected void eval(Permissible permissible)
    {
        String permission = permissible.getPermission();
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            permissible.run();

            return;
        }

        pending.put(permission, permissible);
        uiHandler.renderPermissionRequest(permission);
    }

    /* public */

    public interface UIHandler
    {
        void renderPermissionRequest(String permission);

        void renderPermissionRationale(int rationaleRes, int labelRes, Action action);

        void renderApplicationSettings();
    }
}
