/*
 * Runs the dialog for editing an existing bookmark: its title, its description, its audio note,
 * and deleting the bookmark itself. Clicks are forwarded to EditBookmarkDialogController. The
 * controller calls back through the UIHandler render methods to prefill the fields, to switch the
 * audio controls between no-audio, recording, playing and has-audio, and to show loading, errors
 * and elapsed time. Deleting the bookmark is two steps: the controller asks for a confirmation
 * dialog and passes the Action to run if the user accepts. onViewCreated prepares the dialog
 * before controller.initialize, and onDestroyView dismisses any dialogs still held in fields.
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
import be.jalrato.daisyonlineandroid.app.core.controller.dialogs.telnetro_bookmark.EditBookmarkDialogController;
import be.jalrato.daisyonlineandroid.app.core.util.ViewUtils;
import be.jalrato.daisyonlineandroid.app.ui.dialogs.Dialogs;
import be.jalrato.daisyonlineandroid.framework.core.general.Action;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.PermissionDialogFragment;

import com.google.android.material.textfield.TextInputLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class EditBookmarkDialogFragment extends PermissionDialogFragment<EditBookmarkDialogController> implements
    EditBookmarkDialogController.UIHandler {

  /**
   * Formats a millisecond duration as minutes and seconds in UTC; e.g. 75000 gives "01:15". Hours
   * are dropped, so 3725000 ms shows "02:05".
   */
  private static final DateFormat DATE_FORMATTER = new SimpleDateFormat("mm:ss");
  static {
    DATE_FORMATTER.setTimeZone(TimeZone.getTimeZone("UTC"));
  }
  TextInputLayout titleInputLayout;
  protected EditText title;
  protected EditText description;
  protected ProgressBar progressBar;
  protected Button editBookmarkBtn;
  protected Button deleteBookmarkBtn;
  /**
   * Each field keeps only the last dialog of its kind that was shown.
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
    getDialog().setTitle(R.string.edit_bookmark_title);
    // Shows "00:00" before any playback or recording; this needs progressText to be bound already.
    setProgress(0);
    getDialog().setCanceledOnTouchOutside(false);

    // Called after the view setup, so the controller's prefill and state renders find bound views.
    controller.initialize();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    cleanupDialogs();
  }

  protected void editBookmark() {
    // Sends the current field text as-is; a title problem comes back through renderTitleError.
    controller.confirm(title.getText().toString(), description.getText().toString());
  }

  protected void deleteBookmark() {
    // Does not delete directly; the controller is expected to answer through
    // renderDeleteBookmarkConfirmation.
    controller.deleteBookmark();
  }

  protected void recordNote() {
    controller.startRecording();
  }

  protected void deleteNote() {
    // The audio note is deleted only on confirmation. Unlike the add dialog, focus is not moved
    // afterwards.
    confirmationDialog = Dialogs.confirmation(getContext(), R.string.title_delete_audio_dialog,
        R.string.delete_audio_dialog_text, () -> {
          controller.deleteAudioNote();
        });
    confirmationDialog.show();
  }

  protected void playNote() {
    controller.playAudio();
  }

  protected void stopNote() {
    // After stopping, focus goes to the play button that the has-audio state shows.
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
  protected EditBookmarkDialogController createController() {
    return new EditBookmarkDialogController(this, getContext());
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
    editBookmarkBtn = view.findViewById(R.id.btn_edit_bookmark);
    deleteBookmarkBtn = view.findViewById(R.id.btn_delete_bookmark);
    // Every click goes through one of the protected methods above.
    editBookmarkBtn.setOnClickListener(view1 -> editBookmark());
    deleteBookmarkBtn.setOnClickListener(view1 -> deleteBookmark());
    recordButton.setOnClickListener(view1 -> recordNote());
    delete_button.setOnClickListener(view1 -> deleteNote());
    playButton.setOnClickListener(view1 -> playNote());
    stopButton.setOnClickListener(view1 -> stopNote());
    pauseButton.setOnClickListener(view1 -> pausePlayback());
    view.findViewById(R.id.btn_cancel).setOnClickListener(view1 -> cancel());
  }

  @Override
  protected int getLayoutResource() {
    return R.layout.dialog_fragment_edit_bookmark;
  }

  private void cleanupDialogs() {
    // Both dialogs are dismissed and the fields cleared, so no dialog reference outlives the view.
    Dialogs.dismiss(errorDialog, confirmationDialog);
    errorDialog = null;
    confirmationDialog = null;
  }

  private void setProgress(long time) {
    this.progressText.setText(DATE_FORMATTER.format(time));
    // The same text is set as the content description so screen readers announce the elapsed time.
    this.progressText.setContentDescription(DATE_FORMATTER.format(time));
  }

  @Override
  public void renderHint(String bookTitle) {
    titleInputLayout.setPlaceholderText(bookTitle);
  }

  @Override
  public void renderTitle(String bookTitle) {
    // Prefills the field with the stored bookmark title; the hint shows only when this text is
    // empty.
    title.setText(bookTitle);
  }

  @Override
  public void renderDescription(String bookDescription) {
    description.setText(bookDescription);
  }

  @Override
  public void renderTitleError(@StringRes int error) {
    title.setError(getString(error));
  }

  @Override
  public void renderLoading(boolean isLoading) {
    // Hides both the save and delete buttons while a request runs, so neither can be pressed again
    // meanwhile.
    if (isLoading) {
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
    // Saving is disabled while recording, and stop is the only audio control shown.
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
    // Saving is disabled during playback, and only pause is offered.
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

    // INVISIBLE keeps the timer's space so the layout stays put.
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
  public void renderProgress(long time) {
    // Skips the update if the view or context is already gone when progress arrives late.
    if (progressText != null && getContext() != null) {
      setProgress(time);
    }
  }

  @Override
  public void renderPlayingError() {
    // Overwrites any earlier error dialog reference; only the latest is dismissed on cleanup.
    errorDialog = Dialogs.error(getContext(), R.string.bookmark_could_not_play_audio_note);
    errorDialog.show();
  }

  @Override
  public void renderRecordingError() {
    errorDialog = Dialogs.error(getContext(), R.string.bookmark_could_not_record_audio_note);
    errorDialog.show();
  }

  @Override
  public void renderDeleteBookmarkConfirmation(Action deleteBookmarkAction) {
    // The controller supplies the deletion as an Action, which runs only if the user accepts;
    // declining just closes the confirmation.
    confirmationDialog = Dialogs.confirmation(getContext(), R.string.delete_bookmark_title,
        R.string.delete_bookmark_message, () -> {
          deleteBookmarkAction.perform();
        });
    confirmationDialog.show();
  }

  @Override
  public void renderBookmarks() {
    // Dismisses without the isResumed check that the add dialog uses before closing.
    this.dismiss();
  }
}
