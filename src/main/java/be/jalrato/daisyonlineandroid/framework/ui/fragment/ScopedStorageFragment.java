/*
 * Fragment base that lets a storage controller open the system picker, either for a whole
 * directory tree or for a single document filtered by MIME types, and returns the chosen URIs.
 * renderScopedStorageRequest starts the picker under one of two request codes. onActivityResult
 * turns an OK result into a URI list and tells the controller which kind of request it answers.
 * Errors are shown in a dialog that is dismissed together with the view.
 */
package be.jalrato.daisyonlineandroid.framework.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import be.jalrato.daisyonlineandroid.app.ui.dialogs.Dialogs;
import be.jalrato.daisyonlineandroid.framework.core.controller.ScopedStorageController;

import java.util.ArrayList;
import java.util.List;

public abstract class ScopedStorageFragment<C extends ScopedStorageController> extends BaseFragment<C> implements ScopedStorageController.UIHandler {

    private static final int SCOPED_STORAGE_REQUEST_TREE_CODE = 101;
    private static final int SCOPED_STORAGE_REQUEST_DOCUMENT_CODE = 102;

    /**
     * Kept so that onDestroyView can dismiss the dialog along with the view.
     */
    private AlertDialog errorDialog;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the two picker codes are handled in this method.
        if (requestCode == SCOPED_STORAGE_REQUEST_TREE_CODE || requestCode == SCOPED_STORAGE_REQUEST_DOCUMENT_CODE) {
            // A cancelled picker produces no call to the controller.
            if (resultCode == Activity.RESULT_OK) {
                boolean isTreeRequest = requestCode == SCOPED_STORAGE_REQUEST_TREE_CODE;
                List<Uri> uris = new ArrayList<>(0);
                // A single pick arrives through getData, and multiple picks arrive as clip data
                // with one URI per item. If neither is set, the list stays empty.
                if (data.getData() != null) {
                    uris.add(data.getData());
                } else if (data.getClipData() != null) {
                    for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                        uris.add(data.getClipData().getItemAt(i).getUri());
                    }
                }

                controller.onScopedStorageResult(uris, isTreeRequest);
            }
        }
    }

    /* BEGIN SCOPED STORAGE CONTROLLER UI HANDLER */

    @Override
    public void renderError(int error) {
        errorDialog = Dialogs.error(getContext(), error);
        errorDialog.show();
    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps the error dialog from outliving the view. errorDialog is null when
        // no error was shown.
        super.onDestroyView();
        Dialogs.dismiss(errorDialog);
        errorDialog = null;
    }

    @Override
    public void renderScopedStorageRequest(boolean isTree, String[] mimeTypes) {
        Intent intent;
        if (isTree) {
            // A directory picker takes no MIME filter, so mimeTypes is read only for document
            // requests.
            intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
        } else {
            intent = new Intent();
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
            intent.setType("*/*");
            if (mimeTypes.length > 0) {
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            }
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        }

        try {
            // If no app on the device can handle the picker, startActivityForResult throws
            // ActivityNotFoundException, and the controller learns of it through onError instead.
            startActivityForResult(intent, isTree ? SCOPED_STORAGE_REQUEST_TREE_CODE : SCOPED_STORAGE_REQUEST_DOCUMENT_CODE);
        } catch (ActivityNotFoundException exception) {
            controller.onError();
        }
    }
    /* END SCOPED STORAGE CONTROLLER UI HANDLER */

}
