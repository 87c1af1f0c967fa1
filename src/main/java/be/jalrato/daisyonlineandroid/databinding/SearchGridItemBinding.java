/*
 * Gives typed access to the five children of the search_grid_item layout. inflate builds the tree,
 * bind finds each child by id, and the private constructor stores them, so a finished instance
 * always has every field set. A missing child stops bind with a NullPointerException naming its
 * id.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;

import com.google.android.material.card.MaterialCardView;

public final class SearchGridItemBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final View clickzone;

  @NonNull
  public final ImageButton imagebuttonMenu;

  @NonNull
  public final ImageView imageviewCover;

  @NonNull
  public final ProgressBar progressbarMenu;

  @NonNull
  public final TextView textviewTitle;

  private SearchGridItemBinding(@NonNull MaterialCardView rootView, @NonNull View clickzone,
      @NonNull ImageButton imagebuttonMenu, @NonNull ImageView imageviewCover,
      @NonNull ProgressBar progressbarMenu, @NonNull TextView textviewTitle) {
    this.rootView = rootView;
    this.clickzone = clickzone;
    this.imagebuttonMenu = imagebuttonMenu;
    this.imageviewCover = imageviewCover;
    this.progressbarMenu = progressbarMenu;
    this.textviewTitle = textviewTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchGridItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached item with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchGridItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params; the view is not attached here, so root
    // stays the item itself.
    View root = inflater.inflate(R.layout.search_grid_item, parent, false);
    if (attachToParent) {
      // A true flag with a null parent fails here with NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchGridItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Breaking out leaves id on the first child not found; the return below runs only when all
    // five were found.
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

      id = R.id.imageview_cover;
      ImageView imageviewCover = ViewBindings.findChildViewById(rootView, id);
      if (imageviewCover == null) {
        break missingId;
      }

      id = R.id.progressbar_menu;
      ProgressBar progressbarMenu = ViewBindings.findChildViewById(rootView, id);
      if (progressbarMenu == null) {
        break missingId;
      }

      id = R.id.textview_title;
      TextView textviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textviewTitle == null) {
        break missingId;
      }

      return new SearchGridItemBinding((MaterialCardView) rootView, clickzone, imagebuttonMenu,
          imageviewCover, progressbarMenu, textviewTitle);
    }
    // Reports the missing view by its resource name rather than its raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
