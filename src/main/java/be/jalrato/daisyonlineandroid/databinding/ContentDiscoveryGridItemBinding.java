/*
 * Binds the content_discovery_grid_item layout: a MaterialCardView root whose click zone, menu
 * ImageButton, cover ImageView, menu ProgressBar and title TextView become final fields. Each
 * inflate overload inflates the tree and passes the root to bind. bind resolves the five IDs in
 * field order and either builds the binding through the private constructor or throws, naming the
 * first absent ID. Compared with the bookshelf grid item, it has no checked ImageView but adds the
 * ProgressBar.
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

public final class ContentDiscoveryGridItemBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final View clickzone;

  @NonNull
  public final ImageButton imagebuttonMenu;

  @NonNull
  public final ImageView imageviewCover;

  /**
   * Declared as a plain ProgressBar, so the view with this ID may be any ProgressBar subclass. Any
   * other view type fails with ClassCastException during bind.
   */
  @NonNull
  public final ProgressBar progressbarMenu;

  @NonNull
  public final TextView textviewTitle;

  private ContentDiscoveryGridItemBinding(@NonNull MaterialCardView rootView,
      @NonNull View clickzone, @NonNull ImageButton imagebuttonMenu,
      @NonNull ImageView imageviewCover, @NonNull ProgressBar progressbarMenu,
      @NonNull TextView textviewTitle) {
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
  public static ContentDiscoveryGridItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentDiscoveryGridItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only for layout params. The third argument is false, so attaching is left
    // to the check below, which needs parent non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.content_discovery_grid_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentDiscoveryGridItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookups stop at the first null. With progressbar_menu absent, clickzone, imagebutton_menu
    // and imageview_cover are found, then the break leaves id at R.id.progressbar_menu, and
    // textview_title is never searched.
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

      return new ContentDiscoveryGridItemBinding((MaterialCardView) rootView, clickzone,
          imagebuttonMenu, imageviewCover, progressbarMenu, textviewTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
