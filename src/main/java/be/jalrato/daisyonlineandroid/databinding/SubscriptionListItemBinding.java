/*
 * Binds a subscription list card to a holder with its menu button and that button's container, the
 * cover and checkmark images, a reading-progress bar and the author and title texts. Inflating and
 * binding follow one path. The inflate overloads produce the card and hand it to bind, which
 * resolves the seven children in a fixed order. bind either returns a holder whose fields are all
 * non-null or throws naming the first child it could not find. The holder does no work of its own;
 * callers read its public fields to fill in the card.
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

public final class SubscriptionListItemBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageButton imagebuttonMenu;

  @NonNull
  public final FrameLayout imagebuttonMenuContainer;

  @NonNull
  public final ImageView imageviewCover;

  @NonNull
  public final ImageView imagviewSubscribedCheckmark;

  /**
   * The view at progressbar_readingProgress must be a LabeledProgressBar or a subclass of it, or
   * the assignment from the generic lookup throws ClassCastException.
   */
  @NonNull
  public final LabeledProgressBar progressbarReadingProgress;

  @NonNull
  public final TextView textviewAuthor;

  @NonNull
  public final TextView textviewTitle;

  private SubscriptionListItemBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageButton imagebuttonMenu, @NonNull FrameLayout imagebuttonMenuContainer,
      @NonNull ImageView imageviewCover, @NonNull ImageView imagviewSubscribedCheckmark,
      @NonNull LabeledProgressBar progressbarReadingProgress, @NonNull TextView textviewAuthor,
      @NonNull TextView textviewTitle) {
    this.rootView = rootView;
    this.imagebuttonMenu = imagebuttonMenu;
    this.imagebuttonMenuContainer = imagebuttonMenuContainer;
    this.imageviewCover = imageviewCover;
    this.imagviewSubscribedCheckmark = imagviewSubscribedCheckmark;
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
  public static SubscriptionListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubscriptionListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching returns the card itself, which is what bind
    // must receive.
    View root = inflater.inflate(R.layout.subscription_list_item, parent, false);
    if (attachToParent) {
      // Attaching is the caller's choice; list adapters normally pass false and let the list add
      // the card.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubscriptionListItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in a fixed order, and that order decides which id is reported when several are
      // absent.
      id = R.id.imagebutton_menu;
      ImageButton imagebuttonMenu = ViewBindings.findChildViewById(rootView, id);
      if (imagebuttonMenu == null) {
        break missingId;
      }

      // The menu button and its container are resolved separately, so removing either from the
      // layout makes bind throw even if the other remains.
      id = R.id.imagebutton_menu_container;
      FrameLayout imagebuttonMenuContainer = ViewBindings.findChildViewById(rootView, id);
      if (imagebuttonMenuContainer == null) {
        break missingId;
      }

      id = R.id.imageview_cover;
      ImageView imageviewCover = ViewBindings.findChildViewById(rootView, id);
      if (imageviewCover == null) {
        break missingId;
      }

      id = R.id.imagview_subscribed_checkmark;
      ImageView imagviewSubscribedCheckmark = ViewBindings.findChildViewById(rootView, id);
      if (imagviewSubscribedCheckmark == null) {
        break missingId;
      }

      // This id mixes underscores and camel case; the lookup needs the exact resource name as
      // written.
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

      // The card's root must be a MaterialCardView, or the cast throws before the holder is built.
      return new SubscriptionListItemBinding((MaterialCardView) rootView, imagebuttonMenu,
          imagebuttonMenuContainer, imageviewCover, imagviewSubscribedCheckmark,
          progressbarReadingProgress, textviewAuthor, textviewTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name from getResourceName, pinpointing the layout
    // entry to restore.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
