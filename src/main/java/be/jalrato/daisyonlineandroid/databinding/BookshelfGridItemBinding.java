/*
 * Binds the bookshelf_grid_item layout, whose root is a MaterialCardView, to five final fields: a
 * plain View click zone, a menu ImageButton, checked and cover ImageViews and a title TextView.
 * Callers either inflate a new tree or bind an existing one, and both routes end in bind. bind
 * resolves the five IDs one after another and constructs the binding only once every one is found.
 * getRoot returns the card itself, typed as MaterialCardView, so callers need no cast.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;

import com.google.android.material.card.MaterialCardView;

public final class BookshelfGridItemBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Typed only as View, so any view class carrying the clickzone ID satisfies the lookup.
   */
  @NonNull
  public final View clickzone;

  @NonNull
  public final ImageButton imagebuttonMenu;

  @NonNull
  public final ImageView imageviewChecked;

  @NonNull
  public final ImageView imageviewCover;

  @NonNull
  public final TextView textviewTitle;

  private BookshelfGridItemBinding(@NonNull MaterialCardView rootView, @NonNull View clickzone,
      @NonNull ImageButton imagebuttonMenu, @NonNull ImageView imageviewChecked,
      @NonNull ImageView imageviewCover, @NonNull TextView textviewTitle) {
    this.rootView = rootView;
    this.clickzone = clickzone;
    this.imagebuttonMenu = imagebuttonMenu;
    this.imageviewChecked = imageviewChecked;
    this.imageviewCover = imageviewCover;
    this.textviewTitle = textviewTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static BookshelfGridItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a detached item: with no parent, the root receives no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookshelfGridItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bookshelf_grid_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookshelfGridItemBinding bind(@NonNull View rootView) {
    // Each check below stops at the first null. A layout lacking both imageview_checked and
    // textview_title therefore reports only imageview_checked, the earlier of the two.
    int id;
    missingId: {
      id = R.id.clickzone;
      View clickzone = ViewBindings.findChildViewById(rootView, id);
      if (clickzone == null) {
        break missingId;
      }

      id = R.id.imagebutton_menu;
      ImageButton imagebuttonMenu = ViewBindings.findChildViewById(rootView, id);
      if (imagebuttonMenu == null) {
        break missingId;
      }

      id = R.id.imageview_checked;
      ImageView imageviewChecked = ViewBindings.findChildViewById(rootView, id);
      if (imageviewChecked == null) {
        break missingId;
      }

      id = R.id.imageview_cover;
      ImageView imageviewCover = ViewBindings.findChildViewById(rootView, id);
      if (imageviewCover == null) {
        break missingId;
      }

      id = R.id.textview_title;
      TextView textviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textviewTitle == null) {
        break missingId;
      }

      return new BookshelfGridItemBinding((MaterialCardView) rootView, clickzone, imagebuttonMenu,
          imageviewChecked, imageviewCover, textviewTitle);
    }
    // getResourceName turns the int ID into its package-qualified resource name, which makes the
    // NullPointerException message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
