/*
 * Binds a wishlist grid card to a holder with its click area, menu button, cover, a progress bar
 * beside the menu, and the title. Each inflate overload inflates the card and passes it to bind.
 * bind resolves the five children one by one, returning a complete holder only if all are present
 * and otherwise throwing with the first missing id. The fields are final and public, so callers
 * read them directly and cannot swap a view after binding.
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

public final class WishlistGridItemBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Declared as plain View, so the layout may use any view type for the click area.
   */
  @NonNull
  public final View clickzone;

  @NonNull
  public final ImageButton imagebuttonMenu;

  @NonNull
  public final ImageView imageviewCover;

  /**
   * The lookup requires a ProgressBar or subclass at progressbar_menu; any other type throws
   * ClassCastException on assignment.
   */
  @NonNull
  public final ProgressBar progressbarMenu;

  @NonNull
  public final TextView textviewTitle;

  private WishlistGridItemBinding(@NonNull MaterialCardView rootView, @NonNull View clickzone,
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
  public static WishlistGridItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to the three-argument form with no parent and no attaching, so the card's root
    // layout_ attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WishlistGridItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false here, so the inflater returns the card rather than the parent; the manual
    // addView below performs the attaching.
    View root = inflater.inflate(R.layout.wishlist_grid_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WishlistGridItemBinding bind(@NonNull View rootView) {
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

      id = R.id.imageview_cover;
      ImageView imageviewCover = ViewBindings.findChildViewById(rootView, id);
      if (imageviewCover == null) {
        break missingId;
      }

      // Example: a card with clickzone, imagebutton_menu and imageview_cover but no
      // progressbar_menu breaks here after three successful lookups, leaving id at
      // progressbar_menu; textview_title is skipped.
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

      // The root must be a MaterialCardView, or the cast fails.
      return new WishlistGridItemBinding((MaterialCardView) rootView, clickzone, imagebuttonMenu,
          imageviewCover, progressbarMenu, textviewTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The text "Missing required view with ID: " is joined with the resource name, so the message
    // reads as that prefix followed by the qualified id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
