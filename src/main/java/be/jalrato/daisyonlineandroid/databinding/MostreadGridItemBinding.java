/*
 * Wraps one card inflated from R.layout.mostread_grid_item and exposes five required children: a
 * clickable view, an ImageButton, an ImageView, a ProgressBar and a TextView. inflate builds the
 * layout and passes its root to bind. bind looks the children up in order and either builds the
 * binding or throws NullPointerException naming the first absent id. The lookup order matches the
 * local bookshelf grid item except that progressbar_menu takes the place of imageview_checked.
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

public final class MostreadGridItemBinding implements ViewBinding {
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

  /**
   * The constructor is private, so bind is the only caller, and each argument has already been
   * checked for null there.
   */
  private MostreadGridItemBinding(@NonNull MaterialCardView rootView, @NonNull View clickzone,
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
  public static MostreadGridItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MostreadGridItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; the root is added to it below, and only when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.mostread_grid_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The MaterialCardView cast happens only after all five lookups, so a missing child is reported
   * ahead of a root of the wrong type.
   */
  @NonNull
  public static MostreadGridItemBinding bind(@NonNull View rootView) {
    // Each lookup that finds no view leaves the block with its id set for the error message.
    int id;
    missingId: {
      // Lookups run in field order, so if both progressbar_menu and textview_title are missing,
      // the message names progressbar_menu.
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

      // This is reached only when every lookup found a view; the root cast here throws
      // ClassCastException if the card root has another type.
      return new MostreadGridItemBinding((MaterialCardView) rootView, clickzone, imagebuttonMenu,
          imageviewCover, progressbarMenu, textviewTitle);
    }
    // id holds the first absent view, and getResourceName converts it to a name such as
    // package:id/imageview_cover for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
