/*
 * Builds the app's AlertDialogs without showing them: error and message notices, progress dialogs,
 * single- and multiple-choice pickers, confirmations and announcement popups. Every builder
 * applies the AppTheme_Dialog style and returns the created dialog. The caller has to call show()
 * and keep the reference to close it later, and dismiss accepts any number of such references.
 * Button handlers run caller-supplied Action callbacks. Buttons given a null listener only close
 * the dialog, since AlertDialog dismisses itself after a button click.
 */
package be.jalrato.daisyonlineandroid.app.ui.dialogs;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.util.Linkify;
import android.view.LayoutInflater;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.text.util.LinkifyCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.model.announcements.Announcement;
import be.jalrato.daisyonlineandroid.framework.core.general.Action;
import be.jalrato.daisyonlineandroid.framework.core.util.CommonUtil;
import be.jalrato.daisyonlineandroid.framework.ui.custom.Dialog.MultipleChoiceBuilder;
import be.jalrato.daisyonlineandroid.framework.ui.custom.Dialog.SingleChoiceBuilder;

public class Dialogs {
    /**
     * Error notice from a string resource. It is non-cancelable, so back presses and outside taps
     * are ignored and only the listener-less confirm button closes it. The String and Spanned
     * overloads below differ only in message type, and the Spanned one keeps styling such as bold
     * text or link spans.
     */
    public static AlertDialog error(Context context, @StringRes int message) {
        return new AlertDialog.Builder(context, R.style.AppTheme_Dialog)
                .setTitle(R.string.label_error)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.action_label_confirm, null)
                .create();
    }

    public static AlertDialog error(Context context, String message) {
        return new AlertDialog.Builder(context, R.style.AppTheme_Dialog)
                .setTitle(R.string.label_error)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.action_label_confirm, null)
                .create();
    }

    public static AlertDialog error(Context context, Spanned message) {
        return new AlertDialog.Builder(context, R.style.AppTheme_Dialog)
                .setTitle(R.string.label_error)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.action_label_confirm, null)
                .create();
    }

    /**
     * Generic notice titled with the fixed message label. The overloads below take a
     * caller-supplied title instead.
     */
    public static AlertDialog message(Context context, @StringRes int message) {
        return new AlertDialog.Builder(context, R.style.AppTheme_Dialog)
                .setTitle(R.string.label_message)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.action_label_confirm, null)
                .create();
    }

    public static AlertDialog message(Context context, String title, String message) {
        return new AlertDialog.Builder(context, R.style.AppTheme_Dialog)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.action_label_confirm, null)
                .create();
    }

    /**
     * Confirm routes the callback through CommonUtil.tryPerform rather than calling perform
     * directly, as the other builders here do. The dialog closes after the click either way.
     */
    public static AlertDialog message(Context context, String title, String message, Action onConfirmAction) {
        return new AlertDialog.Builder(context, R.style.AppTheme_Dialog)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.action_label_confirm, (dialog, which) -> {
                    CommonUtil.tryPerform(onConfirmAction);
                })
                .create();
    }

    /**
     * Progress dialog that shows the dialog_progress layout under the message, inflated with no
     * parent because AlertDialog attaches it itself. The cancel label sits in the positive button
     * slot, so it is the only button, and pressing it runs onCancelAction and closes the dialog.
     */
    public static AlertDialog progress(Context context, @StringRes int title, String message, Action onCancelAction) {
        return new AlertDialog.Builder(context, R.style.AppTheme_Dialog)
                .setTitle(title)
                .setMessage(message)
                .setView(LayoutInflater.from(context).inflate(R.layout.dialog_progress, null))
                .setCancelable(false)
                .setPositiveButton(R.string.action_label_cancel, (dialog, which) -> {
                    CommonUtil.tryPerform(onCancelAction);
                })
                .create();
    }

    /**
     * Has no buttons and is non-cancelable, so the user cannot close it. Code has to dismiss it,
     * for example through dismiss below, once the work is done.
     */
    public static AlertDialog progress(Context context, @StringRes int title, String message) {
        return new AlertDialog.Builder(context, R.style.AppTheme_Dialog)
                .setTitle(title)
                .setMessage(message)
                .setView(LayoutInflater.from(context).inflate(R.layout.dialog_progress, null))
                .setCancelable(false)
                .create();
    }

    /**
     * Same as above but without a title, leaving the message resource as the only text.
     */
    public static AlertDialog progress(Context context, @StringRes int message) {
        return new AlertDialog.Builder(context, R.style.AppTheme_Dialog)
                .setMessage(message)
                .setView(LayoutInflater.from(context).inflate(R.layout.dialog_progress, null))
                .setCancelable(false)
                .create();
    }

    /**
     * Shortcut that preselects the first item, index 0.
     */
    public static AlertDialog options(Context context, @StringRes int title, CharSequence[] items, Action onConfirmAction) {
        return options(context, title, items, 0, onConfirmAction);
    }

    public static AlertDialog options(Context context, String title, CharSequence[] items, Action onConfirmAction) {
        return options(context, title, items, 0, onConfirmAction);
    }

    /**
     * Uses the framework SingleChoiceBuilder, so items are SingleChoiceItem objects rather than
     * plain text. Cancel closes the dialog without running the action.
     */
    public static AlertDialog options(Context context, @StringRes int title, SingleChoiceBuilder.SingleChoiceItem[] items, int selectedItem, Action onConfirmAction) {
        return new SingleChoiceBuilder(context, R.style.AppTheme_Dialog)
                .setSingleChoiceItems(items, selectedItem)
                .setTitle(title)
                .setCancelable(false)
                .setPositiveButton(R.string.action_label_confirm, (dialog, which) -> {
                    onConfirmAction.perform();
                })
                .setNegativeButton(R.string.action_label_cancel, null)
                .create();
    }

    /**
     * Multiple-choice counterpart, where checkedItems supplies the starting checked state handed
     * to the builder.
     */
    public static AlertDialog options(Context context, @StringRes int title, MultipleChoiceBuilder.MultipleChoiceItem[] items, boolean[] checkedItems, Action onConfirmAction) {
        return new MultipleChoiceBuilder(context, R.style.AppTheme_Dialog)
                .setMultipleChoiceItems(items, checkedItems)
                .setTitle(title)
                .setCancelable(false)
                .setPositiveButton(R.string.action_label_confirm, (dialog, which) -> {
                    onConfirmAction.perform();
                })
                .setNegativeButton(R.string.action_label_cancel, null)
                .create();
    }

    /**
     * The item listener is null, so tapping a row only moves the radio selection and nothing runs
     * until confirm. The action takes no argument and the chosen index is not passed to it. It has
     * to be read from the dialog, for example with getListView().getCheckedItemPosition().
     */
    public static AlertDialog options(Context context, @StringRes int title, CharSequence[] items, int selectedItem, Action onConfirmAction) {
        return new AlertDialog.Builder(context, R.style.AppTheme_Dialog)
                .setTitle(title)
                .setSingleChoiceItems(items, selectedItem, null)
                .setCancelable(false)
                .setPositiveButton(R.string.action_label_confirm, (dialog, which) -> {
                    onConfirmAction.perform();
                })
                .setNegativeButton(R.string.action_label_cancel, null)
                .create();
    }

    /**
     * String-title twin of the overload above.
     */
    public static AlertDialog options(Context context, String title, CharSequence[] items, int selectedItem, Action onConfirmAction) {
        return new AlertDialog.Builder(context, R.style.AppTheme_Dialog)
                .setTitle(title)
                .setSingleChoiceItems(items, selectedItem, null)
                .setCancelable(false)
                .setPositiveButton(R.string.action_label_confirm, (dialog, which) -> {
                    onConfirmAction.perform();
                })
                .setNegativeButton(R.string.action_label_cancel, null)
                .create();
    }

    /**
     * Positive runs onAcceptAction, while back only dismisses without calling anything. Because
     * the dialog is non-cancelable, the user has to pick one of the two buttons. The String
     * overload below behaves the same.
     */
    public static AlertDialog confirmation(Context context, @StringRes int title, @StringRes int message, Action onAcceptAction) {
        return new AlertDialog.Builder(context, R.style.AppTheme_Dialog)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.action_label_positive, ((dialog, which) -> {
                    onAcceptAction.perform();
                }))
                .setNegativeButton(R.string.action_label_back, ((dialog, which) -> {
                    dialog.dismiss();
                }))
                .create();
    }

    public static AlertDialog confirmation(Context context, String title, String message, Action onAcceptAction) {
        return new AlertDialog.Builder(context, R.style.AppTheme_Dialog)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.action_label_positive, ((dialog, which) -> {
                    onAcceptAction.perform();
                }))
                .setNegativeButton(R.string.action_label_back, ((dialog, which) -> {
                    dialog.dismiss();
                }))
                .create();
    }

    /**
     * Accept/reject variant where both buttons run a callback, so a rejection reaches the caller
     * instead of silently closing the dialog.
     */
    public static AlertDialog confirmation(Context context, String title, String message, Action onAcceptAction, Action onRejectAction) {
        return new AlertDialog.Builder(context, R.style.AppTheme_Dialog)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.action_label_accept, ((dialog, which) -> {
                    onAcceptAction.perform();
                }))
                .setNegativeButton(R.string.action_label_reject, ((dialog, which) -> {
                    onRejectAction.perform();
                }))
                .create();
    }

    /**
     * The announcement text becomes a Spannable so LinkifyCompat can attach link spans to any web
     * addresses, emails, phone numbers and map addresses it finds, and the announcement type
     * becomes the title. Unlike most builders here it is cancelable, so back or an outside tap
     * closes it without running onConfirmAction.
     */
    public static AlertDialog announcement(Context context, Announcement announcement, Action onConfirmAction) {
        Spannable message = new SpannableString(announcement.getText());
        LinkifyCompat.addLinks(message, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
        return new AlertDialog.Builder(context, R.style.AppTheme_Dialog)
                .setTitle(announcement.getType())
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(R.string.action_label_confirm, (dialog, which) -> {
                    onConfirmAction.perform();
                })
                .create();
    }

    /**
     * Same link handling, but the positive button deletes through onDeleteAction. The confirm
     * label sits on the negative button and only closes the dialog.
     */
    public static AlertDialog deletableAnnouncement(Context context, Announcement announcement, Action onDeleteAction) {
        Spannable message = new SpannableString(announcement.getText());
        LinkifyCompat.addLinks(message, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
        return new AlertDialog.Builder(context, R.style.AppTheme_Dialog)
                .setTitle(announcement.getType())
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(R.string.announcements_delete_action, (dialog, which) -> {
                    onDeleteAction.perform();
                })
                .setNegativeButton(R.string.action_label_confirm, (dialog, which) -> {
                    dialog.dismiss();
                })
                .create();
    }

    /**
     * Closes each given dialog, skipping null entries so callers can pass dialogs that were never
     * built. Called with no arguments, it does nothing.
     */
    public static void dismiss(AlertDialog ...dialogs) {
        for(AlertDialog dialog : dialogs) {
            if(dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
