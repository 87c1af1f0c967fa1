/*
 * Binds a wishlist list card to a holder with fourteen typed children: a menu button and its
 * container, a progress bar, four images, an inner linear layout and six text views. The inflate
 * overloads inflate the card and pass it to bind, which checks every child in a fixed order before
 * constructing anything. A holder therefore exists only when all fourteen views were found under
 * the card. If any is absent, bind throws with the first missing id, and no partial holder
 * escapes. Callers then set the texts and images through the public final fields.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;

import com.google.android.material.card.MaterialCardView;

public final class WishlistListItemBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageButton imagebuttonMenu;

  @NonNull
  public final ImageView imageviewBooktype;

  @NonNull
  public final ImageView imageviewBooktypeAudio;

  @NonNull
  public final ImageView imageviewCover;

  @NonNull
  public final ImageView imageviewSource;

  /**
   * Named after its resource id linearLayout; the lookup matches that id exactly.
   */
  @NonNull
  public final LinearLayout linearLayout;

  /**
   * menu_container is a different id from the subscription card's imagebutton_menu_container, so
   * the two list layouts cannot share one id scheme.
   */
  @NonNull
  public final FrameLayout menuContainer;

  @NonNull
  public final ProgressBar progressbarMenu;

  @NonNull
  public final TextView textviewAuthor;

  @NonNull
  public final TextView textviewBookType;

  @NonNull
  public final TextView textviewLanguage;

  @NonNull
  public final TextView textviewPublished;

  @NonNull
  public final TextView textviewTitle;

  @NonNull
  public final TextView textviewUnderProduction;

  /**
   * Private, so only bind creates holders, and it passes every argument only after its null check
   * succeeds.
   */
  private WishlistListItemBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageButton imagebuttonMenu, @NonNull ImageView imageviewBooktype,
      @NonNull ImageView imageviewBooktypeAudio, @NonNull ImageView imageviewCover,
      @NonNull ImageView imageviewSource, @NonNull LinearLayout linearLayout,
      @NonNull FrameLayout menuContainer, @NonNull ProgressBar progressbarMenu,
      @NonNull TextView textviewAuthor, @NonNull TextView textviewBookType,
      @NonNull TextView textviewLanguage, @NonNull TextView textviewPublished,
      @NonNull TextView textviewTitle, @NonNull TextView textviewUnderProduction) {
    this.rootView = rootView;
    this.imagebuttonMenu = imagebuttonMenu;
    this.imageviewBooktype = imageviewBooktype;
    this.imageviewBooktypeAudio = imageviewBooktypeAudio;
    this.imageviewCover = imageviewCover;
    this.imageviewSource = imageviewSource;
    this.linearLayout = linearLayout;
    this.menuContainer = menuContainer;
    this.progressbarMenu = progressbarMenu;
    this.textviewAuthor = textviewAuthor;
    this.textviewBookType = textviewBookType;
    this.textviewLanguage = textviewLanguage;
    this.textviewPublished = textviewPublished;
    this.textviewTitle = textviewTitle;
    this.textviewUnderProduction = textviewUnderProduction;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static WishlistListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attaching, so the result is a detached card without
    // parent-derived layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WishlistListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the inflater returns the card itself; if attachToParent is true,
    // parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.wishlist_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WishlistListItemBinding bind(@NonNull View rootView) {
    int id;
    // With fourteen sequential lookups, the reported id is the earliest absent one. For example, a
    // card lacking only textview_language passes ten checks, breaks at the eleventh, and never
    // searches the last three.
    missingId: {
      id = R.id.imagebutton_menu;
      ImageButton imagebuttonMenu = ViewBindings.findChildViewById(rootView, id);
      if (imagebuttonMenu == null) {
        break missingId;
      }

      id = R.id.imageview_booktype;
      ImageView imageviewBooktype = ViewBindings.findChildViewById(rootView, id);
      if (imageviewBooktype == null) {
        break missingId;
      }

      // imageview_booktype and imageview_booktype_audio are separate ids, and both are required; a
      // layout with only one of them fails binding.
      id = R.id.imageview_booktype_audio;
      ImageView imageviewBooktypeAudio = ViewBindings.findChildViewById(rootView, id);
      if (imageviewBooktypeAudio == null) {
        break missingId;
      }

      id = R.id.imageview_cover;
      ImageView imageviewCover = ViewBindings.findChildViewById(rootView, id);
      if (imageviewCover == null) {
        break missingId;
      }

      id = R.id.imageview_source;
      ImageView imageviewSource = ViewBindings.findChildViewById(rootView, id);
      if (imageviewSource == null) {
        break missingId;
      }

      // The inner LinearLayout is looked up like any leaf view, so it must carry this id somewhere
      // under the card.
      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.menu_container;
      FrameLayout menuContainer = ViewBindings.findChildViewById(rootView, id);
      if (menuContainer == null) {
        break missingId;
      }

      // progressbar_menu must hold a ProgressBar or subclass, or the assignment throws
      // ClassCastException instead of breaking out.
      id = R.id.progressbar_menu;
      ProgressBar progressbarMenu = ViewBindings.findChildViewById(rootView, id);
      if (progressbarMenu == null) {
        break missingId;
      }

      id = R.id.textview_author;
      TextView textviewAuthor = ViewBindings.findChildViewById(rootView, id);
      if (textviewAuthor == null) {
        break missingId;
      }

      id = R.id.textview_book_type;
      TextView textviewBookType = ViewBindings.findChildViewById(rootView, id);
      if (textviewBookType == null) {
        break missingId;
      }

      id = R.id.textview_language;
      TextView textviewLanguage = ViewBindings.findChildViewById(rootView, id);
      if (textviewLanguage == null) {
        break missingId;
      }

      id = R.id.textview_published;
      TextView textviewPublished = ViewBindings.findChildViewById(rootView, id);
      if (textviewPublished == null) {
        break missingId;
      }

      id = R.id.textview_title;
      TextView textviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textviewTitle == null) {
        break missingId;
      }

      // The last check; reaching the constructor below means all fourteen views were found.
      id = R.id.textview_under_production;
      TextView textviewUnderProduction = ViewBindings.findChildViewById(rootView, id);
      if (textviewUnderProduction == null) {
        break missingId;
      }

      // The root must be a MaterialCardView, or this cast throws after all lookups have succeeded.
      return new WishlistListItemBinding((MaterialCardView) rootView, imagebuttonMenu,
          imageviewBooktype, imageviewBooktypeAudio, imageviewCover, imageviewSource, linearLayout,
          menuContainer, progressbarMenu, textviewAuthor, textviewBookType, textviewLanguage,
          textviewPublished, textviewTitle, textviewUnderProduction);
    }
    // The name comes from the card's own resources, so it is the package-qualified name of the
    // first missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
