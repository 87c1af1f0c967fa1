/*
 * Binds a subscription grid card to a holder exposing its click area, menu button, cover image and
 * title. Both inflate overloads create the card and then call bind, which looks up the four
 * children in a fixed order and stops at the first absent one. The fields are final and set only
 * in the private constructor, so each holder stays tied to the one card it was built from.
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

public final class SubscriptionGridItemBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Typed only as View, so any widget kind at this id satisfies the lookup.
   */
  @NonNull
  public final View clickzone;

  @NonNull
  public final ImageButton imagebuttonMenu;

  @NonNull
  public final ImageView imageviewCover;

  @NonNull
  public final TextView textviewTitle;

  private SubscriptionGridItemBinding(@NonNull MaterialCardView rootView, @NonNull View clickzone,
      @NonNull ImageButton imagebuttonMenu, @NonNull ImageView imageviewCover,
      @NonNull TextView textviewTitle) {
    this.rootView = rootView;
    this.clickzone = clickzone;
    this.imagebuttonMenu = imagebuttonMenu;
    this.imageviewCover = imageviewCover;
    this.textviewTitle = textviewTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static SubscriptionGridItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, LayoutInflater has no container to resolve the card's root layout_
    // attributes against and drops them; the three-argument form with a real parent keeps them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubscriptionGridItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.subscription_grid_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubscriptionGridItemBinding bind(@NonNull View rootView) {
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

      // Example: a card holding clickzone and imagebutton_menu but no imageview_cover passes the
      // first two checks and breaks here with id set to imageview_cover; textview_title is never
      // looked up.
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

      // The card's root must be a MaterialCardView for this cast to succeed.
      return new SubscriptionGridItemBinding((MaterialCardView) rootView, clickzone,
          imagebuttonMenu, imageviewCover, textviewTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The exception names only the first absent view, so a layout missing several views needs
    // several runs to reveal them all.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
