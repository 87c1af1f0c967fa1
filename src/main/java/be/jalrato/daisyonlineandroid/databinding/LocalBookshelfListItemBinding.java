/*
 * Wraps one row inflated from R.layout.local_bookshelf_list_item and exposes seven required child
 * views as final typed fields. inflate builds the layout and passes its root to bind. bind
 * resolves the children in a fixed order and either constructs the binding or throws
 * NullPointerException naming the first absent id. Four of its ids also appear in the grid item
 * binding, but each bind searches only below its own root, so the two do not clash.
 */
package be.jalrato.daisyonlineandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.ui.custom.LabeledProgressBar;

import com.google.android.material.card.MaterialCardView;

public final class LocalBookshelfListItemBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageButton imagebuttonMenu;

  @NonNull
  public final ImageView imageviewChecked;

  @NonNull
  public final ImageView imageviewCover;

  @NonNull
  public final FrameLayout menuContainer;

  @NonNull
  public final LabeledProgressBar progressbarReadingProgress;

  @NonNull
  public final TextView textviewAuthor;

  @NonNull
  public final TextView textviewTitle;

  /**
   * The constructor is private, and bind calls it only after every lookup has returned a view, so
   * none of these fields is ever null.
   */
  private LocalBookshelfListItemBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageButton imagebuttonMenu, @NonNull ImageView imageviewChecked,
      @NonNull ImageView imageviewCover, @NonNull FrameLayout menuContainer,
      @NonNull LabeledProgressBar progressbarReadingProgress, @NonNull TextView textviewAuthor,
      @NonNull TextView textviewTitle) {
    this.rootView = rootView;
    this.imagebuttonMenu = imagebuttonMenu;
    this.imageviewChecked = imageviewChecked;
    this.imageviewCover = imageviewCover;
    this.menuContainer = menuContainer;
    this.progressbarReadingProgress = progressbarReadingProgress;
    this.textviewAuthor = textviewAuthor;
    this.textviewTitle = textviewTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LocalBookshelfListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root comes back detached and its XML layout_ attributes are not
    // applied to any container until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LocalBookshelfListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params for the root; attaching is always false here so that
    // the optional addView below can run.
    View root = inflater.inflate(R.layout.local_bookshelf_list_item, parent, false);
    // A true attachToParent with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException for the first missing child, or ClassCastException at the end if
   * every child exists but the root is not a MaterialCardView.
   */
  @NonNull
  public static LocalBookshelfListItemBinding bind(@NonNull View rootView) {
    // Each lookup that finds no view leaves the block with its id set for the error message.
    int id;
    missingId: {
      // Lookups run in field order, from imagebutton_menu to textview_title; with both
      // menu_container and textview_author absent, the message names menu_container.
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

      id = R.id.menu_container;
      FrameLayout menuContainer = ViewBindings.findChildViewById(rootView, id);
      if (menuContainer == null) {
        break missingId;
      }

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

      id = R.id.textview_title;
      TextView textviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textviewTitle == null) {
        break missingId;
      }

      // This is reached only when all seven lookups found a view; the root cast happens here,
      // after them.
      return new LocalBookshelfListItemBinding((MaterialCardView) rootView, imagebuttonMenu,
          imageviewChecked, imageviewCover, menuContainer, progressbarReadingProgress,
          textviewAuthor, textviewTitle);
    }
    // id still holds the first absent view, and getResourceName turns it into a name of the form
    // package:id/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
