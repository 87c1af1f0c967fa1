/*
 * Base for fragments that show announcements one at a time in dialogs. renderAnnouncement opens a
 * dialog whose action deletes the announcement or marks it as read through the controller.
 * renderAnnouncements works through a list by chaining dismiss listeners, so each dismissal opens
 * the next item. onDestroyView removes the pending listener before dismissing, so the chain stops
 * instead of opening another dialog.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment.announcement.base;

import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.announcement.base.AnnouncementController;
import be.jalrato.daisyonlineandroid.app.core.model.announcements.Announcement;
import be.jalrato.daisyonlineandroid.app.ui.dialogs.Dialogs;
import be.jalrato.daisyonlineandroid.framework.core.general.Action;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.PermissionFragment;

import java.util.List;

public abstract class AnnouncementFragment<C extends AnnouncementController> extends PermissionFragment<C> implements AnnouncementController.UIHandler {

    /* DIALOGS */

    protected AlertDialog announcementDialog;
    protected AlertDialog confirmationDialog;

    /* ==================
     * ANNOUNCEMENT RENDERING
     * ================== */

    @Override
    public void renderAnnouncement(Announcement announcement, boolean deletable) {

        // A deletable dialog's action deletes the announcement, while the other dialog's action
        // marks it as read.
        if (deletable) {
            announcementDialog = Dialogs.deletableAnnouncement(getContext(), announcement, () -> {
                controller.delete(announcement);
            });
        } else {
            announcementDialog = Dialogs.announcement(getContext(), announcement, () -> {
                controller.markAsRead(announcement);
            });
        }

        announcementDialog.show();
        // The message view is looked up after show() because the AlertDialog's content views exist
        // only from then on. LinkMovementMethod makes links in the message clickable.
        TextView message = (TextView) announcementDialog.findViewById(android.R.id.message);
        if (null != message) {
            message.setMovementMethod(LinkMovementMethod.getInstance());
        }

    }

    @Override
    public void renderAnnouncements(List<Announcement> pending, boolean deletable) {
        // The list is consumed as it is shown: remove(0) takes the head, and each dismissal calls
        // back with the shorter list. With three items, the third dismissal arrives with an empty
        // list and the chain ends. The caller's list must be mutable and ends up empty.
        if (!pending.isEmpty()) {
            renderAnnouncement(pending.remove(0), deletable);
            announcementDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    renderAnnouncements(pending, deletable);
                }
            });
        }
    }

    /* =======
     * LIFECYCLE
     * ======= */

    /**
     * Called when the view is destroyed and all UI components are cleared.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != announcementDialog) {
            // Without this, the dismiss below would fire the listener and open the next
            // announcement on a destroyed view.
            announcementDialog.setOnDismissListener(null);
        }
        Dialogs.dismiss(announcementDialog, confirmationDialog);
        confirmationDialog = announcementDialog = null;
    }

    @Override
    public void renderDeleteConfirmation(Action delete) {
        // The delete action supplied by the caller runs only when the user confirms.
        confirmationDialog = Dialogs.confirmation(getContext(), R.string.announcements_title, R.string.announcements_delete_message, () -> {
            delete.perform();
        });
        confirmationDialog.show();
    }
}
