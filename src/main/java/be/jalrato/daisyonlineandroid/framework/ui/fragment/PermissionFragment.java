/*
 * Fragment base that carries out a permission controller's UI requests: asking for one permission,
 * showing an indefinite rationale snackbar, and opening this app's settings page. Every request
 * uses the same request code. onRequestPermissionsResult turns each permission's outcome into
 * GRANTED, DENIED or DENIED_FOREVER for the controller.
 */
package be.jalrato.daisyonlineandroid.framework.ui.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import be.jalrato.daisyonlineandroid.framework.core.controller.PermissionController;
import be.jalrato.daisyonlineandroid.framework.core.enums.PermissionResult;
import be.jalrato.daisyonlineandroid.framework.core.general.Action;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

public abstract class PermissionFragment<C extends PermissionController> extends BaseFragment<C> implements PermissionController.UIHandler {

    /**
     * Request code shared by every request from renderPermissionRequest. Results under other codes
     * are ignored.
     */
    private static final int PERMISSION_REQUEST_CODE = 100;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // permissions and grantResults are read index by index, so each result applies to the
            // permission at the same position.
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    // A denial with no rationale advised any more becomes DENIED_FOREVER.
                    // Otherwise it becomes DENIED.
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

    /* BEGIN PERMISSION CONTROLLER UI HANDLER */

    @Override
    public void renderPermissionRequest(String permission) {
        // Asks for exactly one permission per call.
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
        // A package uri for this app opens the settings screen on its own details page.
        Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /* END PERMISSION CONTROLLER UI HANDLER */
}
