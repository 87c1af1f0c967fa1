/*
 * Binds the views of the mostread_list_item layout, whose root is a MaterialCardView, to typed
 * final fields so callers avoid repeated id lookups. Callers either inflate the layout through one
 * of the two inflate overloads, both of which end in bind, or pass an already inflated view to
 * bind directly. bind looks up fourteen child views by id in a fixed order. It constructs the
 * binding only when every one is found; otherwise it throws with the resource name of the first
 * missing id. The instance holds nothing but these references, set once by the private
 * constructor.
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

public final class MostreadListItemBinding implements ViewBinding {
  /**
   * Root of the inflated layout, kept private and exposed only through getRoot, which returns it
   * as a MaterialCardView.
   */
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

  @NonNull
  public final LinearLayout linearLayout;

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
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null.
   */
  private MostreadListItemBinding(@NonNull MaterialCardView rootView,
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

  /**
   * Narrows the ViewBinding return type to MaterialCardView, so callers can use card methods
   * without a cast.
   */
  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root comes back detached and its parent-dependent layout
   * attributes are not applied.
   */
  @NonNull
  public static MostreadListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot is always false in the inflater call, even when attachToParent is true. Passing
   * parent still lets the inflater build layout params matching it, and attaching happens
   * afterwards through addView, so bind always receives the layout's own root rather than the
   * parent.
   */
  @NonNull
  public static MostreadListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.mostread_list_item, parent, false);
    // attachToParent true needs a non-null parent; with null, the addView call throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each child is looked up with ViewBindings.findChildViewById, which searches below rootView
   * rather than matching rootView itself. Ids are checked in field order, so if both
   * textview_author and textview_title are absent, the error names textview_author because it is
   * checked first.
   */
  @NonNull
  public static MostreadListItemBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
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

      id = R.id.textview_under_production;
      TextView textviewUnderProduction = ViewBindings.findChildViewById(rootView, id);
      if (textviewUnderProduction == null) {
        break missingId;
      }

      // The cast requires rootView to be a MaterialCardView; any other view type throws
      // ClassCastException here, after all lookups have succeeded.
      return new MostreadListItemBinding((MaterialCardView) rootView, imagebuttonMenu,
          imageviewBooktype, imageviewBooktypeAudio, imageviewCover, imageviewSource,
          linearLayout, menuContainer, progressbarMenu, textviewAuthor, textviewBookType,
          textviewLanguage, textviewPublished, textviewTitle, textviewUnderProduction);
    }
    // Reached only through a break, when id still holds the failed lookup. getResourceName turns
    // it into a package:type/entry name, such as one ending in id/imageview_cover, which appears
    // in the thrown message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
