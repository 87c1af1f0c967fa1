/*
 * Wraps one card inflated from R.layout.local_bookshelf_grid_item and exposes its five required
 * child views as final typed fields. inflate builds the layout and passes its root to bind. bind
 * looks the children up in a fixed order and either constructs the binding or throws
 * NullPointerException naming the first absent id. The root must be a MaterialCardView, because
 * bind casts it.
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

public final class LocalBookshelfGridItemBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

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

  /**
   * The constructor is private, so every instance comes from bind, which has already checked each
   * argument for null.
   */
  private LocalBookshelfGridItemBinding(@NonNull MaterialCardView rootView,
      @NonNull View clickzone, @NonNull ImageButton imagebuttonMenu,
      @NonNull ImageView imageviewChecked, @NonNull ImageView imageviewCover,
      @NonNull TextView textviewTitle) {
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
  public static LocalBookshelfGridItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LocalBookshelfGridItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to give the root layout params from the XML; adding to it happens
    // below and, when attachToParent is true, needs a non-null parent.
    View root = inflater.inflate(R.layout.local_bookshelf_grid_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind gets the card root, not the parent, whether or not it was attached.
    return bind(root);
  }

  /**
   * The root cast comes last, after all five lookups, so a missing child is reported before a root
   * of the wrong type causes a ClassCastException.
   */
  @NonNull
  public static LocalBookshelfGridItemBinding bind(@NonNull View rootView) {
    // Each lookup that finds no view leaves the block with its id set for the error message.
    int id;
    missingId: {
      // Lookups run in field order; if both clickzone and textview_title are missing, only
      // clickzone is named.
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

      return new LocalBookshelfGridItemBinding((MaterialCardView) rootView, clickzone,
          imagebuttonMenu, imageviewChecked, imageviewCover, textviewTitle);
    }
    // id holds the first absent view; for example, if only imageview_cover is missing it holds
    // R.id.imageview_cover, and getResourceName gives the readable name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
