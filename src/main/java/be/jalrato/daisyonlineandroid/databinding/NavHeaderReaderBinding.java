/*
 * Binds the nav_header_reader layout, a ConstraintLayout root with a cover ImageView and two
 * AppCompatTextView children, to typed fields. Callers reach bind either directly or through
 * inflate; bind checks the three ids in order and throws, naming the first absent one.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;

public final class NavHeaderReaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageviewCover;

  /**
   * Typed as AppCompatTextView, so the view with id textview_author must be an AppCompatTextView
   * or the assignment in bind throws ClassCastException. In MostreadListItemBinding the same id is
   * bound as a TextView; each binding searches only its own root, so the two never clash.
   */
  @NonNull
  public final AppCompatTextView textviewAuthor;

  @NonNull
  public final AppCompatTextView textviewTitle;

  private NavHeaderReaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageviewCover, @NonNull AppCompatTextView textviewAuthor,
      @NonNull AppCompatTextView textviewTitle) {
    this.rootView = rootView;
    this.imageviewCover = imageviewCover;
    this.textviewAuthor = textviewAuthor;
    this.textviewTitle = textviewTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavHeaderReaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavHeaderReaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the header root itself; attaching, if
    // requested, follows with addView.
    View root = inflater.inflate(R.layout.nav_header_reader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavHeaderReaderBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.imageview_cover;
      ImageView imageviewCover = ViewBindings.findChildViewById(rootView, id);
      if (imageviewCover == null) {
        break missingId;
      }

      id = R.id.textview_author;
      AppCompatTextView textviewAuthor = ViewBindings.findChildViewById(rootView, id);
      if (textviewAuthor == null) {
        break missingId;
      }

      id = R.id.textview_title;
      AppCompatTextView textviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textviewTitle == null) {
        break missingId;
      }

      // The cast succeeds only if rootView is a ConstraintLayout.
      return new NavHeaderReaderBinding((ConstraintLayout) rootView, imageviewCover, textviewAuthor,
          textviewTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
