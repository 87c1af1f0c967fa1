/*
 * Maps the bookshelf_list_item layout onto fourteen typed child fields under a MaterialCardView
 * root: an ImageButton, five ImageViews, five TextViews, a LinearLayout, a FrameLayout and the
 * app's LabeledProgressBar. The inflate overloads create the view tree, and bind resolves it. bind
 * checks all fourteen IDs in a fixed order and constructs the binding only when none is absent, so
 * no field of a returned instance is null. The binding holds no state beyond these view
 * references.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.ui.custom.LabeledProgressBar;

import com.google.android.material.card.MaterialCardView;

public final class BookshelfListItemBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageButton imagebuttonMenu;

  @NonNull
  public final ImageView imageviewBooktype;

  @NonNull
  public final ImageView imageviewBooktypeAudio;

  @NonNull
  public final ImageView imageviewChecked;

  @NonNull
  public final ImageView imageviewCover;

  @NonNull
  public final ImageView imageviewSource;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final FrameLayout menuContainer;

  @NonNull
  public final LabeledProgressBar progressbarReadingProgress;

  @NonNull
  public final TextView textviewAuthor;

  @NonNull
  public final TextView textviewBookType;

  @NonNull
  public final TextView textviewExpirationDate;

  @NonNull
  public final TextView textviewLabelExpirationDate;

  @NonNull
  public final TextView textviewTitle;

  /**
   * Reachable only through bind, which has already rejected every null before calling it.
   */
  private BookshelfListItemBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageButton imagebuttonMenu, @NonNull ImageView imageviewBooktype,
      @NonNull ImageView imageviewBooktypeAudio, @NonNull ImageView imageviewChecked,
      @NonNull ImageView imageviewCover, @NonNull ImageView imageviewSource,
      @NonNull LinearLayout linearLayout, @NonNull FrameLayout menuContainer,
      @NonNull LabeledProgressBar progressbarReadingProgress, @NonNull TextView textviewAuthor,
      @NonNull TextView textviewBookType, @NonNull TextView textviewExpirationDate,
      @NonNull TextView textviewLabelExpirationDate, @NonNull TextView textviewTitle) {
    this.rootView = rootView;
    this.imagebuttonMenu = imagebuttonMenu;
    this.imageviewBooktype = imageviewBooktype;
    this.imageviewBooktypeAudio = imageviewBooktypeAudio;
    this.imageviewChecked = imageviewChecked;
    this.imageviewCover = imageviewCover;
    this.imageviewSource = imageviewSource;
    this.linearLayout = linearLayout;
    this.menuContainer = menuContainer;
    this.progressbarReadingProgress = progressbarReadingProgress;
    this.textviewAuthor = textviewAuthor;
    this.textviewBookType = textviewBookType;
    this.textviewExpirationDate = textviewExpirationDate;
    this.textviewLabelExpirationDate = textviewLabelExpirationDate;
    this.textviewTitle = textviewTitle;
  }

  /**
   * Narrows ViewBinding's View return type to MaterialCardView, so callers can use card methods on
   * the row without casting.
   */
  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  /**
   * Produces a row with no parent. Nothing attaches it, so the caller is responsible for placing
   * getRoot in a container.
   */
  @NonNull
  public static BookshelfListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookshelfListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached. parent, if given, only supplies layout params, and
    // attaching happens below.
    View root = inflater.inflate(R.layout.bookshelf_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookshelfListItemBinding bind(@NonNull View rootView) {
    // Worked case: if the layout lacks imageview_source, the first five lookups succeed and id is
    // left at R.id.imageview_source. Control then breaks to the throw, and the message reads
    // "Missing required view with ID: " followed by the package-qualified name ending in
    // id/imageview_source.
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

      // findChildViewById returns its result through an unchecked generic cast. If the view with
      // this ID is not a LabeledProgressBar, this assignment throws ClassCastException instead of
      // reaching the null check.
      id = R.id.progressbar_readingProgress;
      LabeledProgressBar progressbarReadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (progressbarReadingProgress == null) {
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

      id = R.id.textview_expiration_date;
      TextView textviewExpirationDate = ViewBindings.findChildViewById(rootView, id);
      if (textviewExpirationDate == null) {
        break missingId;
      }

      id = R.id.textview_label_expiration_date;
      TextView textviewLabelExpirationDate = ViewBindings.findChildViewById(rootView, id);
      if (textviewLabelExpirationDate == null) {
        break missingId;
      }

      id = R.id.textview_title;
      TextView textviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textviewTitle == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameter order. Several neighbours share a
      // type, so a swap such as imageviewCover with imageviewSource would compile yet wire the
      // wrong view.
      return new BookshelfListItemBinding((MaterialCardView) rootView, imagebuttonMenu,
          imageviewBooktype, imageviewBooktypeAudio, imageviewChecked, imageviewCover,
          imageviewSource, linearLayout, menuContainer, progressbarReadingProgress, textviewAuthor,
          textviewBookType, textviewExpirationDate, textviewLabelExpirationDate, textviewTitle);
    }
    // getResourceName resolves the int still stored in id, so the message names the ID rather than
    // a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
