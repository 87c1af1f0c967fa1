/*
 * Dialog for editing an existing bookmark's title, description and audio note, or deleting the
 * bookmark. The controller fills the fields through renderTitle and renderDescription and drives
 * the same four audio states used when adding: no audio, recording, playing, and has audio.
 * Deleting the bookmark goes to the controller, which hands back an Action through
 * renderDeleteBookmarkConfirmation. That action runs only if the user confirms. renderBookmarks
 * closes the dialog, and onDestroyView dismisses any alert dialog still held in the two dialog
 * fields.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment.dialogs.bookmark;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.dialogs.bookmark.EditBookmarkDialogController;
import be.jalrato.daisyonlineandroid.app.core.util.ViewUtils;
import be.jalrato.daisyonlineandroid.app.ui.dialogs.Dialogs;
import be.jalrato.daisyonlineandroid.framework.core.general.Action;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.PermissionDialogFragment;

import com.google.android.material.textfield.TextInputLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class EditBookmarkDialogFragment extends PermissionDialogFragment<EditBookmarkDialogController>
        implements EditBookmarkDialogController.UIHandler {

    /**
     * Minutes and seconds of the value read as epoch milliseconds, in UTC.
     * 125,000 ms shows as "02:05", and anything past 59:59 wraps.
     */
    private static final DateFormat DATE_FORMATTER = new SimpleDateFormat("mm:ss");

    static {
        DATE_FORMATTER.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Disabled while recording or playing; both action buttons are replaced by progressBar while
     * loading.
     */
    protected Button editBookmarkBtn;
    protected Button deleteBookmarkBtn;

    TextInputLayout titleInputLayout;
    protected EditText title;
    protected EditText description;

    protected ProgressBar progressBar;
    protected TextView progressText;
    /**
     * The visibility of these buttons is set as a group by each render state method, so changing
     * one state means checking the others.
     */
    protected ImageButton playButton, stopButton, pauseButton, recordButton, delete_button;
    private AlertDialog errorDialog;
    /**
     * Holds either the delete-note or the delete-bookmark confirmation, whichever was shown last.
     */
    private AlertDialog confirmationDialog;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().setTitle(R.string.edit_bookmark_title);
        // Shows "00:00" until playback or recording reports a position.
        setProgress(0);
        // Outside taps are ignored, so the dialog closes only through btn_cancel or controller
        // calls.
        getDialog().setCanceledOnTouchOutside(false);

        // Comes after binding, so render calls from the controller (including the title and
        // description prefill) find their views.
        controller.initialize();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses any error or confirmation dialog still showing, then clears the references.
        cleanupDialogs();
    }

    protected void editBookmark() {
        // Sends the current field contents; any edits made after a renderTitle prefill are
        // included.
        controller.confirm(title.getText().toString(), description.getText().toString());
    }

    protected void deleteBookmark() {
        // Nothing is deleted here directly; the controller decides, and it can ask for
        // confirmation through renderDeleteBookmarkConfirmation.
        controller.deleteBookmark();
    }

    protected void recordNote() {
        controller.startRecording();
    }

    protected void deleteNote() {
        // Only the dialog's confirm action calls deleteAudioNote; dismissing the dialog leaves the
        // note in place.
        confirmationDialog = Dialogs.confirmation(getContext(), R.string.title_delete_audio_dialog, R.string.delete_audio_dialog_text,
                () -> controller.deleteAudioNote());
        confirmationDialog.show();
    }

    protected void playNote() {
        controller.playAudio();
    }

    protected void stopNote() {
        controller.stopRecording();
        // Focus moves to playButton, which renderHasAudio makes visible for an existing note.
        ViewUtils.focus(playButton, compositeDisposable);
    }

    protected void pausePlayback() {
        controller.pausePlayer();
        // After pausing, focus returns to the play control so playback can resume from the
        // keyboard or a screen reader.
        ViewUtils.focus(playButton, compositeDisposable);
    }

    protected void cancel() {
        controller.cancel();
    }

    @Override
    protected EditBookmarkDialogController createController() {
        return new EditBookmarkDialogController(this, getContext());
    }

    @Override
    protected void bindViews(View v) {
        progressText = v.findViewById(R.id.textview_progress);
        delete_button = v.findViewById(R.id.delete_button);
        recordButton = v.findViewById(R.id.record_button);
        playButton = v.findViewById(R.id.play_button);
        stopButton = v.findViewById(R.id.stop_button);
        pauseButton = v.findViewById(R.id.pause_button);
        titleInputLayout = v.findViewById(R.id.textinputlayout_title);
        title = v.findViewById(R.id.editText_title);
        description = v.findViewById(R.id.editText_description);
        progressBar = v.findViewById(R.id.progressBar);
        editBookmarkBtn = v.findViewById(R.id.btn_edit_bookmark);
        deleteBookmarkBtn = v.findViewById(R.id.btn_delete_bookmark);
        // Each listener forwards to a protected method, so a subclass can override the behavior
        // without rebinding the views.
        editBookmarkBtn.setOnClickListener(view -> editBookmark());
        deleteBookmarkBtn.setOnClickListener(view -> deleteBookmark());
        recordButton.setOnClickListener(view -> recordNote());
        delete_button.setOnClickListener(view -> deleteNote());
        playButton.setOnClickListener(view -> playNote());
        stopButton.setOnClickListener(view -> stopNote());
        pauseButton.setOnClickListener(view -> pausePlayback());
        v.findViewById(R.id.btn_cancel).setOnClickListener(view -> cancel());
    }


    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_fragment_edit_bookmark;
    }


    private void cleanupDialogs() {
        Dialogs.dismiss(errorDialog, confirmationDialog);
        errorDialog = null;
        confirmationDialog = null;
    }

    private void setProgress(long progress) {
        // The content description mirrors the text for screen readers. For example, 5,000 ms gives
        // "00:05".
        progressText.setText(DATE_FORMATTER.format(progress));
        progressText.setContentDescription(DATE_FORMATTER.format(progress));
    }

    @Override
    public void renderHint(String text) {
        // A hint shown only while the title is empty; renderTitle sets real text instead.
        titleInputLayout.setPlaceholderText(text);
    }

    @Override
    public void renderTitle(String title) {
        // Overwrites whatever the user has typed in the title field.
        this.title.setText(title);
    }

    @Override
    public void renderDescription(String description) {
        this.description.setText(description);
    }

    @Override
    public void renderTitleError(int titleError) {
        title.setError(getString(titleError));
    }

    @Override
    public void renderLoading(boolean loading) {
        if (loading) {
            // The edit and delete buttons both disappear behind the spinner, so neither can fire
            // again during an operation.
            editBookmarkBtn.setVisibility(View.GONE);
            deleteBookmarkBtn.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

        } else {
            editBookmarkBtn.setVisibility(View.VISIBLE);
            deleteBookmarkBtn.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }


    @Override
    public void renderRecording() {
        // Recording state: stop is the only transport control, and saving is blocked until it
        // ends.
        editBookmarkBtn.setEnabled(false);
        pauseButton.setVisibility(View.GONE);
        recordButton.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        delete_button.setVisibility(View.GONE);
        stopButton.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        ViewUtils.focus(stopButton, compositeDisposable);
    }

    @Override
    public void renderPlaying() {
        // Playing state: pause is the only transport control visible, and saving is blocked.
        editBookmarkBtn.setEnabled(false);
        pauseButton.setVisibility(View.VISIBLE);
        recordButton.setVisibility(View.GONE);
        delete_button.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.GONE);
        progressText.setVisibility(View.VISIBLE);
        ViewUtils.focus(pauseButton, compositeDisposable);
    }

    @Override
    public void renderHasAudio() {
        editBookmarkBtn.setEnabled(true);
        pauseButton.setVisibility(View.GONE);
        recordButton.setVisibility(View.GONE);
        delete_button.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the counter's space, so the layout does not jump
        // between states.
        progressText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void renderNoAudio() {
        editBookmarkBtn.setEnabled(true);
        pauseButton.setVisibility(View.GONE);
        recordButton.setVisibility(View.VISIBLE);
        delete_button.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.GONE);
        progressText.setVisibility(View.INVISIBLE);
    }


    @Override
    public void renderProgress(long currentPosition) {
        // Ignores position updates once the fragment has no context, or before the counter view is
        // bound.
        if (progressText != null && getContext() != null) {
            setProgress(currentPosition);
        }
    }

    @Override
    public void renderPlayingError() {
        // Stored so that onDestroyView can close it if it is still on screen.
        errorDialog = Dialogs.error(getContext(), R.string.bookmark_could_not_play_audio_note);
        errorDialog.show();
    }

    @Override
    public void renderRecordingError() {
        errorDialog = Dialogs.error(getContext(), R.string.bookmark_could_not_record_audio_note);
        errorDialog.show();
    }

    @Override
    public void renderDeleteBookmarkConfirmation(Action action) {
        // The controller's action runs only on confirm. The dialog is kept in confirmationDialog
        // so teardown can dismiss it.
        confirmationDialog = Dialogs.confirmation(getContext(), R.string.delete_bookmark_title, R.string.delete_bookmark_message, () -> action.perform());
        confirmationDialog.show();
    }

    @Override
    public void renderBookmarks() {
      // The controller calls this to close the dialog once the edit or delete has finished.
      dismiss();
    }
}
