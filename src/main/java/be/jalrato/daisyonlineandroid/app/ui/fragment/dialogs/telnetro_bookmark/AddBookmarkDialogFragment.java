/*
 * Runs the dialog for adding a bookmark with a title, a description and an optional recorded audio
 * note. Clicks are forwarded to AddBookmarkDialogController. The controller answers through the
 * UIHandler render methods, which switch the audio controls between no-audio, recording, playing
 * and has-audio states and show loading, errors and elapsed time. onViewCreated sets the title,
 * resets the timer and blocks outside-touch cancel before calling controller.initialize.
 * Confirmation and error AlertDialogs are kept in fields so onDestroyView can dismiss them.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment.dialogs.telnetro_bookmark;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.dialogs.telnetro_bookmark.AddBookmarkDialogController;
import be.jalrato.daisyonlineandroid.app.core.util.ViewUtils;
import be.jalrato.daisyonlineandroid.app.ui.dialogs.Dialogs;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.PermissionDialogFragment;

import com.google.android.material.textfield.TextInputLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class AddBookmarkDialogFragment extends PermissionDialogFragment<AddBookmarkDialogController> implements
        AddBookmarkDialogController.UIHandler {

    /**
     * With the zone set to UTC, a duration in milliseconds formats as minutes and seconds with no
     * local offset added; e.g. 75000 gives "01:15". Hours are not shown, so 3725000 ms (1 h 2 min
     * 5 s) displays as "02:05".
     */
    private static final DateFormat DATE_FORMATTER = new SimpleDateFormat("mm:ss");
    static {
        DATE_FORMATTER.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    TextInputLayout titleInputLayout;
    protected EditText title;
    protected EditText description;
    protected ProgressBar progressBar;
    protected Button addBookmarkBtn;
    /**
     * Each field holds only the most recently shown dialog of its kind, because every new dialog
     * overwrites it.
     */
    private AlertDialog confirmationDialog;
    private AlertDialog errorDialog;

    protected TextView progressText;
    protected ImageButton recordButton;
    protected ImageButton delete_button;
    protected ImageButton playButton;
    protected ImageButton stopButton;
    protected ImageButton pauseButton;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().setTitle(R.string.add_bookmark_text);
        // Shows "00:00" before any recording; progressText must already be bound at this point.
        setProgress(0);
        // Touches outside the dialog do not cancel it, so a stray tap cannot drop a half-entered
        // bookmark.
        getDialog().setCanceledOnTouchOutside(false);

        // Called last, so the controller's first render calls find bound views and a reset timer.
        controller.initialize();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cleanupDialogs();
    }

    /**
     * Passes the raw text of both fields on; any title problem comes back through
     * renderTitleError.
     */
    protected void addBookmark() {
        controller.confirm(title.getText().toString(), description.getText().toString());
    }

    protected void recordNote() {
        controller.startRecording();
    }

    protected void deleteNote() {
        // The note is deleted only if the user confirms; focus then moves to the record button,
        // the control that the no-audio state shows.
        confirmationDialog = Dialogs.confirmation(getContext(), R.string.title_delete_audio_dialog,
                R.string.delete_audio_dialog_text, () -> {
                    controller.deleteAudioNote();
                    ViewUtils.focus(recordButton, compositeDisposable);
                });
        confirmationDialog.show();
    }

    protected void playNote() {
        controller.playAudio();
    }

    protected void stopNote() {
        // After stopping, focus goes to the play button, which renderHasAudio makes visible.
        controller.stopRecording();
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
    protected void bindViews(View view) {
        progressText = view.findViewById(R.id.textview_progress);
        delete_button = view.findViewById(R.id.delete_button);

        recordButton = view.findViewById(R.id.record_button);
        playButton = view.findViewById(R.id.play_button);
        stopButton = view.findViewById(R.id.stop_button);
        pauseButton = view.findViewById(R.id.pause_button);

        titleInputLayout = view.findViewById(R.id.textinputlayout_title);
        title = view.findViewById(R.id.editText_title);
        description = view.findViewById(R.id.editText_description);
        progressBar = view.findViewById(R.id.progressBar);
        addBookmarkBtn = view.findViewById(R.id.btn_add_bookmark);
        // Each click goes through one of the protected methods above rather than straight to the
        // controller.
        addBookmarkBtn.setOnClickListener(view1 -> addBookmark());
        recordButton.setOnClickListener(view1 -> recordNote());
        delete_button.setOnClickListener(view1 -> deleteNote());
        playButton.setOnClickListener(view1 -> playNote());
        stopButton.setOnClickListener(view1 -> stopNote());
        pauseButton.setOnClickListener(view1 -> pausePlayback());
        view.findViewById(R.id.btn_cancel).setOnClickListener(view1 -> cancel());
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_fragment_add_bookmark;
    }

    /**
     * Dismisses both dialogs, then nulls the fields so no dialog reference outlives the view.
     */
    private void cleanupDialogs() {
        Dialogs.dismiss(errorDialog, confirmationDialog);
        errorDialog = null;
        confirmationDialog = null;
    }

    private void setProgress(long time) {
        // The same text is set as the content description so screen readers announce the current
        // time.
        this.progressText.setText(DATE_FORMATTER.format(time));
        this.progressText.setContentDescription(DATE_FORMATTER.format(time));
    }

    @Override
    public void renderHint(String bookTitle) {
        // The book title appears as placeholder text while the title field is empty.
        titleInputLayout.setPlaceholderText(bookTitle);
    }

    @Override
    public void renderTitleError(@StringRes int error) {
        title.setError(getString(error));
    }

    /**
     * Swaps the add button for the progress bar while a request is pending, so it cannot be
     * pressed twice.
     */
    @Override
    public void renderLoading(boolean isLoading) {
        if (isLoading) {
            addBookmarkBtn.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            addBookmarkBtn.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void renderReader() {
        // Dismisses only while the fragment is resumed; otherwise the dialog stays open.
        if (isResumed()) {
            dismiss();
        }
    }

    @Override
    public void renderRecording() {
        // Adding is disabled during recording, and only the stop control stays visible.
        addBookmarkBtn.setEnabled(false);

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
        // Adding is disabled during playback, and only pause is offered.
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

        // INVISIBLE hides the timer but keeps its space, unlike GONE, so the layout does not
        // shift.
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
    public void renderProgress(long time) {
        // Progress can arrive after the view is gone or the fragment is detached; the update is
        // skipped in that case.
        if (progressText != null && getContext() != null) setProgress(time);
    }

    @Override
    public void renderPlayingError() {
        // Replaces any earlier error dialog reference, so cleanupDialogs dismisses only the latest
        // one.
        errorDialog = Dialogs.error(getContext(), R.string.bookmark_could_not_play_audio_note);
        errorDialog.show();
    }

    @Override
    public void renderRecordingError() {
        errorDialog = Dialogs.error(getContext(), R.string.bookmark_could_not_record_audio_note);
        errorDialog.show();
    }
}
