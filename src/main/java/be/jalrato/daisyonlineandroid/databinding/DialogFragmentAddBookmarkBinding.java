/*
 * Binds the add-bookmark dialog layout, a ScrollView holding title and description inputs, two
 * action buttons, a row of record, play, pause, stop and delete image buttons, and a progress bar
 * with its text. inflate creates the tree and hands it to bind. bind resolves the thirteen
 * children in a fixed order and constructs the binding only if every one is present; otherwise it
 * throws with the resource name of the first missing id. Fields are public and final, so a dialog
 * reads them directly but cannot swap them.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class DialogFragmentAddBookmarkBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnAddBookmark;

  @NonNull
  public final MaterialButton btnCancel;

  @NonNull
  public final ImageButton deleteButton;

  /**
   * The editText fields are the inner input views; the textinputlayout fields below are their
   * wrapping containers, so text is read from these and hint or error state is set on the layouts.
   */
  @NonNull
  public final TextInputEditText editTextDescription;

  @NonNull
  public final TextInputEditText editTextTitle;

  @NonNull
  public final ImageButton pauseButton;

  @NonNull
  public final ImageButton playButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageButton recordButton;

  @NonNull
  public final ImageButton stopButton;

  @NonNull
  public final TextInputLayout textinputlayoutDescription;

  @NonNull
  public final TextInputLayout textinputlayoutTitle;

  @NonNull
  public final TextView textviewProgress;

  /**
   * Private; bind supplies all thirteen children only after each lookup has returned non-null.
   */
  private DialogFragmentAddBookmarkBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton btnAddBookmark, @NonNull MaterialButton btnCancel,
      @NonNull ImageButton deleteButton, @NonNull TextInputEditText editTextDescription,
      @NonNull TextInputEditText editTextTitle, @NonNull ImageButton pauseButton,
      @NonNull ImageButton playButton, @NonNull ProgressBar progressBar,
      @NonNull ImageButton recordButton, @NonNull ImageButton stopButton,
      @NonNull TextInputLayout textinputlayoutDescription,
      @NonNull TextInputLayout textinputlayoutTitle, @NonNull TextView textviewProgress) {
    this.rootView = rootView;
    this.btnAddBookmark = btnAddBookmark;
    this.btnCancel = btnCancel;
    this.deleteButton = deleteButton;
    this.editTextDescription = editTextDescription;
    this.editTextTitle = editTextTitle;
    this.pauseButton = pauseButton;
    this.playButton = playButton;
    this.progressBar = progressBar;
    this.recordButton = recordButton;
    this.stopButton = stopButton;
    this.textinputlayoutDescription = textinputlayoutDescription;
    this.textinputlayoutTitle = textinputlayoutTitle;
    this.textviewProgress = textviewProgress;
  }

  /**
   * Returns the ScrollView root, typed so that callers need no cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFragmentAddBookmarkBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's own layout size attributes are dropped, because the inflater
    // has no container to create params for them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFragmentAddBookmarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the ScrollView itself; when attachToParent is true,
    // the attach is done by addView below.
    View root = inflater.inflate(R.layout.dialog_fragment_add_bookmark, parent, false);
    // A true attachToParent requires a non-null parent, since parent is dereferenced directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFragmentAddBookmarkBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is reassigned before every lookup, so after a break it holds exactly the view that was
    // not found. For example, if both record_button and textview_progress are absent,
    // record_button comes first and is the one reported.
    missingId: {
      id = R.id.btn_add_bookmark;
      MaterialButton btnAddBookmark = ViewBindings.findChildViewById(rootView, id);
      if (btnAddBookmark == null) {
        break missingId;
      }

      id = R.id.btn_cancel;
      MaterialButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.delete_button;
      ImageButton deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.editText_description;
      TextInputEditText editTextDescription = ViewBindings.findChildViewById(rootView, id);
      if (editTextDescription == null) {
        break missingId;
      }

      id = R.id.editText_title;
      TextInputEditText editTextTitle = ViewBindings.findChildViewById(rootView, id);
      if (editTextTitle == null) {
        break missingId;
      }

      id = R.id.pause_button;
      ImageButton pauseButton = ViewBindings.findChildViewById(rootView, id);
      if (pauseButton == null) {
        break missingId;
      }

      id = R.id.play_button;
      ImageButton playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.record_button;
      ImageButton recordButton = ViewBindings.findChildViewById(rootView, id);
      if (recordButton == null) {
        break missingId;
      }

      id = R.id.stop_button;
      ImageButton stopButton = ViewBindings.findChildViewById(rootView, id);
      if (stopButton == null) {
        break missingId;
      }

      id = R.id.textinputlayout_description;
      TextInputLayout textinputlayoutDescription = ViewBindings.findChildViewById(rootView, id);
      if (textinputlayoutDescription == null) {
        break missingId;
      }

      id = R.id.textinputlayout_title;
      TextInputLayout textinputlayoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (textinputlayoutTitle == null) {
        break missingId;
      }

      id = R.id.textview_progress;
      TextView textviewProgress = ViewBindings.findChildViewById(rootView, id);
      if (textviewProgress == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ScrollView; otherwise this throws
      // ClassCastException rather than the missing-id error.
      return new DialogFragmentAddBookmarkBinding((ScrollView) rootView, btnAddBookmark, btnCancel,
          deleteButton, editTextDescription, editTextTitle, pauseButton, playButton, progressBar,
          recordButton, stopButton, textinputlayoutDescription, textinputlayoutTitle,
          textviewProgress);
    }
    // Only reached by a break; the label and this local share the name without conflict because
    // labels live in their own namespace.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
