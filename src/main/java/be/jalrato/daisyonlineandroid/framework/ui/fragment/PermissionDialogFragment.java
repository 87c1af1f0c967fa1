/*
 * Dialog-fragment base that carries out a permission controller's UI requests: asking the system
 * for one permission, showing a rationale snackbar, and opening this app's settings page. The
 * system reports the request back in onRequestPermissionsResult. That method maps each
 * permission's outcome to GRANTED, DENIED or DENIED_FOREVER and passes it to the controller. On
 * attach, the controller is given the new context if it already exists.
 */
package be.jalrato.daisyonlineandroid.framework.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import be.jalrato.daisyonlineandroid.framework.core.controller.DialogFragmentPermissionController;
import be.jalrato.daisyonlineandroid.framework.core.controller.PermissionController;
import be.jalrato.daisyonlineandroid.framework.core.enums.PermissionResult;
import be.jalrato.daisyonlineandroid.framework.core.general.Action;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

public abstract class PermissionDialogFragment<T extends DialogFragmentPermissionController> extends BaseDialogFragment<T> implements PermissionController.UIHandler {

    /**
     * Request code for every permission request from this class. Results that arrive under other
     * codes are ignored.
     */
    private static final int PERMISSION_REQUEST_CODE = 101;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // permissions and grantResults are read index by index, so each result applies to the
            // permission at the same position.
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    // A denial for which the system no longer advises showing a rationale is
                    // reported as DENIED_FOREVER. A denial that still advises a rationale is
                    // reported as DENIED.
                    if (!shouldShowRequestPermissionRationale(permission)) {
                        controller.processPermissionResult(permission, PermissionResult.DENIED_FOREVER);
                    } else {
                        controller.processPermissionResult(permission, PermissionResult.DENIED);
                    }
                } else {
                    controller.processPermissionResult(permission, PermissionResult.GRANTED);
                }
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // After a retained instance is reattached, the existing controller is pointed at the new
        // context. On the first attach it is still null, because onCreate creates it later.
        if (controller != null) {
            controller.updateContext(context);
        }
    }

    /* BEGIN PERMISSION CONTROLLER UI HANDLER */

    @Override
    public void renderPermissionRequest(String permission) {
        // Asks for exactly one permission, under PERMISSION_REQUEST_CODE.
        requestPermissions(new String[] { permission }, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void renderPermissionRationale(@StringRes int text, @StringRes int action, Action onAction) {
        // Shows an indefinite snackbar on this fragment's view. Tapping its action runs onAction.
        Snackbar.make(getView(), text, BaseTransientBottomBar.LENGTH_INDEFINITE)
                .setAction(action, view -> onAction.perform())
                .show();
    }

    @Override
    public void renderApplicationSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package uri for this app makes the settings screen open on this app's own details
        // page.
        Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /* END PERMISSION CONTROLLER UI HANDLER */
}
