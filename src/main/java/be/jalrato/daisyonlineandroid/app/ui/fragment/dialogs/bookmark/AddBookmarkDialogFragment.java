/*
 * Dialog for adding a bookmark with an optional recorded audio note. Clicks are forwarded to the
 * controller, which drives the view through four mutually exclusive render states: no audio,
 * recording, playing, and has audio. Each state shows a fixed set of transport buttons and moves
 * accessibility focus to the next useful one. During recording or playback, renderProgress shows
 * the elapsed position as mm:ss. Error and confirmation AlertDialogs are held in fields so that
 * onDestroyView can dismiss them together with the view.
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
import be.jalrato.daisyonlineandroid.app.core.controller.dialogs.bookmark.AddBookmarkDialogController;
import be.jalrato.daisyonlineandroid.app.core.util.ViewUtils;
import be.jalrato.daisyonlineandroid.app.ui.dialogs.Dialogs;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.PermissionDialogFragment;

import com.google.android.material.textfield.TextInputLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class AddBookmarkDialogFragment extends PermissionDialogFragment<AddBookmarkDialogController>
        implements AddBookmarkDialogController.UIHandler {

    /**
     * "mm:ss" treats the value as milliseconds since the epoch and shows only minutes and seconds.
     * 3,725,000 ms (1 h 2 min 5 s) shows as "02:05". UTC applies, so no zone offset shifts the
     * minutes.
     */
    private static final DateFormat DATE_FORMATTER = new SimpleDateFormat("mm:ss");

    static {
        DATE_FORMATTER.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Disabled while recording or playing, and replaced by progressBar during loading.
     */
    protected Button addBookmarkBtn;

    TextInputLayout titleInputLayout;
    protected EditText title;
    protected EditText description;

    protected ProgressBar progressBar;
    protected TextView progressText;
    /**
     * Which of these buttons are visible is governed entirely by the four render state methods
     * below.
     */
    protected ImageButton playButton, stopButton, pauseButton, recordButton, delete_button;

    /**
     * Kept so that cleanupDialogs can dismiss the dialog if it is still open when the view is
     * destroyed.
     */
    private AlertDialog errorDialog;
    private AlertDialog confirmationDialog;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().setTitle(R.string.add_bookmark_text);
        // Starts the counter at "00:00" before any recording or playback reports a position.
        setProgress(0);
        // Taps outside the dialog do nothing; it can only be closed through btn_cancel or by the
        // controller.
        getDialog().setCanceledOnTouchOutside(false);

        // Called after the views are bound and the counter is set, so that render calls made
        // during initialization can touch every view.
        controller.initialize();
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
        addBookmarkBtn = v.findViewById(R.id.btn_add_bookmark);
        // All click handlers are attached here, right after lookup; every one of them delegates to
        // the controller.
        addBookmarkBtn.setOnClickListener(view -> addBookmark());
        recordButton.setOnClickListener(view -> recordNote());
        delete_button.setOnClickListener(view -> deleteNote());
        playButton.setOnClickListener(view -> playNote());
        stopButton.setOnClickListener(view -> stopNote());
        pauseButton.setOnClickListener(view -> pausePlayback());
        v.findViewById(R.id.btn_cancel).setOnClickListener(view -> cancel());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the view teardown so that alert dialogs still on screen are dismissed and
        // their references dropped rather than kept past the view.
        cleanupDialogs();
    }

    protected void addBookmark() {
        // Reads both fields at click time. The controller receives the raw strings, and a title
        // problem comes back through renderTitleError.
        controller.confirm(title.getText().toString(), description.getText().toString());
    }

    protected void recordNote() {
        controller.startRecording();
    }

    protected void deleteNote() {
        // The note is deleted only if the user confirms. Focus then moves to recordButton, the
        // single control that renderNoAudio leaves visible.
        confirmationDialog = Dialogs.confirmation(getContext(), R.string.title_delete_audio_dialog, R.string.delete_audio_dialog_text,
                () -> {
                    controller.deleteAudioNote();
                    ViewUtils.focus(recordButton,compositeDisposable);
                });
        confirmationDialog.show();
    }

    protected void playNote() {
        controller.playAudio();
    }

    protected void stopNote() {
        controller.stopRecording();
        // Focus moves to playButton, the control that renderHasAudio shows once a note exists.
        ViewUtils.focus(playButton, compositeDisposable);
    }

    protected void pausePlayback() {
        controller.pausePlayer();
        ViewUtils.focus(playButton, compositeDisposable);
    }

    protected void cancel() {
        controller.cancel();
    }

    @Override
    protected AddBookmarkDialogController createController() {
        return new AddBookmarkDialogController(this, getContext());
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_fragment_add_bookmark;
    }


    private void cleanupDialogs() {
        Dialogs.dismiss(errorDialog, confirmationDialog);
        errorDialog = null;
        confirmationDialog = null;
    }

    private void setProgress(long progress) {
        // The text and the content description are set to the same value so screen readers
        // announce the time. For example, 65,000 ms becomes "01:05".
        progressText.setText(DATE_FORMATTER.format(progress));
        progressText.setContentDescription(DATE_FORMATTER.format(progress));
    }

    @Override
    public void renderHint(String text) {
        // A placeholder shows only while the title field is empty; it does not prefill the field.
        titleInputLayout.setPlaceholderText(text);
    }

    @Override
    public void renderTitleError(int titleError) {
        // Takes a string resource id and shows the resolved text as the EditText error.
        title.setError(getString(titleError));
    }

    @Override
    public void renderLoading(boolean loading) {
        // Swapping the add button for the spinner prevents a second submit while the save is in
        // progress.
        if (loading) {
            addBookmarkBtn.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

        } else {
            addBookmarkBtn.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void renderReader() {
        // Dismisses only while the fragment is resumed; otherwise the call does nothing.
        if (isResumed()) {
            dismiss();
        }
    }

    @Override
    public void renderRecording() {
        // Recording state: only stop is visible, and adding is blocked until recording ends.
        addBookmarkBtn.setEnabled(false);
        pauseButton.setVisibility(View.GONE);
        recordButton.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        delete_button.setVisibility(View.GONE);
        stopButton.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        ViewUtils.focus(stopButton, compositeDisposable);
    }

    /**
     * Playing state: only pause is visible. Focus moves as soon as the pause button becomes
     * visible.
     */
    @Override
    public void renderPlaying() {
        addBookmarkBtn.setEnabled(false);
        pauseButton.setVisibility(View.VISIBLE);
        ViewUtils.focus(pauseButton, compositeDisposable);
        recordButton.setVisibility(View.GONE);
        delete_button.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.GONE);
        progressText.setVisibility(View.VISIBLE);
    }

    @Override
    public void renderHasAudio() {
        addBookmarkBtn.setEnabled(true);
        pauseButton.setVisibility(View.GONE);
        recordButton.setVisibility(View.GONE);
        delete_button.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.GONE);
        // INVISIBLE hides the counter but keeps its space in the layout, so the buttons around it
        // do not shift between states.
        progressText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void renderNoAudio() {
        addBookmarkBtn.setEnabled(true);
        pauseButton.setVisibility(View.GONE);
        recordButton.setVisibility(View.VISIBLE);
        delete_button.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.GONE);
        progressText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void renderProgress(long currentPosition) {
        // Skips progress updates that arrive once the fragment has no context, or before the
        // counter view is bound.
        if (progressText != null && getContext() != null) {
            setProgress(currentPosition);
        }
    }

    @Override
    public void renderPlayingError() {
        // The reference is stored so that cleanupDialogs can dismiss the dialog on view
        // destruction.
        errorDialog = Dialogs.error(getContext(), R.string.bookmark_could_not_play_audio_note);
        errorDialog.show();
    }

    @Override
    public void renderRecordingError() {
        errorDialog = Dialogs.error(getContext(), R.string.bookmark_could_not_record_audio_note);
        errorDialog.show();
    }

}
