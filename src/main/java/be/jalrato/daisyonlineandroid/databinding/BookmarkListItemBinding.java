/*
 * Wraps the bookmark_list_item layout, a ConstraintLayout root with an edit MaterialButton and a
 * bookmark TextView, in an object whose fields give those views directly. inflate builds the view
 * tree and passes its root to bind. bind finds both children and calls the private constructor, or
 * throws if either is absent.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;

import com.google.android.material.button.MaterialButton;

public final class BookmarkListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton buttonEdit;

  @NonNull
  public final TextView textviewBookmark;

  private BookmarkListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton buttonEdit, @NonNull TextView textviewBookmark) {
    this.rootView = rootView;
    this.buttonEdit = buttonEdit;
    this.textviewBookmark = textviewBookmark;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BookmarkListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookmarkListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bookmark_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookmarkListItemBinding bind(@NonNull View rootView) {
    // id always holds the ID currently being looked up, so after a break it names the first view
    // not found. Lookups run in field order, button_edit before textview_bookmark.
    int id;
    missingId: {
      id = R.id.button_edit;
      MaterialButton buttonEdit = ViewBindings.findChildViewById(rootView, id);
      if (buttonEdit == null) {
        break missingId;
      }

      id = R.id.textview_bookmark;
      TextView textviewBookmark = ViewBindings.findChildViewById(rootView, id);
      if (textviewBookmark == null) {
        break missingId;
      }

      // The cast assumes the root is the ConstraintLayout. Any other root type fails here with a
      // ClassCastException rather than with the missing-ID error.
      return new BookmarkListItemBinding((ConstraintLayout) rootView, buttonEdit,
          textviewBookmark);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
