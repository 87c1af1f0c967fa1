/*
 * Binds the setting_category_list_item layout, a FrameLayout with a View_line child and a title
 * text view. inflate builds the tree and bind fetches both children before the private constructor
 * stores them. A missing child raises NullPointerException naming its id.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;

public final class SettingCategoryListItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View ViewLine;

  @NonNull
  public final TextView textviewTitle;

  private SettingCategoryListItemBinding(@NonNull FrameLayout rootView, @NonNull View ViewLine,
      @NonNull TextView textviewTitle) {
    this.rootView = rootView;
    this.ViewLine = ViewLine;
    this.textviewTitle = textviewTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingCategoryListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives a detached header item with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingCategoryListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only supplies layout params; attaching happens by hand below.
    View root = inflater.inflate(R.layout.setting_category_list_item, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingCategoryListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // View_line is checked first, so it is the one named when both children are absent.
    missingId: {
      id = R.id.View_line;
      View ViewLine = ViewBindings.findChildViewById(rootView, id);
      if (ViewLine == null) {
        break missingId;
      }

      id = R.id.textview_title;
      TextView textviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textviewTitle == null) {
        break missingId;
      }

      // The root must be a FrameLayout for this cast to succeed.
      return new SettingCategoryListItemBinding((FrameLayout) rootView, ViewLine, textviewTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
