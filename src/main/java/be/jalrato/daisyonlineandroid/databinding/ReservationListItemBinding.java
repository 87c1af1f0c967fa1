/*
 * Turns the reservation_list_item layout into an object whose public final fields hold its
 * fourteen child widgets, so callers look each one up only once. Either inflate method builds the
 * view tree and passes it to bind. bind looks up every child by id and calls the private
 * constructor only when all of them are present. An instance therefore never holds a partial set
 * of views. A missing child ends in a NullPointerException naming the first absent id, and getRoot
 * returns the card at the top of the tree.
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

public final class ReservationListItemBinding implements ViewBinding {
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
   * Private, so bind is the only way in and every field is known to be filled before a caller sees
   * the object.
   */
  private ReservationListItemBinding(@NonNull MaterialCardView rootView,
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
   * Narrows the ViewBinding return type from View to MaterialCardView, so callers get card methods
   * without casting.
   */
  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ReservationListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with no attaching yields a detached item whose layout params come only from
    // the layout file itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReservationListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always false here even when the caller asks for it, because inflate with true
    // would return the parent rather than the item; the parent still supplies layout params.
    View root = inflater.inflate(R.layout.reservation_list_item, parent, false);
    if (attachToParent) {
      // Attaching by hand keeps root as the item view; asking to attach with a null parent throws
      // NullPointerException on this line.
      parent.addView(root);
    }
    // bind, not inflate, checks that every child is present.
    return bind(root);
  }

  @NonNull
  public static ReservationListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each failed lookup breaks out of this labelled block with id still set to the view it was
    // seeking, so the return statement inside is reached only after all fourteen lookups succeed.
    missingId: {
      id = R.id.imagebutton_menu;
      // The lookup searches below rootView, not rootView itself; the order of these lookups
      // decides which id is reported when several are absent, e.g. if both imageview_cover and
      // textview_title are gone, only imageview_cover is named.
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

      return new ReservationListItemBinding((MaterialCardView) rootView, imagebuttonMenu,
          imageviewBooktype, imageviewBooktypeAudio, imageviewCover, imageviewSource, linearLayout,
          menuContainer, progressbarMenu, textviewAuthor, textviewBookType, textviewLanguage,
          textviewPublished, textviewTitle, textviewUnderProduction);
    }
    // Converts the numeric id into its resource name so the message names the missing view in
    // readable form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
