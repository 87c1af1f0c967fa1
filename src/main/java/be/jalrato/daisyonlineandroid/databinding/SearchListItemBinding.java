/*
 * Wraps the search_list_item layout, whose fourteen child ids and field types match the
 * reservation item's, in an object with one public final field per child. Callers inflate the
 * layout or pass in a tree they already have. bind fetches every child by id before the private
 * constructor runs, so a caller holds either a fully populated binding or a NullPointerException
 * naming the first absent id. getRoot gives back the MaterialCardView at the top, ready to serve
 * as a list item view.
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

public final class SearchListItemBinding implements ViewBinding {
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
   * Reached only from bind after every lookup has returned non-null, which is what makes the
   * NonNull marks on the fields hold.
   */
  private SearchListItemBinding(@NonNull MaterialCardView rootView,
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
   * Returns the card itself, the same object passed to bind, not a copy or a parent.
   */
  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's own layout attributes are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate's return value as the item view, since a true flag would make it
    // return the parent instead.
    View root = inflater.inflate(R.layout.search_list_item, parent, false);
    if (attachToParent) {
      // Only adds the item when asked; callers such as list adapters normally leave it detached
      // because the list attaches it later. A null parent with true throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // id is overwritten before each lookup, so when a lookup returns null and breaks out, id names
    // exactly that view; e.g. losing menu_container reports menu_container even if later views are
    // also gone.
    missingId: {
      id = R.id.imagebutton_menu;
      // Searches the descendants of rootView; a view that merely shares the id outside this tree
      // is not found.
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

      // The cast succeeds only when rootView is a MaterialCardView; otherwise ClassCastException,
      // not the missing-view error, is raised.
      return new SearchListItemBinding((MaterialCardView) rootView, imagebuttonMenu,
          imageviewBooktype, imageviewBooktypeAudio, imageviewCover, imageviewSource, linearLayout,
          menuContainer, progressbarMenu, textviewAuthor, textviewBookType, textviewLanguage,
          textviewPublished, textviewTitle, textviewUnderProduction);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null means no caller ever receives a binding with a null
    // field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
